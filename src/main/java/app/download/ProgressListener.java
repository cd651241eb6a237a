/*
 * Callback through which a Downloader reports bytes done against the total for a URL.
 */
package app.download;

/**
 * 进度监听器
 */
interface ProgressListener {
    void onProgress(String url, long downloadedBytes, long totalBytes);
}
