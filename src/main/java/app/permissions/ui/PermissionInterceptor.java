/*
 * Splits the requested permissions into those already held and those missing, then asks the system
 * only for the missing ones through a one-off registration on the activity's result registry. The
 * answers are merged back, so the callback sees every name in either granted or denied.
 */
package app.permissions.ui;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import app.permissions.request.PermissionRequest;

/**
 * Carries out a PermissionRequest: permissions already held count as granted at once, the others
 * are asked through the activity's result registry, and the callback gets both lists.
 */
public class PermissionInterceptor {
    private static final AtomicInteger NEXT_KEY = new AtomicInteger();

    public void launch(Activity activity, List<String> permissions, PermissionRequest.ResultCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                missing.add(permission);
            }
        }
        // With nothing to ask, or an activity that has no result registry, the callback runs at
        // once and every missing permission is reported as denied.
        if (missing.isEmpty() || !(activity instanceof ComponentActivity)) {
            callback.onResult(granted, missing);
            return;
        }
        String key = "permission_request_" + NEXT_KEY.incrementAndGet();
        // The one-element array lets the result lambda reach its own launcher, which is only
        // assigned after register returns. Each request gets its own key from the counter, so
        // registrations don't clash.
        ActivityResultLauncher<String[]>[] holder = new ActivityResultLauncher[1];
        holder[0] = ((ComponentActivity) activity).getActivityResultRegistry().register(key,
                new ActivityResultContracts.RequestMultiplePermissions(), (Map<String, Boolean> result) -> {
                    List<String> denied = new ArrayList<>();
                    for (String permission : missing) {
                        // A permission absent from the result map counts as denied, the same as
                        // false.
                        Boolean ok = result.get(permission);
                        if (ok != null && ok) {
                            granted.add(permission);
                        } else {
                            denied.add(permission);
                        }
                    }
                    // A registration made without a lifecycle owner stays in the registry until it
                    // is unregistered here.
                    holder[0].unregister();
                    callback.onResult(granted, denied);
                });
        holder[0].launch(missing.toArray(new String[0]));
    }
}
