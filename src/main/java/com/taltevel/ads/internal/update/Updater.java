package com.taltevel.ads.internal.update;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in: the ad server can't be reached; answers with no ad.
 * Checks the update url for a newer SDK config; nothing is fetched.
 */
public final class Updater {

    private Updater() {
    }

    public static void update(Context context, String url) {
        Log.d("ads", "Updater.update: ad server not reachable");
    }
}
