package com.zendanex.adsdk.c;

import java.util.List;

/**
 * Callbacks of the ad facade (com.zalrara.pluto.b.b).
 */
public final class c {

    private c() {
    }

    /** Result of an ad list load. */
    public interface c_2 {
        void a(List<AdsdkListItem> items);

        void a(String msg, int errCode);
    }
}
