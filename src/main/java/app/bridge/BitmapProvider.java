/*
 * Declares a single source that hands out an Android Bitmap on request.
 */
package app.bridge;

import android.graphics.Bitmap;

public interface BitmapProvider {

	Bitmap getBitmap();

}
