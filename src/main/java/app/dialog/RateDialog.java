/*
 * Shows a sheet asking for the app's required permissions: the grant button dismisses it and asks
 * the system for the BaseActivity permission list, and the close button only dismisses.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.prisario.gallery.base.BaseActivity;

import app.ids.ViewIds;
import app.ids.LayoutIds;

import app.base.BaseDialog;

public class RateDialog extends BaseDialog {

    public RateDialog(Context context) {
        super(context);
    }

    @Override
    protected View createContentView() {
        View contentView = LayoutInflater.from(context).inflate(LayoutIds.dialog_permission, null);
        contentView.findViewById(ViewIds.dialog_grant).setOnClickListener(v -> {
            dismiss();
            // The context must be an Activity for this cast; the result arrives in that activity's
            // permission callback with request code 2000.
            ActivityCompat.requestPermissions((Activity) context, BaseActivity.getRequiredPermissions(), 2000);
        });
        contentView.findViewById(ViewIds.dialog_close).setOnClickListener(v -> dismiss());
        return contentView;
    }
}
