package com.zendanex.adsdk.ad;

import java.util.List;

/**
 * The callback types through which ad loads, clicks and url lookups are reported.
 */
public interface AdListener2 {

    /** Result of loading a single ad. */
    interface DetailCallback {
        void onDetailLoaded(AdItem item);

        void onDetailProgress(String msg, int errCode);
    }

    /** Result of loading a list of ads. */
    interface ListCallback {
        void onListLoaded(List<AdItem> items);

        void onListFailed(String msg, int errCode);
    }

    /** Events of a registered ad view: a click, then the end of opening the ad. */
    interface LoadCallback {
        void onSuccess(String msg);

        void onFailure(String msg);
    }

    /** One page of ads requested from the ad server. */
    interface PageCallback {
        void onPageItems(String msg, List<AdItem> items);

        void onPageProgress(String errorMsg, int errorCode);
    }

    /** Receives the outcome of an ad url lookup or of opening an ad. */
    interface ErrorCallback {
        void onError(String message);
    }
}
