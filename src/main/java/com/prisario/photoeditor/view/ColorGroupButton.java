/*
 * Draws its colours as equal-width vertical stripes, clipped to a rounded rectangle or a circle,
 * on a square view. The clip path is only built in onSizeChanged, so nothing is clipped before the
 * first layout. setColors only stores the array and requests a redraw.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import util.DensityUtils;

public class ColorGroupButton extends View {
    private int shape = 0;
    private int cornerRadius;
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int[] colors;

    public ColorGroupButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorGroupButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.paint.setStyle(Paint.Style.FILL);
        cornerRadius = DensityUtils.dp2px(context, 4);
        // Five default stripe colours, shown until setColors replaces them.
        setColors(new int[]{0xff7b4deb, 0xff2ddd78, 0xffff5845, 0xffa47ef7, 0xffffe700});
    }

    /**
     * Same 0.5dp inset and shape rule as ColorButton.updatePath, with shape 0 giving a rounded
     * rectangle.
     */
    private void updatePath() {
        int strokeWidth = DensityUtils.dp2px(getContext(), 0.5f);
        if (shape == 0) {
            RectF rect = new RectF(strokeWidth, strokeWidth, getWidth() - strokeWidth, getHeight() - strokeWidth);
            path.reset();
            path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CCW);
        } else {
            path.reset();
            path.addCircle(getWidth() / 2f, getHeight() / 2f, getWidth() / 2f - strokeWidth,
                    Path.Direction.CCW);
        }
    }

    /**
     * The array is kept by reference, so later edits to it appear on the next draw. An empty array
     * draws nothing.
     */
    public void setColors(int[] colors) {
        this.colors = colors;
        invalidate();
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        canvas.save();
        canvas.clipPath(path);
        for (int i = 0; i < colors.length; i++) {
            paint.setColor(colors[i]);
            // Stripe i spans from width/n*i to width/n*(i+1). For example, width 100 with 5
            // colours puts stripe 2 from 40 to 60.
            canvas.drawRect(getWidth() * 1f / colors.length * i, 0, getWidth() * 1f / colors.length * (i + 1),getHeight(), paint);
        }
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        // The view is forced square at the smaller measured side.
        int minSize = Math.min(this.getMeasuredWidth(), this.getMeasuredHeight());
        super.onMeasure(MeasureSpec.makeMeasureSpec(minSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(minSize, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updatePath();
    }
}
