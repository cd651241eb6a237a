package com.prisario.photoeditor.view.freestyle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.item.FreestyleItem;

/**
 * The photos of the freestyle canvas, each drawn where it stands with its own scale and rotation,
 * a border and a soft shadow. A touch selects the photo under it and brings it to the top; one
 * finger moves it, two fingers scale and rotate it. A touch beside every photo clears the
 * selection. The border (a colour as value, 0 for none, and a width from 0 to 100 as progress) is
 * set for the selected photo, or for all photos when none is selected.
 */
public class FreeStyleView extends View {
    /** Longer side of a new photo, as a share of the canvas's shorter side. */
    private static final float PHOTO_SHARE = 0.45f;
    /** Centres of new photos as shares of the canvas size, taken in turn. */
    private static final float[][] PLACES = {{0.5f, 0.5f}, {0.3f, 0.3f}, {0.7f, 0.3f}, {0.3f, 0.7f}, {0.7f, 0.7f},
            {0.5f, 0.25f}, {0.5f, 0.75f}, {0.25f, 0.5f}, {0.75f, 0.5f}};
    /** Angles of new photos in degrees, taken in turn with PLACES. */
    private static final float[] ANGLES = {0f, -8f, 6f, 5f, -6f, 3f, -3f, 8f, -5f};
    private static final int DEFAULT_PROGRESS = 30;
    /** Border at width 100, as a share of the photo's shorter side. */
    private static final float MAX_BORDER = 0.15f;
    /** Blur of the shadow, as a share of the photo's shorter side; it falls half as far down. */
    private static final float SHADOW = 0.03f;

    private final List<FreestyleItem> items = new ArrayList<>();
    private final Paint photoPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix startMatrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private final Path outline = new Path();
    /** Items before this index have been given their place on the canvas. */
    private int placedCount;
    private FreestyleItem currentItem;
    private int value;
    private int progress = DEFAULT_PROGRESS;
    private boolean selectable;
    private OnSelectionChangedListener selectionListener;
    private boolean twoFingers;
    private float lastX;
    private float lastY;
    private float startDistance;
    private float startAngle;
    private float startMidX;
    private float startMidY;

    /**
     * Told when a touch selects another photo or clears the selection (item null).
     */
    public interface OnSelectionChangedListener {
        void onSelectionChanged(FreestyleItem item);
    }

    public FreeStyleView(Context context) {
        this(context, null);
    }

    public FreeStyleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        outlinePaint.setColor(0xFF29B6F6);
    }

    /**
     * For the host: puts a photo on the canvas, on top, with the border set for all photos.
     */
    public void addPhoto(Bitmap bitmap) {
        FreestyleItem item = new FreestyleItem(bitmap);
        item.setValue(value);
        item.setProgress(progress);
        item.setSelectable(selectable);
        items.add(item);
        if (getWidth() > 0) {
            placeNewItems();
        }
        invalidate();
    }

    /**
     * For the host, to refresh its panels when the selection changes.
     */
    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        this.selectionListener = listener;
    }

    /**
     * The selected photo, or null.
     */
    public FreestyleItem getCurrentItem() {
        return currentItem;
    }

    /**
     * The border width set for all photos.
     */
    public int getDefaultValue() {
        return progress;
    }

    /**
     * The border colour set for all photos (0 for none).
     */
    public int getProgress() {
        return value;
    }

    /**
     * Whether the colour set for all photos was picked outside the list.
     */
    public boolean isSelectable() {
        return selectable;
    }

    /**
     * Sets the border colour (0 for none) of the selected photo, or of all photos; selectable
     * tells that it was picked outside the list.
     */
    public void setValue(int value, boolean selectable) {
        if (currentItem != null) {
            currentItem.setValue(value);
            currentItem.setSelectable(selectable);
        } else {
            this.value = value;
            this.selectable = selectable;
            for (FreestyleItem item : items) {
                item.setValue(value);
                item.setSelectable(selectable);
            }
        }
        invalidate();
    }

    /**
     * Sets the border width (0 to 100) of the selected photo, or of all photos.
     */
    public void setProgressValue(int progress) {
        if (currentItem != null) {
            currentItem.setProgress(progress);
        } else {
            this.progress = progress;
            for (FreestyleItem item : items) {
                item.setProgress(progress);
            }
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        placeNewItems();
    }

    private void placeNewItems() {
        for (int i = placedCount; i < items.size(); i++) {
            Bitmap bitmap = items.get(i).getBitmap();
            float[] place = PLACES[i % PLACES.length];
            float scale = Math.min(getWidth(), getHeight()) * PHOTO_SHARE / Math.max(bitmap.getWidth(), bitmap.getHeight());
            Matrix matrix = items.get(i).getMatrix();
            matrix.setScale(scale, scale);
            matrix.postTranslate(-bitmap.getWidth() * scale / 2, -bitmap.getHeight() * scale / 2);
            matrix.postRotate(ANGLES[i % ANGLES.length]);
            matrix.postTranslate(getWidth() * place[0], getHeight() * place[1]);
        }
        placedCount = items.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawItems(canvas);
        if (currentItem != null) {
            Bitmap bitmap = currentItem.getBitmap();
            float border = borderWidth(currentItem);
            float[] corners = {-border, -border, bitmap.getWidth() + border, -border,
                    bitmap.getWidth() + border, bitmap.getHeight() + border, -border, bitmap.getHeight() + border};
            currentItem.getMatrix().mapPoints(corners);
            outline.reset();
            outline.moveTo(corners[0], corners[1]);
            for (int i = 2; i < corners.length; i += 2) {
                outline.lineTo(corners[i], corners[i + 1]);
            }
            outline.close();
            canvas.drawPath(outline, outlinePaint);
        }
    }

    /**
     * Draws every photo with its border and shadow, the last on top (also used to save the canvas).
     */
    void drawItems(Canvas canvas) {
        for (FreestyleItem item : items) {
            Bitmap bitmap = item.getBitmap();
            float border = borderWidth(item);
            float shadow = Math.min(bitmap.getWidth(), bitmap.getHeight()) * SHADOW;
            canvas.save();
            canvas.concat(item.getMatrix());
            borderPaint.setColor(item.getValue() != 0 ? item.getValue() : Color.WHITE);
            borderPaint.setShadowLayer(shadow, 0, shadow / 2, 0x66000000);
            canvas.drawRect(-border, -border, bitmap.getWidth() + border, bitmap.getHeight() + border, borderPaint);
            canvas.drawBitmap(bitmap, 0, 0, photoPaint);
            canvas.restore();
        }
    }

    /**
     * The border in the photo's own pixels; none while its colour is 0.
     */
    private float borderWidth(FreestyleItem item) {
        if (item.getValue() == 0) {
            return 0;
        }
        Bitmap bitmap = item.getBitmap();
        return Math.min(bitmap.getWidth(), bitmap.getHeight()) * MAX_BORDER * item.getProgress() / 100f;
    }

    /**
     * The top photo under the point, or null.
     */
    private FreestyleItem findItem(float x, float y) {
        for (int i = items.size() - 1; i >= 0; i--) {
            FreestyleItem item = items.get(i);
            item.getMatrix().invert(inverse);
            float[] point = {x, y};
            inverse.mapPoints(point);
            if (point[0] >= 0 && point[1] >= 0 && point[0] <= item.getBitmap().getWidth() && point[1] <= item.getBitmap().getHeight()) {
                return item;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                FreestyleItem item = findItem(event.getX(), event.getY());
                if (item != currentItem) {
                    currentItem = item;
                    if (selectionListener != null) {
                        selectionListener.onSelectionChanged(item);
                    }
                }
                invalidate();
                if (item == null) {
                    return false;
                }
                items.remove(item);
                items.add(item);
                twoFingers = false;
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (currentItem != null && event.getPointerCount() == 2) {
                    startMatrix.set(currentItem.getMatrix());
                    startDistance = Math.max(1f, distance(event));
                    startAngle = angle(event);
                    startMidX = (event.getX(0) + event.getX(1)) / 2;
                    startMidY = (event.getY(0) + event.getY(1)) / 2;
                    twoFingers = true;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (currentItem == null) {
                    return true;
                }
                Matrix matrix = currentItem.getMatrix();
                if (twoFingers && event.getPointerCount() >= 2) {
                    float scale = distance(event) / startDistance;
                    matrix.set(startMatrix);
                    matrix.postScale(scale, scale, startMidX, startMidY);
                    matrix.postRotate(angle(event) - startAngle, startMidX, startMidY);
                    matrix.postTranslate((event.getX(0) + event.getX(1)) / 2 - startMidX, (event.getY(0) + event.getY(1)) / 2 - startMidY);
                } else if (!twoFingers) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays goes on moving the photo from where it is.
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                twoFingers = false;
                lastX = event.getX(stays);
                lastY = event.getY(stays);
                return true;
            default:
                twoFingers = false;
                return true;
        }
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
