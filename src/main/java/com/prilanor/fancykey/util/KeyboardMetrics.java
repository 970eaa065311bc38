/*
 * Derives keyboard and tool menu heights from the user's Metric, rescaled by screen width over
 * screen height, and builds Metric objects and height totals from them.
 */
package com.prilanor.fancykey.util;

import android.content.Context;

import com.prilanor.fancykey.keyboard.Metric;

public class KeyboardMetrics {

    public static int scaledKeyboardHeight(Context context) {
        // The float division runs before the multiply and the cast truncates; e.g. a height of 800
        // on a screen 1920 high and 1080 wide gives 800 / 1920 * 1080 = 450.
        return (int) ((float) Metric.userMetric(context, false).getKeyboardHeight() / SystemUtils.getScreenHeight(context)
                * SystemUtils.getScreenWidth(context));
    }

    public static int scaledToolMenuHeight(Context context) {
        return (int) ((float) Metric.userMetric(context, false).getToolMenuHeight() / SystemUtils.getScreenHeight(context)
                * SystemUtils.getScreenWidth(context));
    }

    public static Metric standardMetric(Context context) {
        return Metric.standardMetric(context);
    }

    public static Metric customMetric(Context context) {
        return Metric.customMetric(context, scaledKeyboardHeight(context), scaledToolMenuHeight(context));
    }

    public static int standardTotalHeight(Context context) {
        return Metric.standardMetric(context).getToolMenuHeight() + Metric.standardMetric(context).getKeyboardHeight();
    }

    public static int scaledTotalHeight(Context context) {
        return scaledKeyboardHeight(context) + scaledToolMenuHeight(context);
    }

    /**
     * Screen width divided by screen height.
     */
    public static float screenAspectRatio(Context context) {
        float width = SystemUtils.getScreenWidth(context);
        float height = SystemUtils.getScreenHeight(context);

        // Both values are floats, so the fraction is kept; e.g. 1080 by 1920 gives 0.5625.
        return width/height;
    }


}
