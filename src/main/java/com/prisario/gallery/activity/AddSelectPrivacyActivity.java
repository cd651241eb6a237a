/*
 * Shows favourite images from FavoriteManager.getImages(false), grouped into sections by
 * AlbumUtils.buildImageGroupList, in a selectable grid, and moves the chosen images into the
 * privacy album named by the "key_album" extra. initList configures the grid and adapter, then
 * runs this object as a Runnable on BackgroundExecutor. run builds the list off the UI thread and
 * posts showAlbumList back to it. The adapter's selection reports to this activity, which keeps
 * the toolbar title and buttons in step. Confirming moves the images, opens AlbumPrivacyActivity
 * for the album, posts AlbumRenameEvent and finishes; a CancelLockEvent from the event bus also
 * finishes the activity.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import util.BackgroundExecutor;

import app.theme.ThemeColors;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridItemDecoration;
import com.prisario.gallery.view.recyclerview.SectionItemDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import app.filepaths.AlbumUtils;
import app.filepaths.GridSettings;
import app.filepaths.SelectionManager2;

import res.R;

import app.theme.ColorTheme;

import gallery.adapter.BaseSectionAdapter;
import gallery.adapter.SelectableImageAdapter;

import app.util.ColorUtil;
import util.ToastUtils;

import event.AlbumRenameEvent;
import event.CancelLockEvent;
import event.EventBus;
import event.LockPrivateEvent;

import favorite.FavoriteManager;

import event.Subscribe;

import java.util.List;

public class AddSelectPrivacyActivity extends BasePreviewActivity implements SelectionManager2.SelectionListener, Runnable, View.OnClickListener {

    /**
     * Read from the "key_new" extra and false when that extra is absent, as it is when the
     * activity is launched through start.
     */
    private boolean isNewAlbum;
    private View emptyView;
    private SlidingSelectLayout slidingSelectLayout;
    private TextView titleView3;
    private ImageView checkButton;
    private GalleryRecyclerView recyclerView;
    private ImageView confirmButton;
    private String albumName;
    private SelectableImageAdapter gridAdapter;
    private GridLayoutManager gridLayoutManager;

    private void initList() {
        albumName = getIntent().getStringExtra("key_album");
        isNewAlbum = getIntent().getBooleanExtra("key_new", false);
        // The column count comes from GridSettings when the list is set up; the layout manager is
        // then fixed for this activity.
        gridLayoutManager = new GridLayoutManager(this, GridSettings.getInstance().getColumnCount());
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new GridItemDecoration(2));
        // The adapter starts with null items and is filled once the background load returns; its
        // selection reports to this activity from then on.
        if (gridAdapter == null) {
            gridAdapter = new SelectableImageAdapter(this, null);
            gridAdapter.setLayouts(slidingSelectLayout, recyclerView);
            recyclerView.setAdapter(gridAdapter);
            gridAdapter.getSelection().setListener(this);
        }
        // The same adapter is passed in both roles the section decoration takes, so section
        // headers follow the adapter's grouping.
        recyclerView.addItemDecoration(new SectionItemDecoration(this, gridAdapter, gridAdapter));
        // Runs run() on a background thread; the grid stays empty until showAlbumList is posted
        // back.
        BackgroundExecutor.getInstance().execute(this);
    }

    @Override
    public void run() {
        // Runs on the background executor thread; only the UI update is posted to the main thread
        // through runOnUiThread.
        List albumArrayList = AlbumUtils.buildImageGroupList(FavoriteManager.getInstance().getImages(false));
        runOnUiThread(() -> showAlbumList(albumArrayList));
    }

    private void showAlbumList(List list) {
        // The empty view is attached only once the data arrives, and the adapter enters select
        // mode right after the items are set.
        recyclerView.setEmptyView(emptyView);
        gridAdapter.setItems(list);
        gridAdapter.enterSelectMode();
    }

    /**
     * Only "key_album" is set here, so isNewAlbum stays false for activities opened this way.
     */
    public static void start(BaseActivity baseActivity, String str) {
        Intent intent = new Intent(baseActivity, AddSelectPrivacyActivity.class);
        intent.putExtra("key_album", str);
        baseActivity.startActivity(intent);
    }

    @Override
    public void onSkinChanged(ThemeColors colorsRes) {
        super.onSkinChanged(colorsRes);
        ColorTheme colors = (ColorTheme) colorsRes;
        confirmButton.setColorFilter(colors.getSelectedColor());
        androidx.core.widget.ImageViewCompat.setImageTintList(checkButton, ColorUtil.createColorStateList(colors.getSelectedColor(), colors.getNormalColor()));

    }

    @Override
    protected void onViewReady(View view, Bundle bundle) {
        super.onViewReady(view, bundle);
        View viewGroup = getLayoutInflater().inflate(R.layout.layout_toolbar_text, null);
        checkButton = viewGroup.findViewById(R.id.toolbar_check);
        checkButton.setOnClickListener(this);
        confirmButton = viewGroup.findViewById(R.id.toolbar_done);
        confirmButton.setOnClickListener(this);
        titleView3 = viewGroup.findViewById(R.id.toolbar_text);
        // -1 is MATCH_PARENT for both dimensions, so the custom toolbar view fills the toolbar.
        ActionBar.LayoutParams layoutParams = new Toolbar.LayoutParams(-1, -1);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        toolbarLayout.addCustomView(viewGroup, layoutParams);
        slidingSelectLayout = findViewById(R.id.sliding_layout);
        recyclerView = findViewById(R.id.id_recycler_view);
        emptyView = findViewById(R.id.empty_view);
        // Must run after the three findViewById calls, because initList uses recyclerView,
        // slidingSelectLayout and, later, emptyView.
        initList();

    }

    @Override
    public void refreshData() {
        // Leaves select mode on the adapter; onDestroy also calls this before teardown.
        gridAdapter.exitSelectMode();
    }

    @Override
    public View getToolbarView() {
        // getThemeMode holds the adapter position stored by onImageEntityUpdated. null is returned
        // when it is negative or when that row has no bound view holder.
        int itemPos = getThemeMode();
        if (itemPos >= 0 && recyclerView != null) {
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(itemPos);
            if (viewHolder != null) {
                return viewHolder.itemView;
            }
        }
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_select_privacy;
    }


    /**
     * 计数变化
     */
    @Override
    public void onCountChanged(int count) {
        // With nothing selected, the title shows the album name and both toolbar buttons are
        // hidden.
        if (count == 0) {
            titleView3.setText(getString(R.string.item_selected, albumName));
            checkButton.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
        } else {
            titleView3.setText(getString(R.string.item_select_count, count));
            checkButton.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.VISIBLE);
        }
        // Checked only when every image is selected; for example, with 12 images, 12 selected
        // checks it and 11 leaves it unchecked.
        checkButton.setSelected(count == gridAdapter.countImages());
    }

    @Override
    public void onSelectionReset() {
        gridAdapter.refreshSelection();
    }

    @Override
    public void onSelectModeChanged(boolean selectMode) {
        titleView3.setText(getString(R.string.item_selected, albumName));
        checkButton.setSelected(false);
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
    }

    @Override
    public void onBackPressed() {
        if (this.previewLayout != null && this.previewLayout.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Subscribe
    public void onCancelLock(CancelLockEvent event) {
        finish();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.toolbar_check) {
            // The button's selected state comes from onCountChanged, so tapping while all are
            // selected passes false, and tapping otherwise passes true.
            gridAdapter.setSelectMode(!view.isSelected());
            return;
        }
        if (view.getId() == R.id.toolbar_done) {
            if (gridAdapter.getSelection().getSelectedItems().isEmpty()) {
                ToastUtils.show(this, getString(R.string.file_select_empty));
                return;
            }
            // moveToPrivacy reports success as a boolean; on success the toast uses the plural
            // string for counts above 1, so 3 items pick add_multiple_to_album formatted with 3.
            if (FavoriteManager.getInstance().moveToPrivacy(gridAdapter.getSelection().getSelectedItems(), albumName)) {
                ToastUtils.show(this, getString(gridAdapter.getSelection().getSelectedItems().size() > 1 ? R.string.add_multiple_to_album : R.string.add_to_album, gridAdapter.getSelection().getSelectedItems().size()));
                if (isNewAlbum) {
                    FavoriteManager.getInstance().removeAlbum(albumName);
                }
                // A GroupEntity with only the bucket name set is enough to open the album screen
                // for this album.
                GroupEntity groupEntity = new GroupEntity();
                groupEntity.setBucketName(albumName);
                AlbumPrivacyActivity.launch(this, groupEntity);
                // The event is posted before finish so listeners can refresh album data after the
                // move.
                EventBus.getInstance().post(new AlbumRenameEvent());
                finish();
                return;
            }
            // On failure the activity stays open with the selection intact.
            ToastUtils.show(this, R.string.add_to_album_failed);
        }
    }


    @Override
    protected void onDestroy() {
        // Exits select mode before the base class destroys the activity.
        refreshData();
        super.onDestroy();
    }

    @Subscribe
    public void onLockPrivate(LockPrivateEvent event) {
        // When a LockPrivateEvent arrives, the base class's storage-ready handling runs again.
        onStorageReady();
    }

    /**
     * 图片实体改变回调
     */
    @Override
    public void onImageEntityUpdated(ImageEntity imageEntity) {
        BaseSectionAdapter baseSectionAdapter = gridAdapter;
        if (baseSectionAdapter != null && recyclerView != null) {
            // The position is kept in themeMode and scrolled into view, so
            // findViewHolderForAdapterPosition in getToolbarView can find a laid-out row; a
            // negative index skips the scroll.
            themeMode = baseSectionAdapter.indexOfImage(imageEntity);
            if (themeMode >= 0) {
                recyclerView.scrollToPosition(themeMode);
            }
        }
    }
}
