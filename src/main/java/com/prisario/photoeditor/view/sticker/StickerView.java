package com.prisario.photoeditor.view.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import sticker.TextSticker;
import util.DensityUtils;

/**
 * A transparent layer over the edited picture that holds its stickers: pictures placed from the
 * sticker panel and text stickers. A tap selects the sticker under the finger (or none), a drag
 * moves the selected one, and two fingers, or the blue handle at its lower right corner, scale and
 * rotate it about its centre; the red handle at its upper left corner deletes it.
 */
public class StickerView extends View {

    /**
     * Told when a touch selects another sticker or deletes one: the text sticker now current, or
     * null when none is (or a picture sticker is).
     */
    public interface OnSelectionChangeListener {
        void onSelectionChanged(TextSticker textSticker);
    }

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int HANDLE = 2;
    private static final int PINCH = 3;

    private final List<Entry> entries = new ArrayList<>();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Matrix startMatrix = new Matrix();
    private final float handleRadius;
    private Entry current;
    private OnSelectionChangeListener listener;

    private int mode = NONE;
    private float lastX;
    private float lastY;
    private float startDistance;
    private float startAngle;
    private final float[] centre = new float[2];

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleRadius = DensityUtils.dp2px(context, 12f);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(DensityUtils.dp2px(context, 1.5f));
        framePaint.setColor(Color.WHITE);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(DensityUtils.dp2px(context, 2f));
        markPaint.setColor(Color.WHITE);
    }

    /**
     * The current sticker when it is a text sticker, else null.
     */
    public TextSticker getCurrentSticker() {
        return current == null ? null : current.textSticker;
    }

    /**
     * Makes the text sticker current; null (or a sticker this view does not hold) selects none.
     */
    public void setSelectedSticker(TextSticker textSticker) {
        current = null;
        for (Entry entry : entries) {
            if (textSticker != null && entry.textSticker == textSticker) {
                current = entry;
            }
        }
        invalidate();
    }

    /**
     * For the host: adds a text sticker at the centre of the view, shrunk to four fifths of the
     * view's width when it is wider, and makes it current.
     */
    public void addTextSticker(TextSticker textSticker) {
        Entry entry = new Entry(textSticker, null);
        add(entry, getWidth() > 0 ? Math.min(1f, getWidth() * 0.8f / entry.width) : 1f);
    }

    /**
     * For the host: adds a picture sticker at the centre of the view, its longer side a third of
     * the view's shorter side, and makes it current.
     */
    public void addBitmapSticker(Bitmap bitmap) {
        Entry entry = new Entry(null, bitmap);
        float side = Math.min(getWidth(), getHeight()) / 3f;
        add(entry, side > 0 ? side / Math.max(entry.width, entry.height) : 1f);
    }

    /**
     * For the host: tells it of selections and deletions made by touch.
     */
    public void setOnSelectionChangeListener(OnSelectionChangeListener listener) {
        this.listener = listener;
    }

    /**
     * For the host's Save: draws every sticker, without the selection frame, onto the mutable
     * bitmap, which is shown in this view at shownRect (in this view's coordinates).
     */
    public void drawStickers(Bitmap bitmap, RectF shownRect) {
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(bitmap.getWidth() / shownRect.width(), bitmap.getHeight() / shownRect.height());
        canvas.translate(-shownRect.left, -shownRect.top);
        for (Entry entry : entries) {
            entry.draw(canvas, bitmapPaint);
        }
    }

    /**
     * Scales the sticker about its centre, centres it on the view and makes it current. Before the
     * view is laid out (scale 1) the sticker is centred on the view's upper left corner.
     */
    private void add(Entry entry, float scale) {
        entry.matrix.postScale(scale, scale, entry.width / 2f, entry.height / 2f);
        entry.matrix.postTranslate((getWidth() - entry.width) / 2f, (getHeight() - entry.height) / 2f);
        entries.add(entry);
        current = entry;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Entry entry : entries) {
            entry.draw(canvas, bitmapPaint);
        }
        if (current != null) {
            float[] corners = current.corners();
            Path frame = new Path();
            frame.moveTo(corners[0], corners[1]);
            frame.lineTo(corners[2], corners[3]);
            frame.lineTo(corners[4], corners[5]);
            frame.lineTo(corners[6], corners[7]);
            frame.close();
            canvas.drawPath(frame, framePaint);
            float mark = handleRadius / 2f;
            handlePaint.setColor(0xFFE53935);
            canvas.drawCircle(corners[0], corners[1], handleRadius, handlePaint);
            canvas.drawLine(corners[0] - mark, corners[1] - mark, corners[0] + mark, corners[1] + mark, markPaint);
            canvas.drawLine(corners[0] - mark, corners[1] + mark, corners[0] + mark, corners[1] - mark, markPaint);
            handlePaint.setColor(0xFF1E88E5);
            canvas.drawCircle(corners[4], corners[5], handleRadius, handlePaint);
            canvas.drawCircle(corners[4], corners[5], mark, markPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (current != null) {
                    float[] corners = current.corners();
                    if (Math.hypot(x - corners[0], y - corners[1]) <= handleRadius) {
                        entries.remove(current);
                        select(null);
                        return true;
                    }
                    if (Math.hypot(x - corners[4], y - corners[5]) <= handleRadius) {
                        float[] middle = current.centre();
                        startGesture(HANDLE, x - middle[0], y - middle[1]);
                        return true;
                    }
                }
                Entry hit = null;
                for (Entry entry : entries) {
                    if (entry.contains(x, y)) {
                        hit = entry;
                    }
                }
                if (hit != current) {
                    select(hit);
                }
                if (hit == null) {
                    return false;
                }
                mode = DRAG;
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (current != null && event.getPointerCount() == 2) {
                    startGesture(PINCH, event.getX(1) - x, event.getY(1) - y);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    current.matrix.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                } else if (mode == HANDLE) {
                    transform(x - centre[0], y - centre[1]);
                } else if (mode == PINCH && event.getPointerCount() >= 2) {
                    transform(event.getX(1) - x, event.getY(1) - y);
                }
                invalidate();
                return true;
            default:
                mode = NONE;
                return true;
        }
    }

    private void select(Entry entry) {
        current = entry;
        invalidate();
        if (listener != null) {
            listener.onSelectionChanged(getCurrentSticker());
        }
    }

    /**
     * Starts a scale and rotation of the current sticker about its centre, driven by a vector:
     * from the centre to the handle under the finger, or from the first finger to the second of a
     * pinch. The sticker then turns and grows as that vector does.
     */
    private void startGesture(int gestureMode, float vectorX, float vectorY) {
        mode = gestureMode;
        startMatrix.set(current.matrix);
        float[] middle = current.centre();
        centre[0] = middle[0];
        centre[1] = middle[1];
        startDistance = (float) Math.hypot(vectorX, vectorY);
        startAngle = (float) Math.toDegrees(Math.atan2(vectorY, vectorX));
    }

    private void transform(float vectorX, float vectorY) {
        float scale = (float) Math.hypot(vectorX, vectorY) / startDistance;
        float angle = (float) Math.toDegrees(Math.atan2(vectorY, vectorX));
        current.matrix.set(startMatrix);
        current.matrix.postScale(scale, scale, centre[0], centre[1]);
        current.matrix.postRotate(angle - startAngle, centre[0], centre[1]);
    }

    /**
     * A sticker on the layer: a text sticker or a picture, drawn in its own box from (0, 0) to
     * (width, height), which the matrix places on the view.
     */
    private static class Entry {
        final TextSticker textSticker;
        final Bitmap bitmap;
        final Matrix matrix = new Matrix();
        float width;
        float height;

        Entry(TextSticker textSticker, Bitmap bitmap) {
            this.textSticker = textSticker;
            this.bitmap = bitmap;
            width = textSticker != null ? textSticker.getWidth() : bitmap.getWidth();
            height = textSticker != null ? textSticker.getHeight() : bitmap.getHeight();
        }

        /**
         * Follows a text sticker whose box changed size with its style, keeping its centre where
         * it was.
         */
        void syncSize() {
            if (textSticker != null && (textSticker.getWidth() != width || textSticker.getHeight() != height)) {
                matrix.preTranslate((width - textSticker.getWidth()) / 2f, (height - textSticker.getHeight()) / 2f);
                width = textSticker.getWidth();
                height = textSticker.getHeight();
            }
        }

        /**
         * The box's corners on the view, clockwise from the upper left: x0, y0, ... x3, y3.
         */
        float[] corners() {
            syncSize();
            float[] points = {0f, 0f, width, 0f, width, height, 0f, height};
            matrix.mapPoints(points);
            return points;
        }

        float[] centre() {
            syncSize();
            float[] point = {width / 2f, height / 2f};
            matrix.mapPoints(point);
            return point;
        }

        boolean contains(float x, float y) {
            syncSize();
            Matrix inverse = new Matrix();
            if (!matrix.invert(inverse)) {
                return false;
            }
            float[] point = {x, y};
            inverse.mapPoints(point);
            return point[0] >= 0 && point[0] <= width && point[1] >= 0 && point[1] <= height;
        }

        void draw(Canvas canvas, Paint bitmapPaint) {
            syncSize();
            canvas.save();
            canvas.concat(matrix);
            if (textSticker != null) {
                textSticker.draw(canvas);
            } else {
                canvas.drawBitmap(bitmap, 0f, 0f, bitmapPaint);
            }
            canvas.restore();
        }
    }
}
