package app.crop;

import android.graphics.Bitmap;

/**
 * The end of a crop: the cropped picture, or a failure. Called on the main thread.
 */
public interface CropCallback {
    void onCropFailed();

    void onCropped(Bitmap bitmap);
}
