/*
 * A process-wide singleton that runs submitted tasks on a fixed pool of daemon threads, all named
 * with one shared prefix. Because of that prefix, isBackgroundThread can tell whether the caller
 * is on this pool from the thread name alone.
 */
package util;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's pool for work off the main thread (database, files, media store).
 */
public class BackgroundExecutor implements Executor {

    private static final BackgroundExecutor instance = new BackgroundExecutor();
    private static final String THREAD_PREFIX = "background-";

    private final ExecutorService pool;

    private BackgroundExecutor() {
        AtomicInteger count = new AtomicInteger();
        ThreadFactory factory = runnable -> {
            Thread thread = new Thread(runnable, THREAD_PREFIX + count.incrementAndGet());
            // Daemon threads do not keep the JVM running when only they are left.
            thread.setDaemon(true);
            return thread;
        };
        // Clamps the processor count to between 2 and 4 threads: a single core still gets 2
        // threads, and eight cores get 4.
        int threads = Math.max(2, Math.min(4, Runtime.getRuntime().availableProcessors()));
        pool = Executors.newFixedThreadPool(threads, factory);
    }

    public static BackgroundExecutor getInstance() {
        return instance;
    }

    @Override
    public void execute(Runnable command) {
        pool.execute(command);
    }

    /**
     * True on one of this pool's threads.
     */
    public static boolean isBackgroundThread() {
        // Only the name is checked, so any other thread whose name starts with the prefix also
        // counts.
        return Thread.currentThread().getName().startsWith(THREAD_PREFIX);
    }
}
