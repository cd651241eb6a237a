/*
 * Mirrors three style resource ids: two action menu styles and a dialog style.
 */
package res;

import com.prisario.gallery.R;

public abstract class Styles {
    public static int ActionMenuDarkStyle = R.style.ActionMenuDarkStyle;
    public static int ActionMenuLightStyle = R.style.ActionMenuLightStyle;
    public static int loading_dialog = R.style.loading_dialog;
}
