package app.menu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.prisario.gallery.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import menu.DataItem;

/**
 * The tab chooser under the main screen's title: the tabs the activity offers
 * ({@link BaseActivity#getSelectionList()}); the chosen one goes to the listener.
 */
public class MoreMenu {
    private final BaseActivity activity;
    private final MenuHelper.SelectListener listener;
    private ListPopupWindow popup;

    public MoreMenu(BaseActivity activity, MenuHelper.SelectListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void show(View anchor) {
        popup = showList(activity, activity.getSelectionList(), listener, anchor);
    }

    /**
     * Shows the DataItems of the list in a popup under the anchor; the chosen one goes to the
     * listener. Returns the popup, or null when there is nothing to show.
     */
    static ListPopupWindow showList(BaseActivity activity, List items, MenuHelper.SelectListener listener, View anchor) {
        if (items == null || items.isEmpty()) {
            return null;
        }
        List<DataItem> entries = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof DataItem) {
                entries.add((DataItem) item);
            }
        }
        Context context = activity;
        ListPopupWindow popup = new ListPopupWindow(context);
        popup.setAnchorView(anchor);
        popup.setModal(true);
        popup.setWidth((int) (200 * context.getResources().getDisplayMetrics().density));
        popup.setAdapter(new ArrayAdapter<DataItem>(context, android.R.layout.simple_list_item_1, entries) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                DataItem item = getItem(position);
                view.setText(item.getTitleId() != 0 ? context.getString(item.getTitleId()) : "");
                return view;
            }
        });
        popup.setOnItemClickListener((parent, view, position, id) -> {
            popup.dismiss();
            if (listener != null) {
                listener.onMenuItemClick(entries.get(position), anchor);
            }
        });
        popup.show();
        return popup;
    }

    public void onDismiss() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }
}
