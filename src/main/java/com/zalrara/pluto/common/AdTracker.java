package com.zalrara.pluto.common;

import android.content.Context;

import com.zendanex.adsdk.stats.AdRequester;

import java.util.Map;

/**
 * Records show and click events of ads from other networks with the SDK's stats.
 */
public final class AdTracker {

    private AdTracker() {
    }

    public static void track(Context context, String event, String oid, String adId, String action,
                             Map<String, String> extras) {
        AdRequester.report(context, event, oid, adId, action, extras);
    }
}
