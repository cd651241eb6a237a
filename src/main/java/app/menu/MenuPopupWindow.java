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
        List items = activity.getMainList();
        if (items == null || items.isEmpty()) {
            return;
        }
        final List<DataItem> entries = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof DataItem) {
                entries.add((DataItem) item);
            }
        }
        final Context context = activity;
        final ListPopupWindow popup = new ListPopupWindow(context);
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
    }
}
