/*
 * Impression and click events a wrapper reports; NativeAdPlacement implements this to manage its
 * pool.
 */
package com.prilanor.adstrategy;

public interface NativeAdListener {
    void onNativeAdImpression(AdWrapper wrapper);

    void onNativeAdClick(AdWrapper wrapper);
}
