package app.core;

import android.app.Activity;
import android.view.WindowManager;

/**
 * The screen brightness of one window: a value from 0 to 1, or a negative value to follow the
 * system setting again.
 */
public final class BrightnessUtil {

    private BrightnessUtil() {
    }

    public static void setBrightness(Activity activity, float brightness) {
        if (activity == null) {
            return;
        }
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = brightness < 0 ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : Math.min(1f, brightness);
        activity.getWindow().setAttributes(params);
    }
}
