/*
 * Mirrors two menu resource ids as static ints.
 */
package res;

import com.prisario.gallery.R;

public abstract class Menus {
    public static int menuPrivacy = R.menu.menu_privacy;
    public static int search_menu = R.menu.search_menu;
}
