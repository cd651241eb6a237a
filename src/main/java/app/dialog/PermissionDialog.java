/*
 * Shows a prompt with two buttons: one closes the dialog and opens a settings screen, the other
 * only dismisses the dialog.
 */
package app.dialog;

import app.base.BaseDialog;
import app.core.SettingsLauncher;
import res.Ids;
import res.Layouts;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.prisario.gallery.base.BaseActivity;

public class PermissionDialog extends BaseDialog {
    public PermissionDialog(com.prisario.gallery.base.BaseActivity baseActivity) {
        super(baseActivity);
    }

    @Override
    protected View createContentView() {
        View contentView = LayoutInflater.from(this.context).inflate(Layouts.dialog_permission, null);
        TextView settingsView = contentView.findViewById(Ids.dialog_open_settings);
        TextView closeView = contentView.findViewById(Ids.dialog_close);
        // The dialog is dismissed first, then the brand-specific fingerprint settings are tried.
        // If that throws for any reason, the generic system settings screen is started instead.
        // Both use request code 2008 so the activity can match the result in onActivityResult, and
        // a failure of the fallback is only printed.
        settingsView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                PermissionDialog.this.dismiss();
                try {
                    SettingsLauncher.openBrandFingerprintSettings((AppCompatActivity) PermissionDialog.this.context, 2008);
                } catch (Exception e) {
                    try {
                        ((BaseActivity) PermissionDialog.this.context)
                                .startActivityForResult(new Intent("android.settings.SETTINGS"), 2008);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        });
        closeView.setOnClickListener(view -> dismiss());

        return contentView;
    }
}
