package app.blur;

import android.graphics.Bitmap;

/**
 * Hands the crop just made (CropFragment.getResultBitmap) back to the crop screen as its new
 * picture, so the user goes on cropping the result. The host runs it on the main thread, since
 * it changes the screen's views.
 */
public class CropResultTask implements Runnable {

    private final CropFragment fragment;

    public CropResultTask(CropFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Bitmap result = fragment.getResultBitmap();
        if (result != null) {
            fragment.showResultBitmap(result);
        }
    }
}
