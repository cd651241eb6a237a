package confirm;

import android.app.Activity;

/**
 * Explains a request before it is made: the callback shows its dialog and runs the request only
 * when the user agrees.
 */
public interface DeleteConfirmListener {

    interface Callback {
        void showDeleteConfirm(Activity activity, Runnable request);
    }
}
