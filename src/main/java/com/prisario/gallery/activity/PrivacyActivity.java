/*
 * Hosts the private album area. One presenter at a time (an AddGroupFragment) fills rootContainer:
 * the lock page while locked, and once unlocked either the album view or the grid view, chosen
 * from the stored preference. setCurrentView is the single place that swaps presenters and marks
 * the area unlocked. Lock and unlock events, the view-mode event and activity results all lead
 * back to it. On API 30+, opening the trash or switching view first needs path access, requested
 * with codes 2001 and 2002. Menu items, clicks, back presses and the preview lists are passed on
 * to the current presenter. The static isVisible flag is true from onResume until onDestroy.
 */
package com.prisario.gallery.activity;

import app.core.AppPrefs;
import app.core.GalleryConstants;
import app.core.ViewUtil;

import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import app.theme.ThemeColors;
import app.theme.ThemeManager;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.lb.library.AndroidUtil;

import app.dialog.ChoicePickerDialog;

import event.Subscribe;
import event.ActivityResumeEvent;
import event.CancelLockEvent;
import event.EventBus;
import event.LockPrivateEvent;
import event.PrivacyViewEvent;
import event.UnlockPrivateEvent;

import app.gallery.group.AddGroupFragment;
import app.gallery.group.AlbumGridPage;
import app.gallery.group.PrivacyAlbumFragment;
import app.gallery.group.PrivacyBaseFragment;
import app.gallery.group.PrivacyLockPage;

import res.Ids;
import res.Layouts;
import res.Menus;
import res.Strings;

import menu.DataItem;
import app.menu.MenuHelper;

import app.storage.PathPermissionHelper;
import app.verify.SecurityPrefs;

import java.util.List;

public class PrivacyActivity extends BasePreviewActivity implements View.OnClickListener, MenuHelper.SelectListener {
    private ViewFlipper viewFlipper;
    private ViewGroup contentContainer;
    private AddGroupFragment currentPresenter;
    private ViewGroup rootContainer;
    /**
     * Set in onResume and cleared only in onDestroy, so it stays true while the activity is
     * stopped but not yet destroyed.
     */
    public static boolean isVisible;

    @Override
    protected int getLayoutId() {
        return Layouts.layoutPrivacy;
    }

    @Override
    protected void onViewReady(View rootView, Bundle savedInstanceState) {
        super.onViewReady(rootView, savedInstanceState);
        initContent();
        onSkinChanged(ThemeManager.getInstance().getCurrentTheme());
    }

    private void initContent() {
        toolbarLayout.setTitle(getString(Strings.privacy));
        viewFlipper = (ViewFlipper) findViewById(Ids.flipperId);
        contentContainer = viewFlipper.findViewById(Ids.contentId);
        rootContainer = (ViewGroup) findViewById(Ids.rootId);
        // The shared privacyUnlocked flag decides the first presenter: when it is set, the lock
        // page is skipped and the stored view-as preference picks the view.
        if (GalleryConstants.privacyUnlocked) {
            currentPresenter = AppPrefs.getInstance().getPrivacyViewAs() == GalleryConstants.viewModeAlbum ? new PrivacyAlbumFragment(this) : new AlbumGridPage(this);
        } else {
            currentPresenter = new PrivacyLockPage(this);
        }
        currentPresenter.show(rootContainer);
    }

    public static void start(BaseActivity baseActivity) {
        try {
            // Any exception from starting the activity is printed rather than thrown, so the
            // caller carries on.
            baseActivity.startActivity(new Intent(baseActivity, PrivacyActivity.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onImageEntityUpdated(ImageEntity imageEntity) {
        // Stores the current presenter's position for the updated entity in the inherited
        // themeMode field.
        themeMode = currentPresenter.getPositionOf(imageEntity);
    }

    @Override
    public List getMainList() {
        // The main list comes from the presenter's filter items, and the filter list below comes
        // from its more items.
        return currentPresenter.createFilterItems();
    }

    @Override
    public List getFilterList() {
        return currentPresenter.createMoreItems();
    }

    @Override
    public View getToolbarView() {
        return currentPresenter.getEmptyView();
    }

    public void toggleLockPanel(boolean isLock) {
        // Locking puts the presenter's content view into the flipper's second child and shows its
        // empty layout in the bottom bar with the show animation. Unlocking flips back to the
        // first child and plays the hide animation.
        if (isLock) {
            View contentView = currentPresenter.getContentView();
            contentContainer.removeAllViews();
            contentContainer.addView(contentView);
            viewFlipper.setDisplayedChild(1);
            View bottomView = currentPresenter.getEmptyLayout();
            bottomContainer.removeAllViews();
            bottomContainer.addView(bottomView);
            // Each branch clears any running animation before starting its own, so the new one
            // starts from the beginning.
            bottomContainer.clearAnimation();
            bottomContainer.setVisibility(View.VISIBLE);
            bottomContainer.startAnimation(showAnimation);
        } else {
            viewFlipper.setDisplayedChild(0);
            bottomContainer.clearAnimation();
            bottomContainer.startAnimation(hideAnimation);
        }
    }

    public void resetView() {
        setCurrentView(new PrivacyLockPage(this));
    }

    public void setCurrentView(AddGroupFragment privacyFragment) {
        // The old presenter is hidden before the new one is shown, so only one presenter is
        // attached to rootContainer at a time.
        if (currentPresenter != null) {
            currentPresenter.hide();
        }
        currentPresenter = privacyFragment;
        currentPresenter.show(rootContainer);
        // Showing any PrivacyBaseFragment marks the area unlocked. finish may clear the flag again
        // depending on the lock state.
        if (currentPresenter instanceof PrivacyBaseFragment) GalleryConstants.privacyUnlocked = true;
        invalidateOptionsMenu();
    }

    public void toggleViewMode() {
        // On API 30+ the switch needs path permission. Otherwise it asks with code 2002, and
        // onActivityResult posts PrivacyViewEvent only if all-files access was then granted.
        if (Build.VERSION.SDK_INT < 30 || PathPermissionHelper.hasAccess()) {
            // A stored grid mode shows AlbumGridPage; any other value shows PrivacyAlbumFragment.
            if (AppPrefs.getInstance().getPrivacyViewAs() == GalleryConstants.viewModeGrid)
                setCurrentView(new AlbumGridPage(this));
            else setCurrentView(new PrivacyAlbumFragment(this));
            invalidateOptionsMenu();
        } else {
            PathPermissionHelper.requestAccess(this, 2002);
        }
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public void finish() {
        // When the relock choice is "always" (lock state 1), the next open starts at the lock page
        // again.
        if (SecurityPrefs.getInstance().getLockState() == 1) {
            GalleryConstants.privacyUnlocked = false;
        }
        super.finish();
    }

    @Override
    public void invalidateOptionsMenu() {
        super.invalidateOptionsMenu();
    }

    @Override
    public void onMenuItemClick(DataItem item, View view) {
        // Camera, security settings, trash and settings are handled here; any other item goes to
        // the current presenter.
        if (item.getId() == Strings.camera) requestCameraPermission();
        else if (item.getId() == Strings.securitySetting)
            AndroidUtil.start(this, SecuritySettingActivity.class);
        else if (item.getId() == Strings.trash) {
            // On API 30+ without path access the trash is not opened; access is requested with
            // code 2001 instead.
            if (Build.VERSION.SDK_INT < 30 || PathPermissionHelper.hasAccess()) {
                TrashActivity.start(this);
            } else {
                PathPermissionHelper.requestAccess(this, 2001);
            }
        } else if (item.getId() == Strings.settings) SettingActivity.start(this);
        else currentPresenter.onMenuClick(item, view);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Clicks are passed on only while an unlocked PrivacyBaseFragment is showing, so the lock
        // page does not get them.
        if (currentPresenter instanceof PrivacyBaseFragment) {
            currentPresenter.onClick(view);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 3 sends a back press to the presenter whatever the result. Codes 6, 7 and 8 do so
        // only on RESULT_OK.
        if (requestCode == 3) {
            if (currentPresenter != null) {
                currentPresenter.onBackPressed();
            }
        } else if (resultCode == RESULT_OK && (requestCode == 6 || requestCode == 7 || requestCode == 8)) {
            if (currentPresenter != null) {
                currentPresenter.onBackPressed();
            }
        } else if (requestCode == 2002) {
            // After the code 2002 request, PrivacyViewEvent is posted only if all-files access is
            // now granted; this activity's own subscriber then runs toggleViewMode again.
            if (Build.VERSION.SDK_INT >= 30 && Environment.isExternalStorageManager()) {
                EventBus.getInstance().post(new PrivacyViewEvent());
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is cleared first so that repeated invalidation does not add the items twice;
        // with no presenter, nothing is inflated.
        menu.clear();
        if (currentPresenter == null) return super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(Menus.menuPrivacy, menu);
        ThemeColors currentColor = ThemeManager.getInstance().getCurrentTheme();
        Drawable drawable = menu.findItem(Ids.passwordItemId).getIcon();
        // The filter multiplies each icon channel by the accent color and adds 1. A white channel
        // of 255 with an accent channel of 128 gives 128 + 1 = 129, so white icons take on about
        // the accent color.
        drawable.setColorFilter(new LightingColorFilter(currentColor.getAccentColor(), 1));
        menu.findItem(Ids.passwordItemId).setIcon(drawable);
        // The password item is shown only while an unlocked PrivacyBaseFragment is current.
        if (currentPresenter instanceof PrivacyBaseFragment) {
            menu.findItem(Ids.passwordItemId).setVisible(true);
        } else {
            menu.findItem(Ids.passwordItemId).setVisible(false);
        }
        Drawable menuDrawable = menu.findItem(Ids.moreMenuItemId).getIcon();
        menuDrawable.setColorFilter(new LightingColorFilter(currentColor.getAccentColor(), 1));
        menu.findItem(Ids.moreMenuItemId).setIcon(menuDrawable);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        if (currentPresenter != null) currentPresenter.hide();
        isVisible = false;
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == Ids.passwordItemId) {
            showPrivacyPasswordDialog();
        } else if (id == Ids.moreMenuItemId) {
            // The dialog opens only when the more item's view is present in the toolbar. The
            // double-click check drops a quick second tap.
            if (toolbarLayout.getToolbar().findViewById(Ids.moreMenuItemId) != null) {
                if (ViewUtil.isDoubleClick()) return true;
                ChoicePickerDialog.create(this, this).show();
            }
        }
        // Returns true for every item, including ones not handled above.
        return true;
    }

    @Subscribe
    public void onLockPrivate(LockPrivateEvent lockPrivateEvent) {
        // The current presenter gets a back press before the lock page replaces it, and then any
        // open dialogs are dismissed.
        currentPresenter.onBackPressed();
        setCurrentView(new PrivacyLockPage(this));
        dismissAllDialogs();
    }

    @Subscribe
    public void onUnLockPrivate(UnlockPrivateEvent unlockPrivateEvent) {
        // Unlocking goes through toggleViewMode, so on API 30+ without path access it asks for
        // access instead of leaving the lock page at once.
        toggleViewMode();
    }

    @Subscribe
    public void onCancelLock(CancelLockEvent cancelLockEvent) {
        currentPresenter.onBackPressed();
        finish();
    }

    @Subscribe
    public void onPrivacyViewAsChange(PrivacyViewEvent privacyViewEvent) {
        toggleViewMode();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ActivityResumeEvent is posted before the lock page refreshes its lock view.
        EventBus.getInstance().post(ActivityResumeEvent.create());
        if (currentPresenter instanceof PrivacyLockPage) {
            ((PrivacyLockPage) currentPresenter).refreshLockView();
        }
        isVisible = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (currentPresenter instanceof PrivacyLockPage) {
            ((PrivacyLockPage) currentPresenter).resetLockView();
        }
    }

    @Override
    public void onBackPressed() {
        // A back press goes first to an open preview, then to the presenter, and reaches the
        // default handling only if neither consumed it.
        if (previewLayout != null && previewLayout.onBackPressed()) {
            return;
        }
        if (currentPresenter != null && currentPresenter.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

}
