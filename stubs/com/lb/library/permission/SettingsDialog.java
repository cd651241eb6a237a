// Stands in for the maker's com.lb.library.permission.SettingsDialog (not served): after a
// permission was refused, a prompt whose positive button opens the app's system settings page
// for the result with the given request code.
package com.lb.library.permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import app.dialogkit.CommonDialog;

public class SettingsDialog {
    private final Activity activity;
    private final CommonDialog.Params params;
    private final int requestCode;

    private SettingsDialog(Activity activity, CommonDialog.Params params, int requestCode) {
        this.activity = activity;
        this.params = params;
        this.requestCode = requestCode;
    }

    public void show() {
        CommonDialog.Params p = params != null ? params : CommonDialog.Params.obtain(activity, true);
        p.positiveListener = (dialog, which) -> {
            dialog.dismiss();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivityForResult(intent, requestCode);
        };
        if (p.negativeListener == null) {
            p.negativeListener = (dialog, which) -> dialog.dismiss();
        }
        CommonDialog.show(activity, p);
    }

    public static class Builder {
        private final Activity activity;
        private CommonDialog.Params params;
        private int requestCode;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder withDialog(CommonDialog.Params params) {
            this.params = params;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public SettingsDialog build() {
            return new SettingsDialog(activity, params, requestCode);
        }
    }
}
