package com.prisario.gallery.view.search;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.prisario.gallery.entity.SearchKeyEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * A search field that holds chosen search keys (a folder, a place, a media kind) as marked chips
 * in front of the typed text. The keys of a search are the chips in their order plus the typed
 * text as a text key.
 */
public class SpannableEditText extends AppCompatEditText {

    /** Marks the text of one chosen key. */
    private static final class KeySpan extends BackgroundColorSpan {
        final SearchKeyEntity key;

        KeySpan(SearchKeyEntity key) {
            super(Color.argb(0x33, 0x80, 0x80, 0x80));
            this.key = key;
        }
    }

    public SpannableEditText(Context context) {
        super(context);
    }

    public SpannableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpannableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The chips in their order, then the typed text when there is any. */
    public List<SearchKeyEntity> getSearchKeys() {
        List<SearchKeyEntity> keys = new ArrayList<>();
        for (KeySpan span : orderedSpans()) {
            keys.add(span.key);
        }
        String typed = getSearchText();
        if (!TextUtils.isEmpty(typed)) {
            keys.add(new SearchKeyEntity(SearchKeyEntity.TYPE_TEXT, typed));
        }
        return keys;
    }

    /** The typed text, without the chips, trimmed. */
    public String getSearchText() {
        Editable text = getText();
        if (text == null) {
            return "";
        }
        StringBuilder typed = new StringBuilder(text);
        KeySpan[] spans = orderedSpans();
        for (int i = spans.length - 1; i >= 0; i--) {
            int start = text.getSpanStart(spans[i]);
            int end = text.getSpanEnd(spans[i]);
            if (start < 0 || end < start) {
                continue;
            }
            // The space written after a chip goes with it.
            if (end < text.length() && text.charAt(end) == ' ') {
                end++;
            }
            typed.delete(start, end);
        }
        return typed.toString().trim();
    }

    /** Appends a chip for the key, unless the key is already there. */
    public void addSearchKey(SearchKeyEntity key) {
        if (key == null || getSearchKeys().contains(key)) {
            return;
        }
        List<SearchKeyEntity> keys = chipKeys();
        keys.add(key);
        setSearchKeys(keys, getSearchText());
    }

    /** Replaces everything with chips for the keys (text keys become the typed text). */
    public void setSearchKeys(List<SearchKeyEntity> keys) {
        List<SearchKeyEntity> chips = new ArrayList<>();
        StringBuilder typed = new StringBuilder();
        if (keys != null) {
            for (SearchKeyEntity key : keys) {
                if (key.getType() == SearchKeyEntity.TYPE_TEXT) {
                    if (typed.length() > 0) {
                        typed.append(' ');
                    }
                    typed.append(key.getText());
                } else {
                    chips.add(key);
                }
            }
        }
        setSearchKeys(chips, typed.toString());
    }

    /** Puts the caret after the chips and the typed text, ready for typing. */
    public void prepareFocus() {
        Editable text = getText();
        setSelection(text == null ? 0 : text.length());
    }

    private void setSearchKeys(List<SearchKeyEntity> chips, String typed) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (SearchKeyEntity key : chips) {
            int start = builder.length();
            builder.append(key.getText() == null ? "" : key.getText());
            builder.setSpan(new KeySpan(key), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(' ');
        }
        builder.append(typed == null ? "" : typed);
        setText(builder);
        prepareFocus();
    }

    private List<SearchKeyEntity> chipKeys() {
        List<SearchKeyEntity> keys = new ArrayList<>();
        for (KeySpan span : orderedSpans()) {
            keys.add(span.key);
        }
        return keys;
    }

    private KeySpan[] orderedSpans() {
        final Editable text = getText();
        if (text == null) {
            return new KeySpan[0];
        }
        KeySpan[] spans = text.getSpans(0, text.length(), KeySpan.class);
        Arrays.sort(spans, Comparator.comparingInt(text::getSpanStart));
        return spans;
    }
}
