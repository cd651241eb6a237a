/*
 * Mirrors drawable resource ids as static ints: group icons, close icons, an empty-group image and
 * item backgrounds. None of the fields is final, so none is a compile-time constant and none can
 * be a switch case label.
 */
package res;

import com.prisario.gallery.R;

public abstract class Drawables {
    public static int customGroupIcon = R.drawable.custom_group_icon;
    public static int defaultGroupIcon = R.drawable.default_group_icon;
    public static int historyGroupIcon = R.drawable.history_group_icon;
    public static int ic_close = R.drawable.ic_close;
    public static int ic_dialog_close = R.drawable.ic_dialog_close;
    public static int ic_group_empty = R.drawable.ic_group_empty;
    public static int itemBackgroundDark = R.drawable.item_background_dark;
    public static int itemBackgroundLight = R.drawable.item_background_light;
    public static int itemBackgroundSelected = R.drawable.item_background_selected;
}
