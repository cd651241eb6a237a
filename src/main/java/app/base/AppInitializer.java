/*
 * Sets up the app-wide module when the application starts. It registers crash reporting and cache
 * cleaning, then registers the photo editor with a data source backed by the media database and
 * album helpers. It also sets up task scheduler views, exit ads and the locale provider, and
 * copies stored preferences into GalleryConstants and GridSettings. Finally it registers a state
 * listener that watches background and foreground transitions and uses elapsed real time to decide
 * when to relock the private area and how much media data to resync. The three instance fields are
 * shared only between initialize and that listener.
 */
package app.base;

import android.app.Application;
import android.os.SystemClock;
import android.text.TextUtils;

import app.core.GalleryConstants;
import app.core.AppPrefs;
import app.core.CountdownManager;

import app.bridge.GalleryDataSource;
import app.bridge.PhotoEditorLauncher;
import app.filepaths.AdManager;
import app.filepaths.AccreditView;
import app.filepaths.AlbumUtils;
import app.filepaths.DisplaySettings;
import app.filepaths.GalleryFileSource;
import app.filepaths.GridSettings;
import app.filepaths.ItemListProvider;
import app.filepaths.LazyItemProvider;
import app.filepaths.ProgressDialogView;
import app.filepaths.ScopeAccreditView;

import util.BackgroundExecutor;

import app.theme.ThemeManager;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.lb.library.AndroidUtil;

import database.EntityMapper;
import data.HiddenFolderManager;
import database.MediaDatabase;

import app.configfile.EditorConfig;

import media.MediaIndexer;
import app.settings.SettingsManager;

import util.AppContext;
import util.CrashReporter;
import util.LogUtils;

import tools.ToolSource;

import task.TaskScheduler;

import event.ActionEvent;
import event.EventBus;
import event.LockPrivateEvent;
import event.ImageChangeEvent;

import favorite.FavoriteManager;

import app.image.ImageLoader;

import locale.LocaleHelper;

import app.download.CacheCleaner;


import java.util.List;

public class AppInitializer implements AppContext.Module {

    /**
     * Elapsed-realtime timestamp recorded when the state goes from 1 to 0, so it marks the last
     * move to the background; it stays 0 until the first such move.
     */
    private long lastResumeTime;
    /**
     * Previous state seen by the listener; it starts at 0, so a first report of 1 is handled as a
     * return to the foreground.
     */
    private int lastState;
    /**
     * Set in initialize so that the first return to the foreground does a full media refresh
     * instead of the time-based choice; the listener clears it on that path.
     */
    private boolean hasPendingCheck;

    /**
     * Reports whether the English-language preference is on; LocaleProvider uses this as its
     * enabled flag.
     */
    public static boolean isFeatureEnabled() {
        return AppPrefs.getInstance().isUseEnglish();
    }

    /**
     * Copies stored preferences into static GalleryConstants fields and GridSettings; it only
     * reads AppPrefs and never writes to it.
     */
    private void syncSettings() {
        GalleryConstants.dateViewType = AppPrefs.getInstance().getDateViewType();
        GalleryConstants.trashTime = AppPrefs.getInstance().getTrashTime();
        GalleryConstants.slideTime = AppPrefs.getInstance().getSlideTime();
        GalleryConstants.autoSlideTime = AppPrefs.getInstance().getAutoSlideTime();
        GalleryConstants.hidePic = AppPrefs.getInstance().isHidePic();
        GalleryConstants.hidePrivacyTab = AppPrefs.getInstance().isHidePrivacyTab();
        GalleryConstants.showSdLogo = AppPrefs.getInstance().isShowSdLogo();
        GalleryConstants.autoPlayGif = AppPrefs.getInstance().isAutoPlayGif();
        // The question tip turns on only when no question text is stored and the tip has been
        // closed fewer than 3 times; this method never sets it back to false.
        if (TextUtils.isEmpty(AppPrefs.getInstance().getQuestion()) && AppPrefs.getInstance().getCloseTip() < 3) {
            GalleryConstants.showQuestionTip = true;
        }
        // A nonzero auto column count overrides the manual one: auto 4 gives 4 columns, while auto
        // 0 falls back to getImageColumn().
        if (AppPrefs.getInstance().getImageAutoColumn() != 0) {
            GridSettings.getInstance().setColumnCount(AppPrefs.getInstance().getImageAutoColumn());
        } else {
            GridSettings.getInstance().setColumnCount(AppPrefs.getInstance().getImageColumn());
        }
        GridSettings.getInstance().setDisplayMode(AppPrefs.getInstance().getAlbumColumn());
        GalleryConstants.showHidden = HiddenFolderManager.getInstance().isShowHidden();
    }

    @Override
    public void initialize(Application application) {
        AndroidUtil.verify(application, 1848158179);
        hasPendingCheck = true;
        LogUtils.enabled = false;
        CrashReporter.getInstance().init(application);
        CacheCleaner.init();
        // 修改主题
        ThemeManager.getInstance().getCurrentTheme();
        // The anonymous data source answers each query at call time from MediaDatabase, AlbumUtils
        // and the current static GalleryConstants values.
        PhotoEditorLauncher.initialize(application, new EditorConfig().setAdInitializer(() -> AdManager.initAds(AppContext.getInstance().getContext())).setFileSource(new GalleryFileSource()).setItemListProvider(new ItemListProvider()).setItemProvider(new LazyItemProvider(application)).setToolSource(new ToolSource()).setDataSource(new GalleryDataSource() {
            @Override
            public List getAllImages() {
                return MediaDatabase.getInstance().queryPhotosSorted();
            }

            @Override
            public List getImagesInGroup(GroupEntity groupEntity) {
                // Reads GalleryConstants.groupImageOption on every call, so a later change to that
                // field changes which images are returned.
                return AlbumUtils.getGroupImages(groupEntity, GalleryConstants.groupImageOption);
            }

            @Override
            public List getGroups() {
                return AlbumUtils.loadAllAlbums(application);
            }

            @Override
            public boolean isHidden() {
                return GalleryConstants.showHidden;
            }

            @Override
            public void refresh() {
                EntityMapper.getInstance().refreshMedia();
            }

            @Override
            public void removeImage(ImageEntity imageEntity, final boolean favoriteState) {
                // A null entity is ignored. Otherwise the database work and both event posts run
                // on the background executor, so the events are posted from that thread.
                if (imageEntity != null) {
                    BackgroundExecutor.getInstance().execute(() -> {
                        // A favorited entity is removed from favorites, and any other entity is
                        // written back to the database; favoriteState is only forwarded in the
                        // change event.
                        if (imageEntity.isFavorite()) {
                            FavoriteManager.getInstance().removeFavorite(imageEntity);
                        } else {
                            MediaDatabase.getInstance().insertOrUpdateImage(imageEntity);
                        }
                        EventBus.getInstance().post(ImageChangeEvent.of(imageEntity, favoriteState));
                        EventBus.getInstance().post(ActionEvent.create(0));
                    });
                }
            }
        }));
        TaskScheduler.getInstance().setAccreditView(new AccreditView()).setProgressView(new ProgressDialogView()).setScopeView(new ScopeAccreditView());
        AdManager.prepareExitAds(application);
        LocaleHelper.setProvider(new LocaleProvider());
        CountdownManager.getInstance().resume();
        syncSettings();
        ImageLoader.initSizes(application);
        // Only the 1 to 0 and 0 to 1 transitions do work; a repeated state falls through to the
        // bookkeeping at the end.
        AppContext.getInstance().addStateListener(state -> {
            int last = lastState;
            if (last == 1 && state == 0) { // 移置后台
                lastResumeTime = SystemClock.elapsedRealtime();
            } else if (last == 0 && state == 1) { // 回到前台
                long now = SystemClock.elapsedRealtime();
                if (AppPrefs.getInstance().isAutoPlayVideo() && SettingsManager.getInstance().isPreviewEnabled()) {
                    MediaIndexer.getInstance().setScanning(true);
                }
                // The relock threshold is 0 ms when relock is enabled and 60 s otherwise. With
                // relock off, a 45 s absence keeps the private area unlocked, and a 90 s absence
                // clears privacyUnlocked and posts LockPrivateEvent. On the first foreground
                // report lastResumeTime is still 0, so the time since boot exceeds either
                // threshold.
                if (now - lastResumeTime > (DisplaySettings.getInstance().isRelockEnabled() ? 0 : 60 * 1000)) {
                    GalleryConstants.privacyUnlocked = false;
                    EventBus.getInstance().post(new LockPrivateEvent());
                }
                // After the first refresh, an absence of up to 5 minutes triggers only a delayed
                // sync, and only if it lasted over 3 s and the app is still in the foreground: 2
                // minutes leads to syncDataDelayed, while 2 s does nothing. A 10-minute absence
                // does a full refreshMedia.
                if (!hasPendingCheck) {
                    long duration = now - lastResumeTime;
                    if (duration <= 5 * 60 * 1000) {
                        if (duration > 3000 && AppContext.getInstance().isForeground()) {
                            EntityMapper.getInstance().syncDataDelayed();
                        }
                    } else {
                        hasPendingCheck = false;
                        if (AppContext.getInstance().isForeground()) {
                            EntityMapper.getInstance().refreshMedia();
                        }
                    }
                } else {
                    // First foreground return since initialize: it does a full refresh if the app
                    // is still in the foreground, and the flag then stays cleared.
                    hasPendingCheck = false;
                    if (AppContext.getInstance().isForeground()) {
                        EntityMapper.getInstance().refreshMedia();
                    }
                }
            }
            // The stored state is updated only after handling, so the branches above always
            // compare against the previous state.
            if (lastState != state) {
                lastState = state;
            }
        });
    }
}
