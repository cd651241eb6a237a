/*
 * Runs one download on a worker thread and relays its start, progress and end to a
 * DownloadListener2 on the main thread. create checks the request, the constructor picks a plain
 * or gated downloader from the request's factory, and run calls notifyStart, the blocking download
 * and notifyEnd in that order. Progress arrives through onProgress because the task passes itself
 * to the downloader as the ProgressListener. cancel sets the CancelSignal that the downloader
 * receives.
 */
package app.download;

import android.util.Log;

import downloader.DownloadListener2;

import util.AppContext;
import util.CancelSignal;
import util.LogUtils;
import util.ToastUtils;

final class DownloadTask implements Runnable, ProgressListener {

    private final Downloader downloader;
    private final DownloadListener2 listener;
    private final DownloadRequest request;
    private final CancelSignal cancelToken;
    private final android.os.Handler handler;

    /**
     * Only written through setStopped; run and cancel never touch it.
     */
    private boolean stopped;

    private DownloadTask(DownloadListener2 l, DownloadRequest request) {
        this.listener = l;
        this.cancelToken = new CancelSignal();
        this.request = request;
        this.handler = new android.os.Handler(android.os.Looper.getMainLooper());
        // A request without a tag gets the factory's downloader directly; with a tag, that
        // downloader is wrapped in a GatedDownloadTask together with the request type and tag.
        if (request.getTag() == null) {
            this.downloader = request.getFactory().createDownloader();
        } else {
            this.downloader = new GatedDownloadTask(request.getFactory().createDownloader(), request.getType(), request.getTag());
        }
    }

    public static DownloadTask create(DownloadListener2 l, DownloadRequest request) {
        if (request.getUrl() == null)
            throw new NullPointerException("DownloadTask : DownloadUrl cannot be null");
        if (request.getPath() == null)
            throw new NullPointerException("DownloadTask : DownloadSaveFilePath cannot be null");
        // A positive total size only shows a toast; construction goes ahead either way.
        if (request.getTotalSize() > 0) {
            ToastUtils.show(AppContext.getInstance().getContext(),"正在使用弱网环境,请在正式版时取消此操作");
        }
        return new DownloadTask(l, request);
    }

    private void notifyEnd(final String url, final int result) {
        // Posting to the main-looper handler makes every listener callback run on the main thread,
        // in the order the posts were made.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadEnd(url, result);
            }
        });
    }

    private void notifyStart(final String url) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onUrlStarted(url);
            }
        });
    }

    public void cancel() {
        cancelToken.cancel();
    }

    @Override
    public void onProgress(final String url, final long downloadedBytes, final long totalBytes) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.updateProgress(url, downloadedBytes, totalBytes);
            }
        });
    }

    public boolean isCancelled() {
        return cancelToken.isCancelled();
    }

    public boolean isStopped() {
        return stopped;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    @Override
    public void run() {
        notifyStart(request.getUrl());
        // Blocks this thread until the downloader returns; its int result is passed unchanged to
        // onDownloadEnd.
        int result = downloader.download(request, cancelToken, this);
        if (LogUtils.DEBUG) {
            Log.i("DownloadTask", "onDownloadEnd url:" + request.getUrl() + " result :" + result);
        }
        notifyEnd(request.getUrl(), result);
    }

    @Override
    public String toString() {
        return "DownloadTask{" +
                "mDownloadUrl=" + request.getUrl() +
                '}';
    }
}
