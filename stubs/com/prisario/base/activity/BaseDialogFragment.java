// Stands in for the maker's base dialog fragment (com.prisario.base, not served): a DialogFragment
// whose window is set up from the hooks below (size, gravity, dim, navigation-bar colour), whose
// background (createBackground) goes on getTargetView, which keeps its host activity in
// `activity`, follows orientation changes and routes the back key through onBackPressed ->
// requestDismiss.
package com.prisario.base.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

public abstract class BaseDialogFragment<T extends FragmentActivity> extends DialogFragment {

    protected T activity;
    private DialogInterface.OnDismissListener onDismissListener;
    protected boolean landscape;

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (T) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (activity == null) {
            activity = (T) getActivity();
        }
        landscape = isLandscape(activity.getResources().getConfiguration());
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setOnKeyListener((d, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                onBackPressed();
                return true;
            }
            return keyCode == KeyEvent.KEYCODE_BACK;
        });
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside());
        setupWindow(dialog.getWindow());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View target = getTargetView(view);
        Drawable background = createBackground();
        if (target != null && background != null) {
            target.setBackground(background);
        }
    }

    private void setupWindow(Window window) {
        window.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams params = window.getAttributes();
        Configuration configuration = activity.getResources().getConfiguration();
        params.width = getWindowWidth(configuration);
        params.height = getWindowHeight(configuration);
        params.gravity = getGravity();
        params.dimAmount = getDimAmount();
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        if (isFullWindow()) {
            params.flags |= WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
        }
        int navigationColor = getThemeId();
        if (navigationColor != 0) {
            window.setNavigationBarColor(navigationColor);
        }
        if (isImmersive()) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        applyLayoutParams(params);
        window.setAttributes(params);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        boolean nowLandscape = isLandscape(configuration);
        if (shouldHandleOrientation() && nowLandscape != landscape) {
            landscape = nowLandscape;
            onOrientationChanged(nowLandscape);
            Dialog dialog = getDialog();
            if (dialog != null && dialog.getWindow() != null) {
                setupWindow(dialog.getWindow());
            }
        }
    }

    private static boolean isLandscape(Configuration configuration) {
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    // ==================== hooks ====================

    /**
     * Colour of the navigation bar under the dialog; 0 leaves the window's own.
     */
    public int getThemeId() {
        return 0;
    }

    /**
     * Whether the sheet may be dragged open past its wrapped height.
     */
    public boolean isDraggable() {
        return false;
    }

    protected Drawable createBackground() {
        return new ColorDrawable(getBackgroundColor());
    }

    /**
     * Colour of the window behind the content; transparent by default.
     */
    protected int getBackgroundColor() {
        return 0;
    }

    /**
     * Told when the dialog closes, by any means.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.onDismissListener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }

    protected int getWindowWidth(Configuration configuration) {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    protected int getWindowHeight(Configuration configuration) {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    protected int getGravity() {
        return Gravity.CENTER;
    }

    protected float getDimAmount() {
        return 0.5f;
    }

    protected boolean isFullWindow() {
        return false;
    }

    protected boolean isImmersive() {
        return false;
    }

    public boolean isCanceledOnTouchOutside() {
        return true;
    }

    protected void applyLayoutParams(WindowManager.LayoutParams params) {
    }

    /**
     * The view inside the window that gets the dialog's background (createBackground).
     */
    protected View getTargetView(View contentView) {
        return contentView;
    }

    protected boolean shouldHandleOrientation() {
        return false;
    }

    protected void onOrientationChanged(boolean landscape) {
    }

    public void onBackPressed() {
        if (isCancelable()) {
            requestDismiss();
        }
    }

    protected void requestDismiss() {
        dismissAllowingStateLoss();
    }
}
