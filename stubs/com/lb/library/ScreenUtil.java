// Stands in for the maker's com.lb.library.ScreenUtil (not served).
package com.lb.library;

import android.content.Context;
import android.content.res.Configuration;

public final class ScreenUtil {
    private ScreenUtil() {
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
