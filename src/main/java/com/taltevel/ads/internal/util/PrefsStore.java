/*
 * Wraps one private SharedPreferences file as a lazily created singleton that reads and writes int
 * values by key.
 */
package com.taltevel.ads.internal.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences file.
 */
public final class PrefsStore {
    private static PrefsStore instance;
    private final SharedPreferences prefs;

    private PrefsStore(Context context) {
        prefs = context.getSharedPreferences("taltevel_ads", Context.MODE_PRIVATE);
    }

    public static synchronized PrefsStore get(Context context) {
        if (instance == null) {
            // Only the application context is kept, so no activity stays referenced; later calls
            // ignore their context argument.
            instance = new PrefsStore(context.getApplicationContext());
        }
        return instance;
    }

    /** 0 when the key was never stored. */
    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        // apply writes to disk in the background, but a getInt right after already sees the new
        // value.
        prefs.edit().putInt(key, value).apply();
    }
}
