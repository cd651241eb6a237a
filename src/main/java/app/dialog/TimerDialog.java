/*
 * Dialog for choosing a whole number, with presets 0, 30 and 60, an off choice stored as -1, and a
 * custom value typed into a field. createContentView wires the rows, takes the starting value from
 * GalleryConstants.trashTime and marks its icon; any other starting value marks custom and
 * prefills the field. Typing in the field marks custom through the TextWatcher. On confirm a
 * custom entry is parsed: zero or unparsable text shows a toast and keeps the dialog open,
 * otherwise the dialog closes and the value goes to the optional callback.
 */
package app.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.prisario.gallery.module.theme.view.ColorImageView;

import util.ToastUtils;

import app.resources.ColorIds;
import app.ids.ViewIds;
import app.ids.LayoutIds;
import app.ids.StringIds;

import app.base.BaseDialog;

import app.core.GalleryConstants;

import app.theme.ThemeManager;

public class TimerDialog extends BaseDialog implements View.OnClickListener, TextWatcher {
    private final ValueCallback callback;
    private EditText customInput;

    /**
     * -1 means off, and 0, 30 and 60 are the presets. Any other number is shown as custom.
     */
    private int selectedValue;
    private ColorImageView zeroIcon;
    private ColorImageView thirtyIcon;
    private ColorImageView sixtyIcon;
    private ColorImageView customIcon;
    private ColorImageView offIcon;

    public TimerDialog(Context context, ValueCallback valueCallback) {
        super(context);
        this.callback = valueCallback;
    }

    private void selectCustom() {
        clearSelection();
        this.customIcon.setSelected(true);
    }

    /**
     * Marks only the icon that matches selectedValue; for example, 45 matches no preset and marks
     * the custom icon.
     */
    private void updateSelection() {
        clearSelection();
        int i = this.selectedValue;
        if (i != -1) {
            if (i != 0) {
                if (i != 30) {
                    if (i != 60) {
                        this.customIcon.setSelected(true);
                        return;
                    } else {
                        this.sixtyIcon.setSelected(true);
                        return;
                    }
                } else {
                    this.thirtyIcon.setSelected(true);
                    return;
                }
            } else {
                this.zeroIcon.setSelected(true);
                return;
            }
        } else {
            this.offIcon.setSelected(true);
            return;
        }
    }

    private void clearSelection() {
        this.zeroIcon.setSelected(false);
        this.thirtyIcon.setSelected(false);
        this.sixtyIcon.setSelected(false);
        this.customIcon.setSelected(false);
        this.offIcon.setSelected(false);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Any edit, even clearing the field, moves the mark to custom. selectedValue itself stays
        // unchanged until confirm.
        selectCustom();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    protected View createContentView() {
        LayoutInflater from = LayoutInflater.from(this.context);
        View contentView = from.inflate(LayoutIds.dialogTimer, null);
        contentView.findViewById(ViewIds.zeroLayout).setOnClickListener(this);
        contentView.findViewById(ViewIds.thirtyLayout).setOnClickListener(this);
        contentView.findViewById(ViewIds.sixtyLayout).setOnClickListener(this);
        contentView.findViewById(ViewIds.offLayout).setOnClickListener(this);
        contentView.findViewById(ViewIds.customLayout).setOnClickListener(this);
        contentView.findViewById(ViewIds.dialogConfirm).setOnClickListener(this);
        contentView.findViewById(ViewIds.dialogCancel).setOnClickListener(this);
        this.zeroIcon = (ColorImageView) contentView.findViewById(ViewIds.zeroIcon);
        this.thirtyIcon = (ColorImageView) contentView.findViewById(ViewIds.thirtyIcon);
        this.sixtyIcon = (ColorImageView) contentView.findViewById(ViewIds.sixtyIcon);
        this.offIcon = (ColorImageView) contentView.findViewById(ViewIds.offIcon);
        this.customIcon = (ColorImageView) contentView.findViewById(ViewIds.customIcon);
        this.customInput = (EditText) contentView.findViewById(ViewIds.customInput);
        if (ThemeManager.getInstance().getCurrentTheme().isDarkMode()) {
            this.customInput.setHighlightColor(this.customInput.getResources().getColor(ColorIds.highlightNight));
        } else {
            this.customInput.setHighlightColor(this.customInput.getResources().getColor(ColorIds.highlightDay));
        }
        this.customInput.addTextChangedListener(this);
        this.selectedValue = GalleryConstants.trashTime;
        updateSelection();
        if (this.customIcon.isSelected()) {
            // setText fires afterTextChanged, which marks custom again; custom is already marked,
            // so nothing changes.
            this.customInput.setText(String.valueOf(this.selectedValue));
            this.customInput.setSelectAllOnFocus(true);
        }
        return contentView;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        int i2 = ViewIds.zeroLayout;
        int i3 = 0;
        if (id == i2) {
            this.selectedValue = 0;
            updateSelection();
        } else if (view.getId() == ViewIds.thirtyLayout) {
            this.selectedValue = 30;
            updateSelection();
        } else if (view.getId() == ViewIds.sixtyLayout) {
            this.selectedValue = 60;
            updateSelection();
        } else if (view.getId() == ViewIds.offLayout) {
            this.selectedValue = -1;
            updateSelection();
        } else if (view.getId() == ViewIds.customLayout) {
            // Only marks custom; the number is read from the field at confirm time.
            selectCustom();
        } else if (view.getId() == ViewIds.dialogConfirm) {
            // With a preset marked, the field is not read and selectedValue is sent as it stands.
            if (this.customIcon.isSelected()) {
                try {
                    // Empty or non-numeric text throws, which leaves i3 at 0, and the check below
                    // rejects 0. For example, "" gives 0 and a toast, while "45" gives 45 and is
                    // accepted.
                    i3 = Integer.parseInt(this.customInput.getText().toString());
                } catch (Exception e) {

                }
                if (i3 == 0) {
                    ToastUtils.show(this.context, StringIds.invalidValueToast);
                    return;
                }
                this.selectedValue = i3;
            }
            // The dialog is dismissed before the callback receives the value.
            dismiss();
            ValueCallback valueCallback = this.callback;
            if (valueCallback != null) {
                valueCallback.onValueSelected(this.selectedValue);
            }
        } else if (view.getId() == ViewIds.dialogCancel) {
            dismiss();
        }
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    public interface ValueCallback {
        void onValueSelected(int i);
    }
}
