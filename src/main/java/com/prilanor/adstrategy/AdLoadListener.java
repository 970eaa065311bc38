/*
 * Callbacks for one pending load request made through NativeAdPlacement.load.
 */
package com.prilanor.adstrategy;

public interface AdLoadListener {
    void onAdLoaded(AdWrapper wrapper);
    void onAdFailed(Throwable e);
    void onAdClicked();
}
