/*
 * Glide bitmap transformation used for rotated thumbnails and covers. The angle is part of its
 * cache key, so differently rotated copies of one file are cached apart.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.security.MessageDigest;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

// Center-crops the bitmap to the target size, then rotates it by the given angle
public class CenterCropRotateTransform extends BitmapTransformation {
    private float angle;

    CenterCropRotateTransform(float angle) {
        this.angle = angle;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The disk cache key comes from the same string; an angle of 90 gives
        // center_crop_rotate90.0.
        messageDigest.update(getCacheKey().getBytes());
    }

    public String getCacheKey() {
        return "center_crop_rotate" + angle;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap bitmap, int outWidth, int outHeight) {
        bitmap = TransformationUtils.centerCrop(pool, bitmap, outWidth, outHeight);
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // The rotation runs after the crop, so a 90 or 270 degree turn swaps the sides: a 200x100
        // crop becomes 100x200.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
