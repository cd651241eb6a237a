/*
 * Shows a reorderable list that mixes album rows and group rows, with a select mode and per-mode
 * restrictions. Each item is a GroupEntity. Its isGroup flag picks view type 5, which becomes a
 * GroupCoverHolder, or view type 1, which becomes an AlbumHolder. Both holders read the adapter's
 * mode, its SelectionManager and its RecyclerView. A drag that starts on a row's handle goes
 * through ItemTouchHelper into onItemMove, which reorders items, saves the order in MediaDatabase
 * and records a sort type in AppPrefs. Selection changes call refreshSelection, which redraws
 * every row with a "check" payload instead of fully rebinding it.
 */
package gallery.adapter;

import app.core.AppPrefs;
import app.core.GalleryConstants;
import app.core.StringUtils;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.activity.GroupListActivity;
import com.prisario.gallery.activity.GroupOperationActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.GroupCoverView;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.HeaderSizeProvider;
import com.prisario.gallery.view.recyclerview.DragSelectableItem;

import app.filepaths.SelectionManager;
import app.filepaths.AlbumUtils;

import util.ToastUtils;
import app.storage.StorageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.resources.ResourceIdsGroupG;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.image.ImageLoader;
import database.MediaDatabase;
import event.EventBus;
import event.RefreshEvent2;
import app.listener.SelectionListener;

public class GroupListAdapter extends HeaderRecyclerAdapter implements HeaderSizeProvider, SelectionListener {
    private final ItemTouchHelper itemTouchHelper;
    private final BaseActivity activity;
    private final SelectionManager selectionManager;
    /**
     * Display mode read by both holders: 0 lets the drag handle show while selecting, 1 dims group
     * checkboxes and disables empty groups, 2 makes album rows inert and dimmed.
     */
    private final int mode;
    private final GalleryRecyclerView recyclerView;
    /**
     * Groups that GroupCoverHolder.computeDisabled checks against. It is read only when a group
     * row is bound, so setGroups has to run before binding for disabled states to apply.
     */
    private List groups;
    /**
     * Rows in display order, each one a GroupEntity. View types, binding and drag reordering all
     * index this list. setItems refills it in place rather than replacing the reference, so a list
     * from getItems stays live.
     */
    private final List items = new ArrayList();

    public GroupListAdapter(BaseActivity activity, ItemTouchHelper itemTouchHelper, GalleryRecyclerView recyclerView, SelectionManager selectionManager, int mode) {
        this.activity = activity;
        this.itemTouchHelper = itemTouchHelper;
        this.recyclerView = recyclerView;
        this.selectionManager = selectionManager;
        this.mode = mode;
    }

    private boolean isValidPosition(int position) {
        return position < getItemCount() && position > -1;
    }

    public List getItems() {
        return items;
    }

    /**
     * The non-empty payload makes bindContentViewHolder call refreshView only, so checkboxes and
     * handles update without reloading covers.
     */
    public void refreshSelection() {
        this.notifyItemRangeChanged(0, this.getItemCount(), "check");
    }

    /**
     * Cancels the cover load for album rows so a recycled view is not filled late by an image
     * meant for its old album; group rows are left alone here.
     */
    public void recycleHolder(HeaderViewHolder holder) {
        if (holder instanceof AlbumHolder) {
            AlbumHolder albumHolder = (AlbumHolder) holder;
            ImageLoader.clearImage(this.activity, albumHolder.coverImage);
        }
    }

    public void setItems(List items) {
        this.items.clear();
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    public void setGroups(List groups) {
        this.groups = groups;
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Moves the item by swapping neighbours one step at a time, so every item in between
        // shifts by one. For example, moving from 1 to 3 swaps 1 with 2, then 2 with 3, which
        // turns [A,B,C,D] into [A,C,D,B].
        if (this.isValidPosition(fromPosition) && this.isValidPosition(toPosition)) {
            int next;
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i = next) {
                    next = i + 1;
                    Collections.swap(this.items, i, next);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(this.items, i, i - 1);
                }
            }
            // persist the new order and remember the sort type for this data type
            int dataType = GalleryConstants.defaultDataType;
            // Only GroupListActivity supplies its own data type. Any other host uses the default,
            // and that choice also decides which preference receives the sort type below.
            if (this.activity instanceof GroupListActivity) {
                dataType = ((GroupListActivity) this.activity).getDataType();
            }
            // This write runs on every onItemMove call, so a drag across several rows saves the
            // order once per step.
            MediaDatabase.getInstance().setAlbumSortOrder(this.items, dataType);
            if (dataType == GalleryConstants.defaultDataType) {
                AppPrefs.getInstance().setAllAlbumSortType(4);
            } else {
                AppPrefs.getInstance().setAlbumSortType(4);
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 5 marks a group row and 1 an album row; createContentViewHolder uses the same pair
        // to pick the layout and holder.
        if (((GroupEntity) this.items.get(position)).isGroup()) {
            return 5;
        }
        return 1;
    }

    @Override
    public HeaderViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 5) {
            View v = this.activity.getLayoutInflater().inflate(ResourceIdsGroupG.groupItem, parent, false);
            return new GroupCoverHolder(v);
        }
        View v = this.activity.getLayoutInflater().inflate(ResourceIdsGroupG.albumItem, parent, false);
        return new AlbumHolder(v);
    }

    /**
     * Pinned entries cannot be dragged. Negative positions, which RecyclerView reports for a
     * holder no longer in the adapter, return false instead of indexing the list.
     */
    public boolean isMovable(int position) {
        if (position < 0) {
            return false;
        }
        return !((GroupEntity) this.items.get(position)).isPin();
    }

    @Override
    public int getHeaderHeight(RecyclerView parent, int position) {
        // Estimates a row height without a bound holder. It inflates a fresh album layout,
        // measures it unconstrained and adds the first visible child's top and bottom decoration.
        // The position is ignored. For example, a measured 200 px with 8 px of decoration above
        // and below gives 216.
        int margin = 0;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int childCount = parent.getChildCount();
        if (childCount > 0) {
            View v = parent.getChildAt(0);
            RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
            if (v != null && layoutManager != null) {
                margin = layoutManager.getTopDecorationHeight(v) + layoutManager.getBottomDecorationHeight(v);
            }
        }
        // Inflated with no parent, so layout params on the XML root are not applied; a new view is
        // inflated on every call.
        View view = this.activity.getLayoutInflater().inflate(ResourceIdsGroupG.albumItem, null);
        view.measure(widthSpec, heightSpec);
        return view.getMeasuredHeight() + margin;
    }

    @Override
    public int getContentCount() {
        return this.items.size();
    }

    @Override
    public void bindContentViewHolder(HeaderViewHolder holder, int position, List payloads) {
        if (holder instanceof AlbumHolder) {
            AlbumHolder albumHolder = (AlbumHolder) holder;
            // A payload, as sent by refreshSelection, means only selection-dependent views change,
            // so the cover is not reloaded.
            if (payloads != null && !payloads.isEmpty()) {
                albumHolder.refreshView();
            } else {
                albumHolder.bind((GroupEntity) this.items.get(position));
            }
        }
        if (holder instanceof GroupCoverHolder) {
            GroupCoverHolder coverHolder = (GroupCoverHolder) holder;
            if (payloads != null && !payloads.isEmpty()) {
                coverHolder.refreshView();
            } else {
                coverHolder.bind((GroupEntity) this.items.get(position));
            }
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleHolder((HeaderViewHolder) holder);
    }

    /**
     * Row for one album. A click shows a tip, toggles selection or opens the album, depending on
     * mode and select state. A long click starts select mode. Pressing the drag handle starts a
     * reorder.
     */
    private class AlbumHolder extends HeaderViewHolder implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, DragSelectableItem {
        AppCompatImageView coverImage;
        TextView nameText;
        ImageView typeIcon;
        TextView countText;
        ImageView moreButton;
        GroupEntity album;
        ColorImageView checkBox;
        ColorImageView pinBadge;
        ImageView pinIcon;

        AlbumHolder(View view) {
            super(view);
            this.coverImage = (AppCompatImageView) view.findViewById(ResourceIds2.albumCover);
            this.pinIcon = (ImageView) view.findViewById(ResourceIds2.pinIcon);
            this.pinBadge = (ColorImageView) view.findViewById(ResourceIds2.pinBadge);
            this.typeIcon = (ImageView) view.findViewById(ResourceIds2.albumTypeIcon);
            this.checkBox = (ColorImageView) view.findViewById(ResourceIds2.albumCheck);
            this.checkBox.setLinkedView(view.findViewById(ResourceIds2.albumCheckTint));
            this.nameText = (TextView) view.findViewById(ResourceIds2.albumName);
            this.countText = (TextView) view.findViewById(ResourceIds2.albumCount);
            this.moreButton = (ImageView) view.findViewById(ResourceIds2.dragHandle);
            this.moreButton.setOnTouchListener(this);
            this.itemView.setOnClickListener(this);
            this.itemView.setOnLongClickListener(this);
        }

        @Override
        public void onItemSelected() {
            // Posts a RefreshEvent2 when this row is reported as picked up; the release callback
            // does nothing.
            EventBus.getInstance().post(new RefreshEvent2());
        }

        @Override
        public void onItemReleased() {
        }

        public void bind(GroupEntity album) {
            this.album = album;
            this.coverImage.setBackgroundResource(ResourceIds.albumCoverBackground);
            this.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.loadGroupCover(GroupListAdapter.this.activity, album, this.coverImage);
            // refreshView must run after album is assigned, because it reads the pin and storage
            // state from that field.
            this.refreshView();
            this.nameText.setText(album.getBucketName());
            this.countText.setText(StringUtils.formatCount(album.getCount()));
        }

        @Override
        public void onClick(View view) {
            // In mode 2 album rows are inert: a tip is shown and the selection is never touched.
            if (GroupListAdapter.this.mode == 2) {
                ToastUtils.show(GroupListAdapter.this.activity, ResourceIds3.itemUnavailableTip);
            } else if (GroupListAdapter.this.selectionManager.isSelectMode()) {
                int position = this.getAdapterPosition();
                if (GroupListAdapter.this.recyclerView != null && position >= 0) {
                    GroupListAdapter.this.recyclerView.smoothScrollToPosition(position);
                }
                // The new state is the inverse of what the checkbox currently shows rather than a
                // fresh query of the manager; refreshSelection then redraws every row.
                boolean isSelected = !this.checkBox.isSelected();
                GroupListAdapter.this.selectionManager.setSelected(this.album, isSelected);
                GroupListAdapter.this.refreshSelection();
            } else {
                AlbumImageActivity.start(GroupListAdapter.this.activity, this.album);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (GroupListAdapter.this.mode == 2) {
                return true;
            }
            // A long click only starts select mode. When select mode is already on, it does
            // nothing but still returns true, so no click follows.
            if (!GroupListAdapter.this.selectionManager.isSelectMode()) {
                GroupListAdapter.this.selectionManager.setSelectMode(true);
                GroupListAdapter.this.selectionManager.setSelected(this.album, true);
                GroupListAdapter.this.refreshSelection();
                int position = this.getAdapterPosition();
                if (position >= 0) {
                    // Scrolls 500 ms later to the position captured at long-click time, after the
                    // full-range refresh has been posted.
                    GroupListAdapter.this.recyclerView.postDelayed(() -> GroupListAdapter.this.recyclerView.smoothScrollToPosition(position), 500L);
                }
            }
            return true;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only ACTION_DOWN on the drag handle is consumed. It starts a drag unless
            // recyclerView reports isThumbPress or an item animation is running, and the down
            // event is swallowed either way.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!GroupListAdapter.this.recyclerView.isThumbPress() && !GroupListAdapter.this.recyclerView.getItemAnimator().isRunning()) {
                    GroupListAdapter.this.itemTouchHelper.startDrag(AlbumHolder.this);
                }
                return true;
            }
            return false;
        }

        void refreshView() {
            // The drag handle appears only in select mode under mode 0, so reordering can only be
            // reached there.
            this.moreButton.setVisibility(GroupListAdapter.this.selectionManager.isSelectMode() && GroupListAdapter.this.mode == 0 ? View.VISIBLE : View.GONE);
            if (GroupListAdapter.this.mode == 2) {
                // Dims the whole row in mode 2 to match its inert click handling.
                this.itemView.setAlpha(0.4f);
            }
            this.pinIcon.setVisibility(this.album.isPin() ? View.VISIBLE : View.GONE);
            this.pinBadge.setVisibility(this.album.isPin() ? View.VISIBLE : View.GONE);
            // The storage badge needs three conditions: the global showSdLogo flag, an album that
            // AlbumUtils does not treat as built-in, and a path that StorageUtils places on extra
            // storage.
            boolean isSetting = GalleryConstants.showSdLogo && !AlbumUtils.isBuiltInAlbum(this.album) && StorageUtils.isInExtraStorage(activity, this.album.getPath());
            this.typeIcon.setVisibility(isSetting ? View.VISIBLE : View.GONE);
            if (GroupListAdapter.this.selectionManager.isSelectMode()) {
                this.checkBox.setVisibility(View.VISIBLE);
                boolean isSelected = GroupListAdapter.this.selectionManager.isSelected(this.album);
                this.checkBox.setSelected(isSelected);
            } else {
                this.checkBox.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Row for a group of albums, drawn with a multi-cover view. Unlike album rows, it has a
     * disabled flag, computed at bind time, that blocks clicks and long clicks.
     */
    private class GroupCoverHolder extends HeaderViewHolder implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, DragSelectableItem {
        private boolean disabled;
        ImageView moreButton;
        GroupEntity group;
        GroupCoverView coverView;
        ColorImageView pinBadge;
        ImageView pinIcon;
        TextView nameText;
        ColorImageView checkBox;

        GroupCoverHolder(View view) {
            super(view);
            this.coverView = (GroupCoverView) view.findViewById(ResourceIds2.groupCover);
            this.pinIcon = (ImageView) view.findViewById(ResourceIds2.pinIcon);
            this.pinBadge = (ColorImageView) view.findViewById(ResourceIds2.pinBadge);
            this.checkBox = (ColorImageView) view.findViewById(ResourceIds2.albumCheck);
            this.checkBox.setLinkedView(view.findViewById(ResourceIds2.albumCheckTint));
            this.nameText = (TextView) view.findViewById(ResourceIds2.albumName);
            this.moreButton = (ImageView) view.findViewById(ResourceIds2.dragHandle);
            this.moreButton.setOnTouchListener(this);
            this.itemView.setOnClickListener(this);
            this.itemView.setOnLongClickListener(this);
        }

        @Override
        public void onItemSelected() {
            EventBus.getInstance().post(new RefreshEvent2());
        }

        @Override
        public void onItemReleased() {
        }

        public void bind(GroupEntity group) {
            this.group = group;
            // disabled is computed once per bind. Later refreshView calls reuse it, so a change to
            // groups or mode only shows after a rebind.
            this.disabled = this.computeDisabled();
            this.coverView.bindCovers(GroupListAdapter.this.activity, group.getCoverAlbumList());
            this.refreshView();
            this.nameText.setText(group.getBucketName());
        }

        @Override
        public void onClick(View view) {
            if (this.disabled) {
                // Mode 1 gets its own tip text; any other mode shows the same tip as inert album
                // rows.
                ToastUtils.show(GroupListAdapter.this.activity, GroupListAdapter.this.mode == 1 ? ResourceIds3.groupUnavailableTip : ResourceIds3.itemUnavailableTip);
            } else if (GroupListAdapter.this.selectionManager.isSelectMode() && GroupListAdapter.this.mode != 1) {
                int position = this.getAdapterPosition();
                if (GroupListAdapter.this.recyclerView != null && position >= 0) {
                    GroupListAdapter.this.recyclerView.smoothScrollToPosition(position);
                }
                boolean isSelected = !this.checkBox.isSelected();
                GroupListAdapter.this.selectionManager.setSelected(this.group, isSelected);
                GroupListAdapter.this.refreshSelection();
            } else {
                // Opening depends on the host: GroupListActivity switches to the group,
                // GroupOperationActivity enters it, and any other host ignores the click.
                if (GroupListAdapter.this.activity instanceof GroupListActivity) {
                    ((GroupListActivity) GroupListAdapter.this.activity).switchGroup(this.group);
                } else if (GroupListAdapter.this.activity instanceof GroupOperationActivity) {
                    ((GroupOperationActivity) GroupListAdapter.this.activity).enterGroup(this.group);
                }
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // Disabled rows, mode 2 and an already active select mode all leave the long click
            // consumed but without effect.
            if (!this.disabled && GroupListAdapter.this.mode != 2 && !GroupListAdapter.this.selectionManager.isSelectMode()) {
                GroupListAdapter.this.selectionManager.setSelectMode(true);
                GroupListAdapter.this.selectionManager.setSelected(this.group, true);
                GroupListAdapter.this.refreshSelection();
                int position = this.getAdapterPosition();
                if (position >= 0) {
                    GroupListAdapter.this.recyclerView.postDelayed(() -> GroupListAdapter.this.recyclerView.smoothScrollToPosition(position), 500L);
                }
            }
            return true;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!GroupListAdapter.this.recyclerView.isThumbPress() && !GroupListAdapter.this.recyclerView.getItemAnimator().isRunning()) {
                    GroupListAdapter.this.itemTouchHelper.startDrag(GroupCoverHolder.this);
                }
                return true;
            }
            return false;
        }

        boolean computeDisabled() {
            // An empty group is disabled only in mode 1. Otherwise a group is disabled when
            // AlbumUtils.containsGroup finds it in groups; for example, a group with count 0 in
            // mode 0 stays enabled unless it is listed.
            if (GroupListAdapter.this.mode == 1 && this.group.getCount() == 0) {
                return true;
            }
            return AlbumUtils.containsGroup(GroupListAdapter.this.groups, this.group);
        }

        void refreshView() {
            this.moreButton.setVisibility(GroupListAdapter.this.selectionManager.isSelectMode() && GroupListAdapter.this.mode == 0 ? View.VISIBLE : View.GONE);
            // Alpha is set in both branches, so a recycled row that was disabled before returns to
            // full opacity.
            if (this.disabled) {
                this.itemView.setAlpha(0.4f);
            } else {
                this.itemView.setAlpha(1f);
            }
            if (GroupListAdapter.this.mode == 1) {
                this.checkBox.setAlpha(0.4f);
            }
            this.pinIcon.setVisibility(this.group.isPin() ? View.VISIBLE : View.GONE);
            this.pinBadge.setVisibility(this.group.isPin() ? View.VISIBLE : View.GONE);
            if (GroupListAdapter.this.selectionManager.isSelectMode()) {
                this.checkBox.setVisibility(View.VISIBLE);
                boolean isSelected = GroupListAdapter.this.selectionManager.isSelected(this.group);
                this.checkBox.setSelected(isSelected);
            } else {
                this.checkBox.setVisibility(View.GONE);
            }
        }
    }
}
