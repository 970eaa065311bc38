package com.zalrara.pluto.cache;

import android.content.Context;

import com.zendanex.adsdk.ad.AdItem;
import com.zendanex.adsdk.ad.AdListener2;
import com.zendanex.adsdk.ad.AdRequest;
import com.zendanex.adsdk.ad.NativeAdManager;
import com.zendanex.adsdk.utils.AdCallbacks;
import com.zendanex.adsdk.utils.DebugLog;
import com.zendanex.adsdk.utils.ThreadHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps at most one prefetched ad per oid. Every call serves one ad, from this cache or a fresh
 * load, and then schedules a prefetch of the next one.
 */
public final class AdCache {

    /**
     * Keyed by request oid and filled only by CacheListener. An entry is removed once it has been
     * served, so each cached ad reaches a caller at most once.
     */
    static Map<String, AdItem> cache = Collections.synchronizedMap(new HashMap<String, AdItem>());

    public static void loadAd(final Context context, final AdRequest.Setting request,
                              final AdListener2.DetailCallback callback) {

        String oid = request.getOid();

        // Taken out of the map in one step so that a later prefetched entry is left in place.
        AdItem cached = cache.remove(oid);
        if (cached != null) {
            if (DebugLog.isEnabled()) {
                DebugLog.log("ad is already cached, ad is " + cached.getVideoUrl());
            }
            AdCallbacks.notifyDetail(callback, cached);

        } else {
            AdListener2.PageCallback listener = new AdListener2.PageCallback() {
                @Override
                public void onPageItems(String name, List<AdItem> adList) {
                    if (DebugLog.isEnabled()) {
                        DebugLog.log("load ad succeed：" + adList.get(0).getVideoUrl());
                    }
                    // Only the first item of the page is delivered; any other items are dropped.
                    AdCallbacks.notifyDetail(callback, adList.get(0));
                }

                @Override
                public void onPageProgress(String message, int code) {
                    if (DebugLog.isEnabled()) {
                        DebugLog.log("load ad failed, msg:" + message + " error code:" + code);
                    }
                    AdCallbacks.notifyDetail(callback, message, code);
                }

            };
            NativeAdManager adManager = new NativeAdManager(context);
            adManager.syncUpdateAdList(request, listener, 1, false);
        }

        // Prefetch the next ad for this oid shortly after serving the current one
        ThreadHelper.getCacheHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // This runs 1000 ms later whether the ad came from the cache or a fresh load. Its
                // result goes into the cache through CacheListener, not to the caller.
                NativeAdManager adManager = new NativeAdManager(context);
                adManager.syncUpdateAdList(request, new CacheListener(request), 1, false);
            }
        }, 1000);
    }

}
