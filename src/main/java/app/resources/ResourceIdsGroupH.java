/*
 * Holds integer resource ids in public static fields of an abstract class, read by name; the two
 * menu fields copy their values from R's menu entries when this class is initialized, not from
 * literals.
 */
package app.resources;

import com.prisario.gallery.R;

public abstract class ResourceIdsGroupH {


	public static int res7f0e0001 = 2131623937;
	public static int res7f0e0002 = 2131623938;
	public static int res7f0e0003 = 2131623939;
	public static int res7f0e0004 = 2131623940;
	public static int res7f0e0005 = 2131623941;
	public static int res7f0e0006 = 2131623942;
	public static int res7f0e0007 = 2131623943;
	public static int res7f0e0008 = 2131623944;
	public static int res7f0e000b = 2131623947;
	// Readable fields read by the code (generated from the resources).
	public static int main_menu = R.menu.main_menu;
	public static int menu_search = R.menu.menu_search;
}
