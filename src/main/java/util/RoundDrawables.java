package util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

public abstract class RoundDrawables {

    /**
     * A rectangle in one colour with rounded corners of the given radius (pixels).
     */
    public static GradientDrawable create(float radius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        return drawable;
    }

    /**
     * A rounded rectangle in color while its view is enabled and in disabledColor otherwise.
     */
    public static Drawable createRoundRect(int color, int disabledColor, float radius) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{-android.R.attr.state_enabled}, create(radius, disabledColor));
        drawable.addState(new int[0], create(radius, color));
        return drawable;
    }
}
