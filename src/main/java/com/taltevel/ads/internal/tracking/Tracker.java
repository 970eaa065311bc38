package com.taltevel.ads.internal.tracking;

import android.app.Application;
import android.util.Log;

/**
 * Stand-in: the ad server can't be reached; answers with no ad.
 * Reports app sessions to the ad server; nothing is reported.
 */
public final class Tracker {

    private Tracker() {
    }

    public static void start(Application application) {
        Log.d("ads", "Tracker.start: ad server not reachable");
    }
}
