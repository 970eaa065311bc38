/*
 * Runs HttpTasks on a fixed pool of low-priority threads and tracks them in a map by key.
 * Submitting under a key cancels whatever task that key already holds before registering the new
 * one. Tasks call removeTask themselves when they fail, finish or are cancelled.
 */
package com.prilanor.fancykey.download;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class HttpTaskManager {
    /** A thread factory creating numbered, lower priority threads. */
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable task) {
            Thread thread = new Thread(task, "HttpThread #" + counter.getAndIncrement());
            // Priority 4 is one below Thread.NORM_PRIORITY (5), so downloads yield to normal
            // threads.
            thread.setPriority(4);
            return thread;
        }
    };

    private Map<String, HttpTask> tasks = new HashMap<>();

    private Executor executor;

    public HttpTaskManager(int poolSize) {
        executor = Executors.newFixedThreadPool(poolSize, threadFactory);
    }

    public void submit(HttpTask task) {
        // Cancels any task still registered under this key before replacing its map entry.
        cancel(task.getKey());

        task.setManager(this);
        tasks.put(task.getKey(), task);
        task.executeOnExecutor(executor);
    }

    public void cancel(String key) {
        if (tasks.containsKey(key)) {
            tasks.get(key).cancel(true);
        }
    }

    public void cancelAll() {
        for (HttpTask task : tasks.values()) {
            task.cancel(true);
        }
        tasks.clear();
    }

    void removeTask(String key) {
        tasks.remove(key);
    }

    /**
     * Besides the check, resets the task's progress timer so the caller's listener gets the next
     * progress update at once.
     */
    public boolean isTaskRunning(String key) {
        // reset task progress timer
        HttpTask task = tasks.get(key);
        if (task != null) {
            task.resetProgressTimer();
        }
        return task != null && !task.isCancelled();
    }
}
