/*
 * Sets up the SDK once at app start by storing the application context, choosing the channel and
 * starting the SDK's services in a fixed order. On a worker thread it clears the cache when the
 * saved version code is below the current one, then starts the background worker. A cache-ready
 * callback runs the updater, and the monitor is flushed last.
 */
package com.taltevel.ads;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.taltevel.ads.internal.cache.CacheManager;
import com.taltevel.ads.internal.init.SdkInitializer;
import com.taltevel.ads.internal.monitor.Monitor;
import com.taltevel.ads.internal.referrer.DownloadObserver;
import com.taltevel.ads.internal.tracking.Tracker;
import com.taltevel.ads.internal.ui.ViewProvider;
import com.taltevel.ads.internal.ui.DefaultViewProvider;
import com.taltevel.ads.internal.ui.ViewFactory;
import com.taltevel.ads.internal.ui.ViewRegistry;
import com.taltevel.ads.internal.update.Updater;
import com.taltevel.ads.internal.util.AppUtils;
import com.taltevel.ads.internal.util.BackgroundWorker;
import com.taltevel.ads.internal.util.PrefsStore;
import com.taltevel.ads.internal.util.TaskExecutor;

/**
 * This class initializes the SDK global facilities.
 */
public class AdsManager {

	/**
	 * Null until init runs, and every later step of init reads it, so it is assigned first.
	 */
	static Context appContext;
	/**
	 * Defaults to "B0" and is replaced only by a non-empty channel passed to init.
	 */
	private static String channel = "B0";

	private static JsonProvider config;


	public static void init(final Application application, String channel) {

		appContext = application.getApplicationContext();

		// A null or empty channel keeps the previous value.
		if (!TextUtils.isEmpty(channel)) {
			AdsManager.channel = channel;
		}

		AppUtils.init();


		boolean isA0 = TextUtils.equals("A0", getChannel());

		TaskExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				int versionCode = PrefsStore.get(appContext).getInt("versionCode");
				int newVersionCode = AppUtils.getVersionCode(appContext);
				// Example: stored 5 and app 6 clears the cache and saves 6, so the next launch (6
				// < 6 is false) skips clearing.
				if (versionCode < newVersionCode) {
					// clear cache
					CacheManager.get(appContext).clear();
					PrefsStore.get(appContext).putInt("versionCode", newVersionCode);
				}
				// Starts on every launch, after the version check on the same thread.
				BackgroundWorker.get().start();
			}
		});

		CacheManager.get(appContext).addCallback(new CacheManager.Callback() {
			@Override
			public void onReady() {
				// The update URL is read from the cache when the callback fires, not at
				// registration.
				Updater.update(appContext, CacheManager.get(appContext).getUpdateUrl());
			}
		});

		Monitor.start(appContext);

		SdkInitializer.initialize(appContext);

		Tracker.start(application);

		AppUtils.registerNetworkReceiver(appContext);

    	ViewRegistry.get(appContext).register(new ViewFactory() {
            @Override
            public ViewProvider create() {
                return new DefaultViewProvider();
            }
        });

		DownloadObserver.register(application);

		Monitor.flush();
	}

	/**
	 * @return the global Android {@link Context}.
	 */
	public static Context getContext() {
		return appContext;
	}

	/**
	 * @return the current channel
	 */
	public static String getChannel() {
		return channel;
	}

    /**
     * @return the application wide config provided by JsonProvider
     */
	@Deprecated
	public static JsonProvider getConfig() {
		return config;
	}
}
