/*
 * Coordinates downloads by URL and reports them by tag. Each URL maps to one cached DownloadTask,
 * and each tag maps to a tag state that tracks one or several URLs and holds the caller's
 * listener. Entry points that change this state move onto the background executor unless they are
 * already on it without holding mLock. They then build a DownloadRequest, reuse or create the
 * task, register the tag state and submit the task once. URL-level callbacks fan out under mLock
 * to every tag state. The tag states turn them into per-tag events and call back onStart,
 * notifyProgress and notifyUrlEnd, which forward to the global listener set.
 */
package app.download;

import android.util.Log;

import util.ListUtils;
import util.LogUtils;
import util.BackgroundExecutor;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 下载引擎
 *
 */
public class DownloadEngine implements downloader.DownloadListener2 {

    /**
     * Keyed by URL, so every request for the same URL shares one task.
     */
    private final Map mDownloadTaskCache = new HashMap();
    /**
     * Keyed by tag. An entry stays until onDownloadEnd finds it in state 3 or the tag is
     * cancelled.
     */
    private final Map mDownloadTagStateCache = new HashMap();

    /**
     * Guards both caches and listenerSet. onStart, notifyProgress and notifyUrlEnd read
     * listenerSet without taking it, and the tag states call them from inside the locked loops
     * below.
     */
    private final Object mLock = new Object();

    private final Set listenerSet = new HashSet();

    /**
     * Used in place of the request's directory and type when the request's directory is null.
     */
    private int mDefaultType;
    private String mDefaultDirectory;

    /**
     * 获取或创建url对应的下载任务，并登记标签状态
     */
    private DownloadTask obtainTask(DownloadRequest request, downloader.DownloadRequestBase download) {
        // A cached task is reused unless it is missing or cancelled, so a second tag asking for
        // the same URL joins the running download. A tag state is built only on the first request
        // for its tag. Later requests keep that state but always replace its listener, and the
        // replacement replays the current state to the new listener.
        DownloadTask task;
        synchronized (mLock) {
            task = (DownloadTask) mDownloadTaskCache.get(request.getUrl());
            DownloadTagState tagState = (DownloadTagState) mDownloadTagStateCache.get(download.getTag());
            if (task == null || task.isCancelled()) {
                task = DownloadTask.create(this, request);
                mDownloadTaskCache.put(request.getUrl(), task);
            }
            if (tagState == null) {
                if (download instanceof downloader.SingleUrlRequest) {
                    downloader.SingleUrlRequest singleUrlRequest = (downloader.SingleUrlRequest) download;

                    String tag = singleUrlRequest.getTag();
                    String url = singleUrlRequest.getUrl();
                    tagState = new SingleUrlDownloadTagState(this, tag, url);
                } else if (download instanceof downloader.MultiUrlRequest) {
                    downloader.MultiUrlRequest multiUrlRequest = (downloader.MultiUrlRequest) download;

                    String tag = multiUrlRequest.getTag();
                    List urls = multiUrlRequest.getUrls();
                    long size = multiUrlRequest.getTotalSize();
                    tagState = new MultiUrlDownloadTagState(this, tag, urls, size);
                } else {
                    // Only SingleUrlRequest and MultiUrlRequest can create a tag state; any other
                    // kind throws.
                    throw new IllegalArgumentException("Unknown download request!");
                }
                mDownloadTagStateCache.put(tagState.getTag(), tagState);
            }

            tagState.setDownloadListener(download.getListener());
        }
        return task;
    }

    private void enqueueBatch(final downloader.MultiUrlRequest batch) {
        String targetDirectory;
        int type;
        // Directory and type come from the request together or from the engine defaults together,
        // so a request with no directory never contributes its own type.
        if (batch.getDirectory() != null) {
            targetDirectory = batch.getDirectory();
            type = batch.getType();
        } else {
            targetDirectory = mDefaultDirectory;
            type = mDefaultType;
        }
        // Each URL gets its own DownloadRequest and task. All of them share the batch's tag state,
        // which is created on the first pass and reused afterwards.
        for (String url : (List<String>) batch.getUrls()) {
            // The request's tag field receives the target directory, not the batch's tag, and the
            // path comes from the batch's resolver for each URL.
            final DownloadRequest request = new DownloadRequest()
                    .setUrl(url)
                    .setPath(batch.getPathResolver().resolve(url))
                    .setPriority(batch.getPriority())
                    .setTotalSize(batch.getFileSize())
                    .setTag(targetDirectory)
                    .setType(type)
                    .setBufferSize(batch.getBufferSize())
                    .setIndex(batch.getIndex())
                    .setRetries(batch.getRetries())
                    .setIgnoreCache(batch.isIgnoreCache());

            // prepare runs once per URL, before the task is looked up.
            batch.prepare();

            DownloadTask task = obtainTask(request.withFetchOptions(null).setFactory(batch.getFactory()), batch);
            // A task already marked with setStopped(true) was submitted by an earlier call. A
            // repeated request for the same URL therefore only registers its tag state and does
            // not run the download twice.
            if (!task.isStopped()) {
                task.setStopped(true);
                batch.getExecutor().execute(task);
            }
        }
    }

    /**
     * Same steps as enqueueBatch for one URL: pick the directory and type, build the request,
     * prepare, obtain the shared task and submit it only if it is not yet marked.
     */
    private void enqueueSingle(final downloader.SingleUrlRequest req) {
        String targetDirectory;
        int type;
        if (req.getDirectory() != null) {
            targetDirectory = req.getDirectory();
            type = req.getType();
        } else {
            targetDirectory = mDefaultDirectory;
            type = mDefaultType;
        }

        String url = req.getUrl();
        final DownloadRequest request = new DownloadRequest()
                .setUrl(url)
                .setPath(req.getPathResolver().resolve(url))
                .setPriority(req.getPriority())
                .setTotalSize(req.getFileSize())
                .setTag(targetDirectory)
                .setType(type)
                .setBufferSize(req.getBufferSize())
                .setIndex(req.getIndex())
                .setRetries(req.getRetries())
                .setIgnoreCache(req.isIgnoreCache());

        req.prepare();

        DownloadTask task = obtainTask(request.withFetchOptions(null).setFactory(req.getFactory()), req);
        if (!task.isStopped()) {
            task.setStopped(true);
            req.getExecutor().execute(task);
        }
    }

    /**
     * 获取单个状态
     */
    @Override
    public int getState(String tag, String url, PathResolver resolver) {
        synchronized (mLock) {
            DownloadTagState tagState = (DownloadTagState) mDownloadTagStateCache.get(tag);
            if (tagState != null) {
                return tagState.getState();
            }
        }
        // With no tag state in memory, a non-empty file at the resolved path reports 3, the value
        // a finished tag state holds, and anything else reports 0.
        File file = new File(resolver.resolve(url));
        if (file.exists() && file.length() > 0) {
            return 3;
        }
        return 0;
    }

    /**
     * 获取批量下载状态
     */
    @Override
    public int getBatchState(String tag, List urls, PathResolver resolver) {
        synchronized (mLock) {
            DownloadTagState tagState = (DownloadTagState) mDownloadTagStateCache.get(tag);
            if (tagState != null) {
                return tagState.getState();
            }
        }

        // Every URL's file must exist with positive length to report 3. The first missing or empty
        // file returns 0.
        for (String url : (List<String>) urls) {
            File file = new File(resolver.resolve(url));
            if (!file.exists() || file.length() <= 0) {
                return 0;
            }
        }
        return 3;
    }

    /**
     * 取消一个任务
     */
    @Override
    public void cancel(final String tag) {
        // Runs only on a background thread that does not already hold mLock. Otherwise the call is
        // re-posted to the background executor and checked again there. MultiUrlDownloadTagState
        // calls cancel from inside onDownloadEnd, which is iterating mDownloadTagStateCache under
        // the lock, and removing from that map mid-iteration would break the iteration.
        if (!BackgroundExecutor.isBackgroundThread() || Thread.holdsLock(mLock)) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    cancel(tag);
                }
            });
        } else {
            synchronized (mLock) {
                // The tag's listener is cleared first so it hears nothing more. A URL's task is
                // cancelled only when no remaining tag state contains that URL. Example: with tags
                // A {u1, u2} and B {u2}, cancelling A cancels u1 and leaves u2 running for B.
                DownloadTagState poll = (DownloadTagState) mDownloadTagStateCache.remove(tag);

                if (poll != null) {
                    poll.setDownloadListener(null);
                    List downloadTagStateUrls = poll.getUrls();
                    Collection collection = mDownloadTagStateCache.values();
                    for (String downloadTagStateUrl : (List<String>) downloadTagStateUrls) {
                        boolean containsOtherUrl = false;
                        for (DownloadTagState downloadTagState1 : (Collection<DownloadTagState>) collection) {
                            if (downloadTagState1.containsUrl(downloadTagStateUrl)) {
                                containsOtherUrl = true;
                                break;
                            }
                        }
                        if (!containsOtherUrl) {
                            DownloadTask task = (DownloadTask) mDownloadTaskCache.remove(downloadTagStateUrl);
                            if (task != null) {
                                task.cancel();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void removeListener(downloader.DownloadListener listener) {
        synchronized (mLock) {
            listenerSet.remove(listener);
        }
    }

    /**
     * 添加一个指定TaskID的监听
     */
    @Override
    public void attachListener(final String tag, final String taskID, final downloader.DownloadListener listener) {
        // An existing tag state takes the listener and replays its state. Otherwise taskID is
        // looked up as a URL key in the task cache, and a cached task gets a new single-URL tag
        // state under this tag. With neither, nothing is attached.
        if (!BackgroundExecutor.isBackgroundThread() || Thread.holdsLock(mLock)) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    attachListener(tag, taskID, listener);
                }
            });
        } else {
            synchronized (mLock) {
                DownloadTagState tagState = (DownloadTagState) mDownloadTagStateCache.get(tag);
                if (tagState != null) {
                    tagState.setDownloadListener(listener);
                } else if (taskID != null) {
                    if (mDownloadTaskCache.containsKey(taskID)) {
                        DownloadTagState tagState2 = new SingleUrlDownloadTagState(this, tag, taskID);
                        tagState2.setDownloadListener(listener);
                        mDownloadTagStateCache.put(tag, tagState2);
                    }
                }
            }
        }
    }

    /**
     * 移除所有标签状态的监听
     */
    @Override
    public void detachAllListeners() {
        // Tag states stay registered and keep tracking. Only their listeners are dropped, so a
        // later attachListener can pick a tag up again with a replay.
        if (!BackgroundExecutor.isBackgroundThread() || Thread.holdsLock(mLock)) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    detachAllListeners();
                }
            });
        } else {
            synchronized (mLock) {
                for (Map.Entry entry : (Set<Map.Entry>) mDownloadTagStateCache.entrySet()) {
                    ((DownloadTagState) entry.getValue()).setDownloadListener(null);
                }
            }
        }
    }

    /**
     * 添加全局下载监听
     */
    @Override
    public void addListener(downloader.DownloadListener listener) {
        synchronized (mLock) {
            listenerSet.add(listener);
        }
    }

    @Override
    public void updateProgress(String url, long downloadedSize, long totalSize) {
        synchronized (mLock) {
            // Each value is passed on as given. The tag states add it to their own running totals,
            // so one URL's progress reaches every tag that lists it.
            for (Map.Entry entry : (Set<Map.Entry>) mDownloadTagStateCache.entrySet()) {
                ((DownloadTagState) entry.getValue()).onProgress(url, downloadedSize, totalSize);
            }
        }
    }

    @Override
    public void onUrlStarted(String url) {
        synchronized (mLock) {
            for (Map.Entry entry : (Set<Map.Entry>) mDownloadTagStateCache.entrySet()) {
                ((DownloadTagState) entry.getValue()).onUrlStarted(url);
            }
        }
    }

    @Override
    public void onStart(String tag) {
        // Global listeners hear a start whenever a tag state reports one.
        for (downloader.DownloadListener listener : (Set<downloader.DownloadListener>) listenerSet) {
            listener.onStart(tag);
        }
    }

    /**
     * 通知下载监听
     */
    @Override
    public void notifyProgress(String tag, long downloadedSize, long totalSize) {
        for (downloader.DownloadListener listener : (Set<downloader.DownloadListener>) listenerSet) {
            listener.onProgress(tag, downloadedSize, totalSize);
        }
    }

    /**
     * 通知下载结束
     */
    @Override
    public void notifyUrlEnd(String tag, int result) {
        for (downloader.DownloadListener listener : (Set<downloader.DownloadListener>) listenerSet) {
            listener.onEnd(tag, result);
        }
    }

    @Override
    public void onDownloadEnd(String url, int result) {
        // Every tag state containing the URL receives the result, including 0 for success. The
        // URL's task is then dropped. Tag states that reached 3 are removed only after the loop,
        // so none leaves the map while it is being iterated.
        synchronized (mLock) {
            for (Map.Entry entry : (Set<Map.Entry>) mDownloadTagStateCache.entrySet()) {
                ((DownloadTagState) entry.getValue()).onUrlFailed(url, result);
            }
            mDownloadTaskCache.remove(url);
            ListUtils.removeIf(mDownloadTagStateCache, new ListUtils.Filter() {
                @Override
                public boolean matches(Object o) {
                    return ((DownloadTagState) ((Map.Entry) o).getValue()).getState() == 3;
                }
            });
            if (LogUtils.DEBUG) {
                Log.i("DownloadEngine", "onDownloadEnd mDownloadTaskCache剩余:" + mDownloadTaskCache.size());
                Log.i("DownloadEngine", "onDownloadEnd mDownloadTagStateCache剩余:" + mDownloadTagStateCache.size());
            }
        }
    }

    @Override
    public void enqueue(final downloader.DownloadRequestBase request) {
        // The call is re-posted when it is made off the background executor or while mLock is
        // held. On the executor the request is dispatched by kind, and any other kind is ignored.
        if (!BackgroundExecutor.isBackgroundThread() || Thread.holdsLock(mLock)) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    enqueue(request);
                }
            });
        } else if (request instanceof downloader.SingleUrlRequest) {
            enqueueSingle((downloader.SingleUrlRequest) request);
        } else if (request instanceof downloader.MultiUrlRequest) {
            enqueueBatch((downloader.MultiUrlRequest) request);
        }
    }
}
