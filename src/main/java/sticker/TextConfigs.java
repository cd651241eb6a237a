package sticker;

import android.content.Context;

import com.prisario.photoeditor.entity.FontEntity;
import com.prisario.photoeditor.entity.TextConfig;

import java.util.ArrayList;
import java.util.List;

import app.config.ServerConfig;
import app.ratio.RatioProvider;
import font.FontManager;

/**
 * The text configs that the text panel's store and bubble tabs list: the store's, one for each
 * font of the server's font list; the bubble tab's, one for each bubble of the bubble tables
 * (RatioProvider.bubbleImages and bubbleTypes), in table order.
 */
public abstract class TextConfigs {

    /**
     * The store's configs: each font of the server's font list (FontManager.getStoreFonts), without
     * a bubble, previewed by its preview picture on the server.
     */
    public static List<TextConfig> loadFonts(Context context) {
        List<TextConfig> configs = new ArrayList<>();
        for (FontEntity font : FontManager.getInstance().getStoreFonts()) {
            configs.add(new TextConfig(0, ServerConfig.serverUrl + font.getThumbPath(), font));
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
