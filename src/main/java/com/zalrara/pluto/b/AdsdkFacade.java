package com.zalrara.pluto.b;

import android.view.View;

import com.zalrara.pluto.facebook.AdAgent;
import com.zendanex.adsdk.ad.AdItem;
import com.zendanex.adsdk.ad.AdListener2;
import com.zendanex.adsdk.ad.AdsdkNativeAd;
import com.zendanex.adsdk.ad.AdsdkRequest;
import com.zendanex.adsdk.c.AdsdkCallbacks;
import com.zendanex.adsdk.c.AdsdkListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's entry to the own ad server's ads: load a list, register a view, unregister and
 * destroy an ad. Everything goes through AdAgent.
 */
public final class AdsdkFacade {

    private AdsdkFacade() {
    }

    /** Loads the requested ads; the list items are the own server's AdsdkListItem. */
    public static void loadAdList(AdsdkRequest.Builder request, final AdsdkCallbacks.ListCallback callback) {
        AdAgent.loadAdList(request, new AdListener2.ListCallback() {
            @Override
            public void onListLoaded(List<AdItem> items) {
                List<AdsdkListItem> list = new ArrayList<>();
                for (AdItem item : items) {
                    list.add((AdsdkListItem) item);
                }
                callback.onListLoaded(list);
            }

            @Override
            public void onListFailed(String msg, int errCode) {
                callback.onListFailed(msg, errCode);
            }
        });
    }

    /** Makes the view open the ad on a click. */
    public static void registerView(AdsdkNativeAd ad, View view, AdListener2.LoadCallback callback) {
        AdAgent.registerNativeAdView(ad, view, callback);
    }

    /** Detaches the ad from its view. */
    public static void unregisterView(AdsdkNativeAd ad) {
        AdAgent.unregisterNativeAdView(ad);
    }

    /** Releases the ad. */
    public static void destroyAd(AdsdkNativeAd ad) {
        AdAgent.destroyAd(ad);
    }
}
