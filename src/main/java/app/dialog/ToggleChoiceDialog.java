/*
 * Shows a bottom-sheet fragment with an on/off choice. newInstance puts the dialog type into the
 * fragment arguments and stores the callback in a CallbackViewModel. createContentView reads the
 * callback back from that ViewModel. The initial state comes from the callback's isChecked. Taps
 * flip only the local flag. Confirm reports the new value only when it differs from the callback's
 * current one, and cancel discards it.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.prisario.gallery.base.BaseActivity;

import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIdsGroupG;

import app.base.BaseSheetDialogFragment;

public class ToggleChoiceDialog extends BaseSheetDialogFragment implements View.OnClickListener {
    /**
     * This defaults to false when there is no callback, which shows the "off" option as selected.
     */
    private boolean checked;
    private ImageView onIcon;
    private ImageView offIcon;
    private SortOrderDialog.OrderListener callback;
    /**
     * A value of 1 or 2 selects an alternative label pair. Any other value, including 0 when no
     * arguments are present, uses the default pair.
     */
    private int dialogType;

    // Holds the callback in the activity's ViewModelStore so it survives recreation
    public static class CallbackViewModel extends ViewModel {
        private SortOrderDialog.OrderListener callback;

        public SortOrderDialog.OrderListener getCallback() {
            return this.callback;
        }

        public void setCallback(SortOrderDialog.OrderListener orderListener) {
            this.callback = orderListener;
        }
    }

    /**
     * ViewModelProvider returns one CallbackViewModel per activity store. Each call therefore
     * replaces the callback seen by every ToggleChoiceDialog of that activity, and the callback
     * must be set before the dialog's view is created.
     */
    public static ToggleChoiceDialog newInstance(BaseActivity baseActivity, int type, SortOrderDialog.OrderListener orderListener) {
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(baseActivity.getApplication());
        ((CallbackViewModel) new ViewModelProvider(baseActivity.getViewModelStore(), factory).get(CallbackViewModel.class)).setCallback(orderListener);
        ToggleChoiceDialog toggleChoiceDialog = new ToggleChoiceDialog();
        Bundle bundle = new Bundle();
        // The key "type" must match the one read back in createContentView.
        bundle.putInt("type", type);
        toggleChoiceDialog.setArguments(bundle);
        return toggleChoiceDialog;
    }

    /**
     * Keeps exactly one of the two icons selected, matching the checked flag.
     */
    private void updateToggleState() {
        this.onIcon.setSelected(this.checked);
        this.offIcon.setSelected(!this.checked);
    }

    @Override
    protected View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.dialogType = arguments.getInt("type");
        }
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(this.activity.getApplication());
        // The same activity store and ViewModel class return the instance filled by newInstance,
        // so this yields the callback stored there. It may be null if none was set.
        this.callback = ((CallbackViewModel) new ViewModelProvider(this.activity.getViewModelStore(), factory).get(CallbackViewModel.class)).getCallback();
        View root = layoutInflater.inflate(ResourceIdsGroupG.order_dialog_content, null);
        root.findViewById(ResourceIds2.toggle_on_item).setOnClickListener(this);
        root.findViewById(ResourceIds2.toggle_off_item).setOnClickListener(this);
        root.findViewById(ResourceIds2.dialog_confirm).setOnClickListener(this);
        root.findViewById(ResourceIds2.dialog_cancel).setOnClickListener(this);
        this.onIcon = (ImageView) root.findViewById(ResourceIds2.toggle_on_icon);
        this.offIcon = (ImageView) root.findViewById(ResourceIds2.toggle_off_icon);
        TextView onText = (TextView) root.findViewById(ResourceIds2.toggle_on_text);
        TextView offText = (TextView) root.findViewById(ResourceIds2.toggle_off_text);
        // For example, type 1 pairs the type-1 "on" text with the default "off" text, and type 2
        // pairs the default "on" text with the type-2 "off" text.
        int i = this.dialogType;
        if (i == 1) {
            onText.setText(this.activity.getString(ResourceIds3.toggle_on_type1));
            offText.setText(this.activity.getString(ResourceIds3.toggle_off_default));
        } else if (i == 2) {
            onText.setText(this.activity.getString(ResourceIds3.toggle_on_default));
            offText.setText(this.activity.getString(ResourceIds3.toggle_off_type2));
        } else {
            onText.setText(this.activity.getString(ResourceIds3.toggle_on_default));
            offText.setText(this.activity.getString(ResourceIds3.toggle_off_default));
        }
        SortOrderDialog.OrderListener orderListener = this.callback;
        if (orderListener != null) {
            this.checked = orderListener.isChecked();
        }
        updateToggleState();
        return root;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIds2.toggle_on_item) {
            this.checked = true;
            updateToggleState();
        } else if (id == ResourceIds2.toggle_off_item) {
            this.checked = false;
            updateToggleState();
        } else if (id == ResourceIds2.dialog_confirm) {
            SortOrderDialog.OrderListener orderListener = this.callback;
            // onValueChanged fires only with a callback and a changed value. For example, if
            // isChecked is true and the user picks off, it receives false. Picking on again calls
            // nothing.
            if (!(orderListener == null || this.checked == orderListener.isChecked())) {
                this.callback.onValueChanged(this.checked);
            }
            // The dialog closes on confirm whether or not the callback was called.
            dismiss();
        } else if (id == ResourceIds2.dialog_cancel) {
            dismiss();
        }
    }
}
