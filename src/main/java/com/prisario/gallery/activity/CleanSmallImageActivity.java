/*
 * Shows a caller-supplied flat list of image groups and their images as a selectable grid, and
 * lets the user delete the selected images after a confirmation dialog. start() puts the list in
 * DataCache, and interceptCreate copies it out before the views are built. After any ActionEvent,
 * run() re-checks the files on a background thread and prunes the list, then updateData refreshes
 * the adapter on the UI thread and writes the pruned list back to the cache. The adapter's
 * selection reports back through the SelectionListener callbacks, which keep the toolbar count,
 * the select-all icon and the delete label in step.
 */
package com.prisario.gallery.activity;

import app.core.ImageActions;

import android.content.Context;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.theme.ThemeColors;
import app.theme.ThemeManager;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.BaseImageEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.GridItemDecoration;
import com.prisario.gallery.view.recyclerview.SectionItemDecoration;

import app.filepaths.SelectionManager2;
import app.filepaths.GridSettings;

import app.theme.ColorTheme;

import app.util.ColorUtil;
import util.ToastUtils;
import util.DataCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import event.ActionEvent;
import event.EventBus;

import event.Subscribe;

import event.ImageTypeEvent;

import res.R;

import gallery.adapter.SelectableImageAdapter;

import app.base.BaseDialog;

import app.dialog.ConfirmSelectionDialog;

import util.BackgroundExecutor;

public class CleanSmallImageActivity extends BasePreviewActivity implements View.OnClickListener, Runnable, SelectionManager2.SelectionListener {
   private View emptyView;
   private GalleryRecyclerView galleryRecyclerView;
   private LottieAnimationView loadingAnimation;
   private SelectableImageAdapter adapter;
   private GridLayoutManager layoutManager;
   /**
    * Mixed list of ImageGroupEntity and ImageEntity items in display order: each group entry is
    * followed by its images. run() prunes it in place.
    */
   public List entities;
   public TextView deleteButton;
   private ColorImageView selectAllIcon;
   private TextView selectedCountText;
   private Toolbar toolbar;
   private SlidingSelectLayout slidingSelectLayout;
   /**
    * Read from the "data_type" extra, with 2 when the extra is absent. It is posted in an
    * ImageTypeEvent after every data update.
    */
   private int dataType;

    public static void start(Context context, int dataType, List list) {
        Intent intent = new Intent(context, CleanSmallImageActivity.class);
        intent.putExtra("data_type", dataType);
        // The list travels through DataCache under "group_entity" rather than as an intent extra.
        // interceptCreate reads it back from there.
        DataCache.put("group_entity", list);
        context.startActivity(intent);
    }

    @Override
    public void onSelectModeChanged(boolean selectMode) {
        selectedCountText.setText(getString(R.string.select_count, Integer.valueOf(0)));
        selectAllIcon.setSelected(false);
        deleteButton.setVisibility(selectMode ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSelectionReset() {
        adapter.refreshSelection();
    }

    @Override
    public void onCountChanged(int count) {
        selectedCountText.setText(getString(R.string.select_count, Integer.valueOf(count)));
        List<ImageEntity> selected = adapter.getSelection().getSelectedItems();
        // Select-all shows as checked only when every image the adapter counts is selected.
        setSelectAllState(count == adapter.countImages());
        long totalSize = 0;
        for (ImageEntity entity : selected) {
            totalSize += entity.getSize();
        }

        String baseText = getString(R.string.delete);
        String label = totalSize > 0
                ? baseText + getString(R.string.selected_size, Formatter.formatFileSize(this, totalSize)) : baseText;
        deleteButton.setText(label);

    }

    /**
     * Called only from onClick with a non-empty copy of the selection, so get(0) has an element.
     * The selection is cleared only when the delete callback reports success.
     */
    public void confirmDelete(List<ImageEntity> selected) {

        selected.get(0).setSortValue(1L);
        BaseDialog dialog = new ConfirmSelectionDialog(this, selected, view -> {
            ImageActions.deleteImages(CleanSmallImageActivity .this, selected, result -> {
                if (result) {
                    adapter.getSelection().clearSelection();
                }
            }, null);
        });

        try {
            dialog.show();
        } catch (Exception e) {
        }
    }

    private void setSelectAllState(boolean selected) {
        selectAllIcon.setSelected(selected);
    }

    @Override
    public void onSkinChanged(ThemeColors theme) {
        super.onSkinChanged(theme);
        ColorTheme colorTheme = (ColorTheme) theme;
        if (selectAllIcon != null) {
            ImageViewCompat.setImageTintList(selectAllIcon, ColorUtil.createColorStateList(colorTheme.getAccentColor(), colorTheme.getSelectedColor()));
        }
    }

    @Override
    public View getToolbarView() {
        int position = getThemeMode();
        View target = null;
        if (position >= 0 && galleryRecyclerView != null) {
            RecyclerView.ViewHolder vh = galleryRecyclerView.findViewHolderForAdapterPosition(position);
            if (vh != null) {
                target = vh.itemView;
            }
        }
        return target;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_clean_small_image_layout;
    }

    @Override
    protected boolean interceptCreate(Bundle savedInstanceState) {
        List<BaseImageEntity> list = (List<BaseImageEntity>) DataCache.get("group_entity", false);
        if (list != null) {
            this.entities = new ArrayList<BaseImageEntity>(list);
        } else {
            this.entities = new ArrayList<BaseImageEntity>();
        }
        this.dataType = getIntent().getIntExtra("data_type", 2);
        return super.interceptCreate(savedInstanceState);
    }

    @Override
    protected void onViewReady(View container, Bundle savedInstanceState) {
        super.onViewReady(container, savedInstanceState);
        // Inflated with no parent and added to the toolbar only when the toolbar exists. The count
        // and select-all views are then looked up inside this inflated view, so they exist even
        // without a toolbar.
        View toolbarContent = getLayoutInflater().inflate(R.layout.gallery_select_toolbar_view, null);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.ic_back_assist);
            toolbar.setNavigationOnClickListener(view -> CleanSmallImageActivity.this.onBackPressed());
            int color = ThemeManager.getInstance().getCurrentTheme().getAccentColor();
            Drawable drawable = toolbar.getNavigationIcon();
            if (drawable != null) {
                drawable.setColorFilter(new LightingColorFilter(color, 1));
                toolbar.setNavigationIcon(drawable);
            }
            toolbar.addView(toolbarContent, new Toolbar.LayoutParams(
                    -1, -1));
        }
        this.selectedCountText = (TextView) toolbarContent.findViewById(R.id.select_bar_count);
        this.selectAllIcon = (ColorImageView) toolbarContent.findViewById(R.id.select_bar_select_all);
        this.selectAllIcon.setLinkedView(toolbarContent.findViewById(R.id.select_bar_select_all_view));
        this.selectAllIcon.setOnClickListener(this);
        this.slidingSelectLayout = (SlidingSelectLayout) findViewById(R.id.sliding_selectLayout);
        this.galleryRecyclerView = (GalleryRecyclerView) container.findViewById(R.id.recyclerView);
        this.galleryRecyclerView.addItemDecoration(new GridItemDecoration(2));
        // The list stays hidden and the loading animation plays until updateData finishes.
        this.galleryRecyclerView.setVisibility(View.GONE);
        this.loadingAnimation = (LottieAnimationView) findViewById(R.id.selectivity_loading_view);
        this.loadingAnimation.setVisibility(View.VISIBLE);
        this.loadingAnimation.playAnimation();
        this.emptyView = container.findViewById(R.id.empty_view);
        this.emptyView.findViewById(R.id.empty_tips).setVisibility(View.GONE);
        this.deleteButton = (TextView) findViewById(R.id.action_button);
        this.deleteButton.setOnClickListener(this);
        this.deleteButton.setText(getDeleteText());
        setupRecycler();
    }

    protected String getDeleteText() {
        return getString(R.string.delete);
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    @Subscribe
    public void onDataChange(ActionEvent event) {
        BackgroundExecutor.getInstance().execute(this);
    }

    @Override
    public void onImageEntityUpdated(ImageEntity entity) {
        this.themeMode = adapter.indexOfImage(entity);
        if (themeMode >= 0) {
            galleryRecyclerView.scrollToPosition(themeMode);
        }
    }

    private void setupRecycler() {
        // Builds a new layout manager on each call, but creates the adapter and attaches the
        // selection listener only once.
        layoutManager = new GridLayoutManager(this, GridSettings.getInstance().getColumnCount());
        this.galleryRecyclerView.setLayoutManager(layoutManager);
        if (adapter == null) {
            adapter = new SelectableImageAdapter(this, null);
            adapter.setLayouts(slidingSelectLayout, galleryRecyclerView);
            galleryRecyclerView.setAdapter(adapter);
            adapter.getSelection().setListener(this);
        }
        galleryRecyclerView.addItemDecoration(new SectionItemDecoration(this, adapter, adapter));
        // Runs synchronously on the UI thread here, so the first list appears without waiting for
        // a background pass. A non-empty list then starts in select mode.
        updateData(entities);
        if (!entities.isEmpty()) {
            adapter.setSelectMode(true);
        }
    }

    @Override
    public void onBackPressed() {
        if (previewLayout == null || !previewLayout.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.select_bar_select_all) {
            // Passes the opposite of the icon's current checked state, so each tap toggles between
            // select all and deselect all.
            adapter.setSelectMode(!view.isSelected());
        } else if (id == R.id.action_button) {

            // Copies the selection before the dialog, so the delete works on a fixed snapshot even
            // if the selection changes while the dialog is open.
            List<ImageEntity> finalSelected = new ArrayList<>(adapter.getSelection().getSelectedItems());

            if (finalSelected.isEmpty()) {
                ToastUtils.show(this, R.string.gallery_no_selected_photos);
                return;
            }
            confirmDelete(finalSelected);

        }
    }


    @Override
    public void run() {
        // Walks the list once and treats each group as owning the images that follow it up to the
        // next group. Images whose file no longer exists are removed. Each group's images are
        // replaced by its surviving images, and a group left with none is removed. Example: [G1,
        // a, b, G2, c] with b and c missing becomes [G1, a], and G1 now holds only a.
        try {
            List<BaseImageEntity> deletedImages = new ArrayList<>();
            ImageGroupEntity oldGroupEntity = null;
            ArrayList childs = new ArrayList();
            for (BaseImageEntity imageEntity : (List<BaseImageEntity>) entities) {
                if (imageEntity.isGroup()) {//处理图片组
                    if (oldGroupEntity != null) {
                        //上个组如果有可用图片,则更新上个组,否则删除上个组
                        if (childs.isEmpty()) {
                            deletedImages.add(oldGroupEntity);
                        } else {
                            // childs is reused for the next group, so its contents are copied in
                            // with addAll before childs.clear() below empties it.
                            oldGroupEntity.getImages().clear();
                            oldGroupEntity.getImages().addAll(childs);
                        }
                    }
                    oldGroupEntity = (ImageGroupEntity) imageEntity;
                    childs.clear();
                } else {
                    // Images before the first group collect in childs but are never assigned to a
                    // group. They are kept or dropped only by whether their file exists.
                    ImageEntity entity = (ImageEntity) imageEntity;
                    if (!new File(entity.getPath()).exists()) {
                        deletedImages.add(entity);
                        continue;
                    }
                    childs.add(entity);
                }
            }
            // The loop only closes a group when it meets the next one, so the last group is closed
            // here.
            if (oldGroupEntity != null) {
                //最后一个组如果有可用图片,则更新最后一个组,否则删除最后一个组
                if (childs.isEmpty()) {
                    deletedImages.add(oldGroupEntity);
                } else {
                    oldGroupEntity.getImages().clear();
                    oldGroupEntity.getImages().addAll(childs);
                }
            }
            entities.removeAll(deletedImages);
        } catch (Exception e) {
        }
        // The adapter and views are touched only on the UI thread. The list is still pushed back
        // even if the pruning above stopped partway.
        runOnUiThread(() -> updateData(entities));
    }

    protected void updateData(List list) {
        this.adapter.setItems(list);
        // The select-all icon is hidden when the adapter has no items.
        selectAllIcon.setVisibility(adapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
        selectedCountText.setText(getString(R.string.select_count, adapter.getSelection().getSelectedItems().size()));
        galleryRecyclerView.setEmptyView(emptyView);
        loadingAnimation.cancelAnimation();
        loadingAnimation.setVisibility(View.GONE);
        // The cleaned list is written back under the same key that start() and interceptCreate use.
        DataCache.put("group_entity", entities);
        EventBus.getInstance().post(new ImageTypeEvent(dataType));
    }
}
