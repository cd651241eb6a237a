package downloader;

/**
 * A request to download several files that count as one download.
 */
public interface MultiUrlRequest extends DownloadRequestBase {

    java.util.List getUrls();

    /**
     * The bytes of all files together, or 0 when unknown.
     */
    long getTotalSize();
}
