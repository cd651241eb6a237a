/*
 * Draws a faint full ring with a quarter arc over it. The arc's start angle follows an endless
 * linear animator that goes from 0 to 360 once per second. Each animator frame stores the angle
 * and invalidates, and draw reads it back. A bounds change sets the stroke width and the ring's
 * square from the smaller side.
 */
package drawable;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * A spinning arc: the loading indicator set as a view's background. It turns while started.
 */
public class LoadingDrawable extends Drawable implements Animatable {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    /**
     * Values are degrees of rotation, one full turn per 1000 ms.
     */
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 360f);
    /**
     * Written by the update listener on each frame and read in draw.
     */
    private float rotation;

    public LoadingDrawable() {
        trackPaint.setStyle(Paint.Style.STROKE);
        // Alpha 0x33 is 51, a fifth of 255, the same ratio setAlpha keeps with alpha / 5.
        trackPaint.setColor(0x33FFFFFF);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(0xFFFFFFFF);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            rotation = (float) animation.getAnimatedValue();
            invalidateSelf();
        });
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // The stroke is a twelfth of the smaller side, but at least 2 px. Since a stroke straddles
        // its path, half is pulled in by a full stroke to stay inside the bounds: a 48 px box
        // gives stroke 4 and half 20, so the ring's outer edge reaches 22 from the centre.
        float size = Math.min(bounds.width(), bounds.height());
        float stroke = Math.max(2f, size / 12f);
        trackPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeWidth(stroke);
        float half = size / 2f - stroke;
        arcBounds.set(bounds.exactCenterX() - half, bounds.exactCenterY() - half, bounds.exactCenterX() + half, bounds.exactCenterY() + half);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawOval(arcBounds, trackPaint);
        // Canvas angles start at three o'clock and grow clockwise, so subtracting 90 puts rotation
        // 0 at twelve; the sweep covers a quarter of the ring.
        canvas.drawArc(arcBounds, rotation - 90f, 90f, false, arcPaint);
    }

    @Override
    public void start() {
        // The guard stops a repeated start from jumping the arc back to 0.
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    public void stop() {
        // Cancelling fires no update, so the arc stays at its last angle until the next start.
        animator.cancel();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }

    @Override
    public void setAlpha(int alpha) {
        trackPaint.setAlpha(alpha / 5);
        arcPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        trackPaint.setColorFilter(colorFilter);
        arcPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
