package com.zalrara.pluto.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-oid settings of the Facebook ad cache. Empty maps mean no oid is cached, so every request
 * loads directly.
 */
public final class AdConfig {
    /** Hours a cached ad stays valid, by oid. */
    public static Map<String, Integer> cacheHours = new HashMap<>();
    /** Lifetime for an oid without its own entry. */
    public static int defaultCacheHours = 1;
    /** Number of ads to keep cached, by oid. */
    public static Map<String, Integer> cacheCounts = new HashMap<>();
    /** Facebook placement id to load for an oid. */
    public static Map<String, String> placementIds = new HashMap<>();

    private AdConfig() {
    }
}
