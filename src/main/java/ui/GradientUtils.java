package ui;

import android.graphics.drawable.GradientDrawable;

/**
 * Gradient helpers of the editor's views.
 */
public abstract class GradientUtils {

    /**
     * The direction of a gradient at the angle in degrees, as a gradient drawable's angle is read:
     * 0 left to right, 90 bottom to top, 180 right to left, 270 top to bottom, in steps of 45.
     */
    public static GradientDrawable.Orientation toOrientation(int angle) {
        switch (((angle % 360) + 360) % 360 / 45) {
            case 1:
                return GradientDrawable.Orientation.BL_TR;
            case 2:
                return GradientDrawable.Orientation.BOTTOM_TOP;
            case 3:
                return GradientDrawable.Orientation.BR_TL;
            case 4:
                return GradientDrawable.Orientation.RIGHT_LEFT;
            case 5:
                return GradientDrawable.Orientation.TR_BL;
            case 6:
                return GradientDrawable.Orientation.TOP_BOTTOM;
            case 7:
                return GradientDrawable.Orientation.TL_BR;
            default:
                return GradientDrawable.Orientation.LEFT_RIGHT;
        }
    }
}
