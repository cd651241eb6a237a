/*
 * Shows a scan result that arrives through DataCache under "group_entity": a flat list in which
 * each group entity is followed by its images. interceptCreate copies the cached list or finishes
 * when there is none. onViewReady builds the views, and initRecyclerView shows the list in select
 * mode with everything selected. When an ActionEvent triggers reloadData, getExtraData drops
 * images whose files are gone and groups left empty, renumbers the group titles and writes the
 * list back to the cache. onExtraLoaded then refreshes the adapter and ties select mode to whether
 * the list is empty.
 */
package com.prisario.gallery.activity;

import app.core.ImageActions;
import app.core.ViewUtil;
import app.dialog.MessageDialog;
import app.filepaths.GridSettings;
import app.filepaths.SelectionManager2;
import app.resources.R;
import app.resources.ResourceIds2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.BaseImageEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridItemDecoration;
import com.prisario.gallery.view.recyclerview.SectionItemDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import gallery.adapter.ImageAdapter;

import util.DataCache;
import app.util.FileUtils;
import util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import event.ActionEvent;

import event.Subscribe;

import menu.DataItem;

public class ScanResultActivity extends BasePreviewActivity implements SelectionManager2.SelectionListener {
    private int dataType;
    private SlidingSelectLayout slidingSelectLayout;
    private GalleryRecyclerView recyclerView;
    private LottieAnimationView loadingView;
    private View emptyView;
    /**
     * Mixed list of group and image entities in display order; a group entity comes before its
     * images. It is the activity's own copy, made in interceptCreate.
     */
    private List entities;
    private ImageAdapter adapter;

    private void initRecyclerView() {
        GridLayoutManager layoutManager =
                new GridLayoutManager(this, GridSettings.getInstance().getColumnCount());
        recyclerView.setLayoutManager(layoutManager);
        if (adapter == null) {
            adapter = new ImageAdapter(this);
            adapter.attachViews(slidingSelectLayout, recyclerView);
            recyclerView.setAdapter(adapter);
            adapter.getSelectionManager().setListener(this);
        }
        recyclerView.addItemDecoration(new SectionItemDecoration(this, adapter, adapter));
        // The first display uses the cached list directly, without pruning through getExtraData.
        onExtraLoaded(entities);
        if (entities != null && !entities.isEmpty()) {
            // A non-empty result starts with every entry selected.
            adapter.setAllSelected(true);
        }
    }

    /**
     * The list goes through DataCache rather than the intent; the int is stored under "data_type"
     * and read back in interceptCreate.
     */
    public static void start(Context context, List list, int sourceAlbumId) {
        Intent intent = new Intent(context, ScanResultActivity.class);
        intent.putExtra("data_type", sourceAlbumId);
        DataCache.put("group_entity", list);
        context.startActivity(intent);
    }

    private void updateSelectState(boolean selected) {
        selectButton.setSelected(selected);
    }

    @Override
    protected void onSelectChanged(boolean selected) {
        // Here the base hook selects or clears all items instead of toggling select mode.
        adapter.setAllSelected(selected);
    }

    @Override
    protected List getSelectedList() {
        // Returns a new list, so later selection changes do not alter what the caller received.
        return new ArrayList(adapter.getSelectionManager().getSelectedItems());
    }

    @Override
    protected void initViews() {
        // Album, share, delete and more are the base's storage-action (into the private space),
        // more (share), move (delete) and menu (getMainList) branches.
        contentContainer.findViewById(ResourceIds2.storageActionButton).setOnClickListener(this);
        contentContainer.findViewById(R.id.select_play_button).setVisibility(View.GONE);
        contentContainer.findViewById(R.id.select_split_line2).setVisibility(View.GONE);
        contentContainer.findViewById(ResourceIds2.moreButton).setOnClickListener(this);
        contentContainer.findViewById(ResourceIds2.moveButton).setOnClickListener(this);
        contentContainer.findViewById(ResourceIds2.menuButton).setOnClickListener(this);
    }

    @Override
    protected Object getExtraData() {
        // groupItem is the current group header and loads collects that group's surviving images.
        // When the next header comes, the previous group is removed if nothing survived, otherwise
        // its images are replaced by the survivors. For example, G1, a (missing), G2, b, c leaves
        // G2 holding b and c, while G1 and a go into remove.
        try {
            List loads = new ArrayList<>();
            List<BaseImageEntity> remove = new ArrayList<>();
            ImageGroupEntity groupItem = null;
            for (BaseImageEntity entity : (List<BaseImageEntity>) entities) {
                if (entity.isGroup()) {
                    if (groupItem != null) {
                        if (loads.isEmpty()) {
                            remove.add(groupItem);
                        } else {
                            groupItem.getImages().clear();
                            groupItem.getImages().addAll(loads);
                        }
                    }
                    groupItem = (ImageGroupEntity) entity;
                    loads.clear();
                    continue;
                }
                // An image is dropped when getFileName yields an empty name or the file no longer
                // exists on disk.
                if (TextUtils.isEmpty(FileUtils.getFileName(((ImageEntity) entity).getPath())) ||
                        !new File(((ImageEntity) entity).getPath()).exists()) {
                    remove.add(entity);
                    continue;
                }
                loads.add(entity);
            }
            // The last group has no following header, so it is closed here in the same way.
            if (groupItem != null) {
                if (loads.isEmpty()) {
                    remove.add(groupItem);
                } else {
                    groupItem.getImages().clear();
                    groupItem.getImages().addAll(loads);
                }
            }
            // Removal happens after the loop, because changing the list inside a for-each over it
            // would throw ConcurrentModificationException.
            entities.removeAll(remove);
            String name = "";
            int index = 0;
            // Each group increments index and every entity, images included, takes the current
            // group's name. After pruning the example above, G2, b and c all get the group name
            // built from index 1.
            for (BaseImageEntity entity : (List<BaseImageEntity>) entities) {
                if (entity.isGroup()) {
                    index++;
                    name = getString(R.string.similar_image_group_name, index);
                }
                entity.setTitle(name);
            }
        } catch (Exception e) {
        }
        // Stores the pruned list back, so the cache matches what is shown.
        DataCache.put("group_entity", entities);
        return entities;
    }

    @Override
    protected void onExtraLoaded(Object obj) {
        List<ImageEntity> list = (List) obj;
        adapter.setItems(list);
        // The title count is read after setItems, so it reflects the selection the adapter holds
        // for the new items.
        titleView.setText(getString(R.string.number_select, adapter.getSelectionManager().getSelectedItems().size()));
        recyclerView.setEmptyView(emptyView);
        // Select mode follows the content: an empty list leaves it and a non-empty list enters it,
        // so the action bar is shown only with items.
        if (list.isEmpty() && adapter.getSelectionManager().isSelectMode()) {
            adapter.exitSelectMode();
        } else if (!list.isEmpty() && !adapter.getSelectionManager().isSelectMode()) {
            adapter.enterSelectMode();
        }
        // The loading animation started in onViewReady is stopped after each load.
        loadingView.cancelAnimation();
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected void onMoreClick() {
        if (adapter.getSelectionManager().getSelectedItems().size() > 150) {
            ToastUtils.show(this, R.string.share_more);
            return;
        }
        ImageActions.shareImages(this, adapter.getSelectionManager().getSelectedItems());
    }

    @Override
    protected boolean isAnimateOnSelect() {
        return false;
    }

    @Override
    protected void onViewReady(View view, Bundle intState) {
        super.onViewReady(view, intState);
        if (dataType == 1) {
            toolbarLayout.setTitle(getString(R.string.imageGroups));
        } else {
            toolbarLayout.setTitle(getString(R.string.scanResult));
        }
        slidingSelectLayout = findViewById(R.id.album_detail_sliding_layout);
        recyclerView = findViewById(R.id.album_detail_recycle_view);
        recyclerView.addItemDecoration(new GridItemDecoration(2));
        recyclerView.setVisibility(View.GONE);
        loadingView = findViewById(R.id.loading_view);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.playAnimation();
        emptyView = findViewById(R.id.empty_view);
        TextView tvEmpty = emptyView.findViewById(R.id.empty_title);
        // Only dataType 0 changes the empty title; the empty view's action button is always
        // hidden.
        if (dataType == 0) {
            tvEmpty.setText(getString(R.string.scanningImageGroup));
        }
        emptyView.findViewById(R.id.action_button).setVisibility(View.GONE);
        initRecyclerView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recent_image;
    }

    @Override
    protected boolean interceptCreate(Bundle bundle) {
        dataType = getIntent().getIntExtra("data_type", 0);
        entities = (List) DataCache.get("group_entity", false);
        // With nothing cached, the activity finishes and returns true instead of continuing
        // creation.
        if (entities == null) {
            finish();
            return true;
        }
        // Copies the list, so the removals in getExtraData do not change the list object that was
        // cached.
        entities = new ArrayList<>(entities);
        return super.interceptCreate(bundle);
    }

    @Override
    public View getToolbarView() {
        int position = themeMode;
        if (position >= 0 && recyclerView != null) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
            if (holder != null) {
                return holder.itemView;
            }
        }
        return null;
    }

    @Override
    public void onCountChanged(int count) {
        titleView.setText(getString(R.string.number_select, count));
        updateSelectState(count == adapter.countImages());
        favoriteMode = adapter.getSelectionManager().isAllSelected();
    }

    @Override
    public void onSelectionReset() {
        adapter.refreshSelection();
    }

    @Override
    public void onSelectModeChanged(boolean selectMode) {
        // The count and select-all button are reset before the toolbars swap; no refresh layout is
        // involved here.
        titleView.setText(getString(R.string.number_select, 0));
        selectButton.setSelected(false);
        if (selectMode) {
            viewFlipper.setDisplayedChild(1);
            contentContainer.clearAnimation();
            contentContainer.setVisibility(View.VISIBLE);
            contentContainer.startAnimation(showAnimation);
        } else {
            viewFlipper.setDisplayedChild(0);
            contentContainer.clearAnimation();
            contentContainer.startAnimation(hideAnimation);
        }
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public void onMenuItemClick(DataItem dataItem, View view) {
        // Copies the selection before branching. For collage, each selected entity is cast to
        // ImageEntity; every other title goes to the base class.
        List<BaseImageEntity> entityList = new ArrayList<>(adapter.getSelectionManager().getSelectedItems());
        if (dataItem.getTitleId() == R.string.collage) {
            List images = new ArrayList<>();
            for (BaseImageEntity entity : entityList) {
                images.add((ImageEntity) entity);
            }
            ImageActions.collageOrEdit(this, images);
        } else {
            super.onMenuItemClick(dataItem, view);
        }
    }

    @Override
    public void onBackPressed() {
        // Unless the preview takes the back press or it is a double click, the same exit
        // confirmation texts as ScanActivity are shown, keyed by dataType.
        if ((previewLayout == null || !previewLayout.onBackPressed()) && !ViewUtil.isDoubleClick()) {
            String s;
            if (dataType == 1) {
                s = getString(R.string.scanCollage_hint);
            } else if (dataType == 2) {
                s = getString(R.string.deuplicateVideo_hint);
            } else {
                s = getString(R.string.exit_scan_hint);
            }
            new MessageDialog(this, getString(R.string.exit), s, view -> finish()).show();
        }
    }

    @Subscribe
    public void onDataChange(ActionEvent event) {
        if (adapter != null && adapter.getSelectionManager() != null) {
            // favoriteMode is updated before reloadData, which runs the pruning in getExtraData.
            favoriteMode = adapter.getSelectionManager().isAllSelected();
        }
        reloadData();
    }

    @Override
    public void onImageEntityUpdated(ImageEntity entity) {
        // Scrolls only when indexOfImage finds the image.
        themeMode = adapter.indexOfImage(entity);
        if (themeMode >= 0) {
            recyclerView.scrollToPosition(themeMode);
        }
    }
}
