package util;

import android.content.res.ColorStateList;

public abstract class ColorUtil {

    /**
     * normalColor, and selectedColor while the view is selected.
     */
    public static ColorStateList createColorStateList(int normalColor, int selectedColor) {
        return new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}}, new int[]{selectedColor, normalColor});
    }
}
