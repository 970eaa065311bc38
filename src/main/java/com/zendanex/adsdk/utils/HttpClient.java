package com.zendanex.adsdk.utils;

/**
 * Stand-in: the ad server can't be reached; answers with no ad.
 * Posts form parameters to an ad server url; nothing is sent.
 */
public final class HttpClient {

    private HttpClient() {
    }

    public static void post(String url, String params) {
        if (DebugLog.isEnabled()) {
            DebugLog.log("HttpClient: not sent to " + url + ": " + params);
        }
    }
}
