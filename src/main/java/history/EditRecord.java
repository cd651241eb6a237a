/*
 * Holds a text sticker and two snapshots of its style. Each snapshot copies fourteen values
 * through the sticker's getters and writes them back through its chained setters, ending with one
 * update call. captureStart must run before undo, and captureEnd before redo.
 */
package history;

import android.text.Layout;

import com.prisario.photoeditor.entity.FontEntity;
import com.prisario.photoeditor.entity.TextConfig;

import sticker.TextSticker;

/**
 * One undoable edit of a text sticker's style: the style is captured before the edit
 * (captureStart) and after it (captureEnd); undo puts the first back on the sticker and redo the
 * second. The caller redraws the sticker's view afterwards.
 */
public class EditRecord {
    private final TextSticker sticker;
    private Style before;
    private Style after;

    public EditRecord(TextSticker sticker) {
        this.sticker = sticker;
    }

    public void captureStart() {
        before = new Style(sticker);
    }

    public void captureEnd() {
        after = new Style(sticker);
    }

    public void undo() {
        // before stays null until captureStart has run, so calling undo earlier throws a
        // NullPointerException; redo has the same rule with captureEnd.
        before.applyTo(sticker);
    }

    public void redo() {
        after.applyTo(sticker);
    }

    /**
     * Everything the text panels change on a sticker.
     */
    private static class Style {
        private final int textColor;
        private final int textMode;
        private final Layout.Alignment alignment;
        private final boolean bold;
        private final boolean italic;
        private final boolean outline;
        private final boolean shadow;
        private final int shadowRadius;
        private final int shadowOffset;
        private final FontEntity font;
        private final int letterSpacing;
        private final int lineSpacing;
        private final int curve;
        private final TextConfig textConfig;

        /**
         * Each getter read here has a matching setter in applyTo, so adding a new style property
         * needs a field, a read here and a write there.
         */
        Style(TextSticker sticker) {
            textColor = sticker.getTextColor();
            textMode = sticker.getTextMode();
            alignment = sticker.getAlignment();
            bold = sticker.isBold();
            italic = sticker.isItalic();
            outline = sticker.isOutline();
            shadow = sticker.hasShadow();
            shadowRadius = sticker.getShadowRadius();
            shadowOffset = sticker.getShadowOffset();
            font = sticker.getFont();
            letterSpacing = sticker.getLetterSpacing();
            lineSpacing = sticker.getLineSpacing();
            curve = sticker.getCurve();
            textConfig = sticker.getTextConfig();
        }

        /**
         * The setters return the sticker, so the whole style is set first and update runs once at
         * the end rather than after each value.
         */
        void applyTo(TextSticker sticker) {
            sticker.setTextColor(textColor)
                    .setTextMode(textMode)
                    .setAlignment(alignment)
                    .setBold(bold)
                    .setItalic(italic)
                    .setOutline(outline)
                    .setShadow(shadow)
                    .setShadowRadius(shadowRadius)
                    .setShadowOffset(shadowOffset)
                    .setFont(font)
                    .setLetterSpacing(letterSpacing)
                    .setLineSpacing(lineSpacing)
                    .setCurve(curve)
                    .setTextConfig(textConfig)
                    .update();
        }
    }
}
