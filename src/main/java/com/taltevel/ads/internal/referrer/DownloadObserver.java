package com.taltevel.ads.internal.referrer;

import android.app.Application;
import android.util.Log;

/**
 * Stand-in: the ad server can't be reached; answers with no ad.
 * Watches installs of advertised apps to credit their referrer with the ad server; nothing is watched or reported.
 */
public final class DownloadObserver {

    private DownloadObserver() {
    }

    public static void register(Application application) {
        Log.d("ads", "DownloadObserver.register: ad server not reachable");
    }
}
