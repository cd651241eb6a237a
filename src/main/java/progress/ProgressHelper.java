/*
 * Holds at most one dialog in a static field: show first closes whatever is there, and hide clears
 * the field. A single hide therefore closes the dialog from the most recent show.
 */
package progress;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * One waiting indicator with a message, shown over an activity until hide() is called.
 */
public abstract class ProgressHelper {
    private static Dialog dialog;

    public static void show(Activity activity, String message) {
        // Any earlier dialog closes even when the activity is finishing and no new one follows.
        hide();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        int padding = (int) (20 * activity.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(activity);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(activity));
        TextView text = new TextView(activity);
        text.setText(message);
        text.setPadding(padding, 0, 0, 0);
        layout.addView(text);
        dialog = new Dialog(activity);
        // Not cancelable, so Back does not close it; only hide() does.
        dialog.setCancelable(false);
        dialog.setContentView(layout);
        dialog.show();
    }

    public static void hide() {
        if (dialog != null) {
            // dismiss can throw once the activity's window is gone; the error is logged and the
            // field is cleared anyway.
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog = null;
        }
    }
}
