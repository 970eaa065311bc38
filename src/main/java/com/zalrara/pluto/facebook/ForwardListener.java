package com.zalrara.pluto.facebook;

import com.zalrara.pluto.common.AdResultNotifier;
import com.zendanex.adsdk.ad.AdItem;
import com.zendanex.adsdk.ad.AdListener2.DetailCallback;

/**
 * Passes results straight to the caller for oids without a cache lifetime. Nothing is recorded in
 * the cache maps.
 */
class ForwardListener implements DetailCallback {

    final FacebookAdManager owner;
    final DetailCallback callback;

    ForwardListener(FacebookAdManager m, DetailCallback d) {
        owner = m;
        callback = d;
    }

    @Override
    public void onDetailLoaded(AdItem item) {
        AdResultNotifier.notifyLoaded(callback, item);
    }

    @Override
    public void onDetailProgress(String msg, int errCode) {
        AdResultNotifier.notifyFailed(callback, msg, errCode);
    }
}
