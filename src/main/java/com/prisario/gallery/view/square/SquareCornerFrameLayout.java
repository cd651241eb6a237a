/*
 * A frame from the rounded-frame base class, with a 4 dp radius on all four corners and a height
 * that follows its width.
 */
package com.prisario.gallery.view.square;

import android.content.Context;
import android.util.AttributeSet;

import com.prisario.music.view.square.CornerFrameLayout;

/**
 * A rounded frame as tall as it is wide (album covers).
 */
public class SquareCornerFrameLayout extends CornerFrameLayout {

    public SquareCornerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float radius = 4 * getResources().getDisplayMetrics().density;
        setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed as the height spec, so the height is measured under the same
        // rule as the width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
