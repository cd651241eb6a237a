// Stand-in for the photo editor library's tool repository (not part of this app). The library's
// table of tools (titles, icons, colours) is not here: each entry carries only its group and
// number as its tag.
package repository;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.filter.Filter;
import entries.ToolEntry;

/**
 * The editor's tools in ten groups. Each group list is filled on first request, in the order
 * the getter gives; a subclass may override a getter to choose its own order.
 */
public class ToolRepository {

    protected final ArrayList filterItems = new ArrayList();
    protected final ArrayList sortItems = new ArrayList();
    protected final ArrayList shareItems = new ArrayList();
    protected final ArrayList editItems = new ArrayList();
    protected final ArrayList otherItems = new ArrayList();
    protected final ArrayList viewItems = new ArrayList();
    protected final ArrayList toolItems = new ArrayList();
    protected final ArrayList moreItems = new ArrayList();
    protected final ArrayList albumItems = new ArrayList();
    protected final ArrayList trashItems = new ArrayList();

    protected final ToolEntry filterItem1 = new ToolEntry(0, "filter1", 0, 0);
    protected final ToolEntry filterItem2 = new ToolEntry(0, "filter2", 0, 0);
    protected final ToolEntry filterItem3 = new ToolEntry(0, "filter3", 0, 0);
    protected final ToolEntry filterItem4 = new ToolEntry(0, "filter4", 0, 0);
    protected final ToolEntry filterItem5 = new ToolEntry(0, "filter5", 0, 0);
    protected final ToolEntry filterItem6 = new ToolEntry(0, "filter6", 0, 0);
    protected final ToolEntry filterItem7 = new ToolEntry(0, "filter7", 0, 0);
    protected final ToolEntry filterItem8 = new ToolEntry(0, "filter8", 0, 0);
    protected final ToolEntry filterItem9 = new ToolEntry(0, "filter9", 0, 0);
    protected final ToolEntry filterItem10 = new ToolEntry(0, "filter10", 0, 0);
    protected final ToolEntry filterItem11 = new ToolEntry(0, "filter11", 0, 0);
    protected final ToolEntry filterItem12 = new ToolEntry(0, "filter12", 0, 0);
    protected final ToolEntry filterItem13 = new ToolEntry(0, "filter13", 0, 0);
    protected final ToolEntry filterItem14 = new ToolEntry(0, "filter14", 0, 0);
    protected final ToolEntry filterItem15 = new ToolEntry(0, "filter15", 0, 0);
    protected final ToolEntry filterItem16 = new ToolEntry(0, "filter16", 0, 0);
    protected final ToolEntry filterItem17 = new ToolEntry(0, "filter17", 0, 0);
    protected final ToolEntry filterItem18 = new ToolEntry(0, "filter18", 0, 0);
    protected final ToolEntry sortItem1 = new ToolEntry(0, "sort1", 0, 0);
    protected final ToolEntry sortItem2 = new ToolEntry(0, "sort2", 0, 0);
    protected final ToolEntry sortItem3 = new ToolEntry(0, "sort3", 0, 0);
    protected final ToolEntry sortItem4 = new ToolEntry(0, "sort4", 0, 0);
    protected final ToolEntry sortItem5 = new ToolEntry(0, "sort5", 0, 0);
    protected final ToolEntry sortItem6 = new ToolEntry(0, "sort6", 0, 0);
    protected final ToolEntry sortItem7 = new ToolEntry(0, "sort7", 0, 0);
    protected final ToolEntry sortItem8 = new ToolEntry(0, "sort8", 0, 0);
    protected final ToolEntry sortItem9 = new ToolEntry(0, "sort9", 0, 0);
    protected final ToolEntry shareItem1 = new ToolEntry(0, "share1", 0, 0);
    protected final ToolEntry shareItem2 = new ToolEntry(0, "share2", 0, 0);
    protected final ToolEntry shareItem3 = new ToolEntry(0, "share3", 0, 0);
    protected final ToolEntry shareItem4 = new ToolEntry(0, "share4", 0, 0);
    protected final ToolEntry shareItem5 = new ToolEntry(0, "share5", 0, 0);
    protected final ToolEntry shareItem6 = new ToolEntry(0, "share6", 0, 0);
    protected final ToolEntry shareItem7 = new ToolEntry(0, "share7", 0, 0);
    protected final ToolEntry shareItem8 = new ToolEntry(0, "share8", 0, 0);
    protected final ToolEntry shareItem9 = new ToolEntry(0, "share9", 0, 0);
    protected final ToolEntry shareItem10 = new ToolEntry(0, "share10", 0, 0);
    protected final ToolEntry shareItem11 = new ToolEntry(0, "share11", 0, 0);
    protected final ToolEntry shareItem12 = new ToolEntry(0, "share12", 0, 0);
    protected final ToolEntry shareItem13 = new ToolEntry(0, "share13", 0, 0);
    protected final ToolEntry shareItem14 = new ToolEntry(0, "share14", 0, 0);
    protected final ToolEntry shareItem15 = new ToolEntry(0, "share15", 0, 0);
    protected final ToolEntry shareItem16 = new ToolEntry(0, "share16", 0, 0);
    protected final ToolEntry shareItem17 = new ToolEntry(0, "share17", 0, 0);
    protected final ToolEntry shareItem18 = new ToolEntry(0, "share18", 0, 0);
    protected final ToolEntry editItem1 = new ToolEntry(0, "edit1", 0, 0);
    protected final ToolEntry editItem2 = new ToolEntry(0, "edit2", 0, 0);
    protected final ToolEntry editItem3 = new ToolEntry(0, "edit3", 0, 0);
    protected final ToolEntry editItem4 = new ToolEntry(0, "edit4", 0, 0);
    protected final ToolEntry editItem5 = new ToolEntry(0, "edit5", 0, 0);
    protected final ToolEntry editItem6 = new ToolEntry(0, "edit6", 0, 0);
    protected final ToolEntry editItem7 = new ToolEntry(0, "edit7", 0, 0);
    protected final ToolEntry editItem8 = new ToolEntry(0, "edit8", 0, 0);
    protected final ToolEntry editItem9 = new ToolEntry(0, "edit9", 0, 0);
    protected final ToolEntry editItem10 = new ToolEntry(0, "edit10", 0, 0);
    protected final ToolEntry editItem11 = new ToolEntry(0, "edit11", 0, 0);
    protected final ToolEntry editItem12 = new ToolEntry(0, "edit12", 0, 0);
    protected final ToolEntry editItem13 = new ToolEntry(0, "edit13", 0, 0);
    protected final ToolEntry editItem14 = new ToolEntry(0, "edit14", 0, 0);
    protected final ToolEntry otherItem1 = new ToolEntry(0, "other1", 0, 0);
    protected final ToolEntry otherItem2 = new ToolEntry(0, "other2", 0, 0);
    protected final ToolEntry otherItem3 = new ToolEntry(0, "other3", 0, 0);
    protected final ToolEntry otherItem4 = new ToolEntry(0, "other4", 0, 0);
    protected final ToolEntry otherItem5 = new ToolEntry(0, "other5", 0, 0);
    protected final ToolEntry otherItem6 = new ToolEntry(0, "other6", 0, 0);
    protected final ToolEntry otherItem7 = new ToolEntry(0, "other7", 0, 0);
    protected final ToolEntry otherItem8 = new ToolEntry(0, "other8", 0, 0);
    protected final ToolEntry otherItem9 = new ToolEntry(0, "other9", 0, 0);
    protected final ToolEntry otherItem10 = new ToolEntry(0, "other10", 0, 0);
    protected final ToolEntry viewItem1 = new ToolEntry(0, "view1", 0, 0);
    protected final ToolEntry viewItem2 = new ToolEntry(0, "view2", 0, 0);
    protected final ToolEntry viewItem3 = new ToolEntry(0, "view3", 0, 0);
    protected final ToolEntry viewItem4 = new ToolEntry(0, "view4", 0, 0);
    protected final ToolEntry viewItem5 = new ToolEntry(0, "view5", 0, 0);
    protected final ToolEntry viewItem6 = new ToolEntry(0, "view6", 0, 0);
    protected final ToolEntry viewItem7 = new ToolEntry(0, "view7", 0, 0);
    protected final ToolEntry viewItem8 = new ToolEntry(0, "view8", 0, 0);
    protected final ToolEntry viewItem9 = new ToolEntry(0, "view9", 0, 0);
    protected final ToolEntry viewItem10 = new ToolEntry(0, "view10", 0, 0);
    protected final ToolEntry viewItem11 = new ToolEntry(0, "view11", 0, 0);
    protected final ToolEntry viewItem12 = new ToolEntry(0, "view12", 0, 0);
    protected final ToolEntry viewItem13 = new ToolEntry(0, "view13", 0, 0);
    protected final ToolEntry viewItem14 = new ToolEntry(0, "view14", 0, 0);
    protected final ToolEntry viewItem15 = new ToolEntry(0, "view15", 0, 0);
    protected final ToolEntry viewItem16 = new ToolEntry(0, "view16", 0, 0);
    protected final ToolEntry toolItem1 = new ToolEntry(0, "tool1", 0, 0);
    protected final ToolEntry toolItem2 = new ToolEntry(0, "tool2", 0, 0);
    protected final ToolEntry toolItem3 = new ToolEntry(0, "tool3", 0, 0);
    protected final ToolEntry toolItem4 = new ToolEntry(0, "tool4", 0, 0);
    protected final ToolEntry toolItem5 = new ToolEntry(0, "tool5", 0, 0);
    protected final ToolEntry toolItem6 = new ToolEntry(0, "tool6", 0, 0);
    protected final ToolEntry toolItem7 = new ToolEntry(0, "tool7", 0, 0);
    protected final ToolEntry toolItem8 = new ToolEntry(0, "tool8", 0, 0);
    protected final ToolEntry toolItem9 = new ToolEntry(0, "tool9", 0, 0);
    protected final ToolEntry toolItem10 = new ToolEntry(0, "tool10", 0, 0);
    protected final ToolEntry toolItem11 = new ToolEntry(0, "tool11", 0, 0);
    protected final ToolEntry toolItem12 = new ToolEntry(0, "tool12", 0, 0);
    protected final ToolEntry toolItem13 = new ToolEntry(0, "tool13", 0, 0);
    protected final ToolEntry toolItem14 = new ToolEntry(0, "tool14", 0, 0);
    protected final ToolEntry moreItem1 = new ToolEntry(0, "more1", 0, 0);
    protected final ToolEntry moreItem2 = new ToolEntry(0, "more2", 0, 0);
    protected final ToolEntry moreItem3 = new ToolEntry(0, "more3", 0, 0);
    protected final ToolEntry moreItem4 = new ToolEntry(0, "more4", 0, 0);
    protected final ToolEntry moreItem5 = new ToolEntry(0, "more5", 0, 0);
    protected final ToolEntry moreItem6 = new ToolEntry(0, "more6", 0, 0);
    protected final ToolEntry moreItem7 = new ToolEntry(0, "more7", 0, 0);
    protected final ToolEntry moreItem8 = new ToolEntry(0, "more8", 0, 0);
    protected final ToolEntry moreItem9 = new ToolEntry(0, "more9", 0, 0);
    protected final ToolEntry moreItem10 = new ToolEntry(0, "more10", 0, 0);
    protected final ToolEntry moreItem11 = new ToolEntry(0, "more11", 0, 0);
    protected final ToolEntry moreItem12 = new ToolEntry(0, "more12", 0, 0);
    protected final ToolEntry moreItem13 = new ToolEntry(0, "more13", 0, 0);
    protected final ToolEntry moreItem14 = new ToolEntry(0, "more14", 0, 0);
    protected final ToolEntry moreItem15 = new ToolEntry(0, "more15", 0, 0);
    protected final ToolEntry moreItem16 = new ToolEntry(0, "more16", 0, 0);
    protected final ToolEntry moreItem17 = new ToolEntry(0, "more17", 0, 0);
    protected final ToolEntry moreItem18 = new ToolEntry(0, "more18", 0, 0);
    protected final ToolEntry albumItem1 = new ToolEntry(0, "album1", 0, 0);
    protected final ToolEntry albumItem2 = new ToolEntry(0, "album2", 0, 0);
    protected final ToolEntry albumItem3 = new ToolEntry(0, "album3", 0, 0);
    protected final ToolEntry albumItem4 = new ToolEntry(0, "album4", 0, 0);
    protected final ToolEntry albumItem5 = new ToolEntry(0, "album5", 0, 0);
    protected final ToolEntry albumItem6 = new ToolEntry(0, "album6", 0, 0);
    protected final ToolEntry albumItem7 = new ToolEntry(0, "album7", 0, 0);
    protected final ToolEntry albumItem8 = new ToolEntry(0, "album8", 0, 0);
    protected final ToolEntry albumItem9 = new ToolEntry(0, "album9", 0, 0);
    protected final ToolEntry albumItem10 = new ToolEntry(0, "album10", 0, 0);
    protected final ToolEntry albumItem11 = new ToolEntry(0, "album11", 0, 0);
    protected final ToolEntry albumItem12 = new ToolEntry(0, "album12", 0, 0);
    protected final ToolEntry trashItem1 = new ToolEntry(0, "trash1", 0, 0);
    protected final ToolEntry trashItem2 = new ToolEntry(0, "trash2", 0, 0);
    protected final ToolEntry trashItem3 = new ToolEntry(0, "trash3", 0, 0);
    protected final ToolEntry trashItem4 = new ToolEntry(0, "trash4", 0, 0);
    protected final ToolEntry trashItem5 = new ToolEntry(0, "trash5", 0, 0);
    protected final ToolEntry trashItem6 = new ToolEntry(0, "trash6", 0, 0);
    protected final ToolEntry trashItem7 = new ToolEntry(0, "trash7", 0, 0);
    protected final ToolEntry trashItem8 = new ToolEntry(0, "trash8", 0, 0);
    protected final ToolEntry trashItem9 = new ToolEntry(0, "trash9", 0, 0);
    protected final ToolEntry trashItem10 = new ToolEntry(0, "trash10", 0, 0);
    protected final ToolEntry trashItem11 = new ToolEntry(0, "trash11", 0, 0);
    protected final ToolEntry trashItem12 = new ToolEntry(0, "trash12", 0, 0);
    protected final ToolEntry trashItem13 = new ToolEntry(0, "trash13", 0, 0);
    protected final ToolEntry trashItem14 = new ToolEntry(0, "trash14", 0, 0);
    protected final ToolEntry trashItem15 = new ToolEntry(0, "trash15", 0, 0);
    protected final ToolEntry trashItem16 = new ToolEntry(0, "trash16", 0, 0);
    protected final ToolEntry trashItem17 = new ToolEntry(0, "trash17", 0, 0);

    public ToolRepository(Context context) {
    }

    public List getFilterItems() {
        if (filterItems.isEmpty()) {
            filterItems.add(filterItem1);
            filterItems.add(filterItem2);
            filterItems.add(filterItem3);
            filterItems.add(filterItem4);
            filterItems.add(filterItem5);
            filterItems.add(filterItem6);
            filterItems.add(filterItem7);
            filterItems.add(filterItem8);
            filterItems.add(filterItem9);
            filterItems.add(filterItem10);
            filterItems.add(filterItem11);
            filterItems.add(filterItem12);
            filterItems.add(filterItem13);
            filterItems.add(filterItem14);
            filterItems.add(filterItem15);
            filterItems.add(filterItem16);
            filterItems.add(filterItem17);
            filterItems.add(filterItem18);
        }
        return filterItems;
    }

    public List getSortItems() {
        if (sortItems.isEmpty()) {
            sortItems.add(sortItem1);
            sortItems.add(sortItem2);
            sortItems.add(sortItem3);
            sortItems.add(sortItem4);
            sortItems.add(sortItem5);
            sortItems.add(sortItem6);
            sortItems.add(sortItem7);
            sortItems.add(sortItem8);
            sortItems.add(sortItem9);
        }
        return sortItems;
    }

    public List getShareItems() {
        if (shareItems.isEmpty()) {
            shareItems.add(shareItem1);
            shareItems.add(shareItem2);
            shareItems.add(shareItem3);
            shareItems.add(shareItem4);
            shareItems.add(shareItem5);
            shareItems.add(shareItem6);
            shareItems.add(shareItem7);
            shareItems.add(shareItem8);
            shareItems.add(shareItem9);
            shareItems.add(shareItem10);
            shareItems.add(shareItem11);
            shareItems.add(shareItem12);
            shareItems.add(shareItem13);
            shareItems.add(shareItem14);
            shareItems.add(shareItem15);
            shareItems.add(shareItem16);
            shareItems.add(shareItem17);
            shareItems.add(shareItem18);
        }
        return shareItems;
    }

    public List getEditItems() {
        if (editItems.isEmpty()) {
            editItems.add(editItem1);
            editItems.add(editItem2);
            editItems.add(editItem3);
            editItems.add(editItem4);
            editItems.add(editItem5);
            editItems.add(editItem6);
            editItems.add(editItem7);
            editItems.add(editItem8);
            editItems.add(editItem9);
            editItems.add(editItem10);
            editItems.add(editItem11);
            editItems.add(editItem12);
            editItems.add(editItem13);
            editItems.add(editItem14);
        }
        return editItems;
    }

    public List getOtherItems() {
        if (otherItems.isEmpty()) {
            otherItems.add(otherItem1);
            otherItems.add(otherItem2);
            otherItems.add(otherItem3);
            otherItems.add(otherItem4);
            otherItems.add(otherItem5);
            otherItems.add(otherItem6);
            otherItems.add(otherItem7);
            otherItems.add(otherItem8);
            otherItems.add(otherItem9);
            otherItems.add(otherItem10);
        }
        return otherItems;
    }

    public List getViewItems() {
        if (viewItems.isEmpty()) {
            viewItems.add(viewItem1);
            viewItems.add(viewItem2);
            viewItems.add(viewItem3);
            viewItems.add(viewItem4);
            viewItems.add(viewItem5);
            viewItems.add(viewItem6);
            viewItems.add(viewItem7);
            viewItems.add(viewItem8);
            viewItems.add(viewItem9);
            viewItems.add(viewItem10);
            viewItems.add(viewItem11);
            viewItems.add(viewItem12);
            viewItems.add(viewItem13);
            viewItems.add(viewItem14);
            viewItems.add(viewItem15);
            viewItems.add(viewItem16);
        }
        return viewItems;
    }

    public List getToolItems() {
        if (toolItems.isEmpty()) {
            toolItems.add(toolItem1);
            toolItems.add(toolItem2);
            toolItems.add(toolItem3);
            toolItems.add(toolItem4);
            toolItems.add(toolItem5);
            toolItems.add(toolItem6);
            toolItems.add(toolItem7);
            toolItems.add(toolItem8);
            toolItems.add(toolItem9);
            toolItems.add(toolItem10);
            toolItems.add(toolItem11);
            toolItems.add(toolItem12);
            toolItems.add(toolItem13);
            toolItems.add(toolItem14);
        }
        return toolItems;
    }

    public List getMoreItems() {
        if (moreItems.isEmpty()) {
            moreItems.add(moreItem1);
            moreItems.add(moreItem2);
            moreItems.add(moreItem3);
            moreItems.add(moreItem4);
            moreItems.add(moreItem5);
            moreItems.add(moreItem6);
            moreItems.add(moreItem7);
            moreItems.add(moreItem8);
            moreItems.add(moreItem9);
            moreItems.add(moreItem10);
            moreItems.add(moreItem11);
            moreItems.add(moreItem12);
            moreItems.add(moreItem13);
            moreItems.add(moreItem14);
            moreItems.add(moreItem15);
            moreItems.add(moreItem16);
            moreItems.add(moreItem17);
            moreItems.add(moreItem18);
        }
        return moreItems;
    }

    public List getAlbumItems() {
        if (albumItems.isEmpty()) {
            albumItems.add(albumItem1);
            albumItems.add(albumItem2);
            albumItems.add(albumItem3);
            albumItems.add(albumItem4);
            albumItems.add(albumItem5);
            albumItems.add(albumItem6);
            albumItems.add(albumItem7);
            albumItems.add(albumItem8);
            albumItems.add(albumItem9);
            albumItems.add(albumItem10);
            albumItems.add(albumItem11);
            albumItems.add(albumItem12);
        }
        return albumItems;
    }

    public List getTrashItems() {
        if (trashItems.isEmpty()) {
            trashItems.add(trashItem1);
            trashItems.add(trashItem2);
            trashItems.add(trashItem3);
            trashItems.add(trashItem4);
            trashItems.add(trashItem5);
            trashItems.add(trashItem6);
            trashItems.add(trashItem7);
            trashItems.add(trashItem8);
            trashItems.add(trashItem9);
            trashItems.add(trashItem10);
            trashItems.add(trashItem11);
            trashItems.add(trashItem12);
            trashItems.add(trashItem13);
            trashItems.add(trashItem14);
            trashItems.add(trashItem15);
            trashItems.add(trashItem16);
            trashItems.add(trashItem17);
        }
        return trashItems;
    }

    /**
     * The mixed list shown first: the first entry of every group.
     */
    public List getDefaultMenuItems() {
        List<ToolEntry> list = new ArrayList<>();
        for (List group : new List[]{getEditItems(), getSortItems(), getTrashItems(), getMoreItems(), getFilterItems(), getOtherItems(), getAlbumItems()}) {
            list.add((ToolEntry) group.get(0));
        }
        return list;
    }

    /**
     * Mode 1 is the mixed list, 2 to 10 one group each; any other mode gives the other group.
     */
    public List getItems(int mode) {
        switch (mode) {
            case 1: return getDefaultMenuItems();
            case 2: return getToolItems();
            case 3: return getTrashItems();
            case 4: return getFilterItems();
            case 5: return getSortItems();
            case 6: return getShareItems();
            case 7: return getEditItems();
            case 8: return getViewItems();
            case 9: return getMoreItems();
            case 10: return getAlbumItems();
            default: return getOtherItems();
        }
    }

    public int getItemCount(int mode) {
        return getItems(mode).size();
    }

    /**
     * Every entry of every group, in group order.
     */
    public List loadAllItems(Context context) {
        List<ToolEntry> list = new ArrayList<>();
        for (int mode = 2; mode <= 10; mode++) {
            list.addAll(getItems(mode));
        }
        list.addAll(getOtherItems());
        return list;
    }

    /**
     * The filter the editor starts with: none.
     */
    public Filter getConfig() {
        return null;
    }
}
