/*
 * Draws a square thumbnail cell with density-scaled overlays and reports presses through a
 * listener. onTouchEvent records the press-down point before the view's own click handling runs.
 * The click and long-click listeners set in the constructor then read that point to decide whether
 * the press hit the top-right corner. Every setter stores its value and invalidates, so onDraw
 * repaints from the fields alone.
 */
package widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * One square cell of an image grid. The thumbnail is the image of this view; over it the cell draws
 * the check mark (while check marks are shown; checked = {@link #isSelected()}), a video's duration,
 * a GIF badge, and the trash's label and date. A tap or long press is handed to the
 * {@link CheckListener} with whether it hit the check mark's corner.
 */
public class ImageItemView extends AppCompatImageView {

    public interface CheckListener {
        void onItemLongClick(boolean inCheckArea);

        void onItemClick(boolean inCheckArea);
    }

    private CheckListener checkListener;
    private boolean checkVisible;
    private String durationText;
    /**
     * The duration shows as soon as its text is set, while the check mark, GIF badge and label
     * start hidden.
     */
    private boolean durationVisible = true;
    private boolean gifVisible;
    private String labelText;
    private boolean labelVisible;
    private String dateText;
    /**
     * Position of the last ACTION_DOWN in view coordinates; the click listeners read it because a
     * click callback carries no position.
     */
    private float downX;
    private float downY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final int accentColor;

    public ImageItemView(Context context) {
        this(context, null);
    }

    public ImageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        setScaleType(ScaleType.CENTER_CROP);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextSize(11 * density);
        textPaint.setShadowLayer(2 * density, 0, 0, 0x80000000);
        TypedValue value = new TypedValue();
        // The theme's colorAccent is used only when it resolves to a plain colour value; a
        // reference or a missing attribute falls back to the fixed colour.
        accentColor = context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true) && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT ? value.data : 0xFF3F7BFF;
        setOnClickListener(v -> {
            if (checkListener != null) {
                checkListener.onItemClick(isInCheckArea(downX, downY));
            }
        });
        setOnLongClickListener(v -> {
            if (checkListener != null) {
                checkListener.onItemLongClick(isInCheckArea(downX, downY));
                // Returning true consumes the long press so no click follows. Without a listener,
                // false lets the tap still end in a click.
                return true;
            }
            return false;
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square: the height follows the width that the grid gives.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        // This call overrides whatever height the image's own measuring produced, for example for
        // a wide thumbnail.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        }
        // Only the down point is stored; the event still reaches the normal handling that fires
        // the listeners.
        return super.onTouchEvent(event);
    }

    private boolean isInCheckArea(float x, float y) {
        // The check area is right of 60% of the width and above 40% of the height. On a 200-pixel
        // cell, (150, 50) is inside and (100, 50) is not. It is always false while check marks are
        // hidden.
        return checkVisible && x > getWidth() * 0.6f && y < getHeight() * 0.4f;
    }

    public void setCheckListener(CheckListener checkListener) {
        this.checkListener = checkListener;
    }

    public void setCheckVisible(boolean visible) {
        this.checkVisible = visible;
        invalidate();
    }

    public void setDurationText(String text) {
        this.durationText = text;
        invalidate();
    }

    public void setDurationVisible(boolean visible) {
        this.durationVisible = visible;
        invalidate();
    }

    public void setGifVisible(boolean visible) {
        this.gifVisible = visible;
        invalidate();
    }

    public void setLabelText(String text) {
        this.labelText = text;
        invalidate();
    }

    public void setLabelVisible(boolean visible) {
        this.labelVisible = visible;
        invalidate();
    }

    public void setDateText(String text) {
        this.dateText = text;
        invalidate();
    }

    @Override
    public void setSelected(boolean selected) {
        // Selection decides in onDraw whether the filled tick or the empty circle is drawn.
        super.setSelected(selected);
        invalidate();
    }

    /** A short press-in of the cell, the feedback of a tap. */
    public void playClickAnimation() {
        // Cancelling first makes repeated taps restart from 0.92 instead of starting from a
        // half-finished scale.
        animate().cancel();
        setScaleX(0.92f);
        setScaleY(0.92f);
        animate().scaleX(1f).scaleY(1f).setDuration(150).start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // At density 2, pad is 12 px and the check circle has a 20 px radius, centred 32 px from
        // the top and right edges.
        float pad = 6 * density;
        if (checkVisible) {
            float r = 10 * density;
            float cx = getWidth() - pad - r;
            float cy = pad + r;
            if (isSelected()) {
                // The whole thumbnail is dimmed, then a filled circle gets a white tick drawn as
                // two strokes.
                canvas.drawColor(0x33000000);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(accentColor);
                canvas.drawCircle(cx, cy, r, paint);
                paint.setColor(0xFFFFFFFF);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2 * density);
                canvas.drawLine(cx - r * 0.45f, cy, cx - r * 0.1f, cy + r * 0.35f, paint);
                canvas.drawLine(cx - r * 0.1f, cy + r * 0.35f, cx + r * 0.45f, cy - r * 0.3f, paint);
            } else {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(1.5f * density);
                paint.setColor(0xFFFFFFFF);
                canvas.drawCircle(cx, cy, r, paint);
            }
        }
        float bottom = getHeight() - pad;
        if (durationVisible && !TextUtils.isEmpty(durationText)) {
            // The duration is right-aligned by subtracting its measured width from the right
            // padding edge.
            canvas.drawText(durationText, getWidth() - pad - textPaint.measureText(durationText), bottom, textPaint);
        }
        if (gifVisible) {
            canvas.drawText("GIF", pad, bottom, textPaint);
        }
        if (labelVisible && !TextUtils.isEmpty(labelText)) {
            // Subtracting the negative ascent puts the label's top pad pixels below the top edge.
            canvas.drawText(labelText, pad, pad - textPaint.ascent(), textPaint);
        }
        if (!TextUtils.isEmpty(dateText)) {
            // The date shares the bottom-left baseline with the GIF badge. When the badge shows,
            // the date moves up one text size plus half the pad to sit above it.
            canvas.drawText(dateText, pad, bottom - (gifVisible ? textPaint.getTextSize() + pad / 2 : 0), textPaint);
        }
    }
}
