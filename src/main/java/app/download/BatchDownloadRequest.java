package app.download;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import downloader.DownloadListener;
import downloader.MultiUrlRequest;

import util.BackgroundExecutor;

/**
 * A request for several files under one tag, built by chained setters; the tag ends when all
 * files are there or the first one fails. setRequestUrl names the version check the downloads go
 * through (type and URL).
 */
public class BatchDownloadRequest implements MultiUrlRequest {
    private String tag;
    private List urls = new ArrayList();
    private PathResolver resolver;
    private DownloadListener listener;
    private int type;
    private String directory;
    private Executor executor;

    public BatchDownloadRequest setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public BatchDownloadRequest setUrls(List urls) {
        this.urls = urls;
        return this;
    }

    public BatchDownloadRequest setResolver(PathResolver resolver) {
        this.resolver = resolver;
        return this;
    }

    public BatchDownloadRequest setListener(DownloadListener listener) {
        this.listener = listener;
        return this;
    }

    public BatchDownloadRequest setRequestUrl(int type, String url) {
        this.type = type;
        this.directory = url;
        return this;
    }

    public BatchDownloadRequest setExecutor(Executor executor) {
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
    public List getUrls() {
        return urls;
    }

    @Override
    public long getTotalSize() {
        return 0;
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
        return new BasicDownloadTaskFactory();
    }

    @Override
    public Executor getExecutor() {
        return executor != null ? executor : BackgroundExecutor.getInstance();
    }
}
