package editor.dialog;

import android.app.Activity;

import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ViewIds;

import compat.DrawableUtil;

import confirm.ConfirmController;

import dialogs.DialogManager;
import dialogs.DialogUtils;

/**
 * Confirmation dialog for ConfirmController: the confirm button runs the given action and cancel
 * only closes.
 */
public class DialogShower implements ConfirmController.DialogProvider {
    @Override
    public void showDialog(Activity activity, Runnable runnable) {
        DialogUtils.DialogParams params = DialogUtils.DialogParams.create(activity, true);
        params.contentView = activity.getLayoutInflater().inflate(LayoutIds.layoutDialogCustom, null);
        params.contentView.findViewById(ViewIds.sureButton).setOnClickListener(view -> {
            // All dialogs are dismissed before the action runs, so the action can open a new
            // dialog without it being closed as well.
            DialogManager.dismissAll();
            runnable.run();
        });
        params.contentView.findViewById(ViewIds.cancelButton).setOnClickListener(view -> DialogManager.dismissAll());
        // Runs after the buttons are wired and before show, so a subclass override changes only
        // the window settings.
        setupParams(activity, params);
        DialogUtils.show(activity, params);
    }

    protected void setupParams(Activity activity, DialogUtils.DialogParams params) {
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT.
        params.height = -2;
        params.cancelable = true;
        params.canceledOnTouchOutside = true;
        params.dimAmount = 0.5f;
        params.background = DrawableUtil.getDrawable(activity, ResourceIds.dialogBackground);
        params.dimEnabled = true;
    }
}
