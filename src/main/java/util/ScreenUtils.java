package util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public abstract class ScreenUtils {

    /**
     * The full width of the display in pixels, including areas that system bars may cover.
     */
    public static int getScreenWidth(Context context) {
        return getRealMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getRealMetrics(context).heightPixels;
    }

    /**
     * The height an app window can use: the display height without the system decorations.
     */
    public static int getUsableHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isLandscape(Context context) {
        return isLandscape(context.getResources().getConfiguration());
    }

    public static boolean isLandscape(Configuration configuration) {
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isNightMode(Configuration configuration) {
        return (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * A tablet here is a large or xlarge screen layout (about 600dp and up on the short side).
     */
    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isLargeScreen(Context context) {
        return isTablet(context);
    }

    /**
     * Layout variant for a configuration: 1 in landscape, 0 in portrait.
     */
    public static int getLayoutType(Configuration configuration) {
        return isLandscape(configuration) ? 1 : 0;
    }

    /**
     * The given fraction of the shorter screen side, so that a dialog keeps its width on rotation.
     */
    public static int getWidthFraction(Context context, float fraction) {
        return (int) (Math.min(getScreenWidth(context), getScreenHeight(context)) * fraction);
    }

    /**
     * The given fraction of the screen width of a configuration (its screenWidthDp, in pixels).
     */
    public static int getConfigWidthFraction(Context context, Configuration configuration, float fraction) {
        float density = context.getResources().getDisplayMetrics().density;
        int width = configuration.screenWidthDp > 0 ? (int) (configuration.screenWidthDp * density) : getScreenWidth(context);
        if (isLandscape(configuration)) {
            width = Math.min(width, getWidthFraction(context, 1f));
        }
        return (int) (width * fraction);
    }

    private static DisplayMetrics getRealMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getRealMetrics(metrics);
            return metrics;
        }
        return context.getResources().getDisplayMetrics();
    }
}
