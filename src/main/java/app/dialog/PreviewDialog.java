/*
 * Shows a bottom-aligned hint dialog that closes itself a few seconds after showing. setCallbacks
 * picks the options that decide whether the navigation bar is hidden. The hint's action button
 * dismisses the dialog and then opens either a default dialog or the privacy policy, chosen by a
 * global flag. The delayed close task is posted in show and removed when the dialog is dismissed,
 * so a dismiss by hand leaves no pending task.
 */
package app.dialog;

import action.ActionOptions;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;

import app.core.GalleryConstants;

import util.DensityUtils;
import util.MainThreadExecutor;

import app.ids.ViewIds;
import app.ids.LayoutIds;

import app.base.BaseDialog;

public class PreviewDialog extends BaseDialog {

    /**
     * Checks isShowing first so a late run after a manual dismiss does nothing; exceptions from
     * dismiss are printed, not thrown.
     */
    private final Runnable dismissRunnable = () -> {
        try {
            if (isShowing())
                dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    };

    public PreviewDialog(Context context) {
        super(context);
    }

    @Override
    public void setCallbacks(ActionOptions... callbacks) {
        this.callbacks = callbacks;
        if (callbacks != null && callbacks.length >= 1) {
            // One option is used as is; with two or more the second is used, e.g. three options
            // give primaryCallback = callbacks[1]. A null or empty array leaves any earlier
            // primaryCallback in place.
            primaryCallback = callbacks.length == 1 ? callbacks[0] : callbacks[1];
        }
        if (primaryCallback != null && primaryCallback.isHideNavigation()) {
            Window window = getWindow();
            if (window != null) {
                // Hides the navigation bar; the sticky immersive flag makes a swipe reveal it only
                // for a while.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }
    }

    @Override
    protected Drawable createBackground() {
        Drawable background = DialogUtils.getThemeIconDrawable();
        // Falls back to the base background when DialogUtils returns no themed drawable.
        return background != null ? background : super.createBackground();
    }

    @Override
    protected boolean isBottomAligned() {
        return true;
    }

    @Override
    protected View createContentView() {
        Window window = getWindow();
        if (window != null) {
            // The window elevation is taken from getBottomOffset.
            window.setElevation(getBottomOffset());
        }
        View contentView = LayoutInflater.from(context).inflate(LayoutIds.dialog_preview_hint, null);
        contentView.findViewById(ViewIds.preview_hint_action).setOnClickListener(v -> {
            try {
                dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            ActionOptions actionOptions = null;
            if (callbacks != null) {
                // Uses the third option when there are three or more, else the first; e.g. two
                // options give callbacks[0] here while setCallbacks made callbacks[1] the primary.
                actionOptions = callbacks.length >= 3 ? callbacks[2] : callbacks.length >= 1 ? callbacks[0] : null;
            }
            if (GalleryConstants.useDefaultDialog) {
                // Both branches cast context, so the dialog must be built with a BaseActivity.
                DialogUtils.showDefaultDialog((BaseActivity) context, actionOptions);
            } else {
                DialogUtils.openPrivacyPolicy((BaseActivity) context);
            }
        });
        // Cancels the pending auto-close so it cannot run against an already dismissed dialog.
        setOnDismissListener(dialog -> MainThreadExecutor.getInstance().remove(dismissRunnable));
        return contentView;
    }

    @Override
    protected int getOffsetY() {
        // With the preview active the raw offset is returned; otherwise the largest window inset
        // is subtracted, e.g. a 48px offset and a 24px inset give 24.
        int offsetY = DensityUtils.dp2px(context, DialogUtils.alphaValue);
        int bottom = BasePreviewActivity.getMaxWindowInset();
        if (BasePreviewActivity.isPreviewActive()) {
            return offsetY;
        }
        return offsetY - bottom;
    }

    @Override
    public void show() {
        super.show();
        // closes itself after three seconds
        MainThreadExecutor.getInstance().postDelayed(dismissRunnable, 3000L);
    }

}
