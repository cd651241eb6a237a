/*
 * Reports an export operation's result: the caller's callback gets true when at least one item
 * succeeded, followed by the matching toast and, on success, ActionEvent(10).
 */
package app.core;

import app.R;

import com.prisario.gallery.base.BaseActivity;

import util.ToastUtils;

import event.ActionEvent;
import event.EventBus;

import app.fileop.FileOperation;

import java.util.List;

class OpResultCallback extends FileOperation.OperationResultCallback {
    final ImageActions.ResultCallback callback;
    final BaseActivity activity;

    OpResultCallback(ImageActions.ResultCallback callback, BaseActivity activity) {
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public void onDone(List list, int successCount) {
        // A null callback is allowed; only the toast and the event then follow.
        if (callback != null) {
            callback.onResult(successCount > 0);
        }
        if (successCount > 0) {
            ToastUtils.show(activity, R.string.enclues_success);
            EventBus.getInstance().post(ActionEvent.create(10));
        } else {
            ToastUtils.show(activity, R.string.enclues_failed);
        }
    }
}
