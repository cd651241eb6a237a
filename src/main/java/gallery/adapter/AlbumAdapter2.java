/*
 * Shows an album screen as one list in two parts: a header plus one row per GroupEntity, then a
 * header plus one cell per ImageEntity, each part present only when its list is non-empty.
 * updateData replaces both lists, and bindItem turns an adapter position back into a list index
 * before GroupHolder or ImageHolder fills the view. Groups and images are ticked through separate
 * managers, selectionManager for groups and editManager for images, which a first long-press
 * switches on together. Every change is redrawn with the "check" payload so only tick state
 * rebinds. Slide selection arrives from SlidingSelectLayout as onSlideStart followed by
 * onRangeSelected.
 */
package gallery.adapter;

import app.core.ImageFileUtils;
import app.core.StringUtils;
import app.core.TimeFormatUtil;
import app.core.ToastUtil;
import app.core.ViewUtil;
import app.filepaths.GridSettings;
import app.filepaths.SelectionManager;
import app.filepaths.SelectionManager2;
import app.image.ImageLoader;
import app.util.FileUtils;
import app.resources.DimenRes;
import app.ids.LayoutIds;
import app.ids.StringIds;
import app.ids.ViewIds;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.AlbumPrivacyActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.ClickAnimImageView;
import com.prisario.gallery.view.recyclerview.DragSelectableItem;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import widget.ImageItemView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * bindRecyclerView and attachSlidingLayout must run before user input reaches the holders, because
 * the long-press handlers use recyclerView, itemTouchHelper and slidingLayout directly.
 */
public class AlbumAdapter2 extends BaseSelectableAdapter {
    private SlidingSelectLayout slidingLayout;
    /**
     * Images in display order; index i sits at adapter position i + 1 when there are no groups,
     * otherwise at i + groups.size() + 2.
     */
    private final List images = new ArrayList<>();

    /**
     * editManager is given the selected images and selectionManager the selected groups; every
     * handler below keeps that split.
     */
    public AlbumAdapter2(BaseActivity activity) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.editManager = new SelectionManager2();
        this.selectionManager = new SelectionManager();
    }

    /**
     * Row for one GroupEntity; group is set by bind and read by the click handlers, so the holder
     * must be bound before it is clicked.
     */
    private class GroupHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, DragSelectableItem {
        ClickAnimImageView coverView;
        TextView nameView;
        TextView countView;
        ColorImageView checkView;
        GroupEntity group;

        GroupHolder(View itemView) {
            super(itemView);
            checkView = itemView.findViewById(ViewIds.checkViewId);
            checkView.setLinkedView(itemView.findViewById(ViewIds.checkBgViewId));
            coverView = itemView.findViewById(ViewIds.coverViewId);
            nameView = itemView.findViewById(ViewIds.nameViewId);
            countView = itemView.findViewById(ViewIds.countViewId);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        /**
         * Drag feedback: release returns the row to full size, and onItemSelected below enlarges
         * it by 5%.
         */
        @Override
        public void onItemReleased() {
            AlbumAdapter2.this.animateScale(false, this.itemView);
        }

        @Override
        public void onItemSelected() {
            AlbumAdapter2.this.animateScale(true, this.itemView);
        }

        /**
         * Full bind of cover, count and name, ending with the tick state, which is also all that a
         * "check" payload rebind refreshes.
         */
        public void bind(GroupEntity item) {
            ImageLoader.loadGroupCover(AlbumAdapter2.this.activity, item, this.coverView);
            this.countView.setText(StringUtils.formatCount(item.getCount()));
            this.nameView.setText(item.getBucketName());
            this.group = item;
            updateEditState();
        }

        @Override
        public void onClick(View view) {
            this.coverView.resetAnimation();
            // Outside select mode a tap opens the group. Inside it, the tap flips the tick,
            // reading the current state from checkView, which updateEditState keeps in step with
            // selectionManager.
            if (!AlbumAdapter2.this.selectionManager.isSelectMode()) {
                AlbumPrivacyActivity.launch(AlbumAdapter2.this.activity, this.group);
                return;
            }
            int pos = getAdapterPosition();
            if (AlbumAdapter2.this.recyclerView != null && pos >= 0) {
                AlbumAdapter2.this.recyclerView.smoothScrollToPosition(pos);
            }
            boolean toChecked = !this.checkView.isSelected();
            AlbumAdapter2.this.selectionManager.setSelected(this.group, toChecked);
            // Rebinds every position with the "check" payload, so group rows and image cells only
            // redraw their ticks.
            AlbumAdapter2.this.refreshSelection();
        }

        @Override
        public boolean onLongClick(View view) {
            this.coverView.resetAnimation();
            // A drag starts only while no item animation is running.
            if (!AlbumAdapter2.this.recyclerView.getItemAnimator().isRunning()) {
                AlbumAdapter2.this.itemTouchHelper.startDrag(this);
            }
            // The first long-press turns on select mode for both groups and images and ticks this
            // group; later long-presses only start a drag.
            if (!AlbumAdapter2.this.selectionManager.isSelectMode()) {
                AlbumAdapter2.this.selectionManager.setSelectMode(true);
                if (!AlbumAdapter2.this.editManager.isSelectMode()) {
                    AlbumAdapter2.this.editManager.setSelectMode(true);
                }
                AlbumAdapter2.this.selectionManager.setSelected(this.group, true);
                AlbumAdapter2.this.refreshSelection();
                int pos = getAdapterPosition();
                if (AlbumAdapter2.this.recyclerView != null && pos >= 0) {
                    // The scroll goes to the position read now, 500 ms later, after the refresh
                    // has been posted.
                    AlbumAdapter2.this.recyclerView.postDelayed(() -> outerAdapter().recyclerView.smoothScrollToPosition(pos), 500L);
                }
            }
            // Returning true consumes the long-press, so the view does not also report a click.
            return true;
        }

        /**
         * The tick shows only in select mode; outside it, the view is hidden and its selected flag
         * is left as it was.
         */
        void updateEditState() {
            if (AlbumAdapter2.this.selectionManager.isSelectMode()) {
                this.checkView.setVisibility(View.VISIBLE);
                boolean isChecked = AlbumAdapter2.this.selectionManager.isSelected(this.group);
                this.checkView.setSelected(isChecked);
                return;
            }
            this.checkView.setVisibility(View.GONE);
        }

        private AlbumAdapter2 outerAdapter() {
            return AlbumAdapter2.this;
        }
    }

    /**
     * A null layout is ignored and any earlier one stays. Otherwise the adapter becomes its select
     * callback and editManager gets the same layout. This must run before an image long-press,
     * which calls slidingLayout directly.
     */
    public void attachSlidingLayout(SlidingSelectLayout slidingLayout) {
        if (slidingLayout != null) {
            this.slidingLayout = slidingLayout;
            slidingLayout.setSelectCallback(this);
            this.editManager.setSlidingLayout(slidingLayout);
        }
    }


    /**
     * Copies both lists into the adapter's own lists, so later changes to the caller's lists are
     * not seen. A manager in select mode is handed the new list through retainSelected or
     * retainSelection before the full rebind.
     */
    public void updateData(List newGroups, List newImages) {
        this.groups.clear();
        this.groups.addAll(newGroups);
        this.images.clear();
        this.images.addAll(newImages);
        if (this.editManager.isSelectMode()) {
            this.editManager.retainSelected(this.images);
        }
        if (this.selectionManager.isSelectMode()) {
            this.selectionManager.retainSelection(this.groups);
        }
        notifyDataSetChanged();
    }

    /**
     * Animates both axes to 1.05 or back to 1.0 over 100 ms; a new animation on the same view
     * replaces a running one.
     */
    public void animateScale(boolean scaleUp, View view) {
        float scale;
        if (scaleUp) {
            scale = 1.05F;
        } else {
            scale = 1.0F;
        }
        view.animate().scaleX(scale).scaleY(scale).setDuration(100L).start();
    }


    /**
     * Cell for one ImageEntity. The ImageItemView is itself the item view and reports taps to this
     * holder through CheckListener.
     */
    class ImageHolder extends RecyclerView.ViewHolder implements ImageItemView.CheckListener {
        ImageEntity image;
        ImageItemView imageView;

        ImageHolder(View itemView) {
            super(itemView);
            this.imageView = (ImageItemView) itemView;
            this.imageView.setCheckListener(this);
        }

        @Override
        public void onItemClick(boolean checkClicked) {
            // In edit mode, a tap on the tick flips it, and a tap elsewhere opens the preview with
            // editManager passed along. Outside edit mode, a missing or empty path shows a toast
            // instead. The activity must be a BasePreviewActivity, because both preview calls cast
            // it. The start index is the image's place in images, not its adapter position.
            if (AlbumAdapter2.this.editManager.isSelectMode()) {
                this.imageView.playClickAnimation();
                if (checkClicked) {
                    int pos = getAdapterPosition();
                    if (AlbumAdapter2.this.recyclerView != null && pos >= 0) {
                        AlbumAdapter2.this.recyclerView.smoothScrollToPosition(pos);
                    }
                    setChecked(!this.imageView.isSelected());
                    return;
                }
                ((BasePreviewActivity) AlbumAdapter2.this.activity).showPreviewWithCallback(AlbumAdapter2.this.images, AlbumAdapter2.this.images.indexOf(this.image), AlbumAdapter2.this.editManager);
            } else if (TextUtils.isEmpty(this.image.getPath()) || !FileUtils.exists(this.image.getPath())) {
                ToastUtil.showBottomToast(AlbumAdapter2.this.activity, StringIds.fileUnavailable);
            } else {
                ((BasePreviewActivity) AlbumAdapter2.this.activity).showPreview(AlbumAdapter2.this.images, AlbumAdapter2.this.images.indexOf(this.image), null);
            }
        }

        @Override
        public void onItemLongClick(boolean fromTouch) {
            this.imageView.playClickAnimation();
            // Sliding is enabled on every long-press.
            slidingLayout.setSlidingEnabled(true);
            if (!AlbumAdapter2.this.editManager.isSelectMode()) {
                AlbumAdapter2.this.editManager.setSelectMode(true);
                if (!AlbumAdapter2.this.selectionManager.isSelectMode()) {
                    AlbumAdapter2.this.selectionManager.setSelectMode(true);
                }
                // pressedHandled marks this cell as already ticked here, so onRangeSelected skips
                // it while the flag holds.
                AlbumAdapter2.this.pressedHandled = true;
                AlbumAdapter2.this.editManager.setSelected(this.image, true);
                AlbumAdapter2.this.refreshSelection();
                int pos = getAdapterPosition();
                if (AlbumAdapter2.this.recyclerView != null && pos >= 0) {
                    AlbumAdapter2.this.recyclerView.postDelayed(() -> outerAdapter().recyclerView.smoothScrollToPosition(pos), 500L);
                }
            } else {
                // Once edit mode is on, a long-press just flips this cell.
                setChecked(!this.imageView.isSelected());
            }
        }

        public void bind(ImageEntity item) {
            this.image = item;
            ImageLoader.loadCachedImage(AlbumAdapter2.this.activity, item, this.imageView);
            // Non-image entries get a duration label, shown only below 5 columns (at 4 but not at
            // 5). Images clear the text because a recycled view may still carry an earlier video's
            // label.
            if (!item.isImage()) {
                this.imageView.setDurationText(TimeFormatUtil.formatDuration(item.getDuration()));
                this.imageView.setDurationVisible(GridSettings.getInstance().getColumnCount() < 5);
            } else {
                this.imageView.setDurationText("");
            }
            this.imageView.setGifVisible(ImageFileUtils.isGifEntity(item));
            updateSelection();
        }

        void setChecked(boolean isChecked) {
            AlbumAdapter2.this.editManager.setSelected(this.image, isChecked);
            this.imageView.setSelected(isChecked);
            // The "check" payload leads bindItem to call updateSelection only, not reload the
            // thumbnail.
            AlbumAdapter2.this.notifyItemChanged(getAdapterPosition(), "check");
        }

        void updateSelection() {
            if (AlbumAdapter2.this.editManager.isSelectMode()) {
                this.imageView.setCheckVisible(true);
                boolean isChecked = AlbumAdapter2.this.editManager.isSelected(this.image);
                this.imageView.setSelected(isChecked);
                return;
            }
            // Outside edit mode the tick is hidden and also cleared, so a recycled cell shows no
            // stale tick.
            this.imageView.setCheckVisible(false);
            this.imageView.setSelected(false);
        }

        private AlbumAdapter2 outerAdapter() {
            return AlbumAdapter2.this;
        }
    }

    /**
     * Applies a slide to every on-screen image cell from min(fromPos, toPos) to max(fromPos,
     * toPos); cells with no view are skipped. pressedChecked goes to the side where the slide
     * continues, and the opposite state goes to cells on the low side when fromPos < toPos, or the
     * high side when fromPos > toPos. Example: pressedPosition 10, pressedChecked true, fromPos 7,
     * toPos 12 leaves cells 7 to 9 unticked and ticks 10 to 12.
     */
    @Override
    public void onRangeSelected(int fromPos, int toPos) {
        if (AlbumAdapter2.this.editManager.isSelectMode()) {
            RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
            if (layoutManager != null) {
                int startPos = Math.min(fromPos, toPos);
                int endPos = Math.max(fromPos, toPos);
                boolean targetChecked = false;
                int i = startPos;
                while (i <= endPos) {
                    boolean isDrag = fromPos < toPos;
                    if (i < AlbumAdapter2.this.pressedPosition && isDrag) {
                        targetChecked = !AlbumAdapter2.this.pressedChecked;
                    } else if (i > AlbumAdapter2.this.pressedPosition && fromPos > toPos) {
                        targetChecked = !AlbumAdapter2.this.pressedChecked;
                    } else {
                        targetChecked = AlbumAdapter2.this.pressedChecked;
                    }
                    // While pressedHandled is set, the pressed cell is skipped because the
                    // long-press has already ticked it.
                    if (!AlbumAdapter2.this.pressedHandled || i != AlbumAdapter2.this.pressedPosition) {
                        View view = layoutManager.findViewByPosition(i);
                        if (view != null) {
                            RecyclerView.ViewHolder holder = this.recyclerView.getChildViewHolder(view);
                            if (holder instanceof ImageHolder) {
                                ((ImageHolder) holder).setChecked(targetChecked);
                            }
                        }
                    }
                    i++;
                }
                // toPos is set once more with the value computed for endPos, which is fromPos
                // itself when the slide runs backward.
                View endView = layoutManager.findViewByPosition(toPos);
                if (endView != null) {
                    RecyclerView.ViewHolder holder = this.recyclerView.getChildViewHolder(endView);
                    if (holder instanceof ImageHolder) {
                        ((ImageHolder) holder).setChecked(targetChecked);
                    }
                }
            }
        }
    }

    /**
     * Records where a slide begins and clears pressedHandled. pressedChecked becomes the opposite
     * of that cell's current tick, which is the state the slide will apply. If no on-screen
     * ImageHolder is found there, pressedChecked keeps its previous value.
     */
    @Override
    public void onSlideStart(int position) {
        this.pressedHandled = false;
        this.pressedPosition = position;
        RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
        if (layoutManager != null) {
            View view = layoutManager.findViewByPosition(position);
            if (view != null) {
                RecyclerView.ViewHolder holder = this.recyclerView.getChildViewHolder(view);
                if (holder instanceof ImageHolder) {
                    this.pressedChecked = !((ImageHolder) holder).imageView.isSelected();
                }
            }
        }
    }

    @Override
    public void onSlideEnd() {
    }

    /**
     * Each non-empty list adds its rows plus one header. For example, 3 groups and 10 images give
     * 4 + 11 = 15, and two empty lists give 0.
     */
    @Override
    public int getItemCount() {
        return (this.groups.isEmpty() ? 0 : this.groups.size() + 1) + (this.images.isEmpty() ? 0 : this.images.size() + 1);
    }

    /**
     * The argument goes through isGroupType, so the values 2 and 3 get the header dimension plus
     * the first child's top and bottom decoration. They get 0 instead when the value is 3 with no
     * groups, or 2 with no images. The value 1 gives a group row's height. Anything else gives one
     * image cell, e.g. 1080 px wide at 4 columns gives 270.
     */
    @Override
    public int getHeaderHeight(RecyclerView parent, int position) {
        if (isGroupType(position)) {
            if (position == 3 && this.groups.isEmpty() || position == 2 && this.images.isEmpty()) {
                return 0;
            }
            int extraDecoration = 0;
            if (parent.getChildCount() > 0) {
                View view = parent.getChildAt(0);
                RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                if (!(view == null || layoutManager == null)) {
                    extraDecoration = layoutManager.getTopDecorationHeight(view) + layoutManager.getBottomDecorationHeight(view);
                }
            }
            return (int) (this.activity.getResources().getDimension(DimenRes.headerHeight) + ((float) extraDecoration));
        } else if (position == 1) {
            // Inflates a detached group row and measures it with UNSPECIFIED specs to get its
            // natural height; this happens on every call.
            View headerView = this.inflater.inflate(LayoutIds.layoutAlbumGroup, null);
            headerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            return (parent.getWidth() / GridSettings.getInstance().getDisplayMode()) + headerView.getMeasuredHeight();
        } else {
            return parent.getWidth() / GridSettings.getInstance().getColumnCount();
        }
    }

    /**
     * There is no title when either list is empty. Otherwise positions 0 to groups.size() get the
     * group title and later ones the image title; with 3 groups that is 0 to 3, then 4 onward.
     */
    @Override
    public String getSectionTitle(int position) {
        if (this.groups.isEmpty() || this.images.isEmpty()) {
            return "";
        }
        if (position <= this.groups.size()) {
            return this.activity.getResources().getString(StringIds.groupSectionTitle);
        }
        return this.activity.getResources().getString(StringIds.imageSectionTitle);
    }

    public void onSectionClick(int position) {
    }

    /**
     * Returns the live list rather than a copy, so changes made through it alter what the adapter
     * shows without any notify.
     */
    @Override
    public List getImages() {
        return this.images;
    }

    /**
     * Finds the adapter position of item using equals. It skips the group block (groups.size() +
     * 1) and the image header, so with 3 groups the first image is at 5. Returns -1 when item is
     * not in images.
     */
    @Override
    public int indexOfImage(ImageEntity item) {
        int position = this.groups.isEmpty() ? 0 : this.groups.size() + 1;
        if (!this.images.isEmpty()) {
            position++;
        }
        Iterator it = this.images.iterator();
        while (it.hasNext()) {
            if (item.equals((ImageEntity) it.next())) {
                return position;
            }
            position++;
        }
        return -1;
    }

    /**
     * Clears the image loaded into a recycled cover or cell before the holder is reused.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof GroupHolder) {
            GroupHolder groupHolder = (GroupHolder) holder;
            ImageLoader.clearImage(this.activity, groupHolder.coverView);
        } else if (holder instanceof ImageHolder) {
            ImageHolder imageHolder = (ImageHolder) holder;
            ImageLoader.clearImage(this.activity, imageHolder.imageView);
        }
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position, List payloads) {
        if (holder instanceof GroupHolder) {
            GroupHolder groupHolder = (GroupHolder) holder;
            // Group rows start at position 1, right after the group header.
            int realPosition = position - 1;
            if (payloads == null || payloads.isEmpty()) {
                groupHolder.bind((GroupEntity) this.groups.get(realPosition));
            } else {
                groupHolder.updateEditState();
            }
        } else {
            ImageHolder imageHolder = (ImageHolder) holder;
            // Subtracts the image header, then the group header and group rows if there are any;
            // with 3 groups, position 5 gives 4 - 4 = 0.
            int realPosition2 = position - 1;
            if (!this.groups.isEmpty()) {
                realPosition2 = (realPosition2 - this.groups.size()) - 1;
            }
            // A non-empty payload, such as "check", refreshes only the tick state.
            if (payloads == null || payloads.isEmpty()) {
                // Positions past the end of images are left unbound.
                if (realPosition2 < this.images.size()) {
                    imageHolder.bind((ImageEntity) this.images.get(realPosition2));
                }
            } else {
                imageHolder.updateSelection();
            }
        }
    }

    /**
     * Position 0 gets the group title only when groups exist, and every other header gets the
     * image title. A header and its children are hidden (8 is View.GONE, 0 is View.VISIBLE) unless
     * both lists are non-empty, so a lone part shows no header. The divider shows on every header
     * except the one at position 0.
     */
    @Override
    public void bindHeader(RecyclerView.ViewHolder holder, int position, List payloads) {
        HeaderHolder groupHolder = (HeaderHolder) holder;
        if (this.groups.isEmpty() || position != 0) {
            groupHolder.titleView.setText(StringIds.imageSectionTitle);
        } else {
            groupHolder.titleView.setText(StringIds.groupSectionTitle);
        }
        int visible = 8;
        boolean isGone = this.groups.isEmpty() || this.images.isEmpty();
        View view = groupHolder.itemView;
        if (!isGone) {
            visible = 0;
        }
        ViewUtil.setVisibilityRecursive(view, visible);
        groupHolder.divider.setVisibility(position != 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * View type 1 is a group row inflated from the group layout; every other item type becomes an
     * image cell built in code.
     */
    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new GroupHolder(this.inflater.inflate(LayoutIds.layoutAlbumGroup, parent, false));
        }
        return new ImageHolder(new ImageItemView(parent.getContext()));
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent, int viewType) {
        return new HeaderHolder(this.inflater.inflate(LayoutIds.layoutAlbumHeader, parent, false));
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        View divider;
        TextView titleView;

        HeaderHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(ViewIds.titleViewId);
            this.divider = itemView.findViewById(ViewIds.dividerViewId);
        }
    }
}
