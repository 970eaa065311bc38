package com.zalrara.pluto.event;

import com.zendanex.adsdk.ad.AdListener2;

/**
 * Delivers click events of own-server ads to the app's callback; a null callback is skipped.
 */
public final class AdResultNotifier {

    private AdResultNotifier() {
    }

    public static void notifyClicked(AdListener2.LoadCallback callback, String msg) {
        if (callback != null) {
            callback.onSuccess(msg);
        }
    }

    public static void notifyOpened(AdListener2.LoadCallback callback, String msg) {
        if (callback != null) {
            callback.onFailure(msg);
        }
    }
}
