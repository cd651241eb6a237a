/*
 * Replaces a color's alpha with alpha times 255, truncated, keeping red, green and blue.
 */
package app.core;

import android.graphics.Color;

public abstract class ColorUtils {
    public static int withAlpha(int color, float alpha) {
        return Color.argb((int) (alpha * 255),
                Color.red(color),
                Color.green(color),
                Color.blue(color));
    }
}
