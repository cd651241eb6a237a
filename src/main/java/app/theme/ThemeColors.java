package app.theme;

import app.resources.ColorIds;

public abstract class ThemeColors {
    /**
     * These are color resource ids, not color values. Resolve them before use.
     */
    public static final int[] colors = new int[]{ColorIds.theme_blue, ColorIds.colorAccent, ColorIds.theme_green};
}
