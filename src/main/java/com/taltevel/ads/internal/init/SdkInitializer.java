package com.taltevel.ads.internal.init;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in: the ad server can't be reached; answers with no ad.
 * Sets up the SDK's remote settings; there is no server to fetch them from.
 */
public final class SdkInitializer {

    private SdkInitializer() {
    }

    public static void initialize(Context context) {
        Log.d("ads", "SdkInitializer.initialize: ad server not reachable");
    }
}
