package font;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.prisario.photoeditor.entity.FontEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.config.AppUpdater;
import app.config.ServerConfig;
import app.core.AppConfig;
import app.data.Analytics;
import common.ZipUtils;
import downloader.DownloadListener;
import editor.dialog.FontDownloadDialog;
import event.EventBus;
import event.FontUpdateEvent;
import util.AppContext;
import util.DensityUtils;
import util.MainThreadExecutor;

/**
 * The fonts of the text panel, in the order the user dragged them into. The built-in fonts are
 * "Local" fonts: the system's font families, each with a preview drawn into the app's cache. A
 * Local font's download path is its family name (nothing is downloaded, and FontEntity tells
 * fonts apart by that path). The others are the fonts of the server's font list
 * (galleryfolder/font_make.json) that are on the phone: each draws with the font file in its
 * unzip folder, beside its "preview" picture.
 */
public class FontManager {
    private static final String[] FAMILIES = {"sans-serif", "serif", "monospace", "cursive"};
    private static final String LOCAL = "Local";
    private static final String ORDER_KEY = "order";

    private static FontManager instance;

    public static synchronized FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
        }
        return instance;
    }

    /**
     * A new list of the fonts, sorted by the order saved last; fonts missing from that order
     * follow in their built-in order.
     */
    public List<FontEntity> getFonts() {
        Context context = AppContext.getInstance().getContext();
        List<FontEntity> fonts = new ArrayList<>();
        for (String family : FAMILIES) {
            fonts.add(new FontEntity(LOCAL, createPreview(context, family), family, null));
        }
        for (FontEntity font : getStoreFonts()) {
            if (isDownloaded(font)) {
                fonts.add(font);
            }
        }
        final List<String> order = Arrays.asList(TextUtils.split(getPreferences(context).getString(ORDER_KEY, ""), "\n"));
        Collections.sort(fonts, new Comparator<FontEntity>() {
            @Override
            public int compare(FontEntity first, FontEntity second) {
                return Integer.compare(rank(first), rank(second));
            }

            private int rank(FontEntity font) {
                int index = order.indexOf(font.getDownloadPath());
                return index < 0 ? Integer.MAX_VALUE : index;
            }
        });
        for (int i = 0; i < fonts.size(); i++) {
            fonts.get(i).setSort(i);
        }
        return fonts;
    }

    /**
     * The fonts of the server's font list, {"types": [{"type": language, "dataList": [{"name",
     * "preview", "url"}]}]}: the preview and the url are paths on the server, and the zip is
     * unpacked into ServerConfig.fontDir + name. Empty when there is no list or it can't be read.
     */
    public List<FontEntity> getStoreFonts() {
        List<FontEntity> fonts = new ArrayList<>();
        String json = Analytics.readConfig(AppConfig.getConfigSource().getFontMakeConfig(false));
        try {
            JSONArray types = new JSONObject(json == null ? "{}" : json).optJSONArray("types");
            for (int i = 0; types != null && i < types.length(); i++) {
                JSONArray items = types.getJSONObject(i).getJSONArray("dataList");
                for (int j = 0; j < items.length(); j++) {
                    JSONObject item = items.getJSONObject(j);
                    fonts.add(new FontEntity(types.getJSONObject(i).getString("type"), item.getString("preview"),
                            ServerConfig.serverUrl + item.getString("url"), ServerConfig.fontDir + item.getString("name")));
                }
            }
        } catch (JSONException e) {
            fonts.clear();
        }
        return fonts;
    }

    /**
     * Whether the font is on the phone: a Local font, or one unpacked into its folder.
     */
    public boolean isDownloaded(FontEntity font) {
        return LOCAL.equals(font.getLanguage()) || new File(font.getUnzipPath()).isDirectory();
    }

    /**
     * Downloads the font's zip (its unzip folder + ".zip") with the font download dialog showing,
     * and unpacks it; then the font lists hear FontUpdateEvent and onReady runs on the main thread.
     */
    public void download(final AppCompatActivity activity, final FontEntity font, final Runnable onReady) {
        FontDownloadDialog dialog = FontDownloadDialog.newInstance(font);
        dialog.show(activity.getSupportFragmentManager(), dialog.getTag());
        final String zipPath = font.getUnzipPath() + ".zip";
        AppUpdater.checkForUpdateFile(font.getDownloadPath(), zipPath, true, new DownloadListener() {
            @Override
            public void onStart(String tag) {
            }

            @Override
            public void onProgress(String tag, long downloadedSize, long totalSize) {
            }

            @Override
            public void onEnd(String tag, int result) {
                if (result == 2) {
                    AppUpdater.showUpdateDialog(activity);
                } else if (result == 0) {
                    ZipUtils.unzipAsync(zipPath, font.getUnzipPath(), () -> MainThreadExecutor.getInstance().execute(() -> {
                        EventBus.getInstance().post(new FontUpdateEvent());
                        onReady.run();
                    }));
                }
            }
        });
    }

    /**
     * Keeps the fonts' order for the next getFonts.
     */
    public void saveOrder(List<FontEntity> fonts) {
        List<String> order = new ArrayList<>();
        for (FontEntity font : fonts) {
            order.add(font.getDownloadPath());
        }
        getPreferences(AppContext.getInstance().getContext()).edit().putString(ORDER_KEY, TextUtils.join("\n", order)).apply();
    }

    /**
     * The typeface a font draws with: a Local font's family, otherwise the first .ttf or .otf
     * file in the font's unzip folder. A null font, or one without a font file, gives the
     * default typeface.
     */
    public Typeface getTypeface(FontEntity font) {
        if (font == null) {
            return Typeface.DEFAULT;
        }
        if (LOCAL.equals(font.getLanguage())) {
            return Typeface.create(font.getDownloadPath(), Typeface.NORMAL);
        }
        File[] files = font.getUnzipPath() == null ? null : new File(font.getUnzipPath()).listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName().toLowerCase();
                if (name.endsWith(".ttf") || name.endsWith(".otf")) {
                    return Typeface.createFromFile(file);
                }
            }
        }
        return Typeface.DEFAULT;
    }

    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("font_order", Context.MODE_PRIVATE);
    }

    /**
     * Draws "Abc" in the family, in black on a transparent ground (the panel tints it), into
     * fonts/<family>.png of the cache once, and returns that file's path.
     */
    private String createPreview(Context context, String family) {
        File file = new File(context.getCacheDir(), "fonts/" + family + ".png");
        if (file.exists()) {
            return file.getAbsolutePath();
        }
        Bitmap bitmap = Bitmap.createBitmap(240, 96, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(56f);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.create(family, Typeface.NORMAL));
        new Canvas(bitmap).drawText("Abc", 120f, DensityUtils.getBaseline(paint, 48f), paint);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            file.delete();
            return null;
        }
        return file.getAbsolutePath();
    }
}
