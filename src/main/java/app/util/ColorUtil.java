package app.util;

import android.content.res.ColorStateList;

/** Tints for icons and texts that change colour with their state. */
public final class ColorUtil {

    private ColorUtil() {
    }

    /** normalColor, and selectedColor while the view is selected (or checked). */
    public static ColorStateList createColorStateList(int normalColor, int selectedColor) {
        return new ColorStateList(
                new int[][]{{android.R.attr.state_selected}, {android.R.attr.state_checked}, {}},
                new int[]{selectedColor, selectedColor, normalColor});
    }

    /** enabledColor while the view is enabled, disabledColor otherwise. */
    public static ColorStateList createEnabledStateList(int enabledColor, int disabledColor) {
        return new ColorStateList(
                new int[][]{{android.R.attr.state_enabled}, {}},
                new int[]{enabledColor, disabledColor});
    }
}
