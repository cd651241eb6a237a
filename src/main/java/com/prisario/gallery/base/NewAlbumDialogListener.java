/*
 * Validates the name typed after choosing to create a new album in the picker. An accepted name
 * closes the dialog and moves the picker's images into private storage under that name, through
 * the activity of the owning AddToGroupCallback.
 */
package com.prisario.gallery.base;

import android.app.Dialog;
import android.text.TextUtils;
import android.widget.EditText;

import callbacks.FolderCreateCallback;

import app.filepaths.AlbumUtils;

import res.Strings;

import util.KeyboardUtils;
import util.ToastUtils;

class NewAlbumDialogListener implements FolderCreateCallback {
    final AddToGroupCallback owner;

    NewAlbumDialogListener(AddToGroupCallback callback) {
        this.owner = callback;
    }

    @Override
    public void onInit(EditText editText) {
        editText.setText(AlbumUtils.createUniqueBucketName(owner.activity, AlbumUtils.groupList));
        editText.setSelectAllOnFocus(true);
        editText.setHint(Strings.input_album_name);
        KeyboardUtils.showSoftInput(editText, owner.activity);
    }

    @Override
    public void onConfirm(Dialog dialog, String input) {
        String name = input.trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show(owner.activity, Strings.input_album_name);
        } else if (AlbumUtils.containsBucketName(name, AlbumUtils.groupList)) {
            ToastUtils.show(owner.activity, Strings.folder_name_exists);
        } else {
            dialog.dismiss();
            // newAlbum true makes moveImagesWithName also add the name to favorites after a
            // successful move.
            owner.activity.moveImagesWithName(name, owner.images, true, owner.doneCallback, owner.options);
        }
    }
}
