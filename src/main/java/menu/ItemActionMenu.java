package menu;

import com.prisario.gallery.R;
import com.prisario.gallery.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The cover submenu of an album selection: entry 0 sets a chosen image as the cover, entry 1 goes
 * back to the automatic cover (the newest item). The page handles both ids in its onMenuClick.
 */
public class ItemActionMenu extends ActionMenu {

    public ItemActionMenu(BaseActivity activity, SelectListener listener) {
        super(activity, listener);
    }

    @Override
    protected List getItems() {
        List<DataItem> items = new ArrayList<>();
        items.add(DataItem.createWithId(0, R.string.set_cover));
        items.add(DataItem.createWithId(1, R.string.reset_cover));
        return items;
    }
}
