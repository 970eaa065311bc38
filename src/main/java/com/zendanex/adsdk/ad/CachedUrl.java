package com.zendanex.adsdk.ad;

/**
 * A resolved ad url and the time it was resolved.
 */
final class CachedUrl {
    final String url;
    final long time;

    CachedUrl(String url, long time) {
        this.url = url;
        this.time = time;
    }
}
