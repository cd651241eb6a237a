/*
 * Runs tasks one at a time on a single-thread pool. Each newly submitted task cancels queued and
 * running work whose priority is at or below its own. Plain Runnables are wrapped with priority 1,
 * and priority -1 neither cancels other tasks nor is cancelled this way. A static reference
 * records which PriorityTask is running, so cancelCurrentIfLower can reach it from the submitting
 * thread.
 */
package app.video;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class PriorityExecutor implements Executor {

    private final ThreadPoolExecutor executor;

    public PriorityExecutor() {
        // Core and maximum size of 1 with an unbounded queue, so tasks run strictly in queue
        // order.
        executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.MINUTES, new LinkedBlockingQueue<>());
    }

    private void cancelCurrentIfLower(PriorityTask task) {
        PriorityTask current = PriorityTask.getCurrent();
        if (current != null && current.priority != -1 && current.priority <= task.priority) {
            current.cancel();
        }
    }

    private void cancelQueuedLower(PriorityTask task) {
        List<Runnable> runnables = new ArrayList<>();
        // Draining empties the queue so that the surviving tasks can be put back in their original
        // order once lower ones are removed. The cast below holds because execute wraps anything
        // that is not a PriorityTask.
        executor.getQueue().drainTo(runnables);
        if (!runnables.isEmpty()) {
            Iterator<Runnable> runnableIterator = runnables.iterator();
            while (runnableIterator.hasNext()) {
                PriorityTask task1 = (PriorityTask) runnableIterator.next();
                // For example, submitting priority 9 removes queued tasks of priority 1 and 9 but
                // keeps those of 10 and -1.
                if (task1.priority != -1 && task1.priority <= task.priority) {
                    task1.cancel();
                    runnableIterator.remove();
                }
            }
            for (Runnable runnable : runnables) {
                executor.execute(runnable);
            }
        }
    }

    @Override
    public void execute(Runnable command) {
        PriorityTask priorityTask;
        if (command instanceof PriorityTask) {
            priorityTask = (PriorityTask) command;
        } else {
            priorityTask = new PriorityTask(1, command);
        }
        if (priorityTask.priority != -1) {
            cancelQueuedLower(priorityTask);
            cancelCurrentIfLower(priorityTask);
        }
        executor.execute(priorityTask);
    }

    public static class PriorityTask implements Runnable {

        private static final AtomicReference<PriorityTask> current = new AtomicReference<>();
        final int priority;
        private final AtomicBoolean cancelledFlag = new AtomicBoolean(false);
        private Runnable task;

        public PriorityTask(int priority) {
            this.priority = priority;
        }

        public PriorityTask(int priority, Runnable runnable) {
            this.priority = priority;
            this.task = runnable;
        }

        static PriorityTask getCurrent() {
            return current.get();
        }

        public void cancel() {
            cancelledFlag.set(true);
            Thread.interrupted();
        }

        protected void onExecute() {
        }

        public int getPriority() {
            return priority;
        }

        public boolean isCancelled() {
            return cancelledFlag.get();
        }

        @Override
        public final void run() {
            // A task cancelled before it starts skips its work entirely. Cancelling it mid-run
            // only sets the flag, which the work must poll through isCancelled.
            if (isCancelled()) {
                return;
            }
            // Set before the work and cleared in finally, so getCurrent returns null between
            // tasks.
            current.set(this);
            try {
                if (task != null) {
                    task.run();
                }
                onExecute();
            } catch (Exception e) {
                current.set(null);
                Log.w("PriorityExecutor", "Task failed", e);
            } finally {
                current.set(null);
            }
        }
    }
}
