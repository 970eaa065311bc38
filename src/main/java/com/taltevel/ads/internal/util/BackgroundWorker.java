/*
 * Holds one process-wide background HandlerThread; the first start call creates it, and the
 * handler field stays null until then.
 */
package com.taltevel.ads.internal.util;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The SDK's long-lived background thread.
 */
public final class BackgroundWorker {
    private static final BackgroundWorker INSTANCE = new BackgroundWorker();
    private Handler handler;

    private BackgroundWorker() {
    }

    public static BackgroundWorker get() {
        return INSTANCE;
    }

    /** Starts the thread; later calls do nothing. */
    public synchronized void start() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("taltevel-ads");
            thread.start();
            // The Handler is bound to the new thread's looper, so work posted to it runs on that
            // thread.
            handler = new Handler(thread.getLooper());
        }
    }
}
