/*
 * Shows the contents of one private album and drives its selection mode, bottom action bar,
 * options menu and album-level actions. The album arrives as the "group_entity" extra set by
 * launch. The list itself is handled by a page object held in presenter, which reloadPresenter
 * rebuilds as an image or video page from the stored privacy view-as setting. Menu choices from
 * both the album menu and the selection menu go through onMenuItemClick. Event-bus subscriptions
 * refresh the page when data changes, rebuild it when the view-as setting changes, and close the
 * activity when the lock is cancelled or the album is exited.
 */
package com.prisario.gallery.activity;

import app.core.AppPrefs;
import app.core.GalleryConstants;
import app.core.ImageActions;
import app.core.ViewUtil;

import favorite.FavoriteManager;

import app.dialog.ChoicePickerDialog;
import app.dialog.GridCountDialog;
import app.dialog.SortDialog3;
import app.dialog.SortOrderDialog;
import app.dialog.TextInputDialog;
import callbacks.FolderCreateCallback;

import app.filepaths.AdManager;
import app.filepaths.AlbumUtils;

import app.gallery.group.AddGroupFragment;
import app.gallery.group.BucketImagePage;
import app.gallery.group.BucketVideoPage;
import app.gallery.group.GroupPage3;

import app.resources.R;
import app.resources.ResourceIds2;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import app.theme.ThemeColors;
import app.theme.ThemeManager;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePrivacyActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.preview.PreviewLayout;
import com.lb.library.AndroidUtil;

import util.KeyboardUtils;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import event.ActionEvent;
import event.AlbumChangeEvent;
import event.AlbumRenameEvent;
import event.AlbumUpdateEvent;
import event.EventBus;
import event.CancelLockEvent;
import event.ColumnsChangeEvent;
import event.AlbumDataChangeEvent;
import event.DateViewChangeEvent;
import event.ExitAlbumEvent;
import event.LockPrivateEvent;
import event.PrivacySortChangeEvent;
import event.PrivacyViewAsChangeEvent;

import event.Subscribe;

import menu.DataItem;
import menu.HeaderItem;

public class AlbumPrivacyActivity extends BasePrivacyActivity {
    /**
     * The album shown. It is read from the intent in onViewReady, passed to each page built by
     * reloadPresenter, and passed to updateGroupName when a rename succeeds.
     */
    private GroupEntity group;
    /**
     * The current page. reloadPresenter replaces it after hiding the previous one, and the other
     * methods act on whichever page is current.
     */
    private GroupPage3 presenter;

    /**
     * The activity is started only inside the callback handed to the interstitial call, carrying
     * the album under the key that onViewReady reads back.
     */
    public static void launch(BaseActivity activity, GroupEntity entity) {
        AdManager.showFeaturesInterstitial(activity, () -> {
            Intent intent = new Intent(activity, AlbumPrivacyActivity.class);
            intent.putExtra("group_entity", entity);
            activity.startActivity(intent);
        });
    }

    private void setSelectAllChecked(boolean checked) {
        selectButton.setSelected(checked);
    }

    /**
     * Puts a zero count in the title and unchecks select-all. setPanelVisible calls this on both
     * its show and hide paths.
     */
    private void resetSelectCount() {
        titleView.setText(getString(R.string.selected_count, 0));
        selectButton.setSelected(false);
    }

    @Override
    protected void onSelectChanged(boolean z) {
        presenter.setSelectMode(z);
    }

    /**
     * Returns a new list copied from the page's selection, so changes the base class makes to it
     * do not touch the page's own list.
     */
    @Override
    protected List getSelectedList() {
        return new ArrayList(presenter.getSelectedItems());
    }

    @Override
    protected void initViews() {
        // Add and select-all are hidden here. Only move, share, delete and copy are sent to
        // onClick, where they are the base's relocate (back to the original folder), more
        // (share), move (delete) and menu (getMainList: move to a chosen private album) branches.
        bottomContainer.findViewById(R.id.addButton).setVisibility(View.GONE);
        bottomContainer.findViewById(R.id.selectAllButton).setVisibility(View.GONE);
        bottomContainer.findViewById(ResourceIds2.relocateButton).setOnClickListener(this);
        bottomContainer.findViewById(ResourceIds2.moreButton).setOnClickListener(this);
        bottomContainer.findViewById(ResourceIds2.moveButton).setOnClickListener(this);
        bottomContainer.findViewById(ResourceIds2.menuButton).setOnClickListener(this);
    }

    @Override
    protected void onMoreClick() {
        // More than 150 selected items are refused with a toast; exactly 150 are still shared.
        if (presenter.getSelectedItems().size() > 150) {
            ToastUtils.show(this, R.string.share_number_limit);
            return;
        }
        ImageActions.shareImages(this, presenter.getSelectedItems());
    }

    @Override
    public List getMainList() {
        List selectedItems = presenter.getSelectedItems();
        List arrayList = new ArrayList();
        DataItem create = DataItem.create(R.string.set_wallpaper);
        // Set wallpaper is offered only when exactly one item is selected and
        // AlbumUtils.hasUnfilteredImage is false for it. Move out and remove are added in every
        // case, and each id is handled in onMenuItemClick.
        if (selectedItems.size() == 1 && !AlbumUtils.hasUnfilteredImage(selectedItems)) {
            arrayList.add(create);
        }
        arrayList.add(DataItem.create(R.string.move_out));
        arrayList.add(DataItem.create(R.string.remove_from_privacy_space));
        return arrayList;
    }

    @Override
    protected void onViewReady(View view, Bundle bundle) {
        super.onViewReady(view, bundle);
        // The group must be read before reloadPresenter, because both page types are constructed
        // with it.
        this.group = getIntent().getParcelableExtra("group_entity");
        toolbarLayout.setTitle(group.getBucketName());
        reloadPresenter();
    }

    @Override
    protected void refreshData() {
        // Only leaves select mode, and only when it is active; nothing is reloaded here. It is
        // called after a successful storage change from the menu.
        if (presenter.getSelectionManager().isSelectMode()) {
            presenter.onEmptyClick();
        }
    }

    @Override
    public View getToolbarView() {
        return presenter.getEmptyView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_album_privacy;
    }

    @Override
    public List getFilterList() {
        // The header item separates the first five entries from the last three. Each id is matched
        // in onMenuItemClick.
        List list = new ArrayList();
        list.add(DataItem.create(R.drawable.ic_item_add, R.string.add_from_album));
        list.add(DataItem.create(R.drawable.ic_restore, R.string.restore));
        list.add(DataItem.create(R.drawable.ic_vector_folder, R.string.move_to));
        list.add(DataItem.create(R.drawable.ic_vector_view_column, R.string.columns));
        list.add(DataItem.create(R.drawable.ic_sort_by, R.string.sort_by));
        list.add(HeaderItem.create());
        list.add(DataItem.create(R.drawable.ic_rename, R.string.rename));
        list.add(DataItem.create(R.drawable.ic_vector_cast, R.string.change_album_image_storage));
        list.add(DataItem.create(R.drawable.ic_vector_unlock, R.string.private_cancel_lock));
        return list;
    }

    public void updateSelectCount(int count) {
        titleView.setText(getString(R.string.selected_count, count));
        // Select-all shows as checked only when every item is selected. For example, 5 of 5 checks
        // it and 4 of 5 clears it.
        setSelectAllChecked(count == presenter.getItems().size());
    }

    public void reloadPresenter() {
        // The old page is hidden before the new one is shown in contentContainer. VIEW_AS_IMAGE
        // builds the image page, and any other stored value builds the video page.
        AddGroupFragment addGroupFragment = presenter;
        if (addGroupFragment != null) {
            addGroupFragment.hide();
        }
        if (AppPrefs.getInstance().getPrivacyViewAs() == GalleryConstants.VIEW_AS_IMAGE) {
            presenter = new BucketImagePage(this, group);
        } else {
            presenter = new BucketVideoPage(this, group);
        }
        presenter.show(contentContainer);
    }

    public void setPanelVisible(boolean z) {
        // true flips to child 1 and slides the bottom bar in. false returns to child 0 and plays
        // the hide animation, but does not set the bar GONE here. clearAnimation first stops any
        // animation still running so the new one starts at once.
        if (z) {
            viewFlipper.setDisplayedChild(1);
            bottomContainer.clearAnimation();
            bottomContainer.setVisibility(View.VISIBLE);
            bottomContainer.startAnimation(showAnimation);
        } else {
            viewFlipper.setDisplayedChild(0);
            bottomContainer.clearAnimation();
            bottomContainer.startAnimation(hideAnimation);
        }
        resetSelectCount();
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public void onMenuItemClick(DataItem item, View view) {
        if (item.getId() == R.string.add_from_album) {
            // Adding needs at least one album in FavoriteManager; otherwise a toast asks the user
            // to create one first.
            if (FavoriteManager.getInstance().getAlbums().isEmpty()) {
                ToastUtils.show(this, R.string.toast_create_album_first);
                return;
            }
            AddSelectPrivacyActivity.start(this, group.getBucketName());
        } else if (item.getId() == R.string.restore) {
            // With no items a toast is shown; otherwise the page's adapter is refreshed.
            if (presenter.getItems().isEmpty()) {
                ToastUtils.show(this, R.string.toast_create_album_first);
                return;
            }
            presenter.refreshAdapter();
        } else if (item.getId() == R.string.sort_by) {
            // The dialog's checked state stands for the video view. Checking stores VIEW_AS_VIDEO
            // and unchecking stores VIEW_AS_IMAGE. The event is posted only when the stored value
            // actually changes, and onPrivacyViewAsChange then rebuilds the page.
            new SortOrderDialog(this, 1, new SortOrderDialog.OrderListener() {
                @Override
                public void onValueChanged(boolean checked) {
                    if (checked && AppPrefs.getInstance().getPrivacyViewAs() != GalleryConstants.VIEW_AS_VIDEO) {
                        AppPrefs.getInstance().setPrivacyViewAs(GalleryConstants.VIEW_AS_VIDEO);
                        EventBus.getInstance().post(new PrivacyViewAsChangeEvent());
                    }
                    if (!checked && AppPrefs.getInstance().getPrivacyViewAs() != GalleryConstants.VIEW_AS_IMAGE) {
                        AppPrefs.getInstance().setPrivacyViewAs(GalleryConstants.VIEW_AS_IMAGE);
                        EventBus.getInstance().post(new PrivacyViewAsChangeEvent());
                    }
                }

                @Override
                public boolean isChecked() {
                    return AppPrefs.getInstance().getPrivacyViewAs() == GalleryConstants.VIEW_AS_VIDEO;
                }
            }).show();
        } else if (item.getId() == R.string.move_to) {
            // The dialog mode is 1 for any page other than the video page, and 0 for the video
            // page.
            int mode = !(presenter instanceof BucketVideoPage) ? 1 : 0;
            new SortDialog3(this, group, mode) {

                @Override
                protected int getMaxHeight() {
                    return -2;
                }
            }.show();
        } else if (item.getId() == R.string.columns) {
            new GridCountDialog(this, 1).show();
        } else if (item.getId() == R.string.rename) {
            // Renaming needs at least one item, because the album's images are moved under the new
            // name.
            if (presenter.getItems().isEmpty()) {
                ToastUtils.show(this, R.string.toast_create_album_first);
                return;
            }
            openAlbumNameDialog(presenter.getItems(), null);
        } else if (item.getId() == R.string.change_album_image_storage) {
            List items = presenter.getItems();
            if (items.isEmpty()) {
                ToastUtils.show(this, R.string.toast_create_privacy_first);
                return;
            }
            // On success the page leaves select mode through refreshData; a false result does
            // nothing.
            ImageActions.relocateFiles(this, items, z -> {
                if (z) {
                    refreshData();
                }
            });
        } else if (item.getId() == R.string.private_cancel_lock) {
            AndroidUtil.start(this, SecuritySettingActivity.class);
        } else if (item.getId() == R.string.setting) {
            SettingActivity.start(this);
        } else if (item.getId() == R.string.set_wallpaper) {
            // getMainList offers this entry only when exactly one item is selected, so item 0 is
            // that image.
            ImageActions.setWallpaper(this, (ImageEntity) presenter.getSelectedItems().get(0));
        } else if (item.getId() == R.string.move_out) {
            MoveToPrivacyAlbumActivity.start(this, presenter.getSelectedItems());
        } else if (item.getId() == R.string.remove_from_privacy_space) {
            List selectedItems = presenter.getSelectedItems();
            // moveToPrivacy is called with an empty name. Only when it returns true is the toast
            // shown, select mode left and AlbumUpdateEvent posted; onAlbumChange in this activity
            // also receives that event and refreshes the page. The toast's count is read before
            // onEmptyClick runs, and the plural text is chosen for more than one item.
            if (FavoriteManager.getInstance().moveToPrivacy(selectedItems, "")) {
                ToastUtils.show(this, getString(presenter.getSelectedItems().size() > 1 ? R.string.toast_successfully_removed_from_privacy_more : R.string.toast_successfully_removed_from_privacy, presenter.getSelectedItems().size()));
                presenter.onEmptyClick();
                EventBus.getInstance().post(new AlbumUpdateEvent());
            }
        }
    }

    /**
     * Renames this private album: its images are put under the new name, then the album entry
     * (as PrivacyBaseFragment.renameGroup does from the album list).
     */
    private void openAlbumNameDialog(List images, ImageActions.ResultCallback callback) {
        new TextInputDialog(this, 1, new FolderCreateCallback() {
            @Override
            public void onInit(EditText editText) {
                editText.setText(group.getBucketName());
                editText.setSelectAllOnFocus(true);
                editText.setHint(R.string.album_name_hint);
                KeyboardUtils.showSoftInput(editText, AlbumPrivacyActivity.this);
            }

            @Override
            public void onConfirm(Dialog dialog, String input) {
                // Input is trimmed first, so a name of only spaces counts as empty. An empty or
                // duplicate name shows a toast and leaves the dialog open; a valid name dismisses
                // the dialog before the move.
                String name = input.trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.show(AlbumPrivacyActivity.this, R.string.album_name_hint);
                } else if (AlbumUtils.containsBucketName(name, FavoriteManager.getInstance().getAlbums())) {
                    ToastUtils.show(AlbumPrivacyActivity.this, R.string.album_name_exists);
                } else {
                    dialog.dismiss();
                    // The group name, the toolbar title and AlbumRenameEvent are updated only if
                    // the images were moved; a failed move skips all three after the dialog has
                    // already closed.
                    if (FavoriteManager.getInstance().moveToPrivacy(images, name)) {
                        FavoriteManager.getInstance().updateGroupName(group, name);
                        toolbarLayout.setTitle(name);
                        EventBus.getInstance().post(new AlbumRenameEvent());
                        // The callback may be null, as it is when the rename menu entry opens this
                        // dialog.
                        if (callback != null) {
                            callback.onResult(true);
                        }
                    }
                }
            }
        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK. Only a successful result for request code 6 leaves select
        // mode.
        if (requestCode == 6 && resultCode == -1) {
            presenter.onEmptyClick();
        }
    }

    @Subscribe
    public void onAlbumChange(AlbumUpdateEvent albumUpdateEvent) {
        // This and the data-change subscriptions below refresh the current page in place, unlike
        // onPrivacyViewAsChange, which builds a new page.
        presenter.refresh();
    }

    @Override
    public void onBackPressed() {
        PreviewLayout previewLayout = this.previewLayout;
        // Back goes first to an open preview, then leaves select mode, and only otherwise ends the
        // activity.
        if (previewLayout != null && previewLayout.onBackPressed()) {
            return;
        }
        if (presenter.getSelectionManager().isSelectMode()) {
            presenter.onEmptyClick();
        } else {
            AndroidUtil.end(this);
        }
    }

    @Subscribe
    public void onCancelLock(CancelLockEvent cancelLockEvent) {
        finish();
    }

    @Override
    public void onClick(View view) {
        // A repeated tap is dropped before the base handler sees it.
        if (ViewUtil.isDoubleClick()) {
            return;
        }
        super.onClick(view);
    }

    @Subscribe
    public void onColumnsChange(ColumnsChangeEvent columnsChangeEvent) {
        if (presenter != null) {
            presenter.updateSpanCount();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is cleared first so creating it again does not add the items twice.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_privacy_album, menu);
        ThemeColors d = ThemeManager.getInstance().getCurrentTheme();
        Drawable icon = menu.findItem(R.id.menuAdd).getIcon();
        // LightingColorFilter multiplies the icon's colors by the theme icon color, tinting both
        // toolbar icons the same way.
        icon.setColorFilter(new LightingColorFilter(d.getIconColor(), 1));
        menu.findItem(R.id.menuAdd).setIcon(icon);
        Drawable icon2 = menu.findItem(R.id.menuOptions).getIcon();
        icon2.setColorFilter(new LightingColorFilter(d.getIconColor(), 1));
        menu.findItem(R.id.menuOptions).setIcon(icon2);
        return true;
    }

    @Subscribe
    public void onDataChange(AlbumDataChangeEvent dataChangeEvent) {
        presenter.refresh();
    }

    @Subscribe
    public void onDataChange(ActionEvent actionEvent) {
        presenter.refresh();
    }

    @Subscribe
    public void onDataChange(AlbumChangeEvent albumChangeEvent) {
        presenter.refresh();
    }

    @Subscribe
    public void onDateViewChange(DateViewChangeEvent dateViewChangeEvent) {
        presenter.refresh();
    }

    @Override
    protected void onDestroy() {
        // The page is hidden before the base class teardown runs.
        AddGroupFragment addGroupFragment = presenter;
        if (addGroupFragment != null) {
            addGroupFragment.hide();
        }
        super.onDestroy();
    }

    @Subscribe
    public void onExitAlbum(ExitAlbumEvent exitAlbumEvent) {
        finish();
    }

    @Subscribe
    public void onLockPrivate(LockPrivateEvent lockPrivateEvent) {
        // The private-lock event is handled by the inherited onStorageReady.
        onStorageReady();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A double tap is consumed without any action. Every path returns true.
        if (ViewUtil.isDoubleClick()) {
            return true;
        }
        if (item.getItemId() == R.id.menuAdd) {
            AddPrivacyActivity.start(this, group.getBucketName());
        } else if (item.getItemId() == R.id.menuOptions && toolbarLayout.getToolbar().findViewById(R.id.menuOptions) != null) {
            ChoicePickerDialog.create(this, this).show();
        }
        return true;
    }

    @Subscribe
    public void onPrivacySortChange(PrivacySortChangeEvent refreshEvent) {
        presenter.refresh();
    }

    @Subscribe
    public void onPrivacyViewAsChange(PrivacyViewAsChangeEvent privacyViewAsChangeEvent) {
        // Builds a new page so a view-as change made in the sort dialog takes effect.
        reloadPresenter();
    }

    @Override
    public void onImageEntityUpdated(ImageEntity imageEntity) {
        if (presenter != null) {
            // Stores the page position of the updated image in the inherited themeMode field.
            // Nothing is stored before a page exists.
            themeMode = presenter.getPositionOf(imageEntity);
        }
    }
}
