/*
 * Stores the app's user settings through PrefsBase under the store name app_sp, and getInstance
 * hands them out as one process-wide object. Most getters read one key with a fixed default, and
 * most setters write that same key, so a getter and setter pair only agrees while both use the
 * identical key string. A few methods do more: getThemeMode derives a value from the day-night
 * flag, the two column setters also push the new value into GridSettings, and the private folder
 * sort setter and the two toggles rewrite reverse flags.
 */
package app.core;

import app.filepaths.GridSettings;
import app.prefs.PrefsBase;

public class AppPrefs extends PrefsBase {
    /**
     * volatile, so a thread that passes the unlocked null check in getInstance sees a fully
     * constructed object rather than a partly built one.
     */
    private static volatile AppPrefs instance;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private AppPrefs() {
        super("app_sp");
    }

    public static AppPrefs getInstance() {
        // Double-checked locking: the outer check skips the class lock once the object exists, and
        // the inner check under the lock stops two threads that both saw null from each creating
        // their own.
        if (instance == null) {
            synchronized (AppPrefs.class) {
                if (instance == null) {
                    instance = new AppPrefs();
                }
            }
        }
        // Every call after the first returns this same object.
        return instance;
    }

    public int getAutoSlideTime() {
        // auto_slide_time, default 8, is separate from the slide_time key that getSlideTime and
        // setSlideTime use with default 3, so writing one never changes the other.
        return getInt("auto_slide_time", 8);
    }

    public boolean isShowSdLogo() {
        return getBoolean("key_is_show_sd_logo", true);
    }

    public void setAnswer(String answer) {
        putString("answer", answer);
    }

    public int getCloseTip() {
        return getInt("key_close_tip", 0);
    }

    public boolean isSlideExcludeGif() {
        return getBoolean("key_slide_exclude_gif", false);
    }

    public void setQuestion(String question) {
        putString("question", question);
    }

    public int getDateViewType() {
        // DateFormatter reads the static GalleryConstants.dateViewType, not this stored value, so
        // setDateViewType alone does not change how dates are formatted there.
        return getInt("key_date_view_type", GalleryConstants.dateViewTypeRelative);
    }

    public boolean isSlideExcludeVideo() {
        return getBoolean("key_slide_exclude_video", false);
    }

    public void setSlideExcludeGif(boolean slideExcludeGif) {
        putBoolean("key_slide_exclude_gif", slideExcludeGif);
    }

    public int getImageColumn() {
        return getInt("key_image_column", 4);
    }

    public boolean isUseEnglish() {
        return getBoolean("key_is_use_english", false);
    }

    public void setSlideExcludeVideo(boolean slideExcludeVideo) {
        putBoolean("key_slide_exclude_video", slideExcludeVideo);
    }

    public boolean isVideoTimeline() {
        return getBoolean("is_video_timeline", false);
    }

    public void setThemeMode(int themeMode) {
        putInt("theme_mode", themeMode);
    }

    public int getType() {
        return getInt("type", 0);
    }

    public void setViewAsList(boolean viewAsList) {
        putBoolean("key_is_view_as_list", viewAsList);
    }

    public void setAppSkin(int type) {
        putInt("key_app_skin", type);
    }

    public String getSafeNumberPassword() {
        return getString("key_safe_number_password", null);
    }

    public void setAutoPlayGif(boolean autoPlayGif) {
        putBoolean("key_auto_play_gif", autoPlayGif);
    }

    public void setUseEnglish(boolean useEnglish) {
        putBoolean("key_is_use_english", useEnglish);
    }

    public String getPassword() {
        // The password, question, answer and safe number password getters all pass null as the
        // default, so callers see null rather than an empty string before anything is stored.
        return getString("password", null);
    }

    public void setAutoSlideTime(int sliding) {
        putInt("auto_slide_time", sliding);
    }

    public void setVideoTimeline(boolean videoTimeline) {
        putBoolean("is_video_timeline", videoTimeline);
    }

    public int getLockStyle() {
        // getLockStyle and setLockStyle both spell the key key_lock_sytle; editing the string on
        // one side only would hide stored lock styles from the getter.
        return getInt("key_lock_sytle", 0);
    }

    public void setShowPicAddress(boolean showPicAddress) {
        putBoolean("is_show_pic_address", showPicAddress);
    }

    public boolean isMiuiShortcutPermission() {
        return getBoolean("key_miui_shortcut_permission", false);
    }

    public void setShowSdLogo(boolean showSdLogo) {
        putBoolean("key_is_show_sd_logo", showSdLogo);
    }

    public int getAllAlbumSortType() {
        return getInt("all_album_sort_type", 0);
    }

    public void setSafeNumberPassword(String mPassword) {
        putString("key_safe_number_password", mPassword);
    }

    public int getMoveCopyDefaultSelect() {
        return getInt("key_move_copy_default_select", 1);
    }

    public void setPassword(String password) {
        putString("password", password);
    }

    public int getAlbumSortType() {
        return getInt("album_sort_type", 0);
    }

    public void setLockStyle(int lockStyle) {
        putInt("key_lock_sytle", lockStyle);
    }

    public int getPrivateFolderSortType() {
        return getInt("private_folder_sort_type", 3);
    }

    public void setPreviewMaxBrightness(boolean previewMaxBrightness) {
        putBoolean("key_preview_max_brightness", previewMaxBrightness);
    }

    public int getPrivateGridSortType() {
        return getInt("private_grid_sort_type", 2);
    }

    public void setPrivateFolderSortType(int sortType) {
        putInt("private_folder_sort_type", sortType);
        // Choosing sort type 4 also resets the private folder reverse flag to false; any other
        // type leaves that flag as it was.
        if (sortType == 4) {
            clearPrivateFolderSortReverse();
        }
    }

    public int getPrivateSortType() {
        return getInt("private_sort_type", 2);
    }

    public void setPrivateGridSortType(int sortType) {
        putInt("private_grid_sort_type", sortType);
    }

    public long getPrivacyLockTime() {
        // 0 until setPrivacyLockTime has stored a time.
        return getLong("key_privacy_lock_time", 0L);
    }

    public void setPrivateSortType(int sortType) {
        putInt("private_sort_type", sortType);
    }

    public int getPrivacyViewAs() {
        return getInt("key_privacy_view_as", GalleryConstants.defaultPrivacyViewAs);
    }

    public void setSlideTime(int sliding) {
        putInt("slide_time", sliding);
    }

    public String getSearchHistory() {
        // Defaults to an empty string, unlike the password and question getters, which default to
        // null.
        return getString("key_search_history", "");
    }

    public void setTrashTime(int trashTime) {
        putInt("trash_time", trashTime);
    }

    public String getAnswer() {
        return getString("answer", null);
    }

    public void clearPrivateFolderSortReverse() {
        // Writes false, which matches the default that isPrivacyFolderSortReverse passes when
        // nothing is stored.
        putBoolean("key_privacy_folder_sort_reverse", false);
    }

    public String getQuestion() {
        return getString("question", null);
    }

    public void setAddressSortType(int sortType) {
        putInt("key_address_sort_type", sortType);
    }

    public int getSlideAnimType() {
        return getInt("key_slide_anim_type", 0);
    }

    public void setGridImageSortType(int sortType) {
        putInt("grid_image_sort_type", sortType);
    }

    public int getSlideMode() {
        return getInt("key_slide_mode", 2);
    }

    public void setSlideAnimType(int slideAnimType) {
        putInt("key_slide_anim_type", slideAnimType);
    }

    public int getSlideTime() {
        return getInt("slide_time", 3);
    }

    public void setSlideMode(int slideMode) {
        putInt("key_slide_mode", slideMode);
    }

    public int getThemeMode() {
        // -1 stands for a theme that was never set; it is always replaced below and never
        // returned.
        int mTheme = getInt("theme_mode", -1);
        if (mTheme == -1) {
            // Example: with no stored theme, key_day_night true gives 2 and false gives 1; once
            // setThemeMode has stored any value other than -1, the day-night flag no longer
            // affects the result.
            if (isDayNight()) {
                mTheme = 2;
            } else {
                mTheme = 1;
            }
        }
        return mTheme;
    }

    public void setAlbumColumn(int albumColumn) {
        // GridSettings gets the new value as its display mode before it is stored here;
        // getAlbumColumn reads only the stored key, not GridSettings.
        GridSettings.getInstance().setDisplayMode(albumColumn);
        putInt("key_album_column", albumColumn);
    }

    public int getTrashTime() {
        return getInt("trash_time", 30);
    }

    public void setAlbumImageTimeline(boolean albumImageTimeline) {
        putBoolean("key_is_album_image_timeline", albumImageTimeline);
    }

    public boolean isGridImageSortDesc() {
        return getBoolean("is_grid_image_sort_desc", true);
    }

    public void setAllTimeline(boolean timeline) {
        putBoolean("is_all_timeline", timeline);
    }

    public boolean isAlbumImageTimeline() {
        return getBoolean("key_is_album_image_timeline", false);
    }

    public void setApplyToAllCheck(boolean checked) {
        putBoolean("key_apply_to_all_check", checked);
    }

    public boolean isViewAsList() {
        return getBoolean("key_is_view_as_list", false);
    }

    public void setImageAutoColumn(int imageAutoColumn) {
        putInt("key_image_auto_column", imageAutoColumn);
    }

    public boolean isAllTimeline() {
        return getBoolean("is_all_timeline", false);
    }

    public void setCloseTip(int closeTip) {
        putInt("key_close_tip", closeTip);
    }

    public boolean canParseAddressStory() {
        return getBoolean("key_can_parse_address_story", false);
    }

    public void setDateViewType(int dateViewType) {
        putInt("key_date_view_type", dateViewType);
    }

    public boolean isApplyToAllCheck() {
        return getBoolean("key_apply_to_all_check", true);
    }

    public void setDisplayFileName(boolean displayFileName) {
        putBoolean("key_display_file_name", displayFileName);
    }

    public boolean isAutoPlayGif() {
        return getBoolean("key_auto_play_gif", true);
    }

    public void setFirstOpen(boolean firstOpen) {
        putBoolean("key_is_first_open", firstOpen);
    }

    public boolean isAutoSlide() {
        return getBoolean("is_auto_slide", false);
    }

    public void setFirstSetSecurity(boolean firstSetSecurity) {
        putBoolean("key_first_set_security", firstSetSecurity);
    }

    public boolean isAutoPlayVideo() {
        return getBoolean("key_auto_play_video", false);
    }

    public void setImageColumn(int imageColumn) {
        // Pushes the count to GridSettings first, as setAlbumColumn does for albums.
        GridSettings.getInstance().setColumnCount(imageColumn);
        putInt("key_image_column", imageColumn);
        // A manual column choice resets the stored auto column value to 0, which is also the
        // default that getImageAutoColumn passes.
        setImageAutoColumn(0);
    }

    public boolean isDisplayFileName() {
        return getBoolean("key_display_file_name", false);
    }

    public void setGridImageSortDesc(boolean sortDesc) {
        putBoolean("is_grid_image_sort_desc", sortDesc);
    }

    public boolean isFirstOpen() {
        // Like isFirstSetSecurity and isShowMenuGuide, this defaults to true, so it reads true
        // until false is stored.
        return getBoolean("key_is_first_open", true);
    }

    public void setAutoSlide(boolean autoSlide) {
        putBoolean("is_auto_slide", autoSlide);
    }

    public boolean isFirstSetSecurity() {
        return getBoolean("key_first_set_security", true);
    }

    public void setHidePic(boolean hidePic) {
        putBoolean("is_hide_pic", hidePic);
    }

    public boolean isHidePic() {
        return getBoolean("is_hide_pic", false);
    }

    public void setHidePrivacyTab(boolean hidePrivacyTab) {
        putBoolean("is_hide_privacy_tab", hidePrivacyTab);
    }

    public boolean isHidePrivacyTab() {
        return getBoolean("is_hide_privacy_tab", false);
    }

    public void setAllAlbumSortDesc(boolean sortDesc) {
        putBoolean("is_all_album_sort_desc", sortDesc);
    }

    public boolean isLockImmediately() {
        return getBoolean("key_lock_immediately", false);
    }

    public void setAlbumSortDesc(boolean sortDesc) {
        putBoolean("is_album_sort_desc", sortDesc);
    }

    public boolean isLockWhenLeaveFolder() {
        return getBoolean("key_lock_when_leave_folder", true);
    }

    public void setType(int type) {
        putInt("type", type);
    }

    public void setAutoPlayVideo(boolean autoPlayVideo) {
        putBoolean("key_auto_play_video", autoPlayVideo);
    }

    public boolean isAllAlbumSortDesc() {
        // Uses a separate key from is_album_sort_desc: the all-albums flag defaults to false,
        // while isAlbumSortDesc defaults to true.
        return getBoolean("is_all_album_sort_desc", false);
    }

    public void setMiuiShortcutPermission(boolean miuiGoAppPermission) {
        putBoolean("key_miui_shortcut_permission", miuiGoAppPermission);
    }

    public void setFingerprintEnabled(boolean fingerprintEnabled) {
        putBoolean("key_enable_fingerprint", fingerprintEnabled);
    }

    public boolean isDayNight() {
        return getBoolean("key_day_night", false);
    }

    public void setAllAlbumSortType(int sortType) {
        putInt("all_album_sort_type", sortType);
    }

    public void togglePrivacyFolderSortReverse() {
        // Reads the flag and stores its negation in two separate calls; from the unset state,
        // whose default is false, the first toggle stores true.
        putBoolean("key_privacy_folder_sort_reverse", !isPrivacyFolderSortReverse());
    }

    public boolean isAlbumSortDesc() {
        return getBoolean("is_album_sort_desc", true);
    }

    public void setMoveCopyDefaultSelect(int select) {
        putInt("key_move_copy_default_select", select);
    }

    public void togglePrivacyGridSortReverse() {
        // The grid reverse flag defaults to true, so from the unset state the first toggle stores
        // false.
        putBoolean("key_privacy_grid_sort_reverse", !isPrivacyGridSortReverse());
    }

    public boolean isPhotoTimeline() {
        return getBoolean("is_photo_timeline", false);
    }

    public void setDayNight(boolean dayNight) {
        putBoolean("key_day_night", dayNight);
    }

    public void clearShowMenuGuide() {
        // Only ever writes false; isShowMenuGuide reads true until this has run.
        putBoolean("key_show_menu_guide", false);
    }

    public boolean isPreviewMaxBrightness() {
        return getBoolean("key_preview_max_brightness", false);
    }

    public void setAlbumSortType(int sortType) {
        putInt("album_sort_type", sortType);
    }

    public boolean isFingerprintEnabled() {
        return getBoolean("key_enable_fingerprint", false);
    }

    public boolean isPrivacyFolderSortReverse() {
        return getBoolean("key_privacy_folder_sort_reverse", false);
    }

    public void setPhotoTimeline(boolean timeline) {
        putBoolean("is_photo_timeline", timeline);
    }

    public int getAddressSortType() {
        return getInt("key_address_sort_type", 1);
    }

    public boolean isPrivacyGridSortReverse() {
        return getBoolean("key_privacy_grid_sort_reverse", true);
    }

    public void setPrivacyLockTime(long currentTime) {
        putLong("key_privacy_lock_time", currentTime);
    }

    public int getAlbumColumn() {
        return getInt("key_album_column", 4);
    }

    public boolean isReplaceCollagePathVersion() {
        return getBoolean("key_replace_collage_path_version", false);
    }

    public void setPrivacyViewAs(int viewAs) {
        putInt("key_privacy_view_as", viewAs);
    }

    public int getGridImageSortType() {
        // Sort type defaults differ by screen: 3 for grid images and private folders, 2 for the
        // private grid and private sort, 1 for addresses and 0 for both album sorts.
        return getInt("grid_image_sort_type", 3);
    }

    public boolean isShowMenuGuide() {
        return getBoolean("key_show_menu_guide", true);
    }

    public void setReplaceCollagePathVersion(boolean replaceCollagePathVersion) {
        putBoolean("key_replace_collage_path_version", replaceCollagePathVersion);
    }

    public int getImageAutoColumn() {
        return getInt("key_image_auto_column", 0);
    }

    public boolean isShowPicAddress() {
        return getBoolean("is_show_pic_address", false);
    }

    public void setSearchHistory(String history) {
        putString("key_search_history", history);
    }

    /** Which main-screen tabs show a media grid instead of albums: bit 1 all, 2 photos, 4 videos. */
    public int getPageFlags() {
        // Example: all and video set, photo not: 1 | 0 | 4 = 5.
        return (isAllTimeline() ? 1 : 0) | (isPhotoTimeline() ? 2 : 0) | (isVideoTimeline() ? 4 : 0);
    }

    /** Groups are picked from a grid unless the group list is shown as a list. */
    public boolean isGroupGridMode() {
        return !isViewAsList();
    }

    /** Whether the viewer shows an item's description (its label). */
    public boolean isShowDescription() {
        return getBoolean("key_show_description", true);
    }
}
