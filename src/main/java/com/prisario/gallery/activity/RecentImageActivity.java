/*
 * Shows the recent images from MediaDatabase in a grid, with a selection mode whose bottom bar and
 * menus come from BasePreviewActivity. onViewReady finds the views and calls initRecyclerView,
 * which builds the grid and adapter and calls reloadData; the loaded list then reaches the adapter
 * through onExtraLoaded. Selection changes come back through the SelectionListener callbacks,
 * which keep the title count, the select-all button and the inherited favoriteMode up to date for
 * getMainList. Event-bus handlers reload the data on action and album events and change the span
 * count on column events. themeMode holds the adapter position of the image last reported by
 * onImageEntityUpdated, and getToolbarView uses it to return that cell's view.
 */
package com.prisario.gallery.activity;

import app.core.GalleryConstants;
import app.core.ImageActions;
import app.core.ViewUtil;
import app.dialog.ChoicePickerDialog;
import app.dialog.GridCountDialog;
import app.filepaths.AdManager;
import app.filepaths.AlbumUtils;
import app.filepaths.GridSettings;
import app.filepaths.SelectionManager2;
import app.resources.R;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;

import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridItemDecoration;
import com.prisario.gallery.view.recyclerview.SectionItemDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;
import com.lb.library.AndroidUtil;

import gallery.adapter.SelectableImageAdapter;

import util.ToastUtils;

import database.MediaDatabase;

import event.ActionEvent;
import event.AlbumChangeEvent;
import event.ColumnsChangeEvent;

import event.Subscribe;

import menu.DataItem;
import menu.HeaderItem;

import app.theme.ThemeColors;
import app.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class RecentImageActivity extends BasePreviewActivity implements SelectionManager2.SelectionListener {

    /**
     * Kept as a field so onColumnsChange can change the span count later; it stays null until
     * initRecyclerView runs, and onColumnsChange checks for that.
     */
    private GridLayoutManager gridLayoutManager;
    private SlidingSelectLayout slidingSelectLayout;
    private GalleryRecyclerView galleryRecyclerView;
    private View emptyView;
    private SelectableImageAdapter adapter;
    private AutoRefreshLayout autoRefreshLayout;

    /**
     * Must run after onViewReady has looked up galleryRecyclerView and slidingSelectLayout,
     * because the adapter is bound to both.
     */
    private void initRecyclerView() {
        gridLayoutManager = new GridLayoutManager(this, GridSettings.getInstance().getColumnCount());
        galleryRecyclerView.setLayoutManager(gridLayoutManager);
        if (adapter == null) {
            // The adapter is created only on the first call; registering this activity as the
            // selection listener routes count and mode changes into onCountChanged,
            // onSelectModeChanged and onSelectionReset.
            adapter = new SelectableImageAdapter(this, null);
            adapter.setLayouts(slidingSelectLayout, galleryRecyclerView);
            galleryRecyclerView.setAdapter(adapter);
            adapter.getSelection().setListener(this);
        }
        galleryRecyclerView.addItemDecoration(new SectionItemDecoration(this, adapter, adapter));
        // Starts the base load at the end of setup, so the grid fills only once the manager,
        // adapter and decorations are in place.
        reloadData();
    }

    public static void start(final BaseActivity activity) {
        // The activity is started only inside the callback given to showFeaturesInterstitial, so
        // the screen opens when AdManager runs that callback.
        AdManager.showFeaturesInterstitial(activity, () -> activity.startActivity(new Intent(activity, RecentImageActivity.class)));
    }

    private void updateSelectState(boolean selected) {
        selectButton.setSelected(selected);
    }

    /**
     * Called after each select-mode change, so the title always starts again at zero selected and
     * the select-all button is cleared.
     */
    private void resetSelectionCount() {
        titleView.setText(getString(R.string.number_select, 0));
        selectButton.setSelected(false);
    }

    @Override
    protected void onSelectChanged(boolean selected) {
        // The base's select flag goes to the adapter's setSelectMode; ScanResultActivity maps the
        // same hook to setAllSelected instead.
        adapter.setSelectMode(selected);
    }

    @Override
    protected List getSelectedList() {
        // Returns a new list, so preview and move work on a copy that later selection changes do
        // not alter.
        return new ArrayList(adapter.getSelection().getSelectedItems());
    }

    @Override
    protected void initViews() {
        // Album, share, delete and more are the base's storage-action (into the private space),
        // more (share), move (delete) and menu (getMainList) branches.
        contentContainer.findViewById(ResourceIds2.storageActionButton).setOnClickListener(this);
        // The play button and the second split line are hidden; only the four buttons below get
        // this activity as click listener.
        contentContainer.findViewById(R.id.select_play_button).setVisibility(View.GONE);
        contentContainer.findViewById(R.id.select_split_line2).setVisibility(View.GONE);
        contentContainer.findViewById(ResourceIds2.moreButton).setOnClickListener(this);
        contentContainer.findViewById(ResourceIds2.moveButton).setOnClickListener(this);
        contentContainer.findViewById(ResourceIds2.menuButton).setOnClickListener(this);
    }

    @Override
    protected Object getExtraData() {
        // The QUERY_RECENT result is cast to a list of ImageEntity in onExtraLoaded.
        return MediaDatabase.getInstance().queryImagesWithDateGroups(GalleryConstants.QUERY_RECENT);
    }

    @Override
    protected void onExtraLoaded(Object obj) {
        List<ImageEntity> list = (List) obj;
        adapter.setItems(list);
        // The list starts GONE in onViewReady; the empty view is attached only after items arrive,
        // so the empty state follows the loaded list.
        galleryRecyclerView.setEmptyView(emptyView);
        // The refresh indicator is stopped after each load, whether it was started by a pull or by
        // an event-driven reload.
        if (autoRefreshLayout != null) {
            autoRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected void onMoreClick() {
        // More than 150 selected items shows a toast and shares nothing: 151 stops here, while 150
        // is shared.
        if (adapter.getSelection().getSelectedItems().size() > 150) {
            ToastUtils.show(this, R.string.share_more);
            return;
        }
        ImageActions.shareImages(this, adapter.getSelection().getSelectedItems());
    }

    /**
     * Builds the selection menu with five or six entries. Preview, slideshow mode and delete are
     * handled in onMenuItemClick; the other entries go to the base class.
     */
    @Override
    public List getMainList() {
        List<ImageEntity> entities = adapter.getSelection().getSelectedItems();
        List<DataItem> datas = new ArrayList();
        datas.add(DataItem.create(R.string.preview));
        datas.add(DataItem.create(R.string.slideshow_mode));
        // The collage entry appears only when allVideos returns false for the selection.
        if (!(AlbumUtils.allVideos(entities))) {
            datas.add(DataItem.createWithId(ResourceIds3.resource2131886274, R.string.collage));
        }
        // favoriteMode is set in onCountChanged to whether every selected image is a favourite,
        // so the label follows it; either label is the base's markPrivate pair.
        datas.add(DataItem.createWithId(favoriteMode ? ResourceIds3.resource2131887558 : ResourceIds3.resource2131886285,
                favoriteMode ? R.string.fromToday : R.string.remove_from_recent));
        // Offers photoRenamerTitle when hasUnnamedImage is true for the selection, and the plain
        // rename entry otherwise.
        if (AlbumUtils.hasUnnamedImage(entities)) {
            datas.add(DataItem.createWithId(ResourceIds3.resource2131886116, R.string.photoRenamerTitle));
        } else {
            datas.add(DataItem.createWithId(ResourceIds3.resource2131886430, R.string.rename));
        }
        datas.add(DataItem.create(R.string.delete));
        return datas;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recent_image;
    }

    /**
     * Builds the top popup: multi select, layout, a header separator, collage and slideshow.
     * Collage is not matched in onMenuItemClick, so it falls through to the base class.
     */
    @Override
    public List getFilterList() {
        List datas = new ArrayList();
        datas.add(DataItem.create(R.drawable.ic_pop_select, R.string.multi_select));
        datas.add(DataItem.create(R.drawable.ic_pop_layout, R.string.layout));
        datas.add(HeaderItem.create());
        datas.add(DataItem.create(R.drawable.ic_pop_gif, R.string.collage));
        datas.add(DataItem.create(R.drawable.ic_pop_slide_show, R.string.slideshow));
        return datas;
    }

    @Override
    public void onCountChanged(int count) {
        titleView.setText(getString(R.string.number_select, count));
        // The select-all button is on only when every image is selected: 12 of 12 turns it on,
        // while 11 of 12 turns it off.
        updateSelectState(count == adapter.countImages());
        // Overwrites the inherited favoriteMode with isAllSelected, and getMainList reads it the
        // next time the menu is built.
        favoriteMode = adapter.getSelection().isAllSelected();
    }

    @Override
    public void onSelectionReset() {
        adapter.refreshSelection();
    }

    @Override
    public void onSelectModeChanged(boolean selectMode) {
        // The refresh layout gets the new mode before the toolbars swap.
        autoRefreshLayout.setSelectMode(selectMode);
        if (selectMode) {
            // Entering select mode shows flipper child 1 and makes the action bar visible with
            // showAnimation. Leaving shows child 0 and only plays hideAnimation, without changing
            // visibility here.
            viewFlipper.setDisplayedChild(1);
            contentContainer.clearAnimation();
            contentContainer.setVisibility(View.VISIBLE);
            contentContainer.startAnimation(showAnimation);
        } else {
            viewFlipper.setDisplayedChild(0);
            contentContainer.clearAnimation();
            contentContainer.startAnimation(hideAnimation);
        }
        resetSelectionCount();
    }

    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        super.onViewReady(view, savedInstanceState);
        toolbarLayout.setTitle(getString(R.string.recentPicture));

        // autoRefreshLayout must be found before initRecyclerView, because the load it starts ends
        // in onExtraLoaded, which uses this field.
        autoRefreshLayout = findViewById(R.id.auto_refresh);
        autoRefreshLayout.setEnabled(true);
        slidingSelectLayout = findViewById(R.id.album_detail_sliding_layout);
        galleryRecyclerView = findViewById(R.id.album_detail_recycle_view);
        autoRefreshLayout.setRecyclerView(galleryRecyclerView);
        // GridItemDecoration is added once here; SectionItemDecoration is added in
        // initRecyclerView.
        galleryRecyclerView.addItemDecoration(new GridItemDecoration(2));
        galleryRecyclerView.setVisibility(View.GONE);
        emptyView = findViewById(R.id.empty_view);
        initRecyclerView();
    }

    @Override
    protected void refreshData() {
        // Only leaves select mode and does not reload anything; the delete callback relies on this
        // to drop the selection after a successful move.
        if (adapter.getSelection().isSelectMode()) {
            adapter.exitSelectMode();
        }
    }

    @Override
    public void onMenuItemClick(DataItem dataItem, View view) {
        if (dataItem.getTitleId() == R.string.multi_select) {
            // Multi select on an empty grid shows a toast instead of entering select mode.
            if (adapter.getImages().isEmpty()) {
                ToastUtils.show(this, R.string.original_data_empty);
                return;
            } else {
                adapter.enterSelectMode();
            }
        } else if (dataItem.getTitleId() == R.string.layout) {
            new GridCountDialog(this, 1).show();
        } else if (dataItem.getTitleId() == R.string.preview) {
            updatePreview(getSelectedList(), null);
        } else if (dataItem.getTitleId() == R.string.delete) {
            // Runs ImageActions.move on a copy of the selection; only a successful result calls
            // refreshData.
            ImageActions.move(this, getSelectedList(), success -> {
                if (success) {
                    refreshData();
                }
            });
        } else if (dataItem.getTitleId() == R.string.slideshow || dataItem.getTitleId() == R.string.slideshow_mode) {
            if (adapter.getImages().isEmpty()) {
                ToastUtils.show(this, R.string.original_data_empty);
                return;
            } else {
                updatePreview(adapter.getImages(), null);
            }
        } else {
            super.onMenuItemClick(dataItem, view);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled in this order: an open preview takes it first, then an active select
        // mode is left, and only otherwise is the activity ended.
        if ((previewLayout == null || !previewLayout.onBackPressed())) {
            if (adapter.getSelection().isSelectMode()) {
                adapter.exitSelectMode();
            } else {
                AndroidUtil.end(this);
            }
        }
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Ignores a repeated tap that ViewUtil reports as a double click before the base sees the
        // click.
        if (ViewUtil.isDoubleClick()) {
            return;
        }
        super.onClick(v);
    }

    @Subscribe
    public void onColumnsChange(ColumnsChangeEvent event) {
        // The event can arrive before initRecyclerView; ignoring it is harmless because
        // initRecyclerView reads the current column count anyway.
        if (gridLayoutManager == null) {
            return;
        }
        gridLayoutManager.setSpanCount(GridSettings.getInstance().getColumnCount());
        // Refreshes the adapter after the span change.
        adapter.refreshSelection();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clears the menu before inflating, so repeated calls do not duplicate the items.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_camera, menu);
        ThemeColors colorSet = ThemeManager.getInstance().getCurrentTheme();
        Drawable cameraDrawable = menu.findItem(R.id.action_camera).getIcon();
        // LightingColorFilter multiplies the icon by the theme's icon color and adds 1, which
        // tints the icon with the theme color. The camera item is tinted and then hidden.
        cameraDrawable.setColorFilter(new LightingColorFilter(colorSet.getIconColor(), 1));
        menu.findItem(R.id.action_camera).setIcon(cameraDrawable);
        menu.findItem(R.id.action_camera).setVisible(false);
        Drawable moreDrawable = menu.findItem(R.id.action_more).getIcon();
        moreDrawable.setColorFilter(new LightingColorFilter(colorSet.getIconColor(), 1));
        menu.findItem(R.id.action_more).setIcon(moreDrawable);
        return true;
    }

    @Subscribe
    public void onDataChange(ActionEvent event) {
        reloadData();
    }

    @Override
    public View getToolbarView() {
        // themeMode is negative until onImageEntityUpdated finds an image. The holder is null when
        // that position is not laid out, and null is returned then.
        if (themeMode >= 0 && galleryRecyclerView != null) {
            RecyclerView.ViewHolder holder = galleryRecyclerView.findViewHolderForAdapterPosition(themeMode);
            if (holder != null) {
                return holder.itemView;
            }
        }
        return null;
    }

    @Subscribe
    public void onDataChange(AlbumChangeEvent event) {
        reloadData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (ViewUtil.isDoubleClick()) {
            return true;
        }
        if (item.getItemId() == R.id.action_camera) {
            requestCameraPermission();
        } else if (item.getItemId() == R.id.action_more) {
            // The choice dialog opens only while the more-action view is present in the toolbar.
            if (toolbarLayout.getToolbar().findViewById(R.id.action_more) == null) {
                return true;
            }
            ChoicePickerDialog.create(this, this).show();
        }
        return true;
    }

    @Override
    public void onImageEntityUpdated(ImageEntity entity) {
        // Updates can arrive before onViewReady has set up the list, and they are dropped then.
        if (adapter == null || galleryRecyclerView == null) {
            return;
        }
        // indexOfImage gives a negative value when the image is not in the list. Scrolling happens
        // only for a found position.
        themeMode = adapter.indexOfImage(entity);
        if (themeMode >= 0) {
            galleryRecyclerView.scrollToPosition(themeMode);
        }
    }
}
