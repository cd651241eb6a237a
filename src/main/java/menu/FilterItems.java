package menu;

import app.ids.StringIds;

import java.util.ArrayList;
import java.util.List;

/** The album pages' group entries: new group, add albums to a group, manage groups. */
public final class FilterItems {

    private FilterItems() {
    }

    public static List<DataItem> create() {
        List<DataItem> items = new ArrayList<>();
        items.add(DataItem.create(StringIds.newGroup));
        items.add(DataItem.create(StringIds.addToGroup));
        items.add(DataItem.create(StringIds.groupOperation));
        return items;
    }
}
