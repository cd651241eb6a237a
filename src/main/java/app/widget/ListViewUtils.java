package app.widget;

import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Sizing of a short list shown in a popup, where the list cannot measure its own rows.
 */
public final class ListViewUtils {

    private ListViewUtils() {
    }

    /**
     * Makes the list exactly as tall as its rows, each itemSize pixels high.
     */
    public static void applyItemDimension(ListView listView, float itemSize) {
        ListAdapter adapter = listView.getAdapter();
        int count = adapter != null ? adapter.getCount() : 0;
        int height = Math.round(itemSize * count) + listView.getDividerHeight() * Math.max(0, count - 1);
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            params.height = height;
        }
        listView.setLayoutParams(params);
    }
}
