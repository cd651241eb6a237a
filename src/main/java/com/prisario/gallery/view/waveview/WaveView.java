/*
 * Draws two filled sine waves across the view on every frame. Their phase comes from the clock and
 * repeats every PERIOD_MS. The second wave runs a quarter turn ahead and is fainter. Each draw
 * asks for the next frame while the view is visible, so the animation needs no timer. Both waves
 * share one Path and one Paint.
 */
package com.prisario.gallery.view.waveview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Two translucent waves rolling along the bottom half of the view while it is shown, behind the
 * progress of a long clean-up.
 */
public class WaveView extends View {

    private static final long PERIOD_MS = 2000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        // The phase is the elapsed part of the period as an angle: 500 ms into 2000 gives π/2.
        double phase = 2 * Math.PI * (System.currentTimeMillis() % PERIOD_MS) / PERIOD_MS;
        drawWave(canvas, width, height, phase, Color.argb(80, 255, 255, 255));
        drawWave(canvas, width, height, phase + Math.PI / 2, Color.argb(50, 255, 255, 255));
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }

    private void drawWave(Canvas canvas, int width, int height, double phase, int color) {
        // With a height of 400, the crest swings 20 around the midline, from 180 to 220.
        float amplitude = height / 20f;
        float base = height / 2f;
        path.reset();
        // The path starts and ends at the bottom corners, so closing it fills everything under the
        // curve.
        path.moveTo(0, height);
        for (int x = 0; x <= width; x += 4) {
            float y = (float) (base + amplitude * Math.sin(2 * Math.PI * x / width + phase));
            path.lineTo(x, y);
        }
        path.lineTo(width, height);
        path.close();
        paint.setColor(color);
        canvas.drawPath(path, paint);
    }
}
