/*
 * Glide bitmap transformation that rotates the decoded bitmap by a fixed angle and ignores the
 * requested output size.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.security.MessageDigest;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RotateTransform extends BitmapTransformation {
    private float angle;

    public RotateTransform(float angle) {
        this.angle = angle;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(getCacheKey().getBytes());
    }

    public String getCacheKey() {
        // An angle of 90 yields rotate90.0, keeping rotated results apart from unrotated ones in
        // the caches.
        return "rotate" + angle;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap bitmap, int outWidth, int outHeight) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // The output takes the rotated bounding box, so a 90 degree turn makes 400x300 into
        // 300x400.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
