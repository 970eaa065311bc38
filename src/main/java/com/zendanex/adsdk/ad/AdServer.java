package com.zendanex.adsdk.ad;

import android.content.Context;

import com.zendanex.adsdk.utils.DebugLog;

/**
 * Stand-in: the ad server can't be reached; answers with no ad.
 * Opening an ad would resolve its click url through the ad server; here the open ends at once and
 * the callback is told so.
 */
final class AdServer {

    /** Would fetch the ad's click url ahead of a click. */
    void preload(Context context, AdItem ad) {
        if (DebugLog.isEnabled()) {
            DebugLog.log("AdServer: ad server not reachable, no preload");
        }
    }

    void cancelLoad(String reason) {
        if (DebugLog.isEnabled()) {
            DebugLog.log("AdServer: " + reason);
        }
    }

    void open(Context context, AdItem ad, AdListener2.ErrorCallback callback) {
        callback.onError("ad server not reachable");
    }
}
