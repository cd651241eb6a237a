/*
 * Base for app dialogs. Subclasses supply the content view and may override hooks for gravity,
 * offsets, width, maximum height, dim, animation and bottom alignment, which onCreate applies to
 * the window before it sets the content. setCallbacks makes the first ActionOptions the primary
 * callback, which show() notifies with onShow and dismiss() with onDismiss. When the context is a
 * BaseActivity, show() adds the dialog to it and dismiss() removes it. A ConfigurationLinearLayout
 * in the content, if present, resizes the window on each configuration change.
 */
package app.base;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDialog;

import action.ActionOptions;

import app.dialog.DialogUtils;

import app.theme.ThemeManager;

import com.prisario.gallery.base.BaseActivity;
import com.lb.library.configuration.ConfigurationLinearLayout;

import util.DensityUtils;
import util.ScreenUtils;

import anim.AnimationIds;

import resources.WidgetIds;
import resources.DialogStyles;

public abstract class BaseDialog extends AppCompatDialog {
    protected Context context;
    protected View contentView;

    protected ActionOptions primaryCallback;
    protected ActionOptions[] callbacks;

    /**
     * Both flags are read only in onCreate, so they must be set before the dialog is first created
     * to have any effect.
     */
    protected boolean cancelableEnabled = true;
    protected boolean canceledOnTouchOutsideEnabled = true;

    /**
     * Hook for subclasses; when not bottom-aligned, true selects DialogUtils.wideGravity instead
     * of the default gravity.
     */
    protected boolean isWideLayout() {
        return false;
    }

    protected BaseDialog(Context context) {
        super(context);
        this.context = context;
    }

    public void setCancelableEnabled(boolean enabled) {
        cancelableEnabled = enabled;
    }

    public void setCanceledOnTouchOutsideEnabled(boolean enabled) {
        canceledOnTouchOutsideEnabled = enabled;
    }

    /**
     * The first element becomes the primary callback. A null or empty array still replaces the
     * callbacks array but leaves any earlier primary in place.
     */
    public void setCallbacks(ActionOptions... optionsArr) {
        this.callbacks = optionsArr;
        if (optionsArr != null && optionsArr.length >= 1) {
            this.primaryCallback = optionsArr[0];
        }
        if (this.primaryCallback != null && this.primaryCallback.isHideNavigation()) {
            Window window = getWindow();
            if (window != null) {
                // hide the navigation bar, immersive
                window.getDecorView().setSystemUiVisibility(4098);
            }
        }
    }

    /**
     * Resizes the live window; -1 and -2 request match-parent and wrap-content, as
     * WindowManager.LayoutParams defines.
     */
    public void setSize(int width, int height) {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = width;
            attributes.height = height;
            window.setAttributes(attributes);
        }
    }

    @Override
    public void dismiss() {
        // Exceptions from the framework dismiss are printed and swallowed, so the primary
        // callback's onDismiss and the activity deregistration still run.
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (this.primaryCallback != null) {
            this.primaryCallback.onDismiss();
        }
        if (this.context instanceof BaseActivity) {
            ((BaseActivity) this.context).removeDialog(this);
        }
    }

    /**
     * -1 is MATCH_PARENT, so a dialog counts as full width only when getContentWidth() asks to
     * match the parent.
     */
    protected boolean isFullWidth() {
        return getContentWidth() == -1;
    }

    /**
     * Measures the content and caps it at getMaxHeight(). With a max of 800 px, content of 1000 px
     * gives 800, while content of 500 px falls through to WRAP_CONTENT. A max of 0 or less returns
     * the measured height unchanged, and a null content view gives WRAP_CONTENT.
     */
    protected int getContentHeight() {
        if (this.contentView != null) {
            this.contentView.measure(-2, -2);
            int measuredHeight = this.contentView.getMeasuredHeight();
            if (getMaxHeight() <= 0) {
                return measuredHeight;
            }
            int maxHeight = getMaxHeight();
            if (measuredHeight > maxHeight) {
                return maxHeight;
            }
        }
        // WRAP_CONTENT
        return -2;
    }

    /**
     * Full-width dialogs get a flat color drawable; all others use the current theme's background
     * drawable.
     */
    protected Drawable createBackground() {
        return isFullWidth() ? new ColorDrawable(-1) : ThemeManager.getInstance().getCurrentTheme().getBackgroundDrawable();
    }

    protected abstract View createContentView();

    protected float getDimAmount() {
        return 0.2f;
    }

    protected float getBottomOffset() {
        // At the bottom: 24dp plus the y offset, and 0 for any other gravity.
        if (getGravity() == Gravity.BOTTOM) {
            return ((float) DensityUtils.dp2px(this.context, 24.0f)) + ((float) getOffsetY());
        }
        return 0.0f;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            // contentView is still null at this point; the height starts at getMaxHeight() and may
            // be replaced further down.
            window.setBackgroundDrawable(createBackground());
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = getGravity();
            if (getOffsetX() != 0) {
                attributes.x = getOffsetX();
            }
            if (getOffsetY() != 0) {
                attributes.y = getOffsetY();
            }
            attributes.dimAmount = getDimAmount();
            attributes.windowAnimations = getWindowAnimations();
            attributes.width = getContentWidth();
            attributes.height = getMaxHeight();
            if (shouldAdjustSoftInput()) {
                attributes.softInputMode = 4;
            }
            window.setAttributes(attributes);
            // Flag 8 is set while the window is built and is cleared again in show() after
            // super.show().
            window.setFlags(8, 8);
            window.clearFlags(131072);
        }
        setCancelable(isCancelableEnabled());
        setCanceledOnTouchOutside(isCanceledOnTouchOutsideEnabled());
        this.contentView = createContentView();
        // Only a ConfigurationLinearLayout with this id gets the resize listener. On each change,
        // a dialog that is not full width takes the screen's shorter side, for example 1080 on a
        // 1080x2340 screen in either orientation, and the height is recomputed through
        // getContentHeight().
        View configurationView = this.contentView.findViewById(WidgetIds.configurationLayout);
        if (configurationView instanceof ConfigurationLinearLayout) {
            ((ConfigurationLinearLayout) configurationView).setOnConfigurationChangedListener(configuration -> {
                int width;
                if (getContentWidth() != -1) {
                    width = Math.min(ScreenUtils.getScreenWidth(context), ScreenUtils.getScreenHeight(context));
                } else {
                    width = -1;
                }
                setSize(width, getContentHeight());
            });
        }
        // With a positive maximum and any view under that id, the height first taken from
        // getMaxHeight() is replaced by the measured, capped content height.
        if (getMaxHeight() > 0 && configurationView != null && window != null) {
            WindowManager.LayoutParams attributes2 = window.getAttributes();
            attributes2.height = getContentHeight();
            window.setAttributes(attributes2);
        }
        setContentView(this.contentView);
    }

    /**
     * Bottom-aligned dialogs always use gravity 80; all others use the wide or default gravity
     * from DialogUtils.
     */
    protected int getGravity() {
        if (isWideLayout()) {
            return isBottomAligned() ? 80 : DialogUtils.wideGravity;
        }
        return isBottomAligned() ? 80 : DialogUtils.defaultGravity;
    }

    protected int getMaxHeight() {
        return DialogUtils.getWrapSize(this.context);
    }

    protected int getOffsetX() {
        return 0;
    }

    /**
     * Only gravity 80 gets a vertical offset, taken from DialogUtils.getBottomMargin().
     */
    protected int getOffsetY() {
        return getGravity() == 80 ? DialogUtils.getBottomMargin() : 0;
    }

    @Override
    public void show() {
        // The flag set in onCreate is cleared only after super.show(); the activity registration
        // here pairs with the removal in dismiss().
        super.show();
        Window window = getWindow();
        if (window != null) {
            window.clearFlags(8);
        }
        if (this.primaryCallback != null) {
            this.primaryCallback.onShow();
        }
        if (this.context instanceof BaseActivity) {
            ((BaseActivity) this.context).addDialog(this);
        }
    }

    protected int getContentWidth() {
        return DialogUtils.getWrapWidth(this.context);
    }

    /**
     * Bottom-aligned dialogs use the bottom animation style; all others use the generic dialog
     * animation.
     */
    protected int getWindowAnimations() {
        return isBottomAligned() ? DialogStyles.bottomAnimation : AnimationIds.dialogAnimation;
    }

    protected boolean isBottomAligned() {
        return false;
    }

    protected boolean shouldAdjustSoftInput() {
        return false;
    }

    protected boolean isCancelableEnabled() {
        return cancelableEnabled;
    }

    protected boolean isCanceledOnTouchOutsideEnabled() {
        return canceledOnTouchOutsideEnabled;
    }
}
