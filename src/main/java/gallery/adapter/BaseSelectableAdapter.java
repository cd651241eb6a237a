/*
 * Adds selection, group reordering and a two-part layout to the section adapter: a group header at
 * 0 and group rows while groups exist, then an image header and image cells. selectionManager
 * tracks groups and editManager tracks images, and selectAll, enterEditMode and exitEditMode
 * change both before refreshing. onItemMove reorders groups after a drag and saves the new order
 * on a background thread. recyclerView and itemTouchHelper come from bindRecyclerView.
 */
package gallery.adapter;

import util.BackgroundExecutor;
import app.core.AppPrefs;
import favorite.FavoriteManager;

import android.view.LayoutInflater;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.filepaths.SelectionManager;
import app.listener.SelectionListener;
import app.filepaths.SelectionManager2;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.view.recyclerview.HeaderSizeProvider;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseSelectableAdapter extends BaseSectionAdapter implements HeaderSizeProvider, SlidingSelectLayout.SlidingSelectCallback, SelectionListener {
    protected BaseActivity activity;
    /**
     * Group entries; when the list is non-empty, adapter position 1 + i shows groups[i].
     */
    protected final List groups = new ArrayList<>();
    protected SelectionManager2 editManager;
    protected SelectionManager selectionManager;
    /**
     * pressedHandled, pressedPosition and pressedChecked carry one slide-select gesture from its
     * start to each range update.
     */
    protected boolean pressedHandled;
    // Counts the orders handed to the background; only the newest is written.
    private volatile int saveCount;
    protected int pressedPosition;
    protected boolean pressedChecked = false;
    protected RecyclerView recyclerView;
    protected LayoutInflater inflater;
    protected ItemTouchHelper itemTouchHelper;

    /**
     * true ticks every group and every image from getImages(), and false clears both; either way
     * both managers enter select mode first.
     */
    public void selectAll(boolean selectAll) {
        if (!this.selectionManager.isSelectMode()) {
            this.selectionManager.setSelectMode(true);
        }
        if (!selectAll) {
            this.selectionManager.clearSelection();
        } else {
            this.selectionManager.replaceSelection(this.groups);
        }
        if (!this.editManager.isSelectMode()) {
            this.editManager.setSelectMode(true);
        }
        if (!selectAll) {
            this.editManager.clearSelection();
        } else {
            this.editManager.setSelectedItems(getImages());
        }
        refreshSelection();
    }

    public List getGroups() {

        return this.groups;
    }

    public SelectionManager getSelectionManager() {

        return this.selectionManager;
    }

    public SelectionManager2 getEditManager() {

        return this.editManager;
    }

    /**
     * True for view type 1, which getItemViewType below gives to group rows.
     */
    public boolean isImageItem(int position) {

        return getItemViewType(position) == 1;
    }

    protected boolean isValidGroupIndex(int index) {

        return index < this.groups.size() && index > -1;
    }

    public void bindRecyclerView(RecyclerView recyclerView, ItemTouchHelper itemTouchHelper) {
        this.recyclerView = recyclerView;
        this.itemTouchHelper = itemTouchHelper;
    }

    @Override
    public abstract List getImages();

    public void enterEditMode() {
        this.editManager.setSelectMode(true);
        this.selectionManager.setSelectMode(true);
        refreshSelection();
    }

    public void exitEditMode() {
        this.editManager.setSelectMode(false);
        this.selectionManager.setSelectMode(false);
        refreshSelection();
    }

    @Override
    public void onItemMove(int from, int to) {
        // Adapter positions minus one give group indices, because the group header is at 0. A move
        // to or from a header or image position is ignored.
        int from2 = from - 1;
        int to2 = to - 1;
        if (isValidGroupIndex(from2) && isValidGroupIndex(to2)) {
            int i;
            // Adjacent swaps carry the item one step at a time: index 0 to 3 swaps (0,1), (1,2)
            // and (2,3), leaving the item at 3 and moving the other three up by one.
            if (from2 < to2) {
                int i2 = from2;
                while (true) {
                    i = i2;
                    if (i >= to2) {
                        break;
                    }
                    Collections.swap(this.groups, i, i + 1);
                    i2 = i + 1;
                }
            } else {
                if (from2 > to2) {
                    for (i = from2; i > to2; i--) {
                        Collections.swap(this.groups, i, i - 1);
                    }
                }
            }
            // The save runs on a background thread with a copy taken here, one save at a time and
            // only the newest.
            final List snapshot = new ArrayList(groups);
            final int save = ++saveCount;
            BackgroundExecutor.getInstance().execute(() -> {
                synchronized (BaseSelectableAdapter.this) {
                    if (save == saveCount) {
                        FavoriteManager.getInstance().saveGroupSort(snapshot);
                    }
                }
                // Every queued task writes sort type 4 to the preference, including tasks whose
                // save was skipped, and it does so outside the lock.
                AppPrefs.getInstance().setPrivateFolderSortType(4);
            });
        }
    }

    @Override
    public boolean isSectionHeader(int position) {
        // True at the two section-header positions. onBindViewHolder then routes those to
        // bindHeader.
        if (getItemViewType(position) == 2 || getItemViewType(position) == 3) {
            return true;
        }
        return false;
    }

    /**
     * 2 and 3 are the two header types, so onCreateViewHolder builds header holders for them.
     */
    @Override
    public boolean isGroupType(int itemViewType) {
        if (itemViewType == 2 || itemViewType == 3) {
            return true;
        }
        return false;
    }

    /**
     * 2 is the group header at 0, 1 covers group rows 1 to groups.size(), 3 is the image header
     * right after, and 4 covers image cells. With 3 groups: 0 is 2, 1 to 3 are 1, 4 is 3 and 5
     * onward are 4; with no groups, 0 is 3 and 1 onward are 4.
     */
    @Override
    public int getItemViewType(int position) {
        int offset = 0;
        if (!this.groups.isEmpty()) {
            if (position == 0) {
                return 2;
            }
            if (position <= this.groups.size()) {
                return 1;
            }
            offset = this.groups.size() + 1;
        }
        if (position - offset == 0) {
            return 3;
        }
        return 4;
    }
}
