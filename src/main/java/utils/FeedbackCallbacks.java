package utils;

import android.net.Uri;

/** Callbacks of the feedback screen. */
public interface FeedbackCallbacks {

    /** An image the user picked to attach, as a uri that can be shared. */
    interface ImageCallback {
        void onImagePicked(Uri uri);
    }
}
