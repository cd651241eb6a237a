/*
 * Two-button dialog: OK dismisses it and then calls the optional listener with the clicked view,
 * while Cancel only dismisses.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import app.ids.ViewIds;
import app.ids.LayoutIds;

import app.base.BaseDialog;

public class DualButtonDialog extends BaseDialog {
    private final View.OnClickListener listener;

    public DualButtonDialog(Context context, View.OnClickListener onClickListener) {
        super(context);
        this.listener = onClickListener;
    }

    @Override
    protected View createContentView() {
        LayoutInflater from = LayoutInflater.from(this.context);
        View contentView = from.inflate(LayoutIds.dialogDualButton, null);
        contentView.findViewById(ViewIds.buttonOk).setOnClickListener(view -> {
            // The dialog is dismissed before the listener runs. A null listener makes OK act just
            // like Cancel.
            dismiss();
            if (listener != null) {
                listener.onClick(view);
            }
        });
        contentView.findViewById(ViewIds.buttonCancel).setOnClickListener(view -> dismiss());
        return contentView;
    }
}
