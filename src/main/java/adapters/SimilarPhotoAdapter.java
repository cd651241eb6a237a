/*
 * setGroups flattens the groups into three lists: items, which drives the adapter positions,
 * images, which the preview pages through, and selectable, which limits what may be checked. The
 * selection itself lives in the SelectionManager2, and binds only read it. A drag on the attached
 * SlidingSelectLayout calls onSlideStart, then onRangeSelected, then onSlideEnd. slideStart and
 * slideTarget carry the drag's state between those calls. Selection changes rebind with the
 * "check" payload, so thumbnails are not reloaded.
 */
package adapters;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.view.recyclerview.SectionTitleAdapter;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.StickyHeaderAdapter;

import java.util.ArrayList;
import java.util.List;

import app.filepaths.SelectionManager2;
import app.image.ImageLoader;
import widget.ImageItemView;

/**
 * The groups of similar photos: a title row per group followed by its photos. In select mode a
 * tap checks a photo and a drag checks a range; out of it a tap opens the preview of all photos.
 * The first photo of each group is the one the group keeps: it cannot be checked.
 */
public class SimilarPhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements SlidingSelectLayout.SlidingSelectCallback, StickyHeaderAdapter, SectionTitleAdapter {
    /**
     * View types: a TextView title row or an ImageItemView photo.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_IMAGE = 1;

    private final BasePreviewActivity activity;
    private final SelectionManager2 selectHelper = new SelectionManager2();
    /** Group headers (ImageGroupEntity) and photos (ImageEntity) in list order. */
    private final List<Object> items = new ArrayList<>();
    /**
     * Every photo in list order without the headers, so its indices differ from adapter positions.
     */
    private final List<ImageEntity> images = new ArrayList<>();
    /** The photos that may be checked: all but the first of each group. */
    private final List<ImageEntity> selectable = new ArrayList<>();
    /**
     * Stays null until attachTo gets a layout, and every use checks for that.
     */
    private SlidingSelectLayout selectLayout;
    private RecyclerView recyclerView;
    /**
     * NO_POSITION means no drag is under way, or the drag began where checking is not allowed;
     * range callbacks are then ignored.
     */
    private int slideStart = RecyclerView.NO_POSITION;
    /**
     * The checked state a drag gives to every photo in its range: the opposite of the start
     * photo's state when the drag began.
     */
    private boolean slideTarget;

    public SimilarPhotoAdapter(BasePreviewActivity activity) {
        this.activity = activity;
    }

    public void attachTo(SlidingSelectLayout selectLayout, RecyclerView recyclerView) {
        this.selectLayout = selectLayout;
        this.recyclerView = recyclerView;
        if (selectLayout != null) {
            selectLayout.setSelectCallback(this);
            selectHelper.setSlidingLayout(selectLayout);
        }
    }

    public SelectionManager2 getSelectHelper() {
        return selectHelper;
    }

    /**
     * Casts each element to ImageGroupEntity. For example, groups A [a1, a2, a3] and B [b1] give
     * items [A, a1, a2, a3, B, b1], images [a1, a2, a3, b1] and selectable [a2, a3]. A one-photo
     * group adds nothing selectable. A null list empties all three.
     */
    public void setGroups(List groups) {
        items.clear();
        images.clear();
        selectable.clear();
        if (groups != null) {
            for (Object object : groups) {
                ImageGroupEntity group = (ImageGroupEntity) object;
                items.add(group);
                items.addAll(group.getImages());
                images.addAll(group.getImages());
                if (group.getImages().size() > 1) {
                    selectable.addAll(group.getImages().subList(1, group.getImages().size()));
                }
            }
        }
        // Only in select mode is the new selectable list handed to retainSelected; otherwise the
        // selection is left as it is.
        if (selectHelper.isSelectMode()) {
            selectHelper.retainSelected(selectable);
        }
        notifyDataSetChanged();
    }

    public boolean isHeader(int position) {
        // Positions outside the list are not headers, so getItemViewType treats them as photos.
        return position >= 0 && position < items.size() && items.get(position) instanceof ImageGroupEntity;
    }

    public int getSelectableCount() {
        return selectable.size();
    }

    /**
     * Checks every photo that may be checked (true) or none (false).
     */
    public void selectAll(boolean selected) {
        if (selected) {
            // Passes a copy of selectable, so the selection manager does not hold this adapter's
            // own list.
            selectHelper.updateSelection(new ArrayList<>(selectable), true);
        } else {
            selectHelper.clearSelection();
        }
        refreshSelection();
    }

    public void enterSelectMode() {
        selectHelper.setSelectMode(true);
        refreshSelection();
    }

    public void exitSelectMode() {
        selectHelper.setSelectMode(false);
        refreshSelection();
    }

    public void refreshSelection() {
        // The "check" payload makes photo binds only update their check marks, while header rows
        // still rebind their titles.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? TYPE_HEADER : TYPE_IMAGE;
    }

    @Override
    public boolean isSectionHeader(int position) {
        return isHeader(position);
    }

    @Override
    public String getSectionTitle(int position) {
        // Walks back from the position to the nearest header. For items [A, a1, a2, B, b1],
        // position 2 gives A's title. A position past the end is clamped to the last item. An
        // empty list or a negative position gives null.
        for (int i = Math.min(position, items.size() - 1); i >= 0; i--) {
            if (items.get(i) instanceof ImageGroupEntity) {
                return ((ImageGroupEntity) items.get(i)).getTitle();
            }
        }
        return null;
    }

    @Override
    public int getItemSpan(int position) {
        return isHeader(position) ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            TextView textView = new TextView(parent.getContext());
            float density = parent.getResources().getDisplayMetrics().density;
            // Title rows are 40dp tall with 16dp side padding.
            textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (40 * density)));
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setPadding((int) (16 * density), 0, (int) (16 * density), 0);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            return new HeaderHolder(textView);
        }
        ImageItemView view = new ImageItemView(parent.getContext());
        return new ImageHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A full bind goes through the payload path with an empty list, so it both loads the
        // thumbnail and sets the check mark.
        onBindViewHolder(holder, position, new ArrayList<>());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (holder instanceof HeaderHolder) {
            ((TextView) holder.itemView).setText(((ImageGroupEntity) items.get(position)).getTitle());
        } else {
            ImageHolder imageHolder = (ImageHolder) holder;
            // No payload means a full bind that loads the photo. With a payload only the check
            // state is refreshed.
            if (payloads == null || payloads.isEmpty()) {
                imageHolder.bind((ImageEntity) items.get(position));
            }
            imageHolder.updateSelection();
        }
    }

    @Override
    public void onSlideStart(int position) {
        // The drag is refused outside select mode, on a header, or outside the list, and
        // slideStart is reset so the range callbacks that follow do nothing.
        if (!selectHelper.isSelectMode() || isHeader(position) || position < 0 || position >= items.size()) {
            slideStart = RecyclerView.NO_POSITION;
            return;
        }
        slideStart = position;
        // The cast holds because headers were ruled out above. If the start photo is checked the
        // drag unchecks; otherwise it checks.
        slideTarget = !selectHelper.isSelected((ImageEntity) items.get(position));
    }

    @Override
    public void onRangeSelected(int startPosition, int endPosition) {
        if (slideStart == RecyclerView.NO_POSITION) {
            return;
        }
        // Orders and clamps the ends: start 7 and end 3 give 3 to 7, and with six items the upper
        // end becomes 5. Headers and each group's first photo in the range are skipped, since only
        // selectable photos are gathered.
        int from = Math.max(0, Math.min(startPosition, endPosition));
        int to = Math.min(items.size() - 1, Math.max(startPosition, endPosition));
        List<ImageEntity> range = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            if (selectable.contains(items.get(i))) {
                range.add((ImageEntity) items.get(i));
            }
        }
        // Every call applies slideTarget to the whole range from the drag's start to its current
        // end.
        selectHelper.updateSelection(range, slideTarget);
        refreshSelection();
    }

    @Override
    public void onSlideEnd() {
        // Ends the drag, so range callbacks without a new start are ignored.
        slideStart = RecyclerView.NO_POSITION;
    }

    @Override
    public void onScrolled(int position) {
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        HeaderHolder(View view) {
            super(view);
        }
    }

    class ImageHolder extends RecyclerView.ViewHolder implements ImageItemView.CheckListener {
        private final ImageItemView thumbnail;
        /**
         * Set by bind and null until the first bind.
         */
        private ImageEntity image;

        ImageHolder(ImageItemView view) {
            super(view);
            thumbnail = view;
            thumbnail.setCheckListener(this);
        }

        void bind(ImageEntity entity) {
            image = entity;
            ImageLoader.loadCachedImage(activity, entity, thumbnail);
            thumbnail.setGifVisible(entity.isGif());
            // The label is always hidden; only the GIF mark depends on the photo.
            thumbnail.setLabelVisible(false);
        }

        void updateSelection() {
            // Check marks show only in select mode. Outside it a photo shows unchecked even if the
            // selection manager still holds it.
            thumbnail.setCheckVisible(selectHelper.isSelectMode());
            thumbnail.setSelected(selectHelper.isSelectMode() && selectHelper.isSelected(image));
        }

        private void toggle() {
            // A group's first photo is never toggled.
            if (!selectable.contains(image)) {
                return;
            }
            boolean checked = !selectHelper.isSelected(image);
            selectHelper.setSelected(image, checked);
            // Updates only this thumbnail instead of notifying the adapter.
            thumbnail.setSelected(checked);
        }

        @Override
        public void onItemLongClick(boolean inCheckArea) {
            thumbnail.playClickAnimation();
            if (selectLayout != null) {
                // Turns on sliding, so a drag that follows the long press checks a range.
                selectLayout.setSlidingEnabled(true);
            }
            // The first long press enters select mode, checks the pressed photo only if it may be
            // checked, and rebinds all rows to show check marks. In select mode a long press
            // toggles instead.
            if (!selectHelper.isSelectMode()) {
                selectHelper.setSelectMode(true);
                selectHelper.setSelected(image, selectable.contains(image));
                refreshSelection();
            } else {
                toggle();
            }
        }

        @Override
        public void onItemClick(boolean inCheckArea) {
            // In select mode a tap on the check area toggles. A tap elsewhere opens the preview
            // with the selection manager, while outside select mode the preview gets none.
            if (selectHelper.isSelectMode() && inCheckArea) {
                thumbnail.playClickAnimation();
                toggle();
            } else if (selectHelper.isSelectMode()) {
                // The preview index comes from the headerless images list: with items [A, a1, a2,
                // a3, B, b1], a2 sits at adapter position 2 but at preview index 1.
                activity.showPreviewWithCallback(images, images.indexOf(image), selectHelper);
            } else {
                activity.showPreview(images, images.indexOf(image), null);
            }
        }
    }
}
