/*
 * Shows a two-button confirmation. Its icon background, title and message come from one of two
 * fixed sets, picked by the destructive flag. Confirm dismisses first and then calls the supplied
 * listener with the tapped button. Cancel only dismisses.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.base.BaseDialog;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIdsGroupG;

public class ConfirmDialog extends BaseDialog {
    /**
     * When true, the abort-changes strings and the destructive icon background are used. When
     * false, the delete-entry strings and the default background are used.
     */
    private final boolean destructive;
    private final View.OnClickListener confirmListener;

    public ConfirmDialog(Context context, boolean destructive, View.OnClickListener confirmListener) {
        super(context);
        this.destructive = destructive;
        this.confirmListener = confirmListener;
    }

    @Override
    protected View createContentView() {
        View root = LayoutInflater.from(context).inflate(ResourceIdsGroupG.layoutConfirm, null);
        View iconView = root.findViewById(ResourceIds2.iconView);
        TextView titleView = root.findViewById(ResourceIds2.confirmTitle);
        TextView messageView = root.findViewById(ResourceIds2.confirmMessage);
        if (destructive) {
            iconView.setBackgroundResource(ResourceIds.destructiveIconBackground);
            titleView.setText(context.getString(ResourceIds3.abort_changes_title));
            messageView.setText(context.getString(ResourceIds3.abort_changes_message));
        } else {
            iconView.setBackgroundResource(ResourceIds.defaultIconBackground);
            titleView.setText(context.getString(ResourceIds3.delete_entry_title));
            messageView.setText(context.getString(ResourceIds3.delete_entry_message));
        }

        // Because dismiss runs before the listener, the dialog is already closed whatever the
        // listener does, even if it throws.
        root.findViewById(ResourceIds2.confirmButton).setOnClickListener(v -> {
            dismiss();
            // With a null listener, confirm still closes the dialog and reports nothing.
            if (confirmListener != null) {
                confirmListener.onClick(v);
            }
        });
        root.findViewById(ResourceIds2.cancelButton).setOnClickListener(v -> dismiss());

        return root;
    }
}
