/*
 * Draws a square radar face: four concentric rings, a cross and two diagonals in the theme's
 * accent colour, then a sweep-gradient disc rotated by rotateMatrix. While scanning, a main-looper
 * Handler adds 3 degrees to angle every 20 ms, rebuilds the rotation and requests a redraw.
 * startScan and stopScan toggle the flag and the pending messages. Detaching drops pending
 * messages, and attaching restarts them if scanning is still set. Colours are read from the theme
 * once, at construction.
 */
package com.prisario.gallery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import app.theme.ThemeManager;

public class RadarView extends View {

    private final Paint fillPaint;
    private final Paint strokePaint;
    private final Shader sweepShader;
    private final Matrix rotateMatrix;
    /**
     * Half of the smaller side, set in onSizeChanged and used as the centre offset and the outer
     * radius.
     */
    private int radius;
    private int angle = 0;
    private boolean scanning = false;
    /**
     * Each message re-posts itself, which forms a single loop. Callers remove message 1 before
     * sending so that two loops never run at once, which would double the speed. At 3 degrees per
     * 20 ms, a full turn takes about 2.4 s.
     */
    private final Handler scanHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            angle = angle + 3;
            postInvalidate();

            rotateMatrix.reset();
            // Rotates about (0, 0), which onDraw has already translated to the view's centre.
            rotateMatrix.preRotate(angle, 0, 0);

            scanHandler.sendEmptyMessageDelayed(1,20);
        }
    };

    public RadarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(ThemeManager.getInstance().getCurrentTheme().getAccentColor());
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2);

        // Centred at (0, 0) for the same reason; the colour shades around the circle from a fully
        // transparent colour to the accent colour.
        sweepShader = new SweepGradient(0, 0, 0x00ffffff, ThemeManager.getInstance().getCurrentTheme().getAccentColor());
        rotateMatrix = new Matrix();
    }

    /**
     * 测量一个方向的尺寸：精确模式取默认尺寸与给定尺寸的较大值，否则为默认尺寸加内边距
     */
    private int measureSize(int heightOrWidth, int defaultSize, int waMeasureSpec) {
        // heightOrWidth 1 adds horizontal padding; any other value adds vertical padding. For
        // example, AT_MOST 500 with 10dp padding on each side gives 200 plus both paddings.
        // EXACTLY 150 gives 200, and padding is not added.
        int result = defaultSize + (heightOrWidth == 1 ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom());
        int specMode = MeasureSpec.getMode(waMeasureSpec);
        int specSize = MeasureSpec.getSize(waMeasureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = Math.max(defaultSize, specSize);
        }
        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = measureSize(1, 200, widthMeasureSpec);
        int height = measureSize(0, 200, heightMeasureSpec);
        // Taking the smaller side keeps the view square, so a circle of the full radius fits.
        int size = Math.min(w, height);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For example, a 220x220 view gives a radius of 110.
        radius = Math.min(w / 2, h / 2);
    }

    public void startScan() {
        scanning = true;
        // Removing first keeps a second startScan from starting a parallel loop.
        scanHandler.removeMessages(1);
        scanHandler.sendEmptyMessage(1);
    }

    public void stopScan() {
        scanning = false;
        scanHandler.removeMessages(1);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes a scan that was stopped only by detaching.
        if (scanning) {
            scanHandler.removeMessages(1);
            scanHandler.sendEmptyMessage(1);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop so the handler does not keep redrawing a detached view.
        scanHandler.removeMessages(1);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Clears the sweep shader left on fillPaint by the previous frame.
        fillPaint.setShader(null);
        // Moves the origin to the centre so all the geometry below is relative to it. For example,
        // radius 100 places the rings at 24.75, 49.5, 74.25 and 99.
        canvas.translate(radius, radius);
        // 画波纹
        int rippleCount = 4;
        for (int i = 1; i <= rippleCount; i++) {
            canvas.drawCircle(0, 0, (float) (i * 1.0 / rippleCount * (radius - 1)), strokePaint);
        }
        // 水平垂直方向
        canvas.drawLine(-radius, 0, radius, 0, strokePaint);
        canvas.drawLine(0, radius, 0, -radius, strokePaint);
        // 斜方向
        canvas.drawLine((float) -(radius / Math.sqrt(2)), (float) -(radius / Math.sqrt(2)), (float) (radius / Math.sqrt(2)), (float) (radius / Math.sqrt(2)), strokePaint);
        // The diagonal endpoints at ±radius/√2 lie on the outer circle at 45 degrees.
        canvas.drawLine((float) (radius / Math.sqrt(2)), (float) -(radius / Math.sqrt(2)), (float) -(radius / Math.sqrt(2)), (float) (radius / Math.sqrt(2)), strokePaint);
        fillPaint.setShader(sweepShader);
        // Applied after the static lines, so only the sweep disc turns.
        canvas.concat(rotateMatrix);
        canvas.drawCircle(0, 0, radius, fillPaint);
    }
}
