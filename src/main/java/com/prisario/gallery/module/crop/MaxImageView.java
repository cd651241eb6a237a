/*
 * Loads a picture from a uri on a background thread, downsampling and rotating it, then on the
 * main thread stores it and resets the position so the next layout centers it. Each draw
 * recomputes a cover scale from the current view size and clamps the offsets so no empty space
 * shows; drags shift the offsets. cropImage maps the on-screen rectangle into bitmap coordinates,
 * cuts it out in the background and returns it on the main thread, and it can only succeed after a
 * bitmap has been loaded.
 */
package com.prisario.gallery.module.crop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.io.InputStream;

import app.crop.CropCallback;
import app.crop.MaxImageCallback;
import util.BackgroundExecutor;

/**
 * Shows a picture filling the whole view (as large as needed to cover it) so that the part in view
 * is what a wallpaper of the screen's shape would show; a drag moves the picture. cropImage hands
 * back the part in view.
 */
public class MaxImageView extends View {
    /**
     * Posts background results back to the main thread, where the bitmap field and the callbacks
     * are touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private Bitmap bitmap;
    private float scale;
    /**
     * Where the bitmap's top-left corner lies in the view, in view pixels; NaN in offsetX asks
     * layoutImage to center the picture.
     */
    private float offsetX;
    private float offsetY;
    private float lastX;
    private float lastY;

    public MaxImageView(Context context) {
        super(context);
    }

    public MaxImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reads the picture at uri (turned by orientation degrees) off the main thread, at a size no
     * larger than twice the screen.
     */
    public void loadImage(final Activity activity, final Uri uri, final int orientation, final MaxImageCallback callback) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Example: a 1080 by 2400 screen gives a maxSize of 4800.
        final int maxSize = Math.max(metrics.widthPixels, metrics.heightPixels) * 2;
        BackgroundExecutor.getInstance().execute(() -> {
            Bitmap result = null;
            try {
                result = decode(activity, uri, maxSize);
                if (result != null && orientation % 360 != 0) {
                    Matrix rotate = new Matrix();
                    rotate.postRotate(orientation);
                    Bitmap rotated = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), rotate, true);
                    // createBitmap can hand back the same bitmap, so the source is recycled only
                    // when a new one was made.
                    if (rotated != result) {
                        result.recycle();
                    }
                    result = rotated;
                }
            } catch (Exception | OutOfMemoryError e) {
                result = null;
            }
            final Bitmap loaded = result;
            handler.post(() -> {
                // When the activity is finishing, the bitmap is not kept and no callback runs; a
                // failed load reports onLoadFailed only while the activity is still alive.
                if (loaded == null || activity.isFinishing()) {
                    if (callback != null && !activity.isFinishing()) {
                        callback.onLoadFailed();
                    }
                    return;
                }
                bitmap = loaded;
                // Resetting offsetX to NaN makes the next layoutImage center the new picture
                // instead of keeping the old drag position.
                offsetX = Float.NaN;
                requestLayout();
                invalidate();
                if (callback != null) {
                    callback.onLoaded();
                }
            });
        });
    }

    private static Bitmap decode(Context context, Uri uri, int maxSize) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size, so the stream is opened twice: once for bounds and
        // once for pixels.
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles the sample while the halved size is still at least maxSize. Example: width 12000
        // with maxSize 4800 gives 6000 at sample 1, so sample becomes 2; then 3000 is below 4800,
        // the loop stops and about 6000 pixels of width are decoded.
        while (options.outWidth / (sample * 2) >= maxSize || options.outHeight / (sample * 2) >= maxSize) {
            sample *= 2;
        }
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = sample;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, decodeOptions);
        }
    }

    private boolean layoutImage() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        // The larger ratio makes the picture cover the view in both directions. Example: a 1000 by
        // 2000 view and a 2000 by 2000 bitmap give scale 1, and centering gives offsetX -500 and
        // offsetY 0.
        scale = Math.max(getWidth() * 1F / bitmap.getWidth(), getHeight() * 1F / bitmap.getHeight());
        if (Float.isNaN(offsetX)) {
            offsetX = (getWidth() - bitmap.getWidth() * scale) / 2F;
            offsetY = (getHeight() - bitmap.getHeight() * scale) / 2F;
        }
        clampOffsets();
        return true;
    }

    private void clampOffsets() {
        // Keeps each offset between the view size minus the scaled size and zero, so no picture
        // edge moves inside the view; in the example above offsetX stays within -1000 to 0.
        float minX = getWidth() - bitmap.getWidth() * scale;
        float minY = getHeight() - bitmap.getHeight() * scale;
        offsetX = Math.max(minX, Math.min(0F, offsetX));
        offsetY = Math.max(minY, Math.min(0F, offsetY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Layout runs on every draw, so a size change is picked up and the scale recomputed first;
        // with no bitmap or a zero size nothing is drawn.
        if (!layoutImage()) {
            return;
        }
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate(offsetX, offsetY);
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                // Returning true on down is what lets the view receive the following move events.
                return true;
            case MotionEvent.ACTION_MOVE:
                offsetX += event.getX() - lastX;
                offsetY += event.getY() - lastY;
                lastX = event.getX();
                lastY = event.getY();
                if (layoutImage()) {
                    invalidate();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Cuts out the part of the picture that is in view, off the main thread.
     */
    public void cropImage(final CropCallback callback) {
        if (!layoutImage()) {
            if (callback != null) {
                callback.onCropFailed();
            }
            return;
        }
        // The bitmap and the visible rectangle are captured on the main thread, so a later load or
        // drag does not change what is cut.
        final Bitmap source = bitmap;
        // Maps the view edges into bitmap coordinates: with scale 1 and offsetX -500 in a
        // 1000-wide view, left is 500 and right is 1500.
        final RectF visible = new RectF(-offsetX / scale, -offsetY / scale, (getWidth() - offsetX) / scale, (getHeight() - offsetY) / scale);
        BackgroundExecutor.getInstance().execute(() -> {
            Bitmap cropped = null;
            try {
                int left = Math.max(0, Math.round(visible.left));
                int top = Math.max(0, Math.round(visible.top));
                // Rounding can push the rectangle a pixel past the bitmap, so width and height are
                // clipped to what remains from left and top.
                int width = Math.min(source.getWidth() - left, Math.round(visible.width()));
                int height = Math.min(source.getHeight() - top, Math.round(visible.height()));
                if (width > 0 && height > 0) {
                    cropped = Bitmap.createBitmap(source, left, top, width, height);
                    // createBitmap may return the source itself when the region covers all of it;
                    // copying gives the callback a bitmap separate from the one on screen.
                    if (cropped == source) {
                        cropped = source.copy(source.getConfig(), false);
                    }
                }
            } catch (Exception | OutOfMemoryError e) {
                cropped = null;
            }
            final Bitmap result = cropped;
            handler.post(() -> {
                if (callback == null) {
                    return;
                }
                if (result == null) {
                    callback.onCropFailed();
                } else {
                    callback.onCropped(result);
                }
            });
        });
    }
}
