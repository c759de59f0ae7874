package com.ixvirex.sdk.core.priv;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A fixed number of worker threads behind a bounded queue.
 */
public class TaskDispatcherPool {
    private final ThreadPoolExecutor executor;

    public TaskDispatcherPool(int threadNum, int maxQueued) {
        // Core and maximum sizes are equal, so at most threadNum threads run and the rest wait in
        // the queue. ArrayBlockingQueue throws IllegalArgumentException when maxQueued is below 1.
        executor = new ThreadPoolExecutor(threadNum, threadNum, 0L, TimeUnit.MILLISECONDS,
                new ArrayBlockingQueue<Runnable>(maxQueued));
    }

    /**
     * @return the task's future, or null when the pool refuses it (queue full or pool shut down)
     */
    public Future<?> enqueueTask(Runnable task) {
        try {
            return executor.submit(task);
        } catch (RejectedExecutionException e) {
            // Callers must check for null, since a refused task is never run or retried.
            return null;
        }
    }
}
