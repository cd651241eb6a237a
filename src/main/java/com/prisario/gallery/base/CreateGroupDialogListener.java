/*
 * Confirms a new group name from the create-group dialog. An accepted name is inserted into
 * MediaDatabase under the given parent, added to the cached AlbumUtils.bucketGroups and given any
 * supplied images. Then, on the UI thread, the dialog closes, the new entity is reported and
 * AlbumChangeEvent is posted. A rejected name leaves the dialog open with a toast.
 */
package com.prisario.gallery.base;

import android.app.Dialog;
import android.text.TextUtils;
import android.widget.EditText;

import callbacks.FolderCreateCallback;

import com.prisario.gallery.entity.GroupEntity;

import database.MediaDatabase;

import event.EventBus;
import event.AlbumChangeEvent;

import util.BackgroundExecutor;

import groups.GroupCreatedCallback;

import app.filepaths.AlbumUtils;

import java.util.List;

import res.Strings;

import shared.CommonStrings;

import util.KeyboardUtils;
import util.ToastUtils;

class CreateGroupDialogListener implements FolderCreateCallback {
    final List images;
    final GroupCreatedCallback callback;
    final GroupEntity group;
    final BaseActivity activity;

    CreateGroupDialogListener(BaseActivity activity, GroupEntity group, List images, GroupCreatedCallback callback) {
        this.activity = activity;
        this.group = group;
        this.images = images;
        this.callback = callback;
    }

    @Override
    public void onInit(EditText editText) {
        // Starts with a generated unique album name, fully selected on focus.
        editText.setText(AlbumUtils.createUniqueAlbumName(this.activity));
        editText.setSelectAllOnFocus(true);
        editText.setHint(Strings.input_group_name);
        KeyboardUtils.showSoftInput(editText, this.activity);
    }

    @Override
    public void onConfirm(Dialog dialog, String input) {
        String name = input.trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show(this.activity, Strings.input_group_name);
        } else if (AlbumUtils.isBucketNameUsed(name)) {
            ToastUtils.show(this.activity, Strings.folder_name_exists);
        } else {
            GroupEntity entity = new GroupEntity(1);
            entity.setBucketName(name);
            CreateGroupDialogListener listener = this;
            BackgroundExecutor.getInstance().execute(() -> {
                // -1 means the insert failed; the id is written to the entity before that check.
                long albumId = MediaDatabase.getInstance().insertAlbum(entity, listener.group);
                entity.setGroupId((int) albumId);
                if (albumId != -1) {
                    List bucketGroups = AlbumUtils.bucketGroups;
                    if (bucketGroups != null) {
                        bucketGroups.add(entity);
                    }
                    // Images are attached only after a successful insert, and only when the list
                    // is non-null and non-empty.
                    if (listener.images != null && !listener.images.isEmpty()) {
                        MediaDatabase.getInstance().addAlbumsToGroup(listener.images, entity);
                    }
                }
                listener.activity.runOnUiThread(() -> {
                    if (albumId != -1) {
                        dialog.dismiss();
                        if (listener.callback != null) {
                            listener.callback.onCreated(entity);
                        }
                        EventBus.getInstance().post(new AlbumChangeEvent());
                        return;
                    }
                    // On failure the dialog stays open, so the user can retry.
                    ToastUtils.show(listener.activity, CommonStrings.operation_failed);
                });
            });
        }
    }
}
