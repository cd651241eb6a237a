/*
 * Shows the page's groups and albums in a grid, lets the user select them and runs actions on the
 * selection. The constructor inflates three views: a selection title bar, the page root and a
 * bottom action bar. It then wires one SelectionManager into both the adapter and the page, so
 * item taps change the selection and the page redraws its title and buttons from the count and
 * mode callbacks. The list is built in queryData and applied in onLoadFinished. Most actions read
 * the selected groups' media from MediaDatabase on BackgroundExecutor, return to the UI thread
 * with runOnUiThread, and end with onEmptyClick to leave selection mode. The @Subscribe handlers
 * only receive events between show and hide, because those methods register and unregister the
 * page on EventBus.
 */
package app.gallery.group;

import app.core.AppPrefs;
import app.core.GalleryConstants;
import app.core.ImageActions;
import app.core.ToastUtil;
import app.core.ViewUtil;

import app.filepaths.AlbumUtils;
import app.filepaths.GridSettings;
import app.filepaths.SelectionManager;
import app.filepaths.SelectionManager2;

import app.resources.ResourceIds;
import app.resources.ResourceIdsGroupG;

import app.dialog.DeleteConfirmPresenter;
import app.dialog.GridCountDialog;
import app.dialog.GroupInfoDialog;
import app.dialog.SortDialog;
import app.dialog.SortOrderDialog;

import app.feature.ProManager;
import app.shortcut.ShortcutCreator;

import util.BackgroundExecutor;

import database.MediaDatabase;

import gallery.adapter.GroupAlbumAdapter;

import util.DensityUtils;
import util.ScreenUtils;
import util.ToastUtils;

import event.ActionEvent;
import event.AlbumChangeEvent;
import event.AlbumColumnsChangeEvent;
import event.ColumnsChangeEvent;
import event.EventBus;
import event.HidePrivateEvent;
import event.PermissionAccessEvent;
import event.RefreshEvent2;
import event.SDLogoChangeEvent;
import event.SettingEvent;

import event.Subscribe;

import permission.PermissionHelper;

import menu.ActionMenu;
import menu.DataItem;
import menu.HeaderItem;
import menu.ItemActionMenu;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.gallery.activity.GroupOperationActivity;
import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.MoveToAlbumActivity;
import com.prisario.gallery.activity.SetCoverActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.module.behavior.SearchScrollViewBehavior;
import com.prisario.gallery.view.recyclerview.DragCallback;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridItemDecoration;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;
import com.prisario.gallery.view.search.SearchView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 相册页面组合类
 */
public class GroupDetailPage extends AddGroupFragment implements SelectionManager.SelectionListener {
    private GalleryRecyclerView recyclerView;
    private AutoRefreshLayout refreshLayout;
    private GroupAlbumAdapter adapter;
    private GridLayoutManager layoutManager;
    private SearchView searchView;
    /**
     * Shared with the adapter: the adapter draws item checks from it, and this page receives its
     * count and mode changes as its listener.
     */
    private SelectionManager selector;
    private LottieAnimationView loadingView;
    private View permissionView;
    /**
     * Empty-state view from the page root; it is attached to the RecyclerView only once
     * onLoadFinished decides loading is over.
     */
    private View emptyView3;

    /**
     * bindViews must run first, because setupRecyclerView uses loadingView, recyclerView and
     * rootView, which bindViews assigns.
     */
    public GroupDetailPage(BaseGalleryActivity activity) {
        super(activity);
        bindViews();
        setupRecyclerView();
    }

    /**
     * Package-private so ScrollListener can read the grid and compute span rows.
     */
    GalleryRecyclerView getRecyclerView() {
        return recyclerView;
    }

    GridLayoutManager getLayoutManager() {
        return layoutManager;
    }

    /**
     * 初始化
     */
    private void setupRecyclerView() {
        // The animation keeps playing until onLoadFinished sees a completed scan or a non-empty
        // list.
        loadingView.setVisibility(View.VISIBLE);
        loadingView.playAnimation();
        selector = new SelectionManager();
        recyclerView.setHasFixedSize(false);
        recyclerView.addItemDecoration(new GridItemDecoration(DensityUtils.dp2px(activity, 5.0f)));
        adapter = new GroupAlbumAdapter(activity, selector);
        adapter.setHasStableIds(false);
        recyclerView.setAdapter(adapter);
        // The total span count is the display mode times the adapter's span count. For example,
        // display mode 3 and adapter span count 2 give 6 spans.
        layoutManager = new GridLayoutManager(activity, GridSettings.getInstance().getDisplayMode() * adapter.getSpanCount());
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With 6 spans (mode 3, adapter count 2), a header takes 6 / 2 = 3 spans and an
                // item takes 6 / 3 = 2, so three items fit in a row. The display mode is read
                // again on each call, so the lookup stays consistent after onColumnsChange resets
                // the span count.
                return adapter.isHeaderPosition(position) ? layoutManager.getSpanCount() / adapter.getSpanCount() : layoutManager.getSpanCount() / GridSettings.getInstance().getDisplayMode();
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // Positions the adapter reports as fixed cannot be dragged. Long-press dragging is turned
        // off, and the helper is handed to the adapter in attachRecyclerView.
        DragCallback dragCallback = new DragCallback(pos -> !adapter.isFixedPosition(pos));
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(dragCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        dragCallback.setLongPressDragEnabled(false);
        adapter.attachRecyclerView(recyclerView, itemTouchHelper);

        // The search container must carry a SearchScrollViewBehavior in its CoordinatorLayout
        // params, or this cast throws. A null behavior is tolerated later, because ScrollListener
        // checks for it.
        SearchScrollViewBehavior behavior = (SearchScrollViewBehavior) ((CoordinatorLayout.LayoutParams) rootView.findViewById(app.resources.ResourceIds2.searchContainer).getLayoutParams()).getBehavior();
        adapter.setListener(new ScrollListener(this,behavior));
        selector.setListener(this);
    }

    /**
     * 布局
     */
    private void bindViews() {
        // The selection title bar; its select-all and cancel buttons route to onClick through the
        // page's listener.
        contentView = activity.getLayoutInflater().inflate(ResourceIdsGroupG.selectTitleLayout, null);
        checkView = contentView.findViewById(app.resources.ResourceIds2.selectAllButton);
        titleView = contentView.findViewById(app.resources.ResourceIds2.selectTitle);
        iconView = contentView.findViewById(app.resources.ResourceIds2.cancelButton);
        checkView.setOnClickListener(this);
        iconView.setOnClickListener(this);

        // The page root, which holds the permission prompt, refresh layout, search view, loading
        // animation, grid and empty layout.
        rootView = activity.getLayoutInflater().inflate(ResourceIdsGroupG.groupPageLayout, null);
        permissionView = rootView.findViewById(app.resources.ResourceIds2.permissionLayout);
        rootView.findViewById(app.resources.ResourceIds2.permissionButton).setOnClickListener(this);
        refreshLayout = rootView.findViewById(app.resources.ResourceIds2.refreshLayout);
        searchView = rootView.findViewById(app.resources.ResourceIds2.searchView);

        loadingView = rootView.findViewById(app.resources.ResourceIds2.loadingAnimation);
        recyclerView = rootView.findViewById(app.resources.ResourceIds2.recyclerView);
        refreshLayout.setRecyclerView(recyclerView);
        emptyView3 = rootView.findViewById(app.resources.ResourceIds2.emptyLayout);

        // The inherited emptyView field holds the bottom action bar here, so every
        // emptyView.findViewById in this page reaches one of these four action buttons.
        emptyView = activity.getLayoutInflater().inflate(ResourceIdsGroupG.bottomBarLayout, null);
        emptyView.findViewById(app.resources.ResourceIds2.actionHide).setOnClickListener(this);
        emptyView.findViewById(app.resources.ResourceIds2.actionDelete).setOnClickListener(this);
        emptyView.findViewById(app.resources.ResourceIds2.actionRename).setOnClickListener(this);
        emptyView.findViewById(app.resources.ResourceIds2.actionMore).setOnClickListener(this);
    }

    private void handleBottomAction(View v) {
        //获取选择的相册
        List<GroupEntity> list = new ArrayList<>(selector.getSelected());
        if (list.isEmpty()) {
            ToastUtils.show(activity, app.resources.ResourceIds3.resource2131887678);
            return;
        }
        int id = v.getId();
        if (id == app.resources.ResourceIds2.actionHide) {
            BackgroundExecutor.getInstance().execute(() -> {
                // The media lookup runs off the UI thread; the move to private storage and the
                // exit from selection mode then run on the UI thread.
                List mediaItems = MediaDatabase.getInstance().getImagesOfGroups(list);
                activity.runOnUiThread(() -> activity.moveToPrivateAndClear(list, mediaItems, () -> onEmptyClick()));
            });
        } else if (id == app.resources.ResourceIds2.actionDelete) {
            BackgroundExecutor.getInstance().execute(() -> {
                List mediaItems = MediaDatabase.getInstance().getImagesOfGroups(list);
                activity.runOnUiThread(() -> {
                    // Groups that hold media need a confirmed media delete first, and the groups
                    // are deleted only when that callback reports removal. Groups with no media
                    // are deleted at once.
                    if (!mediaItems.isEmpty()) {
                        ImageActions.confirmDelete(activity, mediaItems, (removed) -> {
                            if (removed) {
                                activity.deleteGroups(list, (changed) -> onEmptyClick());
                            }
                        });
                    } else {
                        activity.deleteGroups(list, true, (changed) -> onEmptyClick());
                    }
                });
            });
        } else if (id == app.resources.ResourceIds2.actionRename) {
            // Reads index 0 of the live selection. onCountChanged makes this button unclickable
            // when more than one group, or a default album, is selected.
            activity.showRenameGroupDialogSimple((GroupEntity) selector.getSelected().get(0), (needResortPic) -> onEmptyClick());
        } else if (id == app.resources.ResourceIds2.actionMore) {
            new ActionMenu(activity, this).show(v);
        }
    }

    private void handleMenuItem(DataItem item, View v) {

        List<GroupEntity> list = new ArrayList<>(selector.getSelected());
        if (item.getId() == app.resources.ResourceIds3.resource2131887511) {
            // Selection mode is left only when setPinned reports true; otherwise the selection
            // stays.
            if (ImageActions.setPinned(list, true)) {
                onEmptyClick();
            }
        } else if (item.getId() == app.resources.ResourceIds3.resource2131887953) {
            if (ImageActions.setPinned(list, false)) {
                onEmptyClick();
            }
        } else if (item.getId() == app.resources.ResourceIds3.resource2131886340) {
            BackgroundExecutor.getInstance().execute(() -> {
                List mediaItems = MediaDatabase.getInstance().getImagesOfGroups(list);
                // The same lookup feeds MoveToAlbumActivity in both branches; only the boolean
                // flag differs, true here and false in the next branch.
                activity.runOnUiThread(() -> MoveToAlbumActivity.launch(activity, mediaItems, true));
            });
        } else if (item.getId() == app.resources.ResourceIds3.resource2131887126) {
            BackgroundExecutor.getInstance().execute(() -> {
                List mediaItems = MediaDatabase.getInstance().getImagesOfGroups(list);
                activity.runOnUiThread(() -> MoveToAlbumActivity.launch(activity, mediaItems, false));
            });
        } else if (item.getId() == app.resources.ResourceIds3.resource2131886350) {
            // list.get(0) needs one selected group; createToolbarMenu offers this entry only when
            // exactly one group is selected and the user is pro.
            ShortcutCreator.create(activity, list.get(0));
            ((MainActivity) activity).markRefreshNeeded();
        } else if (item.getId() == app.resources.ResourceIds3.resource2131887071) {
            BackgroundExecutor.getInstance().execute(() -> {
                List mediaItems = MediaDatabase.getInstance().getImagesOfGroups(list);
                activity.runOnUiThread(() -> {
                    SelectionManager2 selectionManager2 = new SelectionManager2();
                    selectionManager2.retainSelected(mediaItems);
                    selectionManager2.setSelectedItems(mediaItems);
                    // More than 150 collected items shows a toast instead of sharing; 150 or fewer
                    // are shared.
                    if (selectionManager2.getSelectedItems().size() > 150) {
                        ToastUtils.show(activity, app.resources.ResourceIds3.resource2131887763);
                    } else {
                        ImageActions.shareImages(activity, selectionManager2.getSelectedItems());
                    }
                });
            });
        } else if (item.getId() == app.resources.ResourceIds3.resource2131887688) {
            new ItemActionMenu(activity, this).show(v);
        } else if (item.getId() == 0) {//修改封面
            // The literal ids 0 and 1 do not come from createToolbarMenu or createMoreItems; they
            // are whatever ids the menus that reach this method deliver.
            SetCoverActivity.start(activity, list.get(0));
            onEmptyClick();
        } else if (item.getId() == 1) {//恢复自动封面
            BackgroundExecutor.getInstance().execute(() -> {
                MediaDatabase.getInstance().insertAlbumWithCover(list.get(0), "");
                activity.runOnUiThread(() -> {
                    // RefreshEvent2 also reaches this page's own onDataChange, which reloads the
                    // list after the database write.
                    EventBus.getInstance().post(new RefreshEvent2());
                    onEmptyClick();
                });
            });
        } else if (item.getId() == app.resources.ResourceIds3.resource2131887064) {//简介信息
            // The dialog is tagged with its class name in the activity's fragment manager.
            new GroupInfoDialog(activity, list.get(0), true).show(activity.getSupportFragmentManager(), GroupInfoDialog.class.getName());
        }
    }

    /**
     * Restores the zero-count state: the title shows 0, select-all is unchecked and rename is
     * re-enabled.
     */
    private void resetSelectionUi() {
        titleView.setText(activity.getString(app.resources.ResourceIds3.resource2131887679, 0));
        checkView.setSelected(false);
        emptyView.findViewById(app.resources.ResourceIds2.actionRename).setClickable(true);
        emptyView.findViewById(app.resources.ResourceIds2.actionRename).setAlpha(1.0f);
    }

    /**
     * Casts each raw element to GroupEntity and stops at the first default album; an empty list
     * returns false.
     */
    private static boolean containsDefaultAlbum(List groups) {
        for (Object group : groups) {
            if (AlbumUtils.isDefaultAlbum((GroupEntity) group)) {
                return true;
            }
        }
        return false;
    }

    private void enterSelectionMode() {
        selector.setSelectMode(true);
        adapter.refreshSelection();
    }

    @Override
    public boolean isCheckable() {
        // selector stays null until setupRecyclerView runs in the constructor, so the check covers
        // calls made before then.
        return selector != null && selector.isSelectMode();
    }

    @Override
    public void onEmptyClick() {
        selector.setSelectMode(false);
        adapter.refreshSelection();
    }

    /**
     * 选择监听
     */
    @Override
    public void onCountChanged(int selectedCount) {
        titleView.setText(activity.getString(app.resources.ResourceIds3.resource2131887679, selectedCount));
        // The count is compared with getVisibleItemCount, not with all groups, because selectAll
        // leaves out excluded albums.
        checkView.setSelected(selectedCount == adapter.getVisibleItemCount());
        // Rename is dimmed to 0.3 and made unclickable when two or more groups are selected, or
        // when the only selected group is a default album. For example, two selected albums
        // disable rename.
        if (selectedCount > 1) {
            emptyView.findViewById(app.resources.ResourceIds2.actionRename).setClickable(false);
            emptyView.findViewById(app.resources.ResourceIds2.actionRename).setAlpha(0.3f);
        } else if (selectedCount == 1) {
            if (AlbumUtils.isDefaultAlbum((GroupEntity) selector.getSelected().get(0))) {
                emptyView.findViewById(app.resources.ResourceIds2.actionRename).setClickable(false);
                emptyView.findViewById(app.resources.ResourceIds2.actionRename).setAlpha(0.3f);
            } else {
                emptyView.findViewById(app.resources.ResourceIds2.actionRename).setClickable(true);
                emptyView.findViewById(app.resources.ResourceIds2.actionRename).setAlpha(1.0f);
            }
        } else {
            emptyView.findViewById(app.resources.ResourceIds2.actionRename).setClickable(true);
            emptyView.findViewById(app.resources.ResourceIds2.actionRename).setAlpha(1.0f);
        }
        // Hide uses setEnabled rather than setClickable and is disabled whenever any selected
        // group is a default album.
        if (containsDefaultAlbum(selector.getSelected())) {
            emptyView.findViewById(app.resources.ResourceIds2.actionHide).setEnabled(false);
            emptyView.findViewById(app.resources.ResourceIds2.actionHide).setAlpha(0.3f);
        } else {
            emptyView.findViewById(app.resources.ResourceIds2.actionHide).setEnabled(true);
            emptyView.findViewById(app.resources.ResourceIds2.actionHide).setAlpha(1.0f);
        }
    }

    @Override
    public void show(ViewGroup parent) {
        // Registering before super.show lets events posted while the page appears reach it; hide
        // unregisters first for the same reason in reverse.
        EventBus.getInstance().register(this);
        super.show(parent);
    }

    @Override
    public void hide() {
        EventBus.getInstance().unregister(this);
        super.hide();
    }

    @Override
    public List createToolbarMenu() {
        List<GroupEntity> groups = selector.getSelected();
        List<DataItem> list = new ArrayList<>();
        DataItem more = DataItem.createWithMenu(app.resources.ResourceIds3.resource2131887688);
        DataItem info = DataItem.create(app.resources.ResourceIds3.resource2131887064);
        // Only one of the two pin entries is added, chosen by whether every selected group is
        // already pinned.
        if (AlbumUtils.allPinned(groups)) {
            list.add(DataItem.create(app.resources.ResourceIds3.resource2131887953));
        } else {
            list.add(DataItem.create(app.resources.ResourceIds3.resource2131887511));
        }
        DataItem moveTo = DataItem.create(app.resources.ResourceIds3.resource2131886340);
        DataItem copyTo = DataItem.create(app.resources.ResourceIds3.resource2131887126);
        list.add(moveTo);
        list.add(copyTo);
        // Entry count by case: several groups give 5 entries; one group gives 7 entries, or 8 for
        // a pro user. slideshow is always last.
        if (groups.size() == 1 && ProManager.getInstance().isPro()) {
            list.add(DataItem.create(app.resources.ResourceIds3.resource2131886350));
        }
        DataItem slideshow = DataItem.create(app.resources.ResourceIds3.resource2131887516);
        list.add(DataItem.create(app.resources.ResourceIds3.resource2131887071));
        if (groups.size() == 1) {
            list.add(more);
            list.add(info);
        }
        list.add(slideshow);
        return list;
    }

    @Override
    public void onSelectModeChanged(boolean animate) {
        // The boolean named animate is the mode flag driving the refresh layout and the
        // bottom-panel switch, and searchView stays disabled while it is true.
        refreshLayout.setSelectMode(animate);
        ((MainActivity) activity).switchBottomPanel(animate);
        resetSelectionUi();
        adapter.refreshSelection();
        searchView.setEnabled(!animate);
        // Same hide-button rule as onCountChanged, applied again because selecting stops or starts
        // here without a count change.
        if (containsDefaultAlbum(selector.getSelected())) {
            emptyView.findViewById(app.resources.ResourceIds2.actionHide).setEnabled(false);
            emptyView.findViewById(app.resources.ResourceIds2.actionHide).setAlpha(0.3f);
        } else {
            emptyView.findViewById(app.resources.ResourceIds2.actionHide).setEnabled(true);
            emptyView.findViewById(app.resources.ResourceIds2.actionHide).setAlpha(1.0f);
        }
    }

    /** The group entries, under the ids that onMenuClick handles: new group, add to group, groups. */
    @Override
    public List createFilterItems() {
        List<DataItem> list = new ArrayList<>();
        list.add(DataItem.create(app.resources.ResourceIds3.resource2131887189));
        list.add(DataItem.create(app.resources.ResourceIds3.resource2131886226));
        list.add(DataItem.create(app.resources.ResourceIds3.resource2131887131));
        return list;
    }

    public void selectAll(boolean select) {
        if (!selector.isSelectMode()) {
            // Select-all also starts selection mode, so it works from the normal grid.
            selector.setSelectMode(true);
        }
        if (!select) {
            selector.clearSelection();
        } else {
            // Filtering a copy leaves the adapter's own list untouched, and Iterator.remove avoids
            // a ConcurrentModificationException while the loop runs.
            List<GroupEntity> items = new ArrayList<>(adapter.getGroupList());
            java.util.Iterator<GroupEntity> iterator = items.iterator();
            while (iterator.hasNext()) {
                GroupEntity entity = iterator.next();
                if (adapter.isSpecialAlbum(entity.getAlbumId())) {
                    iterator.remove();
                }
            }
            // The filtered list replaces the previous selection rather than being added to it, so
            // no duplicates build up.
            selector.replaceSelection(items);
        }
        adapter.refreshSelection();
    }

    @Override
    public List createMoreItems() {
        List<DataItem> list = new ArrayList<>();
        list.add(DataItem.create(ResourceIds.iconSelect, app.resources.ResourceIds3.resource2131887666));
        list.add(DataItem.create(ResourceIds.iconSort, app.resources.ResourceIds3.resource2131887795));
        list.add(DataItem.create(ResourceIds.iconColumns, app.resources.ResourceIds3.resource2131886420));
        list.add(DataItem.create(ResourceIds.iconSortOrder, app.resources.ResourceIds3.resource2131888000));
        // The two HeaderItem entries split the menu into three blocks; onMenuClick handles each
        // DataItem id, and the rest fall through to handleMenuItem.
        list.add(HeaderItem.create());
        list.add(DataItem.create(ResourceIds.iconFor2131886451, app.resources.ResourceIds3.resource2131886451));
        list.add(DataItem.create(ResourceIds.iconFor2131886114, app.resources.ResourceIds3.resource2131886114));
        list.add(DataItem.create(ResourceIds.iconFor2131887932, app.resources.ResourceIds3.trash));
        list.add(HeaderItem.create());
        list.add(DataItem.create(ResourceIds.iconSlideshow, app.resources.ResourceIds3.resource2131887516));
        list.add(DataItem.create(ResourceIds.iconFor2131887698, app.resources.ResourceIds3.settings));
        return list;
    }

    @Override
    public void refresh() {
        // Reloads through the inherited load, passing the current value of
        // GalleryConstants.scanCompleted.
        load(GalleryConstants.scanCompleted);
    }

    @Override
    public void onMenuClick(DataItem item, View v) {
        if (item.getId() == app.resources.ResourceIds3.resource2131887666) {
            // An empty group list shows a toast instead of starting selection mode; the edit
            // button in onClick repeats this check.
            if (adapter.getGroupList().isEmpty()) {
                ToastUtils.show(activity, app.resources.ResourceIds3.resource2131887205);
                return;
            }
            enterSelectionMode();
        } else if (item.getId() == app.resources.ResourceIds3.resource2131887795) {
            new SortDialog(activity, 0).show();
        } else if (item.getId() == app.resources.ResourceIds3.resource2131887189) {
            activity.showCreateGroupDialog(null, selector.getSelected(), (g) -> {
                onEmptyClick();
                // The new group is kept so onLoadFinished can scroll to it once a reload contains
                // it.
                createdGroup = g;
            });
        } else if (item.getId() == app.resources.ResourceIds3.resource2131886226) {
            activity.showCreateGroupDialog(new GroupEntity(), selector.getSelected(), (needResortPic) -> onEmptyClick());
        } else if (item.getId() == app.resources.ResourceIds3.resource2131887131) {
            GroupOperationActivity.launchForList(activity, selector.getSelected());
        } else if (item.getId() == app.resources.ResourceIds3.resource2131886420) {
            new GridCountDialog(activity, 0).show();
        } else if (item.getId() == app.resources.ResourceIds3.resource2131888000) {
            new SortOrderDialog(activity, 2, new SortOrderDialog.OrderListener() {
                @Override
                public void onValueChanged(boolean order) {
                    // The chosen order is saved, then the current tab type is shown again so the
                    // change applies.
                    AppPrefs.getInstance().setAllTimeline(order);
                    ((MainActivity) activity).showTab(AppPrefs.getInstance().getType());
                }

                @Override
                public boolean isChecked() {
                    return AppPrefs.getInstance().isAllTimeline();
                }
            }).show();
        } else if (item.getId() == app.resources.ResourceIds3.resource2131887516) {
            // The whole branch, including the read of the selection, runs on the background
            // thread; only the preview update returns to the UI thread.
            BackgroundExecutor.getInstance().execute(() -> {
                List mediaItems;
                List<GroupEntity> list = selector.getSelected();
                // With nothing selected, every image is used, reversed when reverseOrder is set.
                // An empty library shows a toast and opens no preview.
                if (list.isEmpty()) {
                    mediaItems = MediaDatabase.getInstance().getAllImages();
                    if (mediaItems.isEmpty()) {
                        ToastUtils.show(activity, app.resources.ResourceIds3.resource2131887205);
                        return;
                    }
                    if (GalleryConstants.reverseOrder) {
                        Collections.reverse(mediaItems);
                    }
                } else {
                    mediaItems = MediaDatabase.getInstance().getImagesOfGroups(list);
                }
                activity.runOnUiThread(() -> ((BasePreviewActivity) activity).updatePreview(mediaItems, null));
            });
        } else {
            handleMenuItem(item, v);
        }
    }


    public void onClick(View v) {
        // Rapid repeat taps are dropped before any branch runs.
        if (ViewUtil.isDoubleClick()) {
            return;
        }
        int id = v.getId();
        if (id == app.resources.ResourceIds2.cancelButton) {
            if (selector.isSelectMode()) {
                onEmptyClick();
            }
        } else if (id == app.resources.ResourceIds2.selectAllButton) {
            // hasImages is set from the last load in onLoadFinished. Until it is true, select-all
            // only shows a toast.
            if (!hasImages) {
                ToastUtils.show(activity, app.resources.ResourceIds3.resource2131886359);
            } else {
                // The button's selected state mirrors "all visible selected" (set in
                // onCountChanged), so tapping it when checked clears the selection.
                selectAll(!v.isSelected());
            }
        } else if (id == app.resources.ResourceIds2.permissionButton) {
            PermissionHelper.requestPermission(activity, 2000, 3, new DeleteConfirmPresenter());
        } else if (id == app.resources.ResourceIds2.editButton) {
            if (adapter.getGroupList().isEmpty()) {
                ToastUtils.show(activity, app.resources.ResourceIds3.resource2131887205);
                return;
            }
            enterSelectionMode();
        } else {
            // Any other id is treated as one of the bottom action buttons.
            handleBottomAction(v);
        }
    }

    /**
     * 列数变化监听
     */
    @Subscribe
    public void onColumnsChange(AlbumColumnsChangeEvent event) {
        if (layoutManager != null) {
            // The same span formula as setupRecyclerView; the null check covers events arriving
            // before the layout manager exists.
            layoutManager.setSpanCount(GridSettings.getInstance().getDisplayMode() * adapter.getSpanCount());
            adapter.refreshSelection();
        }
    }

    @Subscribe
    public void onDataChange(ActionEvent event) {
        // ActionEvent, AlbumChangeEvent and RefreshEvent2 each trigger a full reload through
        // refresh.
        refresh();
    }

    @Subscribe
    public void onDataChange(AlbumChangeEvent event) {
        refresh();
    }

    @Subscribe
    public void onDataChange(RefreshEvent2 event) {
        refresh();
    }

    @Subscribe
    public void onHidePrivate(HidePrivateEvent event) {
        if (layoutManager != null) {
            // Span count is recomputed before the reload, as in onColumnsChange.
            layoutManager.setSpanCount(GridSettings.getInstance().getDisplayMode() * adapter.getSpanCount());
        }
        refresh();
    }

    @Subscribe
    public void onPermissionAccess(PermissionAccessEvent event) {
        if (permissionView != null) {
            // Only hides the prompt; onLoadFinished checks the permission again on the next load.
            permissionView.setVisibility(View.GONE);
        }
    }

    /**
     * sd卡图标变化监听
     */
    @Subscribe
    public void onSDLogoChange(SDLogoChangeEvent event) {
        if (adapter != null) {
            // Only redraws the existing items; no data is reloaded.
            adapter.refreshSelection();
        }
    }

    /**
     * 排序方式变化监听
     */
    @Subscribe
    public void onSortTypeChange(SettingEvent event) {
        // A SettingEvent reloads the list so a new sort takes effect.
        refresh();
    }

    @Override
    protected Object queryData(Object arg) {
        // Called from LoadTask on an executor thread; the albums and groups of the page's media type.
        List list = AlbumUtils.loadCombinedList(activity, mediaType);
        return list;
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed only to leave selection mode; otherwise false lets the caller handle
        // it.
        if (selector.isSelectMode()) {
            onEmptyClick();
            return true;
        }
        return false;
    }

    @Override
    protected void onLoadFinished(Object arg1, Object arg2) {
        List<GroupEntity> data = (List<GroupEntity>)arg2;
        adapter.setData(data);
        // hasImages gates the select-all button in onClick until a load sets it to true.
        hasImages = (Boolean)arg1;
        if (createdGroup != null) {
            // group is cleared only after a scroll. If it is not found, it stays set and is tried
            // again on the next load.
            int pos = data.indexOf(createdGroup);
            if (pos >= 0 && pos < data.size()) {
                // The scroll offset is a fifth of the shorter screen side. For example, on a 1080
                // by 2340 screen, the group lands 216 px below the top.
                int firstVisiblePos = Math.min(ScreenUtils.getScreenWidth(activity), ScreenUtils.getScreenHeight(activity)) / 5;
                if (layoutManager != null) {
                    layoutManager.scrollToPositionWithOffset(pos, firstVisiblePos);
                }
                createdGroup = null;
            }
        }
        // While the scan is running and no data exists, the loading animation stays and no empty
        // view is attached, so the empty state does not show early.
        if (GalleryConstants.scanCompleted || !data.isEmpty()) {
            loadingView.cancelAnimation();
            loadingView.setVisibility(View.GONE);
            recyclerView.setEmptyView(emptyView3);
        }
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        // The permission prompt is set on every load from the current permission state.
        if (!PermissionHelper.hasPermission(activity, 3)) {
            permissionView.setVisibility(View.VISIBLE);
        } else {
            permissionView.setVisibility(View.GONE);
        }
    }

}
