package com.taltevel.ads.internal.monitor;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in: the ad server can't be reached; answers with no ad.
 * Collects the SDK's health events and uploads them on flush; nothing is collected or sent.
 */
public final class Monitor {

    private Monitor() {
    }

    public static void start(Context context) {
        Log.d("ads", "Monitor.start: ad server not reachable");
    }

    public static void flush() {
        Log.d("ads", "Monitor.flush: ad server not reachable");
    }
}
