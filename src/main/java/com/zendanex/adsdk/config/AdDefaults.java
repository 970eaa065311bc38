package com.zendanex.adsdk.config;

/**
 * Fixed values of ad list requests.
 */
public final class AdDefaults {
    /** Index of the first ad of a list page. */
    public static int pageStart = 1;

    private AdDefaults() {
    }
}
