/*
 * Renames a group or album from the rename dialog. A plain group is renamed in MediaDatabase. An
 * album is first checked against existing album paths in the background, then renamed through
 * ImageActions.createInGroup behind a progress dialog. The dialog closes only when one of these
 * paths goes ahead.
 */
package com.prisario.gallery.base;

import app.core.ImageActions;

import android.app.Dialog;
import android.text.TextUtils;
import android.widget.EditText;

import action.ActionOptions;
import callbacks.FolderCreateCallback;
import callbacks.RenameCallback;

import com.prisario.gallery.entity.GroupEntity;

import database.MediaDatabase;

import app.dialog.DialogUtils;

import event.EventBus;
import event.AlbumChangeEvent;

import util.BackgroundExecutor;

import app.filepaths.AlbumUtils;

import res.Strings;

import util.KeyboardUtils;
import util.ToastUtils;

class RenameGroupDialogListener implements FolderCreateCallback {
    final RenameCallback callback;
    final GroupEntity group;
    final BaseActivity activity;
    final ActionOptions options;

    RenameGroupDialogListener(BaseActivity activity, GroupEntity group, ActionOptions options, RenameCallback callback) {
        this.activity = activity;
        this.group = group;
        this.options = options;
        this.callback = callback;
    }

    @Override
    public void onInit(EditText editText) {
        // The hint here and the empty-name toast below both depend on isAlbum.
        editText.setHint(this.group.isAlbum() ? Strings.album_name_hint : Strings.input_group_name);
        editText.setText(this.group.getBucketName());
        editText.setSelectAllOnFocus(true);
        KeyboardUtils.showSoftInput(editText, this.activity);
    }

    @Override
    public void onConfirm(Dialog dialog, String input) {
        String newName = input.trim();
        boolean isAlbum = this.group.isAlbum();
        RenameGroupDialogListener listener = this;
        if (TextUtils.isEmpty(newName)) {
            ToastUtils.show(this.activity, isAlbum ? Strings.album_name_hint : Strings.input_group_name);
        } else if (!isAlbum && AlbumUtils.isBucketNameUsed(newName)) {
            ToastUtils.show(this.activity, Strings.folder_name_exists);
        } else if (!isAlbum) {
            BackgroundExecutor.getInstance().execute(() -> {
                // Only a positive row count closes the dialog and calls onSuccess. With zero
                // nothing happens, and the dialog stays open.
                if (MediaDatabase.getInstance().renameGroup(listener.group, newName) > 0) {
                    // Posted from the background thread, before the UI callback runs.
                    EventBus.getInstance().post(new AlbumChangeEvent());
                    listener.activity.runOnUiThread(() -> {
                        if (listener.callback != null) {
                            listener.callback.onSuccess(newName);
                        }
                        dialog.dismiss();
                    });
                }
            });
        } else {
            BackgroundExecutor.getInstance().execute(() -> {
                // A name whose path already exists ends the work with a toast and leaves the
                // dialog open.
                if (AlbumUtils.isAlbumPathPresent(newName)) {
                    ToastUtils.show(listener.activity, Strings.folder_name_exists);
                    return;
                }
                listener.activity.runOnUiThread(() -> {
                    dialog.dismiss();
                    Dialog progressDialog = DialogUtils.showProgressDialog(listener.activity);
                    // The progress dialog closes whatever the outcome; onSuccess runs only on
                    // success and only when a callback is set.
                    ImageActions.createInGroup(listener.activity, listener.group, newName, listener.options, success -> {
                        if (success && listener.callback != null) {
                            listener.callback.onSuccess(newName);
                        }
                        progressDialog.dismiss();
                    });
                });
            });
        }
    }
}
