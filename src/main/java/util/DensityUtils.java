package util;

import android.content.Context;
import android.graphics.Paint;

public abstract class DensityUtils {

    /**
     * Converts density-independent pixels to whole pixels, rounded to the nearest pixel.
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * The y at which to draw text with this paint so that it is centred vertically on centerY.
     */
    public static float getBaseline(Paint paint, float centerY) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return centerY - (metrics.top + metrics.bottom) / 2f;
    }
}
