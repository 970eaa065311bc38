/*
 * Loads a Facebook banner of height 50 per subscription and, once it has loaded, emits the AdView
 * itself wrapped in AdWrapper. An SDK error becomes an Observable error carrying the SDK message.
 * Requests, fills and failures are logged under the unit id and the banner source label.
 */
package com.prilanor.adstrategy.loader;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.prilanor.adstrategy.AdSourceNames;
import com.prilanor.adstrategy.AdWrapper;
import com.prilanor.fancykey.EventTracker;

import io.reactivex.Observable;

import java.util.List;

public class FacebookBannerLoader extends AdLoaderBase {
  public static String adType = AdSourceNames.getSourceName(8);

  public FacebookBannerLoader(List<String> placementIds, String unitId) {
    setUnitId(unitId);
    setPlacementIds(placementIds);
    setType(8);
  }

  @Override
  public Observable<AdWrapper> load(Context ctx) {
    return Observable.create(emitter -> {
      // This loader has no shouldDiscard check, so every loaded banner is emitted.
      final AdView adView = new AdView(ctx, pickPlacementId(), AdSize.BANNER_HEIGHT_50);
      adView.setAdListener(new AdListener() {
        @Override
        public void onError(Ad ad, AdError adError) {
          // The disposal check keeps RxJava from passing the error to its global handler after the
          // subscriber has gone.
          if (!emitter.isDisposed()) {
            emitter.onError(new Exception(adError.getErrorMessage()));
          }
          EventTracker.getInstance().logFillFailed(getUnitId(), adType, adError.getErrorMessage());
        }

        @Override
        public void onAdLoaded(Ad ad) {
          if (!emitter.isDisposed()) {
            emitter.onNext(new AdWrapper(adView));
            emitter.onComplete();
          }
          EventTracker.getInstance().logFill(getUnitId(), adType);
        }

        @Override
        public void onAdClicked(Ad ad) {

        }
      });
      adView.loadAd();
      EventTracker.getInstance().logRequest(getUnitId(), adType);
    });
  }
}
