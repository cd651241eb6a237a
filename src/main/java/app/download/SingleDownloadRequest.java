package app.download;

import java.util.concurrent.Executor;

import downloader.DownloadListener;
import downloader.SingleUrlRequest;

import util.BackgroundExecutor;

/**
 * A request for one file, built by chained setters. The tag is the URL of the file; a resumable
 * request goes on from a partly downloaded file (mode 0), otherwise the file is fetched again
 * (mode 2). setRequestUrl names the version check the download goes through (type and URL).
 */
public class SingleDownloadRequest implements SingleUrlRequest {
    private String tag;
    private boolean resumable = true;
    private PathResolver resolver;
    private DownloadListener listener;
    private int type;
    private String directory;
    private Executor executor;

    public SingleDownloadRequest setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public SingleDownloadRequest setResumable(boolean resumable) {
        this.resumable = resumable;
        return this;
    }

    public SingleDownloadRequest setResolver(PathResolver resolver) {
        this.resolver = resolver;
        return this;
    }

    public SingleDownloadRequest setListener(DownloadListener listener) {
        this.listener = listener;
        return this;
    }

    public SingleDownloadRequest setRequestUrl(int type, String url) {
        this.type = type;
        this.directory = url;
        return this;
    }

    public SingleDownloadRequest setExecutor(Executor executor) {
        this.executor = executor;
        return this;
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
    public String getUrl() {
        return tag;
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
        return resumable ? 0 : 2;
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
        return new BasicDownloadTaskFactory();
    }

    @Override
    public Executor getExecutor() {
        return executor != null ? executor : BackgroundExecutor.getInstance();
    }
}
