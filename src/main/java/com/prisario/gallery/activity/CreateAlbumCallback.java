/*
 * Runs the create-folder dialog for MoveToAlbumActivity. onInit fills the name field with a
 * suggested album name computed off the main thread, then selects it and shows the keyboard.
 * onConfirm builds a GroupEntity for the entered path under the directory the activity currently
 * shows, then copies or moves the activity's selected images into it, with the activity as the
 * result callback.
 */
package com.prisario.gallery.activity;

import callbacks.FolderCreateCallback;

import app.core.ImageFileUtils;
import app.core.ImageActions;

import android.app.Dialog;
import android.widget.EditText;

import util.BackgroundExecutor;

import com.prisario.gallery.entity.GroupEntity;

import util.KeyboardUtils;

class CreateAlbumCallback implements FolderCreateCallback {

    final MoveToAlbumActivity activity;

    CreateAlbumCallback(MoveToAlbumActivity movetoalbumactivity) {
        activity = movetoalbumactivity;
    }

    @Override
    public void onInit(EditText edittext) {
        // Name generation runs on a background thread, so the field can only be filled through
        // runOnUiThread.
        BackgroundExecutor.getInstance().execute(() -> {
            String folderName = ImageFileUtils.newAlbumName(activity);
            activity.runOnUiThread(() -> {
                edittext.setText(folderName);
                edittext.setSelectAllOnFocus(true);
                KeyboardUtils.showSoftInput(edittext, activity);
            });
        });
    }


    @Override
    public void onConfirm(Dialog dialog, String folderPath) {
        dialog.dismiss();

        GroupEntity groupEntity = new GroupEntity();
        groupEntity.setAlbumPath(folderPath);
        // The id hashes the lower-cased path, so paths that differ only in case get the same
        // bucket id.
        groupEntity.setBucketId(folderPath.toLowerCase().hashCode());
        groupEntity.setBucketName(ImageFileUtils.getFileName(folderPath));
        // peek returns null when the stack is empty at the top level, and then no parent id is
        // set.
        GroupEntity groupEntity1 = activity.getDirectoryStack().peek();
        if (groupEntity1 != null)
            groupEntity.setParentId(groupEntity1.getGroupId());

        if (activity.isCopy()) {
            ImageActions.copyToGroup(activity, activity.getSelectedImages(), groupEntity, activity);
        } else {
            ImageActions.moveToGroup(activity, activity.getSelectedImages(), groupEntity, activity);
        }

    }
}
