/*
 * Blocking download contract returning an int result, given progress and cancellation inputs.
 */
package app.download;

import util.CancelSignal;

/**
 * 定义下载器的行为
 */
public interface Downloader {

    int download(DownloadRequest request, CancelSignal cancelToken, ProgressListener listener);
}
