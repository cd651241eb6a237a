package downloader;

import java.util.List;

import app.download.PathResolver;

/**
 * The download engine as its parts see it: state queries, enqueue and cancel by tag, the tag
 * listeners, the per-URL reports of the running tasks and the per-tag reports of the tag states.
 * States: 0 not downloaded, 1 waiting, 2 running, 3 done.
 */
public interface DownloadListener2 {

    int getState(String tag, String url, PathResolver resolver);

    int getBatchState(String tag, List urls, PathResolver resolver);

    void enqueue(DownloadRequestBase request);

    void cancel(String tag);

    void addListener(DownloadListener listener);

    void removeListener(DownloadListener listener);

    void attachListener(String tag, String taskID, DownloadListener listener);

    void detachAllListeners();

    void onUrlStarted(String url);

    void updateProgress(String url, long downloadedSize, long totalSize);

    void onDownloadEnd(String url, int result);

    void onStart(String tag);

    void notifyProgress(String tag, long downloadedSize, long totalSize);

    void notifyUrlEnd(String tag, int result);
}
