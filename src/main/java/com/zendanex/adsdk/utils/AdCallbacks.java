/*
 * Forwards an ad load's outcome to an app callback from AdListener2: single-item and list loads
 * each have a success path and a failure path, and each method does nothing when the callback is
 * null. The two notifyDetail overloads pick the item path or the message-and-code path by their
 * argument types, so callers can use one name for both. The class holds no state.
 */
package com.zendanex.adsdk.utils;

import com.zendanex.adsdk.ad.AdItem;
import com.zendanex.adsdk.ad.AdListener2;

import java.util.List;

/**
 * Delivers load results to the app's callbacks; a null callback is skipped.
 */
public final class AdCallbacks {

    /**
     * Private, so the class is used only through its static methods.
     */
    private AdCallbacks() {
    }

    public static void detailLoaded(AdListener2.DetailCallback callback, AdItem item) {
        if (callback != null) {
            callback.onDetailLoaded(item);
        }
    }

    public static void detailError(AdListener2.DetailCallback callback, String msg, int errCode) {
        if (callback != null) {
            callback.onDetailProgress(msg, errCode);
        }
    }

    /**
     * Same as detailLoaded; the overload below takes the failure path instead.
     */
    public static void notifyDetail(AdListener2.DetailCallback callback, AdItem item) {
        detailLoaded(callback, item);
    }

    public static void notifyDetail(AdListener2.DetailCallback callback, String msg, int errCode) {
        detailError(callback, msg, errCode);
    }

    public static void listLoaded(AdListener2.ListCallback callback, List<AdItem> items) {
        if (callback != null) {
            callback.onListLoaded(items);
        }
    }

    public static void listError(AdListener2.ListCallback callback, String msg, int errCode) {
        if (callback != null) {
            callback.onListFailed(msg, errCode);
        }
    }

    /** Tells the waiting callback that the ad's url has been resolved. */
    public static void notifyLoaded(AdItem item, AdListener2.ErrorCallback callback) {
        if (callback != null) {
            callback.onError(item.getLandingUrl());
        }
    }
}
