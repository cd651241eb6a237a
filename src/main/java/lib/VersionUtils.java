package lib;

import android.os.Build;

/**
 * Android 11 and later, where files are reached under scoped storage.
 */
public final class VersionUtils {

    private VersionUtils() {
    }

    public static boolean isHighVersion() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }
}
