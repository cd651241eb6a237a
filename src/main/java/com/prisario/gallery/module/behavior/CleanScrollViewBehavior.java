/*
 * Moves the child up and down with nested vertical scrolls, hiding it by up to `range` pixels as
 * content scrolls up and revealing it as content scrolls down past its top. When a scroll stops, a
 * 180 ms linear animation settles the child at one end or the other. onLayoutChild must run before
 * any scroll or settle, because it records the child in `view` and sets `range`, which
 * animateSettle and onAnimationUpdate rely on. Scroll callbacks set translation directly, and the
 * shared animator writes the same translation, so each scroll path cancels a running settle before
 * touching it.
 */
package com.prisario.gallery.module.behavior;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import app.ids.ViewIds;

public class CleanScrollViewBehavior extends CoordinatorLayout.Behavior<View> implements ValueAnimator.AnimatorUpdateListener {
    /**
     * The laid-out child, kept so the posted settle and the animator can move it outside the
     * scroll callbacks.
     */
    private View view;
    /**
     * Toolbar height, so translation stays within [-range, 0].
     */
    private int range;
    /**
     * One reused Runnable instance that defers animateSettle.
     */
    private final Runnable runnable = this::animateSettle;
    private final ValueAnimator animator = new ValueAnimator();

    public CleanScrollViewBehavior(Context context, AttributeSet attrs) {
            super(context, attrs);
            animator.setDuration(180);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(this);
        }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        if (dy > 0) {
            // Stops a running settle so it does not fight the finger.
            if (animator.isRunning()) {
                animator.cancel();
            }
            float translationY = child.getTranslationY();
            if (translationY - dy < -range) {
                child.setTranslationY(-range);
                // Reports only the distance actually moved; e.g. translation -20, range 60, dy 50
                // gives -70, clamped to -60, so consumed is 50 - 10 = 40.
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
        // Negative leftover means the content reached its top while moving down, so the rest
        // reveals the child.
        if (dyUnconsumed < 0) {
            if (animator.isRunning()) {
                // Only a touch scroll cancels a running settle; a fling's leftover is applied
                // while it keeps running.
                if (type == ViewCompat.TYPE_TOUCH) {
                    animator.cancel();
                }
            }
            float translationY = child.getTranslationY();
            translationY -= dyUnconsumed;
            // Clamped at 0 so the child never drops below its laid-out position.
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
        // The settle runs 50 ms after the stop rather than at once.
        coordinatorLayout.postDelayed(runnable, 50);
    }


    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (view != null) {
            // The animator is fed with setIntValues, so each value is an Integer.
            int value = (Integer) animation.getAnimatedValue();
            view.setTranslationY(value);
        }
    }

    private void notifyScrolled() {
    }

    // Snaps the view to fully shown or fully hidden, whichever is closer
    private void animateSettle() {
        float translationY = view.getTranslationY();
        if (translationY == 0 || translationY == -range) {
            return;
        }
        // The midpoint picks the end; with range 60, -20 goes to 0 and -40 goes to -60.
        int targetValue = translationY > -range / 2f ? 0 : -range;
        // The cast truncates toward zero, so the animation may start up to a pixel off the current
        // translation.
        animator.setIntValues((int) translationY, targetValue);
        animator.start();
    }

    @Override
    public boolean onLayoutChild(@NonNull CoordinatorLayout parent, @NonNull View child, int layoutDirection) {
        // The child is placed normally first, so the offset below is added to that position.
        parent.onLayoutChild(child, layoutDirection);
        View headViewId = parent.findViewById(ViewIds.headerView);
        View toolBarViewId = parent.findViewById(ViewIds.toolbarView);
        this.view = child;
        range = toolBarViewId.getHeight();
        // Starts the child below both header and toolbar; hiding by `range` then brings its top up
        // to the header's bottom.
        ViewCompat.offsetTopAndBottom(child, headViewId.getHeight() + toolBarViewId.getHeight());
        ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
        // Parent height minus header makes the child reach the parent's bottom once fully hidden;
        // setLayoutParams is called only on change to avoid requesting layout every pass.
        if (layoutParams.height != parent.getHeight() - headViewId.getHeight()) {
            layoutParams.height = parent.getHeight() - headViewId.getHeight();
            child.setLayoutParams(layoutParams);
        }
        return true;
    }
}
