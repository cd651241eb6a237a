/*
 * Builds a permission request step by step and hands it to a PermissionInterceptor. with() makes
 * the request for one activity, permissions() collects names, interceptor() optionally picks who
 * carries it out, and request() starts it and passes the callback on.
 */
package app.permissions.request;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import app.permissions.ui.PermissionInterceptor;

/**
 * A runtime permission request in steps: with(activity).permissions(list).interceptor(x).request(cb).
 * The callback gets the granted and the denied permission names.
 */
public final class PermissionRequest {

    public interface ResultCallback {
        void onResult(List granted, List denied);
    }

    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();
    private PermissionInterceptor interceptor;

    private PermissionRequest(Activity activity) {
        this.activity = activity;
    }

    public static PermissionRequest with(Activity activity) {
        return new PermissionRequest(activity);
    }

    /**
     * Accepts any objects and stores their toString() names. Nulls are skipped and a name already
     * present is not added again, so [A, B, A] keeps [A, B] in first-seen order.
     */
    public PermissionRequest permissions(List list) {
        for (Object permission : list) {
            if (permission != null && !permissions.contains(permission.toString())) {
                permissions.add(permission.toString());
            }
        }
        return this;
    }

    public PermissionRequest interceptor(PermissionInterceptor interceptor) {
        this.interceptor = interceptor;
        return this;
    }

    public void request(ResultCallback callback) {
        // Without a chosen interceptor, a new default one carries out the request.
        PermissionInterceptor launcher = interceptor != null ? interceptor : new PermissionInterceptor();
        launcher.launch(activity, permissions, callback);
    }
}
