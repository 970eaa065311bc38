/*
 * Loads a Facebook Audience Network native ad per subscription and, once loaded, emits the SDK
 * NativeAd in an AdWrapper and completes. On error the ad is unregistered and destroyed before the
 * Observable errors with the SDK message. The failure is logged with both code and message.
 */
package com.prilanor.adstrategy.loader;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.prilanor.adstrategy.AdSourceNames;
import com.prilanor.adstrategy.AdWrapper;
import com.prilanor.fancykey.EventTracker;

import io.reactivex.Observable;

import java.util.List;

public class FacebookNativeLoader extends AdLoaderBase {
  private static final String adType = AdSourceNames.getSourceName(1);

  public FacebookNativeLoader(List<String> placementIds, String unitId) {
    super();
    setPlacementIds(placementIds);
    setUnitId(unitId);
    setType(1);
  }

  @Override
  public Observable<AdWrapper> load(Context ctx) {
    return Observable.create(emitter -> {
      final com.facebook.ads.NativeAd nativeAd = new com.facebook.ads.NativeAd(ctx, pickPlacementId());
      nativeAd.setAdListener(new AdListener() {
        @Override
        public void onError(Ad ad, AdError adError) {
          nativeAd.unregisterView();
          nativeAd.destroy();
          if (!emitter.isDisposed()) {
            emitter.onError(new Exception(adError.getErrorMessage()));
          }
          // The logged reason has the form "code, message", for example code 7 with message m
          // gives "7, m".
          EventTracker.getInstance().logFillFailed(getUnitId(), adType, adError.getErrorCode() + ", " + adError.getErrorMessage());
          // Only this code triggers an extra logLoadFbNativeAdFrequently event for the unit id, in
          // addition to the fill failure above.
          if (adError.getErrorCode() == 1002) {
            EventTracker.getInstance().logLoadFbNativeAdFrequently(getUnitId());
          }
        }

        @Override
        public void onAdLoaded(Ad ad) {
          if (shouldDiscard()) {
            // A discarded ad is released the same way as a failed one, with its view unregistered
            // first.
            nativeAd.unregisterView();
            nativeAd.destroy();
          } else {
            if (!emitter.isDisposed()) {
              emitter.onNext(new AdWrapper(nativeAd));
              emitter.onComplete();
            }
            EventTracker.getInstance().logFill(getUnitId(), adType);
          }
        }

        @Override
        public void onAdClicked(Ad ad) {

        }
      });
      nativeAd.loadAd();
      EventTracker.getInstance().logRequest(getUnitId(), adType);
    });

  }
}
