/*
 * Draws a square swatch filled by a GradientDrawable. Every setter stores its value and calls
 * updateDrawable, which pushes the gradient type, orientation, colours, centre, radius, corners
 * and bounds into the drawable. Radius, corners and bounds depend on the width, so onSizeChanged
 * runs updateDrawable again after layout. Before layout the width is 0 and the bounds are empty.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ui.GradientUtils;

import util.DensityUtils;

public class ColorGradientButton extends View {

    private final GradientDrawable drawable = new GradientDrawable();
    private int cornerRadius;
    private int[] colors;
    private int orientation;
    private int gradientType;
    /**
     * 1 rounds the corners to half the width, which gives a circle on the square view; any other
     * value uses cornerRadius.
     */
    private int cornerStyle = 0;

    public ColorGradientButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorGradientButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        drawable.setShape(GradientDrawable.RECTANGLE);
        cornerRadius = DensityUtils.dp2px(getContext(), 4);
        colors = new int[]{0xffffffff, 0xff000000};
        updateDrawable();
    }

    private void updateDrawable() {
        drawable.setGradientType(gradientType);
        // The stored int is mapped to a GradientDrawable orientation by
        // GradientUtils.toOrientation.
        drawable.setOrientation(GradientUtils.toOrientation(orientation));
        drawable.setColors(colors);
        // A radial gradient starts at the bottom centre with a radius equal to the full width.
        // Linear and sweep gradients are centred.
        if (gradientType == GradientDrawable.RADIAL_GRADIENT) {
            drawable.setGradientCenter(0.5f, 1f);
            drawable.setGradientRadius(getWidth());
        } else {
            drawable.setGradientCenter(0.5f, 0.5f);
        }
        if (cornerStyle == 1) {
            drawable.setCornerRadius((int) (getWidth() / 2f));
        } else {
            drawable.setCornerRadius(cornerRadius);
        }
        drawable.setBounds(0, 0, getWidth(), getHeight());
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        updateDrawable();
        invalidate();
    }

    public void setGradientType(int gradientType) {
        this.gradientType = gradientType;
        updateDrawable();
        invalidate();
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        updateDrawable();
        invalidate();
    }

    public void setCornerRadius(int radius) {
        this.cornerRadius = radius;
        updateDrawable();
        invalidate();
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        drawable.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both sides are forced to the smaller measured side, the same way ColorButton does it.
        this.setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int minSize = Math.min(this.getMeasuredWidth(), this.getMeasuredHeight());
        super.onMeasure(MeasureSpec.makeMeasureSpec(minSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(minSize, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // This rebuild is what gives the drawable real bounds and a width-based radius.
        updateDrawable();
    }
}
