package com.zalrara.pluto.facebook;

import com.zalrara.pluto.common.AdResultNotifier;
import com.zendanex.adsdk.ad.AdItem;
import com.zendanex.adsdk.ad.AdListener2.DetailCallback;
import com.zendanex.adsdk.utils.DebugLog;

/**
 * Handles a fresh load made when a cached oid has no free ads. The result goes to the caller and
 * into the cache.
 */
class CacheAddListener implements DetailCallback {

    final FacebookAdManager owner;
    final DetailCallback callback;
    final String oid;

    CacheAddListener(FacebookAdManager parent, DetailCallback pub, String key) {

        owner = parent;
        callback = pub;
        oid = key;

    }

    @Override
    public void onDetailLoaded(AdItem item) {
        if (DebugLog.isEnabled()) {
            DebugLog.log("notify facebook ad loaded, ad title is " + item.getVideoUrl());
        }
        AdResultNotifier.notifyLoaded(callback, item);
        // Marked as used at the same time it is cached, because it has just been handed to the
        // caller. It is timestamped for expiry.
        FacebookAdManager.cachedAds.get(oid).add(item);
        FacebookAdManager.usedAds.get(oid).add(item);
        FacebookAdManager.cacheTimes.put(item, System.currentTimeMillis());
    }

    @Override
    public void onDetailProgress(String msg, int errCode) {
        // On failure the caller is notified and the cache is left unchanged.
        AdResultNotifier.notifyFailed(callback, msg, errCode);
    }

}
