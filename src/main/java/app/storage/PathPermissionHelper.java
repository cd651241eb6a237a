package app.storage;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

/**
 * All-files access (Android 11+): whether the app holds it, and the system screen that grants it.
 * Below Android 11 the storage permissions alone give path access, so it counts as held.
 */
public final class PathPermissionHelper {

    private PathPermissionHelper() {
    }

    public static boolean hasAccess() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.R || Environment.isExternalStorageManager();
    }

    /**
     * True only where all-files access exists and has been granted.
     */
    public static boolean isManagerGranted() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager();
    }

    /**
     * Scoped storage without all-files access: files outside the app's own media can't be
     * written by path.
     */
    public static boolean isRestricted() {
        return !hasAccess();
    }

    /**
     * Opens the system's all-files access screen for this app; the answer comes back to the
     * activity's onActivityResult under requestCode.
     */
    public static void requestAccess(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return;
        }
        try {
            activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName())), requestCode);
        } catch (ActivityNotFoundException e) {
            activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION), requestCode);
        }
    }

    /**
     * The same request from a batch action; the flag (the batch's apply-to-all choice) does not
     * change the screen that is opened.
     */
    public static void requestAccess(Activity activity, int requestCode, boolean applyToAll) {
        requestAccess(activity, requestCode);
    }
}
