/*
 * Draws a horizontal ruler dial of 51 ticks labelled -25 to 25 every fifth tick, with a fixed dot
 * under the centre marking the value. Progress lies in [-25, 25]. onDraw shifts every tick by
 * progress/25 * scaleWidth, so the tick for the current value sits above the dot. Dragging turns
 * finger movement into progress through scrollBy and reports it with fromUser true, while
 * updateProgress sets it from code, optionally animated, with fromUser false. onMeasure sets a
 * fixed size and calls layoutTicks, which fills the tick positions and the fade band, so a measure
 * pass must run before drawing. Right-to-left layouts reverse both the drag direction and the
 * labels.
 */
package com.prisario.photoeditor.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import util.FileOperationChecks;

import util.DensityUtils;

import app.resources.ColorIds;
import app.resources.StyleableRes;

public class CursorSeekBar extends View {

    private TextPaint textPaint;

    private Paint linePaint;

    private int tickSpacing;
    private int strokeWidth;
    private int tickLength;
    /**
     * Index 25 is the centre tick, and (tickCount - 1) / 2 = 25 is also the progress limit.
     */
    private int tickCount = 51;
    /**
     * The array is sized once from the initial tickCount.
     */
    private float[] tickPositions = new float[tickCount];
    private int rulerTop;
    private String label;
    private int labelOffset;
    private Rect textBounds = new Rect();
    private int dotRadius;
    private int viewWidth;
    private int viewHeight;
    private float lastTouchX;
    /**
     * Distance from the centre tick to either end tick: 25 steps of tickSpacing + strokeWidth.
     */
    private float scaleWidth;
    /**
     * rangeStart and rangeEnd lie 10 steps either side of the centre. Ticks inside this band are
     * fully opaque when fade is on.
     */
    private float rangeStart;
    private float rangeEnd;
    private float progress = 0F;
    private CursorSeekBarListener listener;
    private ObjectAnimator animator;
    private boolean fadeEnabled;

    public interface CursorSeekBarListener {

        void onStartTrackingTouch(CursorSeekBar cursorSeekBar);

        void onStopTrackingTouch(CursorSeekBar cursorSeekBar);

        void onProgressChanged(CursorSeekBar cursorSeekBar, float f, boolean fromUser);
    }

    public CursorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableRes.cursorSeekBar);
        fadeEnabled = typedArray.getBoolean(StyleableRes.cursorSeekBarFade, false);
        typedArray.recycle();
        setBackground(null);
        rulerTop = DensityUtils.dp2px(context, 15);
        tickLength = DensityUtils.dp2px(context, 20);
        strokeWidth = DensityUtils.dp2px(context, 1.5f);
        tickSpacing = DensityUtils.dp2px(context, 8);
        labelOffset = DensityUtils.dp2px(context, 14);
        dotRadius = DensityUtils.dp2px(context, 2.5f);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeWidth(strokeWidth);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStrokeWidth(strokeWidth);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(DensityUtils.sp2px(context, 10));
    }

    private void layoutTicks() {
        // Ticks are spaced one step of tickSpacing + strokeWidth apart, outward from the centre.
        // At density 2 the step is 16 + 3 = 19 px, viewWidth is 570 and the centre is 285. Tick 0
        // lands at -190, off-screen until the ruler scrolls, scaleWidth is 475 and the band is
        // 95..475.
        tickPositions[(tickCount - 1) / 2] = viewWidth / 2f;
        for (int i = 0; i < tickCount; i++) {
            if (i < (tickCount - 1) / 2) {
                tickPositions[i] = tickPositions[(tickCount - 1) / 2] - ((tickCount - 1) / 2 - i) * (tickSpacing + strokeWidth);
            } else if (i > (tickCount - 1) / 2) {
                tickPositions[i] = tickPositions[(tickCount - 1) / 2] + (i - (tickCount - 1) / 2) * (tickSpacing + strokeWidth);
            }
        }
        scaleWidth = (tickSpacing + strokeWidth) * ((tickCount - 1) / 2);
        rangeStart = viewWidth / 2f - (tickSpacing + strokeWidth) * 10;
        rangeEnd = viewWidth / 2f + (tickSpacing + strokeWidth) * 10;
    }

    /**
     * With fade on, alpha is 1 inside the band and ramps from 0.5 down to 0 over scaleWidth/4
     * outside it. With scaleWidth 475, a tick 20 px left of rangeStart gets (1 - 20/118.75)/2 ≈
     * 0.416, which is alpha 106. Both paints are recoloured for each tick just before it is drawn.
     */
    private void updateTickColor(float tickX) {
        if (fadeEnabled) {
            float gradientWidth = scaleWidth / 4;
            float alpha = 0f;
            if (tickX <= rangeStart - gradientWidth) {
                alpha = 0f;
            } else if (rangeStart - gradientWidth < tickX && tickX < rangeStart) {
                alpha = (1 - Math.abs(rangeStart - tickX) / gradientWidth) / 2;
            } else if (rangeStart <= tickX && tickX <= rangeEnd) {
                alpha = 1f;
            } else if (rangeEnd < tickX && tickX < rangeEnd + gradientWidth) {
                alpha = (1 - Math.abs(tickX - rangeEnd) / gradientWidth) / 2;
            }
            int color = Color.argb((int) (alpha * 255), 255, 255, 255);
            linePaint.setColor(color);
            textPaint.setColor(color);
        } else {
            linePaint.setColor(Color.WHITE);
            textPaint.setColor(Color.WHITE);
        }
    }

    private void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    private void scrollBy(float offset) {
        // The finger delta is halved and scaled so that a drag of one scaleWidth equals 50
        // progress units. Dragging right lowers progress in left-to-right layouts: a 95 px drag
        // gives -95/2/475*100 = -10.
        progress += (-offset / 2) / scaleWidth * 100 * (FileOperationChecks.isRtl(getContext()) ? -1 : 1);
        // The value is clamped to [-25, 25] before the redraw and the callback, so listeners never
        // see a value out of range.
        if (progress < -((tickCount - 1) / 2)) {
            progress = -(tickCount - 1) / 2;
        }
        if (progress > (tickCount - 1) / 2) {
            progress = (tickCount - 1) / 2;
        }
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, progress, true);
        }
    }

    public void setListener(CursorSeekBarListener listener) {
        this.listener = listener;
    }

    public void updateProgress(float progress, boolean isAnimator) {
        // The target is clamped to [-25, 25] before it is used by either path below.
        if (progress < -(tickCount - 1) / 2) {
            progress = -(tickCount - 1) / 2;
        }
        if (progress > (tickCount - 1) / 2) {
            progress = (tickCount - 1) / 2;
        }
        if (isAnimator) {
            // Animates from the current value to the clamped target over 200 ms. The listener is
            // told the final value at once, not once per frame.
            animator = ObjectAnimator.ofFloat(this, "progress", this.progress, progress);
            animator.setDuration(200);
            animator.start();
            if (listener != null) {
                listener.onProgressChanged(this, progress, false);
            }
        } else {
            setProgress(progress);
            if (listener != null) {
                listener.onProgressChanged(this, progress, false);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < tickCount; i++) {
            // The tick for value v sits at centre + v/25 * scaleWidth, so subtracting progress/25
            // * scaleWidth brings it to the centre. With progress 10, tick 35 moves from 475 to
            // 285.
            float tickX = tickPositions[i] - progress / ((tickCount - 1) / 2) * scaleWidth * (FileOperationChecks.isRtl(getContext()) ? -1 : 1);
            updateTickColor(tickX);
            // Every fifth tick is full length with a label. The others cover only the middle half
            // of tickLength.
            if (i % 5 == 0) {
                int text = FileOperationChecks.isRtl(getContext()) ? ((tickCount - 1) / 2) - i : i - ((tickCount - 1) / 2);
                // Right-to-left labels run from 25 down to -25, and negatives are written with a
                // trailing minus, so -5 becomes "5-".
                label = FileOperationChecks.isRtl(getContext()) ? (text < 0 ? Math.abs(text) + "-" : String.valueOf(text)) : String.valueOf(text);
                textPaint.getTextBounds(label, 0, label.length(), textBounds);
                // The baseline is placed so the label sits vertically centred in the band above
                // rulerTop.
                canvas.drawText(label, tickX, rulerTop - (rulerTop - textBounds.height()) / 2f, textPaint);
                canvas.drawLine(tickX, rulerTop, tickX, rulerTop + tickLength, linePaint);
            } else {
                canvas.drawLine(tickX, rulerTop + tickLength / 4f, tickX, rulerTop + tickLength * 3 / 4f, linePaint);
            }
        }
        // The dot resets linePaint to the cursor colour. updateTickColor sets the colour again
        // before the next tick, so this does not carry over.
        linePaint.setColor(ContextCompat.getColor(getContext(), ColorIds.colorCursor));
        canvas.drawCircle(getWidth() / 2f, rulerTop + tickLength + labelOffset / 2f, dotRadius, linePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The parent's spec is ignored. The width is 30 tick steps, and the height is the label
        // band, the tick length and the dot area.
        viewWidth = (tickSpacing + strokeWidth) * 30;
        viewHeight = rulerTop + tickLength + labelOffset;
        setMeasuredDimension(viewWidth, viewHeight);
        layoutTicks();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returning true keeps the move and up events coming after a down.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                scrollBy(event.getX() - lastTouchX);
                // lastTouchX is updated after each move, so every scrollBy gets only the change
                // since the previous event.
                lastTouchX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;
        }
        return true;
    }
}
