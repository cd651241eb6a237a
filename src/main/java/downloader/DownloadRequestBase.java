package downloader;

/**
 * What every download request to the engine has: the tag it is known by and who hears about it.
 */
public interface DownloadRequestBase {

    String getTag();

    DownloadListener getListener();
}
