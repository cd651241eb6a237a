/*
 * Lets the user either add albums into one group (mode 1, started with a parcelable group entity)
 * or move a list of selected groups into another group picked by browsing (mode 2, the list handed
 * over through DataCache and the screen started for a result). Browsing keeps a stack of
 * GroupDirectory entries in groupList whose last element is groupDirectory: enterGroup pushes,
 * goUpGroup and back pop. rebuildAdapter builds a grid or list view from the stored preference and
 * gives it the mode's data. The confirm and paste buttons write through MediaDatabase on a
 * background executor, post AlbumChangeEvent on success and finish on the UI thread. On save, the
 * stack goes into DataCache and the current directory into the bundle.
 */
package com.prisario.gallery.activity;

import app.core.AppPrefs;
import app.core.GalleryConstants;

import android.app.Activity;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.theme.ThemeColors;
import app.theme.ThemeManager;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseGroupActivity;
import com.prisario.gallery.entity.GroupDirectory;
import com.prisario.gallery.entity.GroupEntity;

import util.DataCache;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import event.EventBus;
import event.AlbumChangeEvent;

import app.gallery.group.GridGroupView;
import app.gallery.group.ListGroupView;

import res.Drawables;
import res.Ids;
import res.Layouts;
import res.Strings;
import res.Styles;

import shared.CommonStrings;

import app.image.ImageLoader;

import database.MediaDatabase;

import util.BackgroundExecutor;

public class GroupOperationActivity extends BaseGroupActivity implements View.OnClickListener {
    private TextView titleView;
    private ImageView okButton;
    private TextView newFolderButton;
    private TextView pasteButton;
    // 1: operate on a single group entity, 2: operate on a list of selected groups
    private int operationType;

    /**
     * Target group for mode 1; read from the intent and used for titles and as the destination of
     * the confirm write.
     */
    private GroupEntity groupEntity;
    private Toolbar toolbar;
    /**
     * Raw list of GroupEntity read from DataCache; null or empty in mode 2 makes updateHeader
     * close the screen.
     */
    private List selectedGroups;

    /**
     * Only acts in mode 2. The cover is the first selected entry that is itself an album, or else
     * the first album with a non-empty path in a group's cover list; if none qualifies, the
     * empty-group icon is shown.
     */
    private void updateHeader() {
        if (operationType == 2) {
            findViewById(Ids.group_move_layout).setVisibility(View.VISIBLE);
            findViewById(Ids.group_move_add).setOnClickListener(this);
            // The header is made visible before this check, so a null or empty selection still
            // shows it briefly while the screen finishes.
            if (null == selectedGroups || selectedGroups.isEmpty()) {
                finish();
                return;
            }
            ImageView imageView = findViewById(Ids.group_move_cover);
            GroupEntity coverEntity = null;
            for (Object object : selectedGroups) {
                GroupEntity groupEntity = (GroupEntity) object;
                if (groupEntity.isAlbum()) {
                    coverEntity = groupEntity;
                    break;
                } else {
                    List<GroupEntity> list = groupEntity.getCoverAlbumList();
                    boolean check = false;
                    for (GroupEntity album : list) {
                        if (!TextUtils.isEmpty(album.getPath())) {
                            coverEntity = album;
                            check = true;
                            break;
                        }
                    }
                    if (check) {
                        break;
                    }
                }
            }
            if (null == coverEntity || TextUtils.isEmpty(coverEntity.getPath())) {
                imageView.setImageResource(Drawables.ic_group_empty);
            } else {
                ImageLoader.loadGroupCover(this, coverEntity, imageView);
            }
            TextView countView = findViewById(Ids.group_move_count);
            int count = selectedGroups.size();
            // A count of 1 picks the single form; 3 groups gives the plural string filled with 3.
            countView.setText(getString(count > 1 ? Strings.group_operate_count : Strings.group_operate_count_single, count));
        }
    }

    /**
     * The media value travels under "data_type" and is read back into groupPosition in
     * onViewReady.
     */
    public static void launchForEntity(BaseActivity activity, GroupEntity groupEntity, int theMedia) {
        Intent intent = new Intent(activity, GroupOperationActivity.class);
        intent.putExtra("group_entity", groupEntity);
        intent.putExtra("data_type", theMedia);
        intent.putExtra("operation_type", 1);
        activity.startActivity(intent);
    }

    /**
     * The list goes through DataCache under the key "operation_type", not the intent; request code
     * 8 lets the caller react to RESULT_OK.
     */
    public static void launchForList(BaseActivity activity, List list) {
        Intent intent = new Intent(activity, GroupOperationActivity.class);
        intent.putExtra("operation_type", 2);
        DataCache.put("operation_type", list);
        activity.startActivityForResult(intent, 8);
    }

    @Override
    protected void onViewReady(View root, Bundle savedInstanceState) {
        super.onViewReady(root, savedInstanceState);
        groupEntity = getIntent().getParcelableExtra("group_entity");
        groupPosition = getIntent().getIntExtra("data_type", GalleryConstants.defaultDataType);
        // A missing extra falls back to mode 2.
        operationType = getIntent().getIntExtra("operation_type", 2);
        selectedGroups = (List) DataCache.get("operation_type", false);
        // A fresh start seeds the stack with one root directory built from GroupEntity(1) titled
        // with the all-browsing string; a restore takes the stack from DataCache and the current
        // directory from the bundle, using an empty list if the cache has no stack.
        if (savedInstanceState == null) {
            GroupEntity position = new GroupEntity(1);
            position.setBucketName(getString(Strings.floder_all_browsing));
            groupDirectory = new GroupDirectory(position);
            groupList.clear();
            groupList.add(groupDirectory);
        } else {
            groupDirectory = savedInstanceState.getParcelable("save_data_current_group");
            groupList = (ArrayList) DataCache.get("save_data_group_list", true);
            if (groupList == null) {
                groupList = new ArrayList<>();
            }
        }
        toolbar = rootView.findViewById(Ids.toolbar);
        if (toolbar != null) {
            // Only when shouldShowPrivacy returns true does the toolbar get a close icon and theme
            // tint; the filter multiplies each icon channel by the title color.
            if (shouldShowPrivacy()) {
                toolbar.setNavigationIcon(Drawables.ic_dialog_close);
                toolbar.setNavigationOnClickListener(v -> onBackPressed());
                ThemeColors theme = ThemeManager.getInstance().getCurrentTheme();
                int titleColor = theme.getTitleColor();
                toolbar.setTitleTextColor(titleColor);
                Drawable nDrawable = toolbar.getNavigationIcon();
                if (nDrawable != null) {
                    nDrawable.setColorFilter(new LightingColorFilter(titleColor, 1));
                    toolbar.setNavigationIcon(nDrawable);
                }
                Drawable oDrawable = toolbar.getOverflowIcon();
                if (oDrawable != null) {
                    oDrawable.setColorFilter(new LightingColorFilter(titleColor, 1));
                    toolbar.setOverflowIcon(oDrawable);
                }
                if (theme.isDarkMode()) {
                    toolbar.setPopupTheme(Styles.ActionMenuDarkStyle);
                } else {
                    toolbar.setPopupTheme(Styles.ActionMenuLightStyle);
                }
            }
        }
        // The custom bar carrying the title, confirm and new-folder controls is inflated into the
        // toolbar filling its full size.
        View titleLayout = getLayoutInflater().inflate(Layouts.edit_bar_layout, null);
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT);
        toolbar.addView(titleLayout, layoutParams);
        titleView = titleLayout.findViewById(Ids.edit_bar_title);
        okButton = titleLayout.findViewById(Ids.edit_bar_ok);
        okButton.setOnClickListener(this);
        newFolderButton = titleLayout.findViewById(Ids.edit_bar_new_folder);
        newFolderButton.setOnClickListener(this);
        pasteButton = findViewById(Ids.group_move_paste);
        pasteButton.setOnClickListener(this);
        // Order matters: updateHeader may finish the screen, updateButtons needs groupDirectory
        // set above, and rebuildAdapter then builds the view for it.
        updateHeader();
        updateButtons();
        rebuildAdapter();
    }

    @Override
    protected int getLayoutId() {
        return Layouts.activity_group_move;
    }

    /**
     * Zero selected hides confirm and, in mode 1, restores the group title; e.g. 2 selected shows
     * the selected-count title for 2 and makes confirm visible.
     */
    public void setTitleCount(int number) {
        if (number == 0) {
            if (operationType == 1) {
                titleView.setText(getString(Strings.group_selected_title, groupEntity.getBucketName()));
            }
            okButton.setVisibility(View.GONE);
        } else {
            titleView.setText(getString(Strings.group_selected_item, number));
            okButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only mode 1 changes the title; mode 2 keeps whatever updateButtons last set.
     */
    public void resetTitle(boolean edit) {
        if (operationType == 1) {
            titleView.setText(getString(Strings.group_selected_title, groupEntity.getBucketName()));
        }
    }

    public void updateButtons() {
        if (operationType == 1) {
            titleView.setText(getString(Strings.group_selected_title, groupEntity.getBucketName()));
        } else if (operationType == 2) {
            // Adding a folder is hidden once the stack holds 5 or more directories.
            newFolderButton.setVisibility(groupList.size() >= 5 ? View.GONE : View.VISIBLE);
            // Paste is blocked when the browsed group is the parent of the first selected group;
            // e.g. parent id 7 while browsing group 7 disables paste at 0.4 alpha. An empty
            // selection uses parent 0.
            int parent = selectedGroups != null && selectedGroups.size() > 0 ? ((GroupEntity) selectedGroups.get(0)).getParentId() : 0;
            if (groupDirectory.getGroup().getGroupId() == parent) {
                titleView.setText(Strings.group_paste_failed_tips);
                pasteButton.setEnabled(false);
                pasteButton.setAlpha(0.4f);
            } else {
                titleView.setText(getString(Strings.group_paste_move_title, groupDirectory.getGroup().getBucketName()));
                pasteButton.setEnabled(true);
                pasteButton.setAlpha(1f);
            }
        }
    }

    @Override
    public void finish() {
        // Drops the cached stack so a later instance does not restore it.
        DataCache.remove("save_data_group_list");
        super.finish();
    }

    public void enterGroup(GroupEntity groupEntity) {
        GroupDirectory nextGroup = new GroupDirectory(groupEntity);
        // Entering the directory already shown is ignored, so no duplicate is pushed; otherwise
        // select-all is cleared before switching.
        if (!groupDirectory.equals(nextGroup)) {
            groupCallback.setSelectAll(false);
            groupDirectory = nextGroup;
            groupList.add(groupDirectory);
            groupCallback.setDirectory(groupDirectory);
            setTitleCount(groupCallback.getSelectedItems().size());
        }
    }

    /**
     * Needs at least two stack entries; onBackPressed checks this before calling.
     */
    public void goUpGroup() {
        groupList.remove(groupList.size() - 1);
        groupDirectory = (GroupDirectory) groupList.get(groupList.size() - 1);
        groupCallback.setDirectory(groupDirectory);
        setTitleCount(groupCallback.getSelectedItems().size());
    }

    public void rebuildAdapter() {
        if (groupCallback != null) {
            // The previous view is hidden before a new one replaces it, e.g. after the grid/list
            // preference changes.
            groupCallback.hide();
        }
        if (AppPrefs.getInstance().isGroupGridMode()) {
            groupCallback = new GridGroupView(this, groupDirectory, operationType, groupPosition);
        } else {
            groupCallback = new ListGroupView(this, groupDirectory, operationType, groupPosition);
        }
        if (operationType == 1) {
            // Mode 1 hands the view a one-element list holding the target group.
            List list = new ArrayList<>();
            list.add(groupEntity);
            groupCallback.setData(list);
        } else if (operationType == 2) {
            groupCallback.setData(selectedGroups);
        }
        groupCallback.show(contentContainer);
    }

    @Override
    public void onBackPressed() {
        // Back climbs one level per press until only the root remains, then leaves the screen.
        if (!groupList.isEmpty() && groupList.size() > 1) {
            goUpGroup();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == Ids.edit_bar_ok) { // 确定
            // The database write runs off the UI thread; success posts AlbumChangeEvent and
            // finishes, failure leaves the screen open with a failure toast.
            BackgroundExecutor.getInstance().execute(() -> {
                List<GroupEntity> sList = groupCallback.getSelectedItems();
                int count = MediaDatabase.getInstance().addAlbumsToGroup(sList, groupEntity);
                if (count > 0) {
                    EventBus.getInstance().post(new AlbumChangeEvent());
                    ToastUtils.show(this, CommonStrings.operate_success);
                    runOnUiThread(() -> GroupOperationActivity.this.finish());
                } else {
                    ToastUtils.show(this, CommonStrings.operate_fail);
                }
            });
        } else if (v.getId() == Ids.edit_bar_new_folder) { // 添加文件夹
            // The new group is created under the currently browsed group and passed to
            // setCurrentGroup.
            showCreateGroupDialog(groupDirectory.getGroup(), null, this::setCurrentGroup);
        } else if (v.getId() == Ids.group_move_add) { // 新增至
            // Returns RESULT_OK without writing anything; the caller that used request code 8
            // handles the result.
            setResult(Activity.RESULT_OK);
            finish();
        } else if (v.getId() == Ids.group_move_paste) { // 粘贴
            if (selectedGroups == null) {
                return;
            }
            BackgroundExecutor.getInstance().execute(() -> {
                // Moves the selected groups into the browsed group; RESULT_OK is set on the UI
                // thread before finishing.
                if (MediaDatabase.getInstance().addAlbumsToGroup(selectedGroups, groupDirectory.getGroup()) > 0) {
                    ToastUtils.show(this, CommonStrings.operate_success);
                    EventBus.getInstance().post(new AlbumChangeEvent());
                    runOnUiThread(() -> {
                        setResult(Activity.RESULT_OK);
                        finish();
                    });
                } else {
                    ToastUtils.show(this, CommonStrings.operate_fail);
                }
            });
        }
    }


    @Override
    protected void onDestroy() {
        // Dialogs are dismissed and the group view hidden before the base class tears down.
        dismissAllDialogs();
        if (groupCallback != null) {
            groupCallback.hide();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The stack goes into DataCache under the key onViewReady reads back; only the current
        // directory goes into the bundle.
        DataCache.put("save_data_group_list", groupList);
        outState.putParcelable("save_data_current_group", groupDirectory);
        super.onSaveInstanceState(outState);
    }
}
