/*
 * Drives a grid of ImageItemView cells for deleted media, each labeled with the days left before
 * removal, with tap, long-press and drag selection. The adapter owns a copy of the image list and
 * a SelectionManager2. The selection-mode methods and the cell holders update that manager, then
 * notify items with a "check" payload so bound cells refresh only their check marks instead of
 * rebinding. Drag selection runs through SlidingSelectLayout callbacks: onSlideStart records the
 * pressed position and the state to apply, and onRangeSelected pushes states to the visible cells
 * in the dragged range. attachLayouts must run before any long press or drag, since both use the
 * stored layout and list.
 */
package gallery.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import app.core.GalleryConstants;
import app.core.ImageFileUtils;
import app.core.StringUtils;
import app.core.TimeFormatUtil;
import app.core.ToastUtil;
import app.filepaths.SelectionManager2;
import app.image.ImageLoader;
import res.Ids;
import res.Strings;
import app.util.FileUtils;

import widget.ImageItemView;

import java.util.ArrayList;
import java.util.List;

public class ImageListAdapter extends HeaderRecyclerAdapter implements SlidingSelectLayout.SlidingSelectCallback {
    /**
     * Owned copy: setImages replaces its contents, and getImages hands out this live list.
     */
    private final List images = new ArrayList<>();
    private final BaseGalleryActivity activity;
    private final SelectionManager2 selectionManager;
    private SlidingSelectLayout selectLayout;
    private RecyclerView recyclerView;
    /**
     * Set in onSlideStart and read in onRangeSelected to decide which side of the press gets the
     * inverse state.
     */
    private int pressedPosition;
    /**
     * True after a long press enters selection mode, until the next onSlideStart; while true,
     * onRangeSelected leaves the pressed cell alone.
     */
    private boolean scrollPending;
    /**
     * The check state a drag applies on the pressed side, taken from the pressed cell in
     * onSlideStart.
     */
    private boolean selectTarget = false;

    public ImageListAdapter(BaseGalleryActivity activity) {
        this.activity = activity;
        selectionManager = new SelectionManager2();
    }

    public void attachLayouts(SlidingSelectLayout selectLayout, RecyclerView recyclerView) {
        // With a null recyclerView the list is looked up inside selectLayout, so at least one of
        // the two arguments must be non-null.
        if (selectLayout != null) {
            this.selectLayout = selectLayout;
            this.selectLayout.setSelectCallback(this);
            selectionManager.setSlidingLayout(this.selectLayout);
        }
        if (recyclerView == null) {
            this.recyclerView = this.selectLayout.findViewById(Ids.recycler_view);
        } else {
            this.recyclerView = recyclerView;
        }
    }

    /**
     * Turns selection mode on if needed, then clears the selection or selects every loaded image,
     * and repaints all check marks.
     */
    public void setSelectionMode(boolean selected) {
        if (!selectionManager.isSelectMode()) {
            selectionManager.setSelectMode(true);
        }
        if (!selected) {
            selectionManager.clearSelection();
        } else {
            selectionManager.setSelectedItems(images);
        }
        refreshCheckState();
    }

    public int indexOfImage(ImageEntity entity) {
        return images.indexOf(entity);
    }

    public List getImages() {
        return images;
    }

    public SelectionManager2 getSelectionManager() {
        return selectionManager;
    }

    public void refreshCheckState() {
        // The "check" payload makes bindContentViewHolder skip the full bind and only update
        // selection visuals.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    public void releaseViewHolder(HeaderViewHolder holder) {
        if (holder instanceof ImageHolder) {
            ImageHolder holder1 = (ImageHolder) holder;
            ImageLoader.clearImage(activity, holder1.thumbnail);
        }
    }

    /**
     * Copies the items, so later changes to list do not reach the adapter; in selection mode the
     * selection is reconciled with the new items before the redraw.
     */
    public void setImages(List list) {
        this.images.clear();
        this.images.addAll(list);
        if (selectionManager.isSelectMode()) {
            selectionManager.retainSelected(list);
        }
        this.notifyDataSetChanged();
    }

    public void enterSelectionMode() {
        selectionManager.setSelectMode(true);
        refreshCheckState();
    }

    public void exitSelectionMode() {
        selectionManager.setSelectMode(false);
        refreshCheckState();
    }

    @Override
    public void onRangeSelected(int start, int end) {
        if (selectionManager.isSelectMode()) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager != null) {
                int startPosition = Math.min(start, end);
                int endPosition = Math.max(start, end);
                boolean selected = false;
                // Cells past the press on the side the drag came from get the inverse of
                // selectTarget, the rest get selectTarget. With pressedPosition 5, selectTarget
                // true, start 8 and end 3, cells 3 to 5 become checked and 6 to 8 unchecked.
                for (int i = startPosition; i <= endPosition; i++) {
                    if ((i < pressedPosition) && (start < end)) {
                        selected = !selectTarget;
                    } else if ((i > pressedPosition) && (start > end)) {
                        selected = !selectTarget;
                    } else {
                        selected = selectTarget;
                    }
                    // Skips the pressed cell while scrollPending is set; only cells with a
                    // laid-out view change, so offscreen positions keep their state.
                    if (!scrollPending || i != pressedPosition) {
                        View view1 = layoutManager.findViewByPosition(i);
                        if (view1 != null) {
                            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view1);
                            if (holder instanceof ImageHolder) {
                                ((ImageHolder) holder).setChecked(selected);
                            }
                        }
                    }
                }
                View view1 = layoutManager.findViewByPosition(end);
                if (view1 != null) {
                    RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view1);
                    if (holder instanceof ImageHolder) {
                        ((ImageHolder) holder).setChecked(selected);
                    }
                }

            }
        }
    }

    @Override
    public void onSlideEnd() {

    }

    @Override
    public void onSlideStart(int position) {
        // A new drag clears scrollPending so the pressed cell takes part in range updates.
        scrollPending = false;
        pressedPosition = position;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager != null) {
            View view = layoutManager.findViewByPosition(pressedPosition);
            if (view != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                if (holder instanceof ImageHolder) {
                    // The drag applies the opposite of the pressed cell's current check; if that
                    // cell has no view, selectTarget keeps its previous value.
                    selectTarget = !((ImageHolder) holder).thumbnail.isSelected();
                }
            }
        }
    }

    @Override
    public void onScrolled(int position) {

    }

    @Override
    protected int getContentCount() {
        return images.size();
    }

    @Override
    public void bindContentViewHolder(HeaderViewHolder holder, int position, List payloads) {
        ImageHolder holder1 = (ImageHolder) holder;
        // Without a payload the cell is fully rebound; updateSelection runs in both cases.
        if (payloads == null || payloads.isEmpty()) {
            holder1.bind((ImageEntity) images.get(position));
        }
        holder1.updateSelection();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Every holder here is cast to HeaderViewHolder; releaseViewHolder clears the thumbnail
        // only for image cells.
        releaseViewHolder((HeaderViewHolder) holder);
    }

    @Override
    public HeaderViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        // Cells are built in code as ImageItemView rather than inflated from a layout.
        return new ImageHolder(new ImageItemView(parent.getContext()));
    }

    class ImageHolder extends HeaderViewHolder implements ImageItemView.CheckListener {
        ImageItemView thumbnail;
        ImageEntity image;

        ImageHolder(View view) {
            super(view);
            thumbnail = (ImageItemView) view;
            thumbnail.setCheckListener(this);
        }

        @Override
        public void onItemLongClick(boolean checkArea) {
            thumbnail.playClickAnimation();
            // Requires attachLayouts to have set a layout; every long press enables dragging.
            selectLayout.setSlidingEnabled(true);
            if (!selectionManager.isSelectMode()) {
                selectionManager.setSelectMode(true);
                scrollPending = true;
                selectionManager.setSelected(image, true);
                refreshCheckState();
                // Captured now, so the delayed scroll brings the pressed cell into view half a
                // second after the check refresh.
                int selectedPosition = getAdapterPosition();
                if (recyclerView != null && selectedPosition >= 0) {
                    recyclerView.postDelayed(() -> {
                        recyclerView.smoothScrollToPosition(selectedPosition);
                    }, 500L);
                }
            } else {
                setChecked(!thumbnail.isSelected());
            }
        }

        @Override
        public void onItemClick(boolean checkArea) {
            // Four outcomes: in selection mode, a check-area tap toggles the cell and any other
            // tap opens a preview tied to the selection manager; outside it, a previewable path
            // opens a plain preview, otherwise a toast shows. The activity must be a
            // BasePreviewActivity.
            if (selectionManager.isSelectMode() && checkArea) {
                thumbnail.playClickAnimation();
                int selectedPosition = getAdapterPosition();
                if (recyclerView != null && selectedPosition >= 0) {
                    recyclerView.smoothScrollToPosition(selectedPosition);
                }
                setChecked(!thumbnail.isSelected());
            } else if (selectionManager.isSelectMode()) {
                ((BasePreviewActivity) activity).showPreviewWithCallback(images, images.indexOf(image), selectionManager);
            } else if (!TextUtils.isEmpty(image.getPath()) && FileUtils.isPreviewable(image.getPath())) {
                ((BasePreviewActivity) activity).showPreview(images, images.indexOf(image), null);
            } else {
                ToastUtil.showBottomToast(activity, Strings.not_supported_file_format);
            }
        }

        void bind(ImageEntity entity) {
            image = entity;
            ImageLoader.loadCachedImage(activity, entity, thumbnail);
            // Non-image items get a duration label with whitespace removed; images clear and hide
            // it so a reused cell drops an old label.
            if (!entity.isImage()) {
                thumbnail.setLabelText(StringUtils.removeWhitespace(TimeFormatUtil.formatDuration(entity.getDuration())));
                thumbnail.setLabelVisible(true);
            } else {
                thumbnail.setLabelText("");
                thumbnail.setLabelVisible(false);
            }
            thumbnail.setGifVisible(ImageFileUtils.isGifEntity(entity));
            // The cell's date text is the days left since the item's delete time.
            thumbnail.setDateText(getRelativeDate(entity.getDeleteTime()));
            updateSelection();
        }

        void setChecked(boolean checked) {
            selectionManager.setSelected(image, checked);
            thumbnail.setSelected(checked);
            // The trash grid has no section rows, so only this cell's check mark is redrawn.
            notifyItemChanged(getAdapterPosition(), "check");
        }

        /**
         * Outside selection mode cells are also forced unselected, so a reused cell never keeps a
         * stale check.
         */
        void updateSelection() {
            if (selectionManager.isSelectMode()) {
                thumbnail.setCheckVisible(true);
                boolean selected = selectionManager.isSelected(image);
                thumbnail.setSelected(selected);
            } else {
                thumbnail.setCheckVisible(false);
                thumbnail.setSelected(false);
            }
        }
    }

    // Text for the days left out of GalleryConstants.trashTime since the given time
    private String getRelativeDate(long time) {
        // Whole elapsed days come from integer division by 86,400,000 ms. The count is 0 once days
        // reaches trashTime, otherwise trashTime - days - 1: with trashTime 30 and a deletion 2.5
        // days ago, days is 2 and the count 27. Counts of 0 and 1 use the day_left string.
        int days = (int) ((System.currentTimeMillis() - time) / 86_400_000L);
        int relativeDay = GalleryConstants.trashTime;
        int count = days >= relativeDay ? 0 : Math.abs(relativeDay - days - 1);
        return activity.getString(count < 2 ? Strings.day_left : Strings.days_left, String.valueOf(count));
    }
}
