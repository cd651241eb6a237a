/*
 * Offers a two-way true or false choice whose labels depend on labelType, starting from and
 * reporting to an OrderListener. createContentView reads the current value from
 * listener.isChecked, and the two rows change the pending value and redraw the icons. Confirm
 * calls onValueChanged only when the pending value differs from what isChecked returns at that
 * moment.
 */
package app.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.BaseDialog;
import res.Ids;
import res.Layouts;
import res.Strings;
import app.theme.ThemeManager;

public class SortOrderDialog extends BaseDialog implements View.OnClickListener {
    private final int labelType;
    /**
     * Required: createContentView calls isChecked on it without a null check, so a null listener
     * fails when the view is built.
     */
    private final OrderListener listener;
    /**
     * Pending choice. Cancelling discards it, since only the confirm branch reports it.
     */
    private boolean value;
    private ImageView trueIcon;
    private ImageView falseIcon;

    public SortOrderDialog(Context context, int labelType, OrderListener listener) {
        super(context);
        this.labelType = labelType;
        this.listener = listener;
    }

    /**
     * Exactly one of the two icons is selected at any time: the true icon when value is true,
     * otherwise the false icon.
     */
    private void updateIcons() {
        trueIcon.setSelected(value);
        falseIcon.setSelected(!value);
    }

    @Override
    protected boolean isWideLayout() {
        return true;
    }

    @Override
    protected Drawable createBackground() {
        return ThemeManager.getInstance().getCurrentTheme().getBackgroundDrawable();
    }

    @Override
    protected View createContentView() {
        View contentView = LayoutInflater.from(context).inflate(Layouts.dialog_order, null);
        contentView.findViewById(Ids.order_true_layout).setOnClickListener(this);
        contentView.findViewById(Ids.order_false_layout).setOnClickListener(this);
        contentView.findViewById(Ids.dialog_confirm).setOnClickListener(this);
        contentView.findViewById(Ids.dialog_cancel).setOnClickListener(this);
        trueIcon = contentView.findViewById(Ids.order_true_check);
        falseIcon = contentView.findViewById(Ids.order_false_check);
        TextView trueLabel = contentView.findViewById(Ids.order_true_text);
        TextView falseLabel = contentView.findViewById(Ids.order_false_text);
        // labelType 1 swaps in the alternate true label, 2 swaps in the alternate false label, and
        // any other value uses the standard pair.
        if (labelType == 1) {
            trueLabel.setText(context.getString(Strings.order_true_label_alt));
            falseLabel.setText(context.getString(Strings.order_false_label));
        } else if (labelType == 2) {
            trueLabel.setText(context.getString(Strings.order_true_label));
            falseLabel.setText(context.getString(Strings.order_false_label_alt));
        } else {
            trueLabel.setText(context.getString(Strings.order_true_label));
            falseLabel.setText(context.getString(Strings.order_false_label));
        }
        value = listener.isChecked();
        updateIcons();
        return contentView;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == Ids.order_true_layout) {
            value = true;
            updateIcons();
            return;
        }
        if (id == Ids.order_false_layout) {
            value = false;
            updateIcons();
            return;
        }
        if (id == Ids.dialog_confirm) {
            // Confirming an unchanged value closes the dialog without a callback.
            if (value != listener.isChecked()) {
                listener.onValueChanged(value);
            }
            dismiss();
            return;
        }
        if (id == Ids.dialog_cancel) {
            dismiss();
        }
    }

    public interface OrderListener {
        boolean isChecked();

        void onValueChanged(boolean value);
    }
}
