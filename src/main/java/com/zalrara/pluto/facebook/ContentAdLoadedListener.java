/*
 * Turns a loaded AdMob content ad into an AdItemWarpper that holds the ad object. It uses the
 * placement id and context captured at request time, copies the text and image URIs, tags the item
 * with source "AM" and type "content_ad", and reports it through the stored callback.
 */
package com.zalrara.pluto.facebook;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeContentAd;
import com.zalrara.pluto.common.AdResultNotifier;
import com.zendanex.adsdk.ad.AdItem;
import com.zendanex.adsdk.ad.AdListener2.DetailCallback;
import com.zendanex.adsdk.utils.DebugLog;

import java.util.UUID;

final class ContentAdLoadedListener implements NativeContentAd.OnContentAdLoadedListener {

	final String placementId;
	final DetailCallback callback;
	final Context context;
	final AdmobNativeAdManager adManager;

	ContentAdLoadedListener(AdmobNativeAdManager am, String pid,
			DetailCallback cb, Context cc) {
		adManager = am;
		placementId = pid;
		callback = cb;
		context = cc;
	}

	@Override
	public void onContentAdLoaded(NativeContentAd nativeContentAd) {

		if (DebugLog.isEnabled()) {
			DebugLog.log("FacebookAdProvider.loadDetails():loaded ad.");
		}

		// Assumes at least one image; with an empty list, get(0) throws before the callback is
		// reached.
		AdItem ad = new AdItemWarpper(new AdItem(context, placementId,
				nativeContentAd.getImages().get(0).getUri().toString()),
				nativeContentAd);
		// Both UUID halves take the same current millisecond, so the id depends only on when the
		// ad arrived.
		ad.setAdId(new UUID(System.currentTimeMillis(), System
				.currentTimeMillis()).toString());
		ad.setAdTitle(nativeContentAd.getHeadline().toString());
		ad.setAdDescription(nativeContentAd.getBody().toString());
		// The logo is optional; without one, the icon is left unset instead of failing.
		if (nativeContentAd.getLogo() != null) {
			ad.setAdIcon(nativeContentAd.getLogo().getUri().toString());
		}
		ad.setAdSource("AM");
		ad.setAdType("content_ad");
		ad.setDownloadUrl(nativeContentAd.toString());

		AdResultNotifier.notifyLoaded(callback, ad);
	}

}
