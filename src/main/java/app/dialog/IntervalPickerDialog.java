/*
 * Lets the user choose one of six interval values between 5 and 60. Four parallel arrays link each
 * position's item, label, check icon and numeric value. The labels are filled from
 * INTERVAL_VALUES. The check icons are recomputed by comparing selectedValue with each value.
 * Confirm saves the number through SettingsManager and passes that raw number to the listener.
 * Cancel discards the choice.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prisario.gallery.module.theme.view.ColorImageView;

import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIdsGroupG;

import app.settings.SettingsManager;

import app.base.BaseDialog;

public class IntervalPickerDialog extends BaseDialog implements View.OnClickListener {
    /**
     * BUTTON_IDS, LABEL_IDS, CHECK_IDS and INTERVAL_VALUES are read by shared position, so they
     * must keep the same length and order. updateSelection loops over INTERVAL_VALUES.length to
     * index CHECK_IDS. The label loop loops over LABEL_IDS.length to index INTERVAL_VALUES.
     */
    private static final int[] BUTTON_IDS = {
        ResourceIds2.interval_item_5, ResourceIds2.interval_item_10, ResourceIds2.interval_item_15,
        ResourceIds2.interval_item_20, ResourceIds2.interval_item_30, ResourceIds2.interval_item_60
    };

    private static final int[] LABEL_IDS = {
        ResourceIds2.interval_text_5, ResourceIds2.interval_text_10, ResourceIds2.interval_text_15,
        ResourceIds2.interval_text_20, ResourceIds2.interval_text_30, ResourceIds2.interval_text_60
    };

    private static final int[] CHECK_IDS = {
        ResourceIds2.interval_check_5, ResourceIds2.interval_check_10, ResourceIds2.interval_check_15,
        ResourceIds2.interval_check_20, ResourceIds2.interval_check_30, ResourceIds2.interval_check_60
    };

    /**
     * These are the actual values stored and reported. onClick repeats the same numbers in its
     * branches, so adding or changing a value requires editing both places.
     */
    private static final int[] INTERVAL_VALUES = {5, 10, 15, 20, 30, 60};

    public interface IntervalListener {
        void onIntervalSelected(int intervalValue);
    }

    private final IntervalListener listener;
    /**
     * Holds the interval value, not a position. If the saved interval is not one of the six
     * values, no check icon is selected until the user taps an item.
     */
    private int selectedValue;

    public IntervalPickerDialog(Context context, IntervalListener listener) {
        super(context);
        this.listener = listener;
        this.selectedValue = SettingsManager.getInstance().getInterval();
    }

    /**
     * The check views are looked up in the given root on every call. For example, a selectedValue
     * of 15 selects only CHECK_IDS[2]. Exactly one check is selected at most.
     */
    private void updateSelection(View root) {
        for (int i = 0; i < INTERVAL_VALUES.length; i++) {
            ColorImageView checkView = root.findViewById(CHECK_IDS[i]);
            checkView.setSelected(this.selectedValue == INTERVAL_VALUES[i]);
        }
    }

    /**
     * Saves the value, notifies the listener, then closes the dialog. Cancel skips all three steps
     * except closing.
     */
    private void applyInterval() {
        SettingsManager.getInstance().setInterval(this.selectedValue);
        if (this.listener != null) {
            this.listener.onIntervalSelected(this.selectedValue);
        }
        dismiss();
    }

    @Override
    protected View createContentView() {
        View root = LayoutInflater.from(context).inflate(ResourceIdsGroupG.time_option, null);

        for (int id : BUTTON_IDS) {
            root.findViewById(id).setOnClickListener(this);
        }

        for (int i = 0; i < LABEL_IDS.length; i++) {
            TextView label = root.findViewById(LABEL_IDS[i]);
            // The integer is passed to the format string directly. For example, the last label
            // receives 60.
            label.setText(context.getString(ResourceIds3.interval_value_format, INTERVAL_VALUES[i]));
        }

        root.findViewById(ResourceIds2.dialog_confirm).setOnClickListener(this);
        root.findViewById(ResourceIds2.dialog_cancel).setOnClickListener(this);

        updateSelection(root);
        return root;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Each item branch assigns a number that must equal an entry in INTERVAL_VALUES for a
        // check to appear. The redraw runs against the dialog's contentView.
        if (id == ResourceIds2.interval_item_5) {
            this.selectedValue = 5;
            updateSelection(this.contentView);
        } else if (id == ResourceIds2.interval_item_10) {
            this.selectedValue = 10;
            updateSelection(this.contentView);
        } else if (id == ResourceIds2.interval_item_15) {
            this.selectedValue = 15;
            updateSelection(this.contentView);
        } else if (id == ResourceIds2.interval_item_20) {
            this.selectedValue = 20;
            updateSelection(this.contentView);
        } else if (id == ResourceIds2.interval_item_30) {
            this.selectedValue = 30;
            updateSelection(this.contentView);
        } else if (id == ResourceIds2.interval_item_60) {
            this.selectedValue = 60;
            updateSelection(this.contentView);
        } else if (id == ResourceIds2.dialog_confirm) {
            applyInterval();
        } else if (id == ResourceIds2.dialog_cancel) {
            dismiss();
        }
    }
}
