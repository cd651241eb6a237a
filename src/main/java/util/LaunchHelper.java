package util;

import android.app.Activity;

/**
 * Remembers the first screen created in this process (the one the app was launched into).
 */
public abstract class LaunchHelper {
    private static String launchScreen;

    public static synchronized void init(Activity activity) {
        if (launchScreen == null) {
            launchScreen = activity.getClass().getName();
        }
    }

    public static synchronized String getLaunchScreen() {
        return launchScreen;
    }
}
