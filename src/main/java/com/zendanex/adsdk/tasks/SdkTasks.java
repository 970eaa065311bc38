package com.zendanex.adsdk.tasks;

import android.content.Context;

import com.zendanex.adsdk.utils.DebugLog;

/**
 * Stand-in: the ad server can't be reached; answers with no ad.
 * Start-up work of the SDK (server config, ad preloads); with no server there is nothing to fetch
 * and the defaults of AdConfig stay in force.
 */
public final class SdkTasks {

    private SdkTasks() {
    }

    public static void startup(Context context) {
        if (DebugLog.isEnabled()) {
            DebugLog.log("SdkTasks.startup: no server config, defaults kept");
        }
    }

    public static void prepare(Context context) {
        if (DebugLog.isEnabled()) {
            DebugLog.log("SdkTasks.prepare: nothing to preload");
        }
    }

    public static void afterLoad(Context context) {
        if (DebugLog.isEnabled()) {
            DebugLog.log("SdkTasks.afterLoad: nothing to refresh");
        }
    }
}
