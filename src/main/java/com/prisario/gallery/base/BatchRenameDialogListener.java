/*
 * Handles the label dialog opened by showBatchRenameDialogWithCallback. It prefills the field, and
 * on confirm writes the typed text as the label of every given image in the background, then posts
 * ActionEvent on success and shows a result toast.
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

import java.util.List;

import res.Strings;

import shared.CommonStrings;

import util.KeyboardUtils;
import util.ToastUtils;

class BatchRenameDialogListener implements FolderCreateCallback {
    final List images;
    final ImageActions.ResultCallback callback;
    final BaseActivity activity;

    BatchRenameDialogListener(BaseActivity activity, List images, ImageActions.ResultCallback callback) {
        this.activity = activity;
        this.images = images;
        this.callback = callback;
    }

    @Override
    public void onInit(EditText editText) {
        // The field is prefilled only for a single image that already has a note; with several
        // images it always starts empty.
        if (this.images.size() == 1 && !TextUtils.isEmpty(((ImageEntity) this.images.get(0)).getNote())) {
            editText.setText(((ImageEntity) this.images.get(0)).getNote());
        } else {
            editText.setText("");
        }
        editText.setSelectAllOnFocus(true);
        editText.setHint(Strings.input_name);
        KeyboardUtils.showSoftInput(editText, this.activity);
    }

    @Override
    public void onConfirm(Dialog dialog, String input) {
        // The dialog closes before the write, and any input is saved, blank included.
        dialog.dismiss();
        BatchRenameDialogListener listener = this;
        BackgroundExecutor.getInstance().execute(() -> {
            int result = MediaDatabase.getInstance().updateLabels(listener.images, input);
            if (result > 0) {
                EventBus.getInstance().post(ActionEvent.create(2));
            }
            ToastUtils.show(listener.activity, result > 0 ? CommonStrings.operation_success : CommonStrings.operation_failed);
        });
        // Called at once with true, without waiting for the background update or its result.
        if (this.callback != null) {
            this.callback.onResult(true);
        }
    }
}
