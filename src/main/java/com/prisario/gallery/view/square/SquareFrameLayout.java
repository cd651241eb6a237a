/*
 * Sizes a frame from one side of its measure spec and the ratio held in a SquareSpecs. setSpec may
 * replace the spec at any time and asks for a new layout; a null spec is ignored.
 */
package com.prisario.gallery.view.square;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame whose one side follows the other by a ratio (SquareSpecs); a square by default.
 */
public class SquareFrameLayout extends FrameLayout {
    private SquareSpecs spec = SquareSpecs.create(SquareSpecs.BASE_WIDTH, 1F);

    public SquareFrameLayout(Context context) {
        super(context);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSpec(SquareSpecs spec) {
        if (spec != null) {
            this.spec = spec;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the size of the base spec is read, whatever its mode, and both sides are forced
        // EXACTLY. For example, a width of 300 with ratio 1.5 gives a height of 450, and a height
        // of 400 with BASE_HEIGHT and ratio 0.75 gives a width of 300.
        if (spec.getBase() == SquareSpecs.BASE_HEIGHT) {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            int width = (int) (height * spec.getRatio());
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = (int) (width * spec.getRatio());
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }
}
