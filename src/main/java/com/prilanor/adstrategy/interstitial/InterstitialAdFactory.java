/*
 * Hands out an already loaded interstitial for a configured placement and routes its events back
 * into that placement and EventTracker.
 */
package com.prilanor.adstrategy.interstitial;

import com.prilanor.adstrategy.AdConfigManager;
import com.prilanor.adstrategy.AdWrapper;
import com.prilanor.adstrategy.NativeAdPlacement;
import com.prilanor.fancykey.EventTracker;

import java.util.List;

public class InterstitialAdFactory {
  public interface LoadedCallback {
    void onReady();
  }

  /**
   * Returns null when the placement is unknown or has no loaded ads. Otherwise it returns the
   * first loaded ad, whose getAd() must be an InterstitialAdBase or the cast throws. The caller
   * still has to call show(), and callback.onReady fires only when the shown ad is dismissed.
   */
  public static InterstitialAdBase create(final String placementId, final LoadedCallback callback) {
    InterstitialAdBase ad = null;
    final NativeAdPlacement placement = AdConfigManager.getInstance().getPlacement(placementId);
    if (placement != null) {
      final List<AdWrapper> loadedAds = placement.getLoadedAds();
      if (loadedAds.size() > 0) {
        final AdWrapper wrapper = loadedAds.get(0);
        wrapper.setListener(placement);
        ad = (InterstitialAdBase) loadedAds.get(0).getAd();
        final InterstitialAdBase finalAd = ad;
        ad.setListener(new InterstitialCallback() {
          @Override
          public void onLoaded() {
          }

          @Override
          public void onDismissed() {
            if (callback != null) {
              callback.onReady();
            }
          }

          @Override
          public void onClicked() {
            placement.onNativeAdClick(wrapper);
            // Click and show events carry both the requested placement id and the ad's own source
            // label.
            EventTracker.getInstance().logClick(placementId, finalAd.getPlacementId());
          }

          @Override
          public void onDisplayed() {
            placement.onNativeAdImpression(wrapper);
            EventTracker.getInstance().logShow(placementId, finalAd.getPlacementId());
          }

          @Override
          public void onFailed() {
          }
        });
      }
    }

    return ad;
  }
}
