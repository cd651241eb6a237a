/*
 * Shows image entities in a grid split by group rows, adding select-mode checks and drag-to-select
 * on top of BaseSectionAdapter's items list. onSlideStart and onRangeSelected use the RecyclerView
 * stored by setLayouts, so setLayouts must be called before any drag. When an image holder changes
 * a check, it writes SelectionManager2, repaints itself and notifies its group row so the
 * all-selected box is recomputed. A drag begins in onSlideStart, which fixes the anchor and the
 * target state. onRangeSelected then applies that state to the visible items in the dragged range.
 */
package gallery.adapter;

import com.prisario.gallery.view.recyclerview.HeaderSizeProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.ImageFileUtils;
import app.core.TimeFormatUtil;
import app.core.ToastUtil;

import com.prisario.gallery.activity.SearchActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.BaseImageEntity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import app.filepaths.GridSettings;
import app.filepaths.SelectionManager2;

import util.DensityUtils;
import app.util.FileUtils;

import event.EventBus;
import event.EventKey;

import app.resources.DimenRes;
import app.ids.LayoutIds;
import app.resources.ResourceIds2;
import app.ids.StringIds;

import app.image.ImageLoader;

import widget.ImageItemView;

import java.util.List;

/**
 * A sectioned grid adapter. Group rows become header holders and image rows become
 * ImageViewHolders, and selection lives in SelectionManager2. It also drives sliding multi-select.
 */
public class SelectableImageAdapter extends BaseSectionAdapter implements
        HeaderSizeProvider, SlidingSelectLayout.SlidingSelectCallback {

    private final SelectionManager2 selectionManager;
    private SlidingSelectLayout selectLayout;
    private final GroupEntity group;
    private RecyclerView recyclerView;
    private final BaseActivity activity;
    /**
     * Set by a long press that enters select mode and cleared by onSlideStart; while set,
     * onRangeSelected leaves the item at lastPosition unchanged.
     */
    private boolean pendingScroll;
    /**
     * Anchor adapter position of the current drag, recorded in onSlideStart.
     */
    private int lastPosition;
    /**
     * State a drag applies: the opposite of the anchor's check when the drag began.
     */
    private boolean selectTarget;

    public SelectableImageAdapter(BaseActivity activity, GroupEntity entity) {
        selectTarget = false;
        this.activity = activity;
        this.group = entity;
        this.selectionManager = new SelectionManager2();
    }

    public void setLayouts(SlidingSelectLayout layout, RecyclerView recycler) {
        if (layout != null) {
            this.selectLayout = layout;
            this.selectLayout.setSelectCallback(this);
            this.selectionManager.setSlidingLayout(this.selectLayout);
        }
        // With no RecyclerView given, it is looked up inside selectLayout, so a non-null layout is
        // needed in that case.
        if (recycler == null) {
            recycler = this.selectLayout.findViewById(ResourceIds2.recyclerView);
        }
        this.recyclerView = recycler;
    }

    /**
     * Always leaves select mode on. true selects every image from getImages() and false clears the
     * selection; only exitSelectMode turns the mode off.
     */
    public void setSelectMode(boolean selectMode) {
        if (!this.selectionManager.isSelectMode()) {
            this.selectionManager.setSelectMode(true);
        }
        if (!selectMode) {
            this.selectionManager.clearSelection();
        } else {
            this.selectionManager.setSelectedItems(getImages());
        }
        refreshSelection();
    }

    public List getDataList() {
        return items;
    }

    public SelectionManager2 getSelection() {
        return this.selectionManager;
    }

    // view types 1 and 3 are group rows, 3 being the first group
    @Override
    public boolean isGroupType(int type) {
        return type == 1 || type == 3;
    }

    @Override
    public boolean isSectionHeader(int position) {
        return getItemViewType(position) == 1 || getItemViewType(position) == 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Header positions get a sentinel type. Otherwise an entity whose isValid() is false gets
        // type 2, the first row after the headers gets type 3, and any other row gets type 1.
        if (isHeaderPosition(position)) {
            return 19491001;
        }
        BaseImageEntity entity = null;
        // A row that is not a BaseImageEntity, or an index out of range, leaves entity null, so
        // the row falls through to type 3 or 1.
        try {
            entity = (BaseImageEntity) items.get(position - getHeaderCount());
        } catch (Exception ignored) {
        }
        if (entity != null && !entity.isValid()) {
            return 2;
        }
        if (position - getHeaderCount() == 0) {
            return 3;
        }
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(new ImageItemView(parent.getContext()));
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent, int viewType) {
        return new GroupViewHolder(activity.getLayoutInflater().inflate(LayoutIds.groupHeader, parent, false));
    }

    @Override
    public int getHeaderHeight(RecyclerView parent, int viewType) {
        // Group rows add the top and bottom decoration of the first laid-out child. The first
        // group row is 40 dp plus that, and other group rows use the group header dimension.
        if (isGroupType(viewType)) {
            int extra = 0;
            if (parent.getChildCount() > 0) {
                View child = parent.getChildAt(0);
                RecyclerView.LayoutManager lm = parent.getLayoutManager();
                if (child != null && lm != null) {
                    extra = lm.getTopDecorationHeight(child)
                            + lm.getBottomDecorationHeight(child);
                }
            }
            if (viewType == 3) {
                final int headerHeight = DensityUtils.dp2px(activity,40.0f);
                return headerHeight + extra;
            }
            return (int) (activity.getResources().getDimension(DimenRes.groupHeaderHeight)
                    + extra);
        }
        // Other rows are as tall as one column is wide: a 1080 px wide list with 4 columns gives
        // 270.
        return parent.getWidth() / GridSettings.getInstance().getColumnCount();
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position, List payloads) {
        if (holder instanceof ImageViewHolder) {
            ImageViewHolder vh = (ImageViewHolder) holder;
            // A non-empty payload, such as the check payload from setChecked, only repaints the
            // check state without reloading the thumbnail.
            if (payloads.isEmpty()) {
                vh.bind((ImageEntity) items.get(position));
            } else {
                vh.updateSelection();
            }
        }
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder, int position, List payloads) {
        if (holder instanceof GroupViewHolder) {
            GroupViewHolder vh = (GroupViewHolder) holder;
            if (payloads.isEmpty()) {
                vh.bind((ImageGroupEntity) items.get(position), position);
            } else {
                // Header payloads come from setChecked and only recompute the group's all-selected
                // box.
                vh.updateCheck();
            }
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof ImageViewHolder) {
            ImageViewHolder vh = (ImageViewHolder) holder;
            // Releases the thumbnail request tied to this view before the holder is reused.
            ImageLoader.clearImage(activity, vh.thumbView);
        }
    }

    @Override
    public void onRangeSelected(int start, int end) {
        if (!selectionManager.isSelectMode()) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        // Each item between the two ends gets selectTarget, except items on the far side of the
        // anchor from the drag direction, which get the opposite. With lastPosition 5,
        // selectTarget true and a range from 3 to 8, items 3 and 4 are cleared and items 5 to 8
        // are checked.
        int minPos = Math.min(start, end);
        int maxPos = Math.max(start, end);
        boolean shouldSelect = false;
        for (int i = minPos; i <= maxPos; i++) {
            if (i < lastPosition && start < end) {
                shouldSelect = !selectTarget;
            } else if (i > lastPosition && start > end) {
                shouldSelect = !selectTarget;
            } else {
                shouldSelect = selectTarget;
            }
            // shouldSelect is computed before this skip, so the value for this step still reaches
            // the end update below.
            if (pendingScroll && i == lastPosition) {
                continue;
            }

            // findViewByPosition returns null for rows not laid out, so only visible items change.
            View view = layoutManager.findViewByPosition(i);
            if (view != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                if (holder instanceof ImageViewHolder) {
                    ((ImageViewHolder) holder).setChecked(shouldSelect);
                }
            }
        }
        // The end item is set again with the value computed for maxPos, the last loop step.
        View endView = layoutManager.findViewByPosition(end);
        if (endView != null) {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(endView);
            if (holder instanceof ImageViewHolder) {
                ((ImageViewHolder) holder).setChecked(shouldSelect);
            }
        }
    }

    @Override
    public void onScrolled(int position) {
    }

    @Override
    public void onSlideEnd() {
    }

    @Override
    public void onSlideStart(int position) {
        // position becomes the anchor, and selectTarget becomes the opposite of the anchor's
        // current check, so a drag starting on a checked item clears. If the anchor view is not
        // found, selectTarget keeps its previous value.
        pendingScroll = false;
        lastPosition = position;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) return;
        View view = layoutManager.findViewByPosition(position);
        if (view != null) {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
            if (holder instanceof ImageViewHolder) {
                selectTarget = !((ImageViewHolder) holder).thumbView.isSelected();
            }
        }
    }

    public void setItems(List list) {
        items.clear();
        items.addAll(list);
        // In select mode, selected items that are no longer in the new list are dropped from the
        // selection.
        if (selectionManager.isSelectMode()) {
            selectionManager.retainSelected(getImages());
        }
        notifyDataSetChanged();
    }

    public void enterSelectMode() {
        this.selectionManager.setSelectMode(true);
        refreshSelection();
    }

    public void exitSelectMode() {
        this.selectionManager.setSelectMode(false);
        refreshSelection();
    }

    private class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View divider;
        TextView titleView;
        ColorImageView checkBox;
        ImageGroupEntity group;

        GroupViewHolder(View itemView) {
            super(itemView);
            divider = itemView.findViewById(ResourceIds2.divider);
            titleView = itemView.findViewById(ResourceIds2.title);
            checkBox = itemView.findViewById(ResourceIds2.checkBox);
            checkBox.setLinkedView(itemView.findViewById(ResourceIds2.checkBoxBg));
            checkBox.setOnClickListener(this);
        }

        void bind(ImageGroupEntity group, int position) {
            this.group = group;
            titleView.setText(group.getTitle());
            // The first row hides its divider.
            divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            updateCheck();
        }

        void updateCheck() {
            if (SelectableImageAdapter.this.selectionManager.isSelectMode()) {
                checkBox.setVisibility(View.VISIBLE);
                // The box is checked only when every image in this group is selected.
                boolean selectAll = SelectableImageAdapter.this.selectionManager.containsAllSelected(group.getImages());
                checkBox.setSelected(selectAll);
            } else {
                checkBox.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
            // Selects or clears every image in the group at once, then refreshSelection repaints
            // the image rows to match.
            boolean selected = !view.isSelected();
            SelectableImageAdapter.this.selectionManager.updateSelection(group.getImages(), selected);
            view.setSelected(selected);
            refreshSelection();
        }
    }

    private class ImageViewHolder extends RecyclerView.ViewHolder implements ImageItemView.CheckListener {
        ImageItemView thumbView;
        ImageEntity image;

        ImageViewHolder(View itemView) {
            super(itemView);
            thumbView = (ImageItemView) itemView;
            thumbView.setCheckListener(this);
        }

        @Override
        public void onItemClick(boolean selectToggle) {
            // In select mode, a toggle tap animates, scrolls the item into view and flips its
            // check instead of opening a preview.
            if (selectionManager.isSelectMode() && selectToggle) {
                thumbView.playClickAnimation();
                int itemPos = getAdapterPosition();
                if (recyclerView != null && itemPos >= 0){
                    recyclerView.smoothScrollToPosition(itemPos);
                }
                setChecked(!thumbView.isSelected());
                return;
            }
            List list = getImages();
            // Both preview calls cast activity to BasePreviewActivity, so that type is required
            // here. In select mode the preview gets the selection manager. Otherwise an empty or
            // non-previewable path shows a toast instead of a preview.
            if (SelectableImageAdapter.this.selectionManager.isSelectMode()) {
                ((BasePreviewActivity) activity).showPreviewWithCallback(list,
                        list.indexOf(image), selectionManager);
            } else if (TextUtils.isEmpty(image.getPath()) || !FileUtils.isPreviewable(image.getPath())) {
                ToastUtil.showBottomToast(activity, StringIds.cannotPreview);
            } else {
                // From SearchActivity an event is posted on the bus before the preview opens.
                if (activity instanceof SearchActivity) {
                    EventBus.getInstance().post(EventKey.create());
                }
                ((BasePreviewActivity) activity).showPreview(list,
                        list.indexOf(image), group);
            }
        }

        @Override
        public void onItemLongClick(boolean selected) {
            thumbView.playClickAnimation();
            // Sliding select is enabled on any long press, so a drag can follow it.
            selectLayout.setSlidingEnabled(true);
            if (!selectionManager.isSelectMode()) {
                // First long press: turns select mode on with this image selected, flags
                // pendingScroll for onRangeSelected, repaints everything, and scrolls to the item
                // 500 ms later.
                SelectableImageAdapter.this.pendingScroll = true;
                SelectableImageAdapter.this.selectionManager.setSelectMode(true);
                SelectableImageAdapter.this.selectionManager.setSelected(image, true);
                SelectableImageAdapter.this.refreshSelection();
                final int itemPos = getAdapterPosition();
                if (recyclerView != null && itemPos >= 0){
                    recyclerView.postDelayed(() -> {
                        // 滑动到当前 item
                        recyclerView.smoothScrollToPosition(itemPos);
                    },500);
                }
            } else {
                setChecked(!thumbView.isSelected());
            }
        }

        void setChecked(boolean checked) {
            SelectableImageAdapter.this.selectionManager.setSelected(image, checked);
            thumbView.setSelected(checked);
            // Targets the group row above this image's group, so bindHeader recomputes its box. An
            // image at adapter position 12 with getIndexInGroup() 3 notifies position 8.
            int position = getAdapterPosition() - image.getIndexInGroup() - 1;
            notifyItemChanged(position, "check");
        }

        void bind(ImageEntity image) {
            this.image = image;
            ImageLoader.loadCachedImage(activity, image, thumbView);
            // Entities that are not images show their formatted duration; images clear the text so
            // a reused view shows none.
            if (!image.isImage()) {
                thumbView.setDurationText(TimeFormatUtil.formatDuration(image.getDuration()));
            } else {
                thumbView.setDurationText("");
            }
            thumbView.setGifVisible(ImageFileUtils.isGifEntity(image));
            updateSelection();
        }

        void updateSelection() {
            // Outside select mode the check is hidden and forced off, so a reused view shows no
            // leftover selection.
            if (SelectableImageAdapter.this.selectionManager.isSelectMode()) {
                thumbView.setCheckVisible(true);
                boolean selected = SelectableImageAdapter.this.selectionManager.isSelected(image);
                thumbView.setSelected(selected);
            } else {
                thumbView.setCheckVisible(false);
                thumbView.setSelected(false);
            }
        }
    }
}
