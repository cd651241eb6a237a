/*
 * Fills a ShapeItem's path, scaled from its ShapeItem.SIZE coordinate square to the largest square
 * inside the padding and centred there; setShape and setChecked store state and request a redraw,
 * and onDraw reads that state.
 */
package com.prisario.photoeditor.view.cutout.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.resources.ColorIds;
import shapes.ShapeItem;

/**
 * A shape of the shape list, drawn filled in the middle of the view: grey, or in the accent
 * colour while it is checked.
 */
public class ShapeView extends View {

    private static final int UNCHECKED_COLOR = 0xFFBDBDBD;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final Matrix matrix = new Matrix();
    private final int checkedColor;
    private ShapeItem shape;
    private boolean checked;

    public ShapeView(Context context) {
        this(context, null);
    }

    public ShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        checkedColor = ContextCompat.getColor(context, ColorIds.accent);
    }

    public void setShape(ShapeItem shape) {
        this.shape = shape;
        invalidate();
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for a 48 dp square (96 px at density 2); resolveSize lets an exact or smaller
        // parent spec win.
        int size = Math.round(48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until setShape has given a shape.
        if (shape == null) {
            return;
        }
        float side = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // Padding larger than the view leaves no room, and a zero scale would draw nothing anyway.
        if (side <= 0) {
            return;
        }
        float scale = side / ShapeItem.SIZE;
        matrix.setScale(scale, scale);
        // Centres the square along the longer side: a 200x100 view without padding gives side 100,
        // offset 50 across and 0 down.
        matrix.postTranslate(getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - side) / 2,
                getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - side) / 2);
        // Writes into the reused path, so the shape's own path stays as it is.
        shape.getPath().transform(matrix, path);
        paint.setColor(checked ? checkedColor : UNCHECKED_COLOR);
        canvas.drawPath(path, paint);
    }
}
