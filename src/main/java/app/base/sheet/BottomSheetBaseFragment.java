/*
 * Dialog fragment that shows subclass content as a bottom sheet inside a full-window layout.
 * onCreateView inflates that layout, attaches a BottomSheetBehavior to the sheet container, adds
 * the view from createContentView at the bottom, and wires dismissal to outside touches and the
 * accessibility dismiss action. Whenever the sheet reaches STATE_HIDDEN the callback calls
 * requestDismiss, which then dismisses. setCancelable keeps the behavior's hideable flag in step,
 * and an orientation change resizes the content and calls configureBehavior with reconfigure set.
 */
package app.base.sheet;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.prisario.base.activity.BActivity;
import com.prisario.base.activity.BaseDialogFragment;
import com.prisario.music.view.square.CornerFrameLayout;
import com.lb.library.view.InterceptTouchCoordinatorLayout;

import app.ids.LayoutIds;
import app.ids.ViewIds;

import util.ScreenUtils;

public abstract class BottomSheetBaseFragment<T extends BActivity> extends BaseDialogFragment<T> {
    /**
     * Created in onCreateView from the sheet container; it is null before that, which later
     * methods check for.
     */
    protected BottomSheetBehavior bottomSheetBehavior;
    protected InterceptTouchCoordinatorLayout coordinatorLayout;
    protected FrameLayout rootFrame;
    protected CornerFrameLayout sheetContainer;
    protected View contentView;
    /**
     * Turns any hide, whether by drag or by requestDismiss, into a dismissal.
     */
    protected final BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(View view, int state) {
            if (state == BottomSheetBehavior.STATE_HIDDEN) {
                BottomSheetBaseFragment.this.requestDismiss();
            }
        }

        @Override
        public void onSlide(View view, float slideOffset) {
        }
    };
    /**
     * False unless a subclass sets it; when true, requestDismiss hides the sheet with an animation
     * before dismissing.
     */
    protected boolean collapseOnBack;

    @Override
    protected View getTargetView(View contentView) {
        return sheetContainer;
    }

    @Override
    protected final int getWindowWidth(Configuration configuration) {
        // Both window dimensions are final at -1, the value of
        // ViewGroup.LayoutParams.MATCH_PARENT.
        return -1;
    }

    @Override
    protected final int getWindowHeight(Configuration configuration) {
        return -1;
    }

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected float[] getCornerRadii() {
        return null;
    }

    protected int getSheetHeight(Configuration configuration) {
        // The default -2 is WRAP_CONTENT. Together with getSheetWidth it sizes the content at
        // creation and after each orientation flip.
        return -2;
    }

    protected int getSheetWidth(Configuration configuration) {
        return -1;
    }

    /**
     * The sheet can be hidden only when this is true, and coordinator touch interception is on
     * only when it is false.
     */
    protected boolean isHideableSheet() {
        return true;
    }

    /**
     * Called once with reconfigure false from onCreateView, and with true on each orientation
     * change. The default acts only on the first call: it opens the sheet expanded, and with
     * skipCollapsed a hide goes from expanded straight to hidden.
     */
    protected void configureBehavior(BottomSheetBehavior behavior, boolean landscape, boolean reconfigure) {
        if (reconfigure) {
            return;
        }
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        behavior.setPeekHeight(Integer.MAX_VALUE);
        behavior.setSkipCollapsed(true);
    }

    @Override
    protected final boolean isFullWindow() {
        return true;
    }

    @Override
    protected boolean shouldHandleOrientation() {
        return true;
    }

    @Override
    protected void onOrientationChanged(boolean landscape) {
        super.onOrientationChanged(landscape);
        BottomSheetBehavior bottomSheetBehavior = this.bottomSheetBehavior;
        if (bottomSheetBehavior != null) {
            configureBehavior(bottomSheetBehavior, landscape, true);
        }
    }

    @Override
    protected void requestDismiss() {
        BottomSheetBehavior bottomSheetBehavior = this.bottomSheetBehavior;
        // With collapseOnBack, the first request animates the sheet to STATE_HIDDEN. The callback
        // then calls this method again, and the state check lets super dismiss. Without a behavior
        // or collapseOnBack, or when the sheet is not hideable, dismissal happens at once.
        if (bottomSheetBehavior == null || !this.collapseOnBack || !bottomSheetBehavior.isHideable() || bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
            super.requestDismiss();
        } else {
            this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        boolean nowLandscape = ScreenUtils.isLandscape(configuration);
        // Runs before super, so this.landscape still holds the old orientation; the content is
        // resized only when the orientation flips and the view exists.
        if (this.landscape != nowLandscape && this.contentView != null) {
            ViewGroup.LayoutParams layoutParams = this.contentView.getLayoutParams();
            layoutParams.width = getSheetWidth(configuration);
            layoutParams.height = getSheetHeight(configuration);
            this.contentView.setLayoutParams(layoutParams);
        }
        super.onConfigurationChanged(configuration);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootFrame = (FrameLayout) inflater.inflate(LayoutIds.layoutIdMain, null);
        this.coordinatorLayout = this.rootFrame.findViewById(ViewIds.coordinator);
        this.coordinatorLayout.setInterceptTouch(!isHideableSheet());
        this.sheetContainer = this.rootFrame.findViewById(ViewIds.container);
        this.bottomSheetBehavior = BottomSheetBehavior.from(this.sheetContainer);
        // The sheet can be dragged away only if the subclass allows hiding and the dialog is
        // cancelable.
        this.bottomSheetBehavior.setHideable(isHideableSheet() && isCancelable());
        this.bottomSheetBehavior.addBottomSheetCallback(this.bottomSheetCallback);
        configureBehavior(this.bottomSheetBehavior, this.landscape, false);
        float[] cornerRadii = getCornerRadii();
        if (cornerRadii != null) {
            this.sheetContainer.setCornerRadii(cornerRadii);
        }
        this.contentView = createContentView(inflater, this.sheetContainer, savedInstanceState);
        // A view that createContentView already attached is left as it is; otherwise it is added
        // at the bottom with the sheet's size.
        if (this.contentView.getParent() == null) {
            Configuration configuration = this.activity.getResources().getConfiguration();
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getSheetWidth(configuration), getSheetHeight(configuration));
            layoutParams.gravity = Gravity.BOTTOM;
            this.sheetContainer.addView(this.contentView, layoutParams);
        }
        // The outside area consumes every touch, but it dismisses only when cancelable, resumed
        // and set to cancel on outside touch. dismissAllowingStateLoss avoids the exception raised
        // after state has been saved.
        this.rootFrame.findViewById(ViewIds.touchOutside).setOnTouchListener((view, event) -> {
            if (isCancelable() && isResumed() && isCanceledOnTouchOutside()) {
                dismissAllowingStateLoss();
            }
            return true;
        });
        // Consumes touches on the sheet itself so they go no further.
        this.sheetContainer.setOnTouchListener((view, event) -> true);
        ViewCompat.setAccessibilityDelegate(this.sheetContainer, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoCompat nodeInfo) {
                super.onInitializeAccessibilityNodeInfo(view, nodeInfo);
                // The dismiss action is offered only while the dialog is cancelable, and
                // performAccessibilityAction checks this again.
                if (isCancelable()) {
                    nodeInfo.addAction(AccessibilityNodeInfoCompat.ACTION_DISMISS);
                    nodeInfo.setDismissable(true);
                    return;
                }
                nodeInfo.setDismissable(false);
            }

            @Override
            public boolean performAccessibilityAction(View view, int action, Bundle bundle) {
                if (action == AccessibilityNodeInfoCompat.ACTION_DISMISS && isCancelable()) {
                    dismissAllowingStateLoss();
                    return true;
                }
                return super.performAccessibilityAction(view, action, bundle);
            }
        });
        return this.rootFrame;
    }

    @Override
    public void onDestroyView() {
        BottomSheetBehavior bottomSheetBehavior = this.bottomSheetBehavior;
        if (bottomSheetBehavior != null) {
            // Removed so the behavior cannot call requestDismiss after the view is gone.
            bottomSheetBehavior.removeBottomSheetCallback(this.bottomSheetCallback);
        }
        super.onDestroyView();
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        BottomSheetBehavior bottomSheetBehavior = this.bottomSheetBehavior;
        // Before onCreateView the behavior is null; onCreateView then applies the value through
        // isCancelable.
        if (bottomSheetBehavior != null && isHideableSheet()) {
            bottomSheetBehavior.setHideable(cancelable);
        }
    }
}
