/*
 * Builds a ListPopupWindow at an anchor. show keeps the DataItem rows of getRows and wraps them in
 * an adapter that draws headers as separators and greys out disabled rows. It lets the subclass
 * place the window and shows it modally. A click dismisses the window before the listener hears
 * the row, and a close by click, by touching outside or through onDismiss ends in the dismiss
 * action. showList makes a one-off popup over a plain list, with no source.
 */
package menu;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A list of DataItem rows shown over a screen from an anchor view. A chosen row goes to the
 * listener; the dismiss action runs however the list closes.
 */
public abstract class ListPopup {

    public interface SelectListener {
        void onItemClick(DataItem item, View view);
    }

    protected final Activity activity;
    protected final DataSource source;
    protected final SelectListener listener;
    private ListPopupWindow window;
    private Runnable onDismiss;

    protected ListPopup(Activity activity, DataSource source, SelectListener listener) {
        this.activity = activity;
        this.source = source;
        this.listener = listener;
    }

    /** The rows this popup lists. */
    protected abstract List getRows();

    /** Places the list relative to its anchor. */
    protected abstract void place(ListPopupWindow window, View anchor);

    public void show(final View anchor) {
        // Rows that are not DataItems are dropped; clicks index into this filtered list, so
        // positions match the adapter.
        final List<DataItem> rows = new ArrayList<>();
        for (Object row : getRows()) {
            if (row instanceof DataItem) {
                rows.add((DataItem) row);
            }
        }
        // With nothing to show, or a finishing activity, no window is made and any earlier window
        // reference stays.
        if (rows.isEmpty() || activity.isFinishing()) {
            return;
        }
        final Context context = activity;
        window = new ListPopupWindow(context);
        window.setAnchorView(anchor);
        window.setModal(true);
        // The width is 220 density-independent pixels, e.g. 440 px at density 2.
        window.setWidth((int) (220 * context.getResources().getDisplayMetrics().density));
        window.setAdapter(new ArrayAdapter<DataItem>(context, android.R.layout.simple_list_item_1, rows) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                DataItem item = getItem(position);
                if (item.isHeader()) {
                    // A header is drawn as a thin separator.
                    view.setText("");
                    view.setMinHeight(1);
                    // The separator is one density unit tall, e.g. 3 px at density 3.
                    view.setHeight((int) context.getResources().getDisplayMetrics().density);
                    view.setBackgroundColor(0x1F808080);
                    return view;
                }
                // Text set directly wins over the title resource; a title id of 0 gives an empty
                // row.
                if (item.getTitle() != null && !item.getTitle().isEmpty()) {
                    view.setText(item.getTitle());
                } else {
                    view.setText(item.getTitleId() != 0 ? context.getString(item.getTitleId()) : "");
                }
                // The icon goes on the start side, so it follows right-to-left layouts; an icon id
                // of 0 shows none.
                view.setCompoundDrawablesRelativeWithIntrinsicBounds(item.getIconId(), 0, 0, 0);
                view.setEnabled(item.isEnabled());
                view.setAlpha(item.isEnabled() ? 1f : 0.4f);
                return view;
            }

            @Override
            public int getViewTypeCount() {
                // Headers and rows are two view types, so a recycled header view, with its
                // one-unit height and background, is never reused for a normal row.
                return 2;
            }

            @Override
            public int getItemViewType(int position) {
                return getItem(position).isHeader() ? 1 : 0;
            }

            @Override
            public boolean isEnabled(int position) {
                DataItem item = getItem(position);
                return item.isEnabled() && !item.isHeader();
            }
        });
        window.setOnItemClickListener((parent, view, position, id) -> {
            // Dismissing runs the dismiss listener, so the dismiss action has run before the
            // listener gets the row.
            window.dismiss();
            if (listener != null) {
                listener.onItemClick(rows.get(position), anchor);
            }
        });
        // A close from outside the list also reaches onDismiss, which forgets the window and runs
        // the dismiss action.
        window.setOnDismissListener(this::onDismiss);
        place(window, anchor);
        window.show();
    }

    /**
     * Shows the DataItems of the list in a popup under the anchor; the chosen one goes to the
     * listener. Returns the popup.
     */
    public static ListPopup showList(Activity activity, List items, SelectListener listener, View anchor) {
        // The anonymous popup reads only the given list and leaves placement to the window's
        // default, so the null source is never touched.
        ListPopup popup = new ListPopup(activity, null, listener) {
            @Override
            protected List getRows() {
                return items == null ? Collections.emptyList() : items;
            }

            @Override
            protected void place(ListPopupWindow window, View anchor) {
            }
        };
        popup.show(anchor);
        return popup;
    }

    public void setOnDismiss(Runnable onDismiss) {
        this.onDismiss = onDismiss;
    }

    /**
     * Closes the list if it is showing and runs the dismiss action.
     */
    public void onDismiss() {
        ListPopupWindow current = window;
        window = null;
        // The dismiss listener is removed before dismissing, so closing here does not call
        // onDismiss a second time; a window already closed is only forgotten.
        if (current != null && current.isShowing()) {
            current.setOnDismissListener(null);
            current.dismiss();
        }
        // The action runs even when no window was open, so calling onDismiss twice runs it twice.
        Runnable action = onDismiss;
        if (action != null) {
            action.run();
        }
    }
}
