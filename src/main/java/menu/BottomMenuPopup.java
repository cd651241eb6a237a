package menu;

import android.app.Activity;
import android.view.View;
import android.widget.ListPopupWindow;

import java.util.List;

/**
 * The menu of the viewer's bottom bar: the short rows of the source, over the bar.
 */
public class BottomMenuPopup extends ListPopup {

    public BottomMenuPopup(Activity activity, DataSource source, SelectListener listener) {
        super(activity, source, listener);
    }

    @Override
    protected List getRows() {
        return source.getSimpleItems();
    }

    @Override
    protected void place(ListPopupWindow window, View anchor) {
        // At the bottom of the screen the list has no room below its anchor and opens above it.
    }
}
