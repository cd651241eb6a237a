/*
 * Shows the trash as a three-column image grid with a selection mode, a bottom action bar and an
 * overflow menu. Loading runs through the inherited reloadData path: getExtraData builds the list
 * and onExtraLoaded hands it to the adapter, while album, data and action events from the EventBus
 * each trigger another reload. Selection state lives in the adapter's SelectionManager2, whose
 * listener callbacks here drive the title count, the select-all button and the bottom bar. The
 * retention hint shows GalleryConstants.trashTime days and is hidden when that value is -1.
 */
package com.prisario.gallery.activity;

import app.core.GalleryConstants;
import app.core.ImageActions;
import app.core.ViewUtil;
import app.filepaths.SelectionManager2;
import app.ids.LayoutIds;
import resources.MenuIds;
import app.ids.StringIds;
import app.ids.ViewIds;
import gallery.adapter.ImageListAdapter;

import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.theme.ThemeColors;
import app.theme.ThemeManager;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridItemDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.lb.library.AndroidUtil;

import app.util.FileUtils;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import event.ActionEvent;
import event.AlbumChangeEvent;
import event.EventBus;
import event.AlbumDataChangeEvent;

import favorite.FavoriteManager;

import event.Subscribe;

import tip.TipHelper;

import menu.DataItem;
import popup.MenuPopup;

/**
 * 废纸篓
 */
public class TrashActivity extends BasePreviewActivity implements SelectionManager2.SelectionListener {
    /**
     * Created on the first completed load and then reused; it is shown again after every load.
     */
    private TipHelper tipHelper;
    private View emptyView;
    private ImageListAdapter adapter;
    private GalleryRecyclerView recyclerView;
    private SlidingSelectLayout slidingSelectLayout;
    private TextView countTextView;
    /**
     * Retention days seen at the last load; onResume compares it with GalleryConstants.trashTime
     * to decide whether the list must be reloaded.
     */
    private int lastCount;

    public static void start(BaseActivity activity) {
        Intent intent = new Intent(activity, TrashActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onImageEntityUpdated(ImageEntity imageEntity) {  int index = adapter.indexOfImage(imageEntity);

        themeMode=index;
        if (index >= 0) {
            recyclerView.scrollToPosition(index);
        }
    }

    /** A trash item opens in the trash's own preview, which offers restore and delete. */
    @Override
    public void showPreview(List list, int position, GroupEntity album) {
        PhotoPreviewTrashActivity.start(this, list, position, null);
    }

    @Override
    public void showPreviewWithCallback(List images, int position, SelectionManager2 callback) {
        PhotoPreviewTrashActivity.start(this, images, position, callback);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.activityTrash;
    }

    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        super.onViewReady(view, savedInstanceState);
        // Recorded before the first load so that onResume reloads only when the retention setting
        // changes afterwards.
        lastCount = GalleryConstants.trashTime;
        toolbarLayout.setTitle(getString(StringIds.trash));
        countTextView = findViewById(ViewIds.trashHint);
        countTextView.setText(getString(StringIds.trashKeepDaysHint, GalleryConstants.trashTime));
        slidingSelectLayout = findViewById(ViewIds.slidingSelectLayout);
        recyclerView = findViewById(ViewIds.recyclerView);
        // The grid starts hidden; onExtraLoaded later registers the empty view with it.
        recyclerView.addItemDecoration(new GridItemDecoration(2)); recyclerView.setVisibility(View.GONE);
        emptyView = findViewById(ViewIds.emptyView);
        ViewUtil.bindGroupHeader(emptyView, new GroupEntity(13, getString(StringIds.trash)));
        initList();
    }

    @Override
    protected void onSelectChanged(boolean select) {
        adapter.setSelectionMode(select);
    }

    @Override
    public View getToolbarView() {
        // themeMode holds the index last stored by onImageEntityUpdated; that cell's view is
        // returned only if the position currently has a bound view holder, otherwise null.
        if (themeMode>= 0) {
            final RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(themeMode);
            if (viewHolder != null) {
                return viewHolder.itemView;
            }
        }
        return null;
    }

    private void initList() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The adapter and its selection listener are created only once, so calling initList again
        // just replaces the layout manager and reloads.
        if (adapter == null) {
            adapter = new ImageListAdapter(this);
            adapter.attachLayouts(slidingSelectLayout, recyclerView);
            recyclerView.setAdapter(adapter);
            adapter.getSelectionManager().setListener(this);
        }
        reloadData();
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    /**
     * Each of the three event types triggers a full reload; the handlers differ only in parameter
     * type so the bus can route each event to them.
     */
    @Subscribe
    public void onDataChange(AlbumDataChangeEvent event) {
        reloadData();
    }

    @Subscribe
    public void onDataChange(ActionEvent event) {
        reloadData();
    }

    @Subscribe
    public void onDataChange(AlbumChangeEvent albumChangeEvent) {
        reloadData();
    }

    @Override
    protected Object getExtraData() {
        // Builds the list from FavoriteManager's image list, keeping only entries whose path is
        // non-empty and exists on disk, so a missing file never reaches the grid. A new list is
        // returned and the manager's list is not modified.
        List<ImageEntity> list = FavoriteManager.getInstance().getImageList();
        List<ImageEntity> temp = new ArrayList<>();
        for (ImageEntity entity : list) {
            if (!TextUtils.isEmpty(entity.getPath()) && FileUtils.exists(entity.getPath())) {
                temp.add(entity);
            }
        }
        return temp;
    }

    @Override
    protected void refreshData() {
        // Leaves selection mode if it is active, so a refresh never starts with an old selection.
        if (adapter.getSelectionManager().isSelectMode()) {
            adapter.exitSelectionMode();
        }
    }

    @Override
    protected void onExtraLoaded(Object o) {
        // The object is the list built by getExtraData; the unchecked cast relies on that pairing.
        List<ImageEntity> images = (List<ImageEntity>) o;
        adapter.setImages(images);
        recyclerView.setEmptyView(emptyView);
        // A null or empty result ends selection mode, since nothing is left to select.
        if ((images == null || images.isEmpty()) && adapter.getSelectionManager().isSelectMode()) {
            adapter.exitSelectionMode();
        }
        if (tipHelper == null) {
            tipHelper = new TipHelper(this); }        tipHelper.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        getMenuInflater().inflate(MenuIds.menuTrash, menu);
        ThemeColors theme = ThemeManager.getInstance().getCurrentTheme();
        Drawable drawable = menu.findItem(ViewIds.menuMore).getIcon();
        // LightingColorFilter multiplies by the theme's title color and adds 1, tinting the
        // overflow icon to match the toolbar text.
        drawable.setColorFilter(new LightingColorFilter(theme.getTitleColor(), 1));
        menu.findItem(ViewIds.menuMore).setIcon(drawable);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == ViewIds.menuMore) {
            // The popup is anchored to the toolbar's overflow view; if that view is not found, no
            // popup opens, and every item still reports handled by returning true.
            View view = toolbarLayout.getToolbar().findViewById(ViewIds.menuMore);
            if (view != null) {
                // Repeated taps within the double-click window are swallowed so only one popup
                // opens.
                if (ViewUtil.isDoubleClick()) {
                    return true;
                }
                new MenuPopup(this, this).show(view);
            }
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only when the adapter exists and the retention days changed since the last load,
        // e.g. lastCount 30 while trashTime is now 7; the hint text is refreshed on every resume.
        if (adapter != null && lastCount != GalleryConstants.trashTime) {
            lastCount = GalleryConstants.trashTime;
            reloadData();
        }
        countTextView.setText(getString(StringIds.trashKeepDaysHint, GalleryConstants.trashTime));
        // A value of -1 hides the hint entirely.
        countTextView.setVisibility(GalleryConstants.trashTime == -1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open inline preview, then leaves selection mode, and only then ends
        // the activity.
        if (previewLayout != null && previewLayout.onBackPressed()) {
            return;
        }
        if (adapter.getSelectionManager().isSelectMode()) {
            adapter.exitSelectionMode();
        } else {
            AndroidUtil.end(this);
        }
    }

    @Override
    protected void initViews() {
        // Both bottom-bar buttons route to onClick below.
        bottomContainer.findViewById(ViewIds.bottomTrash).setOnClickListener(this);
        bottomContainer.findViewById(ViewIds.bottomExport).setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        // The double-click guard wraps the whole handler, including the base class's onClick.
        if (!ViewUtil.isDoubleClick()) {
            super.onClick(v);
            int id = v.getId();
            if (id == ViewIds.bottomTrash) {
                // The selection is copied so the list handed to ImageActions does not change when
                // selection mode is exited in the callback.
                final List<ImageEntity> entities = new ArrayList<>(adapter.getSelectionManager().getSelectedItems());
                if (entities.isEmpty()) {
                    ToastUtils.show(this, StringIds.noSelectionTip);
                } else {
                    ImageActions.trash(this, entities, new ImageActions.ResultCallback() {
                        @Override
                        public void onResult(boolean success) {
                            if (success) {
                                adapter.exitSelectionMode();
                                reloadData();
                                // ActionEvent code 0 is posted on the bus; this activity also
                                // subscribes to ActionEvent, so it may reload again from its own
                                // post.
                                EventBus.getInstance().post(ActionEvent.create(0));
                            }
                        }
                    });
                }
            } else if (id ==ViewIds.bottomExport) {
                final List<ImageEntity> entities = new ArrayList<>(adapter.getSelectionManager().getSelectedItems());
                if (entities.isEmpty()) {
                    ToastUtils.show(this, StringIds.noSelectionTip);
                } else {
                    ImageActions.export(this, entities, new ImageActions.ResultCallback() {
                        @Override
                        public void onResult(boolean success) {
                            if (success) {
                                // Export leaves the trash contents unchanged, so only selection
                                // mode is exited and nothing is reloaded.
                                adapter.exitSelectionMode();
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onMenuItemClick(DataItem filterItem, View view) {
        if (filterItem.getTitleId() == StringIds.select) {
            // Selection mode is refused when the grid is empty.
            if (adapter.getImages().isEmpty()) {
                ToastUtils.show(this, StringIds.noItemsTip);
                return;
            }
            adapter.enterSelectionMode();
        } else if (filterItem.getTitleId()==StringIds.export) {
            // Export from the menu covers every item in the grid, not only a selection, and passes
            // no callback, so nothing here reacts to its result.
            final List<ImageEntity> entities = new ArrayList<>(adapter.getImages());
            if (adapter.getImages().isEmpty()) {
                ToastUtils.show(this, StringIds.noSelectionTip);
            } else {
                ImageActions.export(this, entities, null);
            }
        }
        else if (filterItem.getTitleId()==StringIds.delete) {
            // Delete also targets the whole grid; the adapter's list is passed as is, not copied.
            final List<ImageEntity> entities = adapter.getImages();
            if (entities.isEmpty()) {
                ToastUtils.show(this, StringIds.nothingToDeleteTip);
            } else {
                ImageActions.confirmDelete(this, entities, new ImageActions.ResultCallback() {
                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            reloadData();
                            EventBus.getInstance().post(ActionEvent.create(0));
                        }
                    }
                });
            }
        }
        else if (filterItem.getTitleId() == StringIds.settings) {
            SettingActivity.start(this);
        }


    }

    @Override
    public List getFilterList() {
        List<DataItem> list = new ArrayList<>();
        DataItem select = DataItem.create(StringIds.select);
        list.add(select);
        DataItem export = DataItem.create(StringIds.export);
        list.add(export);
        DataItem delete = DataItem.create(StringIds.delete);
        list.add(delete);
        // When the adapter exists but holds no images, the three item actions are shown disabled;
        // before the adapter exists they stay enabled. Settings is always enabled.
        if (adapter != null && adapter.getImages().isEmpty()) {
            select.setEnabled(false);
            export.setEnabled(false);
            delete.setEnabled(false);
        }
        DataItem setting = DataItem.create(StringIds.settings);
        list.add(setting);
        return list;
    }

    private void updateSelectAll(boolean selectAll) {
        selectButton.setSelected(selectAll);
    }

    private void updateSelectedCount() {
        // Resets the title to a count of zero and clears select-all; onSelectModeChanged calls it
        // both when entering and when leaving selection mode.
        titleView.setText(getString(StringIds.selectedCount, 0));
        updateSelectAll(false);
    }

    @Override
    public void onCountChanged(int count) {
        titleView.setText(getString(StringIds.selectedCount, count));
        // Select-all shows as selected only when every grid item is selected, e.g. 12 of 12; 11 of
        // 12 clears it.
        updateSelectAll(count == adapter.getItemCount());
    }

    @Override
    public void onSelectionReset() {
        adapter.refreshCheckState();
    }

    @Override
    public void onSelectModeChanged(boolean select) {
        // Flipper child 1 is shown in selection mode and child 0 otherwise; any running animation
        // is cleared first so show and hide do not overlap on quick toggles.
        if (select) {
            viewFlipper.setDisplayedChild(1);
            bottomContainer.clearAnimation();
            bottomContainer.setVisibility(View.VISIBLE);
            bottomContainer.startAnimation(showAnimation);
        } else {
            viewFlipper.setDisplayedChild(0);
            bottomContainer.clearAnimation();
            // When leaving, visibility is not changed here; only the hide animation runs.
            bottomContainer.startAnimation(hideAnimation);
        }
        updateSelectedCount();
    }

}
