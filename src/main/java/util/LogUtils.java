package util;

import android.util.Log;

/**
 * Build-wide debug switches and error logging. DEBUG marks a debug build (it points the editor at
 * the test server); testMode simulates a slow network for downloads; enabled turns logging on.
 */
public abstract class LogUtils {

    public static final boolean DEBUG = false;

    public static boolean testMode = false;

    public static boolean enabled = false;

    public static void error(String tag, Throwable throwable) {
        if (enabled) {
            Log.e(tag, String.valueOf(throwable.getMessage()), throwable);
        }
    }
}
