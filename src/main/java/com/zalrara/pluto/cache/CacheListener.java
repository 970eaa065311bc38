package com.zalrara.pluto.cache;

import com.zendanex.adsdk.ad.AdItem;
import com.zendanex.adsdk.ad.AdListener2;
import com.zendanex.adsdk.ad.AdRequest;
import com.zendanex.adsdk.utils.DebugLog;

import java.util.List;

/**
 * Stores the first item of a prefetch page in AdCache under the request oid. A failed prefetch is
 * only logged and leaves the cache unchanged.
 */
final class CacheListener implements AdListener2.PageCallback {

    final AdRequest.Setting request;

    CacheListener(AdRequest.Setting parent) {
        request = parent;
    }

    @Override
    public void onPageItems(String name, List<AdItem> adList) {
        if (DebugLog.isEnabled()) {
            DebugLog.log("cache ad succeed：" + adList.get(0).getVideoUrl());
        }
        // put replaces any ad still cached for this oid.
        AdCache.cache.put(request.getOid(), adList.get(0));
    }

    @Override
    public void onPageProgress(String message, int code) {
        if (DebugLog.isEnabled()) {
            DebugLog.log("cache ad failed, msg:" + message + " error code:" + code);
        }
    }
}
