package permission;

import android.app.Activity;
import android.content.Context;

import com.prisario.gallery.base.BaseActivity;

import confirm.DeleteConfirmListener;

/**
 * Permission groups by number. Group 3 is the storage (media) access the gallery needs, the set
 * BaseActivity.getRequiredPermissions gives for the running Android version.
 */
public abstract class PermissionHelper {
    public static final int GROUP_STORAGE = 3;

    public static String[] getGroup(int group) {
        return BaseActivity.getRequiredPermissions();
    }

    public static boolean hasPermission(Context context, int group) {
        return StoragePermissionHelper.hasPermissions(context, getGroup(group));
    }

    /**
     * With a rationale the request waits until the user agrees in the rationale's dialog. The
     * result reaches the activity's onRequestPermissionsResult under requestCode.
     */
    public static void requestPermission(Activity activity, int requestCode, int group, DeleteConfirmListener.Callback rationale) {
        Runnable request = () -> StoragePermissionHelper.request(new PermissionRequest.Builder(activity, requestCode, getGroup(group)).build());
        if (rationale != null) {
            rationale.showDeleteConfirm(activity, request);
        } else {
            request.run();
        }
    }
}
