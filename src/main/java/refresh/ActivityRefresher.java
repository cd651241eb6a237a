package refresh;

import android.app.Activity;

/**
 * Rebuilds a screen so that what it already shows is drawn again with the current settings
 * (language, theme).
 */
public abstract class ActivityRefresher {

    public static void restart(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.recreate();
        }
    }
}
