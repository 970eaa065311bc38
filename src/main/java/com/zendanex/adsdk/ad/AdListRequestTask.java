package com.zendanex.adsdk.ad;

import android.content.Context;

import com.zendanex.adsdk.utils.DebugLog;

/**
 * Stand-in: the ad server can't be reached; answers with no ad.
 * Sends one ad list request for an object id and reports the page to the callback.
 */
final class AdListRequestTask {
    private final AdListener2.PageCallback callback;
    private final String oid;

    AdListRequestTask(Context context, AdListener2.PageCallback callback, String oid) {
        this.callback = callback;
        this.oid = oid;
    }

    void execute(AdRequest2 request, boolean preload, long start, String requestSource) {
        if (DebugLog.isEnabled()) {
            DebugLog.log("AdListRequestTask: no ad for " + oid + ", ad server not reachable");
        }
        callback.onPageProgress("ad server not reachable", 1006);
    }
}
