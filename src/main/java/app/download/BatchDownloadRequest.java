package app.download;

import java.util.ArrayList;
import java.util.List;

import downloader.MultiUrlRequest;

/**
 * A request for several files under one tag; the tag ends when all files are there or the first
 * one fails.
 */
public class BatchDownloadRequest extends BaseDownloadRequest<BatchDownloadRequest> implements MultiUrlRequest {
    private List urls = new ArrayList();
    private long totalSize;

    public BatchDownloadRequest setUrls(List urls) {
        this.urls = urls;
        return this;
    }

    /**
     * The bytes of all files together, which makes the progress exact; 0 (unknown) by default.
     */
    public BatchDownloadRequest setTotalSize(long totalSize) {
        this.totalSize = totalSize;
        return this;
    }

    @Override
    public List getUrls() {
        return urls;
    }

    @Override
    public long getTotalSize() {
        return totalSize;
    }
}
