package app.download;

import java.util.List;

import downloader.DownloadListener;
import downloader.DownloadRequestBase;

/**
 * The app's entry to the download engine: one DownloadEngine for the process, made by init at
 * start. States: 0 absent, 1 queued, 2 running, 3 done.
 */
public final class CacheCleaner {
    private static DownloadEngine engine;

    private CacheCleaner() {
    }

    public static synchronized void init() {
        if (engine == null) {
            engine = new DownloadEngine();
        }
    }

    private static DownloadEngine engine() {
        init();
        return engine;
    }

    public static int getVersion(String url, PathResolver resolver) {
        return engine().getState(url, url, resolver);
    }

    public static int getBatchVersion(String tag, List urls, PathResolver resolver) {
        return engine().getBatchState(tag, urls, resolver);
    }

    public static void enqueue(DownloadRequestBase request) {
        engine().enqueue(request);
    }

    /**
     * Cancels the download with the tag and stops telling the listener about downloads.
     */
    public static void cancel(String tag, DownloadListener listener) {
        engine().cancel(tag);
        if (listener != null) {
            engine().removeListener(listener);
        }
    }

    public static void addListener(DownloadListener listener) {
        engine().addListener(listener);
    }

    public static void removeListener(DownloadListener listener) {
        engine().removeListener(listener);
    }

    /**
     * Tells the listener about the download saved at path, if one is queued or running.
     */
    public static void addListener(String path, DownloadListener listener) {
        engine().attachListener(path, path, listener);
    }

    public static void clear() {
        engine().detachAllListeners();
    }
}
