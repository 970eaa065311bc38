package com.zendanex.adsdk.c;

import java.util.List;

/**
 * Callbacks of the ad facade (com.zalrara.pluto.b.AdsdkFacade).
 */
public final class AdsdkCallbacks {

    private AdsdkCallbacks() {
    }

    /** Result of an ad list load. */
    public interface ListCallback {
        void onListLoaded(List<AdsdkListItem> items);

        void onListFailed(String msg, int errCode);
    }
}
