/*
 * Tracks one tag that covers several URLs and sums their progress into one total. The tag ends on
 * the first failure or after the last URL succeeds. A failure also asks the engine to cancel the
 * tag, which stops every URL that no other tag still lists.
 */
package app.download;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MultiUrlDownloadTagState extends DownloadTagState {

    private final Set urls;
    private final boolean estimated;

    private int urlCount;
    private double accumulatedProgress;

    public MultiUrlDownloadTagState(downloader.DownloadListener2 engine, String tag, List urls, long size) {
        super(engine, tag);
        // Counted from the set after de-duplication.
        this.urls = new HashSet(urls);
        this.urlCount = this.urls.size();
        // With no size given, each URL counts as 1000 units and progress is scaled into them.
        // Example: three URLs give a total of 3000.
        if (size == 0) {
            this.totalSize = (long) urlCount * 1000;
            estimated = true;
        } else {
            this.totalSize = size;
            estimated = false;
        }
    }

    @Override
    public List getUrls() {
        return new ArrayList(urls);
    }

    @Override
    public void onProgress(String url, long downloadedSize, long totalSize) {
        if (urls.contains(url)) {
            if (estimated) {
                double dTotalSize = (double) totalSize;
                if (dTotalSize > 0) {
                    // Example: an 8192-byte chunk of a 16384-byte file adds 500 units, and a
                    // callback without a positive total adds 1.
                    accumulatedProgress += (double) downloadedSize / dTotalSize * 1000;
                } else {
                    accumulatedProgress += 1;
                }
                this.downloadedSize = (long) accumulatedProgress;
            } else {
                this.downloadedSize += downloadedSize;
            }
            // Capped so that the reported progress never passes the total.
            if (this.downloadedSize > this.totalSize) {
                this.downloadedSize = this.totalSize;
            }
            if (listener != null) {
                listener.onProgress(tag, this.downloadedSize, this.totalSize);
            }
            engine.notifyProgress(tag, this.downloadedSize, this.totalSize);
        }
    }

    @Override
    public boolean containsUrl(String url) {
        return urls.contains(url);
    }

    @Override
    public void onUrlFailed(String url, int result) {
        if (urls.contains(url)) {
            // Every reported end lowers the count, and a 0 result ends the tag only when it was
            // the last outstanding URL.
            int remaining = --urlCount;
            // 任一url失败或全部url结束时整体结束
            if (result != 0 || remaining == 0) {
                state = 3;
                this.result = result;
                if (listener != null) {
                    listener.onEnd(tag, result);
                }
                engine.notifyUrlEnd(tag, this.result);
                if (result != 0) {
                    engine.cancel(tag);
                }
            }
        }
    }

    @Override
    public void onUrlStarted(String url) {
        // Only the first URL to start moves the tag from 1 to 2, so listeners hear one start per
        // tag.
        if (urls.contains(url) && state == 1) {
            state = 2;
            if (listener != null) {
                listener.onStart(tag);
            }
            engine.onStart(this.tag);
        }
    }
}
