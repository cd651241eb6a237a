/*
 * Single-button confirm dialog: OK dismisses it and then forwards the clicked view to onConfirm,
 * while the window behind is dimmed at 0.7.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import app.ids.ViewIds;
import app.ids.LayoutIds;

import app.base.BaseDialog;

public class SimpleConfirmDialog extends BaseDialog {
    private final View.OnClickListener onConfirm;

    public SimpleConfirmDialog(Context context, View.OnClickListener onClickListener) {
        super(context);
        this.onConfirm = onClickListener;
    }

    @Override
    protected View createContentView() {
        LayoutInflater fromLayout = LayoutInflater.from(this.context);
        View contentView = fromLayout.inflate(LayoutIds.dialogSimpleConfirm, null);
        contentView.findViewById(ViewIds.buttonOk).setOnClickListener(view -> {
            dismiss();
            onConfirm.onClick(view);
        });
        return contentView;
    }

    @Override
    protected float getDimAmount() {
        return 0.7f;
    }
}
