/*
 * Full-screen pager that shows the image named by the intent's data URI together with the other
 * images of its bucket. onViewReady wires the buttons, slide gestures and window insets, then
 * loadIntentData stores the URI and calls reloadData. getTaskArg turns the URI into a list of
 * entities and records the starting index, and onTaskResult copies that list into entities, builds
 * the adapter and jumps to that index. entities and currentPosition are the shared state: the page
 * callback and resolveCurrentEntity keep the index current, and the click handlers, menu callbacks
 * and event-bus handlers act on the entity at that index. Whether the bottom panel appears and
 * whether its buttons work depends on the first entity having a nonzero bucket id.
 */
package com.prisario.gallery.activity;

import event.Subscribe;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.base.BaseSheetDialogFragment;
import action.ActionOptions;
import app.core.AppConfig;
import app.core.AppPrefs;
import app.core.BrightnessUtil;
import app.core.ImageFileUtils;
import app.core.GalleryConstants;
import app.core.ImageActions;
import app.core.TimeFormatUtil;
import app.core.ViewUtil;
import app.dialog.ImageInfoDialog;
import event.ActionEvent;
import event.RefreshEvent;
import app.filepaths.AdManager;
import app.filepaths.AlbumUtils;
import app.listener.ImageRotateListener;
import app.rotate.MediaRotator;
import menu.DataItem;
import app.menu.MenuPopupWindow;
import app.menu.MenuHelper;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIdsGroupG;
import util.SystemBarUtils;
import util.ToastUtils;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.dragview.SlideUpLayout;
import com.prisario.gallery.view.subscaleview.ScaleImageView;
import com.lb.library.AndroidUtil;

import database.MediaDatabase;

import gallery.adapter.PreviewPagerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * As MenuHelper.SelectListener, this activity is passed to the MenuPopupWindow opened by the
 * options button; getMainList and onMenuItemClick are its overrides here.
 */
public class PhotoPreviewIntentActivity extends BaseActivity implements MenuHelper.SelectListener {
    private ViewPager2 viewPager;
    private PreviewPagerAdapter pagerAdapter;
    /**
     * Changed in place: cleared and refilled on each load, or shrunk by onDataChange. It is handed
     * to each new PreviewPagerAdapter, so pager positions are indexes into this list.
     */
    private final ArrayList<ImageEntity> entities = new ArrayList<>();
    private TextView dateText;
    private TextView timeText;
    private TextView nameText;
    private boolean isLandscape = false;
    /**
     * Index of the shown page in entities. getTaskArg sets it for the first page, the page
     * callback updates it on swipes, and resolveCurrentEntity re-reads it from the pager.
     */
    private int currentPosition = 0;
    private ViewGroup bottomPanel;
    private View topBarView;
    private ViewGroup controlBar;
    /**
     * The last left and right system-window insets applied to bottomPanel; the insets listener
     * compares against these so it only re-pads when they change.
     */
    private int leftInset;
    private int rightInset = 0;
    /**
     * getTaskArg reads this URI, so loadIntentData assigns it before calling reloadData.
     */
    private Uri dataUri;
    private View hiddenView;
    /**
     * Created lazily by getCurrentEntityOrNull, which the adapter's rotate callbacks call before
     * they use it.
     */
    private MediaRotator actionHelper;

    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        SystemBarUtils.makeTranslucent(this);
        SystemBarUtils.setStatusBarLight(this, false);
        AdManager.handleViewAction(this.getIntent());
        AppConfig.animationEnabled = true;
        // When the preview preference asks for it, this window is set to full brightness.
        if (AppPrefs.getInstance().isPreviewMaxBrightness()) {
            BrightnessUtil.setBrightness(this, 1.0f);
        }
        topBarView = findViewById(ResourceIds2.topBar);
        SystemBarUtils.addStatusBarPadding(topBarView);

        // Back button; onStartClick maps its id to onBackPressed.
        View slideshowButton = findViewById(ResourceIds2.backButton);
        slideshowButton.setOnClickListener(this::onStartClick);
        // The hidden button and, below, the lock button are kept out of view on this screen.
        hiddenView = findViewById(ResourceIds2.hiddenButton);
        hiddenView.setVisibility(View.GONE);
        View rotateButton = findViewById(ResourceIds2.rotateButton);
        rotateButton.setOnClickListener(v -> {
            // Ignore taps that come within 200 ms of the previous one
            long nowClickTime = System.currentTimeMillis();
            // Math.abs also drops a tap when the clock has stepped back by less than 200 ms, e.g.
            // a difference of -150 gives 150.
            if (Math.abs(nowClickTime - lastClickTime) < 200) return;
            lastClickTime = nowClickTime;
            // GIFs are rotated 90 degrees through ImageActions.rotate. Other images turn inside
            // their page view through rotateCurrentImage, which reads the currentPosition that
            // resolveCurrentEntity has just synced from the pager.
            if (ImageFileUtils.isGifEntity(resolveCurrentEntity())) {
                ImageActions.rotate(this, resolveCurrentEntity(), 90);
            } else {
                rotateCurrentImage(resolveCurrentEntity());
            }
        });
        View moreButton = findViewById(ResourceIds2.moreButton);
        moreButton.setOnClickListener(this::onStartClick);
        dateText = findViewById(ResourceIds2.dateText);
        timeText = findViewById(ResourceIds2.timeText);
        nameText = findViewById(ResourceIds2.descriptionText);
        nameText.setVisibility(AppPrefs.getInstance().isShowDescription() ? View.VISIBLE : View.GONE);

        viewPager = findViewById(ResourceIds2.viewPager);
        ViewUtil.disableItemAnimation(viewPager);

        SlideUpLayout slideUpLayout = findViewById(ResourceIds2.slideUpLayout);
        // Sliding up opens the info sheet for the shown entity, and sliding back closes the
        // activity.
        slideUpLayout.setListener(new SlideUpLayout.Callback() {
            @Override
            public void showInfoDialog() {
                List<ImageEntity> list = new ArrayList<>();
                list.add(resolveCurrentEntity());
                BaseSheetDialogFragment dialog = new ImageInfoDialog(PhotoPreviewIntentActivity.this, list);
                dialog.setCallbacks(new ActionOptions(true));
                dialog.show(getSupportFragmentManager(), ImageInfoDialog.class.getName());
            }

            @Override
            public void onSlideBack() {
                PhotoPreviewIntentActivity.this.finish();
            }
        });

        bottomPanel = findViewById(ResourceIds2.bottomPanel);
        // The empty listener makes the panel clickable, so taps on it are consumed instead of
        // reaching the views beneath.
        bottomPanel.setOnClickListener(v -> {
        });

        controlBar = findViewById(ResourceIds2.controlBar);
        View lockButton = findViewById(ResourceIds2.lockButton);
        lockButton.setVisibility(View.GONE);
        View sendButton = findViewById(ResourceIds2.sendButton);
        sendButton.setOnClickListener(this::onStartClick);
        View playButton = findViewById(ResourceIds2.playButton);
        playButton.setOnClickListener(this::onStartClick);
        View deleteButton = findViewById(ResourceIds2.deleteButton);
        deleteButton.setOnClickListener(this::onStartClick);
        View settingsButton = findViewById(ResourceIds2.settingsButton);
        settingsButton.setOnClickListener(this::onStartClick);
        View optionsButton = findViewById(ResourceIds2.optionsButton);
        optionsButton.setOnClickListener(this::onStartClick);

        // Orientation is read before updateTopBarVisibility, which hides the top bar in landscape.
        isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        updateTopBarVisibility();
        enterImmersiveFullScreen();
        // Runs after every view is found, because loadIntentData may end the activity at once when
        // the intent carries no data.
        loadIntentData();

        // Pads the bottom panel horizontally by the side insets and returns the insets unchanged,
        // so other views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            if (bottomPanel != null && (insets.getSystemWindowInsetLeft() != leftInset || insets.getSystemWindowInsetRight() != rightInset)) {
                leftInset = insets.getSystemWindowInsetLeft();
                rightInset = insets.getSystemWindowInsetRight();
                bottomPanel.setPadding(leftInset, 0, rightInset, 0);
            }
            return insets;
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // An exception thrown while dispatching a touch is printed, and the event is reported as
        // unhandled instead of propagating.
        try {
            return super.dispatchTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onTaskResult(Object previousData, Object loadedData) {
        // The cast holds because getTaskArg only ever puts ImageEntity objects into its
        // list.
        List<ImageEntity> imageList = (List<ImageEntity>) loadedData;
        entities.clear();
        entities.addAll(imageList);
        // Each load builds a fresh adapter over entities. Its release and rotate callbacks act
        // only while currentPosition is in range, and getCurrentEntityOrNull creates actionHelper
        // before either callback uses it.
        pagerAdapter = new PreviewPagerAdapter(this, entities, new ImageRotateListener() {
            @Override
            public void onReleaseRequested() {
                if (getCurrentEntityOrNull() != null) {
                    actionHelper.release();
                }
            }

            @Override
            public void onRotateRequested(int degrees) {
                ImageEntity entity = getCurrentEntityOrNull();
                if (entity != null) {
                    actionHelper.rotate(entity, degrees);
                }
            }
        });
        viewPager.setAdapter(pagerAdapter);
        // currentPosition was set by getTaskArg. Passing false jumps to the page without a
        // scroll animation.
        viewPager.setCurrentItem(currentPosition, false);
        // Keeps currentPosition and the date, time and note text in step with swipes.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                updateInfoText();
            }
        });
        // Shows the bottom panel only if it is hidden and hasValidBucket passes; otherwise it
        // hides the panel and enters full screen.
        toggleBottomPanel();
        updateInfoText();
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsGroupG.activityPreview;
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    @Override
    protected boolean shouldApplyTheme() {
        return false;
    }

    @Override
    protected Object getTaskArg(Object arg) {
        // Typed as List<Object> so it can go to indexOfEntity and be returned as the task result.
        List<Object> list = new ArrayList<>();
        ImageEntity imageEntity = AlbumUtils.getImageFromUri(this, dataUri);
        // When the URI does not resolve to a stored image, the result is one entity whose path is
        // the URI string. currentPosition is left unchanged, which is 0 on a first load.
        if (imageEntity == null) {
            ImageEntity category = new ImageEntity();
            category.setPath(dataUri.toString());
            category.setMediaType(1);
            list.add(category);
            return list;
        }
        // An image not yet found by path in MediaDatabase is written there before its bucket is
        // queried.
        if (MediaDatabase.getInstance().findByPath(imageEntity.getPath()) == null) {
            MediaDatabase.getInstance().insertOrUpdateImage(imageEntity);
        }
        // The query is keyed by a GroupEntity that carries only the image's bucket id, and is
        // sorted by GalleryConstants.sortOrder.
        GroupEntity group = new GroupEntity();
        group.setBucketId(imageEntity.getBucketId());
        list.addAll(MediaDatabase.getInstance().queryGroup(group, GalleryConstants.sortOrder));
        // Written on the loading side and used later by onTaskResult for the starting page.
        currentPosition = indexOfEntity(imageEntity, list);
        return list;
    }

    /**
     * Linear scan comparing paths with Objects.equals, so two null paths match. It returns 0 when
     * no element matches; for example, a bucket of 3 images without this path opens on page 0.
     * Every element is cast to ImageEntity.
     */
    private int indexOfEntity(ImageEntity entity, List<Object> imageList) {
        for (int i = 0; i < imageList.size(); i++) {
            if (Objects.equals(((ImageEntity) imageList.get(i)).getPath(), entity.getPath())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Bounds-checked lookup that, unlike resolveCurrentEntity, does not read the pager and returns
     * null when out of range; it also creates actionHelper on its first call.
     */
    private ImageEntity getCurrentEntityOrNull() {
        if (actionHelper == null) {
            actionHelper = new MediaRotator(this);
        }
        if (currentPosition >= 0 && currentPosition < entities.size()) {
            return entities.get(currentPosition);
        }
        return null;
    }

    @Subscribe
    public void onDataChange(RefreshEvent event) {
        if (pagerAdapter != null) {
            pagerAdapter.notifyItemChanged(currentPosition);
        }
    }

    @Subscribe
    public void onDataChange(ActionEvent event) {
        // For these event type codes the shown entry is dropped. Example: with 3 entries at index
        // 1, 2 remain and setCurrentItem(1) shows the entry that followed. At index 0 the pager is
        // not moved, and removing the last entry ends the activity.
        if (event.type == 8 || event.type == 10 || event.type == 7 || event.type == 6 || event.type == 4) {
            entities.remove(currentPosition);
            if (entities.isEmpty()) {
                AndroidUtil.end(this);
                return;
            }
            if (currentPosition > 0) {
                viewPager.setCurrentItem(currentPosition, false);
            }
            pagerAdapter.notifyDataSetChanged();
            updateInfoText();
        }
    }

    private void updateInfoText() {
        // Does nothing before data is loaded; otherwise resolveCurrentEntity first syncs
        // currentPosition from the pager.
        if (entities.size() == 0 || currentPosition <= -1) return;
        ImageEntity entity = resolveCurrentEntity();
        // A date of 0 counts as unknown and blanks both the date and time fields.
        if (entity.getDateTaken() != 0) {
            dateText.setText(TimeFormatUtil.formatDate(entity.getDateTaken()));
            timeText.setText(TimeFormatUtil.formatTime(entity.getDateTaken()));
        } else {
            dateText.setText("");
            timeText.setText("");
        }
        if (!TextUtils.isEmpty(entity.getNote())) {
            nameText.setText(entity.getNote());
        } else {
            nameText.setText("");
        }
        boolean hasVideo = entity.isVideo();
        boolean isPrivate = entity.isPrivacy();
        // Send is shown only for items that are neither video nor private, and play only for
        // videos; both are looked up inside controlBar.
        controlBar.findViewById(ResourceIds2.sendButton).setVisibility(!hasVideo && !isPrivate ? View.VISIBLE : View.GONE);
        controlBar.findViewById(ResourceIds2.playButton).setVisibility(hasVideo ? View.VISIBLE : View.GONE);
    }

    private void loadIntentData() {
        dataUri = getIntent().getData();
        // Without a data URI there is nothing to show, so a toast is displayed and the activity
        // ends before any load starts.
        if (dataUri == null) {
            ToastUtils.show(this, ResourceIds3.invalidData);
            AndroidUtil.end(this);
            return;
        }
        reloadData();
    }

    /**
     * Reads the position from viewPager.getCurrentItem() and clamps it into 0..size-1, storing it back in
     * currentPosition. Requires a non-empty list.
     */
    private ImageEntity resolveCurrentEntity() {
        currentPosition = viewPager.getCurrentItem();
        if (currentPosition < 0) {
            currentPosition = 0;
        } else if (currentPosition >= entities.size()) {
            currentPosition = entities.size() - 1;
        }
        if (currentPosition >= 0 && currentPosition < entities.size()) {
            return entities.get(currentPosition);
        }
        return entities.get(0);
    }

    private void rotateCurrentImage(ImageEntity entity) {
        // ViewPager2's first child is its internal RecyclerView. The holder bound at
        // currentPosition supplies the ScaleImageView, which is rotated only while visible; an
        // unbound or different holder leaves the image as is. ImageActions.rotate is used only
        // when there is no such child.
        RecyclerView recyclerView = (RecyclerView) viewPager.getChildAt(0);
        if (recyclerView != null) {
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(currentPosition);
            if (viewHolder instanceof PreviewPagerAdapter.PreviewViewHolder) {
                ScaleImageView scaleImageView = ((PreviewPagerAdapter.PreviewViewHolder) viewHolder).scaleImage;
                if (scaleImageView != null && scaleImageView.getVisibility() == View.VISIBLE) {
                    scaleImageView.rotate();
                }
            }
            return;
        }
        ImageActions.rotate(this, entity, 90);
    }

    @Override
    public List<DataItem> getMainList() {
        // Set-as, settings and rename are offered only for entities that are neither video nor
        // SVG; details is always added, so the list has either 1 or 4 items.
        ImageEntity entity = resolveCurrentEntity();
        List<DataItem> list = new ArrayList<>();
        DataItem setAs = DataItem.create(ResourceIds3.setAs);
        DataItem settings = DataItem.create(ResourceIds3.settings);
        DataItem rename = DataItem.create(ResourceIds3.rename);
        if (!entity.isVideo() && !ImageFileUtils.isSvgEntity(entity)) {
            list.add(setAs);
            list.add(settings);
            list.add(rename);
        }
        list.add(DataItem.create(ResourceIds3.details));
        return list;
    }

    public void onStartClick(View v) {
        // The double-click guard runs first. Every button routed here, back included, is refused
        // with a toast while hasValidBucket is false.
        if (ViewUtil.isDoubleClick()) return;
        if (!hasValidBucket()) {
            ToastUtils.show(this, ResourceIds3.unsupportedAction);
            return;
        }
        int id = v.getId();
        if (id == ResourceIds2.backButton) {
            onBackPressed();
        } else if (id == ResourceIds2.moreButton) {
            List<ImageEntity> list = new ArrayList<>();
            list.add(resolveCurrentEntity());
            BaseSheetDialogFragment dialog = new ImageInfoDialog(this, list);
            dialog.setCallbacks(new ActionOptions(true));
            dialog.show(getSupportFragmentManager(), ImageInfoDialog.class.getName());
        } else if (id == ResourceIds2.settingsButton) {
            ImageActions.editImage(this, resolveCurrentEntity());
        } else if (id == ResourceIds2.sendButton) {
            ImageActions.shareImage(this, resolveCurrentEntity());
        } else if (id == ResourceIds2.playButton) {
            ImageActions.viewImage(this, resolveCurrentEntity());
        } else if (id == ResourceIds2.deleteButton) {
            // The delete button hands a one-item list holding the shown entity to
            // ImageActions.move.
            List<ImageEntity> list = new ArrayList<>(1);
            list.add(resolveCurrentEntity());
            ImageActions.move(this, list, null);
        } else if (id == ResourceIds2.optionsButton) {
            new MenuPopupWindow(this, this).show(v);
        }
    }

    private boolean hasValidBucket() {
        // True only when something is loaded and the first entity's bucket id is nonzero. Only
        // entities.get(0) is checked, so the answer is the same on every page.
        return entities != null && entities.size() != 0 && entities.get(0).getBucketId() != 0;
    }

    @Override
    public void onMenuItemClick(DataItem item, View anchor) {
        ImageEntity entity = resolveCurrentEntity();
        // The set-as entry calls attachImage and the settings entry calls setWallpaper; after a
        // rename, the info text is refreshed.
        if (item.getId() == ResourceIds3.setAs) {
            ImageActions.attachImage(this, entity);
        } else if (item.getId() == ResourceIds3.settings) {
            ImageActions.setWallpaper(this, entity);
        } else if (item.getId() == ResourceIds3.rename) {
            showRenameImageDialogSimple(resolveCurrentEntity(), result -> updateInfoText());
        } else if (item.getId() == ResourceIds3.details) {
            List<ImageEntity> list = new ArrayList<>();
            list.add(resolveCurrentEntity());
            BaseSheetDialogFragment dialog = new ImageInfoDialog(this, list);
            dialog.setCallbacks(new ActionOptions(true));
            dialog.show(getSupportFragmentManager(), ImageInfoDialog.class.getName());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;

        if (bottomPanel.getVisibility() == View.VISIBLE) {
            if (isLandscape) {
                enterFullScreenDefault();
            } else {
                clearLightStatusBar();
            }
        }
        updateTopBarVisibility();
    }

    /**
     * 更新状态栏的可见性
     */
    private void updateTopBarVisibility() {
        if (topBarView != null) {
            if (!isLandscape) {
                topBarView.setVisibility(View.VISIBLE);
            } else {
                topBarView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive full screen is re-entered each time the window regains focus.
        if (hasFocus) {
            enterImmersiveFullScreen();
        }
    }

    /**
     * Static, so one time of the last accepted rotate tap is shared by all instances of this
     * activity.
     */
    private static long lastClickTime = 0;

    public void toggleBottomPanel() {
        if (bottomPanel.getVisibility() != View.VISIBLE && hasValidBucket()) {
            bottomPanel.setVisibility(View.VISIBLE);
            controlBar.setVisibility(View.VISIBLE);
            if (isLandscape) {
                enterFullScreenDefault();
            } else {
                clearLightStatusBar();
            }
        } else {
            bottomPanel.setVisibility(View.GONE);
            controlBar.setVisibility(View.GONE);
            enterFullScreenDefault();
        }
    }
}
