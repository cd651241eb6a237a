package lib;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Spacer views that keep content clear of the system bars under a see-through window.
 */
public final class WindowInsetsUtils {

    private WindowInsetsUtils() {
    }

    /**
     * The view takes the system bars' insets as padding: the status bar's height when it lies in
     * the upper half of the window, the navigation bar's when in the lower half, and the side
     * insets in both cases.
     */
    public static void applyWindowInsets(View view) {
        if (view == null) {
            return;
        }
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            int[] location = new int[2];
            v.getLocationInWindow(location);
            boolean upper = location[1] + v.getHeight() / 2 < v.getRootView().getHeight() / 2;
            v.setPadding(bars.left, upper ? bars.top : 0, bars.right, upper ? 0 : bars.bottom);
            return insets;
        });
        ViewCompat.requestApplyInsets(view);
    }
}
