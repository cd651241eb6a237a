package app.cache;

import android.app.Activity;
import android.app.Dialog;

import app.dialog.DialogUtils;

/**
 * The loading indicator shown over a screen while it searches the storage for subtitle files.
 * register shows it over the activity (closing one left from before), release closes it.
 */
public abstract class SubtitleCache {

    private static Dialog loadingDialog;

    public static void register(Activity activity) {
        release();
        if (!activity.isFinishing()) {
            loadingDialog = DialogUtils.showProgressDialog(activity);
        }
    }

    public static void release() {
        if (loadingDialog != null) {
            try {
                loadingDialog.dismiss();
            } catch (RuntimeException ignored) {
                // The window went away with its activity.
            }
            loadingDialog = null;
        }
    }
}
