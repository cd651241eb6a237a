package util;

import android.text.InputFilter;
import android.widget.EditText;

public abstract class EditTextUtils {

    /**
     * The field's text, trimmed when asked; "" for an empty field.
     */
    public static String getText(EditText editText, boolean trim) {
        if (editText == null || editText.getText() == null) {
            return "";
        }
        String text = editText.getText().toString();
        return trim ? text.trim() : text;
    }

    public static void setMaxLength(EditText editText, int maxLength) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /**
     * Colours the field for the theme: its underline in the theme colour, in the accent colour
     * while it has focus, and the selected text behind a light accent.
     */
    public static void style(EditText editText, int baseColor, int accentColor) {
        android.content.res.ColorStateList underline = new android.content.res.ColorStateList(
                new int[][]{new int[]{android.R.attr.state_focused}, new int[]{}},
                new int[]{accentColor, baseColor});
        androidx.core.view.ViewCompat.setBackgroundTintList(editText, underline);
        editText.setHighlightColor(android.graphics.Color.argb(0x40, android.graphics.Color.red(accentColor),
                android.graphics.Color.green(accentColor), android.graphics.Color.blue(accentColor)));
    }
}
