/*
 * Runs one shared 30-second countdown that ticks once a second and tells registered listeners each
 * remaining second and the finish. restart() starts a full window and stores its start time in
 * AppPrefs. resume() reads that time back and continues only the unused part. Finishing clears the
 * stored time to 0, which resume() reads as no countdown.
 */
package app.core;

import android.os.CountDownTimer;
import android.os.SystemClock;

import app.verify.SecurityPrefs;

import java.util.ArrayList;
import java.util.List;

public class CountdownManager {
    private static CountdownManager instance;
    /**
     * Raw list of TickListener. It stays null until the first addListener, and only once it exists
     * do ticks reach listeners and finishing reset secondsLeft.
     */
    private List listeners;
    private long secondsLeft = 30;
    private TickTimer timer;
    /**
     * Length of the current timer in ms: 30000 for a full window, less for one continued by
     * resume().
     */
    private long totalMillis;
    private boolean running = false;

    class TickTimer extends CountDownTimer {
        public TickTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            AppPrefs.getInstance().setPrivacyLockTime(0);
            if (CountdownManager.this.listeners != null) {
                for (TickListener tickListener : (List<TickListener>) listeners) {
                    tickListener.onCountdownFinished();
                }
                secondsLeft = 30;
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (CountdownManager.this.listeners != null) {
                secondsLeft--;
                for (TickListener tickListener : (List<TickListener>) listeners) {
                    tickListener.onCountdownTick(secondsLeft);
                }
            }
        }
    }

    public interface TickListener {
        void onCountdownFinished();

        void onCountdownTick(long secondsLeft);
    }

    public static CountdownManager getInstance() {
        if (instance == null) {
            instance = new CountdownManager();
        }
        return instance;
    }

    /**
     * Duplicates are kept, so a listener added twice is told twice per tick, and removeListener
     * drops one copy.
     */
    public void addListener(TickListener tickListener) {
        if (listeners == null) {
            listeners = new ArrayList();
        }
        listeners.add(tickListener);
    }

    public void removeListener(TickListener tickListener) {
        if (listeners != null) {
            listeners.remove(tickListener);
        }
    }

    public void restart() {
        // Reuses the timer when it already spans 30,000 ms; a shorter one left by resume() is
        // replaced. A timer still counting is cancelled first, so only one tick chain runs.
        stop();
        if (timer == null || totalMillis != 30000) {
            totalMillis = 30000;
            timer = new TickTimer(totalMillis, 1000);
        }
        secondsLeft = 30;
        running = true;
        timer.start();
        // Stored on the elapsed-realtime clock, which keeps counting through sleep, so resume()
        // can measure how much time was used.
        AppPrefs.getInstance().setPrivacyLockTime(SystemClock.elapsedRealtime());
    }

    /** Continues a countdown that was started less than 30 seconds ago. */
    public void resume() {
        long privacyLockTime = AppPrefs.getInstance().getPrivacyLockTime();
        long elapsedRealtime = SystemClock.elapsedRealtime() - privacyLockTime;
        // A stored 0, a gap of 0 or below, or a gap of 30,000 ms or more all take the full-window
        // branch.
        if (privacyLockTime != 0 && elapsedRealtime > 0 && elapsedRealtime < 30000) {
            totalMillis = 30000 - elapsedRealtime;
        } else {
            totalMillis = 30000;
            SecurityPrefs.getInstance().setErrorCount(0);
        }
        stop();
        TickTimer tickTimer = new TickTimer(totalMillis, 1000);
        timer = tickTimer;
        // Only a partly used window starts here; a full window leaves the new timer idle until
        // restart(). Example: 12,500 ms used gives 17,500 ms left and secondsLeft 29 - 12 = 17.
        if (totalMillis != 30000) {
            secondsLeft = 29 - (elapsedRealtime / 1000);
            running = true;
            tickTimer.start();
        }
    }

    public void stop() {
        if (timer != null) {
            running = false;
            timer.cancel();
        }
    }
}
