/*
 * Base for per-tag tracking. It keeps the state code, the final result, the aggregated sizes and
 * the single listener, and replays the current state whenever a listener is set.
 */
package app.download;

import java.util.List;

public abstract class DownloadTagState implements ProgressListener {

    protected final downloader.DownloadListener2 engine;
    protected final String tag;

    /**
     * 1 on creation, 2 once a URL has started and 3 once the tag has ended. The engine drops tags
     * that reach 3.
     */
    protected int state;
    /**
     * -1 until the tag ends, then the result code that ended it.
     */
    protected int result = -1;

    protected downloader.DownloadListener listener;

    protected long downloadedSize;
    protected long totalSize;

    public DownloadTagState(downloader.DownloadListener2 engine, String tag) {
        this.tag = tag;
        this.state = 1;
        this.engine = engine;
    }

    public abstract List getUrls();

    public abstract void onUrlStarted(String url);

    public abstract void onUrlFailed(String url, int result);

    public int getState() {
        return state;
    }

    public String getTag() {
        return tag;
    }

    public abstract boolean containsUrl(String url);

    public void setDownloadListener(downloader.DownloadListener downloadListener) {
        listener = downloadListener;
        if (listener != null) {
            // Setting null only detaches. State 1 replays nothing, and state 2 replays the start
            // plus the progress when both sizes are positive. State 3 replays the end with the
            // stored result.
            if (state != 1) {
                if (state == 3) {
                    listener.onEnd(tag, result);
                } else if (state == 2) {
                    listener.onStart(tag);
                    if (totalSize > 0 && downloadedSize > 0) {
                        listener.onProgress(tag, downloadedSize, totalSize);
                    }
                }
            }
        }
    }

    @Override
    public String toString() {
        return "DownloadTagState{" +
                "mTag='" + tag + '\'' +
                "mState='" + state + '\'' +
                "mResult='" + result + '\'' +
                "mDownloadListener='" + listener + '\'' +
        '}';
    }
}
