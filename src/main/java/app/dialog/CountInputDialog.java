/*
 * Shows five preset counts plus a custom numeric field and keeps the pending value in
 * selectedValue. On confirm it writes the value to the matching GalleryConstants global and
 * AppPrefs, then tells a CountListener. createContentView loads the starting value from the
 * global. refreshSelection maps that value to a preset check or, for any other number, to the
 * custom check with the number prefilled. Typing in the field moves the selection to custom
 * through the TextWatcher, and confirmValue then takes the value from the text rather than from
 * selectedValue.
 */
package app.dialog;

import app.base.BaseDialog;
import app.core.AppPrefs;
import app.core.GalleryConstants;
import res.Colors;
import res.Ids;
import res.Layouts;
import res.Strings;
import app.theme.ThemeManager;
import util.ToastUtils;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prisario.gallery.module.theme.view.ColorImageView;

/**
 * Chooses a count from the presets 3, 5, 8, 10 and 15, or a typed custom value. isExtended selects
 * which count is read and written: autoSlideTime (up to 3 digits) or slideTime (up to 2).
 */
public class CountInputDialog extends BaseDialog
        implements View.OnClickListener, TextWatcher {

    private final boolean isExtended;
    private final CountListener listener;

    private EditText valueInput;
    private ColorImageView presetThreeView;
    private ColorImageView presetFiveView;
    private ColorImageView presetEightView;
    private ColorImageView presetTenView;
    private ColorImageView presetFifteenView;
    private ColorImageView customView;

    /**
     * Pending count. It holds a preset number after a preset click; otherwise it holds the
     * starting value until confirmValue replaces it with the parsed custom text.
     */
    private int selectedValue;

    public CountInputDialog(Context context, boolean isExtended, CountListener listener) {
        super(context);
        this.isExtended = isExtended;
        this.listener = listener;
    }

    @Override
    protected View createContentView() {
        View contentView = LayoutInflater.from(context).inflate(Layouts.dialog_count, null);
        ((TextView) contentView.findViewById(Ids.dialog_title))
                .setText(isExtended ? Strings.count_title_extended : Strings.count_title_normal);
        contentView.findViewById(Ids.count_3_layout).setOnClickListener(this);
        contentView.findViewById(Ids.count_5_layout).setOnClickListener(this);
        contentView.findViewById(Ids.count_8_layout).setOnClickListener(this);
        contentView.findViewById(Ids.count_10_layout).setOnClickListener(this);
        contentView.findViewById(Ids.count_15_layout).setOnClickListener(this);
        contentView.findViewById(Ids.count_custom_layout).setOnClickListener(this);
        contentView.findViewById(Ids.dialog_confirm).setOnClickListener(this);
        contentView.findViewById(Ids.dialog_cancel).setOnClickListener(this);
        presetThreeView = contentView.findViewById(Ids.count_3_check);
        presetFiveView = contentView.findViewById(Ids.count_5_check);
        presetEightView = contentView.findViewById(Ids.count_8_check);
        presetTenView = contentView.findViewById(Ids.count_10_check);
        presetFifteenView = contentView.findViewById(Ids.count_15_check);
        customView = contentView.findViewById(Ids.count_custom_check);
        valueInput = contentView.findViewById(Ids.count_custom_input);
        // The selection highlight colour follows the current theme's dark or light mode.
        if (ThemeManager.getInstance().getCurrentTheme().isDarkMode()) {
            valueInput.setHighlightColor(customView.getResources().getColor(Colors.input_highlight_dark));
        } else {
            valueInput.setHighlightColor(customView.getResources().getColor(Colors.input_highlight_light));
        }
        // The watcher is attached before the prefill below, so that setText call also fires
        // afterTextChanged. That only reselects custom, which is already selected at that point.
        valueInput.addTextChangedListener(this);
        int maxLength;
        if (isExtended) {
            selectedValue = GalleryConstants.autoSlideTime;
            valueInput.setHint("1-999");
            maxLength = 3;
        } else {
            selectedValue = GalleryConstants.slideTime;
            valueInput.setHint("1-99");
            maxLength = 2;
        }
        // The length filter caps input at 3 or 2 digits, so a custom value can reach at most 999
        // or 99 respectively.
        InputFilter[] filters = {new InputFilter.LengthFilter(maxLength)};
        valueInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        valueInput.setFilters(filters);
        refreshSelection();
        // Only a non-preset starting value such as 7 lands on the custom check here. The field is
        // then filled with "7", and its text is selected on focus so typing replaces it.
        if (customView.isSelected()) {
            valueInput.setText(String.valueOf(selectedValue));
            valueInput.setSelectAllOnFocus(true);
        }
        return contentView;
    }

    /**
     * Leaves selectedValue untouched; the custom number is read from the text field only when
     * confirming.
     */
    private void selectCustom() {
        clearSelection();
        customView.setSelected(true);
        customView.setColorSelected(true);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == Ids.count_3_layout) {
            selectedValue = 3;
            refreshSelection();
        } else if (id == Ids.count_5_layout) {
            selectedValue = 5;
            refreshSelection();
        } else if (id == Ids.count_8_layout) {
            selectedValue = 8;
            refreshSelection();
        } else if (id == Ids.count_10_layout) {
            selectedValue = 10;
            refreshSelection();
        } else if (id == Ids.count_15_layout) {
            selectedValue = 15;
            refreshSelection();
        } else if (id == Ids.count_custom_layout) {
            selectCustom();
        } else if (id == Ids.dialog_confirm) {
            confirmValue();
        } else if (id == Ids.dialog_cancel) {
            dismiss();
        }
    }

    /**
     * Any value other than 3, 5, 8, 10 or 15 falls to the default case, so a starting count of 12
     * shows as custom. Selected and colour-selected state are set together on the chosen view.
     */
    private void refreshSelection() {
        clearSelection();
        switch (selectedValue) {
            case 3:
                presetThreeView.setSelected(true);
                presetThreeView.setColorSelected(true);
                break;
            case 5:
                presetFiveView.setSelected(true);
                presetFiveView.setColorSelected(true);
                break;
            case 8:
                presetEightView.setSelected(true);
                presetEightView.setColorSelected(true);
                break;
            case 10:
                presetTenView.setSelected(true);
                presetTenView.setColorSelected(true);
                break;
            case 15:
                presetFifteenView.setSelected(true);
                presetFifteenView.setColorSelected(true);
                break;
            default:
                customView.setSelected(true);
                customView.setColorSelected(true);
                break;
        }
    }

    private void clearSelection() {
        presetThreeView.setSelected(false);
        presetFiveView.setSelected(false);
        presetEightView.setSelected(false);
        presetTenView.setSelected(false);
        presetFifteenView.setSelected(false);
        customView.setSelected(false);
        presetThreeView.setColorSelected(false);
        presetFiveView.setColorSelected(false);
        presetEightView.setColorSelected(false);
        presetTenView.setColorSelected(false);
        presetFifteenView.setColorSelected(false);
        customView.setColorSelected(false);
    }

    private void confirmValue() {
        // Empty or non-numeric text leaves value at 0 because the parse exception is swallowed,
        // and a typed 0 is rejected the same way. In both cases a toast is shown and the dialog
        // stays open without saving.
        if (customView.isSelected()) {
            int value = 0;
            try {
                value = Integer.parseInt(valueInput.getText().toString());
            } catch (Exception ignored) {
            }
            if (value == 0) {
                ToastUtils.show(context, Strings.count_invalid);
                return;
            }
            selectedValue = value;
        }
        // The global is updated before the preference write and the listener call, so a listener
        // reading GalleryConstants sees the new count.
        if (isExtended) {
            GalleryConstants.autoSlideTime = selectedValue;
            AppPrefs.getInstance().setAutoSlideTime(GalleryConstants.autoSlideTime);
        } else {
            GalleryConstants.slideTime = selectedValue;
            AppPrefs.getInstance().setSlideTime(GalleryConstants.slideTime);
        }
        if (listener != null) {
            listener.onCountSelected(selectedValue);
        }
        dismiss();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Any edit, including deleting all text, switches the checks to custom, so a preset clicked
     * earlier is dropped once the user types.
     */
    @Override
    public void afterTextChanged(Editable s) {
        selectCustom();
    }

    public interface CountListener {
        void onCountSelected(int count);
    }
}
