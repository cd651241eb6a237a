package color;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.core.AppConfig;
import app.data.Analytics;

/**
 * The colours the editor's colour lists offer, read once from the editor's colours config, where
 * each is written #RRGGBB or #AARRGGBB.
 */
public class ColorProvider {
    private static final Pattern COLOR = Pattern.compile("#[0-9A-Fa-f]{8}|#[0-9A-Fa-f]{6}");
    private static ColorProvider instance;
    private final List<Integer> colors = new ArrayList<>();

    private ColorProvider() {
        String config = Analytics.readConfig(AppConfig.getConfigSource().getColorsConfig());
        if (config != null) {
            Matcher matcher = COLOR.matcher(config);
            while (matcher.find()) {
                colors.add(Color.parseColor(matcher.group()));
            }
        }
    }

    public static synchronized ColorProvider getInstance(Context context) {
        if (instance == null) {
            instance = new ColorProvider();
        }
        return instance;
    }

    public List<Integer> getColors() {
        return colors;
    }
}
