package app.util;

import android.os.Build;

/** Whether the phone runs Xiaomi's MIUI, which has its own shortcut permission. */
public abstract class MiuiHelper {

    public static boolean isMiui() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
