package com.zendanex.adsdk.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Device values sent with ad requests.
 */
public final class AdIdProvider {

    private AdIdProvider() {
    }

    /** Screen size in pixels as "WxH", e.g. "1080x1920". */
    public static String getScreenResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }
}
