package popup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.prisario.gallery.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.menu.MenuHelper;
import menu.DataItem;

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
        List items = activity.getFilterList();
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
                if (item.getTitle() != null && !item.getTitle().isEmpty()) {
                    view.setText(item.getTitle());
                } else {
                    view.setText(item.getTitleId() != 0 ? context.getString(item.getTitleId()) : "");
                }
                view.setCompoundDrawablesRelativeWithIntrinsicBounds(item.getIconId(), 0, 0, 0);
                view.setEnabled(item.isEnabled());
                view.setAlpha(item.isEnabled() ? 1F : 0.4F);
                return view;
            }

            @Override
            public boolean isEnabled(int position) {
                DataItem item = getItem(position);
                return item.isEnabled() && !item.isHeader();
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
