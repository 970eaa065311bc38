package com.zendanex.adsdk.stats;

import android.content.Context;

import com.zendanex.adsdk.utils.DebugLog;

import java.util.Map;

/**
 * Stand-in: the ad server can't be reached; answers with no ad.
 * Reports an ad event (show, click, url traces) to the ad server's stats; the event is only
 * logged.
 */
public final class AdRequester {

    private AdRequester() {
    }

    public static void report(Context context, String event, String adType, String adId, String action,
                              Map<String, String> extras) {
        if (DebugLog.isEnabled()) {
            DebugLog.log("stats " + event + " " + action + " type=" + adType + " id=" + adId + " " + extras);
        }
    }
}
