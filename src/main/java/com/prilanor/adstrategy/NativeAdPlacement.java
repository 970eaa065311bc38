/*
 * Holds a pool of loaded ads for one named placement and refills it from an ordered list of
 * loaders. loadAds prefetches by trying the sources in order, moving to the next one on error or
 * timeout. A main-looper Handler then schedules further loads every loadInterval until the pool
 * reaches loadCount. load serves a random pooled ad, or parks a single listener until the next
 * load completes. Impressions and clicks move ads from loadedAd to recycledAds, and recycle or
 * cleanAds destroy them there.
 */
package com.prilanor.adstrategy;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.Gravity;

import com.crashlytics.android.Crashlytics;
import com.orhanobut.logger.Logger;
import com.prilanor.adstrategy.loader.AdLoaderBase;
import com.prilanor.fancykey.EventTracker;
import com.prilanor.fancykey.UsageDataStore;
import com.prilanor.fancykey.util.SystemUtils;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class NativeAdPlacement implements NativeAdListener, Serializable {
    private Context context;
    private String adChoiceLayout = "left|top";
    /**
     * Edge length of the ad-choices badge in pixels, converted from 18 dp.
     */
    private int adChoiceSize = SystemUtils.dpToPx(18.0F);
    private String placementName;
    private boolean enable = true;
    /**
     * Target pool size; the handler stops loading once loadedAd holds this many.
     */
    private int loadCount = 1;
    //load interval in millis
    private int loadInterval = 10 * 1000;
    private boolean autoRefilling;
    private boolean preloadImages = false;
    private List<AdLoaderBase> adSources;
    private int clickLevel = 1;
    /**
     * Per-source load timeout, in seconds.
     */
    private int timeout = 5;
    private boolean prefetchAd = true;
    /**
     * Start time of the latest source attempt; the autoRefilling delays are measured from it.
     */
    private long lastLoadTime = -1;

    /**
     * Unshown ads ready to serve.
     */
    private List<AdWrapper> loadedAd = new ArrayList<>();
    /**
     * Ads already shown or clicked, kept until recycle destroys them.
     */
    private List<AdWrapper> recycledAds = new ArrayList<>();
    private AdLoadListener adLoadListener;
    /**
     * True while a source chain is in flight; load() checks it so it doesn't start a second chain.
     */
    private boolean loading;

    private Handler handler;

    private NativeAdPlacement(Context context) {
        this.context = context;

        // Runs on the main looper, like the Rx callbacks below. Any message triggers a load only
        // while the pool is below loadCount, and loadAds then re-checks enable, prefetchAd and
        // expiry.
        handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (loadedAd.size() < loadCount) {
                    loadAds();
                }
            }
        };
    }

    public void loadAds() {
        if (UsageDataStore.getInstance().isFkLogEnabled()) {
            return;
        }
        removeExpiredAds();
        // Expired ads were dropped first so they don't count toward loadCount. For example, with
        // loadCount 1 and one live pooled ad, nothing is loaded.
        if (prefetchAd && enable && loadedAd.size() < loadCount) {
            loading = true;
            loadAds(0);
        }
    }

    private void loadAds(final int index) {
        lastLoadTime = System.currentTimeMillis();

        // Sources are tried in list order: index 0 first, and each error or timeout moves on to
        // index + 1.
        final AdLoaderBase loader = adSources.get(index);
        try {
            // A load that hasn't emitted within timeout seconds errors with a timeout and falls
            // through to the next source like any other failure.
            loader.load(context)
                    .timeout(timeout, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<AdWrapper>() {
                        @Override
                        public void accept(AdWrapper wrapper) throws Exception {
                            onAdLoaded(wrapper);
                            if (preloadImages) {
                                wrapper.preloadImages();
                            }

                            if (adLoadListener != null) {
                                Logger.e(loader.getClass().getSimpleName() + " loaded, " + loader.getUnitId());
                                adLoadListener.onAdLoaded(wrapper);
                                adLoadListener = null;
                            }
                            loading = false;

                            // Each success schedules another handler check after loadInterval ms,
                            // so the pool fills one ad at a time. With loadCount 3 and an interval
                            // of 10000, ads two and three start about 10 s after the previous
                            // success each.
                            handler.sendEmptyMessageDelayed(0, loadInterval);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            Logger.e(loader.getClass().getSimpleName() + " error " + e.getMessage() + ", " + loader.getUnitId());
                            EventTracker.getInstance().logLoadAdError(loader.getClass().getSimpleName(),
                                    e.getMessage());
                            // Only after the last source fails is the waiting listener told, with
                            // that source's error; no retry is scheduled.
                            if (index < adSources.size() - 1) {
                                loadAds(index + 1);
                            } else {
                                if (adLoadListener != null) {
                                    adLoadListener.onAdFailed(e);
                                    adLoadListener = null;
                                    loading = false;
                                } else {
                                    loading = false;
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }


    /**
     * A served ad stays in the pool until an impression, click or expiry, so repeated calls can
     * return the same wrapper. For example, with three pooled ads, nextInt(3) picks index 0, 1 or
     * 2.
     */
    public void load(AdLoadListener adLoadListener) {
        if (UsageDataStore.getInstance().isFkLogEnabled()) {
            return;
        }
        if (!enable) {
            adLoadListener.onAdFailed(new Exception("disabled"));
            return;
        }
        removeExpiredAds();

        if (getLoadedAds().size() > 0) {
            int position = new Random().nextInt(getLoadedAds().size());
            adLoadListener.onAdLoaded(getLoadedAds().get(position));
        } else {
            // Unlike loadAds(), this starts a chain regardless of prefetchAd and loadCount. Only
            // one listener is held: a second call while waiting replaces the first, which then
            // gets no callback.
            if (!loading) {
                loadAds(0);
                loading = true;
            }

            this.adLoadListener = adLoadListener;
        }
    }

    private void removeExpiredAds() {
        // Walks backwards so removing index i doesn't shift the ads still to be checked.
        for (int i = loadedAd.size() - 1; i >= 0; i--) {
            AdWrapper wrapper = loadedAd.get(i);
            if (wrapper.isExpired()) {
                loadedAd.remove(i);
                wrapper.destroy2();
            }
        }
    }

    public int getAdChoiceSize() {
        return adChoiceSize;
    }

    public int getAdChoiceLayout() {
        int gravity = changeAdChoiceLayoutToInt(adChoiceLayout);
        return gravity;
    }

    public String getPlacementName() {
        return placementName;
    }

    public int getClickLevel() {
        return clickLevel;
    }

    // maps a layout such as "left|top" to the combined Gravity constants, looked up by field name
    private int changeAdChoiceLayoutToInt(String adChoiceLayout) {
        int index = 0;
        String[] adChoicelayoutArray = adChoiceLayout.split("\\|");
        Gravity gravity = new Gravity();
        Class cs = gravity.getClass();
        for (String layout : adChoicelayoutArray) {
            layout = layout.toUpperCase();
            int i;
            try {
                // An unknown token throws NoSuchFieldException, is logged and skipped, and if no
                // token matches the result is 0. getInt ignores its argument because Gravity's
                // fields are static.
                Field field = cs.getDeclaredField(layout);
                if (index == 0) {
                    i = field.getInt(layout);
                } else {
                    i = index | field.getInt(layout);
                }
                index = i;
            } catch (Exception e) {
                Logger.e(e.getMessage());
            }
        }

        return index;
    }

    private void onAdLoaded(AdWrapper wrapper) {
        loadedAd.add(wrapper);
        // Registering this placement as the listener is what lets impressions and clicks move the
        // wrapper out of the pool.
        wrapper.setListener(this);
    }


    /**
     * Returns the live pool rather than a copy, so callers that change it change the placement's
     * state.
     */
    public List<AdWrapper> getLoadedAds() {
        return loadedAd;
    }

    public List<AdLoaderBase> getSources() {
        return adSources;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setAutoRefilling(boolean autoRefilling) {
        this.autoRefilling = autoRefilling;
    }

    public void setPreloadImages(boolean preloadImages) {
        this.preloadImages = preloadImages;
    }

    public void setLoadCount(int loadCount) {
        this.loadCount = loadCount;
    }

    public void setLoadInterval(int loadInterval) {
        this.loadInterval = loadInterval;
    }

    public void setAdChoiceLayout(String adChoiceLayout) {
        this.adChoiceLayout = adChoiceLayout;
    }

    public void setAdSources(List<AdLoaderBase> adSources) {
        this.adSources = adSources;
    }

    public void setClickLevel(int clickLevel) {
        this.clickLevel = clickLevel;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setPrefetchAd(boolean prefetchAd) {
        this.prefetchAd = prefetchAd;
    }

    @Override
    public void onNativeAdImpression(AdWrapper wrapper) {
        loadedAd.remove(wrapper);
        recycledAds.add(wrapper);

        if (autoRefilling) {
            // The refill waits out the rest of loadInterval since the last attempt. With an
            // interval of 10000, an attempt 4000 ms ago gives a 6000 ms delay and one 15000 ms ago
            // gives 0.
            handler.sendEmptyMessageDelayed(0, Math.max(0, loadInterval - (System.currentTimeMillis() - lastLoadTime)));
        }

        Logger.e("onAdImpression:" + getPlacementName());
        EventTracker.getInstance().logShow(getPlacementName(), AdSourceNames.getSourceName(wrapper.getAdType()));
    }

    @Override
    public void onNativeAdClick(AdWrapper wrapper) {

        // Checked so that an ad already moved by its impression isn't added to recycledAds a
        // second time.
        if (loadedAd.contains(wrapper)) {
            loadedAd.remove(wrapper);
            recycledAds.add(wrapper);
            if (autoRefilling) {
                handler.sendEmptyMessageDelayed(0, Math.max(0, loadInterval - (System.currentTimeMillis() - lastLoadTime)));
            }
        }

        // adLoadListener is cleared once an ad or a failure is delivered, so only a listener still
        // waiting on a load hears about the click.
        if (adLoadListener != null) {
            adLoadListener.onAdClicked();
        }
        Logger.e("onAdClicked:" + getPlacementName());
        EventTracker.getInstance().logClick(getPlacementName(), AdSourceNames.getSourceName(wrapper.getAdType()));
    }

    /**
     * Unlike recycle, this also destroys unshown pooled ads, leaving the pool empty.
     */
    public void cleanAds() {
        recycledAds.addAll(loadedAd);
        loadedAd.clear();
        recycle();
    }

    /**
     * Destroys expired pooled ads and every shown or clicked one; unexpired pooled ads stay
     * available.
     */
    public void recycle() {
        removeExpiredAds();

        for (AdWrapper wrapper : recycledAds) {
            wrapper.destroy2();
        }
        recycledAds.clear();
    }

    /**
     * The placement and its main-looper Handler are created in the Builder constructor. Each with*
     * call writes straight into that placement and build returns the same object, so one Builder
     * yields one placement.
     */
    public static class Builder {
        private NativeAdPlacement placement;

        public Builder(Context context) {
            placement = new NativeAdPlacement(context);
        }

        public Builder withPlacementName(String placementName) {
            placement.placementName = placementName;
            return this;
        }

        public Builder withEnable(boolean enable) {
            placement.enable = enable;
            return this;
        }

        public Builder withAutoRefilling(boolean autoRefill) {
            placement.autoRefilling = autoRefill;
            return this;
        }

        public Builder withPreloadImages(boolean preload) {
            placement.preloadImages = preload;
            return this;
        }

        public Builder withLoadCount(int loadCount) {
            placement.loadCount = loadCount;
            return this;
        }

        public Builder withLoadInterval(int loadInterval) {
            placement.loadInterval = loadInterval;
            return this;
        }

        public Builder withAdChoiceLayout(@NonNull String adChoiceLayout) {
            placement.adChoiceLayout = adChoiceLayout;
            return this;
        }

        public Builder withAdSources(List<AdLoaderBase> adSources) {
            placement.adSources = adSources;
            return this;
        }

        public Builder withClickLevel(int clickLevel) {
            placement.clickLevel = clickLevel;
            return this;
        }

        public Builder withTimeout(int timeout) {
            placement.timeout = timeout;
            return this;
        }

        public Builder withPrefetchAd(boolean prefetch) {
            placement.prefetchAd = prefetch;
            return this;
        }

        public NativeAdPlacement build() {
            return placement;
        }
    }
}
