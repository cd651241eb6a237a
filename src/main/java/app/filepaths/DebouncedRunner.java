/*
 * Runs a callback on a background executor at most once per burst of requests. scheduleDelayed
 * restarts a 500 ms timer on the looper of the thread that built the runner, and the timer's
 * message starts a task. A start that arrives while a task is still queued is absorbed; one that
 * arrives while a task is running records a rerun, which restarts the timer when that task
 * finishes.
 */
package app.filepaths;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import util.BackgroundExecutor;

public class DebouncedRunner {

    private DebounceTask pendingTask;
    private final DebounceCallback callback;
    private boolean rerunRequested;
    private final Handler handler;

    public interface DebounceCallback {
        void onDebounced();
    }

    public class DebounceTask implements Runnable {
        /**
         * The state is 0 until the executor runs the task, 1 while the callback runs and 2 once it
         * has finished.
         */
        private volatile int state = 0;

        public int getState() {
            return state;
        }

        @Override
        public void run() {
            this.state = 1;
            callback.onDebounced();
            synchronized (DebouncedRunner.this) {
                this.state = 2;
                if (rerunRequested) {
                    rerunRequested = false;
                    scheduleDelayed();
                }
            }
        }
    }

    public DebouncedRunner(DebounceCallback callback) {
        this.callback = callback;
        this.handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                startTask();
            }
        };
    }

    private synchronized void startTask() {
        // For example, a start that arrives during the callback sets rerunRequested, so one more
        // delayed run follows; a start while the task is still queued is dropped because that task
        // will still run.
        if (pendingTask != null && pendingTask.getState() != 2) {
            if (pendingTask.getState() == 1) {
                rerunRequested = true;
            }
            return;
        }
        pendingTask = new DebounceTask();
        BackgroundExecutor.getInstance().execute(pendingTask);
    }

    public boolean consumeRerunRequest() {
        synchronized (this) {
            if (rerunRequested) {
                scheduleDelayed();
                rerunRequested = false;
                return true;
            }
            return false;
        }
    }

    public void scheduleDelayed() {
        if (handler != null) {
            // Removing message 0 first means that repeated calls within 500 ms push the start back
            // instead of queuing several starts.
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 500);
        }
    }
}
