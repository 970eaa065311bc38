/*
 * Turns a loaded AdMob app-install ad into an AdItemWarpper that holds the ad object. It uses the
 * placement id and context captured at request time, copies the text, image and icon URIs, tags
 * the item with source "AM" and type "installed_ad", and reports it through the stored callback.
 */
package com.zalrara.pluto.facebook;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.zalrara.pluto.common.AdResultNotifier;
import com.zendanex.adsdk.ad.AdItem;
import com.zendanex.adsdk.ad.AdListener2.DetailCallback;
import com.zendanex.adsdk.utils.DebugLog;

import java.util.UUID;

final class AppInstallAdLoadedListener implements NativeAppInstallAd.OnAppInstallAdLoadedListener {

	final AdmobNativeAdManager adManager;
	final String placementId;
	final DetailCallback callback;
	final Context context;

	AppInstallAdLoadedListener(AdmobNativeAdManager am, String pid,
			DetailCallback cb, Context cc) {
		adManager = am;
		placementId = pid;
		callback = cb;
		context = cc;
	}

	@Override
	public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {

		if (DebugLog.isEnabled()) {
			DebugLog.log("FacebookAdProvider.loadDetails():loaded ad.");
		}

		// Assumes at least one image; with an empty list, get(0) throws before the callback is
		// reached.
		AdItem ad = new AdItemWarpper(new AdItem(context, placementId,
				nativeAppInstallAd.getImages().get(0).getUri().toString()),
				nativeAppInstallAd);
		// Both UUID halves take the same current millisecond, so the id depends only on when the
		// ad arrived.
		ad.setAdId(new UUID(System.currentTimeMillis(), System
				.currentTimeMillis()).toString());
		ad.setAdTitle(nativeAppInstallAd.getHeadline().toString());
		ad.setAdDescription(nativeAppInstallAd.getBody().toString());
		// Unlike the content listener's logo, the icon is read without a null check, so it is
		// required here.
		ad.setAdIcon(nativeAppInstallAd.getIcon().getUri().toString());
		ad.setAdSource("AM");
		ad.setAdType("installed_ad");
		ad.setDownloadUrl(nativeAppInstallAd.toString());

		// Only success is reported from here; load failures reach the caller through the
		// AdListener set on the loader.
		AdResultNotifier.notifyLoaded(callback, ad);
	}

}
