package refresh;

import android.app.Activity;

/**
 * Builds a screen again, so that text already drawn is read anew (after a language change).
 */
public final class ActivityRefresher {

    private ActivityRefresher() {
    }

    public static void restart(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.recreate();
        }
    }
}
