package com.prisario.photoeditor.view.cutout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import shapes.ShapeItem;

/**
 * The shape cutout: a shape placed over the photo, which the user moves with one finger and
 * scales with two. Type 1 takes the whole photo; type 2 cuts out what lies inside the shape. The
 * listener hears each move or scale that the user ends.
 */
public class CutoutShapeView extends View {

    public interface OnShapeChangedListener {
        void onShapeChanged();
    }

    /** Type 1: the whole photo, no shape. */
    private static final int TYPE_PLAIN = 1;

    /** How much of the photo outside the shape shows through. */
    private static final int OUTSIDE_ALPHA = 0x50;

    private final Matrix imageMatrix = new Matrix();
    private final RectF imageBounds = new RectF();
    private final Path viewPath = new Path();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint outsidePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    private Bitmap source;
    private int type = 2;
    private ShapeItem shape;
    /** The centre of the shape and the side of its square, in photo pixels. */
    private float centerX;
    private float centerY;
    private float shapeSize;
    private float lastX;
    private float lastY;
    private float lastSpan;
    private boolean moved;
    private OnShapeChangedListener onShapeChangedListener;

    public CutoutShapeView(Context context) {
        this(context, null);
    }

    public CutoutShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        outsidePaint.setAlpha(OUTSIDE_ALPHA);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(0xFFFFFFFF);
        outlinePaint.setStrokeWidth(2 * density);
    }

    /**
     * The photo to cut from. The shape starts in its centre, over three fifths of its shorter
     * side.
     */
    public void setSourceBitmap(Bitmap bitmap) {
        source = bitmap;
        if (bitmap != null) {
            centerX = bitmap.getWidth() / 2f;
            centerY = bitmap.getHeight() / 2f;
            shapeSize = Math.min(bitmap.getWidth(), bitmap.getHeight()) * 0.6f;
        }
        updateMatrix();
        invalidate();
    }

    /**
     * 1: the whole photo; 2: the part inside the shape.
     */
    public void setType(int type) {
        this.type = type;
        invalidate();
    }

    public int getType() {
        return type;
    }

    public void setShape(ShapeItem shape) {
        this.shape = shape;
        invalidate();
    }

    public ShapeItem getShape() {
        return shape;
    }

    public void setOnShapeChangedListener(OnShapeChangedListener onShapeChangedListener) {
        this.onShapeChangedListener = onShapeChangedListener;
    }

    /**
     * Type 1: a copy of the whole photo. Type 2: the square of the shape, holding the photo inside
     * the shape and transparency outside it (also where the shape reaches past the photo).
     */
    public Bitmap getResultBitmap() {
        if (source == null) {
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        if (type == TYPE_PLAIN || shape == null) {
            return source.copy(Bitmap.Config.ARGB_8888, false);
        }
        int side = Math.max(1, Math.round(shapeSize));
        Bitmap result = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        float scale = side / ShapeItem.SIZE;
        Path path = new Path();
        Matrix pathMatrix = new Matrix();
        pathMatrix.setScale(scale, scale);
        shape.getPath().transform(pathMatrix, path);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawPath(path, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, side / 2f - centerX, side / 2f - centerY, paint);
        return result;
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
        imageBounds.set(0, 0, source.getWidth(), source.getHeight());
        imageMatrix.mapRect(imageBounds);
    }

    /** The shape's outline in view coordinates. */
    private Path getViewPath() {
        Matrix pathMatrix = new Matrix();
        float scale = shapeSize / ShapeItem.SIZE;
        pathMatrix.setScale(scale, scale);
        pathMatrix.postTranslate(centerX - shapeSize / 2, centerY - shapeSize / 2);
        pathMatrix.postConcat(imageMatrix);
        shape.getPath().transform(pathMatrix, viewPath);
        return viewPath;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (source == null || imageBounds.isEmpty()) {
            return;
        }
        if (type == TYPE_PLAIN || shape == null) {
            canvas.drawBitmap(source, imageMatrix, bitmapPaint);
            return;
        }
        Path path = getViewPath();
        canvas.drawBitmap(source, imageMatrix, outsidePaint);
        canvas.save();
        canvas.clipPath(path);
        canvas.drawBitmap(source, imageMatrix, bitmapPaint);
        canvas.restore();
        canvas.drawPath(path, outlinePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (source == null || type == TYPE_PLAIN || shape == null || imageBounds.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                startGesture(event);
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                startGesture(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                float scale = imageMatrix.mapRadius(1f);
                float x = getFocusX(event, -1);
                float y = getFocusY(event, -1);
                float span = getSpan(event, -1);
                float maxSize = Math.max(source.getWidth(), source.getHeight());
                if (lastSpan > 0 && span > 0) {
                    float minSize = 32 * density / scale;
                    shapeSize = Math.max(minSize, Math.min(maxSize, shapeSize * span / lastSpan));
                }
                centerX = Math.max(0, Math.min(source.getWidth(), centerX + (x - lastX) / scale));
                centerY = Math.max(0, Math.min(source.getHeight(), centerY + (y - lastY) / scale));
                lastX = x;
                lastY = y;
                lastSpan = span;
                moved = true;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (moved && onShapeChangedListener != null) {
                    onShapeChangedListener.onShapeChanged();
                }
                moved = false;
                return true;
            default:
                return true;
        }
    }

    /**
     * A finger went down or up: the gesture goes on from the fingers still down, leaving out the
     * one that is lifting.
     */
    private void startGesture(MotionEvent event) {
        int lifting = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        lastX = getFocusX(event, lifting);
        lastY = getFocusY(event, lifting);
        lastSpan = getSpan(event, lifting);
    }

    /** The mean x of the fingers down, leaving out the pointer index skipped (-1: none). */
    private static float getFocusX(MotionEvent event, int skipped) {
        float sum = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skipped) {
                sum += event.getX(i);
                count++;
            }
        }
        return count == 0 ? 0 : sum / count;
    }

    private static float getFocusY(MotionEvent event, int skipped) {
        float sum = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skipped) {
                sum += event.getY(i);
                count++;
            }
        }
        return count == 0 ? 0 : sum / count;
    }

    /**
     * The distance between the first two fingers down, leaving out the pointer skipped; 0 with
     * fewer than two.
     */
    private static float getSpan(MotionEvent event, int skipped) {
        int first = -1;
        int second = -1;
        for (int i = 0; i < event.getPointerCount() && second < 0; i++) {
            if (i == skipped) {
                continue;
            }
            if (first < 0) {
                first = i;
            } else {
                second = i;
            }
        }
        if (second < 0) {
            return 0;
        }
        return (float) Math.hypot(event.getX(first) - event.getX(second), event.getY(first) - event.getY(second));
    }
}
