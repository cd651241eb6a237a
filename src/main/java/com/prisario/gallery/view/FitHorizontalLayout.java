/*
 * Lays out two children side by side and vertically centred. The second child keeps its natural
 * width, and the first child is narrowed to whatever width is left when the two do not fit. The
 * child count is checked once, in onFinishInflate, and onMeasure and onLayout act only when it was
 * exactly two. In RTL the first child sits at the right edge and the second sits to its left.
 */
package com.prisario.gallery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;

/**
 * 根据给定的尺寸，调整两个孩子的尺寸，使第二个孩子保持测量得到的尺寸，
 * 第一个适应剩余的尺寸
 */
public class FitHorizontalLayout extends ViewGroup {

    /**
     * Set once after inflation, so children added or removed later do not change it.
     */
    private boolean twoChildren;

    public FitHorizontalLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        twoChildren = getChildCount() == 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (twoChildren) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            View square = getChildAt(0);
            View round = getChildAt(1);
            // Unspecified specs give each child its natural size, which the width check and the
            // height fallback below rely on.
            square.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            round.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            int w1 = square.getMeasuredWidth();
            int w2 = round.getMeasuredWidth();
            int h;
            // Without an exact height, the row is as tall as its taller child; shorter children
            // are centred in onLayout.
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
                h = Math.max(square.getMeasuredHeight(), round.getMeasuredHeight());
            } else {
                h = MeasureSpec.getSize(heightMeasureSpec);
            }
            // For example, with w=300, w1=250 and w2=100, the sum 350 overflows, so the first
            // child is re-measured to exactly 200 and the second keeps 100.
            if (w1 + w2 > w) {
                square.measure(MeasureSpec.makeMeasureSpec(w - w2, MeasureSpec.EXACTLY), heightMeasureSpec);
            }
            // The width is always the spec size, whatever its mode.
            setMeasuredDimension(w, h);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (twoChildren) {
            View square = getChildAt(0);
            View round = getChildAt(1);
            // Each child's top is (h - childHeight) / 2. For example, h=100 and a 60-pixel child
            // give 20..80.
            int h = b - t;
            int w = r - l;
            if (ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL) {
                // RTL mirrors the LTR order: the first child ends at the right edge, and the
                // second ends where the first begins.
                square.layout(w - square.getMeasuredWidth(), (h - square.getMeasuredHeight()) / 2,
                        w, (h + square.getMeasuredHeight()) / 2);
                round.layout(w - square.getMeasuredWidth() - round.getMeasuredWidth(),
                        (h - round.getMeasuredHeight()) / 2, w - square.getMeasuredWidth(),
                        (h + round.getMeasuredHeight()) / 2);
            } else {
                square.layout(0, (h - square.getMeasuredHeight()) / 2, square.getMeasuredWidth(),
                        (h + square.getMeasuredHeight()) / 2);
                // In LTR the second child starts at the first child's measured width, which may be
                // the reduced width from onMeasure.
                round.layout(square.getMeasuredWidth(), (h - round.getMeasuredHeight()) / 2,
                        square.getMeasuredWidth() + round.getMeasuredWidth(),
                        (h + round.getMeasuredHeight()) / 2);
            }
        }
    }
}
