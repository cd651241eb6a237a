package app.theme;

import android.graphics.drawable.Drawable;

import app.resources.ColorIds;

/**
 * The colours of a theme as the screens read them; ColorTheme is the theme the app builds.
 */
public abstract class ThemeColors {
    /**
     * These are color resource ids, not color values. Resolve them before use.
     */
    public static final int[] colors = new int[]{ColorIds.theme_blue, ColorIds.colorAccent, ColorIds.theme_green};

    public abstract int getAccentColor();

    public abstract int getBaseColor();

    public abstract Drawable getIconDrawable();

    public abstract boolean isDarkMode();

    public abstract Drawable getCheckboxDrawable();

    public abstract boolean isBaseUnset();

    public abstract boolean isLightMode();

    public abstract Drawable getModeDrawable();

    public abstract boolean isLight();

    public abstract int getSelectedColor();

    public abstract int getNormalColor();

    public abstract int getTextColor();

    public abstract int getTitleColor();

    public abstract int getIconColor();

    /**
     * The colour of selected items when the theme has its own base colour: white.
     */
    public int getDefaultColor() {
        return -1;
    }
}
