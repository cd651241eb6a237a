/*
 * Shows one scrolling grid made of an optional album section followed by images grouped under
 * headers, and runs two selection modes over it. Positions run as follows: when albums exist,
 * position 0 is a title row, positions 1..n are albums, and the image list starts at n+1;
 * otherwise the image list starts at 0. The inherited binding hooks use that offset to choose
 * between album, title, group-header and image holders. editManager tracks selected images and
 * selectionManager tracks selected albums. Long-pressing either kind of item turns both modes on.
 * Sliding over the grid reports ranges through onSlideStart and onRangeSelected, which tick
 * visible image cells. A per-image toggle notifies the group header above with a "check" payload
 * so it redraws only its tick.
 */
package gallery.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.ImageFileUtils;
import app.core.StringUtils;
import app.core.TimeFormatUtil;
import app.core.ToastUtil;
import app.core.ViewUtil;
import app.filepaths.GridSettings;
import app.filepaths.SelectionManager;
import app.filepaths.SelectionManager2;
import app.image.ImageLoader;
import app.resources.DimenRes;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIdsGroupG;

import com.prisario.gallery.activity.AlbumPrivacyActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.BaseImageEntity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.ClickAnimImageView;
import com.prisario.gallery.view.recyclerview.DragSelectableItem;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import widget.ImageItemView;

import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter extends BaseSelectableAdapter {

    private SlidingSelectLayout selectLayout;

    /**
     * editManager holds image selection and selectionManager holds album selection; both start
     * outside select mode.
     */
    public ImageGridAdapter(BaseActivity activity) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.editManager = new SelectionManager2();
        this.selectionManager = new SelectionManager();
    }

    /**
     * A null layout is ignored and leaves any earlier binding in place; otherwise this adapter
     * becomes the slide callback and the layout is handed to editManager.
     */
    public void bindSelectLayout(SlidingSelectLayout selectLayout) {
        if (selectLayout != null) {
            this.selectLayout = selectLayout;
            this.selectLayout.setSelectCallback(this);
            this.editManager.setSlidingLayout(selectLayout);
        }
    }

    /**
     * Replaces both inherited lists in place, then drops selections whose targets are gone before
     * the full redraw. The album selection is pruned against the new groups argument.
     */
    public void updateData(List groups, List items) {
        this.groups.clear();
        this.groups.addAll(groups);

        this.items.clear();
        this.items.addAll(items);

        if (editManager.isSelectMode()) {
            editManager.retainSelected(getImages());
        }

        if (selectionManager.isSelectMode()) {
            selectionManager.retainSelection(groups);
        }

        notifyDataSetChanged();
    }


    /**
     * Grows the view to 105% when picked up for dragging and returns it to 100% when released,
     * each over 100 ms.
     */
    public void animateScale(boolean enlarge, View view) {
        view.animate().scaleX(enlarge ? 1.05f : 1f).scaleY(enlarge ? 1.05f : 1f).setDuration(100).start();
    }

    @Override
    public void onSlideEnd() {
    }

    @Override
    public void onRangeSelected(int start, int end) {
        if (editManager.isSelectMode()) {
            // Only rows on screen can be ticked: findViewByPosition returns null for anything not
            // laid out, and those rows are skipped.
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

            if (layoutManager != null) {

                int minPosition = Math.min(start, end);
                int maxPosition = Math.max(start, end);

                boolean isSelectFound = false;
                for (int i = minPosition; i <= maxPosition; i++) {


                    // pressedChecked is the state set by onSlideStart. Rows before the pressed one
                    // while dragging forward, or after it while dragging backward, get the
                    // opposite state; all other rows get pressedChecked. For example, with pressed
                    // position 10 and range 8..12 where start < end, rows 8 and 9 get
                    // !pressedChecked and rows 10 to 12 get pressedChecked.
                    if (i < pressedPosition && start < end) {
                        isSelectFound = !pressedChecked;
                    } else if (i > pressedPosition && start > end) {
                        isSelectFound = !pressedChecked;
                    } else {
                        isSelectFound = pressedChecked;
                    }

                    // After a long-press the pressed image is already selected, so its tick is not
                    // toggled again.
                    if (pressedHandled && i == pressedPosition) {
                        continue;
                    }


                    View view = layoutManager.findViewByPosition(i);
                    if (view != null) {
                        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);

                        if (holder instanceof ImageViewHolder) {
                            ((ImageViewHolder) holder).setChecked(isSelectFound);
                        }
                    }
                }


                // The end row is set again, using the state computed for the last index of the
                // loop (maxPosition).
                View view = layoutManager.findViewByPosition(end);
                if (view != null) {
                    RecyclerView.ViewHolder itemOrProgress = recyclerView.getChildViewHolder(view);
                    if (itemOrProgress instanceof ImageViewHolder) {
                        ((ImageViewHolder) itemOrProgress).setChecked(isSelectFound);
                    }
                }
            }
        }
    }

    @Override
    public void onSlideStart(int position) {
        pressedHandled = false;
        pressedPosition = position;

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        if (layoutManager == null) return;

        View view = layoutManager.findViewByPosition(position);
        if (view != null) {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);

            if (holder instanceof ImageViewHolder) {
                ImageViewHolder viewHolder = (ImageViewHolder) holder;
                // The gesture will set the inverse of the first cell's current tick: starting on
                // an unticked cell ticks, starting on a ticked one unticks.
                pressedChecked = !viewHolder.imageItemView.isSelected();
            }
        }

    }

    @Override
    public int getItemCount() {
        // The album section adds one title row on top of its albums. For example, 3 albums and 10
        // image-list entries give 4 + 10 = 14 rows.
        int count = groups.isEmpty() ? 0 : (groups.size() + 1);
        return count + (items.isEmpty() ? 0 : items.size());
    }

    // 2: album section title, 1: album, 3: image group header, 4: image
    @Override
    public int getItemViewType(int position) {
        int start = 0;
        if (!groups.isEmpty()) {
            if (position == 0) {
                return 2;
            }
            if (position <= groups.size()) {
                return 1;
            }
            start = groups.size() + 1;
        }
        // Beyond the album section, the entity itself decides the type: group headers are type 3
        // and plain images are type 4. For example, with 3 albums, position 5 reads items[1].
        if (!((BaseImageEntity) items.get(position - start)).isGroup()) {
            return 4;
        }
        return 3;
    }

    @Override
    public int getHeaderHeight(RecyclerView recyclerView, int position) {
        int height = 0;
        // For a group header, the height is the first visible child's top and bottom decoration
        // plus the fixed header dimension.
        if (isGroupType(position)) {
            if (recyclerView.getChildCount() > 0) {
                View childAt = recyclerView.getChildAt(0);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (childAt != null && layoutManager != null) {
                    height = layoutManager.getTopDecorationHeight(childAt) + layoutManager.getBottomDecorationHeight(childAt);
                }
            }
            return (int) (((float) height) + activity.getResources().getDimension(DimenRes.groupHeaderHeight));
        } else if (position != 1) {
            // Other rows are square cells. For example, a width of 1080 with 4 columns gives 270.
            return recyclerView.getWidth() / GridSettings.getInstance().getColumnCount();
        } else {
            // An album row is measured by inflating a detached album item with no size limits,
            // then adding one cover width, which is the list width divided by the display mode.
            View itemView = inflater.inflate(ResourceIdsGroupG.albumItem, null);
            itemView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            return itemView.getMeasuredHeight() + (recyclerView.getWidth() / GridSettings.getInstance().getDisplayMode());
        }
    }

    @Override
    public String getSectionTitle(int position) {
        // The title row and every album row share the albums heading.
        if (!groups.isEmpty() && position <= groups.size()) {
            return activity.getResources().getString(ResourceIds3.albumsTitle);
        }
        int itemSize = 0;
        if (groups.isEmpty()) {
            itemSize = 0;
        } else {
            itemSize = groups.size() + 1;
        }
        int index = position - itemSize;
        // Positions past the end of the image list, and entries without a title, give an empty
        // string.
        if (index < items.size()) {
            String title = ((BaseImageEntity) items.get(index)).getTitle();
            if (!TextUtils.isEmpty(title)) {
                return title;
            }
        }
        return "";
    }

    @Override
    public void onScrolled(int position) {
    }

    @Override
    public int getItemSpan(int position) {
        double ceil;
        // Album rows are counted before image rows, so this branch covers the image list;
        // positions that fall outside it, or entities with no children, return -1.
        if (this.groups.isEmpty() || position > this.groups.size()) {
            int groupCount = position - (this.groups.isEmpty() ? 0 : this.groups.size() + 1);
            if (groupCount < 0 || groupCount >= items.size()) {
                return -1;
            }
            BaseImageEntity entity = (BaseImageEntity) this.items.get(groupCount);
            int gridSpanSize = entity.getChildCount();
            if (gridSpanSize <= 0) {
                return -1;
            }
            // Rows a group needs: 10 children over 4 columns gives ceil(2.5) = 3.
            ceil = Math.ceil((1.0f * ((float) gridSpanSize)) / ((float) GridSettings.getInstance().getColumnCount()));
        } else {
            // The title row and album rows report how many rows the whole album section needs; for
            // example, 7 albums at display mode 3 gives 3.
            ceil = Math.ceil((1.0f * ((float) this.groups.size())) / ((float) GridSettings.getInstance().getDisplayMode()));
        }
        return (int) ceil;
    }

    @Override
    public List getImages() {
        List<ImageEntity> imageList = new ArrayList<ImageEntity>();
        for (BaseImageEntity entity : (List<BaseImageEntity>) this.items) {
            if (!entity.isGroup()) {
                imageList.add((ImageEntity) entity);
            }
        }
        return imageList;
    }

    @Override
    public int indexOfImage(ImageEntity image) {
        // Starts counting at the first image-list row and advances for headers too, so the result
        // is an adapter position; it returns -1 when no image is equal.
        int index = groups.isEmpty() ? 0 : groups.size() + 1;

        for (BaseImageEntity item : (List<BaseImageEntity>) items) {
            if (!item.isGroup() && image.equals(item)) {
                return index;
            }
            index++;
        }
        return -1;
    }


    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Clears the loaded bitmap of album covers and image cells before reuse; title and
        // group-header rows load no images.
        if (holder instanceof ImageGridAdapter.AlbumViewHolder) {
            ImageGridAdapter.AlbumViewHolder viewHolder = (ImageGridAdapter.AlbumViewHolder) holder;
            ImageLoader.clearImage(activity, viewHolder.coverView);
        } else if (holder instanceof ImageGridAdapter.ImageViewHolder) {
            ImageGridAdapter.ImageViewHolder viewHolder = (ImageGridAdapter.ImageViewHolder) holder;
            ImageLoader.clearImage(activity, viewHolder.imageItemView);
        }
    }


    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position, List payloads) {
        if (holder instanceof ImageGridAdapter.AlbumViewHolder) {
            ImageGridAdapter.AlbumViewHolder viewHolder = (ImageGridAdapter.AlbumViewHolder) holder;
            // Album i sits at adapter position i + 1 because the title row occupies position 0.
            position -= 1;

            // Any payload means only the tick changed, so the holder redraws its selection without
            // reloading the cover.
            if (payloads != null && !payloads.isEmpty()) {
                viewHolder.refreshSelection();
                return;
            }


            viewHolder.bind((GroupEntity) groups.get(position));

        } else if (holder instanceof ImageGridAdapter.ImageViewHolder) {
            ImageGridAdapter.ImageViewHolder viewHolder = (ImageGridAdapter.ImageViewHolder) holder;

            int groupCount = groups.isEmpty() ? 0 : groups.size() + 1;
            int index = position - groupCount;

            if (payloads != null && !payloads.isEmpty()) {
                viewHolder.refreshSelection();
                return;
            }

            // The index was converted from the adapter position above; a non-empty payload returns
            // earlier and skips rebinding the image.
            viewHolder.bind((ImageEntity) items.get(index));
        }
    }


    @Override
    public void bindHeader(RecyclerView.ViewHolder holder, int position, List payloads) {
        // The albums title row is shown only when both sections have content; with albums but no
        // images, the whole row is hidden.
        if (!groups.isEmpty() && position == 0) {

            ImageGridAdapter.TitleViewHolder viewHolder = (ImageGridAdapter.TitleViewHolder) holder;
            viewHolder.titleText.setText(ResourceIds3.albumsTitle);
            ViewUtil.setVisibilityRecursive(viewHolder.itemView, !groups.isEmpty() && !items.isEmpty() ? View.VISIBLE : View.GONE);
            return;
        }
        ImageGridAdapter.ImageGroupViewHolder viewHolder = (ImageGridAdapter.ImageGroupViewHolder) holder;

        // "check" payloads from ImageViewHolder.setChecked land here and redraw only the group's
        // tick.
        if (payloads != null && !payloads.isEmpty()) {
            viewHolder.refreshSelection();
            return;
        }

        int groupCount = groups.isEmpty() ? 0 : groups.size() + 1;
        position -= groupCount;

        // The holder receives the image-list index, which it uses to draw the divider only above
        // the first group.
        viewHolder.bind((ImageGroupEntity) items.get(position), position);
    }


    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // Only type 1 gets the album layout; every other item type gets a code-built ImageItemView
        // with no XML.
        if (viewType == 1) {
            return new AlbumViewHolder(inflater.inflate(ResourceIdsGroupG.albumItem, parent, false));
        }
        return new ImageViewHolder(new ImageItemView(parent.getContext()));
    }


    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent, int viewType) {
        // Type 2 is the albums title; the remaining header type, 3, is the image group header.
        if (viewType == 2) {
            return new ImageGridAdapter.TitleViewHolder(this.inflater.inflate(ResourceIdsGroupG.titleItem, parent, false));
        }
        return new ImageGridAdapter.ImageGroupViewHolder(this.inflater.inflate(ResourceIdsGroupG.groupItem, parent, false));
    }


    private class ImageGroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ColorImageView selectView;
        TextView groupNameText;
        View divider;

        /**
         * Index of this header within the image list, stored at bind time.
         */
        int position;

        ImageGroupEntity imageGroup;

        ImageGroupViewHolder(View itemView) {
            super(itemView);

            this.divider = itemView.findViewById(ResourceIds2.divider);
            this.groupNameText = (TextView) itemView.findViewById(ResourceIds2.groupName);
            this.selectView = (ColorImageView) itemView.findViewById(ResourceIds2.groupSelect);


            // The tick and its background view are linked and share the tick's state.
            selectView.setLinkedView(itemView.findViewById(ResourceIds2.groupSelectBackground));
            selectView.setOnClickListener(this);
        }

        void bind(ImageGroupEntity imageGroup, int position) {
            // The divider marks the boundary between albums and the first image group, so it
            // appears only at index 0 and only when albums exist.
            divider.setVisibility(!groups.isEmpty() && position == 0 ? View.VISIBLE : View.GONE);
            this.imageGroup = imageGroup;
            this.position = position;
            groupNameText.setText(imageGroup.getTitle());
            refreshSelection();
        }

        void refreshSelection() {
            if (!editManager.isSelectMode()) {
                selectView.setVisibility(View.GONE);
            } else {
                selectView.setVisibility(View.VISIBLE);
                // The group shows as ticked only when every image in it is selected.
                selectView.setSelected(editManager.containsAllSelected(imageGroup.getImages()));
            }
        }


        @Override
        public void onClick(View v) {
            // Tapping the tick selects or deselects every image of the group at once, then redraws
            // all selection state through the inherited refresh.
            boolean isSelected = !v.isSelected();
            editManager.updateSelection(imageGroup.getImages(), isSelected);
            v.setSelected(isSelected);
            ImageGridAdapter.this.refreshSelection();
        }
    }


    static class TitleViewHolder extends RecyclerView.ViewHolder {

        View titleDivider;
        TextView titleText;

        TitleViewHolder(View itemView) {
            super(itemView);
            this.titleText = (TextView) itemView.findViewById(ResourceIds2.title);
            this.titleDivider = itemView.findViewById(ResourceIds2.divider);
        }
    }


    private class AlbumViewHolder extends HeaderRecyclerAdapter.HeaderViewHolder implements View.OnClickListener, View.OnLongClickListener, DragSelectableItem {

        ClickAnimImageView coverView;
        ColorImageView selectView;
        TextView nameText;
        TextView countText;
        GroupEntity album;

        AlbumViewHolder(View itemView) {

            super(itemView);

            this.selectView = (ColorImageView) itemView.findViewById(ResourceIds2.albumSelect);

            this.selectView.setLinkedView(itemView.findViewById(ResourceIds2.albumSelectBackground));
            this.coverView = (ClickAnimImageView) itemView.findViewById(ResourceIds2.albumCover);
            this.nameText = (TextView) itemView.findViewById(ResourceIds2.albumName);
            this.countText = (TextView) itemView.findViewById(ResourceIds2.albumCount);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onItemReleased() {
            // Called by the drag support when the item is dropped; it shrinks the album back to
            // normal size.
            animateScale(false, itemView);
        }

        @Override
        public void onItemSelected() {
            animateScale(true, itemView);
        }

        public void bind(GroupEntity album) {
            ImageLoader.loadGroupCover(activity, album, coverView);
            countText.setText(StringUtils.formatCount(album.getCount()));
            nameText.setText(album.getBucketName());
            this.album = album;
            refreshSelection();
        }

        @Override
        public void onClick(View v) {
            coverView.playClickAnimation();

            // Outside album select mode a tap opens the album; inside it, a tap scrolls the album
            // into view and toggles its selection.
            if (!selectionManager.isSelectMode()) {
                AlbumPrivacyActivity.launch(activity, album);
                return;
            }

            int adapterPosition = getAdapterPosition();
            RecyclerView recyclerView = ImageGridAdapter.this.recyclerView;
            if (recyclerView != null && adapterPosition >= 0) {
                recyclerView.smoothScrollToPosition(adapterPosition);
            }


            boolean isSelected = !selectView.isSelected();
            selectionManager.setSelected(album, isSelected);
            ImageGridAdapter.this.refreshSelection();
        }

        @Override
        public boolean onLongClick(View v) {
            coverView.playClickAnimation();

            // Dragging starts only when no item animation is running, so a reorder does not begin
            // in the middle of an animation.
            if (!recyclerView.getItemAnimator().isRunning()) {
                itemTouchHelper.startDrag(this);
            }


            // The first long press turns on both selection modes and selects this album. Later
            // long presses only start the drag.
            if (!selectionManager.isSelectMode()) {

                selectionManager.setSelectMode(true);

                if (!editManager.isSelectMode()) {
                    editManager.setSelectMode(true);

                }


                selectionManager.setSelected(this.album, true);

                ImageGridAdapter.this.refreshSelection();

                // sscroll to item position
                int adapterPosition = getAdapterPosition();

                // The scroll is delayed 500 ms, after the refresh above, and is skipped when the
                // position is unknown.
                View view = ImageGridAdapter.this.recyclerView;
                if (view != null && adapterPosition >= 0) {
                    view.postDelayed(() -> recyclerView.smoothScrollToPosition(adapterPosition), 500L);
                }

            }

            // Returning true consumes the long press, so no click follows it.
            return true;
        }

        void refreshSelection() {
            // refresh selection
            if (selectionManager.isSelectMode()) {
                selectView.setVisibility(View.VISIBLE);
                boolean isSelected = selectionManager.isSelected(album);
                selectView.setSelected(isSelected);
            } else {
                selectView.setVisibility(View.GONE);
            }
        }
    }


    private class ImageViewHolder extends RecyclerView.ViewHolder implements ImageItemView.CheckListener {

        ImageItemView imageItemView;
        ImageEntity image;

        ImageViewHolder(View itemView) {
            super(itemView);
            this.imageItemView = (ImageItemView) this.itemView;
            this.imageItemView.setCheckListener(this);
        }


        @Override
        public void onItemLongClick(boolean checked) {
            imageItemView.playClickAnimation();

            // A long press on an image enables slide selection so that dragging afterwards ticks a
            // range.
            selectLayout.setSlidingEnabled(true);

            if (!editManager.isSelectMode()) {

                editManager.setSelectMode(true);

                if (!selectionManager.isSelectMode()) {
                    selectionManager.setSelectMode(true);
                }

                // Marks the pressed image as already selected so onRangeSelected does not toggle
                // it a second time.
                pressedHandled = true;

                editManager.setSelected(this.image, true);
                ImageGridAdapter.this.refreshSelection();

                int adapterPosition = getAdapterPosition();

                View view = ImageGridAdapter.this.recyclerView;
                if (view != null && adapterPosition >= 0) {
                    view.postDelayed(() -> recyclerView.smoothScrollToPosition(adapterPosition), 500L);
                }

            } else {
                // Once already in select mode, a long press just toggles this image.
                setChecked(!imageItemView.isSelected());
            }
        }

        @Override
        public void onItemClick(boolean checkClicked) {
            // Tapping the tick in select mode toggles the image. Any other tap opens a preview of
            // the plain-image list at this image's index.
            if (editManager.isSelectMode() && checkClicked) {
                imageItemView.playClickAnimation();
                int position = getAdapterPosition();

                // scroll to position
                RecyclerView view = recyclerView;
                if (view != null && position >= 0) {
                    view.smoothScrollToPosition(position);
                }

                setChecked(!imageItemView.isSelected());
            } else {
                List images = getImages();
                if (editManager.isSelectMode()) {
                    ((BasePreviewActivity) activity).showPreviewWithCallback(images, images.indexOf(image), editManager);
                } else if (TextUtils.isEmpty(image.getPath()) || !new java.io.File(this.image.getPath()).exists()) {
                    ToastUtil.showBottomToast(activity, ResourceIds3.fileNotFound);
                } else {
                    ((BasePreviewActivity) activity).showPreview(images, images.indexOf(image), null);
                }

            }
        }

        void bind(ImageEntity image) {
            this.image = image;

            ImageLoader.loadCachedImage(activity, image, imageItemView);

            // Only non-image entries show a duration; image cells have the text cleared because
            // the holder is reused.
            if (!image.isImage()) {
                imageItemView.setDurationText(TimeFormatUtil.formatDuration(image.getDuration()));
            } else {
                imageItemView.setDurationText("");
            }
            imageItemView.setGifVisible(ImageFileUtils.isGifEntity(image));
            refreshSelection();
        }


        void setChecked(boolean isSelected) {
            // Updates the model first and then the view, so refreshes triggered later read the new
            // state.
            editManager.setSelected(this.image, isSelected);
            imageItemView.setSelected(isSelected);

            // position of the group header above this image
            int position = getAdapterPosition() - this.image.getIndexInGroup() - 1;


            // The "check" payload sends bindHeader down its partial path, which redraws the
            // header's tick without rebinding.
            notifyItemChanged(position, "check");
        }

        void refreshSelection() {
            // Leaving select mode also clears the selected look, so recycled cells show no
            // leftover tick.
            if (!editManager.isSelectMode()) {
                imageItemView.setCheckVisible(false);
                imageItemView.setSelected(false);
            } else {
                imageItemView.setCheckVisible(true);
                boolean isSelected = editManager.isSelected(image);
                imageItemView.setSelected(isSelected);
            }
        }

    }
}
