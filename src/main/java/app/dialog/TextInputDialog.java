/*
 * A text input dialog with a 120-character limit that passes the entered text to a
 * FolderCreateCallback. inputMode chooses the title and whether file-name rules apply. Input
 * passes through a length filter, a character filter and an over-length watcher, and confirm adds
 * a leading-dot check. Mode 3 skips both file-name checks. setCallbacks also picks a primary
 * ActionOptions and can hide the navigation bar. The keyboard is raised after show and hidden on
 * any dismissal.
 */
package app.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import app.base.BaseDialog;
import app.core.StringUtils;
import action.ActionOptions;
import callbacks.FolderCreateCallback;
import app.resources.ColorIds;
import app.ids.LayoutIds;
import app.ids.StringIds;
import app.ids.ViewIds;
import app.theme.ThemeManager;
import util.KeyboardUtils;
import util.ToastUtils;

public class TextInputDialog extends BaseDialog {
    private final FolderCreateCallback callback;
    private final int inputMode;
    private final int maxLength = 120;
    private EditText inputEdit;

    public TextInputDialog(Context context, int inputMode, FolderCreateCallback callback) {
        super(context);
        this.callback = callback;
        this.inputMode = inputMode;
    }

    public TextInputDialog(Context context, FolderCreateCallback callback) {
        // Defaults to mode 1, which keeps the layout's own title and applies the file-name rules.
        this(context, 1, callback);
    }

    @Override
    public void setCallbacks(ActionOptions... actionOptions) {
        this.callbacks = actionOptions;
        if (actionOptions != null) {
            // Picks the primary option by count: exactly 4 uses index 3, while more than 4 or 1 to
            // 3 use index 0. Null or empty leaves primaryCallback unchanged.
            if (actionOptions.length >= 4) {
                this.primaryCallback = actionOptions.length == 4 ? actionOptions[3] : actionOptions[0];
            } else if (actionOptions.length >= 1) {
                this.primaryCallback = actionOptions[0];
            }
        }
        // Hides the navigation bar with sticky immersive flags when the chosen option asks for it.
        // primaryCallback may still hold a value from an earlier call.
        if (primaryCallback != null && primaryCallback.isHideNavigation()) {
            Window dialogWindow = getWindow();
            if (dialogWindow != null) {
                dialogWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(context).inflate(LayoutIds.dialog_input, null);
        TextView labelView = view.findViewById(ViewIds.dialog_title);
        if (inputMode == 2) {
            labelView.setText(StringIds.text_input_title);
        } else if (inputMode == 4) {
            labelView.setText(StringIds.text_input_title_other);
        }
        this.inputEdit = view.findViewById(ViewIds.dialog_edit);
        if (ThemeManager.getInstance().getCurrentTheme().isDarkMode()) {
            inputEdit.setHighlightColor(inputEdit.getResources().getColor(ColorIds.highlight_dark));
        } else {
            inputEdit.setHighlightColor(inputEdit.getResources().getColor(ColorIds.highlight_light));
        }

        inputEdit.addTextChangedListener(new TextWatcher() {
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
                // At 121 characters the one before the cursor is removed. Example: with the cursor
                // at 121, the range 120..121 is deleted. setText re-enters the watcher with 120
                // characters, which no longer passes the check. The selectionStart check keeps the
                // delete index from going negative.
                if (previousText.length() > maxLength && selectionStart != 0) {
                    ToastUtils.show(context, context.getString(StringIds.input_max_length, maxLength));
                    s.delete(selectionStart - 1, selectionEnd);
                    inputEdit.setText(s);
                    inputEdit.setSelection(s.length());
                }
            }
        });
        // one extra character is let through so the watcher can warn about the limit;
        // the second filter rejects characters that are not allowed in file names
        inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength + 1), (source, start, end, dest, dstart, dend) -> {
            String invalidChars = StringUtils.findInvalidFileChars(source.toString());
            // Outside mode 3, a non-empty result rejects the whole inserted chunk by returning "",
            // not just the offending characters. Returning null accepts the input as typed.
            if (inputMode != 3 && invalidChars != null) {
                if (!"".equals(invalidChars)) {
                    ToastUtils.show(context, String.format(context.getString(StringIds.invalid_chars), invalidChars));
                    return "";
                }
            }
            return null;
        }});
        callback.onInit(inputEdit);
        view.findViewById(ViewIds.dialog_confirm).setOnClickListener(v -> {
            String text = inputEdit.getText().toString();
            if (inputMode != 3) {
                // Outside mode 3, a name starting with a dot, such as ".notes", is refused with a
                // toast and the dialog stays open.
                if (text.startsWith(".")) {
                    ToastUtils.show(context, StringIds.name_starts_with_dot);
                    return;
                }
            }
            // The callback receives the dialog and decides whether to close it.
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
            // 150 ms later on the edit's queue.
            inputEdit.postDelayed(() -> KeyboardUtils.showSoftInput(inputEdit, context), 150);
        }
    }

    @Override
    protected boolean shouldAdjustSoftInput() {
        return true;
    }
}
