/*
 * Routes SDK results to the app's detail, list and view-event callbacks, checking each for null so
 * a caller may pass none; both notifyError overloads only delegate to the matching failure method.
 */
package com.zalrara.pluto.common;

import com.zendanex.adsdk.ad.AdItem;
import com.zendanex.adsdk.ad.AdListener2;

/**
 * Delivers results to the app's callbacks; a null callback is skipped.
 */
public final class AdResultNotifier {

    private AdResultNotifier() {
    }

    public static void notifyLoaded(AdListener2.DetailCallback callback, AdItem item) {
        if (callback != null) {
            callback.onDetailLoaded(item);
        }
    }

    public static void notifyFailed(AdListener2.DetailCallback callback, String msg, int errCode) {
        if (callback != null) {
            // Failures reach onDetailProgress with the message and error code passed through
            // unchanged.
            callback.onDetailProgress(msg, errCode);
        }
    }

    public static void notifyError(AdListener2.DetailCallback callback, String msg, int errCode) {
        notifyFailed(callback, msg, errCode);
    }

    public static void notifyListFailed(AdListener2.ListCallback callback, String msg, int errCode) {
        if (callback != null) {
            callback.onListFailed(msg, errCode);
        }
    }

    /**
     * The overload is picked by the callback's static type, so a bare null argument needs a cast
     * to compile.
     */
    public static void notifyError(AdListener2.ListCallback callback, String msg, int errCode) {
        notifyListFailed(callback, msg, errCode);
    }

    /** A click on the ad's view. */
    public static void notifyEvent(AdListener2.LoadCallback callback, String msg) {
        if (callback != null) {
            callback.onSuccess(msg);
        }
    }

    /** The clicked ad has been opened. */
    public static void notifyOpened(AdListener2.LoadCallback callback, String msg) {
        if (callback != null) {
            // The open result arrives through onFailure, the second LoadCallback method, while a
            // click uses onSuccess.
            callback.onFailure(msg);
        }
    }
}
