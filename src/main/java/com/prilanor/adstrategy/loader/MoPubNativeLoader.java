/*
 * Loads one MoPub native ad per subscription, using a static renderer built from an empty
 * ViewBinder. On success it emits the SDK NativeAd in an AdWrapper and completes. Exceptions from
 * making the request or from delivering the error are sent to Crashlytics instead of being thrown.
 * Events are logged under the unit id and the MoPub source label.
 */
package com.prilanor.adstrategy.loader;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;
import com.prilanor.adstrategy.AdSourceNames;
import com.prilanor.adstrategy.AdWrapper;
import com.prilanor.fancykey.EventTracker;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import java.util.List;

public class MoPubNativeLoader extends AdLoaderBase {
  public static String adType = AdSourceNames.getSourceName(4);

  public MoPubNativeLoader(List<String> placementIds, String unitId) {
    super();
    setPlacementIds(placementIds);
    setUnitId(unitId);
    setType(4);
  }

  /**
   * Each subscription overwrites this field. The failure callback destroys the instance created by
   * its own subscription.
   */
  MoPubNative moPubNative;

  @Override
  public Observable<AdWrapper> load(Context ctx) {

    return Observable.create((ObservableOnSubscribe<AdWrapper>) emitter -> {
      // A local cannot be read inside the anonymous listener passed to its own initializer, so the
      // instance is published through this one-element array, which the listener reads later.
      final MoPubNative[] ownNative = new MoPubNative[1];
      moPubNative = ownNative[0] = new MoPubNative(ctx, pickPlacementId(), new MoPubNative.MoPubNativeNetworkListener() {
        @Override
        public void onNativeLoad(NativeAd nativeAd) {
          if (shouldDiscard()) {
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
        public void onNativeFail(NativeErrorCode nativeErrorCode) {
          ownNative[0].destroy();
          try {
            // The call is wrapped so that an exception thrown while delivering the error is logged
            // to Crashlytics instead of escaping the SDK callback.
            if (!emitter.isDisposed())
              emitter.onError(new Exception(nativeErrorCode != null ? nativeErrorCode.toString() : "No errorCode"));
          } catch (Exception e) {
            Crashlytics.logException(e);
          }
          // A null code is concatenated as text, giving "errorCode_null".
          EventTracker.getInstance().logFillFailed(getUnitId(), adType, "errorCode_" + nativeErrorCode);

        }
      });

      ViewBinder viewBinder = new ViewBinder.Builder(0).build();
      final MoPubStaticNativeAdRenderer adRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
      moPubNative.registerAdRenderer(adRenderer);
      try {
        // The request event is logged only when makeRequest returns normally. If it throws, the
        // exception goes to Crashlytics and this path sends the subscriber nothing.
        moPubNative.makeRequest(new RequestParameters.Builder().build());
        EventTracker.getInstance().logRequest(getUnitId(), adType);
      } catch (Exception e) {
        Crashlytics.logException(e);
      }
    });
  }
}
