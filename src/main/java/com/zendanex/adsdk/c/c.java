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

    /** Events of a registered ad view: a(itemId) on a click, b(msg) when opening the ad ends. */
    public interface a {
        void a(String itemId);

        void b(String msg);
    }
}
