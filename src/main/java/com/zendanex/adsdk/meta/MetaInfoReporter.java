package com.zendanex.adsdk.meta;

import android.content.Context;

import com.zendanex.adsdk.utils.DebugLog;

/**
 * Stand-in: the ad server can't be reached; answers with no ad.
 * Would send the device's meta info to the ad server once per start; nothing is sent.
 */
public final class MetaInfoReporter {

    private MetaInfoReporter() {
    }

    public static void report(Context context) {
        if (DebugLog.isEnabled()) {
            DebugLog.log("meta info not reported, ad server not reachable");
        }
    }
}
