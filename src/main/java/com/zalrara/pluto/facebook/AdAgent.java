package com.zalrara.pluto.facebook;

import android.content.Context;
import android.view.View;

import com.zalrara.pluto.common.AdResultNotifier;
import com.zendanex.adsdk.ad.AdItem;
import com.zendanex.adsdk.ad.AdListener2.DetailCallback;
import com.zendanex.adsdk.ad.AdListener2.ListCallback;
import com.zendanex.adsdk.ad.AdListener2.LoadCallback;
import com.zendanex.adsdk.ad.AdRequest.Setting;
import com.zendanex.adsdk.common.ExceptionUtils;
import com.zendanex.adsdk.utils.DebugLog;

/**
 * Static entry point that delegates every call to a single NativeAdController created in init.
 */
public class AdAgent {

	private static boolean initialized = false;
	private static NativeAdController impl = null;

	public static Context context = null;

	public static boolean isInitialized() {
		return initialized;
	}

	/**
	 * Only the first call takes effect; later calls keep the original context and controller.
	 */
	public static void init(Context context) {
		if (initialized) {
			return;
		}
		initialized = true;
		AdAgent.context = context;
		impl = new NativeAdController(context);
	}

	/**
	 * Loads a single ad for the given request. <br>
	 * 
	 * @param adRequestSetting
	 *            the ad request
	 * @param detailCallback
	 *            expose ad to caller via call back
	 */
	public static void loadAd(Setting adRequestSetting, DetailCallback detailCallback) {
		// Calls made before init fail with 1019.
		if (null == context) {
			AdResultNotifier.notifyFailed(detailCallback, "SolarADAgent didn't init yet.", 1019);
			return;
		}

		// Any exception from the controller becomes a failure callback with code 1007 instead of
		// propagating to the caller.
		try {
			if (null == adRequestSetting) {
				AdResultNotifier.notifyFailed(detailCallback, "load ad adRequestSetting is null", 1010);
				return;
			}
			if (DebugLog.isEnabled()) {
				DebugLog.log("oid is " + adRequestSetting.getOid());
			}
			impl.loadAd(adRequestSetting, detailCallback);
		} catch (Exception e) {
			if (DebugLog.isEnabled()) {
				DebugLog.log("loadAd crash, " + ExceptionUtils.describe(e));
			}
			AdResultNotifier.notifyFailed(detailCallback, "loadAd crash, " + ExceptionUtils.describe(e), 1007);
		}
	}

	/**
	 * Loads a list of ads for the given request. <br>
	 * @param adRequestSetting adRequestSetting
	 * @param adListCallback adListCallback
	 */
	public static void loadAdList(Setting adRequestSetting, ListCallback adListCallback) {
		if (null == context) {
			AdResultNotifier.notifyListFailed(adListCallback, "Koala SDK didn't init yet.", 1019);
			return;
		}
		// Exceptions here become a list failure with code 1008.
		try {
			if (null == adRequestSetting) {
				AdResultNotifier.notifyListFailed(adListCallback, "load ad list adRequestSetting is null", 1011);
				return;
			}
			impl.loadAdList(adRequestSetting, adListCallback);
		} catch (Exception e) {
			if (DebugLog.isEnabled()) {
				DebugLog.log("loadAdList crash, " + ExceptionUtils.describe(e));
			}
			AdResultNotifier.notifyListFailed(adListCallback, "loadAdList crash, " + ExceptionUtils.describe(e), 1008);
		}
	}

	/**
	 * Registers the view of a native ad.
	 * 
	 * @param nativeAd
	 *            the native ad
	 * @param view
	 *            view to register for the ad
	 * @param impressionListener
	 *            receives the events of the ad
	 */
	public static void registerNativeAdView(AdItem nativeAd, View view, LoadCallback impressionListener) {
		try {
			// With a null ad or view and no listener, this returns silently. With a listener, it
			// reports the event and returns without calling the controller.
			if (null == nativeAd || null == view) {
				if (null == impressionListener) {
					return;
				}
				AdResultNotifier.notifyEvent(impressionListener, "nativeAd or view is null");
				return;
			}
			impl.registerNativeAdView(nativeAd, view, impressionListener);
		} catch (Exception e) {
			if (DebugLog.isEnabled()) {
				DebugLog.log("registerNativeAdView crash, " + ExceptionUtils.describe(e));
			}
			// Exceptions are reported to the listener as an event, not thrown.
			AdResultNotifier.notifyEvent(impressionListener, "registerNativeAdView crash");
		}
	}

	/**
	 * Unregisters the view of a native ad.
	 *
	 * @param adItem the ad
	 */
	public static void unregisterNativeAdView(AdItem adItem) {
		// A null ad is ignored; exceptions, including a call before init, are only logged.
		if (null == adItem) {
			return;
		}
		try {
			impl.unregisterAd(adItem);
		} catch (Exception e) {
			if (DebugLog.isEnabled()) {
				DebugLog.log("unregisterNativeAdView crash, " + ExceptionUtils.describe(e));
			}
		}

	}

	/**
	 * Destroys the given ad.
	 * 
	 * @param adItem
	 *            the ad
	 */
	public static void destroyAd(AdItem adItem){
		// There is no init check here. An exception, including one from a call before init, is
		// only logged.
		try {
			impl.destroyAd(adItem);
		} catch (Exception e) {
			if (DebugLog.isEnabled()) {
				DebugLog.log("destroyAd crash, " + ExceptionUtils.describe(e));
			}
		}
	}
}
