/*
 * Shows the library's images as a grouped grid loaded from MediaDatabase, with multi-select for
 * sharing, moving, deleting and other actions. queryData reads the pending-change count. When that
 * count is small it first fetches a 200-item head and splices it into the current list through
 * mergeLoaded, and the full result then arrives in onLoadFinished. A timestamp stored in
 * lastLoadTime makes older loads drop out instead of overwriting newer ones. Selection state lives
 * in the adapter's select manager, whose callbacks update the title, the select-all check and the
 * bottom panel. More-menu ids go through onMenuClick, and any it does not handle fall through to
 * handleItemAction, which acts on the current selection.
 */
package app.gallery.group;

import event.Subscribe;
import gallery.adapter.GroupImageAdapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.MoveToAlbumActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.BaseImageEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridItemDecoration;
import com.prisario.gallery.view.recyclerview.SectionItemDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;
import com.prisario.gallery.view.search.SearchView;

import util.ToastUtils;

import app.core.AppPrefs;
import app.core.ViewUtil;
import app.core.GalleryConstants;
import app.core.ImageActions;

import database.MediaDatabase;

import app.dialog.GridCountDialog;
import app.dialog.ImageInfoDialog;
import app.dialog.ModeSelectDialog;
import app.dialog.SortOrderDialog;
import app.dialog.DeleteConfirmPresenter;

import event.ActionEvent;
import event.AlbumChangeEvent;
import event.AlbumDataChangeEvent;
import event.ColumnsChangeEvent;
import event.DateViewChangeEvent;
import event.EventBus;
import event.HidePrivateEvent;
import event.ImageRotateEvent;
import event.PendingCountEvent;
import event.PermissionAccessEvent;

import app.filepaths.AlbumUtils;
import app.filepaths.GridSettings;
import app.filepaths.SelectionManager2;

import java.util.ArrayList;
import java.util.List;

import menu.ActionMenu;
import menu.DataItem;
import menu.HeaderItem;

import permission.PermissionHelper;

import resources.R;

/**
 * Grid of grouped images with multi-select. It receives EventBus events only between show and
 * hide, and the selection callbacks drive the top and bottom bars.
 */
public class ImageGridPage extends AddGroupFragment implements SelectionManager2.SelectionListener {
    private GalleryRecyclerView recyclerView;
    private SearchView searchView;
    private GroupImageAdapter adapter;
    private GridLayoutManager layoutManager;
    private SlidingSelectLayout selectLayout;
    private LottieAnimationView loadingAnimation;
    private View emptyView5;
    private View contentLayout;
    private AutoRefreshLayout refreshLayout;
    /**
     * Set in onCountChanged from isAllSelected. It picks the remove or private label in
     * createToolbarMenu, and handleItemAction passes its negation to markPrivate.
     */
    private boolean canRemove;
    /**
     * Written only by the PendingCountEvent handler and by a successful splice in mergeLoaded,
     * which resets it to 0.
     */
    private int pendingCount = 0;
    /**
     * Timestamp of the last applied head splice. onLoadFinished ignores any result whose timestamp
     * is lower.
     */
    private long lastLoadTime = 0;

    public ImageGridPage(BaseGalleryActivity baseActivity, int id) {
        super(baseActivity, id);
        // inflateViews must run first, because setupAdapter uses loadingAnimation, selectLayout
        // and recyclerView.
        inflateViews();
        setupAdapter();
    }

    /**
     * Builds a new list from the old images and a freshly loaded head, meeting at an item both
     * lists contain, which is found with indexOf. Descending example: old [A,B,C,D] and new
     * [X,Y,B] give anchor 1 and the result [X,Y,B,C,D]. Ascending example: old [A,B,C] and new
     * [H,B,C,N] give anchor 1, the index of B, and the result [A,B,C,N]. If the anchor item is
     * absent from the old list, nothing is spliced.
     */
    private void mergeLoaded(List<BaseImageEntity> oldImages, List<BaseImageEntity> newItems, long timestamp) {
        int anchor;
        // Ascending order anchors on the second new item, so a head with fewer than two entries
        // is not spliced and the page waits for the full result.
        if (GalleryConstants.ascending) {
            if (newItems.size() < 2) {
                return;
            }
            anchor = oldImages.indexOf(newItems.get(1));
        } else {
            anchor = oldImages.indexOf(newItems.get(newItems.size() - 1));
        }

        if (anchor != -1) {
            List<BaseImageEntity> merged = new ArrayList<>();
            if (GalleryConstants.ascending) {
                merged.addAll(oldImages.subList(0, anchor));
                merged.addAll(newItems.subList(1, newItems.size()));
            } else {
                merged.addAll(newItems);
                merged.addAll(oldImages.subList(anchor + 1, oldImages.size()));
            }

            // This runs on the UI thread because queryData calls this method. The
            // pendingCount check skips the splice once the count has been cleared. Storing
            // timestamp makes onLoadFinished drop any load that started earlier. The full result
            // of this same load has an equal timestamp and still applies.
            activity.runOnUiThread(() -> {
                if (pendingCount != 0) {
                    adapter.updateData(merged);
                    lastLoadTime = timestamp;
                    pendingCount = 0;
                }
            });
        }
    }

    /**
     * Static accessors that let the SpanSizeLookup read the current adapter and layout manager
     * each time it is called.
     */
    static GroupImageAdapter adapterOf(ImageGridPage g) {
        return g.adapter;
    }

    static GridLayoutManager layoutManagerOf(ImageGridPage g) {
        return g.layoutManager;
    }

    private void setupAdapter() {
        // The animation keeps playing until onLoadFinished sees images or a non-empty result.
        loadingAnimation.setVisibility(View.VISIBLE);
        loadingAnimation.playAnimation();
        if (adapter == null) {
            adapter = new GroupImageAdapter(activity);
            adapter.initViews(selectLayout, recyclerView);
            recyclerView.setAdapter(adapter);
            // Registering the page as listener is what routes the selection callbacks below to
            // this page.
            adapter.getSelectManager().setListener(this);
        }
        recyclerView.addItemDecoration(new SectionItemDecoration(activity, adapter, adapter));
        // Must come after the adapter exists, because the span count is computed from
        // adapter.getHeaderCount().
        setupLayoutManager();
    }

    @Override
    public boolean isCheckable() {
        return adapter != null && adapter.getSelectManager() != null && adapter.getSelectManager().isSelectMode();
    }

    // Joins a group that is split between the end of the first list and the start of the second
    public void mergeGroupBoundary(List<BaseImageEntity> amends, List<BaseImageEntity> weakGroups) {
        if (amends.isEmpty() || weakGroups.isEmpty()) {
            return;
        }
        if (((BaseImageEntity) amends.get(amends.size() - 1)).getGroupKey().equals(((BaseImageEntity) weakGroups.get(0)).getGroupKey())) {
            for (int i = 2; i <= amends.size(); i++) {
                if (((BaseImageEntity) amends.get(amends.size() - i)).isGroup()) {
                    ImageGroupEntity groups = (ImageGroupEntity) amends.get(amends.size() - i);
                    // The cast assumes the first element of the second list is an ImageGroupEntity
                    // whenever its key matches.
                    groups.getImages().addAll(((ImageGroupEntity) weakGroups.get(0)).getImages());
                    break;
                }
            }
            weakGroups.remove(0);
        }
    }

    /**
     * queryData passes mediaType as seek. It calls both variants with the same limit and
     * concatenates the head first, then the rest.
     */
    public List loadMedia(boolean hasMore, int seek, int limit) {
        if (hasMore) {
            return MediaDatabase.getInstance().queryImagesLimit(seek, limit);
        }
        return MediaDatabase.getInstance().queryImagesFromOffset(seek, limit);
    }

    @Override
    public void onCountChanged(int count) {
        // The check is lit only when the count equals the total. Example: with 10 images, 10
        // selected turns it on and 9 turns it off.
        titleView.setText(activity.getString(R.string.selected_count, count));
        setSelectAllState(count == adapter.countImages());
        canRemove = adapter.getSelectManager().isAllSelected();
    }

    private void handleBottomAction(View v) {
        // The selection is copied so the actions receive a fixed list even if the selection
        // changes while they run.
        List selected = new ArrayList<>(adapter.getSelectManager().getSelectedItems());
        if (selected.isEmpty()) {
            ToastUtils.show(activity, R.string.select_count_empty);
        } else if (v.getId() == R.id.trash_btn) {
            // The selection is cleared through the callback passed here.
            activity.checkStoragePermission(selected, () -> adapter.selectNone());
        } else if (v.getId() == R.id.share_btn) {
            // Shares of more than 150 items are refused with a toast, so 150 passes and 151 does
            // not.
            if (adapter.getSelectManager().getSelectedItems().size() > 150) {
                ToastUtils.show(activity, R.string.selection_limit_exceeded);
            } else {
                ImageActions.shareImages(activity, adapter.getSelectManager().getSelectedItems());
            }
        } else if (v.getId() == R.id.move_btn) {
            ImageActions.move(activity, selected, b -> {
                // The selection is kept when the move reports false.
                if (b) adapter.selectNone();
            });
        } else if (v.getId() == R.id.more_btn) {
            new ActionMenu(activity, this).show(v);
        }
    }

    @Override
    public void show(ViewGroup viewGroup) {
        super.show(viewGroup);
        // Subscribes after super.show and unsubscribes before super.hide, so the handlers don't
        // run while the page is hidden.
        EventBus.getInstance().register(this);
    }

    @Override
    public void hide() {
        EventBus.getInstance().unregister(this);
        super.hide();
    }

    @Override
    public boolean onBackPressed() {
        // A back press in select mode only leaves select mode and reports the press as handled.
        if (adapter.getSelectManager().isSelectMode()) {
            adapter.selectNone();
            return true;
        }
        return false;
    }

    @Override
    public List createToolbarMenu() {
        List selected = adapter.getSelectManager().getSelectedItems();
        List<DataItem> items = new ArrayList<>();
        items.add(DataItem.create(R.string.move_to));
        items.add(DataItem.create(R.string.copy_to));

        // Rename and, further down, wallpaper appear only for exactly one selected item. Collage
        // is hidden when every selected item is a video.
        if (selected.size() == 1) {
            items.add(DataItem.create(R.string.rename));
        }
        if (!AlbumUtils.allVideos(selected)) {
            items.add(DataItem.create(R.string.collage1));
        }
        items.add(DataItem.create(canRemove ? R.string.remove_from_album : R.string.add_to_private));
        if (selected.size() == 1) {

            if (!AlbumUtils.hasUnfilteredImage(selected)) {
                items.add(DataItem.create(R.string.set_as_wallpaper));
            }
        }
        // One entry toggles: add names is offered while any selected image is unnamed, otherwise
        // remove names.
        if (AlbumUtils.hasUnnamedImage(selected)) {
            items.add(DataItem.create(R.string.add_names));
        } else {
            items.add(DataItem.create(R.string.remove_names));
        }
        items.add(DataItem.create(R.string.details));
        return items;
    }

    @Override
    protected void onLoadFinished(Object obj, Object obj1) {
        // obj is read as the hasImages Boolean and obj1 as the LoadResult built by queryData.
        LoadResult result = (LoadResult) obj1;
        // Drops results that started before the last applied splice. A result with an equal
        // timestamp still applies.
        if (result.timestamp < lastLoadTime) {
            return;
        }
        List items = result.items;
        adapter.updateData(items);
        // hasImages is always assigned here because it is the first operand. The spinner stops
        // once either it is true or the list is non-empty.
        if ((hasImages = (Boolean) obj) || !items.isEmpty()) {
            loadingAnimation.cancelAnimation();
            loadingAnimation.setVisibility(View.GONE);
            recyclerView.setEmptyView(emptyView5);
        }
        AutoRefreshLayout refreshLayout = this.refreshLayout;
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        // This view stays visible while PermissionHelper reports access 3 missing;
        // onPermissionAccess hides it.
        if (!PermissionHelper.hasPermission(activity, 3)) {
            contentLayout.setVisibility(View.VISIBLE);
            return;
        }
        contentLayout.setVisibility(View.GONE);
    }

    @Override
    public void onSelectionReset() {
        adapter.refreshSelection();
    }

    @Override
    public void onSelectModeChanged(boolean selectMode) {
        // Entering or leaving select mode resets the title to a count of 0 and clears the check.
        // Search stays disabled while selecting.
        refreshLayout.setSelectMode(selectMode);
        ((MainActivity) activity).switchBottomPanel(selectMode);
        updateSelectionCount();
        searchView.setEnabled(!selectMode);
    }

    @Override
    public View getEmptyView() {
        // The theme-mode value is used directly as an adapter position. The result is null when
        // that value is negative or when that position has no attached view holder.
        int themeMode = activity.getThemeMode();
        if (themeMode < 0 || recyclerView == null) {
            return null;
        }
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(themeMode);
        if (viewHolder == null) {
            return null;
        }
        return viewHolder.itemView;
    }


    private void updateSelectionCount() {
        titleView.setText(activity.getString(R.string.selected_count, 0));
        checkView.setSelected(false);
    }

    @Override
    public List createMoreItems() {
        List list = new ArrayList();
        // The two HeaderItem entries split the list into three groups: view options, sorting, and
        // selection.
        list.add(DataItem.create(R.drawable.ic_item_add, R.string.add));
        list.add(DataItem.create(R.drawable.ic_two_column, R.string.column_2));
        list.add(DataItem.create(R.drawable.ic_rollover, R.string.rollover));
        list.add(DataItem.create(R.drawable.ic_scroll_bar, R.string.bar_scroll));
        list.add(HeaderItem.create());
        list.add(DataItem.create(R.drawable.ic_item_sort, R.string.sort_by));
        list.add(HeaderItem.create());
        list.add(DataItem.create(R.drawable.ic_item_select, R.string.select));
        list.add(DataItem.create(R.drawable.ic_item_select_all, R.string.select_all));
        return list;
    }

    @Override
    public void refresh() {
        load(GalleryConstants.loadFlag);
    }

    @Override
    public void onMenuClick(DataItem baseData, View view) {
        // The add entry selects every item, and the select entry hands the full item list to the
        // preview activity. Both show a toast instead when the list is empty.
        if (baseData.getId() == R.string.add) {
            if (adapter.getImageItems().isEmpty()) {
                ToastUtils.show(activity, R.string.no_items);
                return;
            }
            adapter.selectAll();
            return;
        }
        if (baseData.getId() == R.string.select) {
            List list = adapter.getImageItems();
            if (list.isEmpty()) {
                ToastUtils.show(activity, R.string.no_items);
                return;
            }
            ((BasePreviewActivity) activity).updatePreview(list, null);
            return;
        }
        if (baseData.getId() == R.string.column_2) {
            new GridCountDialog(activity, 1).show();
            return;
        }
        if (baseData.getId() == R.string.rollover) {
            new SortOrderDialog(activity, 2, new SortOrderDialog.OrderListener() {
                @Override
                public void onValueChanged(boolean checked) {
                    // Clears the stored flag for this pageType. Video and image have their own
                    // flags, and every other type uses the default one. MainActivity then
                    // shows the current tab again.
                    int type = ImageGridPage.this.mediaType;
                    if (type == GalleryConstants.TYPE_VIDEO) {
                        // Each media type keeps its own timeline flag, and isChecked below reads
                        // the same flag the change clears.
                        AppPrefs.getInstance().setVideoTimeline(false);
                    } else if (type == GalleryConstants.TYPE_PHOTO) {
                        AppPrefs.getInstance().setPhotoTimeline(false);
                    } else {
                        AppPrefs.getInstance().setAllTimeline(false);
                    }
                    ((MainActivity) ImageGridPage.this.activity).showTab(AppPrefs.getInstance().getType());
                }

                @Override
                public boolean isChecked() {
                    int type = ImageGridPage.this.mediaType;
                    if (type == GalleryConstants.TYPE_VIDEO) {
                        return AppPrefs.getInstance().isVideoTimeline();
                    }
                    if (type == GalleryConstants.TYPE_PHOTO) {
                        return AppPrefs.getInstance().isPhotoTimeline();
                    }
                    return AppPrefs.getInstance().isAllTimeline();
                }
            }).show();
            return;
        }
        if (baseData.getId() == R.string.bar_scroll) {
            new ModeSelectDialog(activity).show();
            return;
        }
        // Any id not handled above, including those built by createToolbarMenu, is handled against
        // the current selection.
        handleItemAction(baseData);
    }

    @Override
    public void onClick(View view) {
        // A second tap within the double-click window is ignored entirely.
        if (!ViewUtil.isDoubleClick()) {
            int id = view.getId();
            // The horizontal-list icon only leaves select mode. Every other id is handled inside
            // this branch.
            if (id != R.id.menu_horizontal_list) {
                if (id == R.id.menu_select_all) {
                    // Select-all waits for hasImages so it covers the whole list rather than a
                    // partial one.
                    if (!hasImages) {
                        ToastUtils.show(activity, R.string.data_loading);
                        return;
                    }
                    // Selects every image of the page, or none when all were selected.
                    adapter.getSelectManager().setSelectedItems(view.isSelected() ? new ArrayList<>() : adapter.getImages());
                    adapter.refreshSelection();
                    return;
                }
                if (id == R.id.open_drawer_menu) {
                    // Requests permission 3 with request code 2000. onPermissionAccess later hides
                    // contentLayout.
                    PermissionHelper.requestPermission(activity, 2000, 3, new DeleteConfirmPresenter());
                    return;
                }
                handleBottomAction(view);
                return;
            }
            if (adapter.getSelectManager().isSelectMode()) {
                adapter.selectNone();
            }
        }
    }

    @Override
    public int getPositionOf(ImageEntity imageEntity) {
        if (adapter != null && recyclerView != null) {
            // Scrolls only when the image is found. A negative index is returned unchanged, and 0
            // is returned when the adapter or recycler view is not yet set.
            int pos = adapter.indexOfImage(imageEntity);
            if (pos >= 0) {
                recyclerView.scrollToPosition(pos);
            }
            return pos;
        }
        return 0;
    }

    private void setupLayoutManager() {
        // The span count is the column count times the header count. Example: 4 columns and 2
        // headers give 8 spans, so each header takes 8/2 = 4 spans, a section header takes all 8,
        // and an image takes 8/4 = 2, which gives four images per row.
        layoutManager = new GridLayoutManager(activity, GridSettings.getInstance().getColumnCount() * adapter.getHeaderCount());
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                if (adapterOf(ImageGridPage.this).isHeaderPosition(i)) {
                    return layoutManagerOf(ImageGridPage.this).getSpanCount() / adapterOf(ImageGridPage.this).getHeaderCount();
                }
                if (adapterOf(ImageGridPage.this).isSectionHeader(i)) {
                    return layoutManagerOf(ImageGridPage.this).getSpanCount();
                }
                if (adapterOf(ImageGridPage.this).getHeaderCount() > 0) {
                    return layoutManagerOf(ImageGridPage.this).getSpanCount() / GridSettings.getInstance().getColumnCount();
                }
                // Returned for every item that is neither a header nor a section header whenever
                // the header count is not above zero.
                return 1;
            }
        });
    }

    private void handleItemAction(DataItem item) {
        List<ImageEntity> imageEntities = new ArrayList<>(adapter.getSelectManager().getSelectedItems());
        if (item.getId() == R.string.move_to) {
            MoveToAlbumActivity.launch(activity, imageEntities, true);
        } else if (item.getId() == R.string.copy_to) {
            MoveToAlbumActivity.launch(activity, imageEntities, false);
        } else if (item.getId() == R.string.rename) {
            activity.showRenameImageDialogSimple((ImageEntity) imageEntities.get(0), s -> adapter.selectNone());
        } else if (item.getId() == R.string.collage1) {
            ImageActions.collageOrEdit(activity, imageEntities);
        } else if (item.getId() == R.string.remove_from_album || item.getId() == R.string.add_to_private) {
            if (ImageActions.markPrivate(activity, imageEntities, !canRemove)) adapter.selectNone();
        } else if (item.getId() == R.string.set_as_wallpaper) {
            ImageActions.setWallpaper(activity, (ImageEntity) imageEntities.get(0));
        } else if (item.getId() == R.string.add_names || item.getId() == R.string.remove_names) {
            activity.showBatchRenameDialog(imageEntities, item.getId() == R.string.add_names, s -> adapter.selectNone());
        } else if (item.getId() == R.string.details) {
            new ImageInfoDialog(activity, imageEntities).show(activity.getSupportFragmentManager(), ImageInfoDialog.class.getName());
        }
    }

    private void setSelectAllState(boolean selected) {
        checkView.setSelected(selected);
    }

    private void inflateViews() {
        // The top bar holds the select-all check, the count title and the list icon, and every
        // click in it goes to onClick.
        contentView = activity.getLayoutInflater().inflate(R.layout.layout_top_menu, null);
        checkView = contentView.findViewById(R.id.menu_select_all);
        titleView = contentView.findViewById(R.id.menu_number);
        iconView = contentView.findViewById(R.id.menu_horizontal_list);
        checkView.setOnClickListener(this);
        iconView.setOnClickListener(this);
        rootView = activity.getLayoutInflater().inflate(R.layout.fragment_groupped, null);
        contentLayout = rootView.findViewById(R.id.recycler_view_2);
        rootView.findViewById(R.id.open_drawer_menu).setOnClickListener(this);
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        searchView = rootView.findViewById(R.id.search_view);
        selectLayout = rootView.findViewById(R.id.select_layout);
        loadingAnimation = rootView.findViewById(R.id.loadingAnimation);
        recyclerView = rootView.findViewById(R.id.recycler_view_1);
        refreshLayout.setRecyclerView(recyclerView);
        recyclerView.addItemDecoration(new GridItemDecoration(2));
        // The recycler view starts hidden, and its empty view is attached in onLoadFinished once
        // data is shown.
        recyclerView.setVisibility(View.GONE);
        emptyView5 = rootView.findViewById(R.id.empty_view_2);
        // The emptyView field holds the bottom select bar. Restore and download are hidden there,
        // and the other buttons go through onClick to handleBottomAction.
        emptyView = activity.getLayoutInflater().inflate(R.layout.layout_bottom_select, null);
        emptyView.findViewById(R.id.trash_btn).setOnClickListener(this);
        emptyView.findViewById(R.id.restore_btn).setVisibility(View.GONE);
        emptyView.findViewById(R.id.download_btn).setVisibility(View.GONE);
        emptyView.findViewById(R.id.share_btn).setOnClickListener(this);
        emptyView.findViewById(R.id.move_btn).setOnClickListener(this);
        emptyView.findViewById(R.id.more_btn).setOnClickListener(this);
    }

    @Override
    protected Object queryData(Object param) {
        LoadResult loadResult = new LoadResult();
        loadResult.items = new ArrayList<>();
        // Taken before the queries so the head splice and the final result carry the same
        // timestamp.
        loadResult.timestamp = System.currentTimeMillis();
        // The old list is copied before querying, so mergeLoaded splices against the items shown
        // when the load began.
        List<BaseImageEntity> oldImages = new ArrayList<>(adapter.getImageItems());
        // Example: a count of 0 or of 250 gives a limit of 0, while a count of 37 gives a limit of
        // 200.
        int count = pendingCount;
        int limit;
        // Query only the first 200 items when fewer than 200 changes are pending
        if (count > 0) {
            limit = 200;
            if (count >= 200) {
                limit = 0;
            }
        } else {
            limit = 0;
        }
        List<BaseImageEntity> firstItems = loadMedia(true, mediaType, limit);
        // A head is spliced only when there are old items to splice into, the head is non-empty
        // and the limit is not 0.
        if (!oldImages.isEmpty() && !firstItems.isEmpty() && limit != 0) {
            mergeLoaded(oldImages, firstItems, loadResult.timestamp);
        }
        List<BaseImageEntity> restItems = loadMedia(false, mediaType, limit);
        // Must run before concatenating, so a group cut at the limit boundary becomes a single
        // group.
        mergeGroupBoundary(firstItems, restItems);
        loadResult.items.addAll(firstItems);
        loadResult.items.addAll(restItems);
        return loadResult;
    }

    @Subscribe
    public void onColumnsChange(ColumnsChangeEvent event) {
        GridLayoutManager manager = layoutManager;
        if (manager != null) {
            manager.setSpanCount(GridSettings.getInstance().getColumnCount() * adapter.getHeaderCount());
            // The selection is refreshed after the span change so items redraw with the new grid.
            adapter.refreshSelection();
        }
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
    public void onDataChange(PendingCountEvent event) {
        // The count is only stored here. The next queryData reads it to choose the limit,
        // and a splice clears it.
        pendingCount = event.getCount();
    }

    @Subscribe
    public void onDataChange(AlbumDataChangeEvent event) {
        refresh();
    }

    @Subscribe
    public void onDateViewChange(DateViewChangeEvent event) {
        refresh();
    }

    @Subscribe
    public void onHidePrivate(HidePrivateEvent event) {
        GridLayoutManager manager = layoutManager;
        if (manager != null) {
            // The span count is recomputed from the current column and header counts before the
            // reload.
            manager.setSpanCount(GridSettings.getInstance().getColumnCount() * adapter.getHeaderCount());
        }
        refresh();
    }

    @Subscribe
    public void onImageRotate(ImageRotateEvent event) {
        ImageEntity entity = event.getEntity();
        if (entity != null) {
            GroupImageAdapter adapter = this.adapter;
            if (adapter != null) {
                // The index from indexOfImage is used directly as an index into getImageItems.
                int pos = adapter.indexOfImage(entity);
                if (pos >= 0) {
                    try {
                        // Only orientation, modified date, dimensions and size are copied into the
                        // adapter's own entity, and only that one item is redrawn.
                        ImageEntity target = (ImageEntity) this.adapter.getImageItems().get(pos);
                        target.setOrientation(entity.getOrientation());
                        target.setDateModified(entity.getDateModified());
                        target.setWidth(entity.getWidth());
                        target.setHeight(entity.getHeight());
                        target.setSize(entity.getSize());
                        this.adapter.notifyItemChanged(pos);
                    } catch (Exception e) {}
                }
            }
        }
    }

    @Subscribe
    public void onPermissionAccess(PermissionAccessEvent event) {
        View view = contentLayout;
        if (view != null) {
            // Hides the view that onLoadFinished shows while permission 3 is missing.
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Pairs a load's full item list with its start time so onLoadFinished can compare it with
     * lastLoadTime.
     */
    static class LoadResult {
        List<BaseImageEntity> items;
        long timestamp;
    }
}
