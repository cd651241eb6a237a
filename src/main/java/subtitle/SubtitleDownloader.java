package subtitle;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.settings.SettingsManager;

import com.lb.country.Language;
import com.prisario.gallery.module.video.subtitle.download.SubtitleInfo;
import com.prisario.gallery.module.video.subtitle.download.SubtitleRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import util.BackgroundExecutor;

/**
 * The client of the subtitle server set in the video settings (SettingsManager.getSubtitleServer):
 * a search asks it for the subtitle files whose name matches the request's file name in the
 * request's languages, a download fetches one of them into a folder. The work runs in the
 * background; the listener hears back on the main thread. A search that cannot reach the server
 * finds nothing and a download that fails gives a null path.
 *
 * The server answers GET {server}/search?name=NAME&lang=en,fr with a JSON array of
 * {"title", "language", "size", "url"} (url relative to the server) and serves each url.
 */
public abstract class SubtitleDownloader {
    private static final int TIMEOUT = 15000;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void search(Activity activity, SubtitleRequest request, SubtitleDownloadListener listener) {
        String server = SettingsManager.getInstance().getSubtitleServer();
        BackgroundExecutor.getInstance().execute(() -> {
            ArrayList subtitles = new ArrayList();
            try {
                subtitles.addAll(search(server, request));
            } catch (Exception e) {
                subtitles.clear();
            }
            mainHandler.post(() -> listener.onSearchFinished(request, subtitles));
        });
    }

    public static void download(Activity activity, SubtitleRequest request, SubtitleInfo info, String directory, SubtitleDownloadListener listener) {
        BackgroundExecutor.getInstance().execute(() -> {
            String path;
            try {
                path = download(info, directory);
            } catch (Exception e) {
                path = null;
            }
            final String result = path;
            mainHandler.post(() -> listener.onDownloadFinished(request, info, result));
        });
    }

    /**
     * The name searched for is the request's file name without its extension: movie.mp4 → movie.
     */
    static List<SubtitleInfo> search(String server, SubtitleRequest request) throws Exception {
        if (TextUtils.isEmpty(server)) {
            throw new IllegalStateException("no subtitle server set");
        }
        String name = request.getFileName();
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        StringBuilder languages = new StringBuilder();
        if (request.getLanguages() != null) {
            for (Object language : request.getLanguages()) {
                if (languages.length() > 0) {
                    languages.append(',');
                }
                languages.append(((Language) language).getCode());
            }
        }
        Uri uri = Uri.parse(server).buildUpon().appendPath("search").appendQueryParameter("name", name)
                .appendQueryParameter("lang", languages.toString()).build();
        JSONArray array = new JSONArray(new String(get(uri.toString(), request.getUserAgent()), "UTF-8"));
        List<SubtitleInfo> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            String url = new URL(new URL(uri.toString()), item.getString("url")).toString();
            list.add(new SubtitleInfo(item.getString("title"), item.optString("language"), item.optLong("size"), url));
        }
        return list;
    }

    /**
     * Saves under the subtitle's title in the folder; a file of that name already there is
     * replaced.
     */
    static String download(SubtitleInfo info, String directory) throws Exception {
        byte[] data = get(info.getDownloadUrl(), null);
        File dir = new File(directory);
        dir.mkdirs();
        File file = new File(dir, new File(info.getTitle()).getName());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file.getAbsolutePath();
    }

    private static byte[] get(String url, String userAgent) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        } finally {
            connection.disconnect();
        }
    }
}
