/*
 * Asks the user to confirm an action on a count of named items and offers one toggle, whose state
 * is returned on confirm. The message string is chosen by count (plural above 1) and by the toggle
 * state, and it is rebuilt on every toggle tap. The confirm button dismisses and then passes the
 * toggle's selected state to OnToggleListener. Cancel only dismisses.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prisario.gallery.module.theme.view.ColorImageView;

import app.base.BaseDialog;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIdsGroupG;

public class CountToggleDialog extends BaseDialog {
    private final int count;
    private final String name;
    private final OnToggleListener listener;

    public CountToggleDialog(Context context, int count, String name, OnToggleListener listener) {
        super(context);
        this.count = count;
        this.name = name;
        this.listener = listener;
    }

    @Override
    protected View createContentView() {
        View root = LayoutInflater.from(context).inflate(ResourceIdsGroupG.layoutCountToggle, null);
        TextView titleView = root.findViewById(ResourceIds2.titleView);
        TextView countText = root.findViewById(ResourceIds2.countText);
        titleView.setText(context.getString(ResourceIds3.countDialogTitle));
        // Only count > 1 picks the plural string, so a count of 1, 0 or a negative number uses the
        // singular form. count and name fill the format arguments in that order.
        countText.setText(context.getString(count > 1 ? ResourceIds3.countMessagePlural : ResourceIds3.countMessageSingle, count, name));

        ColorImageView toggleIcon = root.findViewById(ResourceIds2.toggleIcon);
        // Only the tint is set here. The selected flag keeps its default of false, which matches
        // the unchecked message shown above.
        toggleIcon.setColorSelected(false);
        toggleIcon.setOnClickListener(v -> {
            // The selected flag drives the tint, the message and the later onConfirm value, so all
            // three stay in step.
            boolean selected = !toggleIcon.isSelected();
            toggleIcon.setSelected(selected);
            toggleIcon.setColorSelected(selected);
            if (selected) {
                countText.setText(context.getString(count > 1 ? ResourceIds3.countCheckedMessagePlural : ResourceIds3.countCheckedMessageSingle, count, name));
            } else {
                countText.setText(context.getString(count > 1 ? ResourceIds3.countMessagePlural : ResourceIds3.countMessageSingle, count, name));
            }
        });

        root.findViewById(ResourceIds2.confirmButton).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                // The toggle is read at confirm time, so the listener gets whatever state the last
                // tap left.
                listener.onConfirm(toggleIcon.isSelected());
            }
        });
        root.findViewById(ResourceIds2.cancelButton).setOnClickListener(v -> dismiss());

        return root;
    }

    /**
     * Receives the toggle state after the dialog has been dismissed.
     */
    public interface OnToggleListener {
        void onConfirm(boolean selected);
    }
}
