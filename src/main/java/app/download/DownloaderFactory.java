/*
 * DownloadTask asks it for one new Downloader per task.
 */
package app.download;

/**
 * 生产下载器的工厂
 */
public interface DownloaderFactory {
    Downloader createDownloader();
}
