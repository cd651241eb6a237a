package downloader;

import java.util.concurrent.Executor;

import app.download.DownloaderFactory;
import app.download.PathResolver;

/**
 * A request to download several files that count as one download: where each file goes (its path resolver, or a folder and type
 * that override the engine's defaults), how (priority, buffer, retries, cache) and on which
 * executor the work runs.
 */
public interface MultiUrlRequest extends DownloadRequestBase {

    java.util.List getUrls();

    /**
     * The bytes of all files together, or 0 when unknown.
     */
    long getTotalSize();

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
