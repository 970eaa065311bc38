/*
 * Wraps ad objects from several ad SDKs in one type, so that calling code can cache, prefetch,
 * expire and release them the same way. Each constructor stores the raw ad, stamps the creation
 * time and records a numeric adType. Where the SDK exposes them, it also copies the title, image
 * URL and icon URL. For some SDKs it hooks click and impression callbacks that forward to a
 * NativeAdListener. That listener is read only when a callback fires, so setListener may be called
 * after construction. isExpired and destroy2 both choose their behaviour from the runtime class of
 * the stored ad.
 */
package com.prilanor.adstrategy;

import android.text.TextUtils;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.facebook.ads.ImpressionListener;
import com.facebook.ads.NativeAd;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.mopub.nativeads.StaticNativeAd;
import com.prilanor.adstrategy.interstitial.InterstitialAdBase;
import com.prilanor.adstrategy.loader.AdMobNativeLoader;
import com.prilanor.adstrategy.loader.FacebookBannerLoader;
import com.prilanor.fancykey.AppConfig;
import com.prilanor.fancykey.EventTracker;
import com.zalrara.pluto.b.AdsdkFacade;
import com.zendanex.adsdk.ad.AdsdkNativeAd;

public class AdWrapper {

    /**
     * Each forwarding callback checks this for null, so events that fire before setListener is
     * called are dropped.
     */
    private NativeAdListener listener;
    private String imageUrl, iconUrl;
    /**
     * The numeric kind set by each constructor: 1 Facebook native, 2 AdMob holder, 3
     * AdsdkNativeAd, 4 MoPub native, 5 InterstitialAdBase, 8 Facebook banner AdView.
     */
    private int adType;
    private long createTime = 0;
    private String title;
    /**
     * Set only by the banner impression listener. It stays 0 until the first impression, so a
     * banner counts as expired before then, because now minus 0 is far above 30000.
     */
    private long lastImpressionTime;

    /**
     * The raw SDK object; isExpired and destroy2 dispatch on its class with instanceof checks.
     */
    private Object ad;

    public AdWrapper(NativeAd ad) {
        this.ad = ad;
        createTime = System.currentTimeMillis();
        ad.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (listener != null) {
                    listener.onNativeAdClick(AdWrapper.this);
                }
            }
        });
        ad.setImpressionListener(new ImpressionListener() {
            @Override
            public void onLoggingImpression(Ad ad) {
                if (listener != null) {
                    listener.onNativeAdImpression(AdWrapper.this);
                }
            }
        });
        // These fields are read after both listeners are registered; the cover image and icon
        // getters are chained without null checks.
        imageUrl = ad.getAdCoverImage().getUrl();
        iconUrl = ad.getAdIcon().getUrl();
        title = ad.getAdTitle();
        adType = 1;
    }

    public AdWrapper(AdsdkNativeAd ad) {
        this.ad = ad;
        createTime = System.currentTimeMillis();
        imageUrl = ad.getImageUrl();
        iconUrl = ad.getIconUrl();
        title = ad.getTitle();
        adType = 3;
    }

    public AdWrapper(com.mopub.nativeads.NativeAd ad) {
        this.ad = ad;
        ad.setMoPubNativeEventListener(new com.mopub.nativeads.NativeAd.MoPubNativeEventListener() {
            @Override
            public void onImpression(View view) {
                if (listener != null) {
                    listener.onNativeAdImpression(AdWrapper.this);
                }
            }

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onNativeAdClick(AdWrapper.this);
                }
            }
        });
        createTime = System.currentTimeMillis();
        // Only static MoPub ads expose URLs and a title here. Other kinds leave these fields null,
        // and preloadImages skips them through TextUtils.isEmpty.
        if (ad.getBaseNativeAd() instanceof StaticNativeAd) {
            StaticNativeAd staticNativeAd = (StaticNativeAd) ad.getBaseNativeAd();
            imageUrl = staticNativeAd.getMainImageUrl();
            iconUrl = staticNativeAd.getIconImageUrl();
            title = staticNativeAd.getTitle();
        }
        adType = 4;
    }

    public AdWrapper(AdMobNativeLoader.NativeAdHolder adHolder) {
        // The holder's nativeAd is stored, not the holder itself, so destroy2 can match it as
        // NativeAppInstallAd or NativeContentAd when it is one of those.
        this.ad = adHolder.nativeAd;
        // Clicks arrive through the holder's opened callback, and no impressions are forwarded. No
        // URLs are set, so preloadImages does nothing for this kind.
        adHolder.openedCallback = new AdMobNativeLoader.OpenedCallback() {
            @Override
            public void onOpened() {
                if (listener != null) {
                    listener.onNativeAdClick(AdWrapper.this);
                }
            }
        };
        createTime = System.currentTimeMillis();
        adType = 2;
    }

    /**
     * Interstitials get no event forwarding and no title or URLs; only expiry and destroy apply.
     */
    public AdWrapper(InterstitialAdBase ad) {
        this.ad = ad;
        this.createTime = System.currentTimeMillis();
        this.adType = 5;
    }

    public AdWrapper(AdView adView) {
        // Banner fills and clicks are logged to EventTracker under "ThemeDownloadBanner", tagged
        // with FacebookBannerLoader.adType, rather than sent to the listener.
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                if (listener != null) {
                    listener.onNativeAdImpression(AdWrapper.this);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                EventTracker.getInstance().logFill("ThemeDownloadBanner", FacebookBannerLoader.adType);
            }

            @Override
            public void onAdClicked(Ad ad) {
                EventTracker.getInstance().logClick("ThemeDownloadBanner", FacebookBannerLoader.adType);
            }
        });
        adView.setImpressionListener(new ImpressionListener() {
            @Override
            public void onLoggingImpression(Ad ad) {
                // Refreshes the timestamp that isExpired measures banners against.
                lastImpressionTime = System.currentTimeMillis();
            }
        });
        this.ad = adView;
        this.createTime = System.currentTimeMillis();
        this.adType = 8;
    }


    public boolean isAvailable() {
        return true;
    }

    public int getAdType() {
        return this.adType;
    }

    public Object getAd() {
        return ad;
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public NativeAdListener getListener() {
        return listener;
    }

    /**
     * Banner example: last impression 40000 ms ago gives 40000 > 30000, so expired. Other ads
     * compare their age since construction with the cacheValidPeriod value from AppConfig as
     * milliseconds. A cacheValidPeriod of 600000 and an age of 300000 leaves the ad valid.
     */
    public boolean isExpired() {
        if (ad instanceof AdView) {
            return System.currentTimeMillis() - lastImpressionTime > 30 * 1000;
        } else {
            return System.currentTimeMillis() - createTime > AppConfig.getInstance().getValue("cacheValidPeriod");
        }
    }

    /**
     * Images are only fetched into Fresco's disk cache, not decoded into memory; the null argument
     * is the caller context.
     */
    public void preloadImages() {

        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        if (!TextUtils.isEmpty(imageUrl)) {
            imagePipeline.prefetchToDiskCache(ImageRequest.fromUri(imageUrl), null);
        }

        if (!TextUtils.isEmpty(iconUrl)) {
            imagePipeline.prefetchToDiskCache(ImageRequest.fromUri(iconUrl), null);
        }

    }

    /**
     * The first matching branch releases the ad. Facebook native and Adsdk ads are unregistered
     * from their view before destroy. Any class not listed is left untouched.
     */
    public void destroy2() {
        if (ad instanceof NativeAd) {
            ((NativeAd) ad).unregisterView();
            ((NativeAd) ad).destroy();
        } else if (ad instanceof AdsdkNativeAd) {
            AdsdkFacade.unregisterView((AdsdkNativeAd) ad);
            AdsdkFacade.destroyAd((AdsdkNativeAd) ad);
        } else if (ad instanceof com.mopub.nativeads.NativeAd) {
            ((com.mopub.nativeads.NativeAd) ad).destroy();
        } else if (ad instanceof NativeAppInstallAd) {
            ((NativeAppInstallAd) ad).destroy();
        } else if (ad instanceof NativeContentAd) {
            ((NativeContentAd) ad).destroy();
        } else {
            // These two checks are independent inside the final else.
            if (ad instanceof InterstitialAdBase) {
                ((InterstitialAdBase) ad).destroy();
            }
            if (ad instanceof AdView) {
                ((AdView) ad).destroy();
            }
        }
    }

    public String getIconUrl() {
        return this.iconUrl;
    }

    public String getTitle() {
        return title;
    }
}
