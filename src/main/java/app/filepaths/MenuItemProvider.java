/*
 * Supplies the item lists for each tool mode. getItems maps a mode number to one group method;
 * each group method fills an inherited list on its first call and returns that same list
 * afterwards. getDefaultMenuItems collects entries from several groups into this class's own
 * cache, getExtraItems builds a fresh list on every call, and getAllItems defers to the repository
 * loader with the stored Context.
 */
package app.filepaths;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import tools.ToolProvider;
import entries.ToolEntry;
import repository.ToolRepository;

import app.resources.ResourceIds;
import app.resources.ResourceIds3;

public class MenuItemProvider extends ToolRepository implements ToolProvider {
    /**
     * Kept for getAllItems, which passes it to loadAllItems.
     */
    Context context;
    /**
     * Backs getDefaultMenuItems only; unlike the group lists, it is declared in this class.
     */
    private final ArrayList cachedItems = new ArrayList();

    public MenuItemProvider(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Mode 1 returns the default list, and 2 to 10 each map to one group, e.g. 6 to share and 3 to
     * trash. Any other value, such as 0 or 11, falls through to the other items.
     */
    @Override
    public List getItems(int mode) {
        if (mode == 1) {
            return getDefaultMenuItems();
        }
        if (mode == 10) {
            return getAlbumItems();
        } else if (mode == 6) {
            return getShareItems();
        } else if (mode == 9) {
            return getMoreItems();
        } else if (mode == 8) {
            return getViewItems();
        } else if (mode == 2) {
            return getToolItems();
        } else if (mode == 4) {
            return getFilterItems();
        } else if (mode == 3) {
            return getTrashItems();
        } else if (mode == 7) {
            return getEditItems();
        } else if (mode == 5) {
            return getSortItems();
        } else {
            return getOtherItems();
        }
    }

    /**
     * Not cached in this class; each call runs loadAllItems again.
     */
    @Override
    public List getAllItems() {
        return super.loadAllItems(context);
    }


    /**
     * Builds a new list of twelve entries on every call. The letter codes and the fourth values
     * are not unique: N, P and D each appear twice, and -856314556 is used for entries five and
     * nine, so neither can serve as a key.
     */
    @Override
    public List getExtraItems() {
        List<ToolEntry> list = new ArrayList<>();
        // Each entry takes a title resource, a one-letter string, an icon resource and an int, in
        // that order.
        list.add(new ToolEntry(ResourceIds3.extraTitle1, "N", ResourceIds.extraIcon1, -869390813));
        list.add(new ToolEntry(ResourceIds3.extraTitle2, "P", ResourceIds.extraIcon2, -856108884));
        list.add(new ToolEntry(ResourceIds3.extraTitle3, "M", ResourceIds.extraIcon3, -865389280));
        list.add(new ToolEntry(ResourceIds3.extraTitle4, "S", ResourceIds.extraIcon4, -863650841));
        list.add(new ToolEntry(ResourceIds3.extraTitle5, "A", ResourceIds.extraIcon5, -856314556));
        list.add(new ToolEntry(ResourceIds3.extraTitle6, "B", ResourceIds.extraIcon6, -869783512));
        list.add(new ToolEntry(ResourceIds3.extraTitle7, "C", ResourceIds.extraIcon7, -863448170));
        list.add(new ToolEntry(ResourceIds3.extraTitle8, "D", ResourceIds.extraIcon8, -857690228));
        list.add(new ToolEntry(ResourceIds3.extraTitle9, "F", ResourceIds.extraIcon9, -856314556));
        list.add(new ToolEntry(ResourceIds3.extraTitle10, "N", ResourceIds.extraIcon10, -857167479));
        list.add(new ToolEntry(ResourceIds3.extraTitle11, "P", ResourceIds.extraIcon11, -855670101));
        list.add(new ToolEntry(ResourceIds3.extraTitle12, "D", ResourceIds.extraIcon12, -858365611));
        return list;
    }

    /**
     * Fills the inherited list only while it is empty, so the 18 entries are added once and later
     * calls return the same instance. If a caller empties it, the next call refills it, while a
     * caller's additions are kept. The add order, not the numeric suffix, sets the positions:
     * filterItem11 is first and filterItem12 last.
     */
    @Override
    public List getFilterItems() {
        if (filterItems.isEmpty()) {
            filterItems.add(filterItem11);
            filterItems.add(filterItem8);
            filterItems.add(filterItem17);
            filterItems.add(filterItem15);
            filterItems.add(filterItem16);
            filterItems.add(filterItem14);
            filterItems.add(filterItem4);
            filterItems.add(filterItem6);
            filterItems.add(filterItem18);
            filterItems.add(filterItem3);
            filterItems.add(filterItem13);
            filterItems.add(filterItem5);
            filterItems.add(filterItem1);
            filterItems.add(filterItem10);
            filterItems.add(filterItem7);
            filterItems.add(filterItem2);
            filterItems.add(filterItem9);
            filterItems.add(filterItem12);
        }
        return filterItems;
    }

    /**
     * Nine sort entries, added once under the same empty-check rule; sortItem5 is at index 0 and
     * sortItem1 at index 8.
     */
    @Override
    public List getSortItems() {
        if (sortItems.isEmpty()) {
            sortItems.add(sortItem5);
            sortItems.add(sortItem2);
            sortItems.add(sortItem7);
            sortItems.add(sortItem8);
            sortItems.add(sortItem9);
            sortItems.add(sortItem3);
            sortItems.add(sortItem6);
            sortItems.add(sortItem4);
            sortItems.add(sortItem1);
        }
        return sortItems;
    }

    /**
     * Eighteen share entries in a fixed order starting with shareItem9. The returned list is
     * shared, so a change by one caller is seen by all later callers.
     */
    @Override
    public List getShareItems() {
        if (shareItems.isEmpty()) {
            shareItems.add(shareItem9);
            shareItems.add(shareItem1);
            shareItems.add(shareItem11);
            shareItems.add(shareItem14);
            shareItems.add(shareItem12);
            shareItems.add(shareItem2);
            shareItems.add(shareItem18);
            shareItems.add(shareItem16);
            shareItems.add(shareItem7);
            shareItems.add(shareItem3);
            shareItems.add(shareItem6);
            shareItems.add(shareItem15);
            shareItems.add(shareItem13);
            shareItems.add(shareItem5);
            shareItems.add(shareItem8);
            shareItems.add(shareItem10);
            shareItems.add(shareItem17);
            shareItems.add(shareItem4);
        }
        return shareItems;
    }

    /**
     * Fourteen edit entries, filled once; editItem2 leads and editItem14 closes the list.
     */
    @Override
    public List getEditItems() {
        if (editItems.isEmpty()) {
            editItems.add(editItem2);
            editItems.add(editItem8);
            editItems.add(editItem6);
            editItems.add(editItem9);
            editItems.add(editItem4);
            editItems.add(editItem7);
            editItems.add(editItem11);
            editItems.add(editItem13);
            editItems.add(editItem10);
            editItems.add(editItem1);
            editItems.add(editItem3);
            editItems.add(editItem12);
            editItems.add(editItem5);
            editItems.add(editItem14);
        }
        return editItems;
    }

    /**
     * Ten other entries; getItems also returns these for any unmapped mode.
     */
    @Override
    public List getOtherItems() {
        if (otherItems.isEmpty()) {
            otherItems.add(otherItem6);
            otherItems.add(otherItem2);
            otherItems.add(otherItem7);
            otherItems.add(otherItem8);
            otherItems.add(otherItem3);
            otherItems.add(otherItem10);
            otherItems.add(otherItem4);
            otherItems.add(otherItem9);
            otherItems.add(otherItem5);
            otherItems.add(otherItem1);
        }
        return otherItems;
    }

    /**
     * Sixteen view entries, filled on first use and served for mode 8.
     */
    @Override
    public List getViewItems() {
        if (viewItems.isEmpty()) {
            viewItems.add(viewItem15);
            viewItems.add(viewItem5);
            viewItems.add(viewItem2);
            viewItems.add(viewItem6);
            viewItems.add(viewItem3);
            viewItems.add(viewItem4);
            viewItems.add(viewItem14);
            viewItems.add(viewItem16);
            viewItems.add(viewItem11);
            viewItems.add(viewItem7);
            viewItems.add(viewItem1);
            viewItems.add(viewItem13);
            viewItems.add(viewItem8);
            viewItems.add(viewItem12);
            viewItems.add(viewItem9);
            viewItems.add(viewItem10);
        }
        return viewItems;
    }

    /**
     * Fourteen tool entries for mode 2, beginning with toolItem14.
     */
    @Override
    public List getToolItems() {
        if (toolItems.isEmpty()) {
            toolItems.add(toolItem14);
            toolItems.add(toolItem13);
            toolItems.add(toolItem7);
            toolItems.add(toolItem9);
            toolItems.add(toolItem3);
            toolItems.add(toolItem11);
            toolItems.add(toolItem10);
            toolItems.add(toolItem2);
            toolItems.add(toolItem6);
            toolItems.add(toolItem5);
            toolItems.add(toolItem8);
            toolItems.add(toolItem1);
            toolItems.add(toolItem12);
            toolItems.add(toolItem4);
        }
        return toolItems;
    }

    /**
     * Eighteen more entries for mode 9, filled by the first call that finds the list empty.
     */
    @Override
    public List getMoreItems() {
        if (moreItems.isEmpty()) {
            moreItems.add(moreItem11);
            moreItems.add(moreItem15);
            moreItems.add(moreItem17);
            moreItems.add(moreItem18);
            moreItems.add(moreItem12);
            moreItems.add(moreItem10);
            moreItems.add(moreItem2);
            moreItems.add(moreItem13);
            moreItems.add(moreItem1);
            moreItems.add(moreItem8);
            moreItems.add(moreItem14);
            moreItems.add(moreItem5);
            moreItems.add(moreItem6);
            moreItems.add(moreItem4);
            moreItems.add(moreItem9);
            moreItems.add(moreItem3);
            moreItems.add(moreItem16);
            moreItems.add(moreItem7);
        }
        return moreItems;
    }


    /**
     * Twelve album entries for mode 10, starting with albumItem4.
     */
    @Override
    public List getAlbumItems() {
        if (albumItems.isEmpty()) {
            albumItems.add(albumItem4);
            albumItems.add(albumItem7);
            albumItems.add(albumItem9);
            albumItems.add(albumItem8);
            albumItems.add(albumItem12);
            albumItems.add(albumItem5);
            albumItems.add(albumItem3);
            albumItems.add(albumItem1);
            albumItems.add(albumItem2);
            albumItems.add(albumItem11);
            albumItems.add(albumItem6);
            albumItems.add(albumItem10);
        }
        return albumItems;
    }

    /**
     * Seventeen trash entries for mode 3. As with the other groups, a list that already holds
     * anything, even one entry, is returned untouched.
     */
    @Override
    public List getTrashItems() {
        if (trashItems.isEmpty()) {
            trashItems.add(trashItem15);
            trashItems.add(trashItem8);
            trashItems.add(trashItem16);
            trashItems.add(trashItem17);
            trashItems.add(trashItem5);
            trashItems.add(trashItem3);
            trashItems.add(trashItem2);
            trashItems.add(trashItem7);
            trashItems.add(trashItem10);
            trashItems.add(trashItem4);
            trashItems.add(trashItem11);
            trashItems.add(trashItem13);
            trashItems.add(trashItem1);
            trashItems.add(trashItem9);
            trashItems.add(trashItem6);
            trashItems.add(trashItem14);
            trashItems.add(trashItem12);
        }
        return trashItems;
    }

    /**
     * Builds 54 entries from the filter, sort, trash, more, edit, other and album groups, in an
     * order unrelated to the group lists. An entry object can sit in this list and in its group
     * list at once, because both lists hold references to the same inherited fields.
     */
    @Override
    public List getDefaultMenuItems() {
        // Fills this class's own cachedItems once per provider instance; LazyItemProvider keeps a
        // single instance, so there it happens once.
        if (this.cachedItems.isEmpty()) {
            this.cachedItems.add(editItem10);
            this.cachedItems.add(editItem11);
            this.cachedItems.add(sortItem8);
            this.cachedItems.add(trashItem3);
            this.cachedItems.add(moreItem10);
            this.cachedItems.add(editItem14);
            this.cachedItems.add(moreItem15);
            this.cachedItems.add(editItem5);
            this.cachedItems.add(sortItem9);
            this.cachedItems.add(filterItem5);
            this.cachedItems.add(moreItem2);
            this.cachedItems.add(trashItem5);
            this.cachedItems.add(filterItem8);
            this.cachedItems.add(filterItem3);
            this.cachedItems.add(editItem6);
            this.cachedItems.add(trashItem8);
            this.cachedItems.add(trashItem10);
            this.cachedItems.add(editItem3);
            this.cachedItems.add(moreItem6);
            this.cachedItems.add(otherItem9);
            this.cachedItems.add(filterItem15);
            this.cachedItems.add(editItem7);
            this.cachedItems.add(filterItem11);
            this.cachedItems.add(otherItem10);
            this.cachedItems.add(otherItem2);
            this.cachedItems.add(otherItem4);
            this.cachedItems.add(filterItem10);
            this.cachedItems.add(filterItem16);
            this.cachedItems.add(filterItem7);
            this.cachedItems.add(filterItem14);
            this.cachedItems.add(editItem8);
            this.cachedItems.add(editItem9);
            this.cachedItems.add(sortItem1);
            this.cachedItems.add(editItem13);
            this.cachedItems.add(moreItem11);
            this.cachedItems.add(filterItem18);
            this.cachedItems.add(moreItem8);
            this.cachedItems.add(otherItem5);
            this.cachedItems.add(otherItem3);
            this.cachedItems.add(otherItem8);
            this.cachedItems.add(trashItem12);
            this.cachedItems.add(trashItem14);
            this.cachedItems.add(editItem1);
            this.cachedItems.add(filterItem13);
            this.cachedItems.add(otherItem1);
            this.cachedItems.add(filterItem2);
            this.cachedItems.add(otherItem7);
            this.cachedItems.add(albumItem1);
            this.cachedItems.add(filterItem12);
            this.cachedItems.add(filterItem9);
            this.cachedItems.add(filterItem1);
            this.cachedItems.add(moreItem4);
            this.cachedItems.add(otherItem6);
            this.cachedItems.add(filterItem17);
        }
        return this.cachedItems;
    }
}
