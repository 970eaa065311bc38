/*
 * Wraps a Google Mobile Ads InterstitialAd behind InterstitialAdBase. The constructor binds the ad
 * to the given unit id and builds one request that is reused for every load. setListener maps SDK
 * events onto InterstitialCallback. load and show act only when the ad is in the matching loaded
 * state, and do nothing while isFkLogEnabled() returns true. After destroy the ad field is null,
 * so load and show return without effect.
 */
package com.prilanor.adstrategy.interstitial;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.prilanor.adstrategy.AdSourceNames;
import com.prilanor.fancykey.FancyKeyApplication;
import com.prilanor.fancykey.UsageDataStore;

public class AdMobInterstitialAd extends InterstitialAdBase {
  InterstitialAd interstitialAd;
  AdRequest request;

  public AdMobInterstitialAd(String unitId) {
    // placementId holds the source label from AdSourceNames, not the unit id, and loaders pass it
    // to EventTracker.
    placementId = AdSourceNames.getSourceName(6);
    interstitialAd = new InterstitialAd(FancyKeyApplication.getAppContext());
    interstitialAd.setAdUnitId(unitId);

    request = new AdRequest.Builder().build();
  }
  @Override
  public void setListener(final InterstitialCallback listener) {
    // Each forwarder calls listener without a null check, so the listener must be non-null.
    // Leaving the application is reported as a click.
    interstitialAd.setAdListener(new AdListener() {
      @Override
      public void onAdClosed() {
        super.onAdClosed();
        listener.onDismissed();
      }

      @Override
      public void onAdFailedToLoad(int i) {
        super.onAdFailedToLoad(i);
        listener.onFailed();
      }

      @Override
      public void onAdLeftApplication() {
        super.onAdLeftApplication();
        listener.onClicked();
      }

      @Override
      public void onAdOpened() {
        super.onAdOpened();
        listener.onDisplayed();
      }

      @Override
      public void onAdLoaded() {
        super.onAdLoaded();
        listener.onLoaded();
      }
    });
  }

  @Override
  public void load() {
    if (interstitialAd != null && !interstitialAd.isLoaded()) {
      if (!UsageDataStore.getInstance().isFkLogEnabled()) {
        interstitialAd.loadAd(request);
      }
    }
  }

  @Override
  public boolean show() {
    if (interstitialAd != null && interstitialAd.isLoaded()) {
      if (!UsageDataStore.getInstance().isFkLogEnabled()) {
        interstitialAd.show();
        return true;
      }
    }
    return false;
  }

  @Override
  public void destroy() {
    interstitialAd.setAdListener(null);
    interstitialAd = null;
  }
}
