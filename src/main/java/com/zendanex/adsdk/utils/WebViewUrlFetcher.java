package com.zendanex.adsdk.utils;

import android.content.Context;

import com.zendanex.adsdk.ad.AdListener2;
import com.zendanex.adsdk.ad.UrlLoadTask;

import java.util.Set;

/**
 * Stand-in: the ad server can't be reached; answers with no ad.
 * Would follow an ad url's redirects in a WebView; no page is loaded, so getUrl stays null and the
 * caller's timeout delivers its fallback url.
 */
public final class WebViewUrlFetcher {
    private String url;

    public void fetch(Context context, String adUrl, AdListener2.ErrorCallback callback, UrlLoadTask task,
                      long startTime, Set<String> visitedUrls) {
        if (DebugLog.isEnabled()) {
            DebugLog.log("WebViewUrlFetcher: not loading " + adUrl);
        }
    }

    /** The final url, or null while none has been reached. */
    public String getUrl() {
        return url;
    }
}
