package com.prisario.photoeditor.entity;

/**
 * A ready-made text style of the text panel: the bubble it is drawn in (an index into the
 * bubble tables), the font it is written in (none: the text keeps its font) and the preview image
 * shown in the list. Two configs with the same bubble and font are the same.
 */
public class TextConfig {
    private final int bubbleIndex;
    private final String previewIcon;
    private final FontEntity font;

    public TextConfig(int bubbleIndex, String previewIcon) {
        this(bubbleIndex, previewIcon, null);
    }

    public TextConfig(int bubbleIndex, String previewIcon, FontEntity font) {
        this.bubbleIndex = bubbleIndex;
        this.previewIcon = previewIcon;
        this.font = font;
    }

    public int getBubbleIndex() {
        return bubbleIndex;
    }

    public String getPreviewIcon() {
        return previewIcon;
    }

    public FontEntity getFont() {
        return font;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TextConfig && bubbleIndex == ((TextConfig) o).bubbleIndex
                && (font == null ? ((TextConfig) o).font == null : font.equals(((TextConfig) o).font));
    }

    @Override
    public int hashCode() {
        return bubbleIndex * 31 + (font == null ? 0 : font.hashCode());
    }
}
