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

    public BatchDownloadRequest setUrls(List urls) {
        this.urls = urls;
        return this;
    }

    @Override
    public List getUrls() {
        return urls;
    }

    @Override
    public long getTotalSize() {
        return 0;
    }
}
