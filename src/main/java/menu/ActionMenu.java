package menu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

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
    private ListPopupWindow popup;

    public ActionMenu(BaseActivity activity, SelectListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** The page's select-mode entries; for another listener, what the activity gives. */
    protected List getItems() {
        if (listener instanceof BasePage) {
            return ((BasePage) listener).createToolbarMenu();
        }
        return activity.getSecondaryList();
    }

    public void show(View anchor) {
        popup = showList(activity, anchor, getItems(), listener);
    }

    /** Closes the popup if it is open. */
    public void onDismiss() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    /** Shows items as a popup list under anchor; headers are drawn as thin separators. */
    static ListPopupWindow showList(Context context, View anchor, List items, SelectListener listener) {
        if (items == null || items.isEmpty()) {
            return null;
        }
        List<DataItem> entries = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof DataItem) {
                entries.add((DataItem) item);
            }
        }
        ListPopupWindow popup = new ListPopupWindow(context);
        popup.setAnchorView(anchor);
        popup.setModal(true);
        popup.setWidth((int) (200 * context.getResources().getDisplayMetrics().density));
        popup.setAdapter(new ArrayAdapter<DataItem>(context, android.R.layout.simple_list_item_1, entries) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                DataItem item = getItem(position);
                if (item.isHeader()) {
                    view.setText("");
                    view.setMinHeight(1);
                    view.setHeight((int) context.getResources().getDisplayMetrics().density);
                    view.setBackgroundColor(0x1F808080);
                } else {
                    view.setText(item.getTitleId() != 0 ? context.getString(item.getTitleId()) : "");
                    view.setCompoundDrawablesRelativeWithIntrinsicBounds(item.getIconId(), 0, 0, 0);
                    view.setBackground(null);
                }
                return view;
            }

            @Override
            public boolean isEnabled(int position) {
                return !getItem(position).isHeader();
            }
        });
        popup.setOnItemClickListener((parent, view, position, id) -> {
            popup.dismiss();
            if (listener != null) {
                listener.onMenuClick(entries.get(position), anchor);
            }
        });
        popup.show();
        return popup;
    }
}
