package menu;

import android.view.View;

import app.gallery.group.BasePage;

import com.prisario.gallery.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The popup of a page's select mode ("more" in the selection bar): it lists the page's select-mode
 * entries and hands the chosen one to the listener.
 */
public class ActionMenu {

    public interface SelectListener {
        void onMenuClick(DataItem dataItem, View view);
    }

    protected final BaseActivity activity;
    protected final SelectListener listener;
    private ListPopup popup;

    public ActionMenu(BaseActivity activity, SelectListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * The page's select-mode entries followed by its group entries (new group, add to group, ...)
     * where it has them; for another listener, what the activity gives.
     */
    protected List getItems() {
        if (listener instanceof BasePage) {
            List items = new ArrayList();
            for (List part : new List[]{((BasePage) listener).createToolbarMenu(), ((BasePage) listener).createFilterItems()}) {
                if (part != null) {
                    items.addAll(part);
                }
            }
            return items;
        }
        return activity.getSecondaryList();
    }

    public void show(View anchor) {
        popup = ListPopup.showList(activity, getItems(), listener == null ? null : listener::onMenuClick, anchor);
    }

    /** Closes the popup if it is open. */
    public void onDismiss() {
        if (popup != null) {
            popup.onDismiss();
        }
    }
}
