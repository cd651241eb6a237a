/*
 * Shows the private images as a grid of albums plus loose photos, backed by one AlbumAdapter2 that
 * also owns both selection managers. defaultData builds a LoadResult from FavoriteManager: it
 * keeps the images with an empty privacy path, sorts them by the privacy sort preferences and
 * builds the album list. onDataLoaded then hands that result to the adapter and updates the
 * loading view, decorations and tip views. The fragment listens on the EventBus only between show
 * and hide. Rename, data, action, album and sort events reload the data, and column events resize
 * the grid.
 */
package app.gallery.group;

import event.Subscribe;
import app.core.AppPrefs;
import app.loader.PrefetchLoader;
import favorite.FavoriteManager;
import event.ActionEvent;
import event.AlbumChangeEvent;
import event.AlbumColumnsChangeEvent;
import event.AlbumRenameEvent;
import event.ColumnsChangeEvent;
import event.AlbumDataChangeEvent;
import event.EventBus;
import event.PrivacySortChangeEvent;
import event.SecuritySetFinishEvent;
import app.filepaths.AlbumUtils;
import app.filepaths.GridSettings;
import app.filepaths.SelectionManager;
import app.filepaths.SelectionManager2;
import gallery.adapter.AlbumAdapter2;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.AlbumItemDecoration;
import com.prisario.gallery.view.recyclerview.DragCallback;

import java.util.ArrayList;
import java.util.List;

public class PrivacyAlbumFragment extends PrivacyBaseFragment {
    /**
     * Built in initAdapter, which the base constructor calls before this subclass's field
     * initializers run. The field must therefore keep no initializer, or it would overwrite the
     * adapter after it is built.
     */
    private AlbumAdapter2 adapter;

    public PrivacyAlbumFragment(BaseGalleryActivity activity) {
        super(activity);
    }

    @Override
    public void onEmptyClick() {
        adapter.exitEditMode();
    }

    @Override
    protected void selectAll(boolean selectAll) {
        adapter.selectAll(selectAll);
    }

    @Override
    protected List getAllItems() {
        return adapter.getGroups();
    }

    @Override
    protected List getSelectedFolders() {
        // The base class compares this list's size with the number of selected files to decide
        // whether the select-all box is checked.
        return adapter.getImages();
    }

    @Override
    protected SelectionManager getGroupAdapter() {
        return adapter.getSelectionManager();
    }

    @Override
    protected SelectionManager2 getAdapterData() {
        return adapter.getEditManager();
    }

    @Override
    protected List getSelectedImages() {
        // Copied into a new list, so callers can change the result without touching the edit
        // manager's selection.
        List list = new ArrayList<>();
        list.addAll(adapter.getEditManager().getSelectedItems());
        return list;
    }

    @Override
    protected List getSelectedEntities() {
        // Combines the selected files with every image of each selected album, looked up by bucket
        // name. An album with no images adds nothing.
        final List photos = new ArrayList<>();
        photos.addAll(adapter.getEditManager().getSelectedItems());
        if (!getGroupAdapter().getSelected().isEmpty()) {
            for (GroupEntity group : (List<GroupEntity>) getGroupAdapter().getSelected()) {
                photos.addAll(FavoriteManager.getInstance().getAlbumImages(group.getBucketName()));
            }
        }
        return photos;
    }

    @Override
    protected void initAdapter() {
        // The adapter is created and wired to the listeners only once. The drag helper, layout
        // manager and decorations below are set up again on every call.
        if (adapter == null) {
            adapter = new AlbumAdapter2(activity);
            adapter.attachSlidingLayout(selectLayout);
            recyclerView.setAdapter(adapter);
            adapter.getEditManager().setListener(dataListener);
            adapter.getSelectionManager().setListener(selectionListener);
        }
        // Only image cells can be dragged. Album cells and headers return false from canDrag.
        final DragCallback lookup = new DragCallback(new DragCallback.CanDragListener() {

            @Override
            public boolean canDrag(int position) {
                return getAdapter(PrivacyAlbumFragment.this).isImageItem(position);
            }
        });
        final ItemTouchHelper dragSelectTouchListener = new ItemTouchHelper(lookup);
        dragSelectTouchListener.attachToRecyclerView(recyclerView);
        // Long-press dragging is off, and the helper is handed to the adapter through
        // bindRecyclerView so the adapter decides when a drag starts.
        lookup.setLongPressDragEnabled(false);
        adapter.bindRecyclerView(recyclerView, dragSelectTouchListener);
        // The grid's span count is the column count times the display mode, so both cell kinds
        // divide it evenly. For example, 3 columns and mode 2 give 6 spans.
        gridLayoutManager = new GridLayoutManager(activity, GridSettings.getInstance().getColumnCount() * GridSettings.getInstance().getDisplayMode());
        recyclerView.setLayoutManager(gridLayoutManager);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With 6 spans from 3 columns and mode 2, a section header takes all 6, an image
                // takes 6/2 = 3 (two per row) and an album takes 6/3 = 2 (three per row).
                if (getAdapter(PrivacyAlbumFragment.this).isSectionHeader(position)) {
                    return gridLayoutManager.getSpanCount();
                }
                if (getAdapter(PrivacyAlbumFragment.this).isImageItem(position)) {
                    return gridLayoutManager.getSpanCount() / GridSettings.getInstance().getDisplayMode();
                }
                return gridLayoutManager.getSpanCount() / GridSettings.getInstance().getColumnCount();
            }
        });
        recyclerView.addItemDecoration(new AlbumItemDecoration(activity, adapter));
    }

    @Override
    protected void onDataRefreshed() {
        adapter.refreshSelection();
    }

    @Override
    protected void performPrimaryAction() {
        adapter.enterEditMode();
    }

    @Override
    public void show(ViewGroup parent) {
        super.show(parent);
        EventBus.getInstance().register(this);
    }

    @Override
    public void hide() {
        EventBus.getInstance().unregister(this);
        super.hide();
    }

    @Override
    public View getEmptyView() {
        // The activity's theme mode is used as an adapter position. The method returns that row's
        // item view only when the position is non-negative and a holder is currently bound to it,
        // and null otherwise.
        int gridModePosition = activity.getThemeMode();
        if (gridModePosition >= 0 && recyclerView != null) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(gridModePosition);
            if (holder != null) {
                return holder.itemView;
            }
        }
        return null;
    }

    @Subscribe
    public void onAlbumChange(AlbumRenameEvent event) {
        refresh();
    }

    @Subscribe
    public void onAlbumColumnsChange(AlbumColumnsChangeEvent event) {
        // The grid is resized only once initAdapter has created the layout manager.
        // refreshSelection then updates the adapter's selection after the span change.
        if (gridLayoutManager != null) {
            gridLayoutManager.setSpanCount(GridSettings.getInstance().getColumnCount() * GridSettings.getInstance().getDisplayMode());
            adapter.refreshSelection();
        }
    }

    @Subscribe
    public void onColumnsChange(ColumnsChangeEvent event) {
        if (gridLayoutManager != null) {
            gridLayoutManager.setSpanCount(GridSettings.getInstance().getColumnCount() * GridSettings.getInstance().getDisplayMode());
            adapter.refreshSelection();
        }
    }

    @Subscribe
    public void onDataChange(AlbumDataChangeEvent event) {
        refresh();
    }

    @Subscribe
    public void onDataChange(ActionEvent event) {
        refresh();
    }

    @Subscribe
    public void onDataChange(AlbumChangeEvent event) {
        refresh();
    }

    @Subscribe
    public void onPrivacySortChange(PrivacySortChangeEvent event) {
        refresh();
    }

    @Subscribe
    public void onSecruitySetFinish(SecuritySetFinishEvent event) {
        if (tipView != null) {
            tipView.setVisibility(View.GONE);
        }
    }

    @Override
    protected Object defaultData() {
        PrivacyBaseFragment.LoadResult result = new PrivacyBaseFragment.LoadResult();
        // allImages keeps every image from getImages(false), while visibleImages keeps only those
        // whose privacy path is empty. For example, 10 images of which 3 have a privacy path give
        // 10 and 7.
        result.allImages = FavoriteManager.getInstance().getImages(false);
        result.visibleImages = new ArrayList<>();
        for (ImageEntity image : (List<ImageEntity>) result.allImages) {
            if (TextUtils.isEmpty(image.getPrivacyPath())) {
                result.visibleImages.add(image);
            }
        }
        final int allSortType = AppPrefs.getInstance().getPrivateGridSortType();
        final boolean reverseOrder = AppPrefs.getInstance().isPrivacyGridSortReverse();
        // Sorted in place, so the albums built on the next line come from the preference-ordered
        // list.
        AlbumUtils.sortImages(result.visibleImages, allSortType, reverseOrder);
        // The album list is stored both in the result and in the static AlbumUtils.groupList, so
        // other code reading groupList sees this load.
        AlbumUtils.groupList = result.sortedImages = AlbumUtils.buildAlbumsFromImages();
        return result;
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed only to leave edit mode. Otherwise false lets the caller handle it.
        if (adapter.getEditManager().isSelectMode()) {
            adapter.exitEditMode();
            return true;
        }
        return false;
    }

    @Override
    protected void onDataLoaded(Object data) {
        PrivacyBaseFragment.LoadResult result = (PrivacyBaseFragment.LoadResult) data;
        // Kept for the Preview menu item, which refuses to open while this is still null or empty.
        images = result.allImages;
        adapter.updateData(result.sortedImages, result.visibleImages);
        loadingView.cancelAnimation();
        loadingView.setVisibility(View.GONE);
        recyclerView.setEmptyView(headerView);
        // The spacing decoration is removed before it is re-added so it is never attached twice,
        // and it gets the new album count while detached.
        recyclerView.removeItemDecoration(spacingDecoration);
        spacingDecoration.setItemCount(result.sortedImages.size());
        recyclerView.addItemDecoration(spacingDecoration);
        // When both lists are empty the add tip is hidden. With content it is shown only outside
        // edit mode, and during edit mode it keeps whatever state the selection listener gave it.
        if (result.sortedImages.isEmpty() && result.visibleImages.isEmpty()) {
            emptyTipView.setVisibility(View.GONE);
        } else if (!adapter.getEditManager().isSelectMode()) {
            emptyTipView.setVisibility(View.VISIBLE);
        }
        // Extra offset only when exactly one of the two lists has content
        recyclerView.removeItemDecoration(emptyDecoration);
        if ((!result.visibleImages.isEmpty() && result.sortedImages.isEmpty()) || (result.visibleImages.isEmpty() && !result.sortedImages.isEmpty())) {
            recyclerView.addItemDecoration(emptyDecoration);
        }
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        // The prefetch loader is created once and asked to load again after every data load.
        if (prefetchLoader == null) {
            prefetchLoader = new PrefetchLoader(activity);
        }
        prefetchLoader.load();
    }

    @Override
    public int getPositionOf(ImageEntity image) {
        // Returns 0 before the adapter or list exists. Otherwise it returns the adapter index and
        // scrolls there only when the index is non-negative, so a missing image returns its
        // negative index without scrolling.
        if (adapter == null || recyclerView == null) {
            return 0;
        }
        int position = adapter.indexOfImage(image);
        if (position >= 0) {
            recyclerView.scrollToPosition(position);
        }
        return position;
    }

    /**
     * Static accessor used by the drag and span-size callbacks in initAdapter to reach the adapter
     * field.
     */
    static AlbumAdapter2 getAdapter(PrivacyAlbumFragment albumFragment) {
        return albumFragment.adapter;
    }
}
