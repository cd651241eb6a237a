/*
 * Main gallery screen: it shows one page at a time inside a shared container and switches between
 * pages through a tab menu opened from the toolbar title. The page in use is held in
 * currentPresenter, which most methods read or replace. onViewReady registers the receivers and
 * the event bus, builds the toolbar title, shows the saved tab and calls reloadData. getTaskArg
 * gathers the album lists and returns the favorites list, and onTaskResult treats its result as a
 * list of ImageEntity. Menu clicks, activity results, bus events and new intents either switch
 * tabs through showTab and selectTab or forward to the current page. onDestroy undoes the
 * registrations made in onViewReady.
 */
package com.prisario.gallery.activity;

import app.core.AppPrefs;
import app.core.GalleryConstants;
import app.core.ImageActions;
import app.core.ViewUtil;
import app.dialog.ChoicePickerDialog;
import app.filepaths.AdManager;
import app.filepaths.AlbumUtils;
import app.gallery.group.AddGroupFragment;
import app.gallery.group.GroupDetailPage;
import app.gallery.group.GroupPage2;
import app.gallery.group.ImageGridPage;
import app.resources.AnimIds;
import app.resources.DimenRes;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIdsGroupG;
import app.resources.ResourceIdsGroupH;
import app.storage.PathPermissionHelper;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.theme.ThemeColors;
import app.theme.ThemeManager;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.receiver.DataChangeReceiver;
import com.prisario.gallery.receiver.LocaleChangeReceiver;
import com.prisario.gallery.view.NewGuideLayout;
import com.lb.library.AndroidUtil;

import database.EntityMapper;
import database.MediaDatabase;

import app.common.AnimationListenerAdapter;
import util.AppContext;
import app.common.ClassNameUtil;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import event.ActionEvent;
import event.AlbumChangeEvent;
import event.EventBus;
import event.ActivityResumeEvent;
import event.PrivacyTabHiddenEvent;
import event.ViewModeEvent;

import favorite.FavoriteManager;

import event.Subscribe;

import sync.AlbumSyncHelper;


import startup.StartupHelper;

import permission.StoragePermissionHelper;

import menu.DataItem;
import app.menu.MoreMenu;
import app.menu.MenuHelper.SelectListener;

public class MainActivity extends BasePreviewActivity implements SelectListener {

    /**
     * True while the first-open flag read in onViewReady has not yet been cleared by onTaskResult,
     * so that flag is cleared only once.
     */
    private boolean initialLoad;
    /**
     * Set by markRefreshNeeded and used up in the next onResume, which then calls onEmptyClick on
     * the current page.
     */
    private boolean refreshNeeded;

    /**
     * Number of second-type images, set in getTaskArg. The collage menu item refuses to run while
     * it is below 1.
     */
    private int itemCount;

    private NewGuideLayout guideLayout;
    private ChoicePickerDialog popupMenu;

    /**
     * Child 0 of the flipper is the normal toolbar and child 1 is the selection toolbar, whose
     * slot is contentContainer2.
     */
    private ViewFlipper viewFlipper3;
    /**
     * bottomContainer2 holds the page's bottom bar. mainContainer hosts the page and gets bottom
     * padding while that bar is shown.
     */
    private ViewGroup contentContainer2, bottomContainer2, mainContainer;

    private Animation showAnimation3, hideAnimation3;

    /**
     * Null until the first showTab call. It is hidden and then replaced whenever the tab or the
     * view mode changes. Several methods use it without a null check, so they need onViewReady to
     * have run first.
     */
    private AddGroupFragment currentPresenter;

    private TextView titleView6;

    /**
     * Padding is added only when the slide-in ends, so the content moves up to make room for the
     * bar only once the bar is fully in place. The padding equals the bottom_bar_height dimension.
     */
    private void initShowAnimation() {
        showAnimation3 = AnimationUtils.loadAnimation(this, AnimIds.bottom_bar_in);
        showAnimation3.setAnimationListener(new AnimationListenerAdapter() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mainContainer.setPadding(0, 0, 0, (int) MainActivity.this.getResources().getDimension(DimenRes.bottom_bar_height));
            }
        });
    }

    /**
     * The padding is removed when the slide-out starts, but the container is set to GONE only when
     * it ends, so the bar stays visible while it animates away.
     */
    private void initHideAnimation() {
        hideAnimation3 = AnimationUtils.loadAnimation(this, AnimIds.bottom_bar_out);
        hideAnimation3.setAnimationListener(new AnimationListenerAdapter() {

            @Override
            public void onAnimationStart(Animation animation) {
                mainContainer.setPadding(0, 0, 0, 0);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottomContainer2.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Static, so it can be called without an instance. It clears the initialized flag and resets
     * the AppContext singleton.
     */
    public static void resetState() {
        GalleryConstants.initialized = false;
        AppContext.getInstance().reset();
    }

    @Override
    public void onSkinChanged(ThemeColors colors) {
        super.onSkinChanged(colors);
        // titleView6 is null until onViewReady assigns it, so the title icon is re-tinted only
        // once it exists.
        if (titleView6 != null) {
            titleView6.setCompoundDrawables(null, null, ViewUtil.getTintedIcon(this), null);
        }
    }

    /**
     * The three list getters forward to the current page, so their contents follow the tab. The
     * pairing is as written: the filter list comes from createMoreItems, the main list from
     * createFilterItems and the secondary list from createToolbarMenu.
     */
    @Override
    public List getFilterList() {
        return currentPresenter.createMoreItems();
    }

    @Override
    public List getMainList() {
        return currentPresenter.createFilterItems();
    }

    @Override
    public List getSecondaryList() {
        return currentPresenter.createToolbarMenu();
    }

    /**
     * Offers the three fixed tabs, which match the ids that onMenuItemClick maps to types 0, 1 and
     * 2. The privacy tab is not in this list.
     */
    @Override
    public List getSelectionList() {
        List<DataItem> list = new ArrayList<>();
        list.add(DataItem.create(ResourceIds3.main_tab));
        list.add(DataItem.create(ResourceIds3.second_tab));
        list.add(DataItem.create(ResourceIds3.third_tab));
        return list;
    }

    @Override
    protected void onViewReady(View rootView, Bundle savedInstanceState) {
        super.onViewReady(rootView, savedInstanceState);
        // The first-open flag is read before any load so that onTaskResult can clear it once.
        initialLoad = AppPrefs.getInstance().isFirstOpen();
        DataChangeReceiver.getInstance().register(this);
        LocaleChangeReceiver.getInstance().register(this);
        EventBus.getInstance().register(this);
        EntityMapper.getInstance().init(getApplicationContext());
        StartupHelper.getInstance().onCreate(this, savedInstanceState);
        // Only on a fresh creation, with no saved state, is the main ad marked as pending.
        if (savedInstanceState == null) {
            AdManager.setPendingMainAd(true);
        }

        guideLayout = (NewGuideLayout) findViewById(ResourceIds2.guide_layout);
        viewFlipper3 = (ViewFlipper) findViewById(ResourceIds2.view_flipper);

        toolbarLayout.setup(this, null, 0, null);
        View top = getLayoutInflater().inflate(ResourceIdsGroupG.toolbar_title_layout, null);
        // A value of -1 is MATCH_PARENT, so the custom title fills the toolbar and is aligned to
        // its bottom.
        ActionBar.LayoutParams params = new Toolbar.LayoutParams(-1, -1);
        params.gravity = Gravity.BOTTOM;
        toolbarLayout.addCustomView(top, params);

        titleView6 = top.findViewById(ResourceIds2.toolbar_title);
        titleView6.setCompoundDrawables(null, null, ViewUtil.getTintedIcon(this), null);
        titleView6.setOnClickListener(view -> {
            // The double-click guard drops rapid repeat taps, so only one MoreMenu opens.
            if (ViewUtil.isDoubleClick()) {
                return;
            }
            new MoreMenu(MainActivity.this, MainActivity.this).show(view);
        });
        // The guide appears one second later, anchored at the title. Tapping it hides it and
        // clears the preference, so it is not shown again.
        if (AppPrefs.getInstance().isShowMenuGuide()) {
            titleView6.postDelayed(() -> {
                MainActivity.this.guideLayout.showAt(MainActivity.this.titleView6);
                MainActivity.this.guideLayout.setOnClickListener(v -> {
                    MainActivity.this.guideLayout.setVisibility(View.GONE);
                    AppPrefs.getInstance().clearShowMenuGuide();
                });
            }, 1000);
        }
        // These containers must be found before showTab runs, because showTab attaches the page to
        // mainContainer.
        contentContainer2 = (ViewGroup) viewFlipper3.findViewById(ResourceIds2.select_toolbar_container);
        bottomContainer2 = (ViewGroup) findViewById(ResourceIds2.bottom_bar_container);
        mainContainer = (ViewGroup) findViewById(ResourceIds2.page_container);
        showTab(AppPrefs.getInstance().getType());
        reloadData();
        // The bar animations are created here, and switchBottomPanel depends on them.
        initShowAnimation();
        initHideAnimation();
    }

    @Override
    public View getToolbarView() {
        return currentPresenter.getEmptyView();
    }

    @Override
    protected boolean shouldShowPrivacy() {
        return false;
    }

    @Override
    protected Object getTaskArg(Object arg) {
        // Returns the favorites list. It also loads three album lists, counts second-type images
        // into itemCount and refreshes the static AlbumUtils.groupList. The main list uses
        // loadCombinedListSimple, while the other two lists use loadCombinedList.
        List folderList = FavoriteManager.getInstance().getImageList();
        final List mainList = AlbumUtils.loadCombinedListSimple(this, GalleryConstants.mainType);
        final List secList = AlbumUtils.loadCombinedList(this, GalleryConstants.secondType);
        final List selectList = AlbumUtils.loadCombinedList(this, GalleryConstants.thirdType);
        itemCount = MediaDatabase.getInstance().countImages(GalleryConstants.secondType);

        AlbumUtils.groupList = AlbumUtils.loadStoredAlbums();
        // The sync calls are posted to the UI thread and run only when AlbumSyncHelper is enabled.
        runOnUiThread(() -> {
            if (AlbumSyncHelper.getInstance().isEnabled()) {
                AlbumSyncHelper.getInstance().syncMainAlbums(MainActivity.this, mainList);
                AlbumSyncHelper.getInstance().syncTypeAlbums(MainActivity.this, secList, GalleryConstants.secondType);
                AlbumSyncHelper.getInstance().syncTypeAlbums(MainActivity.this, selectList, GalleryConstants.thirdType);
            }
        });
        return folderList;
    }

    @Override
    public boolean isPausedForDialog() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsGroupG.activity_main;
    }

    @Override
    protected void onTaskResult(Object arg, Object result) {
        List<ImageEntity> fav = (List<ImageEntity>) result;
        // The first result clears first-open both in the field and in the preferences. The
        // favorites are then passed to deleteExpired.
        if (initialLoad) {
            initialLoad = false;
            AppPrefs.getInstance().setFirstOpen(false);
        }
        ImageActions.deleteExpired(this, fav, null);
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    /**
     * Ready means there is no page yet, or the page is not in checkable (selection) mode.
     * startActivityForResult relies on this.
     */
    public boolean isPageReady() {
        return currentPresenter == null || !currentPresenter.isCheckable();
    }

    public void switchBottomPanel(boolean show) {
        if (show) {
            // The page's content view moves into the selection-toolbar slot and the bottom bar is
            // replaced. clearAnimation stops any animation still running before the new one
            // starts.
            View view = currentPresenter.getContentView();
            contentContainer2.removeAllViews();
            contentContainer2.addView(view);
            viewFlipper3.setDisplayedChild(1);
            View bottomView = currentPresenter.getEmptyLayout();
            bottomContainer2.removeAllViews();
            bottomContainer2.addView(bottomView);
            bottomContainer2.clearAnimation();
            bottomContainer2.setVisibility(View.VISIBLE);
            bottomContainer2.startAnimation(showAnimation3);
        } else {
            // Hiding flips back to the normal toolbar. hideAnimation3 then handles the padding and
            // the visibility.
            viewFlipper3.setDisplayedChild(0);
            bottomContainer2.clearAnimation();
            bottomContainer2.startAnimation(hideAnimation3);
        }
    }

    public void showTab(int type) {
        // The old page is hidden before the new one is built.
        if (currentPresenter != null) {
            currentPresenter.hide();
        }
        // Example: type 3 with hidePrivacyTab set becomes 0, so the main tab is shown. The saved
        // type is not changed here.
        if (type == 3 && GalleryConstants.hidePrivacyTab) {
            type = 0;
        }
        switch (type) {
            // Types 0 and 3 build the same page. In timeline mode it is an ImageGridPage of the
            // main type, otherwise a GroupDetailPage. Types 1 and 2 choose between ImageGridPage
            // and GroupPage2 by the photo and video timeline preferences.
            case 0:
                titleView6.setText(ResourceIds3.main_tab);
                if (AppPrefs.getInstance().isAllTimeline()) {
                    currentPresenter = new ImageGridPage(this, GalleryConstants.mainType);
                } else {
                    currentPresenter = new GroupDetailPage(this);
                }
                break;
            case 2:
                titleView6.setText(ResourceIds3.third_tab);
                if (AppPrefs.getInstance().isVideoTimeline()) {
                    currentPresenter = new ImageGridPage(this, GalleryConstants.thirdType);
                } else {
                    currentPresenter = new GroupPage2(this, GalleryConstants.thirdType);
                }
                break;
            case 1:
                titleView6.setText(ResourceIds3.second_tab);
                if (AppPrefs.getInstance().isPhotoTimeline()) {
                    currentPresenter = new ImageGridPage(this, GalleryConstants.secondType);
                } else {
                    currentPresenter = new GroupPage2(this, GalleryConstants.secondType);
                }
                break;

            case 3:
                titleView6.setText(ResourceIds3.main_tab);
                if (AppPrefs.getInstance().isAllTimeline()) {
                    currentPresenter = new ImageGridPage(this, GalleryConstants.mainType);
                } else {
                    currentPresenter = new GroupDetailPage(this);
                }
                break;
        }
        currentPresenter.show(mainContainer);
    }

    public void markRefreshNeeded() {
        this.refreshNeeded = true;
    }

    @Override
    public void onMenuItemClick(DataItem item, View view) {
        // Tab items switch only when the saved type differs, then return. The privacy tab id maps
        // to type 3.
        if (item.getId() == ResourceIds3.main_tab) {
            if (AppPrefs.getInstance().getType() != 0) {
                selectTab(0);
            }
            return;
        } else if (item.getId() == ResourceIds3.second_tab) {
            if (AppPrefs.getInstance().getType() != 1) {
                selectTab(1);
            }
            return;
        } else if (item.getId() == ResourceIds3.third_tab) {
            if (AppPrefs.getInstance().getType() != 2) {
                selectTab(2);
            }
            return;
        } else if (item.getId() == ResourceIds3.privacy_tab) {
            if (AppPrefs.getInstance().getType() != 3) {
                selectTab(3);
            }
            return;
        } else if (item.getId() == ResourceIds3.create) {
            currentPresenter.showCreateDialog();
        } else if (item.getId() == ResourceIds3.collage) {
            // itemCount counts second-type images only, so the collage item refuses while there
            // are none, even if other media exist.
            if (itemCount < 1) {
                ToastUtils.show(this, ResourceIds3.no_media);
                return;
            }
            ImageActions.collageOrEdit(this, currentPresenter.getItemList());
        } else if (item.getId() == ResourceIds3.promo) {
            ImageActions.openPromoApp(this);
        } else if (item.getId() == ResourceIds3.exclude_album) {
            ExcludeAlbumActivity.start(this);
        } else if (item.getId() == ResourceIds3.select) {
            currentPresenter.onMenuClick(item, view);
        } else if (item.getId() == ResourceIds3.multi_select) {
            currentPresenter.onMenuClick(item, view);
        } else if (item.getId() == ResourceIds3.trash) {
            // On API 30 and above, when path access is missing, access is requested with code 2001
            // and the trash screen is not opened.
            if (Build.VERSION.SDK_INT >= 30 && !PathPermissionHelper.hasAccess()) {
                PathPermissionHelper.requestAccess(this, 2001);
                return;
            }
            TrashActivity.start(this);
        } else if (item.getId() == ResourceIds3.security) {
            AndroidUtil.start(this, SecuritySettingActivity.class);
        } else if (item.getId() == ResourceIds3.settings) {
            SettingActivity.start(this);
        } else {
            // Any id not matched above is handled by the current page.
            currentPresenter.onMenuClick(item, view);
        }
    }

    /**
     * The page is shown first, then the tab is saved as given. Example: selectTab(3) with the
     * privacy tab hidden saves 3 but shows the main tab.
     */
    private void selectTab(int pos) {
        showTab(pos);
        AppPrefs.getInstance().setType(pos);
    }

    @Override
    protected void onActivityResult(int req, int result, Intent data) {
        super.onActivityResult(req, result, data);
        // Requests 2 and 3 refresh the page whatever the result. Requests 6, 7 and 8 refresh it
        // only on RESULT_OK.
        if (req == 3 || req == 2) {
            if (currentPresenter != null) {
                currentPresenter.refresh();
            }
        } else if (result == Activity.RESULT_OK) {
            if (req == 6 || req == 7 || req == 8) {
                if (currentPresenter != null) {
                    currentPresenter.refresh();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back ends the whole process through System.exit(1) instead of finishing the activity, so
        // onDestroy is not reached on this path.
        System.exit(1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is rebuilt on every call and filled only when a page exists. Both icons are
        // tinted by multiplying them with the theme's accent color.
        menu.clear();
        if (currentPresenter != null) {
            getMenuInflater().inflate(ResourceIdsGroupH.main_menu, menu);
            ThemeColors color = ThemeManager.getInstance().getCurrentTheme();
            Drawable item = menu.findItem(ResourceIds2.menu_search).getIcon();
            item.setColorFilter(new LightingColorFilter(color.getAccentColor(), 1));
            menu.findItem(ResourceIds2.menu_search).setIcon(item);
            Drawable drawable2 = menu.findItem(ResourceIds2.menu_more).getIcon();
            drawable2.setColorFilter(new LightingColorFilter(color.getAccentColor(), 1));
            menu.findItem(ResourceIds2.menu_more).setIcon(drawable2);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Subscribe
    public void onDataChange(ActionEvent event) {
        // Both change events trigger a full reload through reloadData.
        reloadData();
    }

    @Subscribe
    public void onDataChange(AlbumChangeEvent event) {
        reloadData();
    }

    @Override
    protected void onDestroy() {
        // The page is hidden before the mapper is released and the listeners registered in
        // onViewReady are removed.
        if (currentPresenter != null) {
            currentPresenter.hide();
        }
        EntityMapper.getInstance().release(getApplicationContext());
        DataChangeReceiver.getInstance().unregister(this);
        LocaleChangeReceiver.getInstance().unregister(this);
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onHidePrivacyTab(PrivacyTabHiddenEvent event) {
        // Fall back only when the privacy tab is the one in use. The fallback is saved as well as
        // shown; any other tab reloads, so its private entry comes or goes.
        if (AppPrefs.getInstance().getType() == 3) {
            AppPrefs.getInstance().setType(0);
            showTab(0);
        } else {
            currentPresenter.refresh();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        // The "open_privacy" action closes any open preview and selects the privacy tab, saving
        // type 3.
        if (action != null && action.equals("open_privacy")) {
            if (previewLayout != null) {
                previewLayout.close();
            }
            selectTab(3);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == ResourceIds2.menu_search) {
            AndroidUtil.start(this, SearchActivity.class);
            return true;
        }
        if (id == ResourceIds2.menu_more) {
            // The popup opens only when the more item is present as a view in the toolbar, and
            // rapid repeat taps are dropped. Every branch returns true, so no item reaches super.
            if (toolbarLayout.getToolbar().findViewById(ResourceIds2.menu_more) != null) {
                if (ViewUtil.isDoubleClick()) {
                    return true;
                }
                popupMenu = ChoicePickerDialog.create(this, this);
                popupMenu.show();
            }
            return true;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On API 34 and above, for request 2000, media is refreshed when either the partial or the
        // full media permissions are held, so limited access also counts.
        if (Build.VERSION.SDK_INT >= 34 && requestCode == 2000 && (StoragePermissionHelper.hasPermissions(this, BaseActivity.partialMediaPermissions) || StoragePermissionHelper.hasPermissions(this, BaseActivity.mediaPermissions))) {
            EntityMapper.getInstance().refreshMedia();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A resume event is posted on every resume, and the main ad check runs each time.
        EventBus.getInstance().post(ActivityResumeEvent.create());
        AdManager.maybeShowMainAd(this);
        if (refreshNeeded) {
            refreshNeeded = false;
            currentPresenter.onEmptyClick();
        }
    }

    @Subscribe
    public void onViewAsChange(ViewModeEvent event) {
        // The page for the saved tab is rebuilt, so a changed timeline or group setting takes
        // effect.
        showTab(AppPrefs.getInstance().getType());
    }

    @Override
    public void onImageEntityUpdated(ImageEntity image) {
        if (currentPresenter != null) {
            // Stores the current page's position for the image in the inherited themeMode field.
            themeMode = currentPresenter.getPositionOf(image);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int req, Bundle bundle) {
        super.startActivityForResult(intent, req, bundle);
        ComponentName name = intent.getComponent();
        // Intents without an explicit component are skipped. Internal navigation is flagged only
        // when ClassNameUtil matches the target against BaseActivity and the page is not in
        // selection mode.
        if (name != null && ClassNameUtil.matches(name.getClassName(), BaseActivity.class) && isPageReady()) {
            AdManager.setInternalNavigation(true);
        }
    }
}
