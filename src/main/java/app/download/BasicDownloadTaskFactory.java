/*
 * Hands out a new BasicDownloadTask on every createDownloader call.
 */
package app.download;

/**
 * 默认下载任务工厂
 *
 */
public class BasicDownloadTaskFactory implements DownloaderFactory {

    /**
     * 构造下载任务
     */
    @Override
    public Downloader createDownloader() {
        return new BasicDownloadTask();
    }
}
