package com.zalrara.pluto.facebook;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.zalrara.pluto.common.AdConfig;
import com.zalrara.pluto.common.AdResultNotifier;
import com.zalrara.pluto.common.AdTracker;
import com.zendanex.adsdk.ad.AdEventListener;
import com.zendanex.adsdk.ad.AdItem;
import com.zendanex.adsdk.ad.AdListener2.DetailCallback;
import com.zendanex.adsdk.ad.AdListener2.ListCallback;
import com.zendanex.adsdk.ad.AdListener2.LoadCallback;
import com.zendanex.adsdk.ad.AdRequest.Setting;
import com.zendanex.adsdk.utils.DebugLog;
import com.zendanex.adsdk.utils.ThreadHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Loads Facebook native ads. Oids with an AdConfig.cacheHours entry go through a shared per-oid
 * cache with used-ad tracking, expiry and a delayed refill. Other oids are loaded directly on each
 * request.
 */
public final class FacebookAdManager implements AdEventListener {

    private Context context;
    private boolean destroyed = false;
    private static Map<AdItem, NativeAd> nativeAds = null;
    
    /**
     * cachedAds holds every cached ad per oid, usedAds the subset currently handed out, and
     * cacheTimes the moment each ad entered the cache, which drives expiry.
     */
    static Map<String, List<AdItem>> cachedAds = null;
    static Map<AdItem, Long> cacheTimes = null;
    static Map<String, List<AdItem>> usedAds = null;

    private static Map<NativeAd, LoadCallback> adViews = null;

    /**
     * True while a refill for the oid is scheduled or loading, so only one refill can be pending
     * per oid.
     */
    static Map<String, Boolean> cachingOids = null;

    /**
     * Each constructor call replaces the shared static maps, so creating another manager discards
     * all cached, used and pending state.
     */
    public FacebookAdManager(Context context) {
        this.context = context;

        FacebookAdManager.nativeAds = new HashMap<>();

        FacebookAdManager.cachedAds = new HashMap<>();
        FacebookAdManager.cacheTimes = new HashMap<>();
        FacebookAdManager.usedAds = new HashMap<>();

        FacebookAdManager.adViews = new HashMap<>();

        FacebookAdManager.cachingOids = new HashMap<>();
    }

    @Override
    public void onAdsLoaded(Setting adRequestSetting, ListCallback adListCallback) {
    }

    @Override
    public void onAdDetailLoaded(final Setting request, final DetailCallback callback) {
        // A null or empty oid fails with 1004 before any map is touched.
        if (TextUtils.isEmpty(request.getOid())) {
            AdResultNotifier.notifyFailed(callback, "oid is null, ad load failed", 1004);
            return;
        }

        final String oid = request.getOid();

        if (DebugLog.isEnabled()) {
            DebugLog.log("facebook native ad cache:");
            for (Map.Entry<String, List<AdItem>> entry :
                    FacebookAdManager.cachedAds.entrySet()) {

                DebugLog.log("oid is " + entry.getKey());
                for (AdItem item : entry.getValue()) {
                    DebugLog.log("ad is " + item.getVideoUrl());
                }
            }

            DebugLog.log("facebook native ad in used :");
            for (Map.Entry<String, List<AdItem>> entry :
                    FacebookAdManager.usedAds.entrySet()) {
                DebugLog.log("oid is " + entry.getKey());
                for (AdItem item : entry.getValue()) {
                    DebugLog.log("ad is " + item.getVideoUrl());
                }
            }
        }

        // Without a cacheHours entry the cache, the used list and the refill are all bypassed.
        if (!AdConfig.cacheHours.containsKey(oid)) {

            loadNativeAd(request, new ForwardListener(this, callback));

        } else {

            if (!FacebookAdManager.cachedAds.containsKey(oid)) {
                FacebookAdManager.cachedAds.put(oid, new ArrayList<AdItem>());
            }
            if (!FacebookAdManager.usedAds.containsKey(oid)) {
                FacebookAdManager.usedAds.put(oid, new ArrayList<AdItem>());
            }

            // Expire first so that stale ads are neither counted nor served.
            removeExpiredAds(oid);

            // Free ads are cached minus used. When none are free, a fresh ad is loaded and
            // CacheAddListener records it as both cached and used.
            if (FacebookAdManager.cachedAds.get(oid).size() - FacebookAdManager.usedAds.get(oid).size() <= 0) {

                loadNativeAd(request, new CacheAddListener(this, callback, oid));

            } else {

                List<AdItem> newAds = new ArrayList<>();
                List<AdItem> usedAds = FacebookAdManager.usedAds.get(oid);
                for (AdItem ad : FacebookAdManager.cachedAds.get(oid)) {
                    if (!usedAds.contains(ad)) {
                        newAds.add(ad);
                    }
                }
                // Picks one of the unused ads at random and marks it used before notifying the
                // caller.
                AdItem ad = newAds.get(Math.abs(new Random().nextInt()) % newAds.size());
                if (ad != null) {
                    if (DebugLog.isEnabled()) {
                        DebugLog.log("notify facebook ad loaded, ad title is " + ad.getVideoUrl());
                    }
                    FacebookAdManager.usedAds.get(oid).add(ad);
                    AdResultNotifier.notifyLoaded(callback, ad);
                }
            }

            // The refill check runs after either branch, including one that just loaded a fresh
            // ad.
            String destAdId = request.getOid();

            if (DebugLog.isEnabled()) {
                DebugLog.log(">>> start caching ad for " + destAdId);
            }

            // An oid without a cacheCounts entry is never refilled.
            if (!AdConfig.cacheCounts.containsKey(destAdId)) {
                if (DebugLog.isEnabled()) {
                    DebugLog.log("no need cache ad for " + destAdId + ", return");
                }
                return;
            }

            int needsCount = AdConfig.cacheCounts.get(destAdId);

            // Used ads count toward the target, so refilling stops once cached ads reach
            // cacheCounts, even if all of them are in use.
            if (FacebookAdManager.cachedAds.get(destAdId).size() >= needsCount) {
                if (DebugLog.isEnabled()) {
                    DebugLog.log("already cached  " + FacebookAdManager.cachedAds.get(destAdId).size() + " for " + destAdId + ", return");
                }
                return;
            }

            // The flag is cleared by CacheRefreshListener on both success and failure.
            if (FacebookAdManager.cachingOids.containsKey(destAdId) && FacebookAdManager.cachingOids.get(destAdId)) {
                if (DebugLog.isEnabled()) {
                    DebugLog.log("caching ad for " + destAdId + ", you don't have to cache again, return");
                }
                return;
            }

            FacebookAdManager.cachingOids.put(destAdId, true);

            if (DebugLog.isEnabled()) {
                DebugLog.log("cached " + FacebookAdManager.cachedAds.get(destAdId).size()
                        + " facebook native ads for oid " + destAdId);
                DebugLog.log("cache next facebook native ad");
            }

            // Each refill loads a single ad after a 30 000 ms delay.
            int delay = 30 * 1000;

            ThreadHelper.getAdHandler().postDelayed(new CacheRefreshTask(this, request, destAdId), delay);

        }
    }

    @Override
    public void onAdShown(AdItem adItem, View view, LoadCallback loadCallback) {
        // Links the view to the NativeAd and remembers the callback, so onAdClicked can forward
        // clicks to it.
        if (adItem != null && view != null) {
            FacebookAdManager.nativeAds.get(adItem).registerViewForInteraction(view);
            FacebookAdManager.adViews.put(FacebookAdManager.nativeAds.get(adItem), loadCallback);
            AdTracker.track(context, "ad_show", adItem.getAdType(),
                    "0", "show", adItem.getHeaders());
        }
    }

    @Override
    public void onAdRequested(AdItem adItem) {

        if (adItem != null) {

            // Cached oids keep their NativeAd, and the ad simply returns to the free pool by
            // leaving usedAds. Uncached oids drop the NativeAd mapping.
            if (FacebookAdManager.nativeAds.containsKey(adItem)) {

                FacebookAdManager.nativeAds.get(adItem).unregisterView();
                FacebookAdManager.adViews.remove(FacebookAdManager.nativeAds.get(adItem));

                String oid = adItem.getAdType();

                if (AdConfig.cacheHours.containsKey(oid)) {
                    if (FacebookAdManager.usedAds.get(oid) != null) {
                        FacebookAdManager.usedAds.get(oid).remove(adItem);
                    }
                } else {
                    destroyNativeAd(FacebookAdManager.nativeAds.get(adItem));
                    FacebookAdManager.nativeAds.remove(adItem);
                }

            }

        }
    }

    @Override
    public void onAdClosed(AdItem adItem) {}

    /**
     * Placement id precedence is the AdConfig entry for the oid, then the request's own id, then a
     * literal placeholder. A load still pending after 8000 ms fails with 1014.
     */
    final void loadNativeAd(final Setting request, final DetailCallback callback) {

        final String oid = request.getOid();

        String fbPlacementId;
        if (AdConfig.placementIds.containsKey(oid)) {
            fbPlacementId = AdConfig.placementIds.get(oid);
        } else if (!TextUtils.isEmpty(request.getFacebookPlacementId())) {
            fbPlacementId = request.getFacebookPlacementId();
        } else {
            fbPlacementId = "YOUR_FACEBOOK_PLACEMENT_ID";
        }

        final NativeAd nativeAd = new NativeAd(context, fbPlacementId);
        final boolean[] timedOut = {false};

        final Runnable adRequestTimeoutTask = new Runnable() {
            @Override
            public void run() {
                if (null != nativeAd && !nativeAd.isAdLoaded()) {
                    if (DebugLog.isEnabled()) {
                        DebugLog.log("FacebookAdManager.postDelayed(): ad loaded timeout");
                    }
                    // This flag belongs to this request only. Once set, its later load and
                    // error results are ignored.
                    timedOut[0] = true;
                    AdResultNotifier.notifyFailed(callback, "facebook native ad load timeout", 1014);
                }
            }
        };

        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                if (DebugLog.isEnabled()) {
                    DebugLog.log("load fb ad failed, error message is " + adError.getErrorMessage());
                }

                if (!destroyed && !timedOut[0]) {
                    // Cancelling the timeout keeps a second failure report from reaching the
                    // callback.
                    ThreadHelper.getAdHandler().removeCallbacks(adRequestTimeoutTask);
                    AdResultNotifier.notifyFailed(callback, "load facebook ad failed, error message is " + adError.getErrorMessage(), 1013);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (!destroyed && !timedOut[0]) {
                    ThreadHelper.getAdHandler().removeCallbacks(adRequestTimeoutTask);
                    AdItem adItem = populateAd(nativeAd, oid);
                    if (adItem != null) {
                        if (DebugLog.isEnabled()) {
                            DebugLog.log("facebook ad loaded for " +oid);
                        }
                        AdResultNotifier.notifyLoaded(callback, adItem);
                        // Links the item to its NativeAd for view registration, click handling and
                        // expiry cleanup.
                        FacebookAdManager.nativeAds.put(adItem, nativeAd);
                    } else {
                        AdResultNotifier.notifyFailed(callback, "facebook native ad load failed when populated.", 1013);
                    }
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (DebugLog.isEnabled()){
                    DebugLog.log("loadNativeAd.onAdClicked() > facebook native ad clicked.");
                }
                // Clicks reach a caller callback only after the ad was shown through onAdShown.
                if (FacebookAdManager.adViews.containsKey(nativeAd)) {
                    AdResultNotifier.notifyEvent(FacebookAdManager.adViews.get(nativeAd), "facebook ad clicked > " + nativeAd.getAdTitle());
                }

                Map<String, String> headers = new HashMap<>();
                headers.put("desc", nativeAd.getAdBody());
                headers.put("title", nativeAd.getAdTitle());
                headers.put("strategy", "FB");

                AdTracker.track(context, "ad_click", request.getOid(), "0", "click", headers);
            }
        });

        nativeAd.loadAd();

        // The 8000 ms timeout starts after loadAd is called.
        ThreadHelper.getAdHandler().postDelayed(adRequestTimeoutTask, 8 * 1000);

    }

    // Builds an ad item from a loaded Facebook native ad
    private static AdItem populateAd(NativeAd nativeAd, String oid) {
        // Fields that Facebook leaves null are skipped. The image map is set only when a cover
        // image exists, stored under the "1200x628" key. The oid goes into adType so that
        // onAdRequested can find the cache entry.
        if (nativeAd == null) {
            return null;
        }
        Map<String, String> extras = new HashMap<>();
        AdItem adItem = new AdItem();
        if (nativeAd.getAdIcon() != null) {
            adItem.setIconUrl(nativeAd.getAdIcon().getUrl());
        }
        if (nativeAd.getAdBody() != null) {
            adItem.setDescription(nativeAd.getAdBody());
            extras.put("desc", nativeAd.getAdBody());
        }
        if (nativeAd.getAdTitle() != null) {
            adItem.setTitle(nativeAd.getAdTitle());
            extras.put("title", nativeAd.getAdTitle());
        }
        adItem.setSource("FB");
        if (nativeAd.getAdCallToAction() != null) {
            adItem.setCallToAction(nativeAd.getAdCallToAction());
        }
        adItem.setAdType(oid);
        Map<String, String> images = new HashMap<>();
        if (nativeAd.getAdCoverImage() != null) {
            images.put("1200x628", nativeAd.getAdCoverImage().getUrl());
            adItem.setImageUrls(images);
        }
        extras.put("strategy", "FB");
        adItem.setExtras(extras);
        return adItem;
    }

    private void removeExpiredAds(String oid) {
        if (!cachedAds.containsKey(oid)) {
            return;
        }
        if (FacebookAdManager.cachedAds.get(oid) == null) {
            return;
        }

        // The lifetime is the per-oid hours or else the default. For example, 2 hours gives 2 * 60
        // * 60 * 1000 = 7 200 000 ms.
        int cacheHours = AdConfig.defaultCacheHours;
        if (AdConfig.cacheHours.containsKey(oid)) {
            cacheHours = AdConfig.cacheHours.get(oid);
        }
        // 将小时转换为毫秒
        long cacheMilliseconds = cacheHours * 60 * 60 * 1000;

        List<AdItem> toBeRemoved = new ArrayList<>();
        for (AdItem adItem : cachedAds.get(oid)) {
            // An ad without a recorded cache time never expires here.
            if (cacheTimes.containsKey(adItem)) {
                if (System.currentTimeMillis() - cacheTimes.get(adItem) > cacheMilliseconds) {
                    if (usedAds.containsKey(oid) && usedAds.get(oid).contains(adItem)) {
                        // An expired ad that is still in use is skipped and stays until a later
                        // call.
                        continue;
                    }
                    destroyNativeAd(nativeAds.get(adItem));
                    cacheTimes.remove(adItem);
                    nativeAds.remove(adItem);
                    toBeRemoved.add(adItem);
                }
            }
        }

        // Removal happens after the loop, because removing inside the for-each would throw
        // ConcurrentModificationException.
        for (AdItem adItem : toBeRemoved) {
            FacebookAdManager.cachedAds.get(oid).remove(adItem);
        }
    }

    /**
     * Tolerates null, because an expired ad may have no NativeAd mapping.
     */
    private synchronized void destroyNativeAd(NativeAd nativeAd) {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

}
