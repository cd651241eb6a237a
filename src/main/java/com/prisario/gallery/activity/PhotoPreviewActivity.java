/*
 * Shows a full-screen, swipeable pager over a list of media entities read from DataCache, with top
 * and bottom bars that show the current item's date, time and note and offer rotate, favorite,
 * delete, edit, share and menu actions. onViewReady binds the views and then calls initData, which
 * sets up the ViewPager2 adapter and a page callback that keeps currentPosition, the info views
 * and video auto-play in step. Event-bus subscribers edit previewList in place and then re-sync
 * the pager and adapter, ending the screen when the list becomes empty. An idle timer, restarted
 * on each touch, can hand the screen to SlideShowHelper, and a back press pauses that slideshow.
 */
package com.prisario.gallery.activity;

import app.filepaths.SelectionManager2;
import app.filepaths.AlbumUtils;
import database.MediaDatabase;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.slide.viewpager.SlideTouchLayout;
import com.prisario.gallery.view.dragview.SlideUpLayout;
import com.lb.library.AndroidUtil;

import app.util.FileUtils;
import util.KeyboardUtils;
import util.SystemBarUtils;
import util.ToastUtils;

import event.CancelLockEvent;
import event.ActionEvent;
import event.DataDeleteEvent;
import event.DataInsertEvent;
import event.EventBus;
import event.AlbumChangeEvent;
import event.LockPrivateEvent;
import event.PrivacyChangeEvent;
import event.RotateImageEvent;
import event.SearchInsertEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import menu.DataItem;
import menu.ListPopup;
import menu.ImagePopupMenu;

import app.core.ViewUtil;
import util.DataCache;
import app.core.TimeFormatUtil;
import app.core.ImageFileUtils;
import app.core.ImageActions;
import app.core.GalleryConstants;
import app.core.AppPrefs;

import slide.SlideShowHelper;

import event.Subscribe;

import res.Layouts;
import res.Strings;
import app.ids.ViewIds;

import gallery.adapter.PreviewPagerAdapter;
import app.listener.ImageRotateListener;

import app.base.BaseDialog;

import callbacks.FolderCreateCallback;
import app.dialog.TextInputDialog;

import media.MediaIndexer;

import feedback.ClickFeedback;

import favorite.FavoriteManager;

import app.storage.PathPermissionHelper;

import download.SubtitleDownloadEvent;

import event.RefreshEvent;

public class PhotoPreviewActivity extends BaseActivity implements ListPopup.SelectListener {
    /**
     * Replaced in initData by the cached list. Event handlers below mutate it in place and then
     * call notifyDataSetChanged on previewAdapter, so the pager and this list must change
     * together.
     */
    private ArrayList previewList = new ArrayList();
    /**
     * Keeps its default of 15 unless keepScreenOn reads the system setting. scheduleHideControls
     * uses it as the upper bound on the idle delay.
     */
    private int screenOffTimeout = 15;
    // Starts the slideshow once after the idle delay, unless it was already left by the user
    private final Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            if (!PhotoPreviewActivity.isControlsHidden(PhotoPreviewActivity.this)) {
                PhotoPreviewActivity.enterSlideShowOf(PhotoPreviewActivity.this);
                PhotoPreviewActivity.setControlsHidden(PhotoPreviewActivity.this, true);
            }
        }
    };
    /**
     * Posts to the main looper, so hideControlsTask runs on the UI thread. Pending posts are
     * removed in enterSlideShow, on focus loss and in onDestroy.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView dateText;
    private GroupEntity groupEntity;
    private TextView nameText;
    /**
     * Set only to true in this class, either by hideControlsTask or by exitSlideShow. Once it is
     * set, later idle timeouts no longer start the slideshow.
     */
    private boolean controlsHidden;
    private View rotateView;
    /**
     * Read from the "updata_video" extra. When true, onDataInsert accepts inserts even from
     * another bucket.
     */
    private boolean updateVideo;
    private PreviewPagerAdapter previewAdapter;
    /**
     * Index into previewList. findCurrentEntity re-reads it from the pager and clamps it. It can
     * be -1 after initData if the preview_position entity is not in the list.
     */
    private int currentPosition;
    private ViewPager2 viewPager;
    /**
     * Non-null switches the screen into selection mode: the bottom bar and the rotate, favorite
     * and detail buttons are hidden, the select toggle is shown, and the idle timer is disabled.
     */
    private SelectionManager2 pictureSelector;
    /**
     * Taken from the "is_slide" extra. It starts the slideshow at once and stops tryPlayVideo from
     * opening the player.
     */
    private boolean isSlide;
    /**
     * Set in initData only from the first list item. It picks the detail screen and gates the lock
     * events and onDataInsert.
     */
    private boolean isPrivate;
    private View favoriteView;
    private View detailView;
    private View selectView;
    private TextView timeText;
    private boolean videoAutoPlay;
    private ViewGroup topLayout;
    private ViewGroup bottomLayout;
    private SlideShowHelper slideHelper;

    /**
     * These static accessors let the anonymous Runnable and the SlideUpLayout callback read and
     * change private state through an activity reference.
     */
    static boolean isControlsHidden(PhotoPreviewActivity activity) {
        return activity.controlsHidden;
    }

    static boolean isPrivateMode(PhotoPreviewActivity activity) {
        return activity.isPrivate;
    }

    static PreviewPagerAdapter getPreviewAdapter(PhotoPreviewActivity activity) {
        return activity.previewAdapter;
    }

    static int getCurrentPosition(PhotoPreviewActivity activity) {
        return activity.currentPosition;
    }

    static ViewPager2 getViewPager(PhotoPreviewActivity activity) {
        return activity.viewPager;
    }

    static void setControlsHidden(PhotoPreviewActivity activity, boolean controlsHidden) {
        activity.controlsHidden = controlsHidden;
    }

    static void setCurrentPosition(PhotoPreviewActivity activity, int currentPosition) {
        activity.currentPosition = currentPosition;
    }

    static void refreshPreviewInfo(PhotoPreviewActivity activity) {
        activity.updateInfoViews();
    }

    static ImageEntity getEntityOf(PhotoPreviewActivity activity) {
        return activity.findCurrentEntity();
    }

    static void playCurrentVideo(PhotoPreviewActivity activity) {
        activity.tryPlayVideo();
    }

    static void enterSlideShowOf(PhotoPreviewActivity activity) {
        activity.enterSlideShow();
    }

    /**
     * Returns early on an empty list. Otherwise findCurrentEntity supplies the entity and also
     * re-syncs currentPosition from the pager before the bars are refreshed.
     */
    private void updateInfoViews() {
        if (previewList.size() == 0) {
            return;
        }

        ImageEntity imageEntity = findCurrentEntity();
        boolean showHud = pictureSelector == null;

        // Rotate is offered only outside selection mode and only for still images that are neither
        // GIF nor SVG, checked on the entity.
        rotateView.setVisibility(showHud && imageEntity.isImage() && !(ImageFileUtils.isGifEntity(imageEntity) || ImageFileUtils.isSvgEntity(imageEntity)) ? View.VISIBLE : View.GONE);
        favoriteView.setSelected(imageEntity.isFavorite() ^ true);

        long modifiedAt = imageEntity.getDateTaken();
        // A taken date of 0 means no timestamp, so both fields are cleared instead of formatting
        // zero.
        if (modifiedAt != 0) {
            dateText.setText(TimeFormatUtil.formatDate(imageEntity.getDateTaken()));
            timeText.setText(TimeFormatUtil.formatTime(imageEntity.getDateTaken()));
        } else {
            dateText.setText("");
            timeText.setText("");
        }

        if (!TextUtils.isEmpty(imageEntity.getNote())) {
            nameText.setText(imageEntity.getNote());
        } else {
            nameText.setText("");
        }

        if (pictureSelector != null) {
            selectView.setSelected(pictureSelector.isSelected(imageEntity));
        }
        // Video edit is shown only for non-image entities that are not private.
        bottomLayout.findViewById(ViewIds.preview_video_edit).setVisibility(imageEntity.isImage() || imageEntity.isPrivacy() ? View.GONE : View.VISIBLE);
        // Unlike the rotate check, this one tests the GIF and SVG types by path.
        bottomLayout.findViewById(ViewIds.preview_image_edit).setVisibility(imageEntity.isImage() && !(ImageFileUtils.isGifPath(imageEntity.getPath()) || ImageFileUtils.isSvgPath(imageEntity.getPath())) ? View.VISIBLE : View.GONE);
    }

    /**
     * Must run after onViewReady has bound viewPager, the bar views and slideHelper, because every
     * step below uses them. A null or empty cached list ends the activity before any of that is
     * touched.
     */
    private void initData() {
        previewList = (ArrayList) DataCache.get("preview_data", false);
        if (previewList == null || previewList.isEmpty()) {
            AndroidUtil.end(this);
            return;
        }
        videoAutoPlay = AppPrefs.getInstance().isAutoPlayVideo();
        pictureSelector = (SelectionManager2) DataCache.get("picture_selector", false);
        groupEntity = getIntent().getParcelableExtra("group_entity");
        isSlide = getIntent().getBooleanExtra("is_slide", false);
        updateVideo = getIntent().getBooleanExtra("updata_video", false);
        // The entity is found by indexOf, so equals decides the match. If the extra is missing,
        // the pager starts at 0; if it is present but not found, currentPosition becomes -1.
        ImageEntity imageEntity = (ImageEntity) getIntent().getParcelableExtra("preview_position");
        if (imageEntity != null) {
            currentPosition = previewList.indexOf(imageEntity);
        }

        keepScreenOn();

        previewAdapter = new PreviewPagerAdapter(this, previewList, new ImageRotateListener() {
            @Override
            public void onRotateRequested(int degrees) {
                // Pager rotate requests always act on the entity the pager currently shows.
                ImageActions.rotate(PhotoPreviewActivity.this, findCurrentEntity(), degrees);
            }

            @Override
            public void onReleaseRequested() {
            }
        });
        viewPager.setAdapter(previewAdapter);
        viewPager.setCurrentItem(currentPosition, false);

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(final int position) {
                // The old index is captured before currentPosition is overwritten. The refresh of
                // the old page is posted so it runs after this callback returns. For example, a
                // swipe from 3 to 4 refreshes item 3 later and makes 4 current now.
                final int lastPosition = currentPosition;
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        previewAdapter.refreshItem(lastPosition);
                    }
                });
                currentPosition = position;
                updateInfoViews();
                tryPlayVideo();
            }
        });

        // Privacy is judged from the first item only. Delete is swapped for restore and favorite
        // is hidden for the whole session.
        if (previewList != null && previewList.size() > 0 && ((ImageEntity) previewList.get(0)).isPrivacy()) {
            findViewById(ViewIds.preview_delete).setVisibility(View.GONE);
            findViewById(ViewIds.preview_restore).setVisibility(View.VISIBLE);
            favoriteView.setVisibility(View.GONE);
            isPrivate = true;
        }

        if (isSlide) {
            enterSlideShow();
        } else {
            showControls();
            if (pictureSelector != null) {
                rotateView.setVisibility(View.GONE);
                favoriteView.setVisibility(View.GONE);
                detailView.setVisibility(View.GONE);
                selectView.setVisibility(View.VISIBLE);
            } else {
                // Auto-play is tried only outside selection mode. The slideshow branch skips it
                // because isSlide blocks playback anyway.
                tryPlayVideo();
            }
        }

        // The page callback was registered after setCurrentItem, so the first page never went
        // through onPageSelected and needs this explicit refresh.
        updateInfoViews();
    }


    /**
     * Returns true when there is no group. Otherwise it compares the bucket id derived from the
     * group's path with the first entity's bucket id. An empty list yields false.
     */
    private boolean isSameBucket(List list) {
        if (groupEntity == null) {
            return true;
        }
        if (list.size() > 0) {
            ImageEntity imageEntity = (ImageEntity) list.get(0);
            return MediaDatabase.bucketIdOf(groupEntity.getPath()) == imageEntity.getBucketId();
        }

        return false;
    }

    /**
     * Called by SlideShowHelper with the entity it reached. It jumps the pager there without
     * animation and brings the bars back.
     */
    private void selectEntity(ImageEntity zoomOut) {
        currentPosition = previewList.indexOf(zoomOut);
        viewPager.setCurrentItem(currentPosition, false);
        showControls();
    }

    /**
     * Never returns null: an empty list yields a new blank entity. The pager index is clamped into
     * range; for example, index 5 over a 3-item list gives item 2, and currentPosition becomes 2.
     */
    private ImageEntity findCurrentEntity() {
        if (previewList == null || previewList.isEmpty()) {
            return new ImageEntity();
        }
        currentPosition = viewPager.getCurrentItem();
        if (currentPosition < 0) {
            currentPosition = 0;
        } else if (currentPosition >= previewList.size()) {
            currentPosition = previewList.size() - 1;
        }
        return (ImageEntity) previewList.get(currentPosition);
    }

    /**
     * Uses currentPosition directly, not the pager. Any exception, such as an out-of-range index,
     * is printed and playback is skipped. A video is handed to MediaIndexer with the whole list
     * before the player screen opens.
     */
    private void tryPlayVideo() {
        try {
            final ImageEntity imageEntity = (ImageEntity) previewList.get(currentPosition);
            if (!isSlide && !slideHelper.isRunning() && videoAutoPlay && !imageEntity.isImage() && MediaIndexer.getInstance().getPlayState().getMode() != 2) {
                MediaIndexer.getInstance().playVideo(previewList, imageEntity, 0);
                OldVideoPlayActivity.open(this, imageEntity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showRenameDialog() {
        // The entity is captured when the dialog opens, so swiping while the dialog is up does not
        // change which file gets renamed.
        final ImageEntity imageEntity = findCurrentEntity();
        final BaseDialog dialog = new TextInputDialog(this, new FolderCreateCallback() {

            @Override
            public void onInit(EditText editText) {
                editText.setText(FileUtils.getFileName(imageEntity.getPath()));
                editText.setHint(imageEntity.isImage() ? Strings.hint_image_name : Strings.hint_video_name);
                editText.setSelectAllOnFocus(true);
                KeyboardUtils.showSoftInput(editText, PhotoPreviewActivity.this);
            }

            @Override
            public void onConfirm(Dialog dialog, String value) {
                // A blank or whitespace-only name shows a toast and leaves the dialog open. The
                // dialog closes only when rename reports true.
                if (TextUtils.isEmpty(value.trim())) {
                    ToastUtils.show(PhotoPreviewActivity.this, getString(Strings.name_empty));
                } else if (ImageActions.rename(PhotoPreviewActivity.this, imageEntity, value, null, changed -> onChanged(changed))) {
                    dialog.dismiss();
                }
            }

            private void onChanged(boolean changed){
                refreshPreviewInfo(PhotoPreviewActivity.this);
            }
        });
        // A failure to show the dialog is printed and otherwise ignored.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void keepScreenOn() {
        // Applies only when auto-slide is enabled or the screen started in slideshow mode. Window
        // flag 128 is the same flag enterSlideShow adds and exitSlideShow clears.
        if (AppPrefs.getInstance().isAutoSlide() || isSlide) {
            getWindow().addFlags(128);
            try {
                // If the system setting is missing, the exception is printed and the default of 15
                // stays.
                screenOffTimeout = Settings.System.getInt(getContentResolver(), "screen_off_timeout");
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private void showControls() {
        // In selection mode only the top bar comes back.
        bottomLayout.setVisibility(pictureSelector != null ? View.GONE : View.VISIBLE);
        topLayout.setVisibility(View.VISIBLE);
        clearLightStatusBar();
    }

    private void enterSlideShow() {
        getWindow().addFlags(128);
        // The helper is prepared with the list and the current entity before it starts, so the
        // show begins at the page being viewed.
        slideHelper.prepare(previewList, findCurrentEntity());
        slideHelper.start();
        topLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        // Any pending idle task is dropped so it cannot fire again while the show runs.
        handler.removeCallbacks(hideControlsTask);
    }

    // Restarts the idle timer, capped by the system screen-off timeout
    private void scheduleHideControls() {
        if (AppPrefs.getInstance().isAutoSlide() && pictureSelector == null) {
            handler.removeCallbacks(hideControlsTask);
            int value = GalleryConstants.autoSlideTime;
            // The smaller of the configured seconds times 1000 and screenOffTimeout wins. For
            // example, autoSlideTime 5 gives 5000; with screenOffTimeout 30000 the delay is 5000,
            // and with 3000 it is 3000.
            long delay = value * 1000 > screenOffTimeout ? screenOffTimeout : value * 1000L;
            handler.postDelayed(hideControlsTask, delay);
        }
    }

    @Override
    protected void onViewReady(View view, Bundle bundle) {
        SystemBarUtils.makeTranslucent(this);
        SystemBarUtils.setStatusBarLight(this, false);
        findViewById(ViewIds.preview_back).setOnClickListener(this::onStartClick);
        rotateView = findViewById(ViewIds.preview_rotate);
        rotateView.setOnClickListener(this::onStartClick);
        favoriteView = findViewById(ViewIds.preview_favorite);
        favoriteView.setOnClickListener(this::onStartClick);
        detailView = findViewById(ViewIds.preview_detail);
        detailView.setOnClickListener(this::onStartClick);
        selectView = findViewById(ViewIds.preview_select);
        selectView.setOnClickListener(this::onStartClick);
        dateText = (TextView) findViewById(ViewIds.preview_date);
        timeText = (TextView) findViewById(ViewIds.preview_time);
        nameText = (TextView) findViewById(ViewIds.preview_title);
        findViewById(ViewIds.preview_delete).setOnClickListener(this::onStartClick);
        findViewById(ViewIds.preview_restore).setOnClickListener(this::onStartClick);
        findViewById(ViewIds.preview_video_edit).setOnClickListener(this::onStartClick);
        findViewById(ViewIds.preview_image_edit).setOnClickListener(this::onStartClick);
        findViewById(ViewIds.preview_share).setOnClickListener(this::onStartClick);
        findViewById(ViewIds.preview_tool).setOnClickListener(this::onStartClick);
        findViewById(ViewIds.preview_more).setOnClickListener(this::onStartClick);
        SlideTouchLayout slideTouchLayout = (SlideTouchLayout) findViewById(ViewIds.preview_slide_touch);
        // The slideshow reports each entity it reaches through selectEntity, which keeps the pager
        // in step with the show.
        slideHelper = new SlideShowHelper(this, slideTouchLayout, entity -> selectEntity(entity));
        viewPager = (ViewPager2) findViewById(ViewIds.preview_pager);

        SlideUpLayout slideUpLayout = (SlideUpLayout) findViewById(ViewIds.preview_slide_up);
        // Sliding back closes the screen. The info gesture opens the private or normal detail
        // screen, based on isPrivate.
        slideUpLayout.setListener(new SlideUpLayout.Callback() {
            @Override
            public void onSlideBack() {
                finish();
            }

            @Override
            public void showInfoDialog() {
                if (isPrivateMode(PhotoPreviewActivity.this)) {
                    DetailPrivacyActivity.open(PhotoPreviewActivity.this, getEntityOf(PhotoPreviewActivity.this));
                } else {
                    DetailPreviewActivity.open(PhotoPreviewActivity.this, getEntityOf(PhotoPreviewActivity.this));
                }
            }
        });
        slideUpLayout.setScrollTargets(findViewById(ViewIds.preview_background), viewPager);
        topLayout = (ViewGroup) findViewById(ViewIds.preview_top_bar);
        bottomLayout = (ViewGroup) findViewById(ViewIds.preview_bottom_bar);
        // The top and bottom bars are linked so they follow the slide gesture.
        slideUpLayout.addLinkedView(topLayout);
        slideUpLayout.addLinkedView(bottomLayout);
        initData();
    }

    @Override
    protected int getLayoutId() {
        return Layouts.activity_photo_preview;
    }

    @Override
    protected boolean shouldApplyTheme() {
        return false;
    }

    protected boolean isFullscreenMode() {
        return true;
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    /**
     * Every touch restarts the idle timer before dispatch. An exception from the normal dispatch
     * is swallowed and the event is reported as not consumed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        scheduleHideControls();
        try {
            return super.dispatchTouchEvent(motionEvent);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Marks the controls hidden so a pending or later hideControlsTask will not re-enter the
     * slideshow. The bars are not shown again here.
     */
    public void exitSlideShow() {
        getWindow().clearFlags(128);
        slideHelper.pause();
        controlsHidden = true;
    }

    /**
     * Built fresh from the current entity each time the popup asks for it. For example, a private
     * JPEG with an original path gives: slideshow, set as, export, open with, move to, restore.
     */
    public List getMenuItems() {
        ImageEntity imageEntity = findCurrentEntity();
        List arrayList = new ArrayList();
        if (!imageEntity.isPrivacy()) {
            arrayList.add(DataItem.create(Strings.copy_to));
            arrayList.add(DataItem.create(Strings.move_to));
        }
        if (imageEntity.isImage() && !imageEntity.isPrivacy()) {
            arrayList.add(DataItem.create(Strings.image_action));
        }
        arrayList.add(DataItem.create(Strings.slideshow));
        if (!imageEntity.isPrivacy()) {
            arrayList.add(DataItem.create(Strings.rename));
        }
        if (imageEntity.isImage() && !(ImageFileUtils.isGifEntity(imageEntity) || ImageFileUtils.isSvgEntity(imageEntity))) {
            arrayList.add(DataItem.create(Strings.set_as));
            arrayList.add(DataItem.create(Strings.image_export));
        }
        arrayList.add(DataItem.create(Strings.open_with));
        if (imageEntity.isPrivacy()) {
            if (TextUtils.isEmpty(imageEntity.getOriginalPath())) {
                arrayList.add(DataItem.create(Strings.restore_to));
            } else {
                arrayList.add(DataItem.create(Strings.move_to));
                arrayList.add(DataItem.create(Strings.restore));
            }
        }
        return arrayList;
    }

    @Subscribe
    public void onCancelLock(CancelLockEvent event) {
        if (isPrivate) {
            finish();
        }
    }

    @Subscribe
    public void onDataChange(ActionEvent event) {
        int type = event.type;
        if (type == 3) {
            previewAdapter.notifyDataSetChanged();
        }
        if (type == 8 || type == 10 || type == 7 || type == 6 || (type == 4 && groupEntity != null) || (type == 1 && groupEntity != null && groupEntity.getAlbumId() == 2)) {
            // For type 4 with album id 2, 14, 6 or 3, nothing is removed, but the empty check and
            // the refresh below still run.
            if (type != 4 || (groupEntity.getAlbumId() != 2 && groupEntity.getAlbumId() != 14 && groupEntity.getAlbumId() != 6 && groupEntity.getAlbumId() != 3)) {
                int currentItem = viewPager.getCurrentItem();
                if (previewList.size() <= 0 || currentItem < 0 || currentItem >= previewList.size()) {
                    return;
                }
                previewList.remove(currentItem);
            }
            if (previewList.size() == 0) {
                // When the last item is gone, an AlbumChangeEvent is posted unless the group is a
                // system bucket, and then the screen ends.
                if (groupEntity == null || !AlbumUtils.isSystemBucket(groupEntity)) {
                    EventBus.getInstance().post(new AlbumChangeEvent());
                }
                AndroidUtil.end(this);
                return;
            }
            if (currentPosition > 0) {
                viewPager.setCurrentItem(currentPosition, false);
            }
            previewAdapter.notifyDataSetChanged();
            updateInfoViews();
        }
        ImageEntity imageEntity = event.getEntity();
        // Inserts the new entity before the current one, with the index clamped to 0..size, and
        // then moves forward. For example, with current 2 the new item goes to 2, the old item
        // shifts to 3, and the pager stays on it at 3.
        if (type == 5 && groupEntity == null && imageEntity != null) {
            if (currentPosition < 0) {
                currentPosition = 0;
            }
            if (currentPosition > previewList.size()) {
                currentPosition = previewList.size();
            }
            previewList.add(currentPosition, imageEntity);
            currentPosition = currentPosition + 1;
            previewAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(currentPosition, false);
        }
    }

    @Subscribe
    public void onDataDelete(DataDeleteEvent event) {
        // The current entity is remembered before removal and found again by indexOf. For example,
        // in [a,b,c,d] viewing c, deleting a moves currentPosition to 1. If c itself is deleted,
        // the old index 2 is kept and now shows d.
        List deleted = event.getEntities();
        if (previewList != null) {
            ImageEntity imageEntity = (ImageEntity) previewList.get(currentPosition);
            previewList.removeAll(deleted);
            if (previewList.size() == 0) {
                AndroidUtil.end(this);
                return;
            }
            int index = previewList.indexOf(imageEntity);
            if (index >= 0) {
                currentPosition = index;
            }
            if (currentPosition > 0) {
                viewPager.setCurrentItem(currentPosition, false);
            }
            previewAdapter.notifyDataSetChanged();
            updateInfoViews();
        }
    }

    @Subscribe
    public void onDataInsert(DataInsertEvent event){
        // This check compares with the group's own bucket id. isSameBucket instead derives an id
        // from the group path.
        boolean fromSameBucket = groupEntity != null && !event.getEntities().isEmpty()
                && ((ImageEntity) event.getEntities().get(0)).getBucketId() == groupEntity.getBucketId();
        // The insert is kept if the bucket matches and the preview is not private, or if
        // updateVideo is set, or if fromSameBucket holds.
        if ((!isSameBucket(event.getEntities()) || isPrivate) && !updateVideo && !fromSameBucket) return;
        if (previewList == null) return;
        ImageEntity previous = (ImageEntity) previewList.get(currentPosition);
        // New entities are prepended and the previous item is found again, so the view does not
        // jump. For example, current 2 plus 3 inserts becomes 5.
        previewList.addAll(0, event.getEntities());
        int index = previewList.indexOf(previous);
        if (index >= 0) currentPosition = index;
        previewAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(currentPosition, false);
    }

    @Subscribe
    public void onLockPrivate(LockPrivateEvent event) {
        if (isPrivate) {
            LockActivity.launch(this);
        }
    }

    @Subscribe
    public void onPrivacyChange(PrivacyChangeEvent event) {
        if (!previewList.isEmpty()) {
            previewList.remove(viewPager.getCurrentItem());
        }
        if (previewList.size() == 0) {
            AndroidUtil.end(this);
            return;
        }
        if (currentPosition > 0) {
            viewPager.setCurrentItem(currentPosition, false);
        }
        previewAdapter.notifyDataSetChanged();
        updateInfoViews();
    }

    @Subscribe
    public void onRotateImage(RotateImageEvent event) {
        ImageActions.rotate(this, findCurrentEntity(), event.degree);
    }

    @Subscribe
    public void onSearchInsert(SearchInsertEvent event) {
        if (!event.getEntities().isEmpty() && previewList != null) {
            previewList.addAll(0, event.getEntities());
            currentPosition += event.getEntities().size();
            previewAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(currentPosition, false);
        }
    }

    @Subscribe
    public void onSubtitleDownloadResult(SubtitleDownloadEvent event) {
        // Finds the playing entity in the list by equals and checks that the path matches ignoring
        // case. It then copies the subtitle path onto the list's entity, so later playback from
        // this list carries it.
        ImageEntity imageEntity = MediaIndexer.getInstance().getPlayingEntity();
        int indexOf = previewList.indexOf(imageEntity);
        if (indexOf > -1 && ((ImageEntity) previewList.get(indexOf)).getPath().equalsIgnoreCase(imageEntity.getPath())) {
            ((ImageEntity) previewList.get(indexOf)).setSubtitlePath(imageEntity.getSubtitlePath());
        }
    }

    @Subscribe
    public void onVideoSubtitleChange(RefreshEvent event) {
        // Applies the same subtitle sync as the download handler, but triggered by a RefreshEvent.
        ImageEntity imageEntity = MediaIndexer.getInstance().getPlayingEntity();
        int indexOf = previewList.indexOf(imageEntity);
        if (indexOf > -1 && ((ImageEntity) previewList.get(indexOf)).getPath().equalsIgnoreCase(imageEntity.getPath())) {
            ((ImageEntity) previewList.get(indexOf)).setSubtitlePath(imageEntity.getSubtitlePath());
        }
    }

    @Override
    public void onItemClick(DataItem menuItem, View view) {
        ImageEntity imageEntity = findCurrentEntity();
        if (menuItem.getTitleId() == Strings.copy_to) {
            List arrayList = new ArrayList(1);
            arrayList.add(imageEntity);
            MoveToAlbumActivity.launch(this, arrayList, false);
        } else if (menuItem.getTitleId() == Strings.move_to) {
            List arrayList = new ArrayList(1);
            arrayList.add(imageEntity);
            // A normal entity goes to the album picker as a move. A private entity goes to the
            // private-album picker instead.
            if (!imageEntity.isPrivacy()) {
                MoveToAlbumActivity.launch(this, arrayList, true);
                return;
            }
            MoveToPrivacyAlbumActivity.start(this, arrayList);
        } else if (menuItem.getTitleId() == Strings.image_action) {
            ArrayList arrayList2 = new ArrayList();
            arrayList2.add(imageEntity);
            ImageActions.collageOrEdit(this, arrayList2);
        } else if (menuItem.getTitleId() == Strings.slideshow) {
            enterSlideShow();
        } else if (menuItem.getTitleId() == Strings.rename) {
            showRenameDialog();
        } else if (menuItem.getTitleId() == Strings.set_as) {
            ImageActions.attachImage(this, imageEntity);
        } else if (menuItem.getTitleId() == Strings.image_export) {
            List exportList = new ArrayList(1);
            exportList.add(imageEntity);
            ImageActions.export(this, exportList, null);
        } else if (menuItem.getTitleId() == Strings.open_with) {
            ImageActions.viewImage(this, imageEntity);
        } else if (menuItem.getTitleId() == Strings.restore) {
            List arrayList = new ArrayList(1);
            arrayList.add(imageEntity);
            // On success, the PrivacyChangeEvent makes this activity's own onPrivacyChange remove
            // the item from the pager.
            if (FavoriteManager.getInstance().moveToPrivacy(arrayList, "")) {
                ToastUtils.show(this, getString(Strings.restore_count, Integer.valueOf(1)));
                EventBus.getInstance().post(new PrivacyChangeEvent());
            }
        } else if (menuItem.getTitleId() != Strings.restore_to) {
        } else {
            List arrayList = new ArrayList(1);
            arrayList.add(imageEntity);
            MoveToPrivacyAlbumActivity.start(this, arrayList);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These request codes match the PathPermissionHelper.requestAccess calls for video and image
        // editing. The edit is retried whatever resultCode is.
        if (requestCode == 2006) {
            ImageActions.cutVideo(this, (ImageEntity) previewList.get(viewPager.getCurrentItem()));
        } else if (requestCode == 2007) {
            ImageActions.editImage(this, findCurrentEntity());
        }
    }

    @Override
    public void onBackPressed() {
        if (slideHelper == null || !slideHelper.isRunning()) {
            super.onBackPressed();
        } else {
            exitSlideShow();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Relayout is needed only while the slideshow is running.
        if (slideHelper != null && slideHelper.isRunning()) {
            slideHelper.relayout();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops any pending idle task so it cannot enter the slideshow after the activity is
        // destroyed.
        handler.removeCallbacks(hideControlsTask);
        super.onDestroy();
    }

    public void onStartClick(View view) {
        // Rapid repeat taps are ignored. An empty list shows a toast and closes the screen before
        // any entity is used.
        if (ViewUtil.isDoubleClick()) {
            return;
        }
        if (previewList.isEmpty()) {
            ToastUtils.show(this, Strings.file_not_found);
            finish();
            return;
        }
        ImageEntity imageEntity = findCurrentEntity();
        if (imageEntity == null) {
            ToastUtils.show(this, Strings.file_not_found);
            return;
        }
        int id = view.getId();
        if (id == ViewIds.preview_back) {
            onBackPressed();
        } else if (id == ViewIds.preview_rotate) {
            ImageActions.rotate(this, imageEntity, 90);
        } else if (id == ViewIds.preview_favorite) {
            ClickFeedback.getInstance().perform(view);
            // The entity is fetched again; the toggle first mirrors its current isFavorite value,
            // and then markPrivate is called with the negated value.
            imageEntity = findCurrentEntity();
            List arrayList = new ArrayList(1);
            arrayList.add(imageEntity);
            favoriteView.setSelected(imageEntity.isFavorite());
            ImageActions.markPrivate(this, arrayList, !imageEntity.isFavorite());
        } else if (id == ViewIds.preview_detail) {
            if (isPrivate) {
                DetailPrivacyActivity.open(this, findCurrentEntity());
            } else {
                DetailPreviewActivity.open(this, findCurrentEntity());
            }
        } else if (id == ViewIds.preview_select) {
            boolean z = !selectView.isSelected();
            if (pictureSelector != null) {
                pictureSelector.setSelected(findCurrentEntity(), z);
            }
            selectView.setSelected(z);
        } else if (id == ViewIds.preview_tool) {
            ImageActions.collageOrEdit(this, new ArrayList<>(Collections.singletonList(findCurrentEntity())));
        } else if (id == ViewIds.preview_delete) {
            List arrayList = new ArrayList(1);
            arrayList.add(imageEntity);
            // When the last remaining item is being deleted, setDialogEnabled(false) is called
            // before the move.
            if (previewList.size() == 1) {
                setDialogEnabled(false);
            }
            ImageActions.move(this, arrayList, null);
        } else if (id == ViewIds.preview_restore) {
            List arrayList = new ArrayList(1);
            arrayList.add(imageEntity);
            ImageActions.relocateFiles(this, arrayList, null);
        } else if (id == ViewIds.preview_video_edit) {
            // Below API 30, or with all-files access, the edit runs at once. Otherwise access is
            // requested with code 2006, and onActivityResult retries the edit.
            if (Build.VERSION.SDK_INT < 30 || Environment.isExternalStorageManager()) {
                ImageActions.cutVideo(this, imageEntity);
            } else {
                PathPermissionHelper.requestAccess(this, 2006);
            }
        } else if (id == ViewIds.preview_image_edit) {
            if (Build.VERSION.SDK_INT < 30 || Environment.isExternalStorageManager()) {
                ImageActions.editImage(this, imageEntity);
            } else {
                PathPermissionHelper.requestAccess(this, 2007);
            }
        } else if (id == ViewIds.preview_share) {
            List arrayList = new ArrayList(1);
            arrayList.add(imageEntity);
            ImageActions.shareImages(this, arrayList);
        } else if (id == ViewIds.preview_more) {
            // The popup gets getMenuItems as a supplier and this activity as listener, so choices
            // arrive in onItemClick.
            new ImagePopupMenu(this, this::getMenuItems, this).show(view);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean z) {
        super.onWindowFocusChanged(z);
        if (z) {
            if (slideHelper != null && !slideHelper.isRunning()) {
                scheduleHideControls();
            }
        } else {
            handler.removeCallbacks(hideControlsTask);
        }
    }
}
