/*
 * Moves the child with nested vertical scrolls between fully shown (0) and hidden by the top bar's
 * height (`range`). Upward scrolls hide it and consume that scroll first; leftover downward scroll
 * at the content's top reveals it. After a fling ends with the child partly hidden, it animates
 * back to fully shown. A touch release leaves it where it is. onLayoutChild must run first to
 * record the child and `range`. setExpanded lets outside code jump straight to either end.
 */
package com.prisario.gallery.module.behavior;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import app.ids.ViewIds;

public class SearchScrollViewBehavior extends CoordinatorLayout.Behavior<View> implements ValueAnimator.AnimatorUpdateListener {
    private View view;
    private int range;
    private final Runnable runnable = this::animateSettle;
    private final ValueAnimator animator = new ValueAnimator();

    public SearchScrollViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        animator.setDuration(180);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(this);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        // Each new nested scroll stops a settle still running from the last one.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        if (dy > 0) {
            float translationY = child.getTranslationY();
            if (translationY - dy < -range) {
                child.setTranslationY(-range);
                // Consumes only what the child moved; e.g. translation -10, range 40, dy 50 gives
                // -60, clamped to -40, so consumed is 50 - 20 = 30.
                consumed[1] = (int) (dy - (-range - (translationY - dy)));
            } else {
                child.setTranslationY(translationY - dy);
                consumed[1] = dy;
            }
            notifyScrolled();
        }
    }

    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, @NonNull int[] consumed) {
        // Leftover downward scroll after the content hit its top reveals the child, clamped at 0
        // below.
        if (dyUnconsumed < 0) {
            float translationY = child.getTranslationY();
            translationY -= dyUnconsumed;
            if (translationY > 0) {
                translationY = 0;
            }
            if (translationY <= range) {
                child.setTranslationY(translationY);
                notifyScrolled();
            }
        }
    }

    @Override
    public void onStopNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, int type) {
        // Only a fling stop (TYPE_NON_TOUCH) with the child partly hidden schedules a settle, 10
        // ms later; a stop at either end or after a touch scroll does nothing here.
        if (type == ViewCompat.TYPE_NON_TOUCH && child.getTranslationY() != 0 && child.getTranslationY() != -range) {
            coordinatorLayout.postDelayed(runnable, 10);
        }
        super.onStopNestedScroll(coordinatorLayout, child, target, type);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (view != null) {
            // Values are Integers because the animator is set with setIntValues.
            int value = (Integer) animation.getAnimatedValue();
            view.setTranslationY(value);
        }
    }

    private void notifyScrolled() {
    }

    // Brings a partly hidden view back to fully shown
    private void animateSettle() {
        float translationY = view.getTranslationY();
        if (translationY == 0 || translationY == -range) {
            return;
        }
        // Always animates to 0, e.g. -25 to 0, whatever the side it is nearer.
        animator.setIntValues((int) translationY, 0);
        animator.start();
    }

    /**
     * Jumps to the end at once without animating and without cancelling a running settle; before
     * the first layout `view` is null and nothing happens.
     */
    public void setExpanded(boolean expanded) {
        if (view != null) {
            if (expanded) {
                if (view.getTranslationY() != 0) {
                    view.setTranslationY(0);
                }
            } else {
                if (view.getTranslationY() != -range) {
                    view.setTranslationY(-range);
                }
            }
            notifyScrolled();
        }
    }

    @Override
    public boolean onLayoutChild(@NonNull CoordinatorLayout parent, @NonNull View child, int layoutDirection) {
        parent.onLayoutChild(child, layoutDirection);
        View topBarViewId = parent.findViewById(ViewIds.topBarView);
        this.view = child;
        range = topBarViewId.getHeight();
        // Places the child just below the top bar; hiding by `range` lifts it to the top bar's
        // position. The height is left unchanged.
        ViewCompat.offsetTopAndBottom(child, range);
        return true;
    }
}
