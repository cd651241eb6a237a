/*
 * Shows a search result as up to three sections in one RecyclerView: images in a grid, then
 * albums, then folders, each with a header row whose toggle expands or collapses the section. Each
 * section keeps a full list and a visible list; refreshVisibleItems rebuilds the visible lists and
 * the three header positions, and the view-type, count and holder index math all read those
 * positions. Each section has its own selection manager, and the holders check all three so only
 * one section is in select mode at a time while the others are dimmed. Select-mode changes are
 * redrawn through a "check" payload, which refreshes image cells without reloading their
 * thumbnails. The sliding-select callbacks drag-select a range of visible image cells.
 */
package gallery.adapter;

import app.core.ImageFileUtils;
import com.prisario.gallery.view.recyclerview.HeaderSizeProvider;
import app.core.GalleryConstants;
import app.core.StringUtils;
import app.core.TimeFormatUtil;
import app.core.ViewUtil;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.filepaths.GridSettings;
import app.filepaths.SelectionManager;
import app.filepaths.SelectionManager2;
import app.image.ImageLoader;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIdsGroupG;
import app.filepaths.AlbumUtils;
import app.storage.StorageUtils;

import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.activity.SearchActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.ClickAnimImageView;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import java.util.ArrayList;
import java.util.List;

import event.EventBus;
import event.EventKey;
import widget.ImageItemView;

public class AlbumGroupAdapter3 extends HeaderRecyclerAdapter implements HeaderSizeProvider, SlidingSelectLayout.SlidingSelectCallback {
    private final BaseGalleryActivity activity;
    /**
     * Full source lists; the matching visible lists are rebuilt from these and are what the
     * adapter positions index into.
     */
    private final List images = new ArrayList();
    private final List visibleImages = new ArrayList();
    private final List albums = new ArrayList();
    private final List visibleAlbums = new ArrayList();
    private final List folders = new ArrayList();
    private final List visibleFolders = new ArrayList();
    private final SelectionManager2 imageSelector;
    private final SelectionManager albumSelector;
    private final SelectionManager folderSelector;
    private final GroupEntity group;
    /**
     * Set by bindViews; the drag and scroll code dereferences it, so bindViews must run before any
     * touch or slide callback arrives.
     */
    private RecyclerView recyclerView;
    private SlidingSelectLayout slidingSelectLayout;
    /**
     * State a drag applies to the cells it crosses: the opposite of the touched cell's selection
     * when the slide started.
     */
    private boolean selectState = false;
    /**
     * When true, every image is shown; when false, the grid is cut to three rows.
     */
    private boolean imagesLimited;
    private boolean albumsExpanded;
    private boolean foldersExpanded;
    private boolean dragging;
    /**
     * Adapter position of each header, or -1 when that section has no visible rows; the image
     * header is only ever 0 or -1.
     */
    private int imageHeaderPosition = -1;
    private int albumHeaderPosition = -1;
    private int folderHeaderPosition = -1;
    /**
     * Adapter position where the current slide began; onRangeSelected compares positions against
     * it.
     */
    private int touchPosition;

    public AlbumGroupAdapter3(BaseGalleryActivity activity, GroupEntity group) {
        this.activity = activity;
        this.group = group;
        imageSelector = new SelectionManager2();
        albumSelector = new SelectionManager();
        folderSelector = new SelectionManager();
        // Item ids are plain positions (see getItemId), so an id names a slot rather than an
        // entity.
        setHasStableIds(true);
    }

    // Collapsed sections only show their first rows; header positions follow the visible items.
    private void refreshVisibleItems() {
        visibleImages.clear();
        visibleAlbums.clear();
        visibleFolders.clear();
        imageHeaderPosition = -1;
        albumHeaderPosition = -1;
        folderHeaderPosition = -1;

        // Images are cut to three grid rows: with 4 columns the limit is 12, so 20 images show
        // only the first 12 unless imagesLimited is set.
        int imageLimit = GridSettings.getInstance().getColumnCount() * 3;
        if (imagesLimited || images.size() <= imageLimit) {
            visibleImages.addAll(images);
        } else {
            visibleImages.addAll(images.subList(0, imageLimit));
        }
        if (!visibleImages.isEmpty()) {
            imageHeaderPosition = 0;
        }

        // Albums and folders use the display-mode value as their row limit.
        if (albumsExpanded || albums.size() <= GridSettings.getInstance().getDisplayMode()) {
            visibleAlbums.addAll(albums);
        } else {
            visibleAlbums.addAll(albums.subList(0, GridSettings.getInstance().getDisplayMode()));
        }
        if (!visibleAlbums.isEmpty()) {
            // The album header follows the image header plus its rows: with 12 visible images the
            // image header is 0, the images take 1..12 and the album header lands at 13.
            if (imageHeaderPosition == 0) {
                albumHeaderPosition = visibleImages.size() + 1;
            } else {
                albumHeaderPosition = 0;
            }
        }

        if (foldersExpanded || folders.size() <= GridSettings.getInstance().getDisplayMode()) {
            visibleFolders.addAll(folders);
        } else {
            visibleFolders.addAll(folders.subList(0, GridSettings.getInstance().getDisplayMode()));
        }
        if (!visibleFolders.isEmpty()) {
            // The folder header goes after whichever earlier section exists; with the album header
            // at 13 and 3 visible albums, it lands at 17.
            if (albumHeaderPosition >= 0) {
                folderHeaderPosition = albumHeaderPosition + visibleAlbums.size() + 1;
            } else if (imageHeaderPosition >= 0) {
                folderHeaderPosition = imageHeaderPosition + visibleImages.size() + 1;
            } else {
                folderHeaderPosition = 0;
            }
        }
    }

    @Override
    protected int getContentCount() {
        // One extra row per header. With 12 images, 3 albums and 2 folders that is 17 rows plus 3
        // headers, so 20 positions from 0 to 19.
        int count = 0;
        if (imageHeaderPosition == 0) {
            count += 1;
        }
        if (albumHeaderPosition >= 0) {
            count += 1;
        }
        if (folderHeaderPosition >= 0) {
            count += 1;
        }
        return visibleImages.size() + visibleAlbums.size() + visibleFolders.size() + count;
    }

    @Override
    public int getItemViewType(int position) {
        // Header checks must come before the range checks because the range tests use strict
        // comparisons around the headers. Types are 1/2 image header/cell, 3/4 album header/row
        // and 5/6 folder header/row; anything that is not a header, album or folder falls through
        // to an image cell.
        if (position == imageHeaderPosition) {
            return 1;
        } else if (position == albumHeaderPosition) {
            return 3;
        } else if (isAlbumRange(position)) {
            return 4;
        } else if (position == folderHeaderPosition) {
            return 5;
        } else if (isFolderRange(position)) {
            return 6;
        } else {
            return 2;
        }
    }

    @Override
    public HeaderViewHolder createContentViewHolder(ViewGroup viewGroup, int type) {
        // All three header types share one layout; HeaderHolder tells them apart by the type
        // passed in.
        if (type == 1 || type == 3 || type == 5) {
            return new HeaderHolder(activity.getLayoutInflater().inflate(ResourceIdsGroupG.groupHeaderItem, null), type);
        } else if (type == 4) {
            return new GroupHolder(activity.getLayoutInflater().inflate(ResourceIdsGroupG.searchGroupItem, viewGroup, false));
        } else if (type == 6) {
            return new SubGroupHolder(activity.getLayoutInflater().inflate(ResourceIdsGroupG.searchGroupItem, null));
        } else {
            return new ImageHolder(new ImageItemView(viewGroup.getContext()));
        }
    }

    public void releaseHolder(HeaderViewHolder viewHolder) {
        // Only image cells load thumbnails, so only they have an image to clear when the view is
        // recycled.
        if (viewHolder instanceof ImageHolder) {
            ImageLoader.clearImage(activity, ((ImageHolder) viewHolder).thumbnail);
        }
    }

    @Override
    public void bindContentViewHolder(HeaderViewHolder viewHolder, int position, List list) {
        if (viewHolder instanceof HeaderHolder) {
            ((HeaderHolder) viewHolder).refreshHeader();
        } else if (viewHolder instanceof ImageHolder) {
            ImageHolder imageHolder = (ImageHolder) viewHolder;
            // A non-empty payload (the "check" sent by refreshSelectionUi and setImageSelected)
            // skips the thumbnail reload and only redraws the check state. Headers and group rows
            // ignore payloads and always rebind fully.
            if (list == null || list.isEmpty()) {
                imageHolder.bindData();
            }
            imageHolder.updateSelectState();
        } else if (viewHolder instanceof GroupHolder) {
            ((GroupHolder) viewHolder).bindData();
        } else if (viewHolder instanceof SubGroupHolder) {
            ((SubGroupHolder) viewHolder).bindData();
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        releaseHolder((HeaderViewHolder) viewHolder);
    }

    @Override
    public int getHeaderHeight(RecyclerView recyclerView, int viewType) {
        // An UNSPECIFIED spec lets the view measure its natural size.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Heights are worked out from a fresh inflated layout measured at its natural size, not
        // from views on screen.
        if (viewType == 1 || viewType == 3 || viewType == 5) {
            View headerView = activity.getLayoutInflater().inflate(ResourceIdsGroupG.groupHeaderItem, null);
            headerView.measure(widthSpec, heightSpec);
            return headerView.getMeasuredHeight();
        } else if (viewType == 4 || viewType == 6) {
            View groupView = activity.getLayoutInflater().inflate(ResourceIdsGroupG.searchGroupItem, null);
            groupView.measure(widthSpec, heightSpec);
            // Group rows are the recycler width divided by the display-mode value, plus the
            // measured height of the row layout; this uses the recyclerView argument, not the
            // field.
            return recyclerView.getWidth() / GridSettings.getInstance().getDisplayMode() + groupView.getMeasuredHeight();
        } else {
            // Image cells are square slots of width divided by column count: 1080 px over 4
            // columns gives 270.
            return recyclerView.getWidth() / GridSettings.getInstance().getColumnCount();
        }
    }

    public void bindViews(SlidingSelectLayout slidingSelectLayout, RecyclerView recyclerView) {
        if (slidingSelectLayout != null) {
            this.slidingSelectLayout = slidingSelectLayout;
            slidingSelectLayout.setSelectCallback(this);
            imageSelector.setSlidingLayout(this.slidingSelectLayout);
        }
        // With no RecyclerView given, it is looked up inside the stored sliding layout, so a
        // sliding layout must already have been bound in that case.
        if (recyclerView == null) {
            this.recyclerView = (RecyclerView) this.slidingSelectLayout.findViewById(ResourceIds2.recyclerView);
        } else {
            this.recyclerView = recyclerView;
        }
    }

    public void setData(List imageList, List albumList, List folderList) {
        images.clear();
        images.addAll(imageList);
        albums.clear();
        albums.addAll(albumList);
        folders.clear();
        folders.addAll(folderList);
        // Each selector receives the new list before the visible lists and header positions are
        // rebuilt. The rebuild must come before the notify, or the count and view types would
        // still describe the old data.
        imageSelector.retainSelected(imageList);
        albumSelector.retainSelection(albumList);
        folderSelector.retainSelection(folderList);
        refreshVisibleItems();
        notifyDataSetChanged();
    }

    public void setAllSelected(boolean allSelected) {
        // Only the section in select mode is affected, checked in the order images, albums,
        // folders; selecting all images uses the full list, including rows hidden by a collapsed
        // section.
        if (imageSelector.isSelectMode()) {
            if (!allSelected) {
                imageSelector.clearSelection();
            } else {
                imageSelector.setSelectedItems(images);
            }
        } else if (albumSelector.isSelectMode()) {
            if (!allSelected) {
                albumSelector.clearSelection();
            } else {
                albumSelector.replaceSelection(albums);
            }
        } else if (folderSelector.isSelectMode()) {
            if (!allSelected) {
                folderSelector.clearSelection();
            } else {
                folderSelector.replaceSelection(folders);
            }
        }
        // Redraws every row so check marks, dimming and header toggles follow the new state.
        refreshSelectionUi();
    }

    public void exitAlbumSelectMode() {
        // Each exit only switches its own selector off and then redraws every row, so the dimmed
        // sections come back too.
        albumSelector.setSelectMode(false);
        refreshSelectionUi();
    }

    public void exitFolderSelectMode() {
        folderSelector.setSelectMode(false);
        refreshSelectionUi();
    }

    public void exitImageSelectMode() {
        imageSelector.setSelectMode(false);
        refreshSelectionUi();
    }

    public int getAlbumCount() {
        return albums.size();
    }

    public int getFolderCount() {
        return folders.size();
    }

    public void clearAll() {
        images.clear();
        visibleImages.clear();
        albums.clear();
        visibleAlbums.clear();
        folders.clear();
        // The rebuild also empties the visible folder list and resets all three header positions
        // to -1, so the content count drops to zero; the selectors are left as they are.
        refreshVisibleItems();
        notifyDataSetChanged();
    }

    public List getSelectedItems() {
        // Folder selection wins when folder mode is on; otherwise the album selection is returned,
        // even when it is empty. Image selection is never returned here.
        if (folderSelector.isSelectMode()) {
            return folderSelector.getSelected();
        }
        return albumSelector.getSelected();
    }

    public int getImageCount() {
        return images.size();
    }

    public List getImageList() {
        // Returns the adapter's own list object, so changes made by the caller change what the
        // adapter shows.
        return images;
    }

    /**
     * Returns the adapter position of a visible image: the index plus one for the image header at
     * 0. An image cut off by a collapsed grid gives -1, and matching uses equals.
     */
    public int indexOfImage(ImageEntity imageEntity) {
        int index = 0;
        for (ImageEntity currentImage : (List<ImageEntity>) visibleImages) {
            if (currentImage.equals(imageEntity)) {
                return index + 1;
            }
            index++;
        }
        return -1;
    }

    public SelectionManager2 getImageSelectorPublic() {
        return imageSelector;
    }

    public SelectionManager getAlbumSelectorPublic() {
        return albumSelector;
    }

    public SelectionManager getFolderSelectorPublic() {
        return folderSelector;
    }

    public boolean isAlbumRange(int position) {
        // With no folder section, every position after the album header is an album row; otherwise
        // album rows lie strictly between the two headers. With headers at 13 and 17, positions
        // 14..16 qualify.
        return (folderHeaderPosition < 0 && albumHeaderPosition >= 0 && position > albumHeaderPosition)
                || (folderHeaderPosition > 0 && albumHeaderPosition >= 0 && position > albumHeaderPosition && position < folderHeaderPosition);
    }

    public boolean isFolderRange(int position) {
        // Folders are always the last section, so every position past their header is a folder
        // row.
        return folderHeaderPosition >= 0 && position > folderHeaderPosition;
    }

    public boolean isHeaderPosition(int position) {
        return position == imageHeaderPosition || position == albumHeaderPosition || position == folderHeaderPosition;
    }

    @Override
    public void onSlideEnd() {
    }

    @Override
    public void onRangeSelected(int startPosition, int endPosition) {
        // Drag selection only acts on image cells and only while image select mode is on.
        if (imageSelector.isSelectMode()) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager != null) {
                // The slide can run in either direction, so the loop always walks from the lower
                // position to the higher one.
                int start = Math.min(startPosition, endPosition);
                int end = Math.max(startPosition, endPosition);
                boolean targetSelected = false;
                for (int position = start; position <= end; position++) {
                    // Items behind the touched one in the drag direction get the opposite state
                    if (position < touchPosition && startPosition < endPosition) {
                        targetSelected = !selectState;
                    } else if (position > touchPosition && startPosition > endPosition) {
                        targetSelected = !selectState;
                    } else {
                        targetSelected = selectState;
                    }
                    // While dragging is set, the touched cell is left alone; onItemLongClick sets
                    // dragging after it has already selected that cell.
                    if (!dragging || position != touchPosition) {
                        // Only cells that are on screen have a view here; rows off screen in the
                        // range are not changed.
                        View targetView = layoutManager.findViewByPosition(position);
                        if (targetView != null) {
                            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(targetView);
                            if (holder instanceof ImageHolder) {
                                ((ImageHolder) holder).setImageSelected(targetSelected);
                            }
                        }
                    }
                }
                // After the loop, targetSelected holds the state worked out for the last position,
                // and the end cell is set to it again.
                View targetView = layoutManager.findViewByPosition(endPosition);
                if (targetView != null) {
                    RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(targetView);
                    if (holder instanceof ImageHolder) {
                        ((ImageHolder) holder).setImageSelected(targetSelected);
                    }
                }
            }
        }
    }

    @Override
    public void onSlideStart(int position) {
        // A new slide clears dragging, so the touched cell is included in range updates unless a
        // long press sets the flag again.
        dragging = false;
        touchPosition = position;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager != null) {
            View view = layoutManager.findViewByPosition(position);
            if (view != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                if (holder instanceof ImageHolder) {
                    ImageHolder imageHolder = (ImageHolder) holder;
                    // Starting on a selected cell makes the drag deselect, and starting on an
                    // unselected one makes it select; a non-image start leaves selectState
                    // unchanged.
                    selectState = !imageHolder.thumbnail.isSelected();
                }
            }
        }
    }

    @Override
    public void onScrolled(int position) {
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so the id of a row changes whenever rows before it are added,
        // removed or collapsed.
        return position;
    }

    public void refreshSelectionUi() {
        // The "check" payload lets image cells skip reloading thumbnails; headers and group rows
        // still rebind fully.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    private class HeaderHolder extends HeaderViewHolder implements View.OnClickListener {
        int headerType;
        TextView titleView;
        TextView countView;
        ImageView checkView;

        public HeaderHolder(View itemView, int headerType) {
            super(itemView);
            this.headerType = headerType;
            titleView = (TextView) itemView.findViewById(ResourceIds2.headerTitle);
            countView = (TextView) itemView.findViewById(ResourceIds2.headerCount);
            // Type 1 is the image header and type 5 the folder header; anything else, which is
            // type 3, gets the album title.
            if (headerType == 1) {
                titleView.setText(ResourceIds3.imagesTitle);
            } else if (headerType == 5) {
                titleView.setText(ResourceIds3.foldersTitle);
            } else {
                titleView.setText(ResourceIds3.albumsTitle);
            }
            checkView = (ImageView) itemView.findViewById(ResourceIds2.headerExpand);
            checkView.setOnClickListener(this);
        }

        public void refreshHeader() {
            if (headerType == 1) {
                // Counts come from the full lists, so a collapsed section still shows its total.
                countView.setText(activity.getString(ResourceIds3.itemCountFormat, images.size()));
            } else if (headerType == 5) {
                countView.setText(activity.getString(ResourceIds3.itemCountFormat, folders.size()));
            } else {
                countView.setText(activity.getString(ResourceIds3.itemCountFormat, albums.size()));
            }
            // Uses the same limits as refreshVisibleItems: when a section fits without cutting,
            // the toggle is made invisible because expanding would change nothing.
            if ((headerType == 1 && images.size() <= GridSettings.getInstance().getColumnCount() * 3)
                    || (headerType == 3 && albums.size() <= GridSettings.getInstance().getDisplayMode())
                    || (headerType == 5 && folders.size() <= GridSettings.getInstance().getDisplayMode())) {
                checkView.setAlpha(0f);
                return;
            }
            // A header's toggle is dimmed and disabled while another section is in select mode;
            // its own section's select mode leaves it usable.
            if ((headerType == 1 && (albumSelector.isSelectMode() || folderSelector.isSelectMode()))
                    || (headerType == 3 && (imageSelector.isSelectMode() || folderSelector.isSelectMode()))
                    || (headerType == 5 && (albumSelector.isSelectMode() || imageSelector.isSelectMode()))) {
                checkView.setEnabled(false);
                checkView.setAlpha(0.2f);
                return;
            }
            checkView.setEnabled(true);
            checkView.setAlpha(1f);
        }

        @Override
        public void onClick(View view) {
            // The toggle's selected state is the expand flag, copied into the section's field
            // before the visible lists and positions are rebuilt.
            boolean selected = !checkView.isSelected();
            checkView.setSelected(selected);
            if (headerType == 1) {
                imagesLimited = selected;
            } else if (headerType == 5) {
                foldersExpanded = selected;
            } else {
                albumsExpanded = selected;
            }
            refreshVisibleItems();
            // A full refresh is needed because expanding or collapsing shifts every header and row
            // after this section.
            notifyDataSetChanged();
        }
    }

    private class ImageHolder extends HeaderViewHolder implements ImageItemView.CheckListener {
        ImageEntity image;
        ImageItemView thumbnail;

        ImageHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageItemView) itemView;
            thumbnail.setCheckListener(this);
        }

        void bindData() {
            int index = getImageIndex();
            // Visible images are a prefix of the full list, so an index into the visible rows is
            // also an index into images; the guard skips binding when the index is past the end.
            if (index < images.size()) {
                image = (ImageEntity) images.get(index);
                ImageLoader.loadCachedImage(activity, image, thumbnail);
                // Only entries that are not plain images get a duration label; images clear it so
                // a recycled view keeps no stale text.
                if (!image.isImage()) {
                    thumbnail.setDurationText(TimeFormatUtil.formatDuration(image.getDuration()));
                } else {
                    thumbnail.setDurationText("");
                }
                thumbnail.setGifVisible(ImageFileUtils.isGifEntity(image));
                updateSelectState();
            }
        }

        @Override
        public void onItemLongClick(boolean currentSelected) {
            thumbnail.playClickAnimation();
            slidingSelectLayout.setSlidingEnabled(true);
            // A long press with no select mode active starts image select mode with this image
            // selected. In image mode it toggles this image, and in album or folder mode only the
            // animation plays.
            if (!albumSelector.isSelectMode() && !imageSelector.isSelectMode() && !folderSelector.isSelectMode()) {
                imageSelector.setSelectMode(true);
                dragging = true;
                imageSelector.setSelected(image, true);
                refreshSelectionUi();
                int position = getAdapterPosition();
                if (recyclerView != null && position >= 0) {
                    // The scroll is posted 500 ms later, after the full redraw, using the position
                    // captured at press time.
                    recyclerView.postDelayed(() -> getAdapter().recyclerView.smoothScrollToPosition(position), 500);
                }
            } else if (imageSelector.isSelectMode()) {
                setImageSelected(!thumbnail.isSelected());
            }
        }

        @Override
        public void onItemClick(boolean currentSelected) {
            // Taps are ignored while albums or folders are in select mode.
            if (!albumSelector.isSelectMode() && !folderSelector.isSelectMode()) {
                // In image select mode, a tap that the view reports with currentSelected true
                // toggles this image instead of opening the preview.
                if (imageSelector.isSelectMode() && currentSelected) {
                    thumbnail.playClickAnimation();
                    int position = getAdapterPosition();
                    if (recyclerView != null && position >= 0) {
                        recyclerView.smoothScrollToPosition(position);
                    }
                    setImageSelected(!thumbnail.isSelected());
                    return;
                }
                if (imageSelector.isSelectMode()) {
                    ((BasePreviewActivity) activity).showPreviewWithCallback(images, getImageIndex(), imageSelector);
                } else {
                    if (activity instanceof SearchActivity) {
                        // Inside a search screen an event is posted before the preview opens.
                        EventBus.getInstance().post(EventKey.create());
                    }
                    ((BasePreviewActivity) activity).showPreview(images, getImageIndex(), group);
                }
            }
        }

        void updateSelectState() {
            // Image cells are dimmed to 0.2 while albums or folders are in select mode, and show
            // check boxes only in image select mode.
            if (!albumSelector.isSelectMode() && !folderSelector.isSelectMode()) {
                ViewUtil.setAlphaRecursive(itemView, 1f);
                if (imageSelector.isSelectMode()) {
                    thumbnail.setCheckVisible(true);
                    boolean selected = imageSelector.isSelected(image);
                    thumbnail.setSelected(selected);
                } else {
                    thumbnail.setCheckVisible(false);
                    thumbnail.setSelected(false);
                }
            } else {
                ViewUtil.setAlphaRecursive(itemView, 0.2f);
                thumbnail.setCheckVisible(false);
            }
        }

        int getImageIndex() {
            if (imageHeaderPosition >= 0) {
                // Subtracts the image header: position 1 is image 0.
                return getAdapterPosition() - 1;
            }
            return getAdapterPosition();
        }

        void setImageSelected(boolean selected) {
            // Updates the selector and the cell at once, then redraws just this row with the
            // "check" payload so the thumbnail is not reloaded.
            imageSelector.setSelected(image, selected);
            thumbnail.setSelected(selected);
            notifyItemChanged(getAdapterPosition(), "check");
        }

        private AlbumGroupAdapter3 getAdapter() {
            return AlbumGroupAdapter3.this;
        }
    }

    private class GroupHolder extends HeaderViewHolder implements View.OnClickListener, View.OnLongClickListener {
        GroupEntity group;
        ClickAnimImageView coverView;
        ColorImageView selectView;
        ImageView checkView;
        TextView nameView;
        TextView countView;

        GroupHolder(View itemView) {
            super(itemView);
            coverView = (ClickAnimImageView) itemView.findViewById(ResourceIds2.groupCover);
            selectView = (ColorImageView) itemView.findViewById(ResourceIds2.groupSelect);
            selectView.setLinkedView(itemView.findViewById(ResourceIds2.groupSelectTarget));
            checkView = (ImageView) itemView.findViewById(ResourceIds2.groupMark);
            nameView = (TextView) itemView.findViewById(ResourceIds2.groupName);
            countView = (TextView) itemView.findViewById(ResourceIds2.groupCount);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public void bindData() {
            int index = getItemIndex();
            // Album rows index into albums; the guard skips binding when the index is past the
            // end.
            if (index < albums.size()) {
                group = (GroupEntity) albums.get(index);
                // The cover is reloaded only when the album path differs from the one stored in
                // the tag, so rebinds of the same album, such as every "check" refresh, keep the
                // loaded image.
                if (!group.getPath().equals(coverView.getTag())) {
                    ImageLoader.loadGroupCover(activity, group, coverView);
                    coverView.setTag(group.getPath());
                }
                // The storage marker needs the showSdLogo setting on, an album that is not built
                // in, and a path on extra storage.
                boolean settingsChecked = GalleryConstants.showSdLogo && !AlbumUtils.isBuiltInAlbum(this.group) && StorageUtils.isInExtraStorage(activity, this.group.getPath());
                checkView.setVisibility(settingsChecked ? View.VISIBLE : View.GONE);
                countView.setText(StringUtils.formatCount(group.getCount()));
                nameView.setText(group.getBucketName());
                updateSelectState();
            }
        }

        int getItemIndex() {
            // Starts at 1 for the album header and adds the image section plus its header: with 12
            // visible images the base is 14, so position 14 is album 0.
            int baseCount = 1;
            if (imageHeaderPosition >= 0) {
                baseCount += visibleImages.size() + 1;
            }
            return getAdapterPosition() - baseCount;
        }

        void updateSelectState() {
            // Album rows are dimmed while images or folders are in select mode.
            if (!imageSelector.isSelectMode() && !folderSelector.isSelectMode()) {
                ViewUtil.setAlphaRecursive(itemView, 1f);
                if (albumSelector.isSelectMode()) {
                    selectView.setVisibility(View.VISIBLE);
                    selectView.setSelected(albumSelector.isSelected(group));
                    itemView.setSelected(albumSelector.isSelected(group));
                } else {
                    selectView.setVisibility(View.GONE);
                }
            } else {
                ViewUtil.setAlphaRecursive(itemView, 0.2f);
                selectView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
            // Taps do nothing while images or folders are in select mode. Otherwise they open the
            // album, or toggle it in album select mode.
            if (!imageSelector.isSelectMode() && !folderSelector.isSelectMode()) {
                coverView.playClickAnimation();
                if (!albumSelector.isSelectMode()) {
                    if (activity instanceof SearchActivity) {
                        EventBus.getInstance().post(EventKey.create());
                    }
                    AlbumImageActivity.start(activity, group);
                } else {
                    int position = getAdapterPosition();
                    if (recyclerView != null && position >= 0) {
                        recyclerView.smoothScrollToPosition(position);
                    }
                    // The new state is the opposite of the select marker, which updateSelectState
                    // kept in line with the selector.
                    boolean selected = !selectView.isSelected();
                    albumSelector.setSelected(group, selected);
                    refreshSelectionUi();
                }
            }
        }

        @Override
        public boolean onLongClick(View view) {
            coverView.playClickAnimation();
            // Album select mode starts only when no section is in select mode; the press is
            // consumed either way.
            if (!imageSelector.isSelectMode() && !albumSelector.isSelectMode() && !folderSelector.isSelectMode()) {
                albumSelector.setSelectMode(true);
                albumSelector.setSelected(group, true);
                refreshSelectionUi();
                int position = getAdapterPosition();
                if (recyclerView != null && position >= 0) {
                    recyclerView.postDelayed(() -> getAdapter().recyclerView.smoothScrollToPosition(position), 500);
                }
            }
            return true;
        }

        private AlbumGroupAdapter3 getAdapter() {
            return AlbumGroupAdapter3.this;
        }
    }

    private class SubGroupHolder extends HeaderViewHolder implements View.OnClickListener, View.OnLongClickListener {
        GroupEntity group;
        ClickAnimImageView coverView;
        ColorImageView selectView;
        TextView nameView;
        TextView countView;

        SubGroupHolder(View itemView) {
            super(itemView);
            coverView = (ClickAnimImageView) itemView.findViewById(ResourceIds2.groupCover);
            selectView = (ColorImageView) itemView.findViewById(ResourceIds2.groupSelect);
            selectView.setLinkedView(itemView.findViewById(ResourceIds2.groupSelectTarget));
            nameView = (TextView) itemView.findViewById(ResourceIds2.groupName);
            countView = (TextView) itemView.findViewById(ResourceIds2.groupCount);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public void bindData() {
            int index = getItemIndex();
            if (index < folders.size()) {
                group = (GroupEntity) folders.get(index);
                // The tag includes orientation, so the cover is reloaded when either the path or
                // the orientation changes.
                String tag = group.getPath() + "-" + group.getOrientation();
                if (!tag.equals(coverView.getTag())) {
                    ImageLoader.loadGroupCover(activity, group, coverView);
                    coverView.setTag(tag);
                }
                countView.setText(StringUtils.formatCount(group.getCount()));
                nameView.setText(group.getBucketName());
                updateSelectState();
            }
        }

        int getItemIndex() {
            // Skips the album header, plus the image and album sections when present: with 12
            // images and 3 albums the base is 18, so position 18 is folder 0.
            int baseCount = 1;
            if (imageHeaderPosition >= 0) {
                baseCount += visibleImages.size() + 1;
            }
            if (albumHeaderPosition >= 0) {
                baseCount += visibleAlbums.size() + 1;
            }
            return getAdapterPosition() - baseCount;
        }

        void updateSelectState() {
            // Folder rows are dimmed while images or albums are in select mode.
            if (!imageSelector.isSelectMode() && !albumSelector.isSelectMode()) {
                ViewUtil.setAlphaRecursive(itemView, 1f);
                if (folderSelector.isSelectMode()) {
                    selectView.setVisibility(View.VISIBLE);
                    boolean selected = folderSelector.isSelected(group);
                    selectView.setSelected(selected);
                    selectView.setColorSelected(selected);
                    itemView.setSelected(selected);
                } else {
                    selectView.setVisibility(View.GONE);
                }
            } else {
                ViewUtil.setAlphaRecursive(itemView, 0.2f);
                selectView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
            if (!imageSelector.isSelectMode() && !albumSelector.isSelectMode()) {
                coverView.playClickAnimation();
                // Unlike album rows, the search event is posted before either branch, so it also
                // fires on taps in folder select mode.
                if (activity instanceof SearchActivity) {
                    EventBus.getInstance().post(EventKey.create());
                }
                if (!folderSelector.isSelectMode()) {
                    AlbumImageActivity.start(activity, group);
                } else {
                    int position = getAdapterPosition();
                    if (recyclerView != null && position >= 0) {
                        recyclerView.smoothScrollToPosition(position);
                    }
                    // The new state is the opposite of the row's selected flag, which
                    // updateSelectState sets from the folder selector.
                    boolean selected = !view.isSelected();
                    folderSelector.setSelected(group, selected);
                    refreshSelectionUi();
                }
            }
        }

        @Override
        public boolean onLongClick(View view) {
            coverView.playClickAnimation();
            // Folder select mode starts only when no section is in select mode; the press is
            // consumed either way.
            if (!imageSelector.isSelectMode() && !albumSelector.isSelectMode() && !folderSelector.isSelectMode()) {
                folderSelector.setSelectMode(true);
                folderSelector.setSelected(group, true);
                refreshSelectionUi();
                int position = getAdapterPosition();
                if (recyclerView != null && position >= 0) {
                    recyclerView.postDelayed(() -> getAdapter().recyclerView.smoothScrollToPosition(position), 500);
                }
            }
            return true;
        }

        private AlbumGroupAdapter3 getAdapter() {
            return AlbumGroupAdapter3.this;
        }
    }
}
