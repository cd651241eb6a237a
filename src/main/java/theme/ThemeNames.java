package theme;

import com.prisario.gallery.R;

/**
 * Labels of the theme modes, indexed by AppPrefs themeMode: 0 follows the system, 1 light, 2 dark.
 */
public abstract class ThemeNames {
    public static final int[] colors = {R.string.theme_follow_system, R.string.theme_light, R.string.theme_dark};
}
