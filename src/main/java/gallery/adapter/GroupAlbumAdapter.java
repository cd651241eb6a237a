/*
 * Drives a grid of albums in a RecyclerView. setData puts shortcut tiles at the top of the given
 * list, getItemViewType maps each position to a shortcut, album or group tile, and the inner
 * holders bind those tiles and handle taps. Selection state lives in the shared SelectionManager:
 * holders read it in updateState, and after each change refreshSelection rebinds every row with
 * the "check" payload so only selection visuals are redrawn. Long presses start selection mode
 * and, once attachRecyclerView has supplied an ItemTouchHelper, a drag. Each drag step reaches
 * onItemMove, which reorders the list and writes the order to MediaDatabase on a background
 * thread.
 */
package gallery.adapter;

import app.core.AppPrefs;
import app.core.GalleryConstants;
import app.core.ImageActions;
import app.core.StringUtils;
import app.core.ViewUtil;
import app.filepaths.AlbumUtils;
import app.filepaths.GridSettings;
import app.filepaths.SelectionManager;
import app.image.ImageLoader;
import app.resources.DimenRes;
import app.ids.LayoutIds;
import app.resources.ResourceIds;
import app.ids.StringIds;
import app.ids.ViewIds;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import util.BackgroundExecutor;
import database.MediaDatabase;
import app.storage.StorageUtils;
import app.listener.SelectionListener;

import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.activity.CleanMainActivity;
import com.prisario.gallery.activity.GroupListActivity;
import com.prisario.gallery.activity.PrivacyActivity;
import com.prisario.gallery.activity.RecentImageActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.ClickAnimImageView;
import com.prisario.gallery.view.GroupCoverView;
import com.prisario.gallery.view.recyclerview.DragSelectableItem;
import com.prisario.gallery.view.recyclerview.HeaderSizeProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class GroupAlbumAdapter extends HeaderRecyclerAdapter implements HeaderSizeProvider, SelectionListener {
    /**
     * Shared with the caller. It holds the select-mode flag and the checked entities, and setData
     * hands it each new list through retainSelection.
     */
    public final SelectionManager selectionController;
    private final BaseActivity activity;
    /**
     * Number of leading positions drawn as shortcut tiles. setData resets it to getSpanCount,
     * which equals the number of shortcuts it inserts (4 with the privacy tile, 3 without).
     */
    private int headerCount = 4;
    /**
     * Set together with itemTouchHelper by attachRecyclerView; until then a long press starts no
     * drag.
     */
    private RecyclerView recyclerView;
    private ItemTouchHelper itemTouchHelper;
    private OnItemActionListener listener;
    // Counts the orders handed to the background; only the newest is written.
    private volatile int saveCount;
    /**
     * The same list object the caller passed to setData, changed in place by setData and
     * onItemMove. It is null before setData, and most members read it without a check.
     */
    private List groupList;

    public GroupAlbumAdapter(BaseActivity baseActivity, SelectionManager selectionController) {
        this.activity = baseActivity;
        this.selectionController = selectionController;
    }

    /**
     * Accepts 0 through getItemCount() - 1, so onItemMove ignores drag targets outside the list.
     */
    private boolean isValidPosition(int position) {
        return position < getItemCount() && position > -1;
    }

    /**
     * Three when the privacy tab is hidden, otherwise four. This matches the number of shortcut
     * entries setData prepends, and headerCount takes this value.
     */
    public int getSpanCount() {
        return GalleryConstants.hidePrivacyTab ? 3 : 4;
    }

    /**
     * Counts entries whose id is not in isSpecialAlbum; for example, four shortcuts plus ten
     * albums gives 10. The loop walks a copy of the list, but the total is read from the live
     * list.
     */
    public int getVisibleItemCount() {
        int count = 0;
        Iterator it = new ArrayList(groupList).iterator();
        while (it.hasNext()) {
            if (isSpecialAlbum(((GroupEntity) it.next()).getAlbumId())) {
                count++;
            }
        }
        return this.groupList.size() - count;
    }

    // Entries that are shortcuts rather than real albums and cannot be selected.
    public boolean isSpecialAlbum(int albumId) {
        return albumId == 14 || albumId == 10 || albumId == 15 || albumId == 12 || albumId == 97
                || albumId == 99;
    }

    /**
     * Decides whether a group's long press may select the tile at this position. Positions past
     * the end, positions below getSpanCount (the shortcut slots), pinned entries and id 13 all
     * count as fixed. With four spans, index 2 returns true whatever entity it holds.
     */
    public boolean isFixedPosition(int index) {
        if (index >= this.groupList.size() || index < getSpanCount()) {
            return true;
        }
        GroupEntity entity = (GroupEntity) this.groupList.get(index);
        if (entity.isPin()) {
            return true;
        }
        return entity.getAlbumId() == 13;
    }

    /**
     * Uses the same test as getItemViewType, so these positions get shortcut tiles.
     */
    public boolean isHeaderPosition(int index) {
        return index < headerCount;
    }

    /**
     * With the "check" payload, bindContentViewHolder calls only updateState on album and group
     * holders instead of reloading covers. Every row is notified, and shortcut rows rebind fully
     * because they ignore payloads.
     */
    public void refreshSelection() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    /**
     * Reached from onViewRecycled. For album tiles, the cover view is passed to
     * ImageLoader.clearImage before the view is reused; other holder types are left as they are.
     */
    public void releaseViewHolder(HeaderViewHolder headerViewHolder) {
        if (headerViewHolder instanceof AlbumViewHolder) {
            ImageLoader.clearImage(this.activity, ((AlbumViewHolder) headerViewHolder).cover);
        }
    }

    /**
     * Mutates the caller's list: the first entry with id 6 and count 0 is dropped, then shortcut
     * entries are prepended. The break right after remove matters, because continuing the for-each
     * loop after a removal would throw ConcurrentModificationException.
     */
    public void setData(List entityList) {
        headerCount = getSpanCount();
        groupList = entityList;
        for (GroupEntity gnEntity : (List<GroupEntity>) entityList) {
            if (gnEntity.getAlbumId() == 6 && gnEntity.getCount() == 0) {
                groupList.remove(gnEntity);
                break;
            }
        }
        // Shortcut entries are inserted at the top of the list.
        groupList.add(0, new GroupEntity(97, activity.getString(StringIds.cleanTitle)));
        groupList.add(0, new GroupEntity(99, activity.getString(StringIds.collageAlbumName)));
        if (!GalleryConstants.hidePrivacyTab) {
            groupList.add(0, new GroupEntity(12, activity.getString(StringIds.privacyTitle)));
        }
        groupList.add(0, new GroupEntity(15, activity.getString(StringIds.recentTitle)));
        if (selectionController != null) {
            this.selectionController.retainSelection(this.groupList);
        }
        // A full rebind is needed because the prepended shortcuts shift every position.
        notifyDataSetChanged();
    }

    /**
     * Grows the tile to 105% over 100 ms when a drag picks it up and returns it to full size on
     * release.
     */
    public void animateScale(boolean z, View view) {
        float scale = z ? 1.05f : 1.0f;
        view.animate().scaleX(scale).scaleY(scale).setDuration(100L).start();
    }

    public void attachRecyclerView(RecyclerView recyclerView, ItemTouchHelper itemTouchHelper) {
        this.recyclerView = recyclerView;
        this.itemTouchHelper = itemTouchHelper;
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Moves an entry by adjacent swaps so the entries in between shift one place. Moving from 1 to
     * 3 swaps 1 with 2, then 2 with 3: the item lands at 3, and the old items 2 and 3 move to 1
     * and 2. Nothing happens if either index is out of range, while from == to still schedules a
     * save.
     */
    @Override
    public void onItemMove(int from, int to) {
        if (isValidPosition(from) && isValidPosition(to)) {
            if (from < to) {
                for (; from < to; from++) {
                    Collections.swap(this.groupList, from, from + 1);
                }
            } else if (from > to) {
                for (; from > to; from--) {
                    Collections.swap(this.groupList, from, from - 1);
                }
            }
            // Persist the new order off the UI thread, one save at a time and only the newest.
            final List snapshot = new ArrayList(this.groupList);
            final int save = ++this.saveCount;
            BackgroundExecutor.getInstance().execute(() -> {
                synchronized (GroupAlbumAdapter.this) {
                    if (save == GroupAlbumAdapter.this.saveCount) {
                        MediaDatabase.getInstance().setAlbumSortOrder(snapshot, GalleryConstants.albumScope);
                    }
                }
                // Runs even when the write was skipped: on the UI thread the album sort type is
                // set to 4 and all rows get the selection refresh.
                GroupAlbumAdapter.this.activity.runOnUiThread(() -> {
                    AppPrefs.getInstance().setAllAlbumSortType(4);
                    GroupAlbumAdapter.this.refreshSelection();
                });
            });
        }
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public int getItemViewType(int pos) {
        if (pos >= headerCount) {
            return ((GroupEntity) groupList.get(pos)).isPin() ? ((GroupEntity) groupList.get(pos)).isGroup() ? 5 : 1 : ((GroupEntity) groupList.get(pos)).isGroup() ? 5 : 1;
        }
        return 4;
    }

    @Override
    public int getHeaderHeight(RecyclerView recyclerView, int headerType) {
        int specHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int specWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int extra = 0;
        if (headerType == 2) {
            if (recyclerView.getChildCount() > 0) {
                View child = recyclerView.getChildAt(0);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (child != null && layoutManager != null) {
                    extra = layoutManager.getTopDecorationHeight(child) + layoutManager.getBottomDecorationHeight(child);
                }
            }
            return (int) (activity.getResources().getDimension(DimenRes.headerHeight) + extra);
        }
        View layout = activity.getLayoutInflater().inflate(LayoutIds.layoutAlbum, null);
        layout.measure(specHeight, specWidth);
        return recyclerView.getWidth() / GridSettings.getInstance().getColumnCount() + layout.getMeasuredHeight();
    }

    @Override
    public int getContentCount() {
        return this.groupList != null ? this.groupList.size() : 0;
    }

    @Override
    public void bindContentViewHolder(HeaderViewHolder headerViewHolder, int i, List list) {
        if (headerViewHolder instanceof AlbumViewHolder) {
            AlbumViewHolder albumViewHolder = (AlbumViewHolder) headerViewHolder;
            if (list != null && !list.isEmpty()) {
                albumViewHolder.updateState();
            } else {
                albumViewHolder.bindAlbum((GroupEntity) this.groupList.get(i));
            }
        } else if (headerViewHolder instanceof GroupViewHolder) {
            GroupViewHolder groupViewHolder = (GroupViewHolder) headerViewHolder;
            if (list != null && !list.isEmpty()) {
                groupViewHolder.updateState();
            } else {
                groupViewHolder.bindGroup((GroupEntity) this.groupList.get(i));
            }
        } else if (headerViewHolder instanceof SpecialViewHolder) {
            ((SpecialViewHolder) headerViewHolder).bindSpecial((GroupEntity) this.groupList.get(i));
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        releaseViewHolder((HeaderViewHolder) holder);
    }

    @Override
    public HeaderViewHolder createContentViewHolder(ViewGroup viewGroup, int i) {
        if (i == 4) {
            return new SpecialViewHolder(activity.getLayoutInflater().inflate(LayoutIds.layoutSpecial, viewGroup, false));
        }
        if (i == 1) {
            return new AlbumViewHolder(activity.getLayoutInflater().inflate(LayoutIds.layoutAlbum, viewGroup, false));
        }
        return new GroupViewHolder(activity.getLayoutInflater().inflate(LayoutIds.layoutGroup, viewGroup, false));
    }

    /**
     * Returns the live list, shortcuts included, not a copy.
     */
    public List getGroupList() {
        return this.groupList;
    }

    /**
     * Tile for a single album. bindAlbum sets entity, which updateState and the click handlers
     * read, so it must run first.
     */
    private class AlbumViewHolder extends HeaderViewHolder implements View.OnClickListener, View.OnLongClickListener,
            DragSelectableItem {
        GroupEntity entity;
        ImageView pinIcon;
        ColorImageView pinBackground;
        ColorImageView checkBox;
        ImageView videoIcon;
        ImageView encryptedIcon;
        ClickAnimImageView cover;
        TextView nameText;
        TextView countText;

        AlbumViewHolder(View view) {
            super(view);
            pinIcon = (ImageView) view.findViewById(ViewIds.pinIcon);
            pinBackground = (ColorImageView) view.findViewById(ViewIds.pinBackground);
            checkBox = (ColorImageView) view.findViewById(ViewIds.checkBox);
            checkBox.setLinkedView(view.findViewById(ViewIds.checkBoxBackground));
            videoIcon = (ImageView) view.findViewById(ViewIds.videoIcon);
            encryptedIcon = (ImageView) view.findViewById(ViewIds.encryptedIcon);
            cover = (ClickAnimImageView) view.findViewById(ViewIds.albumCover);
            nameText = (TextView) view.findViewById(ViewIds.nameText);
            countText = (TextView) view.findViewById(ViewIds.countText);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onItemReleased() {
            animateScale(false, itemView);
        }

        @Override
        public void onItemSelected() {
            animateScale(true, itemView);
        }

        /**
         * Entity is stored before updateState because updateState reads it. The video icon shows
         * only for id 3.
         */
        public void bindAlbum(GroupEntity gnEntity) {
            ImageLoader.loadGroupCover(activity, gnEntity, cover);
            videoIcon.setVisibility(gnEntity.getAlbumId() == 3 ? View.VISIBLE : View.GONE);
            countText.setText(StringUtils.formatCount(gnEntity.getCount()));
            nameText.setText(gnEntity.getBucketName());
            this.entity = gnEntity;
            updateState();
        }

        public boolean isAddressAlbum() {
            return this.entity.getAlbumId() == 6;
        }

        /**
         * Outside select mode, every album opens AlbumImageActivity. In select mode, special
         * entries and id 6 ignore taps. Other albums tell the listener, flip their selection
         * relative to the checkbox's current state, then refresh all rows.
         */
        @Override
        public void onClick(View unusedView) {
            cover.playClickAnimation();
            if (!selectionController.isSelectMode()) {
                if (entity.getAlbumId() == 6) {
                    AlbumImageActivity.start(activity, entity);
                } else {
                    AlbumImageActivity.start(activity, entity);
                }
            } else if (!isSpecialAlbum(entity.getAlbumId()) && !isAddressAlbum()) {
                if (listener != null) {
                    listener.onItemToggled(getAdapterPosition());
                }
                boolean newSelected = !checkBox.isSelected();
                GroupAlbumAdapter.this.selectionController.setSelected(this.entity, newSelected);
                refreshSelection();
            }
        }

        /**
         * A drag starts only when a helper is attached and no item animation is running. Select
         * mode is switched on for any tile, but special entries and id 6 are not selected and
         * return false, leaving the long click unconsumed. Other albums are selected and reported
         * to the listener. If select mode is already on, only the drag may start.
         */
        @Override
        public boolean onLongClick(View unusedView) {
            cover.playClickAnimation();
            if (itemTouchHelper != null && !recyclerView.getItemAnimator().isRunning()) {
                itemTouchHelper.startDrag(this);
            }
            if (!selectionController.isSelectMode()) {
                selectionController.setSelectMode(true);
                if (isSpecialAlbum(entity.getAlbumId()) || isAddressAlbum()) {
                    refreshSelection();
                    return false;
                } else {
                    selectionController.setSelected(this.entity, true);
                    refreshSelection();
                    if (listener != null) {
                        listener.onItemLongPressed(getAdapterPosition());
                    }
                }
            }
            return true;
        }

        /**
         * Pin marks follow isPin. encryptedIcon shows only for non-group, non-built-in entries
         * whose path is in extra storage while showSdLogo is set. In select mode, special entries
         * and id 6 are dimmed to 40% with no checkbox; other entries are opaque and show their
         * checked state. Alpha is reset on every call because holders are reused.
         */
        void updateState() {
            pinIcon.setVisibility(this.entity.isPin() ? View.VISIBLE : View.GONE);
            pinBackground.setVisibility(this.entity.isPin() ? View.VISIBLE : View.GONE);
            boolean z = !this.entity.isGroup() && GalleryConstants.showSdLogo && !AlbumUtils.isBuiltInAlbum(this.entity) && StorageUtils.isInExtraStorage(activity, this.entity.getPath());
            encryptedIcon.setVisibility(z ? View.VISIBLE : View.GONE);
            if (!selectionController.isSelectMode()) {
                checkBox.setVisibility(View.GONE);
                itemView.setAlpha(1.0f);
                return;
            }
            checkBox.setVisibility(View.VISIBLE);
            boolean isSelected = GroupAlbumAdapter.this.selectionController.isSelected(this.entity);
            checkBox.setSelected(isSelected);
            if (isSpecialAlbum(this.entity.getAlbumId()) || isAddressAlbum()) {
                itemView.setAlpha(0.4f);
                checkBox.setVisibility(View.GONE);
                return;
            }
            itemView.setAlpha(1.0f);
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setSelected(isSelected);
        }
    }

    /**
     * Tile for a group of albums, drawn from the covers of its albums through GroupCoverView.
     */
    private class GroupViewHolder extends HeaderViewHolder implements View.OnClickListener, View.OnLongClickListener,
            DragSelectableItem {
        GroupCoverView coverView;
        ImageView pinIcon;
        ColorImageView pinBackground;
        ColorImageView checkBox;
        TextView nameText;
        GroupEntity group;

        GroupViewHolder(View view) {
            super(view);
            coverView = (GroupCoverView) view.findViewById(ViewIds.groupCover);
            pinIcon = (ImageView) view.findViewById(ViewIds.pinIcon);
            pinBackground = (ColorImageView) view.findViewById(ViewIds.pinBackground);
            checkBox = (ColorImageView) view.findViewById(ViewIds.checkBox);
            checkBox.setLinkedView(view.findViewById(ViewIds.checkBoxBackground));
            nameText = (TextView) view.findViewById(ViewIds.nameText);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onItemReleased() {
            animateScale(false, itemView);
        }

        @Override
        public void onItemSelected() {
            animateScale(true, itemView);
        }

        /**
         * The group is stored before updateState reads it; the name is set last.
         */
        public void bindGroup(GroupEntity gnEntity) {
            group = gnEntity;
            coverView.bindCovers(activity, gnEntity.getCoverAlbumList());
            updateState();
            nameText.setText(gnEntity.getBucketName());
        }

        /**
         * Outside select mode, this opens the group list in the current albumScope. In select mode
         * it scrolls the tile into view when its position is known (not -1) and flips its
         * selection. Unlike album tiles, there is no special-id check and the listener is not
         * told.
         */
        @Override
        public void onClick(View unusedView) {
            coverView.playEnterAnimation();
            if (!selectionController.isSelectMode()) {
                GroupListActivity.start(activity, group, GalleryConstants.albumScope);
            } else {
                int position = getAdapterPosition();
                if (recyclerView != null && position >= 0) {
                    recyclerView.smoothScrollToPosition(position);
                }
                boolean newSelected = !checkBox.isSelected();
                GroupAlbumAdapter.this.selectionController.setSelected(this.group, newSelected);
                refreshSelection();
            }
        }

        /**
         * Drags start under the same rule as album tiles. When select mode is switched on, a fixed
         * position (see isFixedPosition) is not selected and returns false. Otherwise the group is
         * selected and scrolled into view 500 ms later, using the position captured at press time.
         */
        @Override
        public boolean onLongClick(View unusedView) {
            if (itemTouchHelper != null && !recyclerView.getItemAnimator().isRunning()) {
                itemTouchHelper.startDrag(this);
            }
            if (!selectionController.isSelectMode()) {
                selectionController.setSelectMode(true);
                if (GroupAlbumAdapter.this.isFixedPosition(getAdapterPosition())) {
                    refreshSelection();
                    return false;
                } else {
                    selectionController.setSelected(this.group, true);
                    refreshSelection();
                    int position = getAdapterPosition();
                    if (position >= 0) {
                        recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(position), 500L);
                    }
                }
            }
            return true;
        }

        /**
         * Unlike album tiles, there is no dimming or alpha reset here; the checkbox is simply
         * hidden outside select mode.
         */
        void updateState() {
            pinIcon.setVisibility(group.isPin() ? View.VISIBLE : View.GONE);
            pinBackground.setVisibility(group.isPin() ? View.VISIBLE : View.GONE);
            if (!selectionController.isSelectMode()) {
                checkBox.setVisibility(View.GONE);
            } else {
                checkBox.setVisibility(View.VISIBLE);
                boolean isSelected = GroupAlbumAdapter.this.selectionController.isSelected(group);
                checkBox.setSelected(isSelected);
            }
        }
    }

    /**
     * Shortcut tile. Its icon and label come from resources chosen by id, not from the entity's
     * name.
     */
    private class SpecialViewHolder extends HeaderViewHolder implements View.OnClickListener {
        ImageView icon;
        TextView label;
        GroupEntity entity;

        SpecialViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(ViewIds.specialIcon);
            label = (TextView) view.findViewById(ViewIds.specialLabel);
            itemView.setOnClickListener(this);
        }

        /**
         * Ids other than 12, 15, 99 and 97 leave the icon and label as the previous bind left
         * them.
         */
        public void bindSpecial(GroupEntity gnEntity) {
            entity = gnEntity;
            if (gnEntity.getAlbumId() == 12) {
                icon.setImageResource(ResourceIds.privacyIcon);
                label.setText(activity.getString(StringIds.privacyTitle));
            } else if (gnEntity.getAlbumId() == 15) {
                icon.setImageResource(ResourceIds.recentIcon);
                label.setText(activity.getString(StringIds.recentTitle));
            } else if (gnEntity.getAlbumId() == 99) {
                icon.setImageResource(ResourceIds.collageIcon);
                label.setText(activity.getString(StringIds.collageLabel));
            } else if (gnEntity.getAlbumId() == 97) {
                icon.setImageResource(ResourceIds.cleanIcon);
                label.setText(activity.getString(StringIds.cleanTitle));
            }
        }

        @Override
        public void onClick(View unusedView) {
            if (!selectionController.isSelectMode()) {
                if (entity.getAlbumId() == 12) {
                    PrivacyActivity.start(activity);
                } else if (entity.getAlbumId() == 99) {
                    if (!ViewUtil.isDoubleClick()) {
                        ImageActions.collageOrEdit(activity, new ArrayList());
                    }
                } else if (entity.getAlbumId() == 97) {
                    CleanMainActivity.start(activity);
                } else if (entity.getAlbumId() == 15) {
                    RecentImageActivity.start(activity);
                }
            }
        }
    }

    /**
     * Callbacks from album tiles, both given the adapter position. onItemLongPressed fires when a
     * long press switches on select mode and selects the tile; onItemToggled fires before a tap
     * flips a selection.
     */
    public interface OnItemActionListener {
        void onItemLongPressed(int index);

        void onItemToggled(int index);
    }
}
