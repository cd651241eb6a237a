package app.download;

import downloader.SingleUrlRequest;

/**
 * A request for one file. The tag is the URL of the file; a resumable request goes on from a
 * partly downloaded file (mode 0), otherwise the file is fetched again (mode 2).
 */
public class SingleDownloadRequest extends BaseDownloadRequest<SingleDownloadRequest> implements SingleUrlRequest {
    private boolean resumable = true;

    public SingleDownloadRequest setResumable(boolean resumable) {
        this.resumable = resumable;
        return this;
    }

    @Override
    public String getUrl() {
        return getTag();
    }

    @Override
    public int getPriority() {
        return resumable ? 0 : 2;
    }
}
