package util;

/**
 * Set once from any thread to ask a running job to stop; the job polls isCancelled.
 */
public class CancelSignal {

    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
