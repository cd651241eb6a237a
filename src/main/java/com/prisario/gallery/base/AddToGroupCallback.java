/*
 * Turns the album picker's choice into a move of the held images into private storage. A picked
 * album supplies its bucket name; "create new" opens a TextInputDialog whose confirm
 * NewAlbumDialogListener handles, using this object's activity, images, callback and options.
 */
package com.prisario.gallery.base;

import action.ActionOptions;
import callbacks.GroupPickerCallback;

import com.prisario.gallery.entity.GroupEntity;

import app.dialog.TextInputDialog;

import java.util.List;

class AddToGroupCallback implements GroupPickerCallback {
    final List images;
    final ActionOptions[] options;
    final BaseActivity activity;
    final BaseActivity.DoneCallback doneCallback;

    AddToGroupCallback(BaseActivity activity, List images, BaseActivity.DoneCallback doneCallback, ActionOptions[] options) {
        this.activity = activity;
        this.images = images;
        this.doneCallback = doneCallback;
        this.options = options;
    }

    @Override
    public void onCreateNew() {
        // The dialog is stored on the activity first so that getCurrentDialog can reach it. Any
        // exception from setup or show is swallowed, and then no dialog appears.
        BaseActivity.setCurrentDialog(activity, new TextInputDialog(activity, 2, new NewAlbumDialogListener(this)));
        try {
            BaseActivity.getCurrentDialog(activity).setCallbacks(options);
            BaseActivity.getCurrentDialog(activity).show();
        } catch (Exception e) {
        }
    }

    @Override
    public void onSelected(GroupEntity group) {
        // A null group, or a group whose album id is 100, maps to a null bucket name.
        // checkStoragePermission passes the same null when no albums exist.
        String bucketName = (group == null || group.getAlbumId() == 100) ? null : group.getBucketName();
        activity.moveImagesWithName(bucketName, images, false, doneCallback, options);
    }
}
