package com.zendanex.adsdk.ad;

import android.view.View;

/**
 * One ad source (own server, Admob, Facebook) as NativeAdController drives it.
 */
public interface AdEventListener {

    void onAdsLoaded(AdRequest.Setting request, AdListener2.ListCallback callback);

    void onAdDetailLoaded(AdRequest.Setting request, AdListener2.DetailCallback callback);

    void onAdShown(AdItem ad, View view, AdListener2.LoadCallback callback);

    void onAdRequested(AdItem ad);

    void onAdClosed(AdItem ad);
}
