/*
 * Base for draggable bottom sheets. It takes the background color from the current theme, rounds
 * only the top corners, and on API 28 and later lets the sheet extend into short-edge display
 * cutouts. The first ActionOptions passed to setCallbacks becomes the primary callback, notified
 * with onShow after show() and with onDismiss in onDestroy. The hosting BaseActivity tracks the
 * sheet as a popup from onCreateView until onDestroy.
 */
package app.base;

import action.ActionOptions;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.FragmentManager;

import app.base.sheet.BottomSheetBaseFragment;
import app.dialog.DialogUtils;

import app.theme.ThemeManager;

import com.prisario.base.activity.BActivity;
import com.prisario.gallery.base.BaseActivity;

import util.DensityUtils;

public abstract class BaseSheetDialogFragment extends BottomSheetBaseFragment<BActivity> {
    protected ActionOptions primaryCallback;
    protected ActionOptions[] callbacks;

    /**
     * In dark mode this returns DialogUtils.noColor, otherwise accentColor; createBackground wraps
     * the value in a ColorDrawable.
     */
    @Override
    public int getThemeId() {
        return ThemeManager.getInstance().getCurrentTheme().isDarkMode() ? DialogUtils.noColor : DialogUtils.accentColor;
    }

    @Override
    public boolean isDraggable() {
        return true;
    }

    @Override
    protected void applyLayoutParams(WindowManager.LayoutParams params) {
        if (Build.VERSION.SDK_INT >= 28) {
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        super.applyLayoutParams(params);
    }

    @Override
    protected float[] getCornerRadii() {
        // only the top corners are rounded
        float r = DensityUtils.dp2px(this.activity, DialogUtils.dialogRadiusDp);
        return new float[]{r, r, r, r, 0.0f, 0.0f, 0.0f, 0.0f};
    }

    /**
     * A null or empty array keeps any earlier primary callback; unlike the dialog version, this
     * does not touch the navigation bar.
     */
    public void setCallbacks(ActionOptions... optionsArr) {
        this.callbacks = optionsArr;
        if (optionsArr != null && optionsArr.length >= 1) {
            this.primaryCallback = optionsArr[0];
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.activity != null) {
            ((BaseActivity) this.activity).addPopup(this);
        }
        // A non-null saved state means the system recreated the sheet, so it dismisses itself,
        // ignoring any exception, yet still returns a view.
        if (savedInstanceState != null) {
            try {
                dismiss();
            } catch (Exception ignored) {
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if (this.activity != null) {
            ((BaseActivity) this.activity).removePopup(this);
        }
        // onDismiss fires from onDestroy, so it also runs when the sheet is destroyed together
        // with its activity.
        if (this.primaryCallback != null) {
            this.primaryCallback.onDismiss();
        }
        super.onDestroy();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        if (this.primaryCallback != null) {
            this.primaryCallback.onShow();
        }
    }

    @Override
    protected Drawable createBackground() {
        return new ColorDrawable(getThemeId());
    }
}
