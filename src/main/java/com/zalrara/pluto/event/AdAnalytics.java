package com.zalrara.pluto.event;

import android.content.Context;

import com.zendanex.adsdk.stats.AdRequester;

import java.util.Map;

/**
 * Records show events of own-server ads with the SDK's stats.
 */
public final class AdAnalytics {

    private AdAnalytics() {
    }

    public static void logEvent(Context context, String event, String adType, String adId, String action,
                                Map<String, String> extras) {
        AdRequester.report(context, event, adType, adId, action, extras);
    }
}
