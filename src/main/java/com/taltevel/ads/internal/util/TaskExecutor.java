/*
 * Sends tasks to one shared single-thread executor, so they run one at a time in submission order.
 */
package com.taltevel.ads.internal.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's short background tasks one after another.
 */
public final class TaskExecutor {
    private static final TaskExecutor INSTANCE = new TaskExecutor();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private TaskExecutor() {
    }

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        // Returns at once; the task runs later on the executor's thread.
        executor.execute(task);
    }
}
