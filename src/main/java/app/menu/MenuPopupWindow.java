package app.menu;

import android.view.View;

import com.prisario.gallery.base.BaseActivity;

/**
 * The popup of a screen's menu button: the screen's actions ({@link BaseActivity#getMainList()})
 * listed under the anchor; the chosen one goes to the listener.
 */
public class MenuPopupWindow {
    private final BaseActivity activity;
    private final MenuHelper.SelectListener listener;

    public MenuPopupWindow(BaseActivity activity, MenuHelper.SelectListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void show(final View anchor) {
        MoreMenu.showList(activity, activity.getMainList(), listener, anchor);
    }
}
