/*
 * Mirrors three menu resource ids as static ints, none of them final.
 */
package resources;

import com.prisario.gallery.R;

public abstract class MenuIds {
    public static int menuSecuritySetting = R.menu.menu_security_setting;
    public static int menuTrash = R.menu.menu_trash;
    public static int menu_setting = R.menu.menu_setting;
}
