package com.zendanex.adsdk.config;

/**
 * Build environment of the SDK.
 */
public final class AdEnvironment {
    /** True selects the test ad server and turns SDK logging on. */
    public static boolean isDebug = false;

    private AdEnvironment() {
    }
}
