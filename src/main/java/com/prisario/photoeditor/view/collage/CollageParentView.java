/*
 * Takes the full size it is offered, then measures every child to one shared rectangle worked out
 * in onMeasure and kept in two fields, which onLayout uses to centre the children. Only the first
 * CollageView child that has a template sets the ratio.
 */
package com.prisario.photoeditor.view.collage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.prisario.photoeditor.view.collage.template.Template;

/**
 * Holds the collage: its children get the largest size of the template's aspect ratio that fits
 * inside the padding, centred. The ratio is read from the CollageView child (1 without a
 * template); the view asks for a new layout when its template's ratio changes.
 */
public class CollageParentView extends FrameLayout {

    private int childWidth;
    private int childHeight;

    public CollageParentView(Context context) {
        super(context);
    }

    public CollageParentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize takes the spec's size for both AT_MOST and EXACTLY, so the view fills its
        // slot rather than wrapping its children.
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int areaWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int areaHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        // The ratio is width over height: in a 1000 by 800 area, ratio 1.5 first tries 1000 by
        // 667, which fits; ratio 0.5 tries 1000 by 2000, too tall, so it becomes 400 by 800.
        float ratio = getAspectRatio();
        childWidth = areaWidth;
        childHeight = Math.round(areaWidth / ratio);
        if (childHeight > areaHeight) {
            childHeight = areaHeight;
            childWidth = Math.round(areaHeight * ratio);
        }
        int childWidthSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
        // Children are measured even when GONE, but onLayout skips those.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int areaWidth = right - left - getPaddingLeft() - getPaddingRight();
        int areaHeight = bottom - top - getPaddingTop() - getPaddingBottom();
        // Splits the leftover space evenly on both sides, using childWidth and childHeight from
        // the latest measure pass.
        int childLeft = getPaddingLeft() + (areaWidth - childWidth) / 2;
        int childTop = getPaddingTop() + (areaHeight - childHeight) / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
            }
        }
    }

    private float getAspectRatio() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof CollageView) {
                Template template = ((CollageView) child).getTemplate();
                if (template != null) {
                    return template.getAspectRatio();
                }
            }
        }
        // Without a template the children get the largest square that fits.
        return 1f;
    }
}
