/*
 * Shows a sectioned image grid that puts a fixed row of shortcut entries (recents, privacy unless
 * hidden, collage and clean) before the base class's items, which mix section headers and images.
 * updateData rebuilds the shortcuts and the items together. Positions below the shortcut count are
 * shortcut rows, so image indices are offset by that count. Selection lives in a SelectionManager2
 * shared with the sliding layout: long-pressing an image enters select mode, and a drag reported
 * through onSlideStart and then onRangeSelected sets each visible cell in the range to a target
 * state. Checking an image also notifies its section header, so the header's all-selected mark
 * stays in step.
 */
package gallery.adapter;

import android.text.TextUtils;
import com.prisario.gallery.view.recyclerview.HeaderSizeProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.GalleryConstants;
import app.core.ImageActions;
import app.core.ImageFileUtils;
import app.core.TimeFormatUtil;
import app.core.ViewUtil;
import event.EventKey;
import event.EventBus;
import app.filepaths.GridSettings;
import app.filepaths.SelectionManager2;
import app.image.ImageLoader;
import app.resources.R;

import com.prisario.gallery.activity.CleanMainActivity;
import com.prisario.gallery.activity.PrivacyActivity;
import com.prisario.gallery.activity.RecentImageActivity;
import com.prisario.gallery.activity.SearchActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.BaseImageEntity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import widget.ImageItemView;

import java.util.ArrayList;
import java.util.List;

public class GroupImageAdapter extends BaseSectionAdapter implements HeaderSizeProvider, SlidingSelectLayout.SlidingSelectCallback {

    /**
     * Shortcut entries shown before the images; their count, 3 or 4, must match getHeaderCount.
     */
    private final List groupEntities = new ArrayList<>();
    private final BaseActivity activity;
    private final SelectionManager2 selectManager;
    /**
     * State applied to dragged cells: the inverse of the anchor cell's selection when the drag
     * started.
     */
    private boolean targetSelected = false;
    /**
     * True when the drag follows a long press that already selected the anchor, so range updates
     * skip the anchor.
     */
    private boolean dragSelecting;
    private SlidingSelectLayout slidingLayout;
    private RecyclerView recyclerView;
    /**
     * Adapter position where the current drag started.
     */
    private int anchorPosition;

    public GroupImageAdapter(BaseActivity activity) {
        this.activity = activity;
        this.selectManager = new SelectionManager2();
    }

    /**
     * When no RecyclerView is given, it is looked up inside the sliding layout, so a sliding
     * layout must be supplied in that case.
     */
    public void initViews(SlidingSelectLayout slidingSelectLayout, RecyclerView recyclerView) {
        if (slidingSelectLayout != null) {
            this.slidingLayout = slidingSelectLayout;
            slidingSelectLayout.setSelectCallback(this);
            selectManager.setSlidingLayout(this.slidingLayout);
        }
        if (recyclerView == null) {
            this.recyclerView = this.slidingLayout.findViewById(R.id.recycler_view);
            return;
        }
        this.recyclerView = recyclerView;
    }

    public void setSelectMode(boolean selectMode) {
        // Select mode is always switched on here; the argument only chooses between selecting
        // every image and clearing the selection.
        if (!selectManager.isSelectMode()) {
            selectManager.setSelectMode(true);
        }
        if (!selectMode) {
            selectManager.clearSelection();
        } else {
            selectManager.setSelectedItems(getImages());
        }
        refreshSelection();
    }

    public List getImageItems() {
        return items;
    }

    public SelectionManager2 getSelectManager() {
        return this.selectManager;
    }

    /**
     * Shortcuts are inserted at index 0 in reverse, giving recents, privacy (unless hidden),
     * collage, clean. With privacy hidden, for example, the list is recents, collage, clean: three
     * entries, as getHeaderCount expects.
     */
    public void updateData(List list) {
        groupEntities.clear();
        groupEntities.add(0, new GroupEntity(97, this.activity.getString(R.string.clean)));
        groupEntities.add(0, new GroupEntity(99, this.activity.getString(R.string.collage_album)));
        if (!GalleryConstants.hidePrivacyTab) {
            groupEntities.add(0, new GroupEntity(12, this.activity.getString(R.string.privacy)));
        }
        groupEntities.add(0, new GroupEntity(15, this.activity.getString(R.string.recents)));
        items.clear();
        items.addAll(list);
        // In select mode the existing selection is checked against the new image list.
        if (selectManager.isSelectMode()) {
            selectManager.retainSelected(getImages());
        }
        notifyDataSetChanged();
    }

    public void selectAll() {
        selectManager.setSelectMode(true);
        refreshSelection();
    }

    public void selectNone() {
        selectManager.setSelectMode(false);
        refreshSelection();
    }

    @Override
    public void onRangeSelected(int start, int end) {
        // Range updates apply only while select mode is on.
        if (!selectManager.isSelectMode()) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }

        // The drag can run either way, so the loop always walks from the lower position to the
        // higher one.
        int first = Math.min(start, end);
        int last = Math.max(start, end);

        boolean selected = false;

        for (int position = first; position <= last; position++) {
            // Cells on the far side of the anchor from the drag direction get the inverse state.
            // For example, with anchor 10, start 8 and end 12, cells 8 and 9 get the inverse of
            // the target and cells 10 to 12 get the target.
            if (position < anchorPosition && start < end) {
                selected = !targetSelected;
            } else if (position > anchorPosition && start > end) {
                selected = !targetSelected;
            } else {
                selected = targetSelected;
            }

            // After a long press the anchor is already selected, so it is left alone.
            if (dragSelecting && position == anchorPosition) {
                continue;
            }

            View view = layoutManager.findViewByPosition(position);
            // Off-screen positions have no view and are skipped; their selection is not changed
            // here.
            if (view == null) {
                continue;
            }

            RecyclerView.ViewHolder holder =
                    recyclerView.getChildViewHolder(view);

            if (holder instanceof ImageViewHolder) {
                ImageViewHolder imageHolder =
                        (ImageViewHolder) holder;
                // setChecked also updates the selection manager and notifies the section header.
                imageHolder.setChecked(selected);
            }
        }

        // The end position is set once more with the state computed for the last loop position,
        // which for a backward drag is the start position.
        View view = layoutManager.findViewByPosition(end);
        if (view == null) return;

        RecyclerView.ViewHolder holder =
                recyclerView.getChildViewHolder(view);

        if (holder instanceof ImageViewHolder) {
            ImageViewHolder imageHolder =
                    (ImageViewHolder) holder;
            imageHolder.setChecked(selected);
        }
    }

    @Override
    public void onSlideEnd() {
    }

    @Override
    public void onSlideStart(int position) {
        // A new drag clears the long-press flag and records where it began.
        dragSelecting = false;
        anchorPosition = position;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }

        View view = layoutManager.findViewByPosition(position);
        if (view == null) {
            return;
        }

        RecyclerView.ViewHolder holder =
                recyclerView.getChildViewHolder(view);

        if (holder instanceof ImageViewHolder) {
            ImageViewHolder imageHolder =
                    (ImageViewHolder) holder;
            // Dragged cells take the inverse of the anchor's current state; if the anchor has no
            // view, the previous target is kept.
            targetSelected = !imageHolder.imageView.isSelected();
        }
    }

    @Override
    public int getHeaderHeight(RecyclerView recyclerView, int i) {
        // Shortcut rows use the natural height of the item_group layout, measured without a
        // parent.
        if (isExtraType(i)) {
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            View view = this.activity.getLayoutInflater().inflate(R.layout.item_group, null);
            view.measure(widthSpec, heightSpec);
            return view.getMeasuredHeight();
        }
        if (isGroupType(i)) {
            int padding = 0;
            // Section headers add the top and bottom item decoration of the first visible child;
            // with no children the padding stays 0.
            if (recyclerView.getChildCount() > 0) {
                View childAt = recyclerView.getChildAt(0);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (childAt != null && layoutManager != null) {
                    padding = layoutManager.getTopDecorationHeight(childAt) + layoutManager.getBottomDecorationHeight(childAt);
                }
            }
            return (int) (activity.getResources().getDimension(R.dimen.albums_group_height) + padding);
        }
        // Image cells are square: for example, a 1080px width with 4 columns gives 270.
        return recyclerView.getWidth() / GridSettings.getInstance().getColumnCount();
    }

    @Override
    public String getSectionTitle(int position) {
        String title = "";
        if (!isHeaderPosition(position)) {
            // Items are offset by the header count; any exception from the lookup or the cast
            // leaves the title empty.
            if (position >= 0 && position < items.size() + groupEntities.size()) {
                try {
                    title = ((BaseImageEntity) items.get(position - getHeaderCount())).getTitle();
                } catch (Exception e) {
                    // no title for this position
                }
                return TextUtils.isEmpty(title) ? "" : title;
            }
        }
        return title;
    }

    @Override
    public void onScrolled(int i) {

    }

    @Override
    public int indexOfImage(ImageEntity imageEntity) {
        // Returns -1 for images not in the list; otherwise the index is shifted past the shortcut
        // entries, so item 5 with four shortcuts is at position 9.
        if (!items.contains(imageEntity)) {
            return -1;
        }
        return items.indexOf(imageEntity) + groupEntities.size();
    }

    @Override
    public int getHeaderCount() {
        // Must equal the number of shortcut entries built in updateData.
        return GalleryConstants.hidePrivacyTab ? 3 : 4;
    }

    /**
     * Section header row whose check mark selects or clears every image in the section at once.
     */
    private class ImageGroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageGroupEntity entity;
        ColorImageView colorIcon;
        TextView title;

        ImageGroupViewHolder(View itemView) {
            super(itemView);
            this.title = itemView.findViewById(R.id.group_title);
            this.colorIcon = itemView.findViewById(R.id.group_checkmark_view);
            colorIcon.setLinkedView(itemView.findViewById(R.id.group_checkmark_shadow));
            colorIcon.setOnClickListener(this);
        }

        void bind(ImageGroupEntity imageGroupEntity) {
            this.entity = imageGroupEntity;
            this.title.setText(imageGroupEntity.getTitle());
            updateSelection();
        }

        void updateSelection() {
            if (selectManager.isSelectMode()) {
                colorIcon.setVisibility(View.VISIBLE);
                // The mark is checked only when every image of the section is selected.
                boolean selected = selectManager.containsAllSelected(entity.getImages());
                colorIcon.setSelected(selected);
            } else {
                colorIcon.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // The new state is the inverse of the mark's current one, and it is applied to every
            // image of the section before the grid refreshes.
            boolean state = !v.isSelected();
            selectManager.updateSelection(entity.getImages(), state);
            v.setSelected(state);
            refreshSelection();
        }
    }

    /**
     * Grid cell for one image or video; check and click events come from ImageItemView.
     */
    private class ImageViewHolder extends RecyclerView.ViewHolder implements ImageItemView.CheckListener {
        ImageItemView imageView;
        ImageEntity image;

        ImageViewHolder(View itemView) {
            super(itemView);
            this.imageView = (ImageItemView) itemView;
            this.imageView.setCheckListener(this);
        }

        @Override
        public void onItemLongClick(boolean checked) {
            imageView.playClickAnimation();
            // Turns on drag selection so that a slide starting from this long press extends the
            // selection.
            slidingLayout.setSlidingEnabled(true);

            if (!selectManager.isSelectMode()) {
                // The first long press enters select mode, selects this image and flags the anchor
                // to be skipped by the drag range that follows.
                selectManager.setSelectMode(true);
                dragSelecting = true;
                selectManager.setSelected(image, true);
                refreshSelection();

                // Negative results are not scrolled to.
                int position = getAdapterPosition();
                if (recyclerView != null && position >= 0) {
                    recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(position), 500);
                }
            } else {
                // Already in select mode, a long press simply toggles this image.
                setChecked(!imageView.isSelected());
            }
        }

        @Override
        public void onItemClick(boolean longPressed) {
            // In select mode, a click flagged as long-pressed toggles the image and scrolls to it;
            // other clicks open the preview.
            if (selectManager.isSelectMode() && longPressed) {
                imageView.playClickAnimation();

                int position = getAdapterPosition();
                if (recyclerView != null && position >= 0) {
                    recyclerView.smoothScrollToPosition(position);
                }

                setChecked(!imageView.isSelected());
            } else {
                // The preview gets the full image list and this image's index, plus the selection
                // manager in select mode; the activity must be a BasePreviewActivity.
                List images = getImages();

                if (selectManager.isSelectMode()) {
                    ((BasePreviewActivity) activity)
                            .showPreviewWithCallback(images, images.indexOf(image), selectManager);
                } else {
                    // From the search screen, an event is posted before the preview opens.
                    if (activity instanceof SearchActivity) {
                        EventBus.getInstance()
                                .post(EventKey.create());
                    }

                    ((BasePreviewActivity) activity)
                            .showPreview(images, images.indexOf(image), null);
                }
            }
        }

        void bind(ImageEntity imageEntity) {
            this.image = imageEntity;
            ImageLoader.loadImage(activity, imageEntity, this.imageView);
            // Videos show their formatted duration; images clear it, since the cell may have shown
            // a video before.
            if (!imageEntity.isImage()) {
                imageView.setDurationText(TimeFormatUtil.formatDuration(imageEntity.getDuration()));
            } else {
                imageView.setDurationText("");
            }
            imageView.setGifVisible(ImageFileUtils.isGifEntity(imageEntity));
            updateCheckState();
        }

        void setChecked(boolean z) {
            // Updates both the selection manager and the cell's check state.
            selectManager.setSelected(this.image, z);
            this.imageView.setSelected(z);
            // refresh the section header this image belongs to
            int position = getAdapterPosition() - this.image.getIndexInGroup() - 1;
            // The "check" payload makes the header refresh only its check mark; for example, an
            // image at position 20 with index-in-group 2 notifies position 17.
            GroupImageAdapter.this.notifyItemChanged(position, "check");
        }

        void updateCheckState() {
            // Outside select mode the check is hidden and cleared, so reused cells show no stale
            // mark.
            if (selectManager.isSelectMode()) {
                this.imageView.setCheckVisible(true);
                boolean selected = selectManager.isSelected(this.image);
                this.imageView.setSelected(selected);
            } else {
                this.imageView.setCheckVisible(false);
                this.imageView.setSelected(false);
            }
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof ImageViewHolder) {
            ImageViewHolder imageHolder = (ImageViewHolder) holder;
            // Clears the cell's image so a recycled cell does not show an old picture.
            ImageLoader.clearImage(activity, imageHolder.imageView);
        }
    }

    @Override
    public boolean isHeaderPosition(int i) {
        // Positions below the shortcut count are shortcut rows.
        return i < this.groupEntities.size();
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int i, List list) {
        if (holder instanceof ImageViewHolder) {
            ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
            // A non-empty payload only refreshes the check state, without reloading the image.
            if (list.isEmpty()) {
                imageViewHolder.bind((ImageEntity) items.get(i));
            } else {
                imageViewHolder.updateCheckState();
            }
        }
    }

    @Override
    protected void bindExtra(RecyclerView.ViewHolder holder, int position, List payloads) {
        // Shortcut positions index groupEntities directly.
        if (holder instanceof GroupViewHolder) {
            ((GroupViewHolder) holder).bind((GroupEntity) groupEntities.get(position));
        }
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder, int i, List list) {
        if (holder instanceof ImageGroupViewHolder) {
            ImageGroupViewHolder imageGroupViewHolder = (ImageGroupViewHolder) holder;
            // Any payload, such as the "check" sent by setChecked, only updates the section's
            // check mark.
            if (list.isEmpty()) {
                imageGroupViewHolder.bind((ImageGroupEntity) items.get(i));
            } else {
                imageGroupViewHolder.updateSelection();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup viewGroup, int i) {
        // Cells are created in code as ImageItemView, which ImageViewHolder casts its item view
        // to.
        return new ImageViewHolder(new ImageItemView(viewGroup.getContext()));
    }

    @Override
    protected RecyclerView.ViewHolder createExtraHolder(ViewGroup viewGroup, int i) {
        return new GroupViewHolder(activity.getLayoutInflater().inflate(R.layout.item_group, viewGroup, false));
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup viewGroup, int i) {
        return new ImageGroupViewHolder(activity.getLayoutInflater().inflate(R.layout.item_image_section_group, viewGroup, false));
    }

    /**
     * Shortcut row whose icon and title come from the album id, not from the entity's stored name.
     */
    private class GroupViewHolder extends HeaderRecyclerAdapter.HeaderViewHolder implements View.OnClickListener {
        GroupEntity group;
        ImageView icon;
        TextView title;

        GroupViewHolder(View view) {
            super(view);
            this.icon = view.findViewById(R.id.item_icon);
            this.title = view.findViewById(R.id.item_title);
            itemView.setOnClickListener(this);
        }

        public void bind(GroupEntity groupEntity) {
            this.group = groupEntity;
            // Ids other than these four leave the icon and title unchanged.
            if (groupEntity.getAlbumId() == 12) {
                this.icon.setImageResource(R.drawable.ic_privacy);
                this.title.setText(GroupImageAdapter.this.activity.getString(R.string.privacy));
            } else if (groupEntity.getAlbumId() == 15) {
                this.icon.setImageResource(R.drawable.recently_delete);
                this.title.setText(GroupImageAdapter.this.activity.getString(R.string.recents));
            } else if (groupEntity.getAlbumId() == 99) {
                this.icon.setImageResource(R.drawable.recycle_bin);
                this.title.setText(GroupImageAdapter.this.activity.getString(R.string.collage_album));
            } else if (groupEntity.getAlbumId() == 97) {
                this.icon.setImageResource(R.drawable.ic_clean);
                this.title.setText(GroupImageAdapter.this.activity.getString(R.string.clean));
            }
        }

        @Override
        public void onClick(View view) {
            // Shortcut taps do nothing in select mode; otherwise each of the four ids opens its
            // own screen.
            if (!GroupImageAdapter.this.selectManager.isSelectMode()) {
                if (this.group.getAlbumId() == 12) {
                    PrivacyActivity.start(GroupImageAdapter.this.activity);
                } else if (this.group.getAlbumId() == 99) {
                    // Repeated quick taps are ignored so the collage screen opens once.
                    if (ViewUtil.isDoubleClick()) return;
                    // Starts the collage flow with an empty image list.
                    ImageActions.collageOrEdit(GroupImageAdapter.this.activity, new ArrayList<>());
                } else if (this.group.getAlbumId() == 97) {
                    CleanMainActivity.start(GroupImageAdapter.this.activity);
                } else if (this.group.getAlbumId() == 15) {
                    RecentImageActivity.start(GroupImageAdapter.this.activity);
                }
            }
        }
    }
}
