/*
 * Adapts the Facebook Audience Network InterstitialAd to InterstitialAdBase. The constructor
 * creates the SDK ad for the given placement. setListener forwards the SDK's displayed, dismissed,
 * error, loaded and clicked events to InterstitialCallback. load and show call the SDK only when
 * its loaded state fits and isFkLogEnabled() is false.
 */
package com.prilanor.adstrategy.interstitial;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.prilanor.adstrategy.AdSourceNames;
import com.prilanor.fancykey.FancyKeyApplication;
import com.prilanor.fancykey.UsageDataStore;

public class FacebookInterstitialAd extends InterstitialAdBase {

    InterstitialAd interstitialAd;


    public FacebookInterstitialAd(String fbPlacementId) {
        // This label is what loaders pass to EventTracker; the SDK placement id goes only to the
        // SDK ad.
        placementId = AdSourceNames.getSourceName(5);
        interstitialAd = new InterstitialAd(FancyKeyApplication.getAppContext(), fbPlacementId);
    }


    @Override
    public void setListener(final InterstitialCallback listener) {
        // Every forwarder checks listener for null, so passing null silently drops all events.
        // AdError details are not passed on.
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                if (listener != null) {
                    listener.onDisplayed();
                }
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                if (listener != null) {
                    listener.onDismissed();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                if (listener != null) {
                    listener.onFailed();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (listener != null) {
                    listener.onLoaded();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (listener != null) {
                    listener.onClicked();
                }
            }
        });
    }

    @Override
    public void load() {
        if (interstitialAd != null && !interstitialAd.isAdLoaded()) {
            // nothing is loaded while this flag is set
            if (!UsageDataStore.getInstance().isFkLogEnabled()) {
                interstitialAd.loadAd();
            }
        }
    }

    @Override
    public boolean show() {
        // Returns true only when an ad was loaded and show() was invoked. False means nothing was
        // displayed, for example before onLoaded or while isFkLogEnabled() is true.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            if (!UsageDataStore.getInstance().isFkLogEnabled()) {
                interstitialAd.show();
                return true;
            }
        }
        return false;
    }

    @Override
    public void destroy() {
        interstitialAd.destroy();
    }
}
