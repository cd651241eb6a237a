package downloader;

import java.util.concurrent.Executor;

import app.download.DownloaderFactory;
import app.download.PathResolver;

/**
 * What every download request to the engine has: the tag it is known by, who hears about it,
 * where each file goes (its path resolver, or a folder and type that override the engine's
 * defaults), how (priority, buffer, retries, cache) and on which executor the work runs.
 */
public interface DownloadRequestBase {

    String getTag();

    DownloadListener getListener();

    String getDirectory();

    int getType();

    PathResolver getPathResolver();

    int getPriority();

    long getFileSize();

    int getBufferSize();

    int getIndex();

    int getRetries();

    boolean isIgnoreCache();

    /**
     * Called by the engine before each file of the request is handed to its downloader.
     */
    void prepare();

    DownloaderFactory getFactory();

    Executor getExecutor();
}
