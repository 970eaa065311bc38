package com.zendanex.adsdk.utils;

import android.util.Log;

import com.zendanex.adsdk.config.AdEnvironment;

/**
 * SDK logging, on in debug environments or when the "adsdk" tag is set loggable.
 */
public final class DebugLog {
    private static final String TAG = "adsdk";

    private DebugLog() {
    }

    public static boolean isEnabled() {
        return AdEnvironment.isDebug || Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
