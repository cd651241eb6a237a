package app.data;

import android.content.Context;

import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.entity.ResourceBean;
import com.prisario.photoeditor.entity.TemplateBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.configfile.ConfigFile;
import app.util.FileUtils;
import app.core.AppConfig;
import util.AppContext;
import app.config.AppUpdater;
import app.frame.FrameHelper;
import downloader.DownloadListener;
import event.BackgroundUpdateEvent;
import event.EventBus;
import event.FrameUpdateEvent;
import event.TemplateUpdateEvent;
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
        copy(in, out);
        return out.toString("UTF-8");
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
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
     * The frames of the frame list, or null when it can't be read. A built-in frame ships unpacked
     * in the assets (galleryfolder/frame/<name>/) and is copied out to its folder on first use.
     */
    public static FrameBean loadFrames() {
        FrameBean bean = FrameBean.parse(readConfig(AppConfig.getConfigSource().getFrameMakeConfig(false)));
        if (bean != null) {
            for (FrameBean.Frame frame : bean.getFrames()) {
                File folder = new File(frame.getUnzipPath());
                if (FrameHelper.isBuiltIn(frame) && !folder.exists()) {
                    copyAsset("galleryfolder/frame/" + folder.getName(), folder);
                }
            }
        }
        return bean;
    }

    /**
     * The templates of the template list, or null when it can't be read. A template whose zip ships
     * in the assets (galleryfolder/template/<name>.zip) is on the phone from the start: the zip is
     * copied out to its save path on first use, as if it had been downloaded.
     */
    public static TemplateBean loadTemplates() {
        TemplateBean bean = TemplateBean.parse(readConfig(AppConfig.getConfigSource().getTemplateNewConfig(false)));
        if (bean != null) {
            for (TemplateBean.Template template : bean.getTemplates()) {
                File zip = new File(template.getSavePath());
                if (!zip.exists()) {
                    copyAsset("galleryfolder/template/" + zip.getName(), zip);
                }
            }
        }
        return bean;
    }

    /**
     * Asks the server for its frame list.
     */
    public static void requestFrameUpdate() {
        fetch(AppConfig.getConfigSource().getFrameMakeConfig(false), new FrameUpdateEvent());
    }

    /**
     * Asks the server for its template list.
     */
    public static void requestTemplateUpdate() {
        fetch(AppConfig.getConfigSource().getTemplateNewConfig(false), new TemplateUpdateEvent());
    }

    /**
     * Copies an asset file or folder to target, which appears only once it is complete. Nothing
     * happens when there is no such asset.
     */
    private static void copyAsset(String asset, File target) {
        File partial = new File(target.getPath() + ".tmp");
        FileUtils.deleteRecursively(partial);
        try {
            copy(AppContext.getInstance().getContext(), asset, partial);
            if (!partial.renameTo(target)) {
                FileUtils.deleteRecursively(partial);
            }
        } catch (IOException e) {
            FileUtils.deleteRecursively(partial);
        }
    }

    private static void copy(Context context, String asset, File target) throws IOException {
        String[] children = context.getAssets().list(asset);
        if (children != null && children.length > 0) {
            target.mkdirs();
            for (String child : children) {
                copy(context, asset + "/" + child, new File(target, child));
            }
            return;
        }
        target.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(asset); OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
        }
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
