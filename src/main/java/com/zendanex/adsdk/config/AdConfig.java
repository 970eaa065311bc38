package com.zendanex.adsdk.config;

/**
 * Settings of the own ad server's loads. The server would send them; these are the defaults used
 * without it.
 */
public final class AdConfig {
    private static int loadMode = 0;
    private static int adListMaxLength = 10;
    private static long requestInterval = 60 * 1000L;
    private static long preloadRequestInterval = 5 * 60 * 1000L;
    private static int trackingMode = 0;

    private AdConfig() {
    }

    /** 1 serves single ads through the ad cache; any other value requests them directly. */
    public static int getLoadMode() {
        return loadMode;
    }

    /** The most ads one list request may ask for. */
    public static int getAdListMaxLength() {
        return adListMaxLength;
    }

    /** Minimum time in ms between two requests; preloads wait longer. */
    public static long getRequestInterval(boolean preload) {
        return preload ? preloadRequestInterval : requestInterval;
    }

    /** Nonzero sends url resolution traces. */
    public static int getTrackingMode() {
        return trackingMode;
    }
}
