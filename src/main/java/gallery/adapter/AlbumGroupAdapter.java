/*
 * Backs a grid of albums. Entries whose album id is 99 get their own view type and are left out of
 * selection, and every other entry is a grid cell showing its cover, name, count and badges. The
 * adapter holds the entry list and one SelectionManager, which both the cell holders and the
 * adapter's selection-mode methods read and write. A tap opens the album or toggles its selection,
 * and a long press starts selection mode. Each selection change ends with refreshSelection. Row
 * heights are reported through HeaderSizeProvider from getHeaderHeight.
 */
package gallery.adapter;

import com.prisario.gallery.view.recyclerview.HeaderSizeProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.ClickAnimImageView;

import app.core.GalleryConstants;
import app.core.StringUtils;
import app.filepaths.AlbumUtils;
import app.filepaths.SelectionManager;
import app.image.ImageLoader;
import res.Ids;
import res.Layouts;

import util.DensityUtils;
import app.storage.StorageUtils;

import java.util.ArrayList;
import java.util.List;

public class AlbumGroupAdapter extends BaseSectionAdapter implements HeaderSizeProvider {
    private static final int VIEW_TYPE_GROUP = 1;
    private static final int VIEW_TYPE_GROUP_ITEM = 2;
    /**
     * Shared by every GroupHolder and by the adapter-level selection methods; its select-mode flag
     * decides whether a tap opens an album or toggles it.
     */
    private final SelectionManager selectionManager;
    private final BaseGalleryActivity activity;
    /**
     * Passed unchanged to AlbumImageActivity.startWithType when a cell is tapped outside selection
     * mode.
     */
    private int sourceId;
    /**
     * Held by reference: setGroups stores the caller's list itself, not a copy.
     */
    private List groups = new ArrayList<>();

    public AlbumGroupAdapter(BaseGalleryActivity activity) {
        this.activity = activity;
        selectionManager = new SelectionManager();
    }

    /**
     * Forces selection mode on, then either empties the selection or selects every visible group;
     * entries with album id 99 are never selected here because getVisibleGroups drops them.
     */
    public void setSelectionMode(boolean selectAll) {
        if (!selectionManager.isSelectMode()) {
            selectionManager.setSelectMode(true);
        }
        if (!selectAll) {
            selectionManager.clearSelection();
        } else {
            selectionManager.replaceSelection(getVisibleGroups());
        }
        refreshSelection();
    }

    public List getVisibleGroups() {
        List result = new ArrayList<>();
        // Iterates over a snapshot, so the loop does not walk the caller-owned list that setGroups
        // keeps by reference.
        List current = new ArrayList<>(groups);
        for (GroupEntity entity : (List<GroupEntity>) current) {
            if (entity.getAlbumId() != 99) {
                result.add(entity);
            }
        }
        return result;
    }

    public SelectionManager getSelectionManager() {
        return selectionManager;
    }

    public void setGroups(List list) {
        this.groups = list;
        // In selection mode the selection is reconciled against the new visible groups before the
        // full redraw.
        if (selectionManager.isSelectMode()) {
            selectionManager.retainSelection(getVisibleGroups());
        }
        this.notifyDataSetChanged();
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public void enterSelectionMode() {
        selectionManager.setSelectMode(true);
        refreshSelection();
    }

    public void exitSelectionMode() {
        selectionManager.setSelectMode(false);
        refreshSelection();
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id names a slot rather than a particular album.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        GroupEntity groupEntity = (GroupEntity) groups.get(position);
        // Album id 99 is the only value that picks VIEW_TYPE_GROUP; every other entry is a grid
        // cell.
        if (groupEntity.getAlbumId() == 99) {
            return VIEW_TYPE_GROUP;
        }
        return VIEW_TYPE_GROUP_ITEM;
    }

    @Override
    public int getHeaderHeight(RecyclerView recyclerView, int position) {
        // Header rows are 36dp plus the top and bottom decoration of the first attached child, or
        // just 36dp when no child is attached or no layout manager is set.
        if (isHeaderPosition(position)) {
            int extra = 0;
            if (recyclerView.getChildCount() > 0) {
                View child = recyclerView.getChildAt(0);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (child != null && layoutManager != null) {
                    extra = layoutManager.getTopDecorationHeight(child) + layoutManager.getBottomDecorationHeight(child);
                }
            }
            return DensityUtils.dp2px(activity, 36f) + extra;
        }
        // With UNSPECIFIED specs, the freshly inflated cell measures at the size it asks for.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        View child = activity.getLayoutInflater().inflate(Layouts.album_group_grid_item, null);
        child.measure(widthSpec, heightSpec);
        // A freshly inflated cell is measured on every call; the height is one third of the list
        // width plus that measured height, e.g. a 1080px-wide list and a 150px cell give 360 + 150
        // = 510.
        return recyclerView.getWidth() / 3 + child.getMeasuredHeight();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof GroupHolder) {
            GroupHolder holder1 = (GroupHolder) holder;
            // Releases the cover image through ImageLoader before the holder is reused for another
            // album.
            ImageLoader.clearImage(activity, holder1.cover);
        }
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position, List payloads) {
        if (holder instanceof GroupHolder) {
            GroupHolder groupHolder = (GroupHolder) holder;
            // A non-empty payload means only state changed, so pin, badge and check views are
            // refreshed without reloading the cover or texts.
            if (payloads != null && !payloads.isEmpty()) {
                groupHolder.updateState();
            } else {
                groupHolder.bind((GroupEntity) groups.get(position));
            }
        }
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder, int position, List payloads) {
        if (holder instanceof HeaderHolder) {
            HeaderHolder holder1 = (HeaderHolder) holder;
            // Header rows hold no state-dependent views, so payload-only updates leave them
            // untouched.
            if (payloads == null || payloads.isEmpty()) {
                holder1.bindName((GroupEntity) groups.get(position));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new GroupHolder(activity.getLayoutInflater().inflate(Layouts.album_group_grid_item, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent, int viewType) {
        return new HeaderHolder(activity.getLayoutInflater().inflate(Layouts.album_group_list_header, parent, false));
    }


    /**
     * Grid cell for one album; it keeps the bound GroupEntity so clicks and updateState act on
     * that album.
     */
    private class GroupHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ClickAnimImageView cover;
        ImageView pinIcon;
        ColorImageView pinBackground;
        ColorImageView checkBox;
        ImageView typeIcon;
        TextView nameText;
        TextView countText;
        GroupEntity group;

        GroupHolder(View view) {
            super(view);
            cover = view.findViewById(Ids.cover);
            pinIcon = view.findViewById(Ids.pin_icon);
            pinBackground = view.findViewById(Ids.pin_icon_background);
            checkBox = view.findViewById(Ids.check_box);
            checkBox.setLinkedView(view.findViewById(Ids.overlay));
            typeIcon = view.findViewById(Ids.type_badge);
            nameText = view.findViewById(Ids.name);
            countText = view.findViewById(Ids.count);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public void bind(GroupEntity entity) {
            ImageLoader.loadGroupCover(activity, entity, cover);
            countText.setText(StringUtils.formatCount(entity.getCount()));
            nameText.setText(entity.getBucketName());
            // group must be assigned before updateState, which reads it.
            group = entity;
            updateState();
        }

        /**
         * Requires bind to have run at least once for this holder, since every check reads group.
         */
        void updateState() {
            pinIcon.setVisibility(group.isPin() ? View.VISIBLE : View.GONE);
            pinBackground.setVisibility(group.isPin() ? View.VISIBLE : View.GONE);
            // The badge shows only when the global flag is on, the album is not built in, it has a
            // path, and that path lies on extra storage; the empty-path test runs before the
            // storage lookup.
            boolean showTypeBadge = GalleryConstants.showSdLogo && !AlbumUtils.isBuiltInAlbum(group) && !TextUtils.isEmpty(group.getPath()) && StorageUtils.isInExtraStorage(activity, group.getPath());
            typeIcon.setVisibility(showTypeBadge ? View.VISIBLE : View.GONE);
            if (selectionManager.isSelectMode()) {
                boolean selected = selectionManager.isSelected(group);
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setSelected(selected);
            } else {
                checkBox.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            cover.playClickAnimation();
            if (!selectionManager.isSelectMode()) {
                AlbumImageActivity.startWithType(activity, group, sourceId);
                return;
            }
            // The new state is the inverse of what the check box shows now, so each tap flips it.
            boolean selected = !checkBox.isSelected();
            selectionManager.setSelected(group, selected);
            refreshSelection();
        }

        @Override
        public boolean onLongClick(View v) {
            cover.playClickAnimation();
            // In selection mode a long press only animates; returning true consumes the event so
            // no click follows it.
            if (!selectionManager.isSelectMode()) {
                selectionManager.setSelectMode(true);
                selectionManager.setSelected(group, true);
                refreshSelection();
            }
            return true;
        }
    }

    /**
     * Static because it needs no adapter state; it shows only the entry's bucket name.
     */
    private static class HeaderHolder extends RecyclerView.ViewHolder {
        TextView nameText;

        HeaderHolder(View view) {
            super(view);
            nameText = view.findViewById(Ids.title);
        }

        void bindName(GroupEntity entity) {
            nameText.setText(entity.getBucketName());
        }
    }
}
