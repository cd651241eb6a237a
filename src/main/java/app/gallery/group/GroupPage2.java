/*
 * Album grid page: it shows the groups of one media type in a RecyclerView and acts on selected
 * albums through a selection title bar, a bottom action bar and pop-up menus. The constructor
 * inflates the views and then wires the adapter, SelectionManager, drag helper and
 * GridLayoutManager; selection changes come back through onSelectModeChanged and onCountChanged,
 * which update both bars. Actions that need image lists query MediaDatabase on BackgroundExecutor
 * and return through runOnUiThread. While shown, the page listens on EventBus, where most events
 * call refresh; its load ends in onLoadFinished, which binds the list, scrolls to a newly created
 * group and sets the loading, empty and permission views.
 */
package app.gallery.group;

import event.Subscribe;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;

import app.core.AppPrefs;
import app.core.GalleryConstants;
import app.core.ImageActions;
import app.core.ToastUtil;
import app.core.ViewUtil;
import app.dialog.DeleteConfirmPresenter;
import app.dialog.GridCountDialog;
import app.dialog.GroupInfoDialog;
import app.dialog.SortDialog;
import app.dialog.SortOrderDialog;
import app.filepaths.AlbumUtils;
import app.filepaths.GridSettings;
import app.filepaths.SelectionManager;
import app.filepaths.SelectionManager2;
import app.ids.LayoutIds;
import app.resources.ResourceIds;
import app.ids.StringIds;
import app.ids.ViewIds;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.gallery.activity.GroupOperationActivity;
import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.MoveToAlbumActivity;
import com.prisario.gallery.activity.SetCoverActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridItemDecoration;
import com.prisario.gallery.view.recyclerview.DragCallback;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;
import com.prisario.gallery.view.search.SearchView;

import database.MediaDatabase;

import gallery.adapter.AlbumGroupAdapter2;

import util.DensityUtils;
import util.ScreenUtils;
import util.ToastUtils;

import util.BackgroundExecutor;

import privacy.PrivacyAlbumHelper;
import privacy.PrivacyManager;

import permission.PermissionHelper;

import menu.ActionMenu;
import menu.DataItem;
import menu.FilterItems;
import menu.HeaderItem;
import menu.ItemActionMenu;

import event.ActionEvent;
import event.AlbumChangeEvent;
import event.AlbumDataChangeEvent;
import event.AlbumColumnsChangeEvent;
import event.ColumnsChangeEvent;
import event.EventBus;
import event.HidePrivateEvent;
import event.PermissionAccessEvent;
import event.RefreshEvent2;
import event.SDLogoChangeEvent;
import event.SettingEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class GroupPage2 extends AddGroupFragment implements SelectionManager.SelectionListener {
    private GalleryRecyclerView recyclerView;
    private AutoRefreshLayout refreshLayout;
    private SearchView searchView;
    private AlbumGroupAdapter2 adapter;
    private View recyclerEmptyView;
    private SelectionManager selection;
    private GridLayoutManager layoutManager;
    private View permissionView;
    private LottieAnimationView loadingView;

    /**
     * initViews must run first, because setupRecycler uses the loading view and recycler view it
     * looks up.
     */
    public GroupPage2(BaseGalleryActivity baseGalleryActivity, int i) {
        super(baseGalleryActivity, i);
        initViews();
        setupRecycler();
    }

    private void setupRecycler() {
        // The animation keeps running until onLoadFinished gets data or sees
        // GalleryConstants.dataLoaded.
        loadingView.setVisibility(View.VISIBLE);
        loadingView.playAnimation();
        selection = new SelectionManager();
        recyclerView.setHasFixedSize(false);
        recyclerView.addItemDecoration(new GridItemDecoration(DensityUtils.dp2px(activity, 5.0f)));
        adapter = new AlbumGroupAdapter2(activity, selection, mediaType);
        adapter.setHasStableIds(false);
        recyclerView.setAdapter(adapter);
        // Only positions from adapter.getSpanCount() onward that are not pins can be dragged, so
        // the leading block of items stays fixed.
        DragCallback itemDragCallback = new DragCallback(i -> i >= adapter.getSpanCount() && !adapter.isPinAt(i));
        ItemTouchHelper touchHelper = new ItemTouchHelper(itemDragCallback);
        touchHelper.attachToRecyclerView(recyclerView);
        // Long-press dragging is off; the adapter gets the helper below and starts drags itself.
        itemDragCallback.setLongPressDragEnabled(false);
        adapter.attachTouchHelper(recyclerView, touchHelper);
        selection.setListener(this);
        // Spans are the product of the display mode and the adapter's span count, so both item
        // widths below divide evenly.
        layoutManager = new GridLayoutManager(activity, GridSettings.getInstance().getDisplayMode() * adapter.getSpanCount());
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // Example: display mode 3 and adapter span count 2 give 6 spans; a pinned item
                // takes 6 / 2 = 3 spans (two per row), any other item 6 / 3 = 2 spans (three per
                // row).
                if (adapter.isPinnedPosition(i)) {
                    return layoutManager.getSpanCount() / adapter.getSpanCount();
                }
                return layoutManager.getSpanCount() / GridSettings.getInstance().getDisplayMode();
            }
        });
        recyclerView.setLayoutManager(layoutManager);
    }

    private void initViews() {
        // contentView is the selection title bar with select-all, count and close; its clicks,
        // like those below, land in onClick.
        contentView = activity.getLayoutInflater().inflate(LayoutIds.groupSelectTitle, null);
        checkView = (ImageView) contentView.findViewById(ViewIds.selectAll);
        titleView = (TextView) contentView.findViewById(ViewIds.selectCount);
        iconView = (ImageView) contentView.findViewById(ViewIds.selectClose);
        checkView.setOnClickListener(this);
        iconView.setOnClickListener(this);
        rootView = activity.getLayoutInflater().inflate(LayoutIds.groupPage, null);
        permissionView = rootView.findViewById(ViewIds.permissionLayout);
        rootView.findViewById(ViewIds.permissionGrant).setOnClickListener(this);

        refreshLayout = (AutoRefreshLayout) rootView.findViewById(ViewIds.refreshLayout);
        searchView = (SearchView) rootView.findViewById(ViewIds.searchView);
        loadingView = (LottieAnimationView) rootView.findViewById(ViewIds.loadingAnimation);
        recyclerView = (GalleryRecyclerView) rootView.findViewById(ViewIds.recyclerView);
        refreshLayout.setRecyclerView(recyclerView);
        recyclerEmptyView = rootView.findViewById(ViewIds.emptyView);
        // emptyView holds the bottom action bar (delete, move, rename, more), not an empty-state
        // view; recyclerEmptyView is the empty state.
        emptyView = activity.getLayoutInflater().inflate(LayoutIds.groupBottomBar, null);
        emptyView.findViewById(ViewIds.actionDelete).setOnClickListener(this);
        emptyView.findViewById(ViewIds.actionMove).setOnClickListener(this);
        emptyView.findViewById(ViewIds.actionRename).setOnClickListener(this);
        emptyView.findViewById(ViewIds.actionMore).setOnClickListener(this);
    }

    private void handleBottomClick(View view) {
        // A copy, so the background work below keeps the selection as it was at the click.
        List list = new ArrayList(selection.getSelected());
        if (list.isEmpty()) {
            ToastUtils.show(activity, StringIds.noSelectionTip);
            return;
        }

        int menuId = view.getId();
        if (menuId == ViewIds.actionDelete) {
            // Image lookup runs off the UI thread; the confirm dialog then comes back on it.
            BackgroundExecutor.getInstance().execute(() -> deleteImagesInBackground(list));

        } else if (menuId == ViewIds.actionMove) {
            BackgroundExecutor.getInstance().execute(() -> moveImagesInBackground(list));

        } else if (menuId == ViewIds.actionRename) {
            // The list is known to be non-empty here; rename is made unclickable in onCountChanged
            // when more than one album is selected.
            activity.showRenameGroupDialogSimple((GroupEntity) selection.getSelected().get(0),
                newGroupTitle -> onEmptyClick());

        } else if (menuId == ViewIds.actionMore) {
            new ActionMenu(activity, this).show(view);
        }
    }

    private void deleteImagesInBackground(List list) {
        List images = MediaDatabase.getInstance().queryImagesOfAlbumsByType(list, mediaType);
        // Groups are deleted, and select mode left, only after the user confirms the image
        // deletion.
        activity.runOnUiThread(() -> ImageActions.confirmDelete(activity, images, deleted -> { if (deleted) activity.deleteGroups(list, result -> onEmptyClick()); }));
    }

    private void moveImagesInBackground(List list) {
        List images = MediaDatabase.getInstance().queryImagesOfAlbumsByType(list, mediaType);
        activity.runOnUiThread(() -> executeMoveImages(list, images));
    }

    /**
     * Runs on the UI thread. With images, the groups are deleted only after a successful move;
     * with no images, they are deleted at once through the three-argument deleteGroups.
     */
    private void executeMoveImages(List list, List imageList) {
        if (!imageList.isEmpty()) {
            ImageActions.move(activity, imageList, success -> {
                if (success) {
                    activity.deleteGroups(list, result -> onEmptyClick());
                }
            });
        } else {
            activity.deleteGroups(list, true, result -> onEmptyClick());
        }
    }

    /**
     * Handles ids not caught by onMenuClick, from both the toolbar menu and the more menus; list
     * is a snapshot of the selection.
     */
    private void handleMenuAction(DataItem menuItem, View view) {
        List list = new ArrayList(selection.getSelected());
        if (menuItem.getId() == StringIds.hide) {
            // Select mode is left only when updateHiddenState reports success.
            if (ImageActions.updateHiddenState(list, true)) {
                onEmptyClick();
            }

        } else if (menuItem.getId() == StringIds.unhide) {
            if (ImageActions.updateHiddenState(list, false)) {
                onEmptyClick();
            }

        } else if (menuItem.getId() == StringIds.moveToAlbum) {
            BackgroundExecutor.getInstance().execute(
                () -> showMoveToAlbum(list, true));

        } else if (menuItem.getId() == StringIds.copyToAlbum) {
            BackgroundExecutor.getInstance().execute(() -> showMoveToAlbum(list, false));

        } else if (menuItem.getId() == StringIds.makePrivate) {
            // Works on the first selected album only; the toolbar offers this item only when
            // exactly one album is selected.
            PrivacyAlbumHelper.setPrivate(activity, (GroupEntity) list.get(0),
                mediaType);
            ((MainActivity) activity).markRefreshNeeded();

        } else if (menuItem.getId() == StringIds.share) {
            BackgroundExecutor.getInstance().execute(() -> shareImages(list));

        } else if (menuItem.getId() == StringIds.moreOptions) {
            new ItemActionMenu(activity, this).show(view);

        } else if (menuItem.getId() == 0) { // Set cover
            SetCoverActivity.start(activity, (GroupEntity) list.get(0));
            onEmptyClick();

        } else if (menuItem.getId() == 1) {
            // Writes the first selected album to the database off the UI thread, then posts
            // RefreshEvent2, which this page's own subscriber turns into refresh, and leaves
            // select mode.
            BackgroundExecutor.getInstance().execute(() -> {
                MediaDatabase.getInstance().insertAlbumWithCover(
                    (GroupEntity) list.get(0), "");
                activity.runOnUiThread(() -> {
                    EventBus.getInstance().post(new RefreshEvent2());
                    onEmptyClick();
                });
            });

        } else if (menuItem.getId() == StringIds.groupInfo) {
            new GroupInfoDialog(activity, (GroupEntity) list.get(0), true)
                .show(activity.getSupportFragmentManager(),
                    GroupInfoDialog.class.getName());
        }
    }

    /**
     * z is true for move and false for copy, as chosen by the moveToAlbum and copyToAlbum items.
     */
    private void showMoveToAlbum(List list, boolean z) {
        List images = MediaDatabase.getInstance().queryImagesOfAlbumsByType(list, mediaType);
        activity.runOnUiThread(() -> MoveToAlbumActivity.launch(activity, images, z));
    }

    private void shareImages(List list) {
        List images = MediaDatabase.getInstance().queryImagesOfAlbumsByType(list, mediaType);
        activity.runOnUiThread(() -> shareSelectedImages(images));
    }

    private void shareSelectedImages(List imageList) {
        SelectionManager2 selectionManager2 = new SelectionManager2();
        selectionManager2.retainSelected(imageList);
        selectionManager2.setSelectedItems(imageList);
        // More than 150 images are refused with a toast instead of being shared.
        if (selectionManager2.getSelectedItems().size() > 150) {
            ToastUtils.show(activity, StringIds.shareLimitTip);
        } else {
            ImageActions.shareImages(activity, selectionManager2.getSelectedItems());
        }
    }

    /**
     * Puts the title bar and bottom bar back to a zero-count state with the single-album actions
     * clickable.
     */
    private void resetButtons() {
        titleView.setText(activity.getString(StringIds.selectedCount,
            Integer.valueOf(0)));
        checkView.setSelected(false);
        emptyView.findViewById(ViewIds.actionSingleOnly).setClickable(true);
        emptyView.findViewById(ViewIds.actionSingleOnly).setAlpha(1.0f);
        emptyView.findViewById(ViewIds.actionRename).setClickable(true);
        emptyView.findViewById(ViewIds.actionRename).setAlpha(1.0f);
    }

    private void enterSelection() {
        selection.setSelectMode(true);
        adapter.refreshSelection();
    }

    @Override
    public boolean isCheckable() {
        // Returns false before setupRecycler has created the selection manager.
        SelectionManager selectionManager = selection;
        return selectionManager != null && selectionManager.isSelectMode();
    }

    /**
     * Leaves select mode; many actions call this once they finish.
     */
    @Override
    public void onEmptyClick() {
        selection.setSelectMode(false);
        adapter.refreshSelection();
    }

    @Override
    public void onCountChanged(int count) {
        titleView.setText(activity.getString(StringIds.selectedCount, Integer.valueOf(count)));
        // Select-all shows as checked only when the count equals the adapter's normal count, so
        // special albums left out by toggleSelectAll do not stop it.
        checkView.setSelected(count == adapter.getNormalCount());
        // Example: count 2 dims and locks the single-only action and rename; count 0 unlocks both;
        // count 1 unlocks the single-only action and decides rename below.
        if (count > 1) {
            emptyView.findViewById(ViewIds.actionSingleOnly).setClickable(false);
            emptyView.findViewById(ViewIds.actionSingleOnly).setAlpha(0.3f);
            emptyView.findViewById(ViewIds.actionRename).setClickable(false);
            emptyView.findViewById(ViewIds.actionRename).setAlpha(0.3f);
        } else {
            emptyView.findViewById(ViewIds.actionSingleOnly).setClickable(true);
            emptyView.findViewById(ViewIds.actionSingleOnly).setAlpha(1.0f);
            if (count != 1) {
                emptyView.findViewById(ViewIds.actionRename).setClickable(true);
                emptyView.findViewById(ViewIds.actionRename).setAlpha(1.0f);
            } else if (AlbumUtils.isBuiltInAlbum((GroupEntity) selection.getSelected().get(0))) {
                emptyView.findViewById(ViewIds.actionRename).setClickable(false);
                emptyView.findViewById(ViewIds.actionRename).setAlpha(0.3f);
            } else {
                emptyView.findViewById(ViewIds.actionRename).setClickable(true);
                emptyView.findViewById(ViewIds.actionRename).setAlpha(1.0f);
            }
        }
        // Delete is disabled, not just made unclickable, whenever AlbumUtils.hasGroup matches the
        // selection.
        if (AlbumUtils.hasGroup(selection.getSelected())) {
            emptyView.findViewById(ViewIds.actionDelete).setEnabled(false);
            emptyView.findViewById(ViewIds.actionDelete).setAlpha(0.3f);
        } else {
            emptyView.findViewById(ViewIds.actionDelete).setEnabled(true);
            emptyView.findViewById(ViewIds.actionDelete).setAlpha(1.0f);
        }
    }

    @Override
    public void show(ViewGroup viewGroup) {
        // Registered only while shown, so events that arrive while hidden cause no refresh.
        EventBus.getInstance().register(this);
        super.show(viewGroup);
    }

    @Override
    public void hide() {
        EventBus.getInstance().unregister(this);
        super.hide();
    }

    /**
     * Built from the current selection. Order: hide or unhide, move, copy, make private (one album
     * with privacy on), share, more and info (one album only), then preview last, even though its
     * item is created earlier.
     */
    @Override
    public List createToolbarMenu() {
        List list = selection.getSelected();
        List items = new ArrayList();
        DataItem moreItem = DataItem.createWithMenu(StringIds.moreOptions);
        DataItem infoItem = DataItem.create(StringIds.groupInfo);
        // Offers unhide when AlbumUtils.allPinned holds for the whole selection, otherwise hide.
        if (AlbumUtils.allPinned(list)) {
            items.add(DataItem.create(StringIds.unhide));
        } else {
            items.add(DataItem.create(StringIds.hide));
        }
        DataItem moveItem = DataItem.create(StringIds.moveToAlbum);
        DataItem copyItem = DataItem.create(StringIds.copyToAlbum);
        items.add(moveItem);
        items.add(copyItem);
        if (list.size() == 1 && PrivacyManager.getInstance().isEnabled()) {
            items.add(DataItem.create(StringIds.makePrivate));
        }
        DataItem previewItem = DataItem.create(StringIds.preview);
        items.add(DataItem.create(StringIds.share));
        if (list.size() == 1) {
            items.add(moreItem);
            items.add(infoItem);
        }
        items.add(previewItem);
        return items;
    }

    /**
     * Runs on entering and leaving select mode: swaps the bottom panel, resets the buttons and
     * disables the search view while selecting.
     */
    @Override
    public void onSelectModeChanged(boolean z) {
        refreshLayout.setSelectMode(z);
        ((MainActivity) activity).switchBottomPanel(z);
        resetButtons();
        adapter.refreshSelection();
        searchView.setEnabled(!z);
        if (AlbumUtils.hasGroup(selection.getSelected())) {
            emptyView.findViewById(ViewIds.actionDelete).setEnabled(false);
            emptyView.findViewById(ViewIds.actionDelete).setAlpha(0.3f);
        } else {
            emptyView.findViewById(ViewIds.actionDelete).setEnabled(true);
            emptyView.findViewById(ViewIds.actionDelete).setAlpha(1.0f);
        }
    }

    /**
     * Enters select mode if needed; z false clears the selection, z true selects every group
     * except special albums.
     */
    public void toggleSelectAll(boolean z) {
        if (!selection.isSelectMode()) {
            selection.setSelectMode(true);
        }
        if (!z) {
            selection.clearSelection();
        } else {
            // Copies the adapter's groups so the removal below does not touch the adapter's list.
            List list2 = new ArrayList(adapter.getGroups());
            Iterator it = list2.iterator();
            while (it.hasNext()) {
                if (adapter.isSpecialAlbum(((GroupEntity) it.next()).getAlbumId())) {
                    it.remove();
                }
            }
            selection.replaceSelection(list2);
        }
        adapter.refreshSelection();
    }

    @Override
    public List createFilterItems() {
        return FilterItems.create();
    }

    /**
     * HeaderItem entries split the menu into three blocks.
     */
    @Override
    public List createMoreItems() {
        List groupMenuItems = new ArrayList();
        groupMenuItems.add(DataItem.create(ResourceIds.selectIcon, StringIds.select));
        groupMenuItems.add(DataItem.create(ResourceIds.sortIcon, StringIds.sort));
        groupMenuItems.add(DataItem.create(ResourceIds.columnsIcon, StringIds.columns));
        groupMenuItems.add(DataItem.create(ResourceIds.timelineIcon, StringIds.timeline));
        groupMenuItems.add(HeaderItem.create());
        groupMenuItems.add(DataItem.create(ResourceIds.extraMenuFirstIcon, StringIds.extraMenuFirst));
        groupMenuItems.add(DataItem.create(ResourceIds.extraMenuSecondIcon, StringIds.extraMenuSecond));
        groupMenuItems.add(DataItem.create(ResourceIds.extraMenuThirdIcon, StringIds.extraMenuThird));
        groupMenuItems.add(HeaderItem.create());
        groupMenuItems.add(DataItem.create(ResourceIds.previewIcon, StringIds.preview));
        groupMenuItems.add(DataItem.create(ResourceIds.extraMenuLastIcon, StringIds.extraMenuLast));
        return groupMenuItems;
    }

    @Override
    public void refresh() {
        // The current dataLoaded flag travels as the load argument and comes back in
        // onLoadFinished as hasImages, so it is read when the load is requested.
        load(GalleryConstants.dataLoaded);
    }

    /**
     * Ids not matched here, including those from the bottom bar's more menu, fall through to
     * handleMenuAction; preview is caught here and never reaches it.
     */
    @Override
    public void onMenuClick(DataItem item, View view) {
        if (item.getId() == StringIds.select) {
            onSelectAllMenuClick();
        } else if (item.getId() == StringIds.sort) {
            onSortMenuClick();
        } else if (item.getId() == StringIds.newGroup) {
            onCreateNewGroupMenuClick();
        } else if (item.getId() == StringIds.addToGroup) {
            onAddToGroupMenuClick();
        } else if (item.getId() == StringIds.groupOperation) {
            onMergeGroupMenuClick();
        } else if (item.getId() == StringIds.preview) {
            onPreviewMenuClick();
        } else if (item.getId() == StringIds.columns) {
            onColumnsMenuClick();
        } else if (item.getId() == StringIds.timeline) {
            onTimelineMenuClick();
        } else {
            handleMenuAction(item, view);
        }
    }

    /**
     * Only enters select mode; no album is selected yet.
     */
    private void onSelectAllMenuClick() {
        if (adapter.getGroups().isEmpty()) {
            ToastUtils.show(activity, StringIds.noDataTip);
            return;
        }
        enterSelection();
    }

    private void onSortMenuClick() {
        new SortDialog(activity, 1).show();
    }

    /**
     * The new group is kept in createdGroup so the next onLoadFinished scrolls to it.
     */
    private void onCreateNewGroupMenuClick() {
        activity.showCreateGroupDialog(null, selection.getSelected(),
            newGroup -> {
                onEmptyClick();
                createdGroup = newGroup;
            });
    }

    /**
     * Unlike the new-group path, this passes a fresh GroupEntity instead of null.
     */
    private void onAddToGroupMenuClick() {
        GroupEntity emptyGroup = new GroupEntity();
        activity.showCreateGroupDialog(emptyGroup, selection.getSelected(),
            enable -> onEmptyClick());
    }

    private void onMergeGroupMenuClick() {
        GroupOperationActivity.launchForList(activity, selection.getSelected());
    }

    /**
     * Everything inside runs on BackgroundExecutor, including the selection read and the no-data
     * toast.
     */
    private void onPreviewMenuClick() {
        BackgroundExecutor.getInstance().execute(() -> {
            List list = selection.getSelected();
            List imageList;
            // With nothing selected, all images of this media type are previewed, reversed when
            // GalleryConstants.reverseOrder is set.
            if (list.isEmpty()) {
                imageList = MediaDatabase.getInstance().queryImagesByType(mediaType);
                if (imageList.isEmpty()) {
                    ToastUtils.show(activity, StringIds.noDataTip);
                    return;
                }
                if (GalleryConstants.reverseOrder) {
                    Collections.reverse(imageList);
                }
            } else {
                imageList = MediaDatabase.getInstance().queryImagesOfAlbumsByType(
                    list, mediaType);
            }

            // Requires the activity to be a BasePreviewActivity; the cast fails otherwise.
            activity.runOnUiThread(() -> {
                BasePreviewActivity previewActivity = (BasePreviewActivity) activity;
                previewActivity.updatePreview(imageList, null);
            });
        });
    }

    private void onColumnsMenuClick() {
        new GridCountDialog(activity, 0).show();
    }

    private void onTimelineMenuClick() {
        new SortOrderDialog(activity, 2, new SortOrderDialog.OrderListener() {
            // Stores the timeline choice for videos or photos depending on mediaType, then has
            // MainActivity show the tab for the saved type again.
            @Override
            public void onValueChanged(boolean z) {
                if (mediaType == GalleryConstants.videoType) {
                    AppPrefs.getInstance().setVideoTimeline(z);
                } else {
                    AppPrefs.getInstance().setPhotoTimeline(z);
                }
                ((MainActivity) activity).showTab(AppPrefs.getInstance().getType());
            }

            @Override
            public boolean isChecked() {
                return mediaType == GalleryConstants.videoType ? AppPrefs.getInstance().isVideoTimeline()
                    : AppPrefs.getInstance().isPhotoTimeline();
            }
        }).show();
    }

    @Override
    public void onClick(View view) {
        // Clicks that ViewUtil.isDoubleClick flags are ignored.
        if (ViewUtil.isDoubleClick()) {
            return;
        }
        int i = view.getId();
        if (i == ViewIds.selectClose) {
            if (selection.isSelectMode()) {
                onEmptyClick();
            }
        } else if (i == ViewIds.selectAll) {
            // Select-all flips to the opposite of the button's current selected state, but only
            // after images have loaded; otherwise a toast is shown.
            if (hasImages) {
                toggleSelectAll(!view.isSelected());
            } else {
                ToastUtil.showTopToast(activity, StringIds.notReadyTip);
            }
        } else if (i == ViewIds.permissionGrant) {
            PermissionHelper.requestPermission(activity, 2000, 3, new DeleteConfirmPresenter());
        } else {
            // Every other click comes from the bottom action bar.
            handleBottomClick(view);
        }
    }

    @Subscribe
    public void onColumnsChange(AlbumColumnsChangeEvent columnsChangeEvent) {
        if (layoutManager != null) {
             // Recomputes spans with the same product as setupRecycler, so the span size lookup
             // stays in step.
             layoutManager.setSpanCount( GridSettings.getInstance().getDisplayMode() * adapter.getSpanCount());
            adapter.refreshSelection();
        }
    }

    @Subscribe
    public void onDataChange(ActionEvent actionEvent) {
        refresh();
    }

    @Subscribe
    public void onDataChange(AlbumChangeEvent albumChangeEvent) {
        refresh();
    }

    @Subscribe
    public void onDataChange(RefreshEvent2 refreshEvent2) {
        refresh();
    }

    @Subscribe
    public void onDataChange(AlbumDataChangeEvent albumDataChangeEvent) {
        refresh();
    }

    /**
     * Recomputes spans as on a column change, then reloads.
     */
    @Subscribe
    public void onHidePrivate(HidePrivateEvent hidePrivateEvent) {
        GridLayoutManager gridLayoutManager = layoutManager;
        if (gridLayoutManager != null) {
            gridLayoutManager.setSpanCount( GridSettings.getInstance().getDisplayMode() * adapter.getSpanCount());
        }
        refresh();
    }

    /**
     * Hides the permission prompt; onLoadFinished sets it again from the actual permission state.
     */
    @Subscribe
    public void onPermissionAccess(PermissionAccessEvent permissionAccessEvent) {
        View view = permissionView;
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void onSDLogoChange(SDLogoChangeEvent sDLogoChangeEvent) {
        AlbumGroupAdapter2 albumGroupAdapter = adapter;
        if (albumGroupAdapter != null) {
            albumGroupAdapter.refreshSelection();
        }
    }

    @Subscribe
    public void onSortTypeChange(SettingEvent settingEvent) {
        refresh();
    }

    /**
     * Runs on the executor thread from BasePage; the argument is ignored and the full album list
     * for mediaType is returned.
     */
    @Override
    protected Object queryData(Object obj) {
        return AlbumUtils.loadCombinedList(activity, mediaType);
    }

    /**
     * Consumes the back press only to leave select mode.
     */
    @Override
    public boolean onBackPressed() {
        if (selection.isSelectMode()) {
            onEmptyClick();
            return true;
        }
        return false;
    }

    @Override
    protected void onLoadFinished(Object obj, Object obj2) {
        List list = (List) obj2;
        adapter.setData(list);
        // obj is the flag that refresh passed in.
        hasImages = (Boolean) obj;
        if (this.createdGroup != null) {
            int indexOf = list.indexOf(this.createdGroup);
            // Not-found (-1) does not scroll. group is cleared only after a scroll, so a
            // group missing from this list is retried on the next load.
            if (indexOf >= 0 && indexOf < list.size()) {
                // The offset is a fifth of the shorter screen side: for a 1080 by 2340 screen the
                // group lands 216 pixels below the top.
                int screenWidth = ScreenUtils.getScreenWidth(activity);
                int screenHeight = ScreenUtils.getScreenHeight(activity);
                if (layoutManager != null) {
                    layoutManager.scrollToPositionWithOffset(indexOf, Math.min(screenWidth, screenHeight) / 5);
                }
                createdGroup = null;
            }
        }
        // The empty view is attached only once data is known, so an empty list during the first
        // load shows the animation, not the empty state.
        if (GalleryConstants.dataLoaded || !list.isEmpty()) {
            loadingView.cancelAnimation();
            loadingView.setVisibility(View.GONE);
            recyclerView.setEmptyView(recyclerEmptyView);
        }

        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        // The permission prompt is shown again on each load while the permission is still missing.
        if (!PermissionHelper.hasPermission(activity, 3)) {
            permissionView.setVisibility(View.VISIBLE);
        } else {
            permissionView.setVisibility(View.GONE);
        }
    }
}
