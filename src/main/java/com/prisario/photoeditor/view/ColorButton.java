/*
 * Draws a square swatch clipped to a rounded rectangle or a circle, in one of four looks: a tinted
 * icon on a background, a colour fill with a tinted check overlay, a checkerboard, or a plain
 * colour fill. The path and the drawable bounds depend on the view size, so onSizeChanged rebuilds
 * them, and setShape and setCornerRadius rebuild the path at once. Tints depend on state, colour
 * and selection and are applied in setState and setColor, not in onDraw. The overlay tint is only
 * computed in setColor while displayMode is 1, so set mode 1 before calling setColor.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import util.DensityUtils;

import app.resources.ColorIds;
import app.resources.ResourceIds;

public class ColorButton extends View {

    private final Drawable baseDrawable;

    private final Drawable overlayDrawable;

    /**
     * 0 uses the normal colours; any other value uses the active tint and active background.
     */
    private int state = 0;
    /**
     * 0 gives a rounded rectangle; any other value gives a circle.
     */
    private int shape = 0;
    // 0: background with icon, 1: color with overlay icon, 2: checkerboard, otherwise: plain color
    private int displayMode = 3;
    private int cornerRadius;
    private final Path path = new Path();
    private int color;
    /**
     * Side length of one checkerboard square, 4dp.
     */
    private final int cellSize;
    private final Pair<Integer, Integer> checkerColors = new Pair<>(0xffffffff, 0xffd8d8d8);
    private boolean selected;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.paint.setStyle(Paint.Style.FILL);
        cornerRadius = DensityUtils.dp2px(context, 4);
        cellSize = DensityUtils.dp2px(context, 4);
        baseDrawable = ContextCompat.getDrawable(context, ResourceIds.colorButtonIcon);
        overlayDrawable = ContextCompat.getDrawable(context, ResourceIds.colorButtonCheck);
        setState(0);
        setColor(0xffffffff, false);
    }

    /**
     * The path is inset by 0.5dp on every side. The circle radius uses only the width, which
     * onMeasure makes equal to the height.
     */
    private void updatePath() {
        int strokeWidth = DensityUtils.dp2px(getContext(), 0.5f);
        if (shape == 0) {
            RectF rect = new RectF(strokeWidth, strokeWidth, getWidth() - strokeWidth, getHeight() - strokeWidth);
            path.reset();
            path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CCW);
        } else {
            path.reset();
            path.addCircle(getWidth() / 2f, getHeight() / 2f, getWidth() / 2f - strokeWidth, Path.Direction.CCW);
        }
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color, boolean selected) {
        this.color = color;
        this.selected = selected;
        if (displayMode == 1) {
            if (selected) {
                // A multiply colour of 1 all but zeroes the RGB channels, so the add colour
                // replaces them and the alpha is kept. A light colour gets a black check and a
                // dark one a white check; for example, white has luminance 1.0 and gets black.
                overlayDrawable.setColorFilter(new LightingColorFilter(1, ColorUtils.calculateLuminance(color) >= 0.5 ? 0xff000000 : 0xffffffff));
            } else {
                overlayDrawable.setColorFilter(new LightingColorFilter(1, state == 0 ? 0xffffffff : ContextCompat.getColor(getContext(), ColorIds.colorActive)));
            }
        }
        invalidate();
    }

    public void setCornerRadius(int radius) {
        this.cornerRadius = radius;
        updatePath();
        invalidate();
    }

    public void setShape(int shape) {
        this.shape = shape;
        updatePath();
        invalidate();
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    public void setState(int state) {
        this.state = state;
        // State 0 tints the base icon white; any other state tints it with the active colour.
        baseDrawable.setColorFilter(new LightingColorFilter(1, state == 0 ? 0xffffffff : ContextCompat.getColor(getContext(), ColorIds.colorActive)));
        invalidate();
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        if (displayMode == 0) {
            // Each branch resets the style to FILL because the plain-colour branch can leave the
            // paint in STROKE from the previous draw.
            this.paint.setStyle(Paint.Style.FILL);
            paint.setColor(state == 0 ? ContextCompat.getColor(getContext(), ColorIds.colorBackground) : ContextCompat.getColor(getContext(), ColorIds.colorBackgroundActive));
            canvas.drawPath(path, paint);
            baseDrawable.draw(canvas);
        } else if (displayMode == 1) {
            this.paint.setStyle(Paint.Style.FILL);
            if (selected) {
                paint.setColor(color);
            } else {
                paint.setColor(state == 0 ? ContextCompat.getColor(getContext(), ColorIds.colorBackground) : ContextCompat.getColor(getContext(), ColorIds.colorBackgroundActive));
            }
            canvas.drawPath(path, paint);
            overlayDrawable.draw(canvas);
        } else if (displayMode == 2) {
            this.paint.setStyle(Paint.Style.FILL);
            canvas.save();
            canvas.clipPath(path);
            for (int i = 0; i < getWidth(); i += cellSize) {
                for (int j = 0; j < getHeight(); j += cellSize) {
                    // i and j step in multiples of cellSize, so a square is first-coloured when
                    // its column index plus row index is even. With cellSize 8: (0,0) is white,
                    // (8,0) is grey, (8,8) is white.
                    paint.setColor((i + j) % (2 * cellSize) == 0 ? checkerColors.first : checkerColors.second);
                    canvas.drawRect(i, j, i + cellSize, j + cellSize, paint);
                }
            }
            canvas.restore();
        } else {
            this.paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            canvas.drawPath(path, paint);
            // Only an exact opaque white fill gets a 1dp outline in the background colour.
            if (color == 0xffffffff) {
                this.paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(DensityUtils.dp2px(getContext(), 1));
                paint.setColor(state == 0 ? ContextCompat.getColor(getContext(), ColorIds.colorBackground) : ContextCompat.getColor(getContext(), ColorIds.colorBackgroundActive));
                canvas.drawPath(path, paint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default size is taken first, then both sides are forced to the smaller one. For
        // example, 120x80 becomes 80x80.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));
        int minSize = Math.min(getMeasuredWidth(), getMeasuredHeight());
        super.onMeasure(MeasureSpec.makeMeasureSpec(minSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(minSize, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updatePath();
        // Both icons are inset by a quarter of the width on each side, so they fill the middle
        // half. For w = 80, the bounds are 20..60.
        int drawableSize = w / 4;
        baseDrawable.setBounds(drawableSize, drawableSize, w - drawableSize, h - drawableSize);
        overlayDrawable.setBounds(drawableSize, drawableSize, w - drawableSize, h - drawableSize);
    }
}
