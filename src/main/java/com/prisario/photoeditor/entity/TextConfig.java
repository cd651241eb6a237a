package com.prisario.photoeditor.entity;

/**
 * A ready-made text style of the text panel: the bubble it is drawn in (an index into the
 * bubble tables) and the preview image shown in the list.
 */
public class TextConfig {
    private final int bubbleIndex;
    private final String previewIcon;

    public TextConfig(int bubbleIndex, String previewIcon) {
        this.bubbleIndex = bubbleIndex;
        this.previewIcon = previewIcon;
    }

    public int getBubbleIndex() {
        return bubbleIndex;
    }

    public String getPreviewIcon() {
        return previewIcon;
    }
}
