/*
 * Debounces media-store change notifications into one EntityMapper refresh on the main thread,
 * re-posting a single message 1 on every outside change.
 */
package database;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MediaStoreObserver extends ContentObserver {
    /**
     * Holds the time of the last refresh. It starts at 0, so the first change waits only the 100
     * ms floor.
     */
    private long lastChangeTime;
    private final Handler debounceHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            EntityMapper.getInstance().refreshMedia();
            MediaStoreObserver.this.lastChangeTime = System.currentTimeMillis();
        }
    };

    public MediaStoreObserver() {
        super(null);
    }

    @Override
    public void onChange(boolean selfChange) {
        if (!selfChange) {
            debounceHandler.removeMessages(1);
            // Example: if the last refresh was 2000 ms ago, the delay is 4000 ms. If it was 10 s
            // ago, the result is negative and the floor of 100 ms applies.
            debounceHandler.sendEmptyMessageDelayed(1,
                    Math.max(100L, 6000L
                            - (System.currentTimeMillis() - lastChangeTime)));
        }
    }
}
