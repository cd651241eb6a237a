package downloader;

/**
 * Hears one download tag: its start, its progress in bytes and its end with the result code
 * (0 for success).
 */
public interface DownloadListener {

    void onStart(String tag);

    void onProgress(String tag, long downloadedSize, long totalSize);

    void onEnd(String tag, int result);
}
