package com.zendanex.adsdk.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * The SDK's two threads: the main thread, for callbacks and view work, and one worker thread, for
 * requests and background jobs.
 */
public final class ThreadHelper {
    private static Handler mainHandler;
    private static Handler workerHandler;

    private ThreadHelper() {
    }

    /** Starts the worker thread once; later calls do nothing. */
    public static synchronized void init() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        if (workerHandler == null) {
            HandlerThread thread = new HandlerThread("adsdk-worker");
            thread.start();
            workerHandler = new Handler(thread.getLooper());
        }
    }

    public static Handler getMainHandler() {
        init();
        return mainHandler;
    }

    public static Handler mainHandler() {
        return getMainHandler();
    }

    /** Callbacks to the app are delivered on the main thread. */
    public static Handler callbackHandler() {
        return getMainHandler();
    }

    /** Ad loads and their timeouts run on the main thread, as the ad networks expect. */
    public static Handler getAdHandler() {
        return getMainHandler();
    }

    public static Handler workerHandler() {
        init();
        return workerHandler;
    }

    public static Handler getHandler() {
        return workerHandler();
    }

    public static Handler getCacheHandler() {
        return workerHandler();
    }
}
