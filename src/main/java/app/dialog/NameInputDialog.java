/*
 * Asks for a folder or file name with a 15-character limit and hands the text to a
 * FolderCreateCallback. createContentView picks the title and wires a length filter, a text
 * watcher and the two buttons. It passes the EditText to the callback through onInit before any
 * confirm can happen. show raises the keyboard after a short delay, and any dismissal hides it
 * again. onConfirm receives the dialog itself, so closing it after a valid name is up to the
 * callback.
 */
package app.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.base.BaseDialog;
import callbacks.FolderCreateCallback;
import app.resources.ColorIds;
import app.ids.LayoutIds;
import app.ids.StringIds;
import app.ids.ViewIds;
import app.theme.ThemeManager;
import util.KeyboardUtils;
import util.ToastUtils;

public class NameInputDialog extends BaseDialog {
    private final FolderCreateCallback callback;
    private final int inputType;
    private final int maxLength = 15;
    private EditText inputEdit;

    public NameInputDialog(Context context, boolean isFile, FolderCreateCallback callback) {
        super(context);
        this.callback = callback;
        // isFile false maps to 1, which selects the main title below; true maps to 0, which
        // selects the alternate title.
        this.inputType = !isFile ? 1 : 0;
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(context).inflate(LayoutIds.dialog_input, null);
        TextView labelView = view.findViewById(ViewIds.dialog_title);
        if (inputType == 1) {
            labelView.setText(StringIds.name_dialog_title);
        } else if (inputType == 0) {
            labelView.setText(StringIds.name_dialog_title_alt);
        }
        this.inputEdit = view.findViewById(ViewIds.dialog_edit);
        if (ThemeManager.getInstance().getCurrentTheme().isDarkMode()) {
            inputEdit.setHighlightColor(inputEdit.getResources().getColor(ColorIds.highlight_dark));
        } else {
            inputEdit.setHighlightColor(inputEdit.getResources().getColor(ColorIds.highlight_light));
        }

        inputEdit.addTextChangedListener(new TextWatcher() {
            // Holds the text seen in onTextChanged, which runs before afterTextChanged on every
            // edit.
            private CharSequence previousText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                this.previousText = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                int selectionStart = inputEdit.getSelectionStart();
                int selectionEnd = inputEdit.getSelectionEnd();
                // The filter lets the text reach 16 characters, and at that point the character
                // before the cursor is removed. Example: with 15 characters, typing at the end
                // gives 16 with the cursor at 16, so the range 15..16 is deleted and the cursor
                // moves to the end. The selectionStart check keeps selectionStart - 1 from going
                // negative. setText re-enters this watcher with 15 characters, which no longer
                // passes the check.
                if (previousText.length() > maxLength && selectionStart != 0) {
                    ToastUtils.show(context, context.getString(StringIds.input_max_length, maxLength));
                    s.delete(selectionStart - 1, selectionEnd);
                    inputEdit.setText(s);
                    inputEdit.setSelection(s.length());
                }
            }
        });
        // one extra character is let through so the watcher can warn about the limit
        inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength + 1)});
        // The callback gets the EditText before the user can confirm.
        callback.onInit(inputEdit);
        view.findViewById(ViewIds.dialog_confirm).setOnClickListener(v -> {
            String text = inputEdit.getText().toString();
            // Only whitespace-only text is blocked: "  " trims to empty and shows a toast, while
            // an empty string is passed on to the callback.
            if (!text.isEmpty() && TextUtils.isEmpty(text.trim())) {
                ToastUtils.show(context, StringIds.name_blank);
                return;
            }
            callback.onConfirm(this, text);
        });
        view.findViewById(ViewIds.dialog_cancel).setOnClickListener(v -> dismiss());
        // Hides the keyboard on every dismissal, whether from cancel or from the callback.
        setOnDismissListener(dialog -> KeyboardUtils.hideSoftInput(inputEdit, context));
        return view;
    }

    @Override
    public void show() {
        super.show();
        if (inputEdit != null) {
            // inputEdit stays null until createContentView has run. The keyboard request is posted
            // to the edit's queue 150 ms later rather than made right away.
            inputEdit.postDelayed(() -> KeyboardUtils.showSoftInput(inputEdit, context), 150);
        }
    }

    @Override
    protected boolean shouldAdjustSoftInput() {
        return true;
    }
}
