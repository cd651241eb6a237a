package app.dialog;

import app.base.BaseSheetDialogFragment;
import app.resources.R;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.theme.ColorTheme;
import app.theme.ThemeManager;

import com.prisario.gallery.base.BaseActivity;

import permission.StoragePermissionHelper;

import util.ToastUtils;

/**
 * Shows a bottom sheet about storage permission on a theme-dependent gradient. The positive button
 * closes it only once the required permissions are held, and shows a toast otherwise. The negative
 * button always closes it.
 */
public class StoragePermissionDialog extends BaseSheetDialogFragment {

    public static StoragePermissionDialog newInstance(BaseActivity activity) {
        return new StoragePermissionDialog();
    }

    @Override
    protected View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
       View rootView = layoutInflater.inflate(R.layout.dialog_storage_permission, null);

       rootView.findViewById(R.id.dialog_time_positive).setOnClickListener(view -> {
          // The check runs on each tap and does not request anything, so the sheet stays open
          // until the permissions are granted elsewhere.
          boolean granted = StoragePermissionHelper.hasPermissions(StoragePermissionDialog.this.activity, BaseActivity.getRequiredPermissions());
          if (!granted) {
             ToastUtils.show(StoragePermissionDialog.this.activity, R.string.quit_tip);
          } else {
             StoragePermissionDialog.this.dismiss();
          }
       });

       // Closes without any permission check.
       rootView.findViewById(R.id.dialog_time_negative).setOnClickListener(view -> StoragePermissionDialog.this.dismiss());
       return rootView;
    }

    @Override
    protected Drawable createBackground() {
        ColorTheme themeColors = ThemeManager.getInstance().getCurrentTheme();
        // The day gradient is the default; dark mode swaps in the night variant.
        int image = R.drawable.bg_main_gradient_guide;
        if (themeColors.isDarkMode()) {
            image = R.drawable.bg_main_gradient_guide_night;
        }

        return this.activity.getResources().getDrawable(image);
    }

}
