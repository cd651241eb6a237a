/*
 * Draws a round download badge from two fields, state and progress, each setter storing its value
 * and asking for a redraw. onDraw paints a translucent disc, then either a white arrow or a faint
 * ring track with a white arc whose sweep follows the progress.
 */
package com.prisario.photoeditor.model.download;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The download badge on an item: state 0 not downloaded (a download arrow), 1 queued, 2 running
 * (a ring filled by the progress), 3 done (nothing drawn).
 */
public class DownloadProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int state;
    private float progress;

    public DownloadProgressView(Context context) {
        super(context);
    }

    public DownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setState(int state) {
        this.state = state;
        invalidate();
    }

    /**
     * A fraction from 0 to 1.
     */
    public void setProgress(float progress) {
        // Clamped, so any value above 1 draws a full ring and a negative one an empty ring.
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        // Before layout the size is zero, and in the done state nothing is painted beyond the
        // view's own background.
        if (size <= 0 || state == 3) {
            return;
        }
        // The stroke is a tenth of the shorter side, but at least 2 px, and the radius leaves one
        // stroke of margin: size 40 gives stroke 4 and r 16.
        float stroke = Math.max(2f, size / 10f);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = size / 2f - stroke;
        paint.setStrokeWidth(stroke);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x66000000);
        canvas.drawCircle(cx, cy, size / 2f, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFFFFFFFF);
        if (state == 0) {
            // The arrow is a shaft reaching half the radius above and below the centre, with two
            // strokes meeting at its lower tip.
            canvas.drawLine(cx, cy - r / 2f, cx, cy + r / 2f, paint);
            canvas.drawLine(cx - r / 3f, cy + r / 6f, cx, cy + r / 2f, paint);
            canvas.drawLine(cx + r / 3f, cy + r / 6f, cx, cy + r / 2f, paint);
        } else {
            oval.set(cx - r, cy - r, cx + r, cy + r);
            paint.setColor(0x55FFFFFF);
            canvas.drawOval(oval, paint);
            paint.setColor(0xFFFFFFFF);
            // The arc starts at the top; queued sweeps 0 so only the faint track shows, and
            // running at 0.25 sweeps 90 degrees clockwise.
            canvas.drawArc(oval, -90f, 360f * (state == 1 ? 0f : progress), false, paint);
        }
    }
}
