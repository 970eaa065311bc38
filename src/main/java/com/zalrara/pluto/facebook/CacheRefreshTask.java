package com.zalrara.pluto.facebook;

import com.zendanex.adsdk.ad.AdRequest.Setting;

/**
 * Performs the one delayed refill load scheduled in onAdDetailLoaded. Its result goes to
 * CacheRefreshListener, never to a caller.
 */
class CacheRefreshTask implements Runnable {

    final FacebookAdManager owner;
    final Setting request;
    final String oid;

    CacheRefreshTask(FacebookAdManager parent, Setting setting, String key) {
        owner = parent;
        request = setting;
        oid = key;
    }

    @Override
    public void run() {

        owner.loadNativeAd(request, new CacheRefreshListener(this));

    }
}
