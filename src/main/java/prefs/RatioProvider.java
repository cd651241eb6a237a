package prefs;

import com.prisario.gallery.R;

/**
 * Labels of the path options (PreferenceManager selectedIndex).
 */
public abstract class RatioProvider {
    public static final int[] labels = {R.string.path_option_pictures, R.string.path_option_dcim, R.string.path_option_original};
}
