package units;

import android.content.Context;
import android.util.TypedValue;

public abstract class UnitUtils {

    /**
     * Scaled pixels (text sizes) to pixels for this screen and font scale.
     */
    public static float spToPx(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }
}
