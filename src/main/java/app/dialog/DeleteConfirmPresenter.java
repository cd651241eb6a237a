/*
 * Implements the delete confirmation callback by building a CommonDialog with a title, a custom
 * content layout and two buttons, where only the positive button runs the supplied action.
 */
package app.dialog;

import android.app.Activity;

import confirm.DeleteConfirmListener;

import res.Layouts;
import res.Strings;

import app.dialogkit.CommonDialog;

/**
 * 回调实现删除二次确认弹窗
 */
public class DeleteConfirmPresenter implements DeleteConfirmListener.Callback  {

    @Override
    public void showDeleteConfirm(Activity activity, Runnable runnable) {
        CommonDialog.Params builder = DialogUtils.createLayoutBuilder(activity);

        builder.title = activity.getString(Strings.remove_to_recycle_bin);

        builder.contentView = activity.getLayoutInflater().inflate(Layouts.layout_delete_confirm, null);

        builder.positiveListener = (dialog, which) -> {
            // The dialog is dismissed before the action runs; cancelling only dismisses, so the
            // runnable is never run.
            dialog.dismiss();
            runnable.run();
        };

        builder.negativeListener = (dialog, which) -> {
            dialog.dismiss();
        };

        CommonDialog.show(activity, builder);
    }
}
