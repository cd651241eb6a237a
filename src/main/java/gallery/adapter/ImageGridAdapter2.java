/*
 * Shows a group's images and videos as a grid with a selection mode, including drag-to-select over
 * a range of cells. The adapter keeps its own copy of the image list and creates its own
 * SelectionManager2. bindLayout must supply the sliding layout and RecyclerView before drags, long
 * presses or scroll-to calls use them. A drag first calls onSlideStart, which records the anchor
 * cell and the state to apply. onRangeSelected then writes that state to the visible cells in the
 * dragged range. Check-state changes are redrawn through the "check" payload, which refreshes
 * marks without reloading thumbnails; taps either toggle a check or open the preview screen.
 */
package gallery.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.core.ImageFileUtils;
import app.core.TimeFormatUtil;
import app.core.ToastUtil;
import event.EventBus;
import event.EventKey;
import app.filepaths.SelectionManager2;
import app.image.ImageLoader;
import app.resources.R;
import app.util.FileUtils;
import widget.ImageItemView;

import com.prisario.gallery.activity.SearchActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SlidingSelectListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImageGridAdapter2 extends HeaderRecyclerAdapter implements SlidingSelectListener, SlidingSelectLayout.SlidingSelectCallback {

    private final BaseActivity activity;
    /**
     * A list owned by the adapter: setData copies into it rather than keeping the caller's list.
     */
    private final List images = new ArrayList<>();
    private final GroupEntity group;
    private final SelectionManager2 selection;
    private SlidingSelectLayout slidingLayout;
    private RecyclerView recyclerView;
    /**
     * The state a drag writes to cells on the anchor's side. It is the opposite of the anchor
     * cell's selection at drag start.
     */
    private boolean anchorChecked;
    /**
     * Set when a long press has just selected the anchor cell, so the drag that follows does not
     * write to that cell again; onSlideStart clears it.
     */
    private boolean skipAnchor;

    private int anchorPosition;

    public ImageGridAdapter2(BaseActivity activity, GroupEntity group) {
        anchorChecked = false;
        this.activity = activity;
        this.group = group;
        this.selection = new SelectionManager2();
    }

    /**
     * When no RecyclerView is passed, it is found by id inside the sliding layout, so a sliding
     * layout must have been given here or in an earlier call.
     */
    public void bindLayout(SlidingSelectLayout slidingLayout, RecyclerView recyclerView) {
        if (slidingLayout != null) {
            this.slidingLayout = slidingLayout;
            this.slidingLayout.setSelectCallback(this);
            this.selection.setSlidingLayout(this.slidingLayout);
        }
        if (recyclerView == null) {
            this.recyclerView = this.slidingLayout.findViewById(R.id.item_artwork_grid);
        } else {
            this.recyclerView = recyclerView;
        }

    }

    /**
     * Enters select mode if needed. true selects every image currently in the list and false
     * clears the selection; either way only the check marks are redrawn.
     */
    public void selectAll(boolean all) {
        if (!this.selection.isSelectMode()) {
            this.selection.setSelectMode(true);
        }
        if (!all) {
            this.selection.clearSelection();
        } else {
            this.selection.setSelectedItems(this.images);
        }
        refreshChecks();
    }

    /**
     * Linear scan using equals. It returns the index of the first match, or -1 when the image is
     * absent.
     */
    public int indexOf(ImageEntity imageEntity) {
        int i = 0;
        Iterator it = this.images.iterator();
        while (true) {
            if (!it.hasNext()) {
                return -1;
            }
            if (((ImageEntity) it.next()).equals(imageEntity)) {
                return i;
            } else {
                i++;
            }
        }
    }

    public List getImages() {
        // This is the internal list itself, so changes made through it alter the adapter's data
        // without any notify call.
        return this.images;

    }


    public SelectionManager2 getSelection() {
        return this.selection;
    }


    public void refreshChecks() {
        // The "check" payload makes bindContentViewHolder skip the full bind. Only the check marks are
        // redrawn, and no images are reloaded.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }


    public void releaseHolder(HeaderViewHolder holder) {
        if (holder instanceof ImageHolder) {
            ImageHolder imageHolder = (ImageHolder) holder;
            ImageLoader.clearImage(activity, imageHolder.cell);
        }

    }

    public void setData(List list) {
        this.images.clear();
        this.images.addAll(list);
        // In select mode, the selection is passed the new list through retainSelected; outside
        // select mode the selection is left as it is.
        if (this.selection.isSelectMode()) {
            this.selection.retainSelected(list);
        }
        notifyDataSetChanged();
    }


    public void enterSelectMode() {
        this.selection.setSelectMode(true);
        refreshChecks();
    }


    public void exitSelectMode() {
        this.selection.setSelectMode(false);
        refreshChecks();
    }


    @Override
    public void onRangeSelected(int fromPosition, int toPosition) {
        // Drags are ignored unless select mode is on.
        if (selection.isSelectMode()) {
            RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
            if (layoutManager != null) {
                // Example with anchor 5: a drag from 3 to 8 gives 3 and 4 !anchorChecked, and 5 to
                // 8 anchorChecked. A drag from 8 to 3 gives 6 to 8 !anchorChecked, and 3 to 5
                // anchorChecked.
                int min = Math.min(fromPosition, toPosition);
                int max = Math.max(fromPosition, toPosition);
                boolean checked = false;
                for (int i = min; i <= max; i++) {
                    // Items on the far side of the anchor in the drag direction take the opposite state
                    if (i < this.anchorPosition && fromPosition < toPosition) {
                        checked = !anchorChecked;
                    } else if (i > anchorPosition && fromPosition > toPosition) {
                        checked = !anchorChecked;
                    } else {
                        checked = anchorChecked;
                    }
                    // The anchor is left alone when the long press that began select mode has
                    // already selected it.
                    if (!this.skipAnchor || i != this.anchorPosition) {
                        // Only cells that currently have a view are updated; positions in the
                        // range with no laid-out view are neither redrawn nor changed in the
                        // selection.
                        View childAt = layoutManager.findViewByPosition(i);
                        if (childAt != null) {
                            RecyclerView.ViewHolder childViewHolder = this.recyclerView.getChildViewHolder(childAt);
                            if (childViewHolder instanceof ImageHolder) {
                                ((ImageHolder) childViewHolder).setChecked(checked);
                            }
                        }
                    }
                }
                View findViewByPosition = layoutManager.findViewByPosition(toPosition);
                if (findViewByPosition != null) {
                    RecyclerView.ViewHolder childViewHolder = this.recyclerView.getChildViewHolder(findViewByPosition);
                    if (childViewHolder instanceof ImageHolder) {
                        ((ImageHolder) childViewHolder).setChecked(checked);
                    }
                }
            }
        }
    }

    @Override
    public void onSlideEnd() {

    }


    /**
     * Called when a drag begins at adapterPosition, before any onRangeSelected call for that drag.
     */
    @Override
    public void onSlideStart(int adapterPosition) {
        this.skipAnchor = false;
        this.anchorPosition = adapterPosition;
        RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
        if (layoutManager != null) {
            View findViewByPosition = layoutManager.findViewByPosition(this.anchorPosition);
            if (findViewByPosition != null) {
                RecyclerView.ViewHolder childViewHolder = this.recyclerView.getChildViewHolder(findViewByPosition);
                if (childViewHolder instanceof ImageHolder) {
                    // The drag applies the opposite of the anchor's current state: starting on an
                    // unchecked cell checks cells, starting on a checked one unchecks them. If the
                    // anchor has no visible ImageHolder, the value from the previous drag is kept.
                    this.anchorChecked = !((ImageHolder) childViewHolder).cell.isSelected();
                }
            }
        }
    }

    @Override
    public String getBubbleText(int position) {
        // Returns the image title as the bubble text, or "" when the list is empty or the title is
        // null or empty.
        if (!images.isEmpty()) {
            String section = ((ImageEntity) images.get(position)).getTitle();
            return TextUtils.isEmpty(section) ? "" : section;
        } else {
            return "";
        }

    }

    @Override
    public void onScrolled(int i) {

    }

    @Override
    protected int getContentCount() {
        return this.images.size();
    }



    @Override
    public void bindContentViewHolder(HeaderViewHolder holder, int position, List payloads) {
        ImageHolder imageHolder = (ImageHolder) holder;
        // Without payloads the thumbnail and labels are rebound. With the "check" payload only
        // refreshSelection below runs.
        if (payloads == null || payloads.isEmpty()) {
            imageHolder.bind((ImageEntity) images.get(position));
        }
        imageHolder.refreshSelection();
    }


    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        releaseHolder((HeaderViewHolder) holder);
    }


    @Override
    public HeaderViewHolder createContentViewHolder(ViewGroup parent, int dcoType) {
        // Cells are ImageItemView instances built in code, so no layout is inflated.
        return new ImageHolder(new ImageItemView(parent.getContext()));
    }



    /**
     * Holds one grid cell and its image, and turns cell taps and long presses into selection
     * changes or preview calls.
     */
    private class ImageHolder extends HeaderViewHolder implements ImageItemView.CheckListener {

        ImageItemView cell;
        ImageEntity image;

        ImageHolder(View view) {
            super(view);
            this.cell = (ImageItemView) view;
            this.cell.setCheckListener(this);
        }

        @Override
        public void onItemLongClick(boolean inCheckArea) {
            this.cell.playClickAnimation();
            // A long press turns on drag selection whether or not select mode was already active.
            slidingLayout.setSlidingEnabled(true);
            if (!selection.isSelectMode()) {

                // The first long press enters select mode and selects this image. It then redraws
                // every check and scrolls this cell into view after 500 ms.
                selection.setSelectMode(true);
                skipAnchor = true;
                selection.setSelected(image, true);
                refreshChecks();
                // The position is captured now, so the delayed scroll targets where the cell was
                // at the time of the press.
                int adapterPosition = getAdapterPosition();
                if (recyclerView != null && adapterPosition >= 0) {
                    recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(adapterPosition), 500L);
                }
            } else {
                // Once in select mode, a long press just toggles this cell.
                setChecked(!this.cell.isSelected());
            }
        }

        @Override
        public void onItemClick(boolean inCheckArea) {
            // In select mode, a tap in the check area toggles the cell, while a tap elsewhere
            // opens the preview with the shared selection.
            if (selection.isSelectMode() && inCheckArea) {
                cell.playClickAnimation();
                int adapterPosition = getAdapterPosition();
                if (recyclerView != null && adapterPosition >= 0) {
                    recyclerView.smoothScrollToPosition(adapterPosition);
                }
                setChecked(!cell.isSelected());
                return;
            } else if (selection.isSelectMode()) {
                ((BasePreviewActivity) activity).showPreviewWithCallback(images, getAdapterPosition(), selection);
            } else if (TextUtils.isEmpty(image.getPath()) || !FileUtils.isPreviewable(image.getPath())) {
                ToastUtil.showBottomToast(activity, R.string.saf_need_file_access_permission);
                return;
            } else {
                if (activity instanceof SearchActivity) {
                    // From a search screen an event is posted on the bus before the preview opens.
                    EventBus.getInstance().post(EventKey.create());
                }
                ((BasePreviewActivity) activity).showPreview(images, getAdapterPosition(), group);
            }
        }

        void bind(ImageEntity image) {
            this.image = image;
            ImageLoader.loadCachedImage(activity, image, cell);
            // Duration text is set only for non-images and is cleared otherwise, because reused
            // cells may still show a video's duration.
            if (!image.isImage()) {
                cell.setDurationText(TimeFormatUtil.formatDuration(image.getDuration()));
            } else {
                cell.setDurationText("");
            }

            cell.setGifVisible(ImageFileUtils.isGifEntity(image));
            refreshSelection();
        }

        void setChecked(boolean checked) {
            // The selection model, the cell and a "check" rebind of this position are updated
            // together, so refreshSelection reads the same state the cell now shows.
            selection.setSelected(image, checked);
            cell.setSelected(checked);
            notifyItemChanged(getAdapterPosition(), "check");
        }

        void refreshSelection() {
            if (selection.isSelectMode()) {
                this.cell.setCheckVisible(true);
                boolean isSelected = selection.isSelected(this.image);
                this.cell.setSelected(isSelected);
                return;
            }
            // Outside select mode the mark is hidden and unselected, whatever the selection model
            // still holds.
            this.cell.setCheckVisible(false);
            this.cell.setSelected(false);
        }
    }
}
