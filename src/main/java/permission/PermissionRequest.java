/*
 * Holds one permission request made through Builder. The builder takes the activity, request code
 * and permissions up front, withDialog optionally adds the dialog parameters, and build copies all
 * four into the request's final fields.
 */
package permission;

import android.app.Activity;

import app.dialogkit.CommonDialog;

/**
 * One runtime permission request: the asking activity, its request code, the permissions and the
 * explaining dialog's parameters.
 */
public final class PermissionRequest {
    private final Activity activity;
    private final int requestCode;
    private final String[] permissions;
    private final CommonDialog.Params dialog;

    private PermissionRequest(Builder builder) {
        this.activity = builder.activity;
        this.requestCode = builder.requestCode;
        this.permissions = builder.permissions;
        this.dialog = builder.dialog;
    }

    public Activity getActivity() {
        return activity;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String[] getPermissions() {
        // A copy is returned, so a caller changing it does not alter the request.
        return permissions.clone();
    }

    public CommonDialog.Params getDialog() {
        return dialog;
    }

    public static final class Builder {
        private final Activity activity;
        private final int requestCode;
        private final String[] permissions;
        /**
         * Stays null unless withDialog is called.
         */
        private CommonDialog.Params dialog;

        public Builder(Activity activity, int requestCode, String... permissions) {
            this.activity = activity;
            this.requestCode = requestCode;
            this.permissions = permissions;
        }

        public Builder withDialog(CommonDialog.Params dialog) {
            this.dialog = dialog;
            return this;
        }

        /**
         * Each call gives a new request with the builder's current values.
         */
        public PermissionRequest build() {
            return new PermissionRequest(this);
        }
    }
}
