package device;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Devices with little memory, on which the heavier options are not offered.
 */
public final class DeviceChecker {

    private DeviceChecker() {
    }

    public static boolean isLimited(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return manager != null && manager.isLowRamDevice();
    }
}
