/*
 * Two status-bar helpers. One makes the bar transparent and lays the content out beneath it; the
 * other only sets the bar's colour.
 */
package util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public abstract class WindowUtils {

    /**
     * Lets the window draw under a transparent status bar.
     */
    public static void setTransparentStatus(Window window) {
        if (window == null) {
            return;
        }
        // The translucent flag is cleared first, because while it is set the system draws its own
        // tint and ignores the status bar colour.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(0);
        View decorView = window.getDecorView();
        // Keeps the existing visibility flags and adds only the two layout flags.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * Colours the status bar; with drawsBackground the window draws the bar's background itself.
     */
    public static void setStatusBarColor(Activity activity, int color, boolean drawsBackground) {
        Window window = activity.getWindow();
        if (drawsBackground) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        window.setStatusBarColor(color);
    }
}
