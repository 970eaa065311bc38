package com.zalrara.pluto.facebook;

import com.zendanex.adsdk.ad.AdItem;

/**
 * An ad item that also keeps the ad network's own ad object (an Admob native ad).
 */
class AdItemWarpper extends AdItem {
    private final Object nativeAd;

    AdItemWarpper(AdItem item, Object nativeAd) {
        super(item);
        this.nativeAd = nativeAd;
    }
}
