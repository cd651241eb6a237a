/*
 * Shows images grouped under section headers and manages multi-selection through a
 * SelectionManager2 owned by the adapter. A selection can be made by tapping a cell, by
 * long-pressing, by a header's check button or by dragging across cells in the
 * SlidingSelectLayout. Each change to one cell notifies that cell's group header with a "check"
 * payload. The header then rereads its check state alone, without a full rebind. attachViews must
 * run before any drag or long-press, since those paths use the stored layout and list. setItems
 * drops selections of images that are no longer listed.
 */
package gallery.adapter;

import android.view.LayoutInflater;
import com.prisario.gallery.view.recyclerview.HeaderSizeProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.ImageFileUtils;
import app.core.TimeFormatUtil;
import app.filepaths.GridSettings;
import app.filepaths.SelectionManager2;
import app.image.ImageLoader;
import app.resources.DimenRes;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsGroupG;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.BaseImageEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import java.util.ArrayList;
import java.util.List;

import widget.ImageItemView;

/**
 * 图片适配器
 */
public class ImageAdapter extends BaseSectionAdapter implements HeaderSizeProvider, SlidingSelectLayout.SlidingSelectCallback {
    /**
     * Created with the adapter and shared with the preview screen and the sliding layout, so all
     * three see one selection.
     */
    private final SelectionManager2 selectionManager;

    private SlidingSelectLayout slidingLayout;

    private RecyclerView recyclerView;

    /**
     * Set at drag start to the state the touched cell will take, that is, the inverse of its
     * current check.
     */
    private boolean anchorSelected = false;
    /**
     * Adapter position where the current drag began; onRangeSelected compares every position in
     * the range against it.
     */
    private int anchorPosition;
    private final LayoutInflater inflater;
    private final BaseGalleryActivity activity;

    public ImageAdapter(BaseGalleryActivity activity) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        selectionManager = new SelectionManager2();
    }

    // Images that are not the first one of their group
    private List getSelectedImages() {
        // Header rows are skipped, and so are images whose index within their group is 0.
        List imageEntities = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            BaseImageEntity baseImageEntity = (BaseImageEntity) items.get(i);
            if (baseImageEntity.isGroup()) continue;
            ImageEntity imageEntity = (ImageEntity) baseImageEntity;
            if (imageEntity.getIndexInGroup() != 0) imageEntities.add(imageEntity);
        }
        return imageEntities;
    }

    /**
     * Turns on select mode if needed. When asked to select, it works as a two-step toggle: if
     * every non-first image is already selected, all images become selected, and otherwise only
     * the non-first images do.
     */
    public void setAllSelected(boolean isSelected) {
        if (!selectionManager.isSelectMode()) {
            selectionManager.setSelectMode(true);
        }
        if (!isSelected) {
            selectionManager.clearSelection();
        } else {
            if (selectionManager.containsAllSelected(getSelectedImages())) {
                selectionManager.setSelectedItems(getImages());
            } else {
                selectionManager.setSelectedItems(getSelectedImages());
            }
        }
        // Repaints the check state of the rows to match the selection.
        refreshSelection();
    }

    public SelectionManager2 getSelectionManager() {
        return selectionManager;
    }

    public void setItems(List items) {
        this.items.clear();
        this.items.addAll(items);
        if (selectionManager.isSelectMode()) {
            // Removes from the selection any image that is no longer in the new list.
            selectionManager.retainSelected(getImages());
        }
        notifyDataSetChanged();
    }

    /**
     * A non-null layout is registered for drag callbacks and handed to the selection manager. With
     * no RecyclerView given, the list is looked up inside the stored sliding layout by its id.
     */
    public void attachViews(SlidingSelectLayout slidingLayout, RecyclerView recyclerView) {
        if (slidingLayout != null) {
            this.slidingLayout = slidingLayout;
            this.slidingLayout.setSelectCallback(this);
            selectionManager.setSlidingLayout(this.slidingLayout);
        }
        if (recyclerView == null) {
            this.recyclerView = this.slidingLayout.findViewById(ResourceIds2.recycler_view);
        } else {
            this.recyclerView = recyclerView;
        }
    }

    public void enterSelectMode() {
        selectionManager.setSelectMode(true);
        refreshSelection();
    }

    public void exitSelectMode() {
        selectionManager.setSelectMode(false);
        refreshSelection();
    }

    @Override
    public int getHeaderHeight(RecyclerView parent, int position) {
        // Same sizing as the cover grid: a header gets its dimension plus the first child's
        // decoration, and a cell gets the parent width divided by the column count.
        if (isGroupType(position)) {
            int topDecoration = 0;
            if (parent.getChildCount() > 0) {
                View firstChild = parent.getChildAt(0);
                RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                if (firstChild != null && layoutManager != null) {
                    topDecoration += layoutManager.getTopDecorationHeight(firstChild) + layoutManager.getBottomDecorationHeight(firstChild);
                }
            }
            return (int) (activity.getResources().getDimension(DimenRes.section_header_height) + topDecoration);
        }
        return parent.getWidth() / GridSettings.getInstance().getColumnCount();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof ImageHolder) {
            ImageHolder imageHolder = (ImageHolder) holder;
            // Releases the image load of a cell that is scrolled away so that it does not fill a
            // reused view.
            ImageLoader.clearImage(activity, imageHolder.checkableView);
        }
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position, List payloads) {
        ImageHolder imageHolder = (ImageHolder) holder;
        // A payload means only the selection changed, so the check mark is refreshed without
        // reloading the thumbnail.
        if(payloads!=null && !payloads.isEmpty()){
            imageHolder.updateCheckState();
            return;
        }
        imageHolder.bind((ImageEntity) items.get(position));
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder, int position, List payloads) {
        GroupHolder groupHolder = (GroupHolder) holder;
        // The "check" payload sent by ImageHolder.setChecked arrives here and updates only the
        // header checkbox.
        if(payloads!=null && !payloads.isEmpty()){
            groupHolder.updateCheck();
            return;
        }
        groupHolder.bind((ImageGroupEntity) items.get(position));
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new ImageHolder(new ImageItemView(parent.getContext()));
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent, int viewType) {
        return new GroupHolder(inflater.inflate(ResourceIdsGroupG.item_image_section_header, parent, false));
    }

    private class GroupHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageGroupEntity group;
        TextView titleView;
        ColorImageView checkView;

        GroupHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ResourceIds2.section_title);
            checkView = itemView.findViewById(ResourceIds2.section_check);
            // The linked area lets taps and state on a larger region go through this check view.
            checkView.setLinkedView(itemView.findViewById(ResourceIds2.section_check_area));
            checkView.setOnClickListener(this);
        }

        void bind(ImageGroupEntity group) {
            this.group = group;
            titleView.setText(group.getTitle());
            updateCheck();
        }

        void updateCheck() {
            if (getSelectionManager().isSelectMode()) {
                // The header counts as checked only when every image in its group is selected.
                boolean selected = getSelectionManager().containsAllSelected(group.getImages());
                checkView.setVisibility(View.VISIBLE);
                checkView.setSelected(selected);
            } else {
                checkView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // The view's selected state is the header's check state, so a checked header clears
            // the whole group below.
            if (!v.isSelected()) {
                List<ImageEntity> list = new ArrayList<>(group.getImages());
                int selectCount = 0;
                for (ImageEntity item : list) {
                    if (getSelectionManager().isSelected(item)) {
                        selectCount++;
                    }
                }
                // Select the whole group when at most one image is still unselected,
                // otherwise select all but the first image
                if (selectCount + 1 >= list.size()) {
                    getSelectionManager().updateSelection(group.getImages(), true);
                    checkView.setSelected(true);
                } else {
                    getSelectionManager().setSelected((ImageEntity) group.getImages().get(0), false);
                    getSelectionManager().updateSelection(group.getImages().subList(1, group.getImages().size()), true);
                    checkView.setSelected(false);
                }
            } else {
                v.setSelected(false);
                getSelectionManager().updateSelection(group.getImages(), false);
            }
            refreshSelection();
        }
    }

    private class ImageHolder extends RecyclerView.ViewHolder implements ImageItemView.CheckListener {
        ImageEntity image;
        ImageItemView checkableView;

        ImageHolder(View itemView) {
            super(itemView);
            checkableView = (ImageItemView) itemView;
            checkableView.setCheckListener(this);
        }

        void bind(ImageEntity image) {
            this.image = image;
            ImageLoader.loadCachedImage(activity, image, checkableView);
            if (!image.isImage()) {
                checkableView.setDurationText(TimeFormatUtil.formatDuration(image.getDuration()));
            } else {
                checkableView.setDurationText("");
            }
            checkableView.setGifVisible(ImageFileUtils.isGifEntity(image));
            updateCheckState();
        }

        /**
         * Stores the new state in the manager, paints the cell, then sends a "check" payload to
         * the group header so that it re-evaluates.
         */
        void setChecked(boolean checked) {
            getSelectionManager().setSelected(image, checked);
            checkableView.setSelected(checked);
            // Position of the group header of this image
            int position = getAdapterPosition() - this.image.getIndexInGroup() - 1;
            notifyItemChanged(position, "check");
        }

        void updateCheckState() {
            // Outside select mode the mark is hidden and cleared, whatever the manager still
            // holds.
            if (getSelectionManager().isSelectMode()) {
                checkableView.setCheckVisible(true);
                boolean selected = getSelectionManager().isSelected(image);
                checkableView.setSelected(selected);
            } else {
                checkableView.setCheckVisible(false);
                checkableView.setSelected(false);
            }
        }

        @Override
        public void onItemLongClick(boolean isLongClick) {
            // Long-press turns on drag selection and toggles this cell.
            slidingLayout.setSlidingEnabled(true);
            setChecked(!checkableView.isSelected());
        }

        @Override
        public void onItemClick(boolean isLongClick) {
            // In select mode a tap reported with the long-click flag scrolls the cell into view
            // and toggles it; otherwise a tap opens the preview in select mode only, starting at
            // this image within the flat list of images.
            if (getSelectionManager().isSelectMode() && isLongClick) {
                checkableView.playClickAnimation();
                int position = getAdapterPosition();
                if (recyclerView != null && position >= 0) {
                    recyclerView.smoothScrollToPosition(position);
                }
                setChecked(!checkableView.isSelected());
            } else {
                List list = ImageAdapter.this.getImages();
                if (getSelectionManager().isSelectMode()) {
                    ((BasePreviewActivity) activity).showPreviewWithCallback(list, list.indexOf(image), getSelectionManager());
                }
            }
        }
    }

    @Override
    public void onRangeSelected(int startPos, int endPos) {
        // Example: anchor 5 with anchorSelected true and a downward drag from 3 to 8; positions 3
        // and 4 lie before the anchor and become false, and 5 to 8 become true. In an upward drag,
        // positions after the anchor take the opposite value instead.
        if (selectionManager.isSelectMode()) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager != null) {
                int min = Math.min(startPos, endPos);
                int max = Math.max(startPos, endPos);
                boolean selected = false;
                for (int i = min; i <= max; i++) {
                    if (i < anchorPosition && startPos < endPos) {
                        selected = !anchorSelected;
                    } else if (i > anchorPosition && startPos > endPos) {
                        selected = !anchorSelected;
                    } else {
                        selected = anchorSelected;
                    }
                    // Only attached cells are changed; positions outside the screen, or header
                    // rows, are skipped.
                    View child = layoutManager.findViewByPosition(i);
                    if (child != null) {
                        RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(child);
                        if (viewHolder instanceof ImageHolder) {
                            ImageHolder imageHolder = (ImageHolder) viewHolder;
                            imageHolder.setChecked(selected);
                        }
                    }
                }
                // endPos is set once more with the value computed for the last position of the
                // loop.
                View child = layoutManager.findViewByPosition(endPos);
                if (child != null) {
                    RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(child);
                    if (viewHolder instanceof ImageHolder) {
                        ImageHolder imageHolder = (ImageHolder) viewHolder;
                        imageHolder.setChecked(selected);
                    }
                }
            }
        }
    }

    @Override
    public void onSlideEnd() {
    }

    @Override
    public void onSlideStart(int touchPosition) {
        if (selectionManager.isSelectMode()) {
            // The anchor is recorded even when the touched position is not an attached image cell,
            // in which case anchorSelected keeps its previous value.
            anchorPosition = touchPosition;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager != null) {
                View child = layoutManager.findViewByPosition(touchPosition);
                if (child != null) {
                    RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(child);
                    if (viewHolder instanceof ImageHolder) {
                        ImageHolder imageHolder = (ImageHolder) viewHolder;
                        // The drag applies the inverse of the touched cell's state, so starting on
                        // a checked cell unchecks the cells passed over.
                        anchorSelected = !imageHolder.checkableView.isSelected();
                    }
                }
            }
        }
    }

    @Override
    public void onScrolled(int touchPosition) {
    }
}
