/*
 * Static holder for SDK-wide maps and one-time setup. init sets up exception reporting and asks
 * DeviceInfo for the advertising id. It then posts meta-info reporting to the worker thread,
 * replaces adMap and adRequestTimes with empty maps and resets DeviceInfo. adMap stays null until
 * init runs. requestFlags is never reassigned, so its entries survive repeated init calls.
 */
package com.zendanex.adsdk.ad;

import android.content.Context;

import com.zendanex.adsdk.stats.ExceptionUtils;
import com.zendanex.adsdk.meta.MetaInfoReporter;
import com.zendanex.adsdk.utils.DebugLog;
import com.zendanex.adsdk.utils.DeviceInfo;
import com.zendanex.adsdk.utils.ThreadHelper;

import java.util.HashMap;
import java.util.Map;

public final class NativeAdAgent {
    private static Map<String, CachedUrl> adMap;
    private static Map<AdItem, Long> adRequestTimes = new HashMap<>();
    /**
     * Keyed by the start time of a scheduled sync. NativeAdManager sets the previous sync's time
     * to true each time it schedules a new one.
     */
    private static Map<Long, Boolean> requestFlags = new HashMap<>();

    public static Map<Long, Boolean> getRequestFlags() {
        return requestFlags;
    }

    public static Map<String, CachedUrl> getAdMap() {
        return adMap;
    }

    public static Map<AdItem, Long> getRequestTimes() {
        return adRequestTimes;
    }

    public static void init(final Context context) {
        if (DebugLog.isEnabled()) {
            DebugLog.log("init NativeAdAgent");
        }

        ExceptionUtils.init(context);

        DeviceInfo.getGaid(context);

        // report meta info on the worker thread
        ThreadHelper.workerHandler().post(new Runnable() {
            @Override
            public void run() {
                MetaInfoReporter.report(context);
            }
        });

        // initialize cache
        adMap = new HashMap<>();
        // Replacing the maps drops any entries from before init, including those made by an
        // earlier init.
        adRequestTimes = new HashMap<>();

        DeviceInfo.reset();
    }
}
