/*
 * Shows a two-button prompt: the negative button closes it and opens the settings screen, while
 * the positive button only closes it.
 */
package app.dialog;

import app.base.BaseDialog;
import app.resources.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.gallery.activity.SettingActivity;

public class SettingEntryDialog extends BaseDialog {
   protected SettingEntryDialog(Context context) {
      super(context);
   }

   @Override
   protected View createContentView() {
      View rootView = LayoutInflater.from(this.context).inflate(R.layout.dialog_setting, null);

      rootView.findViewById(R.id.dialog_time_negative).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            SettingEntryDialog.this.dismiss();
            // Dismissed first, then the settings activity is started from the dialog's context.
            SettingActivity.start(SettingEntryDialog.this.context);
         }
      });
      rootView.findViewById(R.id.dialog_time_positive).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            SettingEntryDialog.this.dismiss();
         }
      });
      return rootView;
   }
}
