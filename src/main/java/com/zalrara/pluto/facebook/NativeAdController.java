/*
 * Routes native ad requests to AdEventListener instances kept per ad source and placement, and
 * walks fallback chains of sources until one loads. getManager creates each listener lazily: "AM"
 * gets an AdmobNativeAdManager, "FB" shares the FacebookAdManager built in the constructor, and
 * any other source gets a NativeAdManager. loadAd throttles repeated placements, picks a source
 * list from the rule tables or the request's own source, and chains through it. Each loaded ad's
 * placement id is recorded so later show, unregister and destroy calls reach the listener that
 * loaded it.
 */
package com.zalrara.pluto.facebook;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zalrara.pluto.common.AdResultNotifier;
import com.zalrara.pluto.common.AdSourceEntry;
import com.zalrara.pluto.common.RuleConfig;
import com.zendanex.adsdk.ad.AdEventListener;
import com.zendanex.adsdk.ad.AdItem;
import com.zendanex.adsdk.ad.AdListener2.DetailCallback;
import com.zendanex.adsdk.ad.AdListener2.ListCallback;
import com.zendanex.adsdk.ad.AdListener2.LoadCallback;
import com.zendanex.adsdk.ad.AdRequest.Setting;
import com.zendanex.adsdk.ad.NativeAdAgent;
import com.zendanex.adsdk.ad.NativeAdManager;
import com.zendanex.adsdk.tasks.SdkTasks;
import com.zendanex.adsdk.utils.DebugLog;
import com.zendanex.adsdk.utils.ThreadHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NativeAdController {

	private Context context;
	private FacebookAdManager facebookManager;

	/**
	 * Static but reassigned by every constructor call, so creating a controller clears the
	 * throttle history seen by all instances.
	 */
	private static Map<String, Long> lastRequestTimes = null;
	
	// this map value is Map<String, AdEventListener>, keyed by placement id
	private Map<String, HashMap<String, AdEventListener>> managersBySource = null;

	private Map<AdItem, String> adSourceNames = null;
	/**
	 * Placement id each AdItem was loaded under; filled on load and removed in destroyAd.
	 */
	private Map<AdItem, String> adPlacements = null;

	public NativeAdController(final Context context) {

		this.context = context;
		
		// Helper and agent are initialised before the handler below is used.
		ThreadHelper.init();
		NativeAdAgent.init(context);
		
		managersBySource = new HashMap<String, HashMap<String, AdEventListener>>();
		managersBySource.put("XM", new HashMap<String, AdEventListener>());
		managersBySource.put("AM", new HashMap<String, AdEventListener>());
		managersBySource.put("FB", new HashMap<String, AdEventListener>());

		adSourceNames = new HashMap<AdItem, String>();
		adPlacements = new HashMap<AdItem, String>();
		lastRequestTimes = new HashMap<String, Long>();

		facebookManager = new FacebookAdManager(context);
		
		// Queued on ThreadHelper's handler, so startup runs after the constructor returns, always
		// before prepare.
		ThreadHelper.getHandler().post(new Runnable(){

			@Override
			public void run() {
				SdkTasks.startup(context);
				SdkTasks.prepare(context);
			}});
		
	}

	/**
	 * 根据AdSource保存不同的AdEventListener;
	 * 
	 * @param adSource
	 * @param pid
	 * @return
	 */
	private AdEventListener getManager(String adSource, String pid) {

		if (DebugLog.isEnabled()) {

			DebugLog.log("KoalaController.getManager(): ad source is>"
					+ adSource);
		}

		// An unknown source uses the "XM" table, yet the branch below still tests the original
		// name. A source such as "XY" gets a NativeAdManager stored in that table under pid,
		// shared with "XM" requests for the same pid.
		Map<String, AdEventListener> ds = managersBySource.get(adSource);
		if (ds == null) {
			
			if (DebugLog.isEnabled()) {
				
				DebugLog.log("KoalaController.getManager(): adsource is Zendanex");
			}
			
			ds = managersBySource.get("XM");
		}
		
		AdEventListener m = ds.get(pid);
		
		if (m == null) {
			
			if ("AM".equals(adSource)) {
				
				if (DebugLog.isEnabled()) {
					DebugLog.log("KoalaController.getManager(): create a new AdmobNativeAdManager object.");
				}
				
				m = new AdmobNativeAdManager(context);
			} else if ("FB".equals(adSource)) {
				
				if (DebugLog.isEnabled()) {
					DebugLog.log("KoalaController.getManager(): create a new FacebookAdManager object.");
				}

				// The one FacebookAdManager is stored under every FB placement, so all FB
				// placements share its state.
				if (facebookManager != null) {
					m = facebookManager;
				} else {
					m = new FacebookAdManager(context);
				}
			} else {
				m = new NativeAdManager(context);
			}
			
			// Cached so every later call for the same source and placement reuses this listener.
			ds.put(pid, m);
		} 
		
		return m;
	}

	protected void loadAdList(Setting request, ListCallback callback) {
		// List requests always go through the "XM" table, whatever the request's source.
		AdEventListener m = getManager("XM", request.getPlacementId()); 
		m.onAdsLoaded(request, callback);
	}

	/**
	 * Loads an ad, trying the configured ad sources in order.
	 * 
	 * @param request
	 * @param callback
	 */
	protected void loadAd(Setting request, final DetailCallback callback) {

		if (DebugLog.isEnabled()) {
			DebugLog.log("loadSolarAd, package name is "
					+ request.getPackageName());
		}

		// reject requests for the same placement within one second
		String pid = request.getPlacementId();
		// Requests with an empty placement id skip throttling. A rejection also refreshes the
		// stored time: pid requested at 0, again at 500 (rejected, stored 500), again at 1200 (700
		// ms later, rejected again).
		if (!TextUtils.isEmpty(pid)) {
			if (lastRequestTimes.containsKey(pid)) {
				Long last = lastRequestTimes.get(pid);
				if (System.currentTimeMillis() - last < 1000L) {
					lastRequestTimes.put(pid, System.currentTimeMillis());
					AdResultNotifier.notifyError(callback, "request ad too frequently", 1024);
					return;
				} else {
					lastRequestTimes.put(pid, System.currentTimeMillis());
				}
			} else {
				lastRequestTimes.put(pid, System.currentTimeMillis());
			}
		}

		// Requests without a size default to 100x100 before any source sees them.
		if (TextUtils.isEmpty(request.getSize())) {
			request.setSize("100x100");
		}

		// Precedence: primary rules, secondary rules, then a package name or "XM" source, then
		// "AM", then "FB", else FB followed by XM.
		if (RuleConfig.primaryRules.containsKey(request.getPlacementId())) {

			loadAdFromSources(RuleConfig.primaryRules.get(request.getPlacementId()), 0,
					request, callback);
		} else if (RuleConfig.secondaryRules != null
				&& RuleConfig.secondaryRules.containsKey(request.getPlacementId())) {

			loadAdFromSources(RuleConfig.secondaryRules.get(request.getPlacementId()), 0,
					request, callback);
		} else if (!TextUtils.isEmpty(request.getPackageName())
				|| "XM".equals(request.getAdSource())) {

			loadAdFromSourceNames(new String[]{"XM"}, 0, request, callback);
		} else if ("AM".equals(request.getAdSource())) {
			
			loadAdFromSourceNames(new String[]{"AM"}, 0, request, callback);
		} else if("FB".equals(request.getAdSource())) {
			
			loadAdFromSourceNames(new String[]{"FB"}, 0, request, callback);
		} else {
			
			loadAdFromSourceNames(new String[]{"FB", "XM"}, 0, request, callback);
		}

		// Runs once dispatch returns, which can be before any ad or error has reached the
		// callback.
		SdkTasks.afterLoad(context);
	}

	/**
	 * Tries sources[index] and on failure recurses to index + 1; an empty list throws at get(0).
	 */
	private void loadAdFromSources(final List<AdSourceEntry> sources,
			final int index, final Setting request, final DetailCallback callback) {

		String as = sources.get(index).getSourceName();
		// Captured before the FB override so the callbacks record and restore the caller's own
		// placement id.
		final String pid = request.getPlacementId();

		request.prepareRequest();

		request.getSize();

		final AdEventListener m = getManager(as, pid);

		// The FB placement id replaces the request's own id only after getManager has used the
		// original. The original id is restored before a later source is tried.
		if ("FB".equals(as)) {
			request.setPlacementId(sources.get(index).getPlacementId());
		}

		m.onAdDetailLoaded(request, new DetailCallback() {

			@Override
			public void onDetailLoaded(final AdItem ad) {

				// The ad is keyed to the original placement id, not the FB one sent to the source.
				adPlacements.put(ad, pid);
				AdResultNotifier.notifyLoaded(callback, ad);
			}

			@Override
			public void onDetailProgress(String error, int eCode) {

				if (DebugLog.isEnabled()) {
					DebugLog.log("KoalaController.loadNewSolarAdByAdSource:onFailure "
							+ error + ", error code is " + eCode);
				}

				// Restored before the next attempt, so a later non-FB source is looked up under
				// the original id.
				request.setPlacementId(pid);

				// With two sources, a failure at index 0 tries index 1, and a failure there
				// reports only that last error and code.
				if (index + 1 < sources.size()) {

					loadAdFromSources(sources, index + 1, request, callback);
				} else {
					AdResultNotifier.notifyError(callback, error, eCode);
				}
			}

		});
	}

	/**
	 * Same chain as loadAdFromSources but over bare source names, so the request's placement id is
	 * never replaced.
	 */
	private void loadAdFromSourceNames(final String[] sources,
			final int index, final Setting request, final DetailCallback callback) {

		final String as = sources[index];
		final String pid = request.getPlacementId();

		request.prepareRequest();

		request.getSize();

		AdEventListener m = getManager(as, pid);
		m.onAdDetailLoaded(request, new DetailCallback() {

			@Override
			public void onDetailLoaded(final AdItem ad) {

				adPlacements.put(ad, pid);
				AdResultNotifier.notifyLoaded(callback, ad);
			}

			@Override
			public void onDetailProgress(String error, int eCode) {

				if (DebugLog.isEnabled()) {
					DebugLog.log("KoalaController.loadSolarAdByAdSource:onFailure "
							+ error + ", error code is " + eCode);
				}

				if (index + 1 < sources.length) {

					loadAdFromSourceNames(sources, index + 1, request, callback);
				} else {
					AdResultNotifier.notifyError(callback, error, eCode);
				}
			}

		});
	}

	private String placementOf(AdItem adItem) {
		String pid = adPlacements.get(adItem);
		// Without a recorded placement, the ad type stands in: an Admob content ad gives
		// "content_ad", which can make getManager create a fresh listener under that key.
		return pid != null ? pid : adItem.getAdType();
	}

	protected void registerNativeAdView(AdItem adItem, View adView, final LoadCallback adEventListener) {

		// getManager creates and caches a listener if none exists for this pair, so showing an
		// unrecorded ad never fails on lookup.
		AdEventListener manager = getManager(adItem.getAdSource(), placementOf(adItem));

		manager.onAdShown(adItem, adView, adEventListener);
	}

	protected void unregisterAd(AdItem adItem) {
		
		AdEventListener manager = getManager(adItem.getAdSource(), placementOf(adItem));
		
		manager.onAdRequested(adItem);
	}
	
	protected void destroyAd(AdItem adItem) {
		
		AdEventListener manager = getManager(adItem.getAdSource(), placementOf(adItem));
		
		manager.onAdClosed(adItem);
		// Removed after onAdClosed, so later calls for this ad fall back to its ad type as the
		// placement.
		adPlacements.remove(adItem);
	}

}
