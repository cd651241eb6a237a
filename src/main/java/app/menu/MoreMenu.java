package app.menu;

import android.view.View;

import com.prisario.gallery.base.BaseActivity;

import java.util.List;

import menu.ListPopup;

/**
 * The tab chooser under the main screen's title: the tabs the activity offers
 * ({@link BaseActivity#getSelectionList()}); the chosen one goes to the listener.
 */
public class MoreMenu {
    private final BaseActivity activity;
    private final MenuHelper.SelectListener listener;
    private ListPopup popup;

    public MoreMenu(BaseActivity activity, MenuHelper.SelectListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void show(View anchor) {
        popup = showList(activity, activity.getSelectionList(), listener, anchor);
    }

    /**
     * Shows the DataItems of the list in a popup under the anchor; the chosen one goes to the
     * listener. Returns the popup.
     */
    public static ListPopup showList(BaseActivity activity, List items, MenuHelper.SelectListener listener, View anchor) {
        return ListPopup.showList(activity, items, listener == null ? null : listener::onMenuItemClick, anchor);
    }

    public void onDismiss() {
        if (popup != null) {
            popup.onDismiss();
        }
    }
}
