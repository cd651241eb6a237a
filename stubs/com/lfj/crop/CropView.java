// Stand-in for the maker's crop library (com.lfj.crop, not served): shows a picture fitted to the
// view with a crop frame that can be moved and resized by touch, turned, flipped and cropped.
package com.lfj.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropView extends View {

    public interface OnCropSizeListener {
        void onCropSizeChanged(int width, int height);
    }

    public interface CropCallback {
        void onCropStart();

        void onCropFinished(Bitmap bitmap, CropInfo cropInfo);
    }

    /**
     * Everything needed to crop the same source again: the turn and flips, the frame in the
     * turned picture's pixels and the frame's ratio (0 when free).
     */
    public static class CropInfo {
        public float ratio;
        public int rotation;
        public boolean flipHorizontal;
        public boolean flipVertical;
        public RectF rect = new RectF();
    }

    private static final int MIN_SIZE = 32;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Bitmap source;
    private Bitmap shown;
    private int rotation;
    private boolean flipHorizontal;
    private boolean flipVertical;
    /** The frame in the pixels of the shown (turned, flipped) picture. */
    private final RectF crop = new RectF();
    private float ratio;
    private boolean ratioLocked;
    private boolean cropping;
    private OnCropSizeListener onCropSizeListener;
    private float scale = 1f;
    private float offsetX;
    private float offsetY;
    private int dragMode;
    private float lastX;
    private float lastY;

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(0xFFFFFFFF);
        framePaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        shadePaint.setColor(0x99000000);
    }

    public void setOnCropSizeListener(OnCropSizeListener listener) {
        this.onCropSizeListener = listener;
    }

    public void setBitmap(Bitmap bitmap) {
        this.source = bitmap;
        rebuild(true);
    }

    public void setCropInfo(CropInfo info) {
        if (info == null) {
            return;
        }
        rotation = info.rotation;
        flipHorizontal = info.flipHorizontal;
        flipVertical = info.flipVertical;
        ratio = info.ratio;
        rebuild(false);
        if (shown != null && !info.rect.isEmpty()) {
            crop.set(info.rect);
            clampCrop();
            notifySize();
        }
    }

    /**
     * 0 frees the frame; any other value is width divided by height.
     */
    public void setAspectRatio(float ratio, boolean animate) {
        this.ratio = ratio;
        if (shown != null && ratio > 0) {
            float w = shown.getWidth();
            float h = w / ratio;
            if (h > shown.getHeight()) {
                h = shown.getHeight();
                w = h * ratio;
            }
            crop.set((shown.getWidth() - w) / 2f, (shown.getHeight() - h) / 2f, (shown.getWidth() + w) / 2f, (shown.getHeight() + h) / 2f);
            notifySize();
        }
        invalidate();
    }

    public void setRatioLocked(boolean locked) {
        this.ratioLocked = locked;
    }

    public void setCropSize(int width, int height) {
        if (shown == null) {
            return;
        }
        float w = Math.max(MIN_SIZE, Math.min(width, shown.getWidth()));
        float h = Math.max(MIN_SIZE, Math.min(height, shown.getHeight()));
        crop.set(crop.centerX() - w / 2f, crop.centerY() - h / 2f, crop.centerX() + w / 2f, crop.centerY() + h / 2f);
        clampCrop();
        notifySize();
    }

    public float getRatio() {
        return ratioLocked && crop.height() > 0 ? crop.width() / crop.height() : ratio;
    }

    public int getCropWidth() {
        return Math.round(crop.width());
    }

    public int getCropHeight() {
        return Math.round(crop.height());
    }

    public int getMaxWidth() {
        return shown == null ? 0 : shown.getWidth();
    }

    public int getMaxHeight() {
        return shown == null ? 0 : shown.getHeight();
    }

    public int[] getMinSize() {
        return new int[]{MIN_SIZE, MIN_SIZE};
    }

    public void flipHorizontal() {
        flipHorizontal = !flipHorizontal;
        rebuild(true);
    }

    public void flipVertical() {
        flipVertical = !flipVertical;
        rebuild(true);
    }

    public void rotateLeft() {
        rotation = (rotation + 270) % 360;
        rebuild(true);
    }

    public boolean isCropping() {
        return cropping;
    }

    /**
     * Cuts the frame out of the shown picture off the main thread; the callback is told on the
     * main thread.
     */
    public void crop(CropCallback callback) {
        if (shown == null || cropping) {
            return;
        }
        cropping = true;
        callback.onCropStart();
        Bitmap picture = shown;
        RectF rect = new RectF(crop);
        CropInfo info = new CropInfo();
        info.ratio = ratio;
        info.rotation = rotation;
        info.flipHorizontal = flipHorizontal;
        info.flipVertical = flipVertical;
        info.rect.set(rect);
        new Thread(() -> {
            Bitmap result = Bitmap.createBitmap(picture, Math.round(rect.left), Math.round(rect.top),
                    Math.max(1, Math.round(rect.width())), Math.max(1, Math.round(rect.height())));
            mainHandler.post(() -> {
                cropping = false;
                callback.onCropFinished(result, info);
            });
        }).start();
    }

    private void rebuild(boolean resetFrame) {
        if (source == null) {
            shown = null;
            invalidate();
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(flipHorizontal ? -1 : 1, flipVertical ? -1 : 1);
        matrix.postRotate(rotation);
        shown = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        if (resetFrame) {
            crop.set(0, 0, shown.getWidth(), shown.getHeight());
            if (ratio > 0) {
                setAspectRatio(ratio, false);
            }
        }
        clampCrop();
        notifySize();
    }

    private void clampCrop() {
        if (shown == null) {
            return;
        }
        float w = Math.min(crop.width(), shown.getWidth());
        float h = Math.min(crop.height(), shown.getHeight());
        float left = Math.max(0, Math.min(crop.left, shown.getWidth() - w));
        float top = Math.max(0, Math.min(crop.top, shown.getHeight() - h));
        crop.set(left, top, left + w, top + h);
        invalidate();
    }

    private void notifySize() {
        if (onCropSizeListener != null) {
            onCropSizeListener.onCropSizeChanged(getCropWidth(), getCropHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (shown == null || getWidth() == 0) {
            return;
        }
        scale = Math.min(getWidth() / (float) shown.getWidth(), getHeight() / (float) shown.getHeight());
        offsetX = (getWidth() - shown.getWidth() * scale) / 2f;
        offsetY = (getHeight() - shown.getHeight() * scale) / 2f;
        RectF image = new RectF(offsetX, offsetY, offsetX + shown.getWidth() * scale, offsetY + shown.getHeight() * scale);
        canvas.drawBitmap(shown, null, image, bitmapPaint);
        RectF frame = toView(crop);
        canvas.drawRect(image.left, image.top, image.right, frame.top, shadePaint);
        canvas.drawRect(image.left, frame.bottom, image.right, image.bottom, shadePaint);
        canvas.drawRect(image.left, frame.top, frame.left, frame.bottom, shadePaint);
        canvas.drawRect(frame.right, frame.top, image.right, frame.bottom, shadePaint);
        canvas.drawRect(frame, framePaint);
    }

    private RectF toView(RectF r) {
        return new RectF(offsetX + r.left * scale, offsetY + r.top * scale, offsetX + r.right * scale, offsetY + r.bottom * scale);
    }

    /**
     * A touch near the lower right corner resizes the frame (keeping the ratio when one is set or
     * locked); anywhere else inside it moves the frame.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (shown == null || cropping) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                RectF frame = toView(crop);
                float slop = 48 * getResources().getDisplayMetrics().density;
                if (Math.abs(x - frame.right) < slop && Math.abs(y - frame.bottom) < slop) {
                    dragMode = 2;
                } else if (frame.contains(x, y)) {
                    dragMode = 1;
                } else {
                    dragMode = 0;
                }
                lastX = x;
                lastY = y;
                return dragMode != 0;
            case MotionEvent.ACTION_MOVE:
                float dx = (x - lastX) / scale;
                float dy = (y - lastY) / scale;
                lastX = x;
                lastY = y;
                if (dragMode == 1) {
                    crop.offset(dx, dy);
                } else if (dragMode == 2) {
                    float keep = getRatio();
                    float w = Math.max(MIN_SIZE, crop.width() + dx);
                    float h = keep > 0 ? w / keep : Math.max(MIN_SIZE, crop.height() + dy);
                    crop.right = crop.left + Math.min(w, shown.getWidth() - crop.left);
                    crop.bottom = crop.top + Math.min(h, shown.getHeight() - crop.top);
                    notifySize();
                }
                clampCrop();
                return true;
            default:
                dragMode = 0;
                return true;
        }
    }
}
