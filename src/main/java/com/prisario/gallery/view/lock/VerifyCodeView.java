/*
 * Sets itself up as a centred, single-line number field capped at CODE_LENGTH characters. A
 * TextWatcher tells the listener only when the code switches between complete and incomplete, not
 * on every keystroke.
 */
package com.prisario.gallery.view.lock;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The field for the code sent by email: digits only, CODE_LENGTH of them. The listener hears
 * whether the code is complete (true) or not (false) whenever the input changes.
 */
public class VerifyCodeView extends AppCompatEditText {
    public static final int CODE_LENGTH = 4;

    private OnCodeInputListener listener;
    /**
     * The last state reported; it starts false, so nothing is reported until the field first
     * reaches CODE_LENGTH characters.
     */
    private boolean complete;

    public VerifyCodeView(Context context) {
        this(context, null);
    }

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setLetterSpacing(0.5F);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean nowComplete = s.length() == CODE_LENGTH;
                // Typing 1, 2 and 3 gives no call, the fourth digit gives true, and deleting one
                // digit gives false once.
                if (nowComplete != complete) {
                    complete = nowComplete;
                    if (listener != null) {
                        listener.onInputStateChanged(nowComplete);
                    }
                }
            }
        });
    }

    public void setOnCodeInputListener(OnCodeInputListener listener) {
        this.listener = listener;
    }

    public String getCode() {
        // Returns an empty string when there is no text.
        return getText() == null ? "" : getText().toString();
    }

    public void clear() {
        // This passes through the watcher, so clearing a complete code reports false.
        setText("");
    }

    public interface OnCodeInputListener {
        void onInputStateChanged(boolean enable);
    }
}
