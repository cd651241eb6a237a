package app.base;

import android.app.Application;
import android.os.SystemClock;
import android.text.TextUtils;

import app.core.GalleryConstants;
import prefs.PrivacySettings;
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

import thread.BackgroundExecutor;

import theme.ThemeManager;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.lb.library.AndroidUtil;

import database.EntityMapper;
import data.HiddenFolderManager;
import database.MediaDatabase;

import config.ConfigBuilder;

import media.MediaIndexer;
import media.SettingsManager;

import common.AppContext;
import common.CrashReporter;
import common.LogUtils;

import tools.ToolSource;

import task.TaskScheduler;

import event.ActionEvent;
import event.EventBus;
import event.ForegroundEvent;
import event.ImageChangeEvent;

import favorite.FavoriteManager;

import app.image.ImageLoader;

import locale.LocaleHelper;

import download.DownloadRequest;

import skin.GalleryTheme;

import java.util.List;

public class AppInitializer implements AppContext.Module {

    private long lastResumeTime;
    private int lastState;
    private boolean hasPendingCheck;

    /**
     * True exactly when the use-English privacy setting is on; LocaleProvider relies on this.
     */
    public static boolean isFeatureEnabled() {
        return PrivacySettings.getInstance().isUseEnglish();
    }

    /**
     * Copies persisted settings into the static GalleryConstants and GridSettings. Later readers
     * see only values copied here, so a setting changed elsewhere is stale until this runs again.
     */
    private void syncSettings() {
        GalleryConstants.dateViewType = PrivacySettings.getInstance().getDateViewType();
        GalleryConstants.trashTime = PrivacySettings.getInstance().getTrashTime();
        GalleryConstants.slideTime = PrivacySettings.getInstance().getSlideTime();
        GalleryConstants.autoSlideTime = PrivacySettings.getInstance().getAutoSlideTime();
        GalleryConstants.hidePic = PrivacySettings.getInstance().isHidePic();
        GalleryConstants.hidePrivacyTab = PrivacySettings.getInstance().isHidePrivacyTab();
        GalleryConstants.showSdLogo = PrivacySettings.getInstance().isShowSdLogo();
        GalleryConstants.autoPlayGif = PrivacySettings.getInstance().isAutoPlayGif();
        // The tip is shown only while no question is stored and it was closed fewer than 3 times.
        // It is only ever set to true here, never reset.
        if (TextUtils.isEmpty(PrivacySettings.getInstance().getQuestion()) && PrivacySettings.getInstance().getCloseTip() < 3) {
            GalleryConstants.showQuestionTip = true;
        }
        // An auto column count of 0 means "not set", so the fixed image column count is used
        // instead.
        if (PrivacySettings.getInstance().getImageAutoColumn() != 0) {
            GridSettings.getInstance().setColumnCount(PrivacySettings.getInstance().getImageAutoColumn());
        } else {
            GridSettings.getInstance().setColumnCount(PrivacySettings.getInstance().getImageColumn());
        }
        GridSettings.getInstance().setDisplayMode(PrivacySettings.getInstance().getAlbumColumn());
        GalleryConstants.showHidden = HiddenFolderManager.getInstance().isShowHidden();
    }

    @Override
    public void initialize(Application application) {
        AndroidUtil.verify(application, 1848158179);
        // Forces the first return to the foreground to run a full syncData, whatever the elapsed
        // time.
        hasPendingCheck = true;
        LogUtils.enabled = false;
        CrashReporter.getInstance().init(application);
        DownloadRequest.init();
        // 修改主题
        ThemeManager.getInstance().setTheme(new GalleryTheme(), true);
        PhotoEditorLauncher.initialize(application, new ConfigBuilder().setAdInitializer(() -> AdManager.initAds(AppContext.getInstance().getContext())).setFileSource(new GalleryFileSource()).setItemListProvider(new ItemListProvider()).setItemProvider(new LazyItemProvider(application)).setToolSource(new ToolSource()).setDataSource(new GalleryDataSource() {
            @Override
            public List getAllImages() {
                return MediaDatabase.getInstance().queryPhotosSorted();
            }

            @Override
            public List getImagesInGroup(GroupEntity groupEntity) {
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
                EntityMapper.getInstance().syncData();
            }

            @Override
            public void removeImage(ImageEntity imageEntity, final boolean favoriteState) {
                // A null entity is ignored. The database work runs on the background executor, and
                // both events are posted after the write so listeners see the updated state.
                if (imageEntity != null) {
                    BackgroundExecutor.getInstance().execute(() -> {
                        if (imageEntity.isFavorite()) {
                            FavoriteManager.getInstance().removeFavorite(imageEntity);
                        } else {
                            MediaDatabase.getInstance().saveImage(imageEntity);
                        }
                        EventBus.getInstance().post(ImageChangeEvent.of(imageEntity, favoriteState));
                        EventBus.getInstance().post(ActionEvent.of(0));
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
        // lastState starts at 0, so the first state 1 counts as returning to the foreground.
        // lastResumeTime holds the moment the app went to the background; it starts at 0, so the
        // first return always exceeds the lock threshold.
        AppContext.getInstance().addStateListener(state -> {
            int last = lastState;
            if (last == 1 && state == 0) { // 移置后台
                lastResumeTime = SystemClock.elapsedRealtime();
            } else if (last == 0 && state == 1) { // 回到前台
                long now = SystemClock.elapsedRealtime();
                if (PrivacySettings.getInstance().isAutoPlayVideo() && SettingsManager.getInstance().isIndexingEnabled()) {
                    MediaIndexer.getInstance().setScanning(true);
                }
                // With the threshold at 0 any return re-locks. Otherwise the app re-locks only
                // after more than 60,000 ms in the background.
                if (now - lastResumeTime > (DisplaySettings.getInstance().isNotLayoutThree() ? 0 : 60 * 1000)) {
                    GalleryConstants.unlocked = false;
                    EventBus.getInstance().post(new ForegroundEvent());
                }
                // Example: away 2 s, no sync; away 4 min, delayed sync; away 6 min, immediate
                // syncData. Every sync also requires the app to still be in the foreground.
                if (!hasPendingCheck) {
                    long duration = now - lastResumeTime;
                    if (duration <= 5 * 60 * 1000) {
                        if (duration > 3000 && AppContext.getInstance().isForeground()) {
                            EntityMapper.getInstance().syncDataDelayed();
                        }
                    } else {
                        hasPendingCheck = false;
                        if (AppContext.getInstance().isForeground()) {
                            EntityMapper.getInstance().syncData();
                        }
                    }
                } else {
                    hasPendingCheck = false;
                    if (AppContext.getInstance().isForeground()) {
                        EntityMapper.getInstance().syncData();
                    }
                }
            }
            // Updated last, so the checks above compare against the previous state.
            if (lastState != state) {
                lastState = state;
            }
        });
    }
}
