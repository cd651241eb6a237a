/*
 * Holds the settings for one URL download as a mutable object whose setters each return this. The
 * engine fills it in and a Downloader reads it.
 */
package app.download;

public class DownloadRequest {
    private String url;
    private String path;
    /**
     * The engine stores the target directory here, not the caller's tag.
     */
    private String tag;
    /**
     * Copied from the caller's file size. BasicDownloadTask reads it only while test mode is on.
     */
    private long totalSize;
    private int type;
    /**
     * BasicDownloadTask reads this as its mode: 0 resumes from the temp file, and 2 downloads even
     * when the target exists.
     */
    private int priority;
    private int index;
    private int bufferSize;
    private boolean ignoreCache;

    private DownloaderFactory factory;
    /**
     * The number of socket-timeout retries BasicDownloadTask allows after the first attempt.
     * Example: 2 gives three attempts in total.
     */
    private int retries;

    public int getType() {
        return type;
    }

    public DownloaderFactory getFactory() {
        // With no factory set, a new BasicDownloadTaskFactory is made on each call, and that
        // default is never stored.
        return factory == null ? new BasicDownloadTaskFactory() : factory;
    }

    public String getUrl() {
        return url;
    }

    public int getPriority() {
        return priority;
    }

    public int getRetries() {
        return retries;
    }

    public String getPath() {
        return path;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public downloader.FetchOptions getFetchOptions() {
        return null;
    }

    public String getTag() {
        return tag;
    }

    public boolean isIgnoreCache() {
        return ignoreCache;
    }

    public DownloadRequest setIgnoreCache(boolean ignoreCache) {
        this.ignoreCache = ignoreCache;
        return this;
    }

    public DownloadRequest setIndex(int index) {
        this.index = index;
        return this;
    }

    public DownloadRequest setType(int type) {
        this.type = type;
        return this;
    }

    public DownloadRequest setFactory(DownloaderFactory factory) {
        this.factory = factory;
        return this;
    }

    public DownloadRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public DownloadRequest setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
        return this;
    }

    public DownloadRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public DownloadRequest setRetries(int retries) {
        this.retries = retries;
        return this;
    }

    public DownloadRequest setPath(String path) {
        this.path = path;
        return this;
    }

    public DownloadRequest setTotalSize(long totalSize) {
        this.totalSize = totalSize;
        return this;
    }

    public DownloadRequest withFetchOptions(downloader.FetchOptions options) {
        return this;
    }

    public DownloadRequest setTag(String tag) {
        this.tag = tag;
        return this;
    }
}
