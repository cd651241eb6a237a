/*
 * Wraps another Downloader with an experiment check. With the gate enabled, group 2 returns 2
 * without downloading, group 1 runs the delegate and any other group returns 1. With the gate
 * disabled the delegate always runs, and a result of 1 becomes 2 when the group is 2.
 */
package app.download;

import util.CancelSignal;

import experiment.ExperimentGate;

/**
 * 添加试验组判断
 */
class GatedDownloadTask implements Downloader {
    private final Downloader delegate;
    private final int experimentId;
    private final String experimentName;

    public GatedDownloadTask(Downloader delegate, int experimentId, String experimentName) {
        this.delegate = delegate;
        this.experimentId = experimentId;
        this.experimentName = experimentName;
    }

    @Override
    public int download(DownloadRequest request, CancelSignal signal, ProgressListener listener) {
        if (ExperimentGate.isEnabled()) {
            int group = ExperimentGate.getGroup(experimentId, experimentName);
            if (group == 2) {
                return 2;
            }
            if (group == 1) {
                return delegate.download(request, signal, listener);
            }
            return 1;
        }
        int download = delegate.download(request, signal, listener);
        if (download == 1) {
            if (ExperimentGate.getGroup(experimentId, experimentName) == 2) {
                return 2;
            }
        }
        return download;
    }
}
