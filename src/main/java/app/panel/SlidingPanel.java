/*
 * Base for bottom panels that slide in and out of one shared container by animating its bottom
 * margin. A margin of 0 means fully shown, and minus the container height means hidden. show
 * captures the container's layout params, which every state check needs, so isHidden is true until
 * show has run once. Two 200 ms animators write each animated value back into those params; the
 * container becomes visible when showing starts and gone when hiding ends. Each show or hide that
 * acts also notifies the hosting editor activity.
 */
package app.panel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.activity.TemplateActivity;

import app.resources.Dimens;
import res.Ids;
import base.BaseTab;

/** 抽象滑动面板基类 */
public abstract class SlidingPanel extends BaseTab implements ValueAnimator.AnimatorUpdateListener {
    /**
     * Set by show from the container; null before the first show, which isHidden treats as hidden
     * and isVisible as not visible.
     */
    protected ViewGroup.LayoutParams layoutParams;
    protected ValueAnimator hideAnimator;
    protected ValueAnimator showAnimator;
    /**
     * Shared container found by id in the activity; every subclass slides this same view.
     */
    protected ViewGroup container;

    public SlidingPanel(AppCompatActivity appCompatActivity) {
        super(appCompatActivity);
        activity = appCompatActivity;
        container = (ViewGroup) activity.findViewById(Ids.panelContainer);
        // Created without values; setIntValues supplies the range just before each start.
        showAnimator = ValueAnimator.ofInt();
        showAnimator.setDuration(200);
        showAnimator.addUpdateListener(this);
        showAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                container.setVisibility(View.VISIBLE);
            }
        });

        hideAnimator = ValueAnimator.ofInt();
        hideAnimator.setDuration(200);
        hideAnimator.addUpdateListener(this);
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                container.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Only frame, linear and constraint layout params are read; any other type reports 0, which
     * isFullyShown then counts as fully shown.
     */
    private int getBottomMargin() {
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            return ((FrameLayout.LayoutParams) layoutParams).bottomMargin;
        }
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            return ((LinearLayout.LayoutParams) layoutParams).bottomMargin;
        }
        if (layoutParams instanceof ConstraintLayout.LayoutParams) {
            return ((ConstraintLayout.LayoutParams) layoutParams).bottomMargin;
        }
        return 0;
    }

    /**
     * Writes only to those same three params types and ignores others; callers must still pass the
     * params to setLayoutParams for the change to apply.
     */
    private void setBottomMargin(int bottom) {
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) layoutParams).bottomMargin = bottom;
        } else if (layoutParams instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) layoutParams).bottomMargin = bottom;
        } else if (layoutParams instanceof ConstraintLayout.LayoutParams) {
            ((ConstraintLayout.LayoutParams) layoutParams).bottomMargin = bottom;
        }
    }

    public void hide(boolean animate) {
        // Does nothing when already hidden, including before any show, so no hide callback fires
        // then.
        if (!isHidden()) {
            if (animate) {
                // Animates from the current margin, so a partly shown panel slides only the
                // remaining distance; with margin -50 and height 300, it runs from -50 to -300.
                hideAnimator.setIntValues(getBottomMargin(), -container.getHeight());
                hideAnimator.start();
            } else {
                // On this path the container keeps its visibility at the off-screen margin,
                // because only hideAnimator's end listener sets GONE.
                setBottomMargin(-container.getHeight());
                container.setLayoutParams(layoutParams);
            }
            // The activity is told the panel is hidden as soon as hiding begins, not when the
            // animation ends.
            if (activity instanceof PhotoEditorActivity) {
                ((PhotoEditorActivity) activity).onPanelHidden();
            } else if (activity instanceof CollageActivity) {
                ((CollageActivity) activity).onPanelHidden();
            } else if (activity instanceof FreestyleActivity) {
                ((FreestyleActivity) activity).onPanelHidden();
            } else if (activity instanceof TemplateActivity) {
                ((TemplateActivity) activity).onPanelHidden();
            }
        }
    }

    public boolean isVisible() {
        // Requires a measured container: a height of 0 means not visible, even when the margin is
        // 0.
        return layoutParams != null && container.getHeight() > 0 && getBottomMargin() != -container.getHeight();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // Each frame writes the animated margin and reassigns the params so the parent lays out
        // again.
        setBottomMargin((Integer) valueAnimator.getAnimatedValue());
        container.setLayoutParams(layoutParams);
    }

    public boolean isHidden() {
        return layoutParams == null || getBottomMargin() == -container.getHeight();
    }

    /**
     * True only at margin 0; a panel partly slid in is visible but not fully shown.
     */
    public boolean isFullyShown() {
        return layoutParams != null && getBottomMargin() == 0;
    }

    /**
     * Returns true for any visible panel, even when a hide already in progress means no new one is
     * started.
     */
    public boolean hideIfVisible() {
        if (isVisible()) {
            if (!hideAnimator.isStarted() && !hideAnimator.isRunning()) {
                hide(true);
            }
            return true;
        }
        return false;
    }

    public void show(boolean animate) {
        // Re-read on every call, so margin reads and writes act on the container's current params
        // object.
        layoutParams = container.getLayoutParams();
        // ValueAnimator.cancel still calls onAnimationEnd, whose listener sets GONE, so visibility
        // is restored right after the cancel.
        if (hideAnimator.isStarted()) {
            hideAnimator.cancel();
            container.setVisibility(View.VISIBLE);
            // The margin stopped part way, so the panel slides from there to fully shown.
            animate = false;
        }
        if (animate) {
            // The animated path slides in only from fully hidden and returns without notifying if
            // any part is visible. The target is the current margin plus panelSlideOffset, so -300
            // plus 120 gives -180, a partial reveal.
            if (isVisible()) return;
            showAnimator.setIntValues(getBottomMargin(), (int) (getBottomMargin() + activity.getResources().getDimension(Dimens.panelSlideOffset)));
        } else {
            // This path also animates over 200 ms, to margin 0, and returns early if the margin is
            // already 0.
            if (isFullyShown()) return;
            showAnimator.setIntValues(getBottomMargin(), 0);
        }
        // Starting showAnimator sets the container VISIBLE through its start listener.
        showAnimator.start();
        // The host activity is notified as the slide starts, on both paths.
        if (activity instanceof PhotoEditorActivity) {
            ((PhotoEditorActivity) activity).onPanelShown();
        } else if (activity instanceof CollageActivity) {
            ((CollageActivity) activity).onPanelShown();
        } else if (activity instanceof FreestyleActivity) {
            ((FreestyleActivity) activity).onPanelShown();
        } else if (activity instanceof TemplateActivity) {
            ((TemplateActivity) activity).onPanelShown();
        }
    }
}
