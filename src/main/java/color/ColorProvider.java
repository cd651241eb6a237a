/*
 * Loads the editor's colour list once per process from the XML asset that the config source names,
 * and keeps it as an int array. getInstance builds the single instance on first use from the
 * application context, and every later call returns that same instance. The constructor opens the
 * asset and parses it. A read or XML error becomes an IllegalStateException, so a missing or
 * broken asset fails on first use.
 */
package color;

import android.content.Context;
import android.graphics.Color;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.core.AppConfig;

/**
 * The colours the editor's colour rows offer, read once from the bundled colours config (the asset
 * that the config source names): a {@code <colors>} element holding one {@code <color>#AARRGGBB</color>}
 * a colour, in display order.
 */
public class ColorProvider {

    private static ColorProvider instance;

    private final int[] colors;

    private ColorProvider(Context context) {
        String assetName = AppConfig.getConfigSource().getColorsConfig().getAssetName();
        try (InputStream input = context.getAssets().open(assetName)) {
            colors = parse(input);
        } catch (IOException | XmlPullParserException e) {
            throw new IllegalStateException("Cannot read the colours config " + assetName, e);
        }
    }

    public static synchronized ColorProvider getInstance(Context context) {
        if (instance == null) {
            // The application context is kept instead of the caller's, so the cached instance does
            // not hold on to an activity.
            instance = new ColorProvider(context.getApplicationContext());
        }
        return instance;
    }

    public int[] getColors() {
        // Every caller gets the same array, so a change made to it is seen by all of them.
        return colors;
    }

    private static int[] parse(InputStream input) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(input, "UTF-8");
        List<Integer> list = new ArrayList<>();
        // Every event in the document is walked, so color tags are found at any depth, in document
        // order.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && "color".equals(parser.getName())) {
                // Color.parseColor accepts #RRGGBB or #AARRGGBB. Bad text throws
                // IllegalArgumentException, which the constructor's catch does not cover.
                list.add(Color.parseColor(parser.nextText().trim()));
            }
        }
        int[] result = new int[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = list.get(i);
        }
        return result;
    }
}
