package menu;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.ListPopupWindow;

import java.util.List;

/**
 * The viewer's "more" menu: the full rows of the source, dropped down from the button.
 */
public class ImagePopupMenu extends ListPopup {

    public ImagePopupMenu(Activity activity, DataSource source, SelectListener listener) {
        super(activity, source, listener);
    }

    @Override
    protected List getRows() {
        return source.getItems();
    }

    @Override
    protected void place(ListPopupWindow window, View anchor) {
        window.setDropDownGravity(Gravity.END);
    }
}
