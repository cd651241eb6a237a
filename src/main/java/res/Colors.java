/*
 * Mirrors two colour resource ids, dark and light, as static ints.
 */
package res;

import com.prisario.gallery.R;

public abstract class Colors {
    public static int input_highlight_dark = R.color.input_highlight_dark;
    public static int input_highlight_light = R.color.input_highlight_light;
}
