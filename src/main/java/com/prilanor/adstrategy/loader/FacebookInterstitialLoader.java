/*
 * Follows the same flow as the AdMob interstitial loader, but with FacebookInterstitialAd. Each
 * subscription creates an ad for a random placement id, emits it once loaded and completes, or
 * errors when loading fails. Events are logged under the unit id and the ad's source label.
 */
package com.prilanor.adstrategy.loader;

import android.content.Context;

import com.prilanor.adstrategy.AdWrapper;
import com.prilanor.adstrategy.interstitial.FacebookInterstitialAd;
import com.prilanor.adstrategy.interstitial.InterstitialAdBase;
import com.prilanor.adstrategy.interstitial.InterstitialCallback;
import com.prilanor.fancykey.EventTracker;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import java.util.List;

public class FacebookInterstitialLoader extends AdLoaderBase {
  public FacebookInterstitialLoader(List<String> placementIds, String unitId) {
    super();
    setUnitId(unitId);
    setPlacementIds(placementIds);
    setType(5);
  }

  @Override
  public Observable<AdWrapper> load(Context ctx) {
    return Observable.create((ObservableOnSubscribe<AdWrapper>) emitter -> {

      final InterstitialAdBase ad = new FacebookInterstitialAd(pickPlacementId());
      ad.setListener(new InterstitialCallback() {
        @Override
        public void onLoaded() {
          if (shouldDiscard()) {
            ad.destroy();
          } else {
            if (!emitter.isDisposed()) {
              emitter.onNext(new AdWrapper(ad));
              emitter.onComplete();
            }
            // The fill is logged whether or not the subscriber is still attached, so fill counts
            // include ads nobody received.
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
          // The failure message is fixed and does not carry the SDK's error.
          if (!emitter.isDisposed()) {
            emitter.onError(new Exception("FBInterstitial load failed"));
          }
          EventTracker.getInstance().logFillFailed(getUnitId(), ad.getPlacementId(), "failed load");
        }
      });
      // The request is logged before load(), so it comes ahead of any fill or failure event even
      // if the SDK reports synchronously.
      EventTracker.getInstance().logRequest(getUnitId(), ad.getPlacementId());
      ad.load();
    });
  }

  @Override
  protected boolean shouldDiscard() {
    return super.shouldDiscard();
  }
}
