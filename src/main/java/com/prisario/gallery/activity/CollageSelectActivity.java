/*
 * Lets the user pick photos from an all-photos grid or an album list and passes the picks to one
 * of four photo editor modes, chosen by the "type" extra. The static starters put the preselected
 * list in DataCache before launching, and interceptCreate reads it back together with the cached
 * full image list. onViewReady builds the two pager pages, the album image panel and the selected
 * strip, then preloadSelected fills the selection and runs loadAllTask on BackgroundExecutor. One
 * ImageSelection is shared by all three image adapters, and its change callback refreshes the
 * count, the done button and every adapter. A save in the editor sets the static collageSaved
 * flag, which onActivityResult reads to close this screen.
 */
package com.prisario.gallery.activity;

import app.core.ImageFileUtils;
import app.core.GalleryConstants;
import app.core.ImageActions;
import app.filepaths.AlbumUtils;
import app.filepaths.ImageSelection;
import app.resources.ResourceIds;
import app.ids.ViewIds;
import app.ids.StringIds;
import app.ids.LayoutIds;
import app.theme.ColorTheme;
import app.bridge.PhotoEditorLauncher;

import android.app.Activity;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import util.BackgroundExecutor;
import app.theme.ThemeManager;
import res.DrawableUtil;
import util.DataCache;
import util.DensityUtils;
import util.ScreenUtils;
import util.ToastUtils;
import selection.GroupListBuilder;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridItemDecoration;
import com.prisario.gallery.view.recyclerview.ItemMoveCallback;
import com.prisario.gallery.view.viewpager.PagerSlidingTabStrip;
import com.prisario.gallery.view.viewpager.PreviewController;
import com.prisario.photoeditor.manager.IPhotoSaveListener;
import com.prisario.photoeditor.manager.params.CollageParams;
import com.prisario.photoeditor.manager.params.FreestyleParams;
import com.prisario.photoeditor.manager.params.MultiFitParams;
import com.prisario.photoeditor.manager.params.StitchParams;

import gallery.adapter.CollageSelectAdapter;
import adapter.ImageGridAdapter;
import adapter.SelectedImagesAdapter;
import gallery.adapter.ViewListPagerAdapter;

import database.MediaDatabase;

import java.util.ArrayList;
import java.util.List;

public class CollageSelectActivity extends BaseActivity implements View.OnClickListener, ImageSelection.ChangeListener {
    private View groupPanel;
    private int type;
    /**
     * Taken from DataCache and possibly null; applyLoadResult replaces it with a database query
     * only when it is null or empty.
     */
    private List allImages;
    private List selectedImages;
    /**
     * Written by setCurrentGroup on the UI thread and read by LoadGroupTask on the worker thread
     * through getCurrentGroup.
     */
    private GroupEntity currentGroup;
    private ViewPager viewPager;
    private TextView titleText;
    private GalleryRecyclerView allImagesView;
    private ImageGridAdapter allImagesAdapter;
    private CollageSelectAdapter folderAdapter;
    private GalleryRecyclerView groupImagesView;
    private ImageGridAdapter groupImagesAdapter;
    private TextView countText;
    private TextView doneButton;
    private RecyclerView selectedView;
    private SelectedImagesAdapter selectedAdapter;
    /**
     * The single source of selection state: both grids and the selected strip read it, and each
     * change comes back through onCountChanged.
     */
    private ImageSelection selectionManager;
    private PreviewController previewController;
    private AppCompatImageView addButton;
    // Set once the editor has saved a collage, so its result closes this screen as well.
    private static boolean collageSaved;

    /**
     * The list travels through DataCache under the key interceptCreate reads, not through the
     * intent; type 2 later selects the freestyle editor and caps the selection at 9.
     */
    public static void startFreestyle(Activity activity, List selectedImages) {
        DataCache.put("selected_images_data", selectedImages);
        Intent intent = new Intent(activity, CollageSelectActivity.class);
        intent.putExtra("type", 2);
        activity.startActivityForResult(intent, 2);
    }

    /**
     * Type 1 selects the collage editor and is the only type whose limit is 18 instead of 9.
     */
    public static void startCollage(Activity activity, List selectedImages) {
        DataCache.put("selected_images_data", selectedImages);
        Intent intent = new Intent(activity, CollageSelectActivity.class);
        intent.putExtra("type", 1);
        activity.startActivityForResult(intent, 2);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.collageSelectLayout;
    }

    @Override
    protected boolean interceptCreate(Bundle savedInstanceStat) {
        // A missing extra falls back to 1, the collage mode with the 18-photo limit.
        type = getIntent().getIntExtra("type", 1);
        allImages = (List) DataCache.get("all_images_data", false);
        selectedImages = (List) DataCache.get("selected_images_data", false);
        return super.interceptCreate(savedInstanceStat);
    }

    @Override
    protected void onViewReady(View rootView, Bundle savedInstanceState) {
        // The flag is static, so it is cleared here; otherwise a save from an earlier instance
        // would make this screen finish on its first editor result.
        collageSaved = false;
        selectionManager = new ImageSelection();
        selectionManager.setListener(this);
        CustomToolbarLayout customToolbarLayout = (CustomToolbarLayout) findViewById(ViewIds.toolbarLayoutId);
        customToolbarLayout.setup(this, "");
        // Inflated without a parent, so the layout params are supplied at addView instead.
        View inflate = getLayoutInflater().inflate(LayoutIds.groupItemLayout, null);
        // The inflated bar fills the toolbar and sits at its bottom.
        ActionBar.LayoutParams layoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.BOTTOM;
        customToolbarLayout.addView(inflate, layoutParams);
        titleText = (TextView) inflate.findViewById(ViewIds.titleTextId);
        titleText.setText(StringIds.selectTitle);
        this.addButton = (AppCompatImageView) inflate.findViewById(ViewIds.backButtonId);
        addButton.setOnClickListener(this);
        // In type 5 this button shows an edit icon, and toggleImage opens the editor instead of
        // selecting.
        if (type == 5) {
            addButton.setImageResource(ResourceIds.editIcon);
            findViewById(ViewIds.toolbarDividerId).setVisibility(View.GONE);
        }
        // Six columns on large screens and four otherwise; the album image grid below uses the
        // same count.
        int spanCount = ScreenUtils.isLargeScreen(this) ? 6 : 4;
        allImagesView = new GalleryRecyclerView(this);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, spanCount, RecyclerView.VERTICAL, false);
        allImagesView.setLayoutManager(gridLayoutManager);
        allImagesView.addItemDecoration(new GridItemDecoration(DensityUtils.dp2px(this, 1.0f)));
        allImagesAdapter = new ImageGridAdapter(this, selectionManager);
        allImagesView.setAdapter(allImagesAdapter);
        GalleryRecyclerView folderListView = new GalleryRecyclerView(this);
        folderListView.setScrollable(false);
        folderListView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        folderAdapter = new CollageSelectAdapter(this);
        folderListView.setAdapter(folderAdapter);
        viewPager = (ViewPager) findViewById(ViewIds.viewPagerId);
        // Page 0 is the all-photos grid and page 1 the album list; getToolbarView and
        // onImageEntityUpdated treat getCurrentItem() == 0 as the all-photos grid.
        ArrayList pageViews = new ArrayList();
        pageViews.add(allImagesView);
        pageViews.add(folderListView);
        ArrayList pageTitles = new ArrayList();
        pageTitles.add(getString(StringIds.allPhotosTab));
        pageTitles.add(getString(StringIds.albumsTab));
        ViewListPagerAdapter viewListPagerAdapter = new ViewListPagerAdapter(pageViews, pageTitles);
        viewPager.setAdapter(viewListPagerAdapter);
        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) findViewById(ViewIds.tabStripId);
        ColorTheme colorTheme = (ColorTheme) ThemeManager.getInstance().getCurrentTheme();
        tabStrip.setTextColors(colorTheme.getSelectedColor(), colorTheme.getNormalColor());
        tabStrip.setIndicatorColor(colorTheme.getSelectedColor());
        tabStrip.setViewPager(viewPager);
        groupPanel = findViewById(ViewIds.groupPanelId);
        groupImagesView = (GalleryRecyclerView) findViewById(ViewIds.groupImagesViewId);
        GridLayoutManager groupGridLayoutManager = new GridLayoutManager(this, spanCount, RecyclerView.VERTICAL, false);
        groupImagesView.setLayoutManager(groupGridLayoutManager);
        groupImagesView.addItemDecoration(new GridItemDecoration(DensityUtils.dp2px(this, 1.0f)));
        groupImagesAdapter = new ImageGridAdapter(this, selectionManager);
        groupImagesView.setAdapter(groupImagesAdapter);
        selectedView = (RecyclerView) findViewById(ViewIds.selectedViewId);
        selectedView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        this.selectedAdapter = new SelectedImagesAdapter(this, selectionManager);
        selectedView.setAdapter(selectedAdapter);
        // Dragging in the selected strip reorders the shared selection, and that order is the
        // order handed to the editor.
        ItemMoveCallback itemMoveCallback = new ItemMoveCallback((fromPosition, toPosition) ->
                selectionManager.move(fromPosition, toPosition));
        new ItemTouchHelper(itemMoveCallback).attachToRecyclerView(selectedView);
        countText = (TextView) findViewById(ViewIds.countTextId);
        // Starts at 0 with the limit of the current type, for example 0 and 18 for type 1.
        countText.setText(String.format(getString(StringIds.selectedCountFormat), 0, type == 1 ? 18 : 9));
        doneButton = (TextView) findViewById(ViewIds.doneButtonId);
        doneButton.setOnClickListener(this);
        findViewById(ViewIds.clearButtonId).setOnClickListener(this);
        previewController = new PreviewController(this);
        preloadSelected();
    }

    /**
     * Adds the preselected images in order until the limit is reached. SVG paths are skipped with
     * a toast, and images failing canSelectImage are skipped without one. With type 2 and 12 valid
     * images, the first 9 are added, the 10th shows the limit toast and the loop stops. A cached
     * full list is shown at once, before the background load starts.
     */
    public void preloadSelected() {
        // Collage mode allows up to 18 photos, the other modes 9.
        int maxCount = this.type == 1 ? 18 : 9;
        if (selectedImages != null) {
            for (ImageEntity image : (List<ImageEntity>) selectedImages) {
                if (ImageFileUtils.isSvgPath(image.getPath()))
                    ToastUtils.show(this, StringIds.unsupportedFileMessage);
                else if (this.selectionManager.getItems().size() < maxCount) {
                    if (GroupListBuilder.canSelectImage(this, image)) this.selectionManager.add(image);
                } else {
                    ToastUtils.show(this, String.format(getString(StringIds.selectionLimitMessage), maxCount));
                    break;
                }
            }
        }
        if (allImages != null) {
            allImagesAdapter.setImages(allImages);
        }
        // Always reloads the album list; photos are queried only when no cached list is present.
        BackgroundExecutor.getInstance().execute(loadAllTask);
    }

    /**
     * Back closes one level at a time: first the preview, then the album panel, and only then the
     * screen.
     */
    @Override
    public void onBackPressed() {
        if (previewController.isShowing()) {
            previewController.hide();
            // The add button is shown only while a preview is open, as showPreview makes it
            // visible.
            addButton.setVisibility(View.INVISIBLE);
            // After the preview closes, the title returns to the album name if the album panel is
            // still open, otherwise to the default title.
            if (this.groupPanel.isShown()) {
                setGroupTitle(this.currentGroup.getBucketName());
                return;
            } else {
                setGroupTitle(getString(StringIds.selectTitle));
                return;
            }
        }
        if (this.groupPanel.isShown()) {
            this.groupPanel.setVisibility(View.GONE);
            setGroupTitle(getString(StringIds.selectTitle));
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.clearButtonId) {
            if (!selectionManager.getItems().isEmpty()) {
                selectionManager.clear();
            }
        } else if (id == ViewIds.doneButtonId) {
            if (!selectionManager.getItems().isEmpty()) {
                // Only selectable images of a supported size are passed on, so the editor can get
                // fewer photos than the count shows.
                ArrayList<ImageEntity> photos = new ArrayList<>();
                for (ImageEntity image : (List<ImageEntity>) selectionManager.getItems()) {
                    if (image.isSelectable() && ImageFileUtils.isSupportedSize(image)) {
                        photos.add(image);
                    }
                }
                // Types 1 to 4 open the collage, freestyle, stitch and multi-fit editors, all with
                // request code 2 and a new CollageListener. Any other type launches nothing.
                int selectType = this.type;
                if (selectType == 1) {
                    PhotoEditorLauncher.startCollage(this, 2, new CollageParams().setPhotos(photos).setOutputDir(AlbumUtils.collagesPath).setPhotoSaveListener(new CollageListener()));
                } else if (selectType == 2) {
                    PhotoEditorLauncher.startFreestyle(this, 2, new FreestyleParams().setPhotos(photos).setOutputDir(AlbumUtils.collagesPath).setPhotoSaveListener(new CollageListener()));
                } else if (selectType == 3)
                    PhotoEditorLauncher.startStitch(this, 2, new StitchParams().setPhotos(photos).setOutputDir(AlbumUtils.collagesPath).setPhotoSaveListener(new CollageListener()));
                else if (selectType == 4)
                    PhotoEditorLauncher.startMultiFit(this, 2, new MultiFitParams().setPhotos(photos).setOutputDir(AlbumUtils.collagesPath).setPhotoSaveListener(new CollageListener()));
            }
        } else if (id == ViewIds.backButtonId) {
            // In a preview this button toggles the shown image. At the limit it is blocked, except
            // in type 4 when the image is already selected, because toggleImage then removes it
            // instead of adding it.
            ImageEntity currentImage = previewController.getCurrentImage();
            int maxSelection = type == 1 ? 18 : 9;
            if (selectionManager.getItems().size() >= maxSelection && !(type == 4 && selectionManager.contains(currentImage))) {
                ToastUtils.show(this, String.format(getString(StringIds.selectionLimitMessage), type == 1 ? 18 : 9));
                return;
            }
            toggleImage(currentImage);
        }
    }

    /**
     * In type 5 a tap opens the editor for the image. Otherwise SVGs are rejected and images
     * failing canSelectImage are ignored. Only type 4 removes an image that is already selected;
     * the other types go on to the limit check and add it. The strip then scrolls toward its end,
     * where a new image appears.
     */
    public void toggleImage(ImageEntity imageEntity) {
        if (type == 5) {
            ImageActions.editImage(this, imageEntity);
            return;
        }
        if (ImageFileUtils.isSvgPath(imageEntity.getPath())) {
            ToastUtils.show(this, StringIds.unsupportedFileMessage);
            return;
        }
        if (GroupListBuilder.canSelectImage(this, imageEntity)) {
            if (this.type == 4 && selectionManager.contains(imageEntity)) {
                this.selectionManager.removeAt(this.selectionManager.getItems().indexOf(imageEntity));
            } else {
                int maxSelection = this.type == 1 ? 18 : 9;
                if (selectionManager.getItems().size() >= maxSelection) {
                    ToastUtils.show(this, String.format(getString(StringIds.selectionLimitMessage), type == 1 ? 18 : 9));
                    return;
                }
                selectionManager.add(imageEntity);
            }
            selectedView.smoothScrollToPosition(selectedAdapter.getItemCount());
        }
    }

    /**
     * A null group is ignored, and the current album panel stays as it is.
     */
    public void setCurrentGroup(GroupEntity groupEntity) {
        if (groupEntity == null) {
            return;
        }
        this.currentGroup = groupEntity;
        // The task reads currentGroup when it runs, so it loads the most recently set group.
        BackgroundExecutor.getInstance().execute(this.loadGroupTask);
    }

    /**
     * The size argument is not used; the count is read again from the selection manager.
     */
    @Override
    public void onCountChanged(int size) {
        countText.setText(String.format(getString(StringIds.selectedCountFormat), selectionManager.getItems().size(), type == 1 ? 18 : 9));
        if (this.selectionManager.getItems().isEmpty()) {
            doneButton.setBackground(DrawableUtil.getDrawable(this, ResourceIds.doneDisabledBackground));
        } else {
            Drawable drawable = DrawableUtil.getDrawable(this, ResourceIds.doneEnabledBackground);
            // The enabled background is tinted with the theme accent as the multiply colour and 1
            // as the add colour.
            drawable.setColorFilter(new LightingColorFilter(ThemeManager.getInstance().getCurrentTheme().getAccentColor(), 1));
            doneButton.setBackground(drawable);
        }
        // Every adapter is refreshed, so selection marks stay in step whichever list caused the
        // change.
        allImagesAdapter.refresh();
        groupImagesAdapter.refresh();
        selectedAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // && binds tighter than ||, so the screen closes when a save was flagged and request code
        // 2 returns, or when request code 3 returns RESULT_OK (-1).
        if (collageSaved && requestCode == 2 || requestCode == 3 && resultCode == -1) {
            finish();
        }
    }

    /**
     * Created with the instance and holding a reference to this activity, so the task can be
     * reused for each album choice.
     */
    private final Runnable loadGroupTask = new LoadGroupTask(this);

    /**
     * Queries the current album's images with the global sort mode off the UI thread, then hands
     * them to showGroupImages on the UI thread.
     */
    static class LoadGroupTask implements Runnable {
        final CollageSelectActivity activity;

        LoadGroupTask(CollageSelectActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            List newImages = AlbumUtils.getGroupImages(CollageSelectActivity.getCurrentGroup(activity), GalleryConstants.sortMode);
            this.activity.runOnUiThread(() -> CollageSelectActivity.onGroupImagesLoaded(this.activity, newImages));
        }
    }

    /**
     * folders is always filled by LoadAllTask; images stays null when a cached list already
     * exists.
     */
    static class LoadResult {
        List folders;
        List images;
    }

    static void onGroupImagesLoaded(CollageSelectActivity activity, List images) {
        activity.showGroupImages(images);
    }

    static GroupEntity getCurrentGroup(CollageSelectActivity activity) {
        return activity.currentGroup;
    }

    /**
     * Scrolls after a post so that it runs once the new data is laid out. With 30 images and
     * scrollToEnd set, it scrolls to position 29, otherwise to 0.
     */
    private void showGroupImages(List newImages) {
        groupImagesAdapter.setImages(newImages);
        if (groupPanel.getVisibility() != View.VISIBLE) {
            groupPanel.setVisibility(View.VISIBLE);
        }
        groupImagesView.post(() -> groupImagesView.scrollToPosition(GalleryConstants.scrollToEnd ? groupImagesAdapter.getItemCount() - 1 : 0));
        setGroupTitle(currentGroup.getBucketName());
    }

    private final Runnable loadAllTask = new LoadAllTask(this);

    static class LoadAllTask implements Runnable {
        final CollageSelectActivity activity;

        LoadAllTask(CollageSelectActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            LoadResult result = new LoadResult();
            result.folders = AlbumUtils.loadAllAlbums(activity);
            // Checked on the worker thread; applyLoadResult checks again on the UI thread before
            // replacing the list.
            if (CollageSelectActivity.getAllImages(activity) == null || CollageSelectActivity.getAllImages(activity).isEmpty()) {
                result.images = MediaDatabase.getInstance().queryPhotosSorted();
            }
            this.activity.runOnUiThread(() -> CollageSelectActivity.onLoadResult(this.activity, result));
        }
    }

    static void onLoadResult(CollageSelectActivity activity, LoadResult result) {
        activity.applyLoadResult(result);
    }

    static List getAllImages(CollageSelectActivity activity) {
        return activity.allImages;
    }

    /**
     * A cached list is never overwritten, even when the query also returned images.
     */
    private void applyLoadResult(LoadResult result) {
        if (result == null) {
            return;
        }
        folderAdapter.setAlbumList(result.folders);
        if (result.images != null && (allImages == null || allImages.isEmpty())) {
            allImages = result.images;
            allImagesAdapter.setImages(allImages);
            // The grid becomes visible only after it has scrolled to its start or end position.
            allImagesView.post(() -> {
                allImagesView.scrollToPosition(GalleryConstants.scrollToEnd ? allImagesAdapter.getItemCount() - 1 : 0);
                allImagesView.setVisibility(View.VISIBLE);
            });
        }
    }

    /**
     * A parcelable save callback with no fields, so its parcel methods write and read nothing. Its
     * only effect is to set the static flag rather than call this activity through a reference.
     */
    public static class CollageListener implements IPhotoSaveListener {
        public static final Parcelable.Creator<CollageListener> CREATOR = new Parcelable.Creator<CollageListener>() {
            @Override
            public CollageListener createFromParcel(Parcel in) {
                return new CollageListener(in);
            }

            @Override
            public CollageListener[] newArray(int size) {
                return new CollageListener[size];
            }
        };

        public CollageListener() {
        }

        @Override
        public void onPhotosSaved(List allPath) {
            CollageSelectActivity.setCollageSaved(true);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        protected CollageListener(Parcel in) {
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }
    }

    public void setGroupTitle(String characterSetName) {
        if (titleText != null) {
            titleText.setText(characterSetName);
        }
    }

    static void setCollageSaved(boolean collageSaved) {
        CollageSelectActivity.collageSaved = collageSaved;
    }

    /**
     * Returns the grid cell for position themeMode on the page that is showing. It returns null
     * when the position is negative or when that cell has no bound view holder, such as when it is
     * off screen.
     */
    @Override
    public View getToolbarView() {
        if (themeMode >= 0) {
            if (viewPager.getCurrentItem() == 0) {
                RecyclerView.ViewHolder viewHolder = allImagesView.findViewHolderForAdapterPosition(themeMode);
                if (viewHolder != null) {
                    return viewHolder.itemView;
                }
            } else {
                if (groupImagesView != null) {
                    RecyclerView.ViewHolder viewHolder = groupImagesView.findViewHolderForAdapterPosition(themeMode);
                    if (viewHolder != null) {
                        return viewHolder.itemView;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Stores the image's position in the visible page's grid and scrolls there, so getToolbarView
     * can then find a bound view holder at that position.
     */
    @Override
    public void onImageEntityUpdated(ImageEntity imageEntity) {
        if (viewPager.getCurrentItem() == 0) {
            themeMode = allImagesAdapter.getPosition(imageEntity);
            if (themeMode >= 0) {
                allImagesView.scrollToPosition(themeMode);
            }
        } else {
            themeMode = groupImagesAdapter.getPosition(imageEntity);
            if (themeMode >= 0) {
                groupImagesView.scrollToPosition(themeMode);
            }
        }
    }

    /**
     * The add button stays visible until onBackPressed hides the preview.
     */
    public void showPreview(List imagePaths, int i) {
        previewController.show(imagePaths, i);
        addButton.setVisibility(View.VISIBLE);
    }
}
