/*
 * Shows the contents of one group directory as a list or a grid and runs the selection actions on
 * its entries. The activity keeps a stack of visited directories in groupList. switchGroup pushes
 * a directory onto it, and popGroup or the back key pops one; each time the title is reset and the
 * current directory is handed to the active view object, groupCallback. initPresenter builds that
 * view object from the view-as preference and runs again whenever the preference changes. Menu
 * picks go through onMenuItemClick, which handles screen-level items itself and passes the rest to
 * handleMenuAction for the current selection. The stack survives recreation through DataCache and
 * the saved-state Bundle, and it is removed from the cache in finish.
 */
package com.prisario.gallery.activity;

import event.Subscribe;

import callbacks.FolderCreateCallback;

import app.core.AppPrefs;
import app.core.ImageFileUtils;
import app.core.GalleryConstants;
import app.core.ImageActions;
import app.core.ViewUtil;

import app.dialog.CreateFolderDialog;
import app.dialog.GridCountDialog;
import app.dialog.GroupInfoDialog;
import app.dialog.PickerDialog;
import app.dialog.SortDialog2;
import app.dialog.SortOrderDialog;
import app.dialog.ToggleChoiceDialog;

import event.EventBus;
import event.RefreshEvent2;
import event.ViewAsChangeEvent;

import util.BackgroundExecutor;

import app.filepaths.AdManager;
import app.filepaths.AlbumUtils;

import app.gallery.group.GridGroupView;
import app.gallery.group.ListGroupView;

import menu.ActionMenu;
import menu.ItemActionMenu;
import menu.DataItem;
import menu.FilterItems;

import app.resources.R;

import app.shortcut.ShortcutCreator;
import app.shortcut.ShortcutSupport;

import app.theme.ThemeColors;

import util.DataCache;
import util.KeyboardUtils;
import util.ToastUtils;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseGroupActivity;
import com.prisario.gallery.entity.GroupDirectory;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import database.MediaDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// 分组列表
public class GroupListActivity extends BaseGroupActivity {
    /**
     * Title text view found in onViewReady. refreshTitle writes the current directory's bucket
     * name here, and onSkinChanged recolours it.
     */
    private TextView titleView4;
    /**
     * Looked up in onViewReady and may be null if the layout has no toolbar, so onViewReady and
     * onSkinChanged both check it first.
     */
    private Toolbar toolbar;

    /**
     * Enables or dims the bottom-bar buttons to match the selection; a disabled button is drawn at
     * 0.3 alpha and an enabled one at full alpha. Delete is off while AlbumUtils.hasGroup reports
     * that the selection holds a group.
     */
    private void updateBottomButtons(int size) {
        if (AlbumUtils.hasGroup(groupCallback.getSelectedItems())) {
            bottomContainer.findViewById(R.id.delete_btn).setEnabled(false);
            bottomContainer.findViewById(R.id.delete_btn).setAlpha(0.3f);
        } else {
            bottomContainer.findViewById(R.id.delete_btn).setEnabled(true);
            bottomContainer.findViewById(R.id.delete_btn).setAlpha(1.0f);
        }
        // Rename is on only when exactly one item is selected and its album type is not 2. The &&
        // stops before get(0) for any other size, so a size of 0 (as passed by setEditModeVisible)
        // or 3 goes straight to the disabled branch without reading the list.
        if (size == 1 && ((GroupEntity) groupCallback.getSelectedItems().get(0)).getAlbumType() != 2) {
            bottomContainer.findViewById(R.id.rename_btn).setEnabled(true);
            bottomContainer.findViewById(R.id.rename_btn).setAlpha(1.0f);
        } else {
            bottomContainer.findViewById(R.id.rename_btn).setEnabled(false);
            bottomContainer.findViewById(R.id.rename_btn).setAlpha(0.3f);
        }
    }

    /**
     * Runs the per-selection action picked from the action menu or the cover submenu. The
     * selection is copied first, so background lambdas work on a fixed list even if the view's
     * selection changes before they run.
     */
    private void handleMenuAction(DataItem menuItem, View view) {
        List<GroupEntity> selectedItems = new ArrayList<>(groupCallback.getSelectedItems());
        if (menuItem.getId() == R.string.hide) {
            // Hide and unhide refresh the view only when updateHiddenState returns true.
            if (ImageActions.updateHiddenState(selectedItems, true)) {
                groupCallback.refresh();
            }
        } else if (menuItem.getId() == R.string.unhide) {
            if (ImageActions.updateHiddenState(selectedItems, false)) {
                groupCallback.refresh();
            }
        } else if (menuItem.getId() == R.string.rename) {
            showRenameGroupDialogSimple(selectedItems.get(0), newName -> groupCallback.refresh());
        } else if (menuItem.getId() == R.string.move_to) {
            // The image lookup runs on the background executor, and the launch is posted back with
            // runOnUiThread. The true argument marks a move; the copy branch below passes false.
            BackgroundExecutor.getInstance().execute(() -> {
                List images = MediaDatabase.getInstance().getImagesOfGroups(selectedItems);
                runOnUiThread(() -> MoveToAlbumActivity.launch(GroupListActivity.this, images, true));
            });
        } else if (menuItem.getId() == R.string.copy_to) {
            BackgroundExecutor.getInstance().execute(() -> {
                List images = MediaDatabase.getInstance().getImagesOfGroups(selectedItems);
                runOnUiThread(() -> MoveToAlbumActivity.launch(GroupListActivity.this, images, false));
            });
        } else if (menuItem.getId() == R.string.group_operation) {
            GroupOperationActivity.launchForList(this, selectedItems);
        } else if (menuItem.getId() == R.string.add_shortcut) {
            // getMainList offers add_shortcut only for a single non-group selection on a device
            // where shortcuts are supported, so get(0) is that single item.
            ShortcutCreator.create(this, selectedItems.get(0));
        } else if (menuItem.getId() == R.string.cover) {
            // Opens a submenu anchored at the tapped view. Its picks come back through
            // onMenuItemClick, fall through to this method, and match ids 0 and 1 below.
            new ItemActionMenu(this, this::onMenuItemClick).show(view);
        } else if (menuItem.getId() == 0) { // 设置封面
            SetCoverActivity.start(this, selectedItems.get(0));
            groupCallback.refresh();
        } else if (menuItem.getId() == 1) { // 移除封面
            // Stores an empty cover path for the album. It then posts RefreshEvent2 so other
            // subscribers reload, and refreshes this list.
            MediaDatabase.getInstance().insertAlbumWithCover(selectedItems.get(0), "");
            EventBus.getInstance().post(new RefreshEvent2());
            groupCallback.refresh();
        } else if (menuItem.getId() == R.string.info) {
            // getMainList offers info only when exactly one non-group item is selected.
            new GroupInfoDialog(this, selectedItems.get(0), true).show(getSupportFragmentManager(), GroupInfoDialog.class.getName());
        } else if (menuItem.getId() == R.string.preview) {
            // Preview loads images off the main thread. An empty selection previews every image,
            // reversed when GalleryConstants.reverseOrder is set. If there are no images at all, a
            // toast is shown and the task returns without opening the preview.
            BackgroundExecutor.getInstance().execute(() -> {
                List images;
                if (selectedItems.isEmpty()) {
                    images = MediaDatabase.getInstance().getAllImages();
                    if (images.size() == 0) {
                        ToastUtils.show(GroupListActivity.this, R.string.no_images);
                        return;
                    }
                    if (GalleryConstants.reverseOrder) {
                        Collections.reverse(images);
                    }
                } else {
                    images = MediaDatabase.getInstance().getImagesOfGroups(selectedItems);
                }
                // images is assigned in two branches, so it is not effectively final; this copy
                // lets the UI-thread lambda capture it.
                List previewImages = images;
                runOnUiThread(() -> updatePreview(previewImages, null));
            });
        }
    }

    /**
     * Opens this screen for a group once AdManager.showFeaturesInterstitial runs its callback. The
     * group is wrapped in a GroupDirectory under the group_entity extra, and type is stored under
     * data_type; onViewReady reads both keys back.
     */
    public static void start(final BaseActivity activity, final GroupEntity groupEntity, final int type) {
        AdManager.showFeaturesInterstitial(activity, () -> {
            Intent intent = new Intent(activity, GroupListActivity.class);
            intent.putExtra("group_entity", new GroupDirectory(groupEntity));
            intent.putExtra("data_type", type);
            activity.startActivity(intent);
        });
    }

    /**
     * Shows the create-folder dialog. The field is prefilled with a generated album name, fully
     * selected on focus, and the soft keyboard is raised.
     */
    private void showCreateAlbumDialog(final List<ImageEntity> imageList) {
        CreateFolderDialog dialog = new CreateFolderDialog(GroupListActivity.this, new FolderCreateCallback() {
            @Override
            public void onInit(EditText editText) {
                editText.setText(ImageFileUtils.newAlbumName(GroupListActivity.this));
                editText.setSelectAllOnFocus(true);
                KeyboardUtils.showSoftInput(editText, GroupListActivity.this);
            }

            @Override
            public void onConfirm(Dialog dialog, String folderPath) {
                dialog.dismiss();
                GroupEntity group = new GroupEntity();
                group.setAlbumPath(folderPath);
                // The bucket id is the hash of the lower-cased path, so two paths differing only
                // in case, such as /Pics and /pics, get the same id.
                group.setBucketId(folderPath.toLowerCase().hashCode());
                group.setBucketName(ImageFileUtils.getFileName(folderPath));
                // The new folder is parented under the group of the directory currently shown.
                group.setParentId(groupDirectory.getGroup().getGroupId());
                // A null list means the call came from the new_folder filter item and opens the
                // picture picker for the new folder. Otherwise the given images are moved into the
                // new folder.
                if (imageList == null) {
                    AddSelectPictureActivity.start(GroupListActivity.this, group, groupPosition);
                } else {
                    ImageActions.moveToGroup(GroupListActivity.this, imageList, group, null);
                    groupCallback.refresh();
                }
            }
        });
        // Any exception thrown while showing the dialog is swallowed, leaving the screen as it
        // was.
        try {
            dialog.show();
        } catch (Exception ignored) {
        }
    }

    public void onSelectionChanged(boolean isSelected) {

    }

    @Override
    protected void onSelectChanged(boolean isAll) {
        // Forwards the select-all toggle to the view object.
        groupCallback.setSelectAll(isAll);
    }

    /**
     * Returns groupPosition, which onViewReady reads from the data_type extra, so the data type
     * and the group position are the same value.
     */
    public int getDataType() {
        return groupPosition;
    }

    @Override
    protected void initViews() {
        // This activity is the click listener for all four bottom buttons; onClick dispatches on
        // the view id.
        bottomContainer.findViewById(R.id.delete_btn).setOnClickListener(this);
        bottomContainer.findViewById(R.id.move_btn).setOnClickListener(this);
        bottomContainer.findViewById(R.id.rename_btn).setOnClickListener(this);
        bottomContainer.findViewById(R.id.menu_btn).setOnClickListener(this);
    }

    /**
     * Enters a child group. A directory equal to the current one is ignored. Otherwise the new
     * directory is pushed onto groupList, made current, and passed to the view; popGroup undoes
     * the push.
     */
    public void switchGroup(GroupEntity groupEntity) {
        GroupDirectory entity = new GroupDirectory(groupEntity);
        if (!groupDirectory.equals(entity)) {
            // Saved before setDirectory replaces the view's contents, so the position belongs to
            // the directory being left.
            groupCallback.saveScrollPosition();
            groupDirectory = entity;
            groupList.add(groupDirectory);
            refreshTitle();
            groupCallback.setDirectory(groupDirectory);
        }
    }

    @Override
    public void onSkinChanged(ThemeColors theme) {
        super.onSkinChanged(theme);
        if (toolbar != null) {
            int titleColor = theme.getTitleColor();
            toolbar.setTitleTextColor(titleColor);
            if (titleView4 != null) {
                titleView4.setTextColor(titleColor);
            }
            Drawable navigationIcon = toolbar.getNavigationIcon();
            if (navigationIcon != null) {
                navigationIcon.setColorFilter(new LightingColorFilter(titleColor, 1));
                toolbar.setNavigationIcon(navigationIcon);
            }

            Drawable overflowIcon = toolbar.getOverflowIcon();
            if (overflowIcon != null) {
                overflowIcon.setColorFilter(new LightingColorFilter(titleColor, 1));
                toolbar.setOverflowIcon(overflowIcon);
            }
            if (theme.isDarkMode()) {
                toolbar.setPopupTheme(R.style.popup_theme_dark);
            } else {
                toolbar.setPopupTheme(R.style.popup_theme_light);
            }
        }
    }

    /**
     * Drops the top directory and makes the new top entry current. onBackPressed calls this only
     * when the stack holds more than one entry, so at least one entry remains after the removal.
     */
    public void popGroup() {
        groupList.remove(groupList.size() - 1);
        groupDirectory = (GroupDirectory) groupList.get(groupList.size() - 1);
        refreshTitle();
        groupCallback.setDirectory(groupDirectory);
    }

    /**
     * Replaces the view object. The old one is hidden first so only one is shown in
     * contentContainer. A ListGroupView or GridGroupView is then built for the current directory
     * and data type, according to the view-as preference. It is called from onViewReady, the
     * view-as dialog and ViewAsChangeEvent.
     */
    public void initPresenter() {
        if (groupCallback != null) {
            groupCallback.hide();
        }
        if (AppPrefs.getInstance().isViewAsList()) {
            groupCallback = new ListGroupView(GroupListActivity.this, groupDirectory, groupPosition);
        } else {
            groupCallback = new GridGroupView(GroupListActivity.this, groupDirectory, groupPosition);
        }
        groupCallback.show(contentContainer);
    }

    public void onDataTypeChanged(int dataType) {

    }

    /**
     * Does nothing while no directory is set. It needs titleView4, which onViewReady assigns
     * before its first call.
     */
    public void refreshTitle() {
        if (groupDirectory != null) {
            titleView4.setText(groupDirectory.getGroup().getBucketName());
        }
    }

    /**
     * Builds the action-menu items for the current selection. Hide becomes unhide when
     * AlbumUtils.allPinned holds. Move, copy, shortcut, cover, info and preview drop out when the
     * selection includes a group, and shortcut, cover and info also need exactly one selected
     * item.
     */
    @Override
    public List getMainList() {
        List<GroupEntity> selectedItems = groupCallback.getSelectedItems();
        boolean hasGroup = AlbumUtils.hasGroup(selectedItems);
        List<DataItem> main = new ArrayList<>();
        DataItem move = DataItem.create(R.string.move_to);
        DataItem copy = DataItem.create(R.string.copy_to);
        DataItem shortcut = DataItem.create(R.string.add_shortcut);
        DataItem menu = DataItem.createWithMenu(R.string.cover);
        DataItem info = DataItem.create(R.string.info);
        DataItem preview = DataItem.create(R.string.preview);
        if (AlbumUtils.allPinned(selectedItems)) {
            main.add(DataItem.create(R.string.unhide));
        } else {
            main.add(DataItem.create(R.string.hide));
        }

        if (!hasGroup) {
            main.add(move);
            main.add(copy);
        }

        if (AlbumUtils.hasNoAlbums(selectedItems)) {
            main.add(DataItem.create(R.string.add_to_group));
        }

        // new_group is offered only while the stack holds fewer than five directories; at a
        // navigation depth of five it disappears, both here and in getFilterList.
        if (groupList.size() < 5) {
            main.add(DataItem.create(R.string.new_group));
        }
        main.add(DataItem.create(R.string.group_operation));
        if (!hasGroup) {
            if (selectedItems.size() == 1 && ShortcutSupport.getInstance().isSupported()) {
                main.add(shortcut);
            }
            if (selectedItems.size() == 1) {
                main.add(menu);
                main.add(info);
            }
            main.add(preview);
        }
        return main;
    }

    @Override
    protected void onViewReady(View rootView, Bundle savedInstanceState) {
        super.onViewReady(rootView, savedInstanceState);
        // Falls back to GalleryConstants.defaultDataType when the intent has no data_type extra.
        groupPosition = getIntent().getIntExtra("data_type", GalleryConstants.defaultDataType);
        // On a fresh start the stack is rebuilt from the intent with a single entry. On recreation
        // the current directory comes from the Bundle and the stack from DataCache. If the cache
        // returns null, an empty list is used, and the back key then finishes the screen.
        if (savedInstanceState == null) {
            groupDirectory = getIntent().getParcelableExtra("group_entity");
            groupList.clear();
            groupList.add(groupDirectory);
        } else {
            groupDirectory = savedInstanceState.getParcelable("save_data_current_group");
            groupList = (ArrayList<GroupDirectory>) DataCache.get("save_data_group_list", true);
            if (groupList == null) {
                groupList = new ArrayList<>();
            }
        }
        titleView4 = (TextView) rootView.findViewById(R.id.title_text);
        refreshTitle();
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        // The back arrow is installed only when a toolbar exists and shouldShowPrivacy returns
        // true.
        if (toolbar != null && shouldShowPrivacy()) {
            toolbar.setNavigationIcon(R.drawable.ic_back);
            toolbar.setNavigationOnClickListener(v -> onBackPressed());
        }
        // Runs last, after groupDirectory and groupPosition are set, because the view object's
        // constructor receives both.
        initPresenter();
    }

    /**
     * The toolbar is the screen's action bar, which builds its menu here each time it is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_group_list, menu);
        // The picker entry uses a custom action view, so the click listener goes on that view. A
        // menu without the item, or an item without an action view, is left as inflated.
        MenuItem item = menu.findItem(R.id.menu_picker);
        if (item != null) {
            View actionView = item.getActionView();
            if (actionView != null) {
                actionView.setOnClickListener(v -> {
                    PickerDialog.newInstance(GroupListActivity.this, GroupListActivity.this).show(getSupportFragmentManager(), GroupListActivity.this.getClass().toString());
                });
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public List getSecondaryList() {
        return FilterItems.create();
    }

    @Override
    protected void refreshData() {
        // Skips the refresh while no view object exists.
        if (groupCallback != null) {
            groupCallback.refresh();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_list;
    }

    @Override
    public List getFilterList() {
        // Builds the screen-level filter menu. new_group follows the same five-level depth limit
        // as getMainList. Column count is listed only while the grid view is active.
        List<DataItem> filter = new ArrayList<>();
        filter.add(DataItem.create(R.drawable.ic_menu_group_settings, R.string.group_settings));
        filter.add(DataItem.create(R.drawable.ic_menu_edit, R.string.edit));
        filter.add(DataItem.create(R.drawable.ic_menu_sort, R.string.sort_by));
        filter.add(DataItem.create(R.drawable.ic_menu_new_folder, R.string.new_folder));
        if (groupList.isEmpty() || groupList.size() < 5) {
            filter.add(DataItem.create(R.drawable.ic_menu_new_group, R.string.new_group));
        }
        if (groupCallback instanceof GridGroupView) {
            filter.add(DataItem.create(R.drawable.ic_menu_column_count, R.string.column_count));
        }
        filter.add(DataItem.create(R.drawable.ic_menu_view_as, R.string.view_as));
        filter.add(DataItem.create(R.drawable.ic_menu_rename, R.string.rename));
        filter.add(DataItem.create(R.drawable.ic_menu_settings, R.string.settings));
        return filter;
    }

    public void onSelectedCountChanged(int size) {
        // Shows the selected count in the title. Select-all is marked selected when every item is
        // selected (for example 4 of 4) and unmarked otherwise (3 of 4).
        titleView.setText(getString(R.string.selected_count, size));
        selectButton.setVisibility(View.VISIBLE);
        selectButton.setSelected(size == groupCallback.getItems().size());
        updateBottomButtons(size);
    }

    /**
     * Entering select mode shows flipper child 1 and animates the bottom bar in; leaving shows
     * child 0 and animates it out. clearAnimation stops any running animation first. Both paths
     * reset the count to zero and clear select-all.
     */
    public void setEditModeVisible(boolean isVisible) {
        if (isVisible) {
            viewFlipper.setDisplayedChild(1);
            bottomContainer.clearAnimation();
            bottomContainer.setVisibility(View.VISIBLE);
            bottomContainer.startAnimation(showAnimation);
        } else {
            viewFlipper.setDisplayedChild(0);
            bottomContainer.clearAnimation();
            bottomContainer.startAnimation(hideAnimation);
        }
        titleView.setText(getString(R.string.selected_count, 0));
        selectButton.setSelected(false);
        selectButton.setVisibility(View.VISIBLE);
        updateBottomButtons(0);
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public void finish() {
        // Removes the stack from DataCache when the screen finishes, so the cached stack lives
        // only between a save and its restore.
        DataCache.remove("save_data_group_list");
        super.finish();
    }

    /**
     * Dispatches menu picks. Screen-level filter ids are handled here. Any other id, including
     * action-menu and cover-submenu items, goes to handleMenuAction with the anchor view.
     */
    @Override
    public void onMenuItemClick(DataItem item, View anchor) {
        if (item.getId() == R.string.group_settings) {
            GroupOperationActivity.launchForEntity(this, groupDirectory.getGroup(), groupPosition);
        } else if (item.getId() == R.string.edit) {
            // Edit mode is refused with a toast when the list has no items.
            if (groupCallback.getItems().isEmpty()) {
                ToastUtils.show(this, R.string.empty_list);
                return;
            }
            groupCallback.enterSelectMode();
        } else if (item.getId() == R.string.sort_by) {
            SortDialog2.newInstance(null, 0).show(getSupportFragmentManager(), getClass().toString());
        } else if (item.getId() == R.string.new_folder) {
            showCreateAlbumDialog(null);
        } else if (item.getId() == R.string.new_group) {
            // After creation, the new group becomes the current directory and the data reloads.
            // add_to_group below only refreshes the list.
            showCreateGroupDialog(groupDirectory.getGroup(), groupCallback.getSelectedItems(), newGroup -> {
                setCurrentGroup(newGroup);
                refreshData();
            });
        } else if (item.getId() == R.string.add_to_group) {
            showCreateGroupDialog(groupDirectory.getGroup(), groupCallback.getSelectedItems(), done -> groupCallback.refresh());
        } else if (item.getId() == R.string.column_count) {
            new GridCountDialog(this, 0).show();
        } else if (item.getId() == R.string.view_as) {
            // The dialog reads the current preference through isChecked. A change is stored and
            // the view object is rebuilt at once.
            ToggleChoiceDialog.newInstance(this, 1, new SortOrderDialog.OrderListener() {
                @Override
                public void onValueChanged(boolean isList) {
                    AppPrefs.getInstance().setViewAsList(isList);
                    initPresenter();
                }

                @Override
                public boolean isChecked() {
                    return AppPrefs.getInstance().isViewAsList();
                }
            }).show(getSupportFragmentManager(), getClass().toString());
        } else if (item.getId() == R.string.rename) {
            // Renames the first selected item when there is a selection. Otherwise it renames the
            // current directory, updating its name in place and refreshing the title.
            if (groupCallback.getSelectedItems().size() > 0) {
                showRenameGroupDialogSimple((GroupEntity) groupCallback.getSelectedItems().get(0), name -> groupCallback.refresh());
            } else {
                showRenameGroupDialogSimple(groupDirectory.getGroup(), name -> {
                    groupDirectory.getGroup().setBucketName(name);
                    refreshTitle();
                });
            }
        } else if (item.getId() == R.string.settings) {
            SettingActivity.start(this);
        } else {
            handleMenuAction(item, anchor);
        }
    }

    @Override
    public void onBackPressed() {
        if (previewLayout != null && previewLayout.onBackPressed()) {
            return;
        }
        if (groupCallback != null && groupCallback.onBackPressed()) {
            return;
        }
        if (groupList.isEmpty() || groupList.size() <= 1) {
            super.onBackPressed();
        } else {
            popGroup();
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped before the base class or the handlers below see the click.
        if (ViewUtil.isDoubleClick())
            return;
        super.onClick(v);
        List<GroupEntity> selectedItems = new ArrayList<>(groupCallback.getSelectedItems());
        int id = v.getId();
        if (id == R.id.delete_btn) {
            if (selectedItems.isEmpty()) {
                ToastUtils.show(this, R.string.nothing_selected);
                return;
            }
            // The images of the selected groups are looked up off the main thread, and the delete
            // confirmation is shown on the UI thread. The groups are deleted only when the
            // callback reports that the images were deleted.
            BackgroundExecutor.getInstance().execute(() -> {
                List pathList = MediaDatabase.getInstance().getImagesOfGroups(selectedItems);
                GroupListActivity.this.runOnUiThread(() -> ImageActions.confirmDelete(this, pathList, deleted -> { if (deleted) deleteGroups(selectedItems, done -> groupCallback.refresh()); }));
            });
        } else if (id == R.id.move_btn) {
            if (selectedItems.isEmpty()) {
                ToastUtils.show(this, R.string.nothing_selected);
                return;
            }
            // When the groups hold images, they are moved, and the groups are deleted only after
            // the move reports success. Groups with no images are deleted straight away through
            // the overload with the extra true flag.
            BackgroundExecutor.getInstance().execute(() -> {
                List pathList = MediaDatabase.getInstance().getImagesOfGroups(selectedItems);
                runOnUiThread(() -> {
                    if (!pathList.isEmpty()) {
                        ImageActions.move(GroupListActivity.this, pathList, moved -> {
                            if (moved) {
                                deleteGroups(selectedItems, done -> groupCallback.refresh());
                            }
                        });
                    } else {
                        deleteGroups(selectedItems, true, done -> groupCallback.refresh());
                    }
                });
            });
        } else if (id == R.id.rename_btn) {
            // updateBottomButtons enables rename only for a single selection, so get(0) is that
            // item.
            showRenameGroupDialogSimple(selectedItems.get(0), name -> groupCallback.refresh());
        } else if (id == R.id.menu_btn) {
            // The action menu needs at least one selected item; an empty selection only shows a
            // toast.
            if (selectedItems.isEmpty()) {
                ToastUtils.show(this, R.string.nothing_selected);
                return;
            }
            new ActionMenu(this, this::onMenuItemClick).show(v);
        }
    }

    @Override
    protected void onDestroy() {
        // Hides the view object before the base class tears down the screen.
        if (groupCallback != null) {
            groupCallback.hide();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The stack goes into DataCache rather than the Bundle, while only the current directory
        // is parcelled; onViewReady reads both back under these keys.
        DataCache.put("save_data_group_list", groupList);
        outState.putParcelable("save_data_current_group", groupDirectory);
        super.onSaveInstanceState(outState);
    }

    @Subscribe
    public void onViewAsChange(ViewAsChangeEvent event) {
        initPresenter();
    }
}
