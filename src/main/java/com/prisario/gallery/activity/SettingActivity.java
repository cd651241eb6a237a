/*
 * Runs the gallery settings screen. It binds each switch and option row to values held in
 * AppPrefs, SettingsManager and the static flags in GalleryConstants. Every click goes through
 * onClick. There, a switch flips its selected state, writes the new value to the stores and
 * sometimes posts an EventBus event. The activity is also a Runnable: on a BackgroundExecutor
 * thread it loads the image list from FavoriteManager, then shows that list's total size on the UI
 * thread. Three flags are recorded when the screen is set up and compared again in onDestroy, so
 * events that need to reach other screens are posted once, on exit, and only for values that
 * changed.
 */
package com.prisario.gallery.activity;

import app.core.AppPrefs;
import app.core.GalleryConstants;
import app.core.ImageActions;
import app.core.TimeFormatUtil;
import app.core.ViewUtil;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.dialog.ColorOptionDialog;
import app.dialog.ColorSchemeDialog;
import app.dialog.CountInputDialog;
import app.dialog.IntervalPickerDialog;
import app.dialog.MessageDialog;
import app.dialog.StoragePermissionDialog;
import app.dialog.StyleOptionDialog;
import app.dialog.ThemeChooserDialog;
import app.dialog.ThemeDialog;
import app.dialog.ThumbnailOptionDialog;
import app.dialog.TimerDialog;

import app.filepaths.AdManager;
import app.ids.LayoutIds;
import resources.MenuIds;
import app.ids.StringIds;
import app.ids.ViewIds;
import app.storage.PathPermissionHelper;
import app.theme.ColorTheme;
import theme.ThemeNames;

import util.BackgroundExecutor;

import app.theme.ThemeColors;
import app.theme.ThemeManager;

import style.StyleNames;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.video.play.view.VideoOverlayView;
import com.prisario.privacy.PrivacyPolicyActivity;
import com.lb.library.AndroidUtil;

import media.MediaIndexer;
import playback.ModeLabels;
import app.settings.SettingsManager;

import app.util.FileUtils;
import util.ScreenUtils;
import util.ToastUtils;

import app.promo.PromoManager;

import java.util.List;

import task.TaskScheduler;

import event.ActionEvent;
import event.AlbumDataChangeEvent;
import event.EventBus;
import event.LimitChangeEvent;
import event.SDLogoChangeEvent;
import event.PrivacyTabHiddenEvent;

import favorite.FavoriteManager;

import policy.PolicyBuilder;

import notifier.ChangeNotifier;

import prefs.PreferenceManager;
import prefs.RatioProvider;

import security.SecurityManager;

import refresh.ActivityRefresher;

import device.DeviceChecker;

/**
 * Acts as the click listener for every row and switch, as the background task that reloads the
 * image list, and as a PromoManager change listener. The listener is registered in initListeners
 * and removed in onDestroy.
 */
public class SettingActivity extends BaseGalleryActivity implements View.OnClickListener, Runnable, ChangeNotifier.Listener {
    /**
     * Latest list loaded by run(), or null until the first background load has finished. The
     * trash-clear action and deleteExpired both work on this list.
     */
    private List<ImageEntity> imageList;
    private ScrollView scrollView;
    private LinearLayout videoCountLayout;
    private LinearLayout trashClearLayout;
    private ImageView showAddressSwitch;
    private ImageView hidePicSwitch, hidePrivacyTabSwitch, sdLogoSwitch, autoPlayVideoSwitch, resumePlaybackSwitch,
            autoRotateSwitch, loopPlaySwitch, storagePermissionSwitch, autoSlideSwitch, useEnglishSwitch, securitySwitch,
            securityBadge, slideExcludeVideoSwitch, slideExcludeGifSwitch, autoPlayGifSwitch, maxBrightnessSwitch,
            permissionDialogSwitch, previewSwitch;
    private TextView themeText, pathText, trashTimeText, trashSizeText, overlayModeText, playModeText, intervalText,
            slideModeText, slideAnimText, imageCountText, videoCountText, promoBadge;
    /**
     * Values of GalleryConstants.hidePic, hidePrivacyTab and showSdLogo as they were when
     * initSettings ran. onDestroy compares them with the current values to decide which change
     * events to post.
     */
    private boolean oldHidePic, oldHidePrivacyTab, oldShowSdLogo;

    /**
     * Launches this screen. A plain startActivity is used, so it works from any Context that can
     * start activities.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, SettingActivity.class));
    }

    /**
     * Passes the new theme colours to the TaskScheduler singleton so that its progress, accent,
     * divider and icon colours match this screen.
     */
    @Override
    public void onSkinChanged(final ThemeColors colors) {
        super.onSkinChanged(colors);
        // The cast assumes the theme system always delivers a ColorTheme. Any other ThemeColors
        // type would throw ClassCastException here.
        final ColorTheme theme = (ColorTheme) colors;
        TaskScheduler.getInstance()
                .setProgressDrawable(ViewUtil.createProgressDrawable(this))
                .setThemeColor(theme.getAccentColor())
                .setAccentColor(theme.getAccentColor())
                .setDividerColor(theme.getSeparatorColor())
                .setIconColor(theme.getIconColor());
    }

    /**
     * Looks up every view first, because initListeners and initSettings dereference these fields.
     * It then wires the listeners, fills in the current values and finally restores the scroll
     * position.
     */
    @Override
    protected void onViewReady(View rootView, Bundle savedInstanceState) {
        super.onViewReady(rootView, savedInstanceState);
        toolbarLayout.setTitle(getString(StringIds.settings_title));
        scrollView = findViewById(ViewIds.scroll_view);
        // On ChromeOS the vertical scroll bar of the settings list is turned off.
        if (isChromeOs(this)) {
            scrollView.setVerticalScrollBarEnabled(false);
        }
        videoCountLayout = findViewById(ViewIds.video_count_layout);
        trashClearLayout = findViewById(ViewIds.trash_clear_layout);
        hidePicSwitch = findViewById(ViewIds.hide_pic_switch);
        showAddressSwitch = rootView.findViewById(ViewIds.show_address_switch);
        hidePrivacyTabSwitch = findViewById(ViewIds.hide_privacy_tab_switch);
        sdLogoSwitch = findViewById(ViewIds.sd_logo_switch);
        // The SD logo option is only meaningful with at least two storage paths, so it is hidden
        // on single-storage devices and on ChromeOS.
        if (FileUtils.getStoragePaths(this).size() < 2 || isChromeOs(this)) {
            findViewById(ViewIds.sd_logo_layout).setVisibility(View.GONE);
        }
        autoPlayVideoSwitch = findViewById(ViewIds.auto_play_video_switch);
        previewSwitch = findViewById(ViewIds.preview_switch);
        resumePlaybackSwitch = findViewById(ViewIds.resume_playback_switch);
        autoRotateSwitch = findViewById(ViewIds.auto_rotate_switch);
        loopPlaySwitch = findViewById(ViewIds.loop_play_switch);
        maxBrightnessSwitch = findViewById(ViewIds.max_brightness_switch);
        permissionDialogSwitch = findViewById(ViewIds.permission_dialog_switch);
        autoPlayGifSwitch = findViewById(ViewIds.auto_play_gif_switch);
        storagePermissionSwitch = findViewById(ViewIds.storage_permission_switch);
        // Starts unselected. This switch only triggers a permission request and never reflects a
        // stored value.
        storagePermissionSwitch.setSelected(false);
        slideExcludeVideoSwitch = findViewById(ViewIds.slide_exclude_video_switch);
        slideExcludeGifSwitch = findViewById(ViewIds.slide_exclude_gif_switch);
        autoSlideSwitch = findViewById(ViewIds.auto_slide_switch);
        useEnglishSwitch = findViewById(ViewIds.use_english_switch);
        securitySwitch = findViewById(ViewIds.security_switch);
        securityBadge = findViewById(ViewIds.security_badge);
        themeText = findViewById(ViewIds.theme_text);
        pathText = findViewById(ViewIds.path_text);
        trashTimeText = findViewById(ViewIds.trash_time_text);
        intervalText = findViewById(ViewIds.interval_text);
        trashSizeText = findViewById(ViewIds.trash_size_text);
        overlayModeText = findViewById(ViewIds.overlay_mode_text);
        playModeText = findViewById(ViewIds.play_mode_text);
        slideModeText = findViewById(ViewIds.slide_mode_text);
        slideAnimText = findViewById(ViewIds.slide_anim_text);
        imageCountText = findViewById(ViewIds.image_count_text);
        videoCountText = findViewById(ViewIds.video_count_text);
        TextView mTextTextEdit = findViewById(ViewIds.promo_title);
        // Caps the promo title at half the screen width, so that the badge next to it keeps room
        // on narrow screens.
        mTextTextEdit.setMaxWidth(ScreenUtils.getScreenWidth(this) / 2);

        // The video count row is shown up front only when auto slide is already on. The auto-slide
        // switch in onClick then shows or hides it.
        if (AppPrefs.getInstance().isAutoSlide()) {
            videoCountLayout.setVisibility(View.VISIBLE);
        }
        promoBadge = findViewById(ViewIds.promo_badge);

        // Listeners are attached before initSettings. initSettings calls updateBadge and starts
        // the policy check, and both of these run against views that already exist.
        initListeners();
        initSettings();

        if (savedInstanceState != null) {
            // restore the scroll position saved as a fraction of the content height
            final float percent = savedInstanceState.getFloat("scrollPercent", 0);
            // Posted so the heights are measured after layout. This reverses the save formula. For
            // example, with a saved fraction of 0.5, content 2800 px and viewport 800 px, the list
            // scrolls to 2800*0.5-800 = 600.
            scrollView.post(() -> {
                int scrollHeight = scrollView.getHeight();
                int totalHeight = scrollView.getChildAt(0).getHeight();
                scrollView.scrollTo(0, (int) (totalHeight * percent - scrollHeight));
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.activity_setting;
    }

    /**
     * Routes every clickable row and switch to onClick and registers this activity with
     * PromoManager. The matching removeListener call is in onDestroy.
     */
    private void initListeners() {
        findViewById(ViewIds.slide_anim_layout).setOnClickListener(this);
        findViewById(ViewIds.trash_time_layout).setOnClickListener(this);
        trashClearLayout.setOnClickListener(this);
        findViewById(ViewIds.theme_layout).setOnClickListener(this);
        findViewById(ViewIds.interval_layout).setOnClickListener(this);
        findViewById(ViewIds.overlay_mode_layout).setOnClickListener(this);
        findViewById(ViewIds.play_mode_layout).setOnClickListener(this);
        findViewById(ViewIds.slide_mode_layout).setOnClickListener(this);
        findViewById(ViewIds.path_layout).setOnClickListener(this);
        findViewById(ViewIds.scan_image_layout).setOnClickListener(this);
        findViewById(ViewIds.scan_group_layout).setOnClickListener(this);
        findViewById(ViewIds.image_count_layout).setOnClickListener(this);
        videoCountLayout.setOnClickListener(this);
        showAddressSwitch.setOnClickListener(this);
        hidePicSwitch.setOnClickListener(this);
        hidePrivacyTabSwitch.setOnClickListener(this);
        sdLogoSwitch.setOnClickListener(this);
        autoRotateSwitch.setOnClickListener(this);
        autoPlayVideoSwitch.setOnClickListener(this);
        previewSwitch.setOnClickListener(this);
        resumePlaybackSwitch.setOnClickListener(this);
        loopPlaySwitch.setOnClickListener(this);
        permissionDialogSwitch.setOnClickListener(this);
        autoPlayGifSwitch.setOnClickListener(this);
        maxBrightnessSwitch.setOnClickListener(this);
        storagePermissionSwitch.setOnClickListener(this);
        slideExcludeVideoSwitch.setOnClickListener(this);
        slideExcludeGifSwitch.setOnClickListener(this);
        autoSlideSwitch.setOnClickListener(this);
        useEnglishSwitch.setOnClickListener(this);
        securitySwitch.setOnClickListener(this);
        findViewById(ViewIds.security_layout).setOnClickListener(this);
        findViewById(ViewIds.promo_layout).setOnClickListener(this);
        findViewById(ViewIds.feedback_layout).setOnClickListener(this);
        findViewById(ViewIds.consent_layout).setOnClickListener(this);
        findViewById(ViewIds.privacy_policy_layout).setOnClickListener(this);
        PromoManager.getInstance().addListener(this);
    }

    /**
     * 判断当前设备是否是 ChromeOS
     *
     * @return true 是Chrome os，false 非 Chrome OS
     */
    public static boolean isChromeOs(Context context) {
        // Returns false for a null context. Otherwise it asks the package manager for the ARC
        // device-management system feature.
        return context != null ? context.getPackageManager().hasSystemFeature("org.chromium.arc.device_management") : false;
    }

    /**
     * Called from onResume and after the 2001 permission request. It re-evaluates storage access
     * each time the screen returns, and refreshes labels that dialogs may have changed meanwhile.
     */
    private void updatePermissionViews() {
        // On Android 11 and later without the access checked by PathPermissionHelper, the
        // permission row is shown and both trash rows are hidden. Trash handling is offered only
        // once access is granted.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R && !PathPermissionHelper.hasAccess()) {
            findViewById(ViewIds.storage_permission_layout).setVisibility(View.VISIBLE);
            findViewById(ViewIds.trash_time_layout).setVisibility(View.GONE);
            trashClearLayout.setVisibility(View.GONE);
        } else {
            findViewById(ViewIds.storage_permission_layout).setVisibility(View.GONE);
            findViewById(ViewIds.trash_time_layout).setVisibility(View.VISIBLE);
            trashClearLayout.setVisibility(View.VISIBLE);
        }

        // Each label is looked up by using the stored mode or index as a position in a
        // string-resource array. The stored value therefore has to stay within that array's
        // bounds.
        themeText.setText(getString(ThemeNames.colors[AppPrefs.getInstance().getThemeMode()]));
        overlayModeText.setText(getString(VideoOverlayView.OVERLAY_NAMES[SettingsManager.getInstance().getOverlayMode()]));
        playModeText.setText(getString(ModeLabels.labels[SettingsManager.getInstance().getPlayMode()]));
        intervalText.setText(String.format(getString(StringIds.limit_count), SettingsManager.getInstance().getInterval()));
        pathText.setText(getString(RatioProvider.labels[PreferenceManager.getInstance().getSelectedIndex()]));
        // The device option row is hidden whenever DeviceChecker reports this device as limited.
        findViewById(ViewIds.device_option_layout).setVisibility(DeviceChecker.isLimited(this) ? View.GONE : View.VISIBLE);
    }

    /**
     * Copies the stored settings into the views once at creation. It also records the three flags
     * that onDestroy later compares against.
     */
    private void initSettings() {
        oldHidePic = GalleryConstants.hidePic;
        oldHidePrivacyTab = GalleryConstants.hidePrivacyTab;
        oldShowSdLogo = GalleryConstants.showSdLogo;
        trashTimeText.setText(getTrashTimeText(GalleryConstants.trashTime));
        overlayModeText.setText(getString(VideoOverlayView.OVERLAY_NAMES[SettingsManager.getInstance().getOverlayMode()]));
        playModeText.setText(getString(ModeLabels.labels[SettingsManager.getInstance().getPlayMode()]));
        slideModeText.setText(getString(StyleNames.slideModeNames[AppPrefs.getInstance().getSlideMode()]));
        slideAnimText.setText(getString(StyleNames.slideAnimNames[AppPrefs.getInstance().getSlideAnimType()]));
        imageCountText.setText(String.format(getString(StringIds.limit_count), GalleryConstants.slideTime));
        videoCountText.setText(String.format(getString(StringIds.limit_count), GalleryConstants.autoSlideTime));
        hidePicSwitch.setSelected(GalleryConstants.hidePic);
        hidePrivacyTabSwitch.setSelected(GalleryConstants.hidePrivacyTab);
        showAddressSwitch.setSelected(AppPrefs.getInstance().isShowPicAddress());
        sdLogoSwitch.setSelected(GalleryConstants.showSdLogo);
        if (AppPrefs.getInstance().isAutoPlayVideo()) {
            autoPlayVideoSwitch.setSelected(true);
            findViewById(ViewIds.auto_play_video_options).setVisibility(View.VISIBLE);
        } else {
            autoPlayVideoSwitch.setSelected(false);
            findViewById(ViewIds.auto_play_video_options).setVisibility(View.GONE);
        }
        previewSwitch.setSelected(SettingsManager.getInstance().isPreviewEnabled());
        loopPlaySwitch.setSelected(SettingsManager.getInstance().isLoopPlay());
        autoPlayGifSwitch.setSelected(GalleryConstants.autoPlayGif);
        maxBrightnessSwitch.setSelected(AppPrefs.getInstance().isPreviewMaxBrightness());
        // The permission-dialog switch is always shown off. Clicking it only opens a dialog, and
        // the shown code stores no state for it.
        permissionDialogSwitch.setSelected(false);
        resumePlaybackSwitch.setSelected(SettingsManager.getInstance().isResumePlayback());
        boolean canRotate = SettingsManager.getInstance().isAutoRotate();
        autoRotateSwitch.setSelected(canRotate);
        slideExcludeVideoSwitch.setSelected(AppPrefs.getInstance().isSlideExcludeVideo());
        slideExcludeGifSwitch.setSelected(AppPrefs.getInstance().isSlideExcludeGif());
        autoSlideSwitch.setSelected(AppPrefs.getInstance().isAutoSlide());
        useEnglishSwitch.setSelected(AppPrefs.getInstance().isUseEnglish());
        securitySwitch.setSelected(SecurityManager.getInstance().isEnabled());
        // Shows the promo count right away, without waiting for the first PromoManager change
        // callback.
        updateBadge();
        // Checks the security policy asynchronously. The badge is visible only while the returned
        // policy reports an update.
        SecurityManager.getInstance().checkPolicy(SettingActivity.this, policyBean -> {
            securityBadge.setVisibility(policyBean.hasUpdate() ? View.VISIBLE : View.GONE);
        });
    }

    /**
     * Maps the retention setting to a label: -1 shows the "always" text and 0 the "immediately"
     * text. Below 2 the singular days string is used, so 1 gives the singular form. Any other
     * value such as 30 uses the plural string with "30" substituted.
     */
    private String getTrashTimeText(int deleteTime) {
        if (deleteTime == -1) {
            return getString(StringIds.delete_always);
        } else if (deleteTime == 0) {
            return getString(StringIds.delete_immediately);
        }
        return getString(deleteTime < 2 ? StringIds.delete_days_singular : StringIds.delete_days_plural,
                String.valueOf(deleteTime));
    }

    /**
     * Runs on the UI thread with the list loaded in run(). It stores the list for the delete
     * actions and sums each entry's getSize() into a long.
     */
    private void updateTotalSize(List<ImageEntity> resultList) {
        imageList = resultList;
        long totalSize = 0;
        for (ImageEntity image : resultList) {
            totalSize += image.getSize();
        }
        // An empty list or a zero total dims the clear row to half opacity. The row still receives
        // clicks, and onClick then reports that nothing is selected.
        trashClearLayout.setAlpha(totalSize > 0 ? 1 : 0.5f);
        // Formatter picks the unit (B, KB, MB and so on) from the total. The result is upper-cased
        // for display.
        String size = Formatter.formatFileSize(this, totalSize).toUpperCase();
        if (trashSizeText != null) trashSizeText.setText(size);
    }

    @Override
    public void onClick(View v) {
        // Clicks that ViewUtil.isDoubleClick flags as repeated are dropped, so a rapid second tap
        // cannot open two dialogs or flip a switch twice.
        if (ViewUtil.isDoubleClick()) {
            return;
        }
        final int id = v.getId();
        // The chosen retention value is applied only after the list has been loaded on a
        // background thread. Choosing 0 (delete immediately) while that list is non-empty first
        // asks for confirmation. Every other choice is applied straight away.
        if (id == ViewIds.trash_time_layout) {
            new TimerDialog(this, i -> {
                BackgroundExecutor.getInstance().execute(() -> {
                    final List<ImageEntity> list = FavoriteManager.getInstance().getImageList();
                    runOnUiThread(() -> {
                        if (i == 0 && list != null && !list.isEmpty()) {
                            new MessageDialog(SettingActivity.this, getString(StringIds.include_delete_favorites), getString(StringIds.common_confirm),
                                    dialogView -> setCountValue(i))
                                    .show();
                        } else setCountValue(i);
                    });
                });
            }).show();
        } else if (id == ViewIds.trash_clear_layout) {
            // imageList stays null until run() has finished at least once, so this check also
            // covers clicks that arrive before the first load.
            if (imageList == null || imageList.isEmpty()) {
                ToastUtils.show(this, StringIds.media_not_selected);
                return;
            }
            // Once the user confirms the delete, the activity is run again on the background
            // executor to reload the list and refresh the size label.
            ImageActions.confirmDelete(this, imageList, delete -> {
                if (delete) BackgroundExecutor.getInstance().execute(SettingActivity.this);
            });
        } else if (id == ViewIds.interval_layout) {
            // Besides updating the label, posts LimitChangeEvent so that other subscribers react
            // to the new interval.
            new IntervalPickerDialog(this, minutes -> {
                intervalText.setText(getString(StringIds.limit_count, minutes));
                EventBus.getInstance().post(new LimitChangeEvent());
            }).show();
        } else if (id == ViewIds.overlay_mode_layout) {
            new ColorOptionDialog(this, color -> overlayModeText.setText(color)).show();
        } else if (id == ViewIds.play_mode_layout) {
            new ThumbnailOptionDialog(this, type -> playModeText.setText(type)).show();
        } else if (id == ViewIds.slide_mode_layout) {
            new ColorSchemeDialog(this, scheme -> slideModeText.setText(scheme)).show();
        } else if (id == ViewIds.slide_anim_layout) {
            new StyleOptionDialog(this, style -> slideAnimText.setText(style)).show();
        } else if (id == ViewIds.scan_image_layout) {
            ScanActivity.startImageScan(this);
        } else if (id == ViewIds.scan_group_layout) {
            ScanActivity.startGroupScan(this);
        } else if (id == ViewIds.theme_layout) {
            new ThemeDialog(this, theme -> themeText.setText(theme)).show();
        } else if (id == ViewIds.path_layout) {
            // Picking a path needs all-files access on Android 11 and later. Without it, access is
            // requested with code 128, and onActivityResult opens the dialog once access is
            // granted.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                PathPermissionHelper.requestAccess(this, 128);
            } else {
                showPathDialog();
            }
        } else if (id == ViewIds.video_count_layout) {
            showNumberDialog(true);
        } else if (id == ViewIds.image_count_layout) {
            showNumberDialog(false);
        } else if (id == ViewIds.hide_pic_switch) {
            // Switch pattern used below: the new value is the inverse of the view's state. If the
            // stored flag already equals it, nothing is written. Otherwise the static flag, the
            // preference and the view are updated together.
            boolean open = !hidePicSwitch.isSelected();
            if (GalleryConstants.hidePic == open) return;
            GalleryConstants.hidePic = open;
            AppPrefs.getInstance().setHidePic(open);
            hidePicSwitch.setSelected(open);
            // Only hiding pictures posts an ActionEvent from here. The album reload for this flag
            // is posted later from onDestroy.
            EventBus.getInstance().post(ActionEvent.create(0));
        } else if (id == ViewIds.hide_privacy_tab_switch) {
            boolean open = !hidePrivacyTabSwitch.isSelected();
            if (GalleryConstants.hidePrivacyTab == open) return;
            GalleryConstants.hidePrivacyTab = open;
            AppPrefs.getInstance().setHidePrivacyTab(open);
            hidePrivacyTabSwitch.setSelected(open);
        } else if (id == ViewIds.show_address_switch) {
            boolean open = !showAddressSwitch.isSelected();
            if (AppPrefs.getInstance().isShowPicAddress() == open) return;
            AppPrefs.getInstance().setShowPicAddress(open);
            showAddressSwitch.setSelected(open);
        } else if (id == ViewIds.sd_logo_switch) {
            boolean show = !sdLogoSwitch.isSelected();
            if (GalleryConstants.showSdLogo == show) return;
            GalleryConstants.showSdLogo = show;
            AppPrefs.getInstance().setShowSdLogo(show);
            sdLogoSwitch.setSelected(show);
        } else if (id == ViewIds.auto_play_video_switch) {
            // Unlike the guarded switches above, this one writes its value without comparing it
            // with the stored one first.
            boolean open = !autoPlayVideoSwitch.isSelected();
            autoPlayVideoSwitch.setSelected(open);
            AppPrefs.getInstance().setAutoPlayVideo(open);
            // Previews in MediaIndexer stay enabled only while both auto play and the separate
            // preview setting are on.
            MediaIndexer.getInstance().setPreviewEnabled(open && SettingsManager.getInstance().isPreviewEnabled());
            findViewById(ViewIds.auto_play_video_options).setVisibility(open ? View.VISIBLE : View.GONE);
        } else if (id == ViewIds.preview_switch) {
            // Sets the indexer's preview flag directly from this switch, whatever the auto-play
            // setting is.
            boolean open = !previewSwitch.isSelected();
            previewSwitch.setSelected(open);
            MediaIndexer.getInstance().setPreviewEnabled(open);
            SettingsManager.getInstance().setPreviewEnabled(open);
        } else if (id == ViewIds.resume_playback_switch) {
            boolean open = !resumePlaybackSwitch.isSelected();
            resumePlaybackSwitch.setSelected(open);
            SettingsManager.getInstance().setResumePlayback(open);
        } else if (id == ViewIds.auto_rotate_switch) {
            boolean open = !autoRotateSwitch.isSelected();
            autoRotateSwitch.setSelected(open);
            SettingsManager.getInstance().setAutoRotate(open);
        } else if (id == ViewIds.loop_play_switch) {
            boolean open = !loopPlaySwitch.isSelected();
            loopPlaySwitch.setSelected(open);
            SettingsManager.getInstance().setLoopPlay(open);
        } else if (id == ViewIds.permission_dialog_switch) {
            // Opens the permission dialog as a fragment tagged with its class name. The switch
            // itself is not toggled.
            StoragePermissionDialog.newInstance(this).show(getSupportFragmentManager(), StoragePermissionDialog.class.getName());
        } else if (id == ViewIds.max_brightness_switch) {
            boolean open = !maxBrightnessSwitch.isSelected();
            maxBrightnessSwitch.setSelected(open);
            AppPrefs.getInstance().setPreviewMaxBrightness(open);
        } else if (id == ViewIds.auto_play_gif_switch) {
            boolean open = !autoPlayGifSwitch.isSelected();
            if (GalleryConstants.autoPlayGif == open) return;
            GalleryConstants.autoPlayGif = open;
            AppPrefs.getInstance().setAutoPlayGif(open);
            autoPlayGifSwitch.setSelected(open);
        } else if (id == ViewIds.storage_permission_switch) {
            // Below Android 11 this click does nothing. The result of request 2001 is handled in
            // onActivityResult.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                PathPermissionHelper.requestAccess(this, 2001);
            }
        } else if (id == ViewIds.slide_exclude_video_switch) {
            boolean exclude = !slideExcludeVideoSwitch.isSelected();
            if (AppPrefs.getInstance().isSlideExcludeVideo() == exclude) return;
            AppPrefs.getInstance().setSlideExcludeVideo(exclude);
            slideExcludeVideoSwitch.setSelected(exclude);
        } else if (id == ViewIds.slide_exclude_gif_switch) {
            boolean exclude = !slideExcludeGifSwitch.isSelected();
            if (AppPrefs.getInstance().isSlideExcludeGif() == exclude) return;
            AppPrefs.getInstance().setSlideExcludeGif(exclude);
            slideExcludeGifSwitch.setSelected(exclude);
        } else if (id == ViewIds.auto_slide_switch) {
            boolean open = !autoSlideSwitch.isSelected();
            if (AppPrefs.getInstance().isAutoSlide() == open) return;
            AppPrefs.getInstance().setAutoSlide(open);
            videoCountLayout.setVisibility(open ? View.VISIBLE : View.GONE);
            autoSlideSwitch.setSelected(open);
        } else if (id == ViewIds.use_english_switch) {
            boolean open = !useEnglishSwitch.isSelected();
            // Formatter state is reset before the equality check, so it is cleared even when the
            // value ends up unchanged.
            TimeFormatUtil.reset();
            if (AppPrefs.getInstance().isUseEnglish() == open) return;
            AppPrefs.getInstance().setUseEnglish(open);
            useEnglishSwitch.setSelected(open);
            // The language change takes effect through an ActivityRefresher restart rather than by
            // updating the visible texts in place.
            ActivityRefresher.restart(this);
        } else if (id == ViewIds.security_switch) {
            boolean open = !securitySwitch.isSelected();
            securitySwitch.setSelected(open);
            SecurityManager.getInstance().setEnabled(open);
        } else if (id == ViewIds.security_layout) {
            SecurityManager.getInstance().open(this);
        } else if (id == ViewIds.promo_layout) {
            PromoManager.getInstance().open(this);
        } else if (id == ViewIds.consent_layout) {
            AdManager.showConsentDialog(this);
        } else if (id == ViewIds.feedback_layout) {
            AndroidUtil.start(this, ActivityFeedback.class);
        } else if (id == ViewIds.privacy_policy_layout) {
            // Opens the privacy policy page with two policy addresses, one of them for Chinese.
            // The toolbar, title, accent, background and text colours are taken from the current
            // theme.
            PrivacyPolicyActivity.open(this, new PolicyBuilder()//
                    .setUrl("https://apppolicy.example/gallery/AppPrivacy.html")//
                    .setChineseUrl("https://apppolicy.example/gallery/AppPrivacy_cn.html")//
                    .setToolbarBackground(new ColorDrawable(ThemeManager.getInstance().getCurrentTheme().getToolbarColor()))//
                    .setTitleColor(ThemeManager.getInstance().getCurrentTheme().getTitleColor())//
                    .setThemeColor(ThemeManager.getInstance().getCurrentTheme().getAccentColor())//
                    .setBackgroundColor(ThemeManager.getInstance().getCurrentTheme().getBaseColor())//
                    .setTextColor(ThemeManager.getInstance().getCurrentTheme().getTextColor())//
                    .setTitle(getString(StringIds.privacy_policy)));
        }
    }

    /**
     * Stores the new retention value in the static field and in preferences, then updates the
     * label. ImageActions.deleteExpired is then applied to the currently loaded list. Its callback
     * schedules run() again whatever the result, so the size label catches up.
     */
    private void setCountValue(int count) {
        GalleryConstants.trashTime = count;
        AppPrefs.getInstance().setTrashTime(count);
        trashTimeText.setText(getTrashTimeText(count));
        ImageActions.deleteExpired(this, imageList, delete -> BackgroundExecutor.getInstance().execute(SettingActivity.this));
    }

    /**
     * The same dialog serves both counters. The flag decides which label is refreshed.
     */
    private void showNumberDialog(boolean isVideo) {
        new CountInputDialog(this, isVideo, value -> {
            String count = String.valueOf(value);
            // Values whose decimal text starts with "0" are ignored, so 0 leaves the label as it
            // was while 15 is shown. Negative numbers pass this check.
            if (!TextUtils.isEmpty(count) && !count.startsWith("0")) {
                if (isVideo) {
                    videoCountText.setText(String.format(getString(StringIds.limit_count), value));
                } else {
                    imageCountText.setText(String.format(getString(StringIds.limit_count), value));
                }
            }
        }).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.menu_setting, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Request 2001 refreshes the permission-dependent rows whatever the result code. Request 128
     * opens the path dialog only if all-files access is now granted.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2001) {
            updatePermissionViews();
        } else if (requestCode == 128 && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R && Environment.isExternalStorageManager()) {
            showPathDialog();
        }
    }

    /**
     * The chooser reports the picked option back, and that text replaces the current path label.
     */
    private void showPathDialog() {
        new ThemeChooserDialog(this, chooser -> SettingActivity.this.pathText.setText(chooser)).show();
    }

    /**
     * PromoManager callback, received while this activity is registered in initListeners.
     */
    @Override
    public void onDataChanged() {
        updateBadge();
    }

    /**
     * The null check covers calls made before the badge view has been looked up.
     */
    private void updateBadge() {
        if (promoBadge != null) {
            final int count = PromoManager.getInstance().getCount();
            // A count of 0 hides the badge. Any other count is shown as its number.
            promoBadge.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
            promoBadge.setText(String.valueOf(count));
        }
    }

    /**
     * Rechecks permissions each time the screen returns, and starts a fresh background reload of
     * the list and its total size.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updatePermissionViews();
        BackgroundExecutor.getInstance().execute(this);
    }

    /**
     * Saves the scroll position as the fraction of content height reached by the bottom of the
     * viewport. For example, scrollY 600 with viewport 800 and content 2800 saves 0.5.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (scrollView != null) {
            int scrollY = scrollView.getScrollY();
            int scrollHeight = scrollView.getHeight();
            int totalHeight = scrollView.getChildAt(0).getHeight();
            if (totalHeight > 0) {
                // Skipped when the content has no height yet, which also avoids dividing by zero.
                outState.putFloat("scrollPercent", (float) (scrollY + scrollHeight) / totalHeight);
            }
        }
    }

    /**
     * Change events are deferred to exit. Each event is posted only if its flag differs from the
     * value recorded in initSettings, so toggling a switch twice posts nothing.
     */
    @Override
    protected void onDestroy() {
        if (oldShowSdLogo != GalleryConstants.showSdLogo) {
            EventBus.getInstance().post(SDLogoChangeEvent.create());
        }
        if (oldHidePic != GalleryConstants.hidePic) {
            EventBus.getInstance().post(AlbumDataChangeEvent.create());
        }
        if (oldHidePrivacyTab != GalleryConstants.hidePrivacyTab) {
            // Clears the loaded marker before notifying, so the privacy tab is loaded again under
            // the new setting.
            GalleryConstants.privacyTabLoaded = false;
            EventBus.getInstance().post(new PrivacyTabHiddenEvent());
        }
        // Unregisters from PromoManager before the activity is torn down. This is the counterpart
        // of addListener in initListeners.
        PromoManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    /**
     * Runs on the BackgroundExecutor. The list is fetched off the main thread, and updateTotalSize
     * is then posted to the UI thread because it touches views.
     */
    @Override
    public void run() {
        final List<ImageEntity> list = FavoriteManager.getInstance().getImageList();
        runOnUiThread(() -> updateTotalSize(list));
    }
}
