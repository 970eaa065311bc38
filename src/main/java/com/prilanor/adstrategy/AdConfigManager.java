/*
 * Keeps the app-wide table of ad placements, keyed by placement name, and fills it from a remote
 * JSON config. init sets the cache path and starts the first POST fetch, and refreshIfStale
 * repeats that fetch once six hours have passed. A successful response overrides every placement
 * it lists and is written to the cache file. On failure, the cache file is read instead, or the
 * bundled ads_config.json if the cache can't be read, and either one only adds placements not yet
 * present. getPlacement also falls back to the bundled asset for unknown names, and parseConfig
 * builds each placement's loaders through createSources.
 */
package com.prilanor.adstrategy;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.orhanobut.logger.Logger;
import com.prilanor.adstrategy.loader.AdLoaderBase;
import com.prilanor.adstrategy.loader.AdMobInterstitialLoader;
import com.prilanor.adstrategy.loader.AdMobNativeLoader;
import com.prilanor.adstrategy.loader.AdsdkNativeLoader;
import com.prilanor.adstrategy.loader.FacebookBannerLoader;
import com.prilanor.adstrategy.loader.FacebookInterstitialLoader;
import com.prilanor.adstrategy.loader.FacebookNativeLoader;
import com.prilanor.adstrategy.loader.MoPubNativeLoader;
import com.prilanor.fancykey.EventTracker;
import com.prilanor.fancykey.FancyKeyApplication;
import com.prilanor.fancykey.download.HttpCallback;
import com.prilanor.fancykey.util.AppUtils;
import com.prilanor.fancykey.util.BuildUtils;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AdConfigManager {
    /**
     * Placement objects are created once per name and later parses update them in place, so
     * references handed out by getPlacement keep seeing new settings.
     */
    private Map<String, NativeAdPlacement> placements = new HashMap<>();
    /**
     * volatile is what makes the double-checked locking in getInstance work, so no thread sees a
     * partly constructed instance.
     */
    private static volatile AdConfigManager instance;
    /**
     * Stays null until init runs; the cache read and write in the fetch callbacks depend on it, so
     * init must come before refreshIfStale.
     */
    private String configPath;

    /**
     * -1 makes the first refreshIfStale call always fetch, since now minus -1 is far beyond six
     * hours.
     */
    private long lastFetchTime = -1;

    private AdConfigManager() {
    }

    /**
     * The unsynchronized first check skips locking once the instance exists; the second check,
     * inside the lock, keeps two racing threads from each constructing one.
     */
    public static AdConfigManager getInstance() {
        if (instance == null) {
            synchronized (AdConfigManager.class) {
                if (instance == null) {
                    instance = new AdConfigManager();
                }
            }
        }
        return instance;
    }

    public void init() {
        Context mContext = FancyKeyApplication.getAppContext();
        // A single file named config inside an ad folder under the app's files directory;
        // FileUtils creates the ad folder on the first write.
        configPath = mContext.getFilesDir().getAbsolutePath() + File.separator + "ad" + File.separator + "config";
        fetchConfig();
    }

    public void refreshIfStale() {
        long now = System.currentTimeMillis();
        // 6 * 3600 * 1000 is 21,600,000 ms, six hours, which fits in an int. For example, a fetch
        // 5 hours ago gives 18,000,000 and no refetch.
        if (now - lastFetchTime >= 6 * 3600 * 1000) {
            fetchConfig();
        }
    }

    private void fetchConfig() {
        String params = "{\"client_name\":\"\u00a0Android_MyPhoto\",\"client_version\":\"1.0\"," +
                "\"timestamp\":" + System.currentTimeMillis() + "," +
                "\"category\":\"native_ads_config\"}";
        // Recorded before the request goes out, so a failed fetch also restarts the six-hour
        // window.
        lastFetchTime = System.currentTimeMillis();
        String accessKey = "";
        try {
            // access key: MD5 of the request body followed by the hex MD5 of the salt
            MessageDigest md = MessageDigest.getInstance("MD5");
            String SHA1Value = toHex(md.digest("ACCESS_KEY_SALT".getBytes()));
            // digest() resets the MessageDigest, so reusing md for the second hash starts from a
            // clean state; the key covers the same params string that setBody sends.
            accessKey = toHex(md.digest((params + SHA1Value).getBytes()));
        } catch (Throwable e) {
        }

        // Of these callbacks, only onSuccess and onError do anything.
        StringResponseRequest request = new StringResponseRequest(null, "https://api.adconfig.example/config?accesskey=" + accessKey, new HttpCallback<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String result) {
                EventTracker.getInstance().logAdConfigRequest(true);
                // force=true lets the server values override placements already built from the
                // cache or asset. The raw text is cached even if parsing fails, because
                // parseConfig catches its own errors.
                parseConfig(result, true);
                saveConfigCache(result);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(int errorCode, String msg, Throwable e) {
                EventTracker.getInstance().logAdConfigRequest(false);
                try {
                    // force=false: the cached config only fills in placement names not yet in the
                    // map and leaves loaded ones untouched.
                    String content = FileUtils.readFileToString(new File(configPath), "UTF-8");
                    parseConfig(content, false);
                } catch (IOException e1) {
                    // Reached when the cache file is missing or unreadable, e.g. on a first run
                    // with no network; the asset is then copied into the cache so the next failure
                    // finds a file.
                    String configJson = AppUtils.readAssetText("ads_config.json");
                    parseConfig(configJson, false);
                    saveConfigCache(configJson);
                    Logger.e(e1.getMessage());
                }

                // The request error is sent to Crashlytics only in release builds.
                if (BuildUtils.isReleaseBuild(FancyKeyApplication.getAppContext())) {
                    Crashlytics.logException(e);
                }
            }

            @Override
            public void onProgress(long consumedBytes, long totalBytes) {

            }
        });
        // Headers and body must be set before execute; the body is the exact string the access key
        // was derived from.
        request.usePostMethod("POST");
        request.addHeader("Content-Type", "application/json");
        request.addHeader("Client-Name", "\u00a0Android_MyPhoto");
        request.addHeader("Client-Version", "1.0");
        request.setBody(params);
        request.execute();
    }

    /**
     * Masking with 0xFF stops negative bytes from sign-extending, and one-digit results get a
     * leading zero: byte 0x0A gives "0a" and byte -1 gives "ff", so a 16-byte MD5 becomes 32
     * characters.
     */
    private String toHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            String s = Integer.toHexString(data[i] & 0xFF);
            if (s.length() == 1) buf.append('0');
            buf.append(s);
        }
        return buf.toString();

    }

    /**
     * recycle on every placement destroys only expired ads and ones already shown. The fixed list
     * below also gets cleanAds, which destroys their unshown pooled ads too. getPlacement returns
     * null for a name found in neither the map nor the bundled asset, so each of these ten names
     * must be defined in one of them.
     */
    public void recycleAll() {
        for (Map.Entry<String, NativeAdPlacement> entry : placements.entrySet()) {
            NativeAdPlacement placement = entry.getValue();
            placement.recycle();
        }
        NativeAdPlacement placement = getPlacement("InterstitialAd");
        placement.cleanAds();

        placement = getPlacement("InputTest");
        placement.cleanAds();

        placement = getPlacement("ThemeDownloadBanner");
        placement.cleanAds();

        placement = getPlacement("DownloadThemeResult");
        placement.cleanAds();

        placement = getPlacement("SaveThemeResult");
        placement.cleanAds();

        placement = getPlacement("OpenApp");
        placement.cleanAds();

        placement = getPlacement("ThemeFlow");
        placement.cleanAds();

        placement = getPlacement("firstPageTopAd");
        placement.cleanAds();

        placement = getPlacement("theme_preview");
        placement.cleanAds();

        placement = getPlacement("ResourceDownload");
        placement.cleanAds();
    }

    /**
     * For an unknown name, this re-parses the bundled asset with force=false, which adds only
     * missing placements and leaves fetched settings intact. The result is null if the asset lacks
     * the name too, and each miss reads and parses the whole asset again.
     */
    public NativeAdPlacement getPlacement(String name) {
        NativeAdPlacement placement;
        if (placements.containsKey(name)) {
            placement = placements.get(name);
        } else {
            String content = AppUtils.readAssetText("ads_config.json");
            parseConfig(content, false);

            placement = placements.get(name);
        }
        return placement;
    }

    /**
     * Overwrites the whole cache file; a write failure is only logged.
     */
    private void saveConfigCache(String configJson) {
        try {
            FileUtils.writeStringToFile(new File(configPath), configJson, "UTF-8");
        } catch (IOException e) {
            Logger.e(e.getMessage());
        }
    }

    /**
     * Accepts either a top-level placements array or one nested under native_ads_config. With
     * force false, names already in the map are skipped entirely. Any JSON error, such as a
     * missing name or a non-boolean under enable, ends the loop at that entry: placements handled
     * before it are kept and later ones are not touched.
     */
    private void parseConfig(String content, boolean force) {
        try {
            JSONObject config = new JSONObject(content);
            JSONArray placementJsonAry;

            JSONObject nativeAdsConfig = config.optJSONObject("native_ads_config");
            if (nativeAdsConfig == null) {
                placementJsonAry = config.getJSONArray("placements");
            } else {
                placementJsonAry = nativeAdsConfig.getJSONArray("placements");
            }
            NativeAdPlacement placement;
            // One map is reused for every entry and cleared at the start of each pass. Only keys
            // present in the JSON go into it, so an absent key leaves the existing placement's
            // value or the Builder default unchanged.
            Map<String, Object> placementConfigMap = new HashMap<>();
            for (int i = 0; i < placementJsonAry.length(); i++) {
                placementConfigMap.clear();
                List<AdLoaderBase> sources = new ArrayList<>();
                JSONObject placementJson = placementJsonAry.getJSONObject(i);
                String placementName = placementJson.getString("name");
                if (!force && placements.containsKey(placementName)) {
                    continue;
                }
                if (placementJson.has("autoRefilling")) {
                    boolean autoRefilling = placementJson.getBoolean("autoRefilling");
                    placementConfigMap.put("autoRefilling", autoRefilling);
                }
                if (placementJson.has("enable")) {
                    boolean enable = placementJson.getBoolean("enable");
                    placementConfigMap.put("enable", enable);
                }
                if (placementJson.has("preloadImages")) {
                    boolean preloadImages = placementJson.getBoolean("preloadImages");
                    placementConfigMap.put("preloadImages", preloadImages);
                }
                if (placementJson.has("prefetchAd")) {
                    boolean prefetchAd = placementJson.getBoolean("prefetchAd");
                    placementConfigMap.put("prefetchAd", prefetchAd);
                }
                if (placementJson.has("loadCount")) {
                    int loadCount = placementJson.getInt("loadCount");
                    placementConfigMap.put("loadCount", loadCount);
                }
                if (placementJson.has("loadInterval")) {
                    int loadInterval = placementJson.getInt("loadInterval");
                    placementConfigMap.put("loadInterval", loadInterval);
                }
                if (placementJson.has("adChoiceLayout")) {
                    String adChoiceLayout = placementJson.getString("adChoiceLayout");
                    placementConfigMap.put("adChoiceLayout", adChoiceLayout);
                }
                if (placementJson.has("clickLevel")) {
                    int clicklevel = placementJson.getInt("clickLevel");
                    placementConfigMap.put("clickLevel", clicklevel);
                }
                if (placementJson.has("timeout")) {
                    int timeout = placementJson.getInt("timeout");
                    placementConfigMap.put("timeout", timeout);
                }

                // Loaders are appended in source order, which is the fallback order the placement
                // tries them in. pid may be an array of strings or a single value, and a missing
                // pid becomes the single entry "nonStringArguments".
                JSONArray sourcesJson = placementJson.optJSONArray("sources");
                if (sourcesJson != null) {
                    JSONObject adSourceJson;
                    int sourceType;
                    for (int j = 0; j < sourcesJson.length(); j++) {
                        adSourceJson = sourcesJson.getJSONObject(j);
                        sourceType = adSourceJson.getInt("type");
                        List<String> pids = new ArrayList<>();
                        if (adSourceJson.optJSONArray("pid") != null) {
                            JSONArray jsonArray = adSourceJson.getJSONArray("pid");
                            for (int k = 0; k < jsonArray.length(); k++) {
                                pids.add(jsonArray.getString(k));
                            }
                        } else {
                            pids.add(adSourceJson.optString("pid", "nonStringArguments"));
                        }
                        sources.addAll(createSources(sourceType, pids, placementName));
                    }
                }

                // An existing placement is updated in place, so its pooled ads and handler
                // survive. Its source list is always replaced, even with an empty list when the
                // entry has no sources.
                if (placements.containsKey(placementName)) {
                    placement = placements.get(placementName);
                    placement.setAdSources(sources);
                    if (placementConfigMap.containsKey("loadCount")) {
                        placement.setLoadCount((int) placementConfigMap.get("loadCount"));
                    }
                    if (placementConfigMap.containsKey("loadInterval")) {
                        placement.setLoadInterval((int) placementConfigMap.get("loadInterval"));
                    }
                    if (placementConfigMap.containsKey("adChoiceLayout")) {
                        placement.setAdChoiceLayout((String) placementConfigMap.get("adChoiceLayout"));
                    }
                    if (placementConfigMap.containsKey("enable")) {
                        placement.setEnable((Boolean) placementConfigMap.get("enable"));
                    }
                    if (placementConfigMap.containsKey("prefetchAd")) {
                        placement.setPrefetchAd((Boolean) placementConfigMap.get("prefetchAd"));
                    }
                    if (placementConfigMap.containsKey("autoRefilling")) {
                        placement.setAutoRefilling((Boolean) placementConfigMap.get("autoRefilling"));
                    }
                    if (placementConfigMap.containsKey("preloadImages")) {
                        placement.setPreloadImages((Boolean) placementConfigMap.get("preloadImages"));
                    }
                    if (placementConfigMap.containsKey("clickLevel")) {
                        placement.setClickLevel((int) placementConfigMap.get("clickLevel"));
                    }
                    if (placementConfigMap.containsKey("timeout")) {
                        placement.setTimeout((int) placementConfigMap.get("timeout"));
                    }
                } else {
                    NativeAdPlacement.Builder builder = new NativeAdPlacement.Builder(FancyKeyApplication.getAppContext()).withPlacementName(placementName).withAdSources(sources);
                    if (placementConfigMap.containsKey("loadCount")) {
                        builder = builder.withLoadCount((int) placementConfigMap.get("loadCount"));
                    }
                    if (placementConfigMap.containsKey("loadInterval")) {
                        builder = builder.withLoadInterval((int) placementConfigMap.get("loadInterval"));
                    }
                    if (placementConfigMap.containsKey("adChoiceLayout")) {
                        builder = builder.withAdChoiceLayout((String) placementConfigMap.get("adChoiceLayout"));
                    }
                    if (placementConfigMap.containsKey("enable")) {
                        builder = builder.withEnable((Boolean) placementConfigMap.get("enable"));
                    }
                    if (placementConfigMap.containsKey("prefetchAd")) {
                        builder = builder.withPrefetchAd((Boolean) placementConfigMap.get("prefetchAd"));
                    }
                    if (placementConfigMap.containsKey("autoRefilling")) {
                        builder = builder.withAutoRefilling((Boolean) placementConfigMap.get("autoRefilling"));
                    }
                    if (placementConfigMap.containsKey("preloadImages")) {
                        builder = builder.withPreloadImages((Boolean) placementConfigMap.get("preloadImages"));
                    }
                    if (placementConfigMap.containsKey("clickLevel")) {
                        builder = builder.withClickLevel((int) placementConfigMap.get("clickLevel"));
                    }
                    if (placementConfigMap.containsKey("timeout")) {
                        builder = builder.withTimeout((int) placementConfigMap.get("timeout"));
                    }
                    placement = builder.build();
                }

                // For an existing placement this stores the same object again; for a new one it is
                // the insertion.
                placements.put(placementName, placement);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Turns a config type code into its loader. An unrecognised code, such as 7, yields an empty
     * list, so that source is dropped.
     */
    private List<AdLoaderBase> createSources(int type, List<String> pids, String placementName) {
        List<AdLoaderBase> loaders = new ArrayList<>();
        AdLoaderBase loader;
        switch (type) {
            case 2:
                loader = new AdMobNativeLoader(pids, placementName);
                loaders.add(loader);
                break;
            case 1:
                loader = new FacebookNativeLoader(pids, placementName);
                loaders.add(loader);
                break;
            case 4:
                loader = new MoPubNativeLoader(pids, placementName);
                loaders.add(loader);
                break;
            case 3:
                loader = new AdsdkNativeLoader(pids, placementName);
                loaders.add(loader);
                break;
            case 5:
                loader = new FacebookInterstitialLoader(pids, placementName);
                loaders.add(loader);
                break;
            case 6:
                loader = new AdMobInterstitialLoader(pids, placementName);
                loaders.add(loader);
                break;
            case 8:
                loader = new FacebookBannerLoader(pids, placementName);
                loaders.add(loader);
                break;
        }
        return loaders;
    }
}
