package device;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Whether the device is a low-memory one, on which the heavier options are not offered.
 */
public abstract class DeviceChecker {

    public static boolean isLimited(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return manager != null && manager.isLowRamDevice();
    }
}
