/*
 * Shows a general dialog with an optional title and message, a positive button and an optional
 * negative button. The positive button closes the dialog and then calls the supplied listener. The
 * negative button only closes the dialog.
 */
package app.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.resources.ResourceIds2;
import app.resources.ResourceIdsGroupG;

import app.base.BaseDialog;

public class MessageDialog extends BaseDialog {
    private final View.OnClickListener clickListener;
    /**
     * When this is true, the negative button is hidden. The four-argument constructor passes
     * false.
     */
    private final boolean hideCancel;
    private final String message;
    private final String title;

    public MessageDialog(Context context, String title, String message, View.OnClickListener clickListener) {
        this(context, title, message, false, clickListener);
    }

    public MessageDialog(Context context, String title, String message, boolean hideCancel, View.OnClickListener clickListener) {
        super(context);
        this.clickListener = clickListener;
        this.title = title;
        this.message = message;
        this.hideCancel = hideCancel;
    }

    @Override
    protected View createContentView() {
        View root = LayoutInflater.from(this.context).inflate(ResourceIdsGroupG.common_dialog, null);
        // A null or empty title or message leaves whatever text the layout already has.
        if (!TextUtils.isEmpty(this.title)) {
            ((TextView) root.findViewById(ResourceIds2.dialog_title)).setText(this.title);
        }
        if (!TextUtils.isEmpty(this.message)) {
            ((TextView) root.findViewById(ResourceIds2.dialog_message)).setText(this.message);
        }
        TextView positiveButton = (TextView) root.findViewById(ResourceIds2.dialog_button_positive);
        TextView negativeButton = (TextView) root.findViewById(ResourceIds2.dialog_button_negative);
        if (this.hideCancel) {
            negativeButton.setVisibility(View.GONE);
        }
        // The dialog is dismissed before the listener runs. The listener receives the positive
        // button as its view, and a null listener just closes the dialog.
        positiveButton.setOnClickListener(v -> {
            dismiss();
            if (this.clickListener != null) {
                this.clickListener.onClick(v);
            }
        });
        negativeButton.setOnClickListener(v -> dismiss());
        return root;
    }
}
