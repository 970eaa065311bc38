package com.taltevel.ads.internal.cache;

import android.content.Context;

import com.taltevel.ads.AdsManager;
import com.taltevel.ads.JsonProvider;

import java.io.File;

/**
 * The SDK's file cache, a directory "ads" under the app's cache dir.
 */
public final class CacheManager {
    private static CacheManager instance;
    private final File dir;

    /** Told once the cache directory is usable. */
    public interface Callback {
        void onReady();
    }

    private CacheManager(Context context) {
        dir = new File(context.getCacheDir(), "ads");
        dir.mkdirs();
    }

    public static synchronized CacheManager get(Context context) {
        if (instance == null) {
            instance = new CacheManager(context.getApplicationContext());
        }
        return instance;
    }

    /** Deletes every cached file. */
    public void clear() {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /** The directory is made when the manager is created, so the callback is told at once. */
    public void addCallback(Callback callback) {
        callback.onReady();
    }

    /** The "update_url" of the SDK config, or null without one. */
    public String getUpdateUrl() {
        JsonProvider config = AdsManager.getConfig();
        return config != null ? config.getJson().optString("update_url", null) : null;
    }
}
