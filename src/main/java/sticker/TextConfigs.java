package sticker;

import android.content.Context;

import com.prisario.photoeditor.entity.TextConfig;

import java.util.ArrayList;
import java.util.List;

import app.ratio.RatioProvider;

/**
 * The text configs that the text panel's store and bubble tabs list: one for each bubble of the
 * bubble tables (RatioProvider.bubbleImages and bubbleTypes), in table order.
 */
public abstract class TextConfigs {

    /**
     * The store's configs, previewed by their bubble image (an android.resource URI, which the
     * store's image loader reads like any path).
     */
    public static List<TextConfig> loadFonts(Context context) {
        List<TextConfig> configs = new ArrayList<>();
        for (int i = 0; i < RatioProvider.bubbleImages.length; i++) {
            configs.add(new TextConfig(i, "android.resource://" + context.getPackageName() + "/" + RatioProvider.bubbleImages[i]));
        }
        return configs;
    }

    /**
     * The bubble tab's configs; the tab shows each one's bubble image itself, so they carry no
     * preview.
     */
    public static List<TextConfig> loadBubbles(Context context) {
        List<TextConfig> configs = new ArrayList<>();
        for (int i = 0; i < RatioProvider.bubbleImages.length; i++) {
            configs.add(new TextConfig(i, null));
        }
        return configs;
    }
}
