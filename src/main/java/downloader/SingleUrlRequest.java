package downloader;

/**
 * A request to download one file.
 */
public interface SingleUrlRequest extends DownloadRequestBase {

    String getUrl();
}
