/*
 * Edits the note of a single image. The field starts with the existing note. Confirming stores the
 * input as the image's label in the background, posts ActionEvent on success, shows a result toast
 * and then calls back on the UI thread.
 */
package com.prisario.gallery.base;

import app.core.ImageActions;

import android.app.Dialog;
import android.text.TextUtils;
import android.widget.EditText;

import callbacks.FolderCreateCallback;

import com.prisario.gallery.entity.ImageEntity;

import database.MediaDatabase;

import event.ActionEvent;
import event.EventBus;

import util.BackgroundExecutor;

import res.Strings;

import shared.CommonStrings;

import util.KeyboardUtils;
import util.ToastUtils;

class RenameImageDialogListener implements FolderCreateCallback {
    final ImageActions.ResultCallback callback;
    final ImageEntity image;
    final BaseActivity activity;

    RenameImageDialogListener(BaseActivity activity, ImageEntity entity, ImageActions.ResultCallback callback) {
        this.activity = activity;
        this.image = entity;
        this.callback = callback;
    }

    @Override
    public void onInit(EditText editText) {
        if (!TextUtils.isEmpty(this.image.getNote())) {
            editText.setText(this.image.getNote());
        } else {
            editText.setText("");
        }
        editText.setSelectAllOnFocus(true);
        editText.setHint(Strings.input_name);
        KeyboardUtils.showSoftInput(editText, this.activity);
    }

    @Override
    public void onConfirm(Dialog dialog, String input) {
        // The dialog closes before the write, and any input is stored, blank included.
        dialog.dismiss();
        RenameImageDialogListener listener = this;
        BackgroundExecutor.getInstance().execute(() -> {
            int result = MediaDatabase.getInstance().updateLabel(listener.image, input);
            if (result > 0) {
                EventBus.getInstance().post(ActionEvent.create(2));
            }
            ToastUtils.show(listener.activity, result > 0 ? CommonStrings.operation_success : CommonStrings.operation_failed);
            // Runs after the update finishes, but always reports true, even when no row changed.
            listener.activity.runOnUiThread(() -> {
                if (listener.callback != null) {
                    listener.callback.onResult(true);
                }
            });
        });
    }
}
