package permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission checks and requests. A request is answered in the activity's
 * onRequestPermissionsResult, which hands the result to handleResult.
 */
public final class StoragePermissionHelper {

    /**
     * Answered through handleResult: the granted and the denied permissions of one request.
     */
    public interface PermissionCallbacks {
        void onPermissionsGranted(int requestCode, List permissions);

        void onPermissionsDenied(int requestCode, List permissions);
    }

    private StoragePermissionHelper() {
    }

    /**
     * True when every permission is held (an empty list counts as held).
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (permissions == null) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the permissions of the request that are not held yet.
     */
    public static void request(PermissionRequest request) {
        Activity activity = request.getActivity();
        String[] permissions = request.getPermissions();
        if (hasPermissions(activity, permissions)) {
            if (activity instanceof PermissionCallbacks) {
                List granted = new ArrayList();
                for (String permission : permissions) {
                    granted.add(permission);
                }
                ((PermissionCallbacks) activity).onPermissionsGranted(request.getRequestCode(), granted);
            }
            return;
        }
        ActivityCompat.requestPermissions(activity, permissions, request.getRequestCode());
    }

    /**
     * Splits a request's result into granted and denied permissions and tells the callbacks.
     */
    public static void handleResult(int requestCode, String[] permissions, int[] grantResults, PermissionCallbacks callbacks) {
        List granted = new ArrayList();
        List denied = new ArrayList();
        for (int i = 0; i < permissions.length; i++) {
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (!granted.isEmpty()) {
            callbacks.onPermissionsGranted(requestCode, granted);
        }
        if (!denied.isEmpty()) {
            callbacks.onPermissionsDenied(requestCode, denied);
        }
    }
}
