package app.data;

import android.content.Context;

import com.prisario.photoeditor.entity.ResourceBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import app.configfile.ConfigFile;
import app.core.AppConfig;
import util.AppContext;
import app.config.AppUpdater;
import downloader.DownloadListener;
import event.BackgroundUpdateEvent;
import event.EventBus;
import event.FontUpdateEvent;

/**
 * The editor's resource lists (background and sticker groups, frames, templates) read from their
 * config files: the local copy the server last sent, else the copy in the assets. The update
 * requests fetch the server's copy into the local one; when one arrives, the pages that show the
 * list hear its update event and load it again.
 */
public abstract class Analytics {

    /**
     * The config's text, or null when there is neither a local nor a bundled copy.
     */
    public static String readConfig(ConfigFile file) {
        try {
            if (file.getLocalPath() != null && new File(file.getLocalPath()).isFile()) {
                try (InputStream in = new FileInputStream(file.getLocalPath())) {
                    return read(in);
                }
            }
            Context context = AppContext.getInstance().getContext();
            try (InputStream in = context.getAssets().open(file.getAssetName())) {
                return read(in);
            }
        } catch (IOException e) {
            return null;
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /**
     * The background and sticker groups of the server's lists.
     */
    public static ResourceBean getResourceBean() {
        return ResourceBean.parse(readConfig(AppConfig.getConfigSource().getBgMakeConfig(false)),
                readConfig(AppConfig.getConfigSource().getStickerMakeConfig(false)));
    }

    /**
     * Asks the server for its background and sticker lists.
     */
    public static void requestUpdate() {
        fetch(AppConfig.getConfigSource().getBgMakeConfig(false), new BackgroundUpdateEvent());
        fetch(AppConfig.getConfigSource().getStickerMakeConfig(false), new BackgroundUpdateEvent());
    }

    /**
     * Asks the server for its font list.
     */
    public static void requestFontUpdate() {
        fetch(AppConfig.getConfigSource().getFontMakeConfig(false), new FontUpdateEvent());
    }

    /**
     * Fetches the server's copy of the config into its local file (written only when complete)
     * and posts the event when it has come.
     */
    static void fetch(ConfigFile file, final Object updateEvent) {
        if (!file.isRemote()) {
            return;
        }
        new File(file.getLocalPath()).getParentFile().mkdirs();
        AppUpdater.checkForUpdateFile(file.getServerUrl(), file.getLocalPath(), false, new DownloadListener() {
            @Override
            public void onStart(String tag) {
            }

            @Override
            public void onProgress(String tag, long downloadedSize, long totalSize) {
            }

            @Override
            public void onEnd(String tag, int result) {
                if (result == 0) {
                    EventBus.getInstance().post(updateEvent);
                }
            }
        });
    }
}
