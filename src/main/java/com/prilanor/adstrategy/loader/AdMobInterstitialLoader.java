/*
 * Turns one AdMob interstitial load into a cold Observable. Each subscription creates a fresh
 * AdMobInterstitialAd for a randomly picked placement id. On load the Observable emits the ad
 * wrapped in AdWrapper and completes; on failure it errors. Request, fill and fill-failure events
 * are logged under the unit id and the ad's source label.
 */
package com.prilanor.adstrategy.loader;

import android.content.Context;

import com.prilanor.adstrategy.AdWrapper;
import com.prilanor.adstrategy.interstitial.AdMobInterstitialAd;
import com.prilanor.adstrategy.interstitial.InterstitialAdBase;
import com.prilanor.adstrategy.interstitial.InterstitialCallback;
import com.prilanor.fancykey.EventTracker;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import java.util.List;

public class AdMobInterstitialLoader extends AdLoaderBase {


  public AdMobInterstitialLoader(List<String> placementIds, String unitId) {
    super();
    setPlacementIds(placementIds);
    setUnitId(unitId);
    setType(6);
  }

  @Override
  public Observable<AdWrapper> load(Context ctx) {
    return Observable.create((ObservableOnSubscribe<AdWrapper>) emitter -> {

      final InterstitialAdBase ad = new AdMobInterstitialAd(pickPlacementId());
      ad.setListener(new InterstitialCallback() {
        @Override
        public void onLoaded() {
          if (shouldDiscard()) {
            ad.destroy();
          } else {
            // The disposal check matters most for onError, since RxJava sends errors given to a
            // disposed emitter to its global error handler. The fill is logged even when no
            // subscriber remains.
            if (!emitter.isDisposed()) {
              emitter.onNext(new AdWrapper(ad));
              emitter.onComplete();
            }
            EventTracker.getInstance().logFill(getUnitId(), ad.getPlacementId());
          }
        }

        @Override
        public void onDismissed() {

        }

        @Override
        public void onClicked() {

        }

        @Override
        public void onDisplayed() {

        }

        @Override
        public void onFailed() {
          EventTracker.getInstance().logFillFailed(getUnitId(), ad.getPlacementId(), "failed");
          if (!emitter.isDisposed()) {
            emitter.onError(new Exception("admobInterestitial load failed"));
          }
        }
      });
      // While isFkLogEnabled() is true, load() issues no request, so neither callback fires and
      // the subscriber gets no item or error. The request event is still logged.
      ad.load();
      EventTracker.getInstance().logRequest(getUnitId(), ad.getPlacementId());
    });
  }

  @Override
  protected boolean shouldDiscard() {
    return super.shouldDiscard();
  }
}
