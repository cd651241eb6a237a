/*
 * Builds a CommonDialog around a custom layout, wires its two buttons, lets setupParams fill in
 * window settings and then shows it; both buttons go through DialogManager.dismissAll, so every
 * dialog that manager tracks closes, not only this one.
 */
package editor.dialog;

import android.app.Activity;
import android.view.ViewGroup;

import app.ids.LayoutIds;
import app.resources.ResourceIds;
import app.ids.ViewIds;

import androidx.appcompat.content.res.AppCompatResources;

import app.dialogkit.CommonDialog;
import app.dialogkit.DialogManager;

import confirm.DeleteConfirmListener;

/**
 * Confirmation dialog before an action: the confirm button runs the given action and cancel
 * only closes.
 */
public class DialogShower implements DeleteConfirmListener.Callback {
    @Override
    public void showDeleteConfirm(Activity activity, Runnable runnable) {
        CommonDialog.Params params = CommonDialog.Params.obtain(activity, true);
        params.contentView = activity.getLayoutInflater().inflate(LayoutIds.layoutDialogCustom, null);
        // The dialogs are dismissed before runnable.run, so the action starts with them already
        // closed.
        params.contentView.findViewById(ViewIds.sureButton).setOnClickListener(view -> {
            DialogManager.dismissAll();
            runnable.run();
        });
        params.contentView.findViewById(ViewIds.cancelButton).setOnClickListener(view -> DialogManager.dismissAll());
        setupParams(activity, params);
        CommonDialog.show(activity, params);
    }

    /**
     * Overridable hook called just before show: wraps content height, lets Back and outside taps
     * close the dialog, and dims the screen behind it at 0.5.
     */
    protected void setupParams(Activity activity, CommonDialog.Params params) {
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.cancelable = true;
        params.canceledOnTouchOutside = true;
        params.dimAmount = 0.5f;
        params.backgroundDrawable = AppCompatResources.getDrawable(activity, ResourceIds.dialogBackground);
        params.dimEnabled = true;
    }
}
