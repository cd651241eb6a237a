package popup;

import android.view.View;

import com.prisario.gallery.base.BaseActivity;

import app.menu.MenuHelper;
import app.menu.MoreMenu;

/**
 * The "more" popup of a screen's toolbar: it lists the screen's options
 * ({@link BaseActivity#getFilterList()}) under the anchor and hands the chosen one to the listener.
 * Disabled options are shown greyed and cannot be chosen.
 */
public class MenuPopup {
    private final BaseActivity activity;
    private final MenuHelper.SelectListener listener;

    public MenuPopup(BaseActivity activity, MenuHelper.SelectListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void show(final View anchor) {
        MoreMenu.showList(activity, activity.getFilterList(), listener, anchor);
    }
}
