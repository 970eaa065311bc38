package com.zalrara.pluto.facebook;

import com.zendanex.adsdk.ad.AdItem;
import com.zendanex.adsdk.ad.AdListener2.DetailCallback;

/**
 * Adds a refilled ad as free, not used. It clears the caching flag on both outcomes so the next
 * request can schedule another refill.
 */
class CacheRefreshListener implements DetailCallback {

    final CacheRefreshTask task;

    CacheRefreshListener(CacheRefreshTask master) {
        task = master;
    }

    @Override
    public void onDetailLoaded(AdItem item) {
        FacebookAdManager.cachedAds.get(task.oid).add(item);
        FacebookAdManager.cacheTimes.put(item, System.currentTimeMillis());
        FacebookAdManager.cachingOids.put(task.oid, false);
    }

    @Override
    public void onDetailProgress(String msg, int errCode) {
        FacebookAdManager.cachingOids.put(task.oid, false);
    }

}
