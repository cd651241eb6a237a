/*
 * Shows a gift view in a dialog about 90% of the screen wide and keeps a static reference to the
 * current dialog, so other code can test for it or close it. showGift builds the view, then
 * showDialog constructs, registers and shows the dialog. onShow and onDismiss maintain the static
 * reference and run the dismiss callback at most once. The ConfigurationFrameLayout calls
 * rebuildContent on configuration changes, which swaps the view for the new layout type.
 */
package ui.gift;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.prisario.appwall.GiftEntity;
import com.lb.library.configuration.ConfigurationFrameLayout;

import statistics.GiftStatistics;

import util.ScreenUtils;
import util.WindowUtils;

import res.AppRes;

import app.promo.PromoManager;

import app.ads.AdController;

import display.GiftView;
import display.GiftViewBuilder;

import util.LogUtils;

import listener.ConfigurationListener;

public class GiftDisplayDialog extends Dialog implements DialogInterface.OnDismissListener, ConfigurationListener, DialogInterface.OnShowListener {
    /**
     * showDialog sets this before show, and onShow sets it when it is empty. onDismiss clears it
     * only when it points at the dialog being dismissed.
     */
    private static GiftDisplayDialog currentInstance;

    private final GiftView viewFactory;
    private final ConfigurationFrameLayout contentContainer;
    /**
     * Nulled after its first run, so dismissCurrent and onDismiss together run it at most once.
     */
    private Runnable dismissCallback;
    /**
     * Read from the promo settings. When true, the status bar is made transparent and the window
     * is not focusable while super.show runs.
     */
    private boolean notFocusableFlag = false;

    public GiftDisplayDialog(Context context, GiftView giftView, Runnable onDismiss) {
        super(context, android.R.style.Theme_Holo_Dialog_NoActionBar);
        this.dismissCallback = onDismiss;
        this.viewFactory = giftView;
        this.contentContainer = new ConfigurationFrameLayout(context);
        this.contentContainer.setConfigurationListener(this);

        PromoManager manager = PromoManager.getInstance();
        notFocusableFlag = manager.getSettings().isGiftEnabled();
        if (notFocusableFlag) {
            WindowUtils.setTransparentStatus(getWindow());
        }

        // Builds the first content before setContentView. rebuildContent does nothing while
        // getWindow returns null.
        rebuildContent(context.getResources().getConfiguration());
        setContentView(contentContainer);
        setOnDismissListener(this);
        setOnShowListener(this);

        AdController.getInstance().loadAd(context, 0, 0);
    }

    public static void dismissCurrent() {
        if (currentInstance != null) {
            // The callback runs before dismiss, so the later onDismiss finds it null and does not
            // run it again.
            currentInstance.invokeDismissCallback();
            try {
                currentInstance.dismiss();
                // This line is reached only if dismiss does not throw. onDismiss also clears the
                // reference.
                currentInstance = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void invokeDismissCallback() {
        if (dismissCallback != null) {
            dismissCallback.run();
            dismissCallback = null;
        }
    }

    public static boolean isGiftShowing() {
        try {
            // Any exception from isShowing counts as not showing.
            return currentInstance != null && currentInstance.isShowing();
        } catch (Exception e) {
            return false;
        }
    }

    private void applyWindowStyle(Window window) {
        WindowManager.LayoutParams params = window.getAttributes();
        // Width is 90% of the screen width, and height wraps the content.
        params.width = ScreenUtils.getWidthFraction(getContext(), 0.9f);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.horizontalMargin = 0.0f;
        params.dimAmount = 0.5f;
        window.setAttributes(params);
        window.setBackgroundDrawableResource(AppRes.dialogBackground);
    }

    public static void showGift(Context context, GiftEntity gift, Runnable onDismiss) {
        GiftView giftView = GiftViewBuilder.build(context, gift);
        showDialog(context, giftView, onDismiss);
    }

    public static void showDialog(Context context, GiftView giftView, Runnable onDismiss) {
        // A null context returns without showing anything and without running onDismiss. When
        // construction or show fails, onDismiss is run instead, so the caller's flow still
        // continues.
        if (context == null) return;
        try {
            GiftDisplayDialog dialog = new GiftDisplayDialog(context, giftView, onDismiss);
            currentInstance = dialog;
            dialog.show();
            // Recorded only after show returns without throwing.
            GiftStatistics.recordGiftShow(1);
        } catch (Exception e) {
            LogUtils.error("GiftDisplayDialog", e);
            if (onDismiss != null) {
                onDismiss.run();
            }
        }
    }

    @Override
    public void rebuildContent(Configuration config) {
        Window win = getWindow();
        if (win != null) {
            // Removing the old view first keeps exactly one child. The parameters -1 and -2 are
            // MATCH_PARENT width and WRAP_CONTENT height.
            contentContainer.removeAllViews();
            View view = viewFactory.createView(ScreenUtils.getLayoutType(config));
            contentContainer.addView(view, new FrameLayout.LayoutParams(-1, -2));

            Window window = getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = ScreenUtils.getConfigWidthFraction(getContext(), config, 0.9f);
                window.setAttributes(params);
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        GiftStatistics.onGiftDismissed();
        // The identity check keeps a newer dialog's reference from being wiped when an older
        // dialog is dismissed.
        if (currentInstance == this) {
            currentInstance = null;
        }
        invokeDismissCallback();
    }

    @Override
    public void onShow(DialogInterface dialog) {
        GiftStatistics.onGiftShown();
        // Also registers a dialog that was shown without going through showDialog.
        if (currentInstance == null) {
            currentInstance = this;
        }
    }

    @Override
    public void show() {
        Window window = getWindow();
        // The window is not focusable only while super.show runs, and the flag is cleared right
        // after.
        if (window != null && notFocusableFlag) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        super.show();
        if (window != null && notFocusableFlag) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        // Runs after every super.show, so the width set here replaces the one rebuildContent set
        // at construction.
        if (getWindow() != null) {
            applyWindowStyle(getWindow());
        }
    }
}
