/*
 * Adapts AdMob native ads to the SDK's AdEventListener contract, for single-ad (detail) requests
 * only. A list request is answered at once with an error. A detail request builds one AdLoader
 * that passes app-install ads and content ads to the two loaded-listener classes, which build the
 * AdItem. Load failures go to the same callback as an error. When an ad is shown, a click listener
 * is attached on the main thread; a click reports an event and then clicks the native view stored
 * for that AdItem in one of the two maps. onAdRequested drops the ad's entry from the map that
 * holds it.
 */
package com.zalrara.pluto.facebook;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.zalrara.pluto.common.AdResultNotifier;
import com.zendanex.adsdk.ad.AdEventListener;
import com.zendanex.adsdk.ad.AdItem;
import com.zendanex.adsdk.ad.AdListener2.DetailCallback;
import com.zendanex.adsdk.ad.AdListener2.ListCallback;
import com.zendanex.adsdk.ad.AdListener2.LoadCallback;
import com.zendanex.adsdk.ad.AdRequest.Setting;
import com.zendanex.adsdk.utils.DebugLog;
import com.zendanex.adsdk.utils.ThreadHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 不支持listad，只支持ad detail。
 */
public final class AdmobNativeAdManager implements AdEventListener {

	private Context context;
	
	/**
	 * Stored native views keyed by AdItem, one map per AdMob ad format; the click handler and
	 * onAdRequested both look here.
	 */
	private Map<AdItem, NativeContentAdView> contentAdViews = null;
	private Map<AdItem, NativeAppInstallAdView> appInstallAdViews = null;

	public AdmobNativeAdManager(Context context) {
		this.context = context;
		contentAdViews = new HashMap<AdItem, NativeContentAdView>();
		appInstallAdViews = new HashMap<AdItem, NativeAppInstallAdView>();
	}

	@Override
	public void onAdsLoaded(Setting request, ListCallback callback) {
		// Error code 0 is reported, so a caller falling back on failure moves to its next source.
		AdResultNotifier.notifyError(callback, "Admob don't support adlist", 0);
	}
	
	@Override
	public void onAdDetailLoaded(Setting request, final DetailCallback callback) {
		String adUnitId = "ca-app-pub-0000000000000000/0000000000";

		final String pid = request.getPlacementId();
		final Context myContext = context;
		
		// Both formats are requested from one loader, and the format AdMob returns decides which
		// listener builds the AdItem; both listeners share the caller's callback.
		AdLoader adLoader = new AdLoader.Builder(myContext, adUnitId)
				.forAppInstallAd(new AppInstallAdLoadedListener(this, pid,
						callback, myContext))
				.forContentAd(new ContentAdLoadedListener(this, pid,
						callback, myContext)).withAdListener(new AdListener() {
					@Override
					public void onAdFailedToLoad(int errorCode) {
						// AdMob's own error code is passed through unchanged, so the controller's
						// fallback chain sees it.
						AdResultNotifier.notifyError(callback, "Admob native ad failed to load", errorCode);
					}
				}).withNativeAdOptions(new NativeAdOptions.Builder().build())
				.build();
		// Loading is asynchronous, so this method returns before the callback fires.
		adLoader.loadAd(new AdRequest.Builder().build());
	}

	@Override
	public void onAdClosed(AdItem ad) {
		
	}

	@Override
	public void onAdShown(final AdItem ad, final View adView, final LoadCallback callback) {
		if (ad != null & adView != null) {
			// View listeners are set from the main thread, so the click handler is attached there
			// even when onAdShown runs elsewhere.
			ThreadHelper.getMainHandler().post(new Runnable() {

				@Override
				public void run() {
					adView.setOnClickListener(new View.OnClickListener(){

						@SuppressLint("NewApi")
						@Override
						public void onClick(View v) {
							
							if (DebugLog.isEnabled()) {
								
								DebugLog.log("click admob native ad");
							}
							
							// The click event is reported before the map lookup, so it fires even
							// when no native view is stored for the ad.
							AdResultNotifier.notifyEvent(callback, "admob ad clicked");
							
							// The content map is checked first; an ad found in both maps is
							// handled only as a content ad.
							if (contentAdViews.containsKey(ad)) {
								// This local shadows the shown view, so performClick below acts on
								// the stored native view and not on the view that was tapped.
								NativeContentAdView adView = contentAdViews.get(ad);
								// Only the content view is forced activated, clickable and enabled
								// before clicking; the app-install branch clicks its view as it
								// is.
								adView.setActivated(true);
								adView.setClickable(true);
								adView.setEnabled(true);
								
								if (DebugLog.isEnabled()) {
									DebugLog.log("admob native ad isClickable > " + adView.isClickable());
									DebugLog.log("admob native ad isActivated > " + adView.isActivated());
									DebugLog.log("admob native ad isAccessibilityFocused > " + adView.isAccessibilityFocused());
								}
								
								adView.performClick();
								
								AdResultNotifier.notifyOpened(callback, "admob native content ad opened");
							} else if (appInstallAdViews.containsKey(ad)) {
								NativeAppInstallAdView adView = appInstallAdViews.get(ad);
								
								if (DebugLog.isEnabled()) {
									DebugLog.log("admob native ad isClickable > " + adView.isClickable());
									DebugLog.log("admob native ad isActivated > " + adView.isActivated());
									DebugLog.log("admob native ad isAccessibilityFocused > " + adView.isAccessibilityFocused());
								}

								adView.performClick();
								
								AdResultNotifier.notifyOpened(callback, "admob native installed ad opened");
							}
						}});
				}});
			
	
		}
		
	}

	@Override
	public void onAdRequested(AdItem ad) {
		if (ad != null) {
			// Only the first map that holds the ad is cleaned; an ad in neither map is ignored.
			if (contentAdViews.containsKey(ad)) {
				contentAdViews.remove(ad);
			} else if (appInstallAdViews.containsKey(ad)) {
				appInstallAdViews.remove(ad);
			}
		}
	}
}
