/*
 * Keeps three fractions (start, end, play position) and maps them to pixels over a bar inset by
 * one handle width on each side, so the handles can sit outside the range. Touch events pick one
 * drag mode on ACTION_DOWN, and every later move is routed through moveTo, which enforces the
 * ordering rules, notifies the listener and redraws. Drawing reads the same fractions, so any
 * state change only needs invalidate().
 */
package com.prisario.gallery.module.video.cut;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The range bar of the cut screen: a strip of video frames with a start and an end handle that
 * mark the part to keep, and a line for the play position. Positions are 0..1 fractions of the
 * video.
 */
public class VideoCutRangeView extends View {
    /**
     * Which element the current touch drags; set on ACTION_DOWN, cleared on up or cancel.
     */
    private static final int DRAG_NONE = 0;
    private static final int DRAG_START = 1;
    private static final int DRAG_END = 2;
    private static final int DRAG_PROGRESS = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect srcRect = new Rect();
    private final RectF rect = new RectF();
    private final float handleWidth;
    private final float lineWidth;
    private final int defaultHeight;

    private Bitmap thumbnail;
    private OnRangeChangeListener listener;
    private float startProgress = 0F;
    private float endProgress = 1F;
    private float progress = 0F;
    /**
     * Applied only when a handle is dragged, so handles already closer than a new value stay as
     * they are until the next drag.
     */
    private float minRange = 0F;
    private int dragging = DRAG_NONE;

    public VideoCutRangeView(Context context) {
        this(context, null);
    }

    public VideoCutRangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        handleWidth = 14 * density;
        lineWidth = 2 * density;
        defaultHeight = (int) (56 * density);
    }

    public void setListener(OnRangeChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The smallest distance kept between the start and the end handle.
     */
    public void setMinRange(float minRange) {
        this.minRange = Math.max(0F, Math.min(1F, minRange));
    }

    public void setProgress(float progress, boolean fromUser) {
        // Clamped to 0..1 only, not to the kept range; the listener hears of it only when fromUser
        // is true.
        this.progress = clamp(progress);
        invalidate();
        if (fromUser && listener != null) {
            listener.onProgressChanged(this, true, this.progress);
        }
    }

    public float getStartProgress() {
        return startProgress;
    }

    public float getEndProgress() {
        return endProgress;
    }

    /**
     * The frame strip, drawn across the bar between the handles' outer edges.
     */
    public void addThumbnail(Bitmap bitmap) {
        this.thumbnail = bitmap;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width always comes from the spec; the height defaults to 56 dp unless the parent
        // fixes or caps it.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = resolveSize(defaultHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private float left() {
        return getPaddingLeft() + handleWidth;
    }

    private float barWidth() {
        // The floor of 1 keeps fractionOf from dividing by zero before layout or on a very narrow
        // view. Example: width 400 px, no padding, density 2 gives handleWidth 28, barWidth 344,
        // left 28, so xOf(0.5) = 28 + 172 = 200.
        return Math.max(1F, getWidth() - getPaddingLeft() - getPaddingRight() - 2 * handleWidth);
    }

    private float xOf(float fraction) {
        return left() + fraction * barWidth();
    }

    private float fractionOf(float x) {
        return clamp((x - left()) / barWidth());
    }

    private static float clamp(float value) {
        return Math.max(0F, Math.min(1F, value));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        float left = left();
        float right = left + barWidth();
        // A recycled bitmap cannot be drawn, so it falls back to the plain grey strip.
        if (thumbnail != null && !thumbnail.isRecycled()) {
            srcRect.set(0, 0, thumbnail.getWidth(), thumbnail.getHeight());
            rect.set(left, top, right, bottom);
            canvas.drawBitmap(thumbnail, srcRect, rect, paint);
        } else {
            paint.setColor(0xFF333333);
            canvas.drawRect(left, top, right, bottom, paint);
        }
        float startX = xOf(startProgress);
        float endX = xOf(endProgress);
        // The parts outside the range are dimmed.
        paint.setColor(0x99000000);
        canvas.drawRect(left, top, startX, bottom, paint);
        canvas.drawRect(endX, top, right, bottom, paint);
        // The frame around the kept part and its two handles.
        paint.setColor(Color.WHITE);
        canvas.drawRect(startX, top, endX, top + lineWidth, paint);
        canvas.drawRect(startX, bottom - lineWidth, endX, bottom, paint);
        // The start handle lies left of startX and the end handle right of endX, so the handles
        // never cover the kept frames.
        canvas.drawRect(startX - handleWidth, top, startX, bottom, paint);
        canvas.drawRect(endX, top, endX + handleWidth, bottom, paint);
        // The play position.
        float progressX = xOf(progress);
        paint.setColor(0xFFFFD600);
        canvas.drawRect(progressX - lineWidth / 2, top, progressX + lineWidth / 2, bottom, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // These are the handle centres, half a handle width outside the range edges.
                float startX = xOf(startProgress) - handleWidth / 2;
                float endX = xOf(endProgress) + handleWidth / 2;
                float startDistance = Math.abs(x - startX);
                float endDistance = Math.abs(x - endX);
                // A touch within 1.5 handle widths of a centre grabs that handle, the start one
                // winning ties; with handleWidth 28 that is 42 px. Any other touch drags the play
                // line.
                if (startDistance <= handleWidth * 1.5F && startDistance <= endDistance) {
                    dragging = DRAG_START;
                } else if (endDistance <= handleWidth * 1.5F) {
                    dragging = DRAG_END;
                } else {
                    dragging = DRAG_PROGRESS;
                }
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // Applied on the down event too, so a tap away from the handles jumps the play
                // line there at once.
                moveTo(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = DRAG_NONE;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveTo(float x) {
        float fraction = fractionOf(x);
        if (dragging == DRAG_START) {
            // Start stays at least minRange below end; with end 0.6, minRange 0.1 and the finger
            // at 0.8, start becomes 0.5. The play line is pushed forward if it would fall before
            // the new start.
            startProgress = Math.max(0F, Math.min(fraction, endProgress - minRange));
            progress = Math.max(progress, startProgress);
            if (listener != null) {
                listener.onRangeChanged(this, true, startProgress, endProgress);
            }
        } else if (dragging == DRAG_END) {
            // The mirror rule: end stays at least minRange above start, and the play line is
            // pulled back inside.
            endProgress = Math.min(1F, Math.max(fraction, startProgress + minRange));
            progress = Math.min(progress, endProgress);
            if (listener != null) {
                listener.onRangeChanged(this, true, startProgress, endProgress);
            }
        } else if (dragging == DRAG_PROGRESS) {
            // The play line cannot be dragged outside the kept range.
            progress = Math.max(startProgress, Math.min(fraction, endProgress));
            if (listener != null) {
                listener.onProgressChanged(this, true, progress);
            }
        }
        invalidate();
    }

    public interface OnRangeChangeListener {
        void onRangeChanged(VideoCutRangeView view, boolean touch, float start, float end);

        void onProgressChanged(VideoCutRangeView view, boolean touch, float progress);
    }
}
