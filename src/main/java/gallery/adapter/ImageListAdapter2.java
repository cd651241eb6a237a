/*
 * Shows images in a grid split into sections, each led by a header row, and lets the user select
 * single images, whole sections or ranges by sliding. items mixes ImageGroupEntity headers with
 * ImageEntity cells. setItems also rebuilds slidingItems, the image-only list that getImages hands
 * to the sliding layout and to the preview. The SlidingSelectLayout reports a press through
 * onSlideStart and then drags through onRangeSelected, which change selection in SelectionManager2
 * through the visible ImageHolders. Each single-image change notifies its section header with a
 * "check" payload, so the header checkbox checks again whether all of its images are selected.
 */
package gallery.adapter;

import app.core.TimeFormatUtil;
import com.prisario.gallery.view.recyclerview.HeaderSizeProvider;
import app.core.ImageFileUtils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.BaseImageEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import app.filepaths.SelectionManager2;
import app.filepaths.GridSettings;

import widget.ImageItemView;

import java.util.ArrayList;
import java.util.List;

import app.resources.DimenRes;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsGroupG;
import app.image.ImageLoader;

public class ImageListAdapter2 extends BaseSectionAdapter implements HeaderSizeProvider, SlidingSelectLayout.SlidingSelectCallback {
    private final SelectionManager2 selectionManager;
    private final BaseActivity activity;
    private RecyclerView recyclerView;
    /**
     * Images only, in display order; rebuilt only in setItems.
     */
    private List slidingItems = new ArrayList();
    private SlidingSelectLayout slidingSelectLayout;
    /**
     * Adapter position where the current slide began. Together with pressSelected, it is set in
     * onSlideStart and read by onRangeSelected.
     */
    private int pressPosition;
    private boolean pressSelected = false;
    private boolean sliding;

    public ImageListAdapter2(BaseActivity activity, RecyclerView recyclerView, SelectionManager2 selectionManager) {
        this.activity = activity;
        this.selectionManager = selectionManager;
        this.recyclerView = recyclerView;
    }

    /**
     * Registers this adapter as the slide callback and passes the layout to the selection manager.
     * When recyclerView is null, it is looked up inside the sliding layout, which must then
     * already be set by this call or an earlier one.
     */
    public void attach(SlidingSelectLayout slidingSelectLayout, RecyclerView recyclerView) {
        if (slidingSelectLayout != null) {
            this.slidingSelectLayout = slidingSelectLayout;
            this.slidingSelectLayout.setSelectCallback(this);
            this.selectionManager.setSlidingLayout(this.slidingSelectLayout);
        }
        if (recyclerView == null) {
            this.recyclerView = this.slidingSelectLayout.findViewById(ResourceIds2.recyclerView);
        } else {
            this.recyclerView = recyclerView;
        }
    }

    public List getItems() {
        return items;
    }

    public void setItems(List items) {
        this.items.clear();
        this.items.addAll(items);
        // Rebuilt before notifying, so getImages matches the new rows by the time they rebind.
        slidingItems = visibleImages();
        this.notifyDataSetChanged();
    }

    /**
     * Every entry must be a BaseImageEntity, and every entry that is not a section header must be
     * an ImageEntity, or the casts throw.
     */
    private List visibleImages() {
        // Keeps the order of items, so index i here is the i-th image cell counted with headers
        // skipped.
        List images = new ArrayList();
        for (BaseImageEntity image : (List<BaseImageEntity>) items) {
            if (!image.isGroup()) {
                images.add((ImageEntity) image);
            }
        }
        return images;
    }

    @Override
    public void onRangeSelected(int oldPosition, int newPosition) {
        // Does nothing outside select mode. Every visible image between the two positions gets a
        // state derived from the press. Items on the far side of the press, relative to the drag
        // direction, get the opposite of pressSelected, which reverts cells the finger has moved
        // back over.
        if (selectionManager.isSelectMode()) {
            RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
            if (layoutManager != null) {
                int start = Math.min(oldPosition, newPosition);
                int end = Math.max(oldPosition, newPosition);
                boolean selected = false;
                for (int position = start; position <= end; position++) {
                    // state depends on the side of the pressed item and the drag direction
                    if (position < pressPosition && oldPosition < newPosition) {
                        selected = !pressSelected;
                    } else if (position <= pressPosition || oldPosition <= newPosition) {
                        selected = pressSelected;
                    } else {
                        selected = !pressSelected;
                    }
                    if (sliding && position == pressPosition) continue;
                    // Only rows currently laid out change; off-screen positions and header rows
                    // are skipped by this pass.
                    View view = layoutManager.findViewByPosition(position);
                    if (view == null) continue;
                    RecyclerView.ViewHolder holder = this.recyclerView.getChildViewHolder(view);
                    if (!(holder instanceof ImageHolder)) continue;
                    ((ImageHolder) holder).setChecked(selected);
                }
                // newPosition then gets the state computed for the last loop position, which is
                // end.
                View view = layoutManager.findViewByPosition(newPosition);
                if (view != null) {
                    RecyclerView.ViewHolder holder = this.recyclerView.getChildViewHolder(view);
                    if (holder instanceof ImageHolder) {
                        ((ImageHolder) holder).setChecked(selected);
                    }
                }
            }
        }
    }

    @Override
    public int getHeaderHeight(RecyclerView view, int position) {
        // A header row is the header dimension plus the first child's vertical decoration. An
        // image row is a square cell, the view width divided by the column count; for example,
        // 1080 px over 4 columns gives 270.
        if (isGroupType(position)) {
            int size = 0;
            int childCount = view.getChildCount();
            if (childCount > 0) {
                View v = view.getChildAt(0);
                RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
                if (v != null && layoutManager != null) {
                    size = layoutManager.getTopDecorationHeight(v) + layoutManager.getBottomDecorationHeight(v);
                }
            }
            return (int) (size + activity.getResources().getDimension(DimenRes.groupHeaderHeight));
        }
        return view.getWidth() / GridSettings.getInstance().getColumnCount();
    }

    @Override
    public void onSlideStart(int position) {
        // pressSelected becomes the inverse of the pressed image's current state, so a slide that
        // starts on an unselected image selects and one that starts on a selected image deselects.
        // If the pressed row is not laid out or is a header, the previous pressSelected is kept.
        this.sliding = false;
        this.pressPosition = position;
        RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
        if (layoutManager != null) {
            View view = layoutManager.findViewByPosition(position);
            if (view != null) {
                RecyclerView.ViewHolder holder = this.recyclerView.getChildViewHolder(view);
                if (holder instanceof ImageHolder) {
                    this.pressSelected = !((ImageHolder) holder).imageView.isSelected();
                }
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
    public List getImages() {
        return slidingItems;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Clears the pending load so a recycled cell is not filled by a request meant for its
        // previous image.
        if (holder instanceof ImageHolder) {
            ImageHolder imageHolder = (ImageHolder) holder;
            ImageLoader.clearImage(this.activity, imageHolder.imageView);
        }
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position, List payloads) {
        ImageHolder imageHolder = (ImageHolder) holder;
        // A "check" payload only resyncs the selection mark without reloading the thumbnail.
        if (payloads != null && !payloads.isEmpty()) {
            imageHolder.refreshSelection();
        } else {
            imageHolder.bind((ImageEntity) this.items.get(position));
        }
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder, int position, List payloads) {
        GroupHolder groupHolder = (GroupHolder) holder;
        if (payloads != null && !payloads.isEmpty()) {
            groupHolder.refreshSelection();
        } else {
            groupHolder.bind((ImageGroupEntity) this.items.get(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // Image cells are built in code as ImageItemView with no inflated layout; viewType is not
        // used.
        return new ImageHolder(new ImageItemView(parent.getContext()));
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent, int viewType) {
        View view = this.activity.getLayoutInflater().inflate(ResourceIdsGroupG.imageGroupHeader, parent, false);
        return new GroupHolder(view);
    }

    private class ImageHolder extends RecyclerView.ViewHolder implements ImageItemView.CheckListener {
        ImageEntity image;
        ImageItemView imageView;

        ImageHolder(View view) {
            super(view);
            this.imageView = (ImageItemView) view;
            this.imageView.setCheckVisible(true);
            this.imageView.setCheckListener(this);
        }

        @Override
        public void onItemLongClick(boolean checked) {
            // Enables sliding on the layout and then toggles this image, so a drag that follows
            // can extend the selection from here.
            ImageListAdapter2.this.slidingSelectLayout.setSlidingEnabled(true);
            setChecked(!imageView.isSelected());
        }

        @Override
        public void onItemClick(boolean checked) {
            // When the flag from ImageItemView is true, the image is toggled. Otherwise the host,
            // which must be a BasePreviewActivity, opens a preview at this image's index in the
            // header-free list, so headers do not shift that index.
            if (checked) {
                this.imageView.playClickAnimation();
                int position = this.getAdapterPosition();
                if (ImageListAdapter2.this.recyclerView != null && position >= 0) {
                    ImageListAdapter2.this.recyclerView.smoothScrollToPosition(position);
                }
                setChecked(!imageView.isSelected());
            } else {
                List images = ImageListAdapter2.this.getImages();
                ((BasePreviewActivity) ImageListAdapter2.this.activity).showPreviewWithCallback(images, images.indexOf(this.image), ImageListAdapter2.this.selectionManager);
            }
        }

        void bind(ImageEntity image) {
            this.image = image;
            ImageLoader.loadCachedImage(ImageListAdapter2.this.activity, image, this.imageView);
            if (!image.isImage()) {
                // Non-images get a formatted duration. Images set an empty string so a reused cell
                // does not keep a previous video's text.
                this.imageView.setDurationText(TimeFormatUtil.formatDuration(image.getDuration()));
            } else {
                this.imageView.setDurationText("");
            }
            this.imageView.setGifVisible(ImageFileUtils.isGifEntity(image));
            refreshSelection();
        }

        void refreshSelection() {
            boolean isSelected = ImageListAdapter2.this.selectionManager.isSelected(this.image);
            this.imageView.setSelected(isSelected);
        }

        void setChecked(boolean isSelected) {
            ImageListAdapter2.this.selectionManager.setSelected(this.image, isSelected);
            // position of the section header this image belongs to
            int position = this.getAdapterPosition() - this.image.getIndexInGroup() - 1;
            // For example, an image at adapter position 7 with index 2 in its section has siblings
            // at 5 and 6, so its header sits at 4. The "check" payload makes bindHeader rerun only
            // refreshSelection.
            ImageListAdapter2.this.notifyItemChanged(position, "check");
            this.imageView.setSelected(isSelected);
        }
    }

    private class GroupHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageGroupEntity group;
        TextView nameText;
        ColorImageView checkBox;

        GroupHolder(View view) {
            super(view);
            this.nameText = (TextView) view.findViewById(ResourceIds2.groupName);
            this.checkBox = (ColorImageView) view.findViewById(ResourceIds2.groupCheck);
            this.checkBox.setLinkedView(view.findViewById(ResourceIds2.groupCheckTint));
            this.checkBox.setVisibility(View.VISIBLE);
            this.checkBox.setOnClickListener(this);
        }

        void bind(ImageGroupEntity group) {
            this.group = group;
            this.nameText.setText(group.getTitle());
            refreshSelection();
        }

        void refreshSelection() {
            // Checked only when SelectionManager2.containsAllSelected reports every image of the
            // section as selected.
            boolean isSelected = ImageListAdapter2.this.selectionManager.containsAllSelected(this.group.getImages());
            this.checkBox.setSelected(isSelected);
        }

        @Override
        public void onClick(View view) {
            // Applies the inverse of the checkbox's shown state to every image in the section,
            // flips the checkbox at once, then calls refreshSelection on the adapter.
            boolean isSelected = !view.isSelected();
            ImageListAdapter2.this.selectionManager.updateSelection(this.group.getImages(), isSelected);
            view.setSelected(isSelected);
            ImageListAdapter2.this.refreshSelection();
        }
    }
}
