package com.prilanor.fancykey;

import com.orhanobut.logger.Logger;
import com.parse.ConfigCallback;
import com.parse.ParseConfig;
import com.parse.ParseException;

import java.util.HashMap;
import java.util.Map;

/**
 * Remote settings from the Parse config. Each key has a default used until a config has been
 * fetched, or when the config lacks the key.
 */
public class AppConfig {

    private static final long REFRESH_INTERVAL = 3600 * 1000;

    private static volatile AppConfig instance;

    private final Map<String, Object> defaults = new HashMap<>();
    private ParseConfig config;
    private long lastRefreshTime;

    private AppConfig() {
        // milliseconds between start ads
        defaults.put("startAdIntervalTime", 30 * 60 * 1000);
        defaults.put("androidShowRateDialogPeriodNew", 5);
        defaults.put("newGIFVersionCode", 0);
        defaults.put("newGIFVersionUpdateMessage", "");
        defaults.put("customizedThemeCount", 5);
        // hours between RAM clean prompts, and prompts per day
        defaults.put("keyboardRamCleanInterval", 3);
        defaults.put("keyboardRamCleanDailyMaxTime", 3);
        defaults.put("open_theme_package_download", "");
        defaults.put("showInterstitialAdDirectly", false);
        // milliseconds a loaded ad stays usable
        defaults.put("cacheValidPeriod", 3600 * 1000L);
    }

    public static AppConfig getInstance() {
        if (instance == null) {
            synchronized (AppConfig.class) {
                if (instance == null) {
                    instance = new AppConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Fetches the config in the background, at most once an hour. The last config Parse cached
     * is used until the fetch is done.
     */
    public void refresh() {
        long now = System.currentTimeMillis();
        if (now - lastRefreshTime < REFRESH_INTERVAL) {
            return;
        }
        lastRefreshTime = now;
        try {
            if (config == null) {
                config = ParseConfig.getCurrentConfig();
            }
            ParseConfig.getInBackground(new ConfigCallback() {
                @Override
                public void done(ParseConfig parseConfig, ParseException e) {
                    if (e == null && parseConfig != null) {
                        config = parseConfig;
                    }
                }
            });
        } catch (Exception e) {
            Logger.e("e: " + e.getLocalizedMessage());
        }
    }

    private Object get(String key) {
        Object value = config != null ? config.get(key) : null;
        return value != null ? value : defaults.get(key);
    }

    public int getInt(String key) {
        Object value = get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public long getValue(String key) {
        Object value = get(key);
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    public String getString(String key) {
        Object value = get(key);
        return value != null ? value.toString() : "";
    }

    public boolean getBoolean(String key) {
        Object value = get(key);
        return value instanceof Boolean && (Boolean) value;
    }
}
