/*
 * Tracks one tag bound to a single URL. It sums that URL's progress deltas, and any end result,
 * success or not, ends the tag.
 */
package app.download;

import util.ListUtils;

import java.util.List;

public class SingleUrlDownloadTagState extends DownloadTagState {

    private final String url;

    public SingleUrlDownloadTagState(downloader.DownloadListener2 engine, String tag, String url) {
        super(engine, tag);
        this.url = url;
    }

    @Override
    public List getUrls() {
        return ListUtils.singletonList(url);
    }

    @Override
    public void onProgress(String url, long downloadedSize, long totalSize) {
        if (this.url.equals(url)) {
            this.downloadedSize += downloadedSize;
            // The total starts at 0, so the first callback's total is adopted. Example: resuming
            // with 4000 of 10000 bytes on disk, the first call adds 4000 and fixes the total at
            // 10000, and later chunks add their sizes.
            if (this.totalSize == 0) {
                this.totalSize = totalSize;
            }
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
        return this.url.equals(url);
    }

    @Override
    public void onUrlFailed(String url, int result) {
        if (this.url.equals(url)) {
            state = 3;
            this.result = result;
            if (listener != null) {
                listener.onEnd(tag, this.result);
            }
            engine.notifyUrlEnd(tag, this.result);
        }
    }

    @Override
    public void onUrlStarted(String url) {
        if (this.url.equals(url)) {
            // Unlike the multi-URL state, every start of this URL sets state 2 and notifies again.
            state = 2;
            if (listener != null) {
                listener.onStart(tag);
            }
            engine.onStart(tag);
        }
    }
}
