/*
 * Runs a task on the main thread every interval milliseconds; pause keeps the time already waited,
 * so start resumes the period instead of restarting it.
 */
package appwall.anim;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

public class RepeatTimer {
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The next tick is scheduled before the task runs, so the task's own run time does not
            // push later ticks back.
            handler.removeMessages(1);
            if (running) {
                startTime = SystemClock.elapsedRealtime();
                elapsed = 0L;
                handler.sendEmptyMessageDelayed(1, interval);
            }
            if (task != null) {
                task.run();
            }
        }
    };
    private final long interval;
    private long startTime;
    private Runnable task;
    private long elapsed;
    private boolean running;

    public RepeatTimer(Runnable task, long interval) {
        // Intervals of 2000 ms or less, including zero and negatives, become 10000 ms.
        this.interval = interval > 2000L ? interval : 10000L;
        this.task = task;
    }

    public void pause() {
        if (running) {
            running = false;
            elapsed = (SystemClock.elapsedRealtime() - startTime);
        }
        handler.removeMessages(1);
    }

    public void reset() {
        elapsed = 0L;
        startTime = SystemClock.elapsedRealtime();
        handler.removeMessages(1);
        if (running) {
            handler.sendEmptyMessageDelayed(1, interval);
        }
    }

    public void start() {
        if (!running) {
            running = true;
            handler.removeMessages(1);
            // Resumes with the time left. With 10000 ms and 3000 ms waited before a pause, the
            // next tick comes after 7000 ms. startTime is backdated by 3000 ms so a later pause
            // measures the whole period.
            long delay = Math.max(0L, interval - elapsed);
            handler.sendEmptyMessageDelayed(1, delay);
            startTime = SystemClock.elapsedRealtime() - elapsed;
        }
    }
}
