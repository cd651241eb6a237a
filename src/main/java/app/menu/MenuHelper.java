package app.menu;

import android.view.View;

import menu.DataItem;

/**
 * The menus of a screen (toolbar popups and choice pickers) hand the chosen item back through
 * SelectListener.
 */
public final class MenuHelper {

    private MenuHelper() {
    }

    public interface SelectListener {
        void onMenuItemClick(DataItem item, View view);
    }
}
