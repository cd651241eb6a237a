/*
 * Shows an image cropped to fill a square whose side is the measured width, clipped to 8 dp
 * rounded corners. onDraw rebuilds the clip from the current size on every draw, and any click
 * handler may call playClickAnimation for the press-in effect.
 */
package com.prisario.gallery.view.square;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** A square image with rounded corners (an album cover) that gives a press-in feedback on a tap. */
public class RoundImageView extends AppCompatImageView {

    private final Path clip = new Path();
    private final RectF bounds = new RectF();
    private final float radius;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 8 * context.getResources().getDisplayMetrics().density;
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec for both sides makes the height follow the width, and the
        // measured height is then set to the measured width so the result is exactly square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        clip.reset();
        clip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }

    public void playClickAnimation() {
        // Cancelling first lets a quick second tap restart the effect from 92 percent instead of
        // fighting a running animation.
        animate().cancel();
        setScaleX(0.92f);
        setScaleY(0.92f);
        animate().scaleX(1f).scaleY(1f).setDuration(150).start();
    }
}
