package com.prisario.photoeditor.view.cutout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import history.HistoryManager;

/**
 * The brush cutout: shows the photo and lets the user paint the part to keep (mode 0) or erase
 * painted parts again (mode 1). What is painted goes into a keep-mask of the photo's size; the
 * result is the photo masked by it, trimmed to the painted part. Each stroke is one record of the
 * {@link HistoryManager}, which {@link #applyHistory(Object)} undoes and redoes.
 * <p>
 * The mask holds alpha only. Drawn as a bitmap, such a mask only covers where it is not
 * transparent, so wherever its transparent pixels must count too (masking, copying) it is drawn
 * through a shader over the whole rectangle instead.
 */
public class CutoutView extends View {

    public interface OnDrawListener {
        void onDrawStart();

        void onDrawEnd();
    }

    /** Mode 0 paints what to keep, mode 1 erases it. */
    private static final int MODE_KEEP = 0;

    /** The tint over the kept part while the whole photo is shown. */
    private static final int KEEP_TINT = 0x80FF3B30;

    public final Brush brush = new Brush();

    private final Matrix imageMatrix = new Matrix();
    private final Matrix inverseMatrix = new Matrix();
    private final RectF imageBounds = new RectF();
    private final RectF strokeBounds = new RectF();
    private final float[] point = new float[2];
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint maskInPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint tintPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    private Bitmap source;
    private Bitmap mask;
    private Canvas maskCanvas;
    /** The mask as it was when the current stroke began. */
    private Bitmap strokeStart;
    private Canvas strokeStartCanvas;
    private int mode = MODE_KEEP;
    private boolean drawing;
    private float lastX;
    private float lastY;
    private float cursorX;
    private float cursorY;
    private OnDrawListener onDrawListener;

    public CutoutView(Context context) {
        this(context, null);
    }

    public CutoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        maskInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        tintPaint.setColor(KEEP_TINT);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        cursorPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Starts over on a new photo: nothing of it is kept yet.
     */
    public void setSourceBitmap(Bitmap bitmap) {
        source = bitmap;
        if (bitmap == null) {
            mask = null;
            maskCanvas = null;
            strokeStart = null;
            strokeStartCanvas = null;
        } else {
            mask = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ALPHA_8);
            maskCanvas = new Canvas(mask);
            maskInPaint.setShader(new BitmapShader(mask, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            strokeStart = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ALPHA_8);
            strokeStartCanvas = new Canvas(strokeStart);
        }
        updateMatrix();
        invalidate();
    }

    /**
     * 0: the brush paints what to keep (brush size); 1: it erases (eraser size).
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setOnDrawListener(OnDrawListener onDrawListener) {
        this.onDrawListener = onDrawListener;
    }

    /**
     * Applies a record that the history manager handed back from undo or redo. A record of this
     * view holds the mask pixels of the part its stroke touched; they swap places with the mask's
     * present pixels, so applying a record after undo restores the mask before the stroke and
     * after redo the mask after it. Null and records of other tools or photos are left alone.
     */
    public void applyHistory(Object record) {
        if (!(record instanceof MaskRecord) || ((MaskRecord) record).mask != mask) {
            return;
        }
        MaskRecord maskRecord = (MaskRecord) record;
        Rect bounds = maskRecord.bounds;
        Bitmap present = Bitmap.createBitmap(mask, bounds.left, bounds.top, bounds.width(), bounds.height());
        replacePixels(maskCanvas, maskRecord.pixels, bounds.left, bounds.top);
        maskRecord.pixels = present;
        invalidate();
    }

    /**
     * The photo masked by what was painted, trimmed to the painted part. With nothing painted it
     * is a single transparent pixel.
     */
    public Bitmap getResultBitmap() {
        Rect bounds = mask == null ? null : findMaskBounds();
        if (bounds == null) {
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        Bitmap result = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.translate(-bounds.left, -bounds.top);
        canvas.drawBitmap(source, 0, 0, null);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(mask, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawRect(0, 0, mask.getWidth(), mask.getHeight(), paint);
        return result;
    }

    /**
     * Puts the pixels of an alpha-only bitmap into the target at (left, top), transparent ones
     * included.
     */
    private static void replacePixels(Canvas target, Bitmap pixels, int left, int top) {
        BitmapShader shader = new BitmapShader(pixels, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setTranslate(left, top);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint();
        paint.setShader(shader);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        target.drawRect(left, top, left + pixels.getWidth(), top + pixels.getHeight(), paint);
    }

    private Rect findMaskBounds() {
        int width = mask.getWidth();
        int height = mask.getHeight();
        int[] row = new int[width];
        int left = width;
        int top = -1;
        int right = -1;
        int bottom = -1;
        for (int y = 0; y < height; y++) {
            mask.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                if ((row[x] >>> 24) != 0) {
                    if (top < 0) {
                        top = y;
                    }
                    bottom = y;
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
            }
        }
        return top < 0 ? null : new Rect(left, top, right + 1, bottom + 1);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    /** Fits the photo into the view, centred. */
    private void updateMatrix() {
        if (source == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        imageMatrix.setRectToRect(new RectF(0, 0, source.getWidth(), source.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        imageMatrix.invert(inverseMatrix);
        imageBounds.set(0, 0, source.getWidth(), source.getHeight());
        imageMatrix.mapRect(imageBounds);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mask == null || imageBounds.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                drawing = true;
                replacePixels(strokeStartCanvas, mask, 0, 0);
                moveCursor(event);
                lastX = point[0];
                lastY = point[1];
                strokeBounds.set(lastX, lastY, lastX, lastY);
                strokePaint.setStrokeWidth(sizeToPixels(getCurrentSize()) / imageMatrix.mapRadius(1f));
                strokePaint.setXfermode(mode == MODE_KEEP ? null : new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                maskCanvas.drawPoint(lastX, lastY, strokePaint);
                if (onDrawListener != null) {
                    onDrawListener.onDrawStart();
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!drawing) {
                    return false;
                }
                moveCursor(event);
                maskCanvas.drawLine(lastX, lastY, point[0], point[1], strokePaint);
                lastX = point[0];
                lastY = point[1];
                strokeBounds.union(lastX, lastY);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!drawing) {
                    return false;
                }
                drawing = false;
                addStrokeRecord();
                if (onDrawListener != null) {
                    onDrawListener.onDrawEnd();
                }
                invalidate();
                return true;
            default:
                return drawing;
        }
    }

    /**
     * The brush point sits the brush offset above the finger; {@link #point} gets it in photo
     * pixels.
     */
    private void moveCursor(MotionEvent event) {
        cursorX = event.getX();
        cursorY = event.getY() - brush.offset * density;
        point[0] = cursorX;
        point[1] = cursorY;
        inverseMatrix.mapPoints(point);
    }

    /** Keeps the mask pixels that the stroke touched, as they were before it, as one record. */
    private void addStrokeRecord() {
        float margin = strokePaint.getStrokeWidth() / 2 + 2;
        Rect bounds = new Rect((int) Math.floor(strokeBounds.left - margin), (int) Math.floor(strokeBounds.top - margin),
                (int) Math.ceil(strokeBounds.right + margin), (int) Math.ceil(strokeBounds.bottom + margin));
        if (!bounds.intersect(0, 0, mask.getWidth(), mask.getHeight())) {
            return;
        }
        Bitmap before = Bitmap.createBitmap(strokeStart, bounds.left, bounds.top, bounds.width(), bounds.height());
        HistoryManager.getInstance().add(new MaskRecord(mask, bounds, before));
    }

    private int getCurrentSize() {
        return mode == MODE_KEEP ? brush.brushSize : brush.eraserSize;
    }

    /** A size s of the seek bar is a line s + 1 dp wide. */
    private float sizeToPixels(int size) {
        return (size + 1) * density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (source == null || imageBounds.isEmpty()) {
            return;
        }
        if (brush.alphaShown) {
            int layer = canvas.saveLayer(imageBounds, null);
            canvas.drawBitmap(source, imageMatrix, bitmapPaint);
            maskInPaint.getShader().setLocalMatrix(imageMatrix);
            canvas.drawRect(imageBounds, maskInPaint);
            canvas.restoreToCount(layer);
        } else {
            canvas.drawBitmap(source, imageMatrix, bitmapPaint);
            canvas.drawBitmap(mask, imageMatrix, tintPaint);
        }
        if (drawing) {
            float radius = sizeToPixels(getCurrentSize()) / 2;
            cursorPaint.setColor(0xFF000000);
            cursorPaint.setStrokeWidth(3 * density);
            canvas.drawCircle(cursorX, cursorY, radius, cursorPaint);
            cursorPaint.setColor(0xFFFFFFFF);
            cursorPaint.setStrokeWidth(1.5f * density);
            canvas.drawCircle(cursorX, cursorY, radius, cursorPaint);
        }
    }

    /**
     * The brush settings, as the seek bars give them: a size s paints a line s + 1 dp wide, and
     * the brush point sits offset dp above the finger so that the finger does not hide it.
     */
    public class Brush {
        private int brushSize = 30;
        private int eraserSize = 30;
        private int offset;
        private boolean alphaShown;

        public int getBrushSize() {
            return brushSize;
        }

        public void setBrushSize(int brushSize) {
            this.brushSize = brushSize;
        }

        public int getEraserSize() {
            return eraserSize;
        }

        public void setEraserSize(int eraserSize) {
            this.eraserSize = eraserSize;
        }

        public int getOffset() {
            return offset;
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }

        /**
         * True shows the cutout alone, on whatever is behind the view; false shows the whole
         * photo with the kept part tinted.
         */
        public void setAlphaShown(boolean alphaShown) {
            this.alphaShown = alphaShown;
            invalidate();
        }
    }

    /**
     * One stroke: the mask it was drawn on, the part it touched and the pixels there that the
     * mask does not hold at present.
     */
    private static class MaskRecord {
        final Bitmap mask;
        final Rect bounds;
        Bitmap pixels;

        MaskRecord(Bitmap mask, Rect bounds, Bitmap pixels) {
            this.mask = mask;
            this.bounds = bounds;
            this.pixels = pixels;
        }
    }
}
