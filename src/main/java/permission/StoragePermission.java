package permission;

import android.app.Activity;

import com.prisario.gallery.base.BaseActivity;

/**
 * Asks for the storage permissions that the running system needs, under the caller's request code.
 */
public final class StoragePermission {

    private StoragePermission() {
    }

    public static void request(Activity activity, int requestCode) {
        StoragePermissionHelper.request(new PermissionRequest.Builder(activity, requestCode, BaseActivity.getRequiredPermissions()).build());
    }
}
