/*
 * Holds the settings shared by download requests and answers the DownloadRequestBase getters that
 * the engine reads. Each setter stores one value and returns this as the subclass type T, so calls
 * chain on a SingleDownloadRequest or BatchDownloadRequest without casts. Fixed values fill the
 * other getters.
 */
package app.download;

import java.util.concurrent.Executor;

import downloader.DownloadListener;
import downloader.DownloadRequestBase;

import util.BackgroundExecutor;

/**
 * What the single-file and the batch request share, built by chained setters: the tag, the path
 * resolver, the listener, the version check the downloads go through (setRequestUrl: type and
 * URL) and the executor, with the engine's defaults for the rest.
 */
@SuppressWarnings("unchecked")
public abstract class BaseDownloadRequest<T extends BaseDownloadRequest<T>> implements DownloadRequestBase {
    private String tag;
    private PathResolver resolver;
    private DownloadListener listener;
    private int type;
    private String directory;
    private Executor executor;

    public T setTag(String tag) {
        this.tag = tag;
        // The unchecked cast holds when a subclass names itself as T, as in extends
        // BaseDownloadRequest<SingleDownloadRequest>.
        return (T) this;
    }

    public T setResolver(PathResolver resolver) {
        this.resolver = resolver;
        return (T) this;
    }

    public T setListener(DownloadListener listener) {
        this.listener = listener;
        return (T) this;
    }

    public T setRequestUrl(int type, String url) {
        this.type = type;
        // The URL is stored as the directory and read back through getDirectory.
        this.directory = url;
        return (T) this;
    }

    public T setExecutor(Executor executor) {
        this.executor = executor;
        return (T) this;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public DownloadListener getListener() {
        return listener;
    }

    @Override
    public String getDirectory() {
        return directory;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public PathResolver getPathResolver() {
        return resolver;
    }

    @Override
    public int getPriority() {
        // Returns 0 unless a subclass overrides it; SingleDownloadRequest returns 2 when the
        // request is not resumable.
        return 0;
    }

    @Override
    public long getFileSize() {
        return 0;
    }

    @Override
    public int getBufferSize() {
        return 8192;
    }

    @Override
    public int getIndex() {
        return 0;
    }

    @Override
    public int getRetries() {
        return 2;
    }

    @Override
    public boolean isIgnoreCache() {
        return false;
    }

    @Override
    public void prepare() {
    }

    @Override
    public DownloaderFactory getFactory() {
        // A new factory is made on every call.
        return new BasicDownloadTaskFactory();
    }

    @Override
    public Executor getExecutor() {
        // Falls back to BackgroundExecutor.getInstance() when setExecutor was never called or was
        // given null.
        return executor != null ? executor : BackgroundExecutor.getInstance();
    }
}
