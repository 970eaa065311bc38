/*
 * Loads one AdMob native ad per subscription through an AdLoader that accepts both app-install and
 * content formats, with video starting muted. Whichever format arrives is stored in a
 * per-subscription NativeAdHolder and emitted inside an AdWrapper, and then the Observable
 * completes. A load failure destroys any ad the holder has and errors with the numeric code as the
 * message. The holder also carries an optional OpenedCallback, which the consumer sets and the ad
 * listener calls when the ad is opened.
 */
package com.prilanor.adstrategy.loader;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.prilanor.adstrategy.AdWrapper;
import com.prilanor.fancykey.EventTracker;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import java.util.List;

public class AdMobNativeLoader extends AdLoaderBase {
  /**
   * Last ad delivered by any subscription of this loader; each successful load overwrites it,
   * while each holder keeps the ad for its own subscription.
   */
  private NativeAd nativeAd;

  public AdMobNativeLoader(List<String> placementIds, String unitId) {
    super();
    setPlacementIds(placementIds);
    setUnitId(unitId);
    setType(2);
  }

  @Override
  public Observable<AdWrapper> load(Context ctx) {
    return Observable.create((ObservableOnSubscribe<AdWrapper>) emitter -> {

      NativeAdHolder holder = new NativeAdHolder();
      // Both format listeners are registered on one builder, so either format the server returns
      // is delivered, and both paths emit the same way.
      AdLoader.Builder builder = new AdLoader.Builder(ctx, pickPlacementId());
      builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
        @Override
        public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
          if (shouldDiscard()) {
            nativeAppInstallAd.destroy();
          } else {
            nativeAd = nativeAppInstallAd;
            // The holder is filled only while the subscriber is still attached, so a late load
            // leaves holder.nativeAd null.
            if (!emitter.isDisposed()) {
              holder.nativeAd = nativeAd;
              emitter.onNext(new AdWrapper(holder));
              emitter.onComplete();
            }
          }
        }
      });
      builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
        @Override
        public void onContentAdLoaded(NativeContentAd nativeContentAd) {
          if (shouldDiscard()) {
            nativeContentAd.destroy();
          } else {
            nativeAd = nativeContentAd;
            if (!emitter.isDisposed()) {
              holder.nativeAd = nativeAd;
              emitter.onNext(new AdWrapper(holder));
              emitter.onComplete();
            }
          }

        }
      });

      VideoOptions videoOptions = new VideoOptions.Builder()
              .setStartMuted(true)
              .build();

      NativeAdOptions adOptions = new NativeAdOptions.Builder()
              .setVideoOptions(videoOptions)
              .build();

      builder.withNativeAdOptions(adOptions);
      builder.withAdListener(new AdListener() {
        @Override
        public void onAdOpened() {
          super.onAdOpened();
          // The callback is read at open time, so a consumer may set it on the holder at any point
          // after receiving the wrapper.
          if (holder != null && holder.openedCallback != null)
            holder.openedCallback.onOpened();
        }

        @Override
        public void onAdLeftApplication() {
          super.onAdLeftApplication();
        }

        @Override
        public void onAdFailedToLoad(int i) {
          super.onAdFailedToLoad(i);
          // Destroys whichever format this subscription's holder held before reporting the failure.
          if (holder.nativeAd != null) {
            if (holder.nativeAd instanceof NativeContentAd)
              ((NativeContentAd) holder.nativeAd).destroy();
            if (holder.nativeAd instanceof NativeAppInstallAd)
              ((NativeAppInstallAd) holder.nativeAd).destroy();

          }
          if (!emitter.isDisposed())
            emitter.onError(new Exception(String.valueOf(i)));
          // Native events here use the literal label "AdmobNativeAd" instead of an AdSourceNames
          // entry.
          EventTracker.getInstance().logFillFailed(getUnitId(), "AdmobNativeAd", "" + i);

        }
      }).build().loadAd(new AdRequest.Builder().build());
      EventTracker.getInstance().logRequest(getUnitId(), "AdmobNativeAd");
    });
  }

  public interface OpenedCallback {
    void onOpened();
  }

  /**
   * Being an inner class, each holder keeps a reference to the loader that created it.
   */
  public class NativeAdHolder {
    public OpenedCallback openedCallback;
    public NativeAd nativeAd;
  }
}
