/*
 * Snapshot of system memory use taken at construction, kept both as a fraction and as a formatted
 * percentage text.
 */
package com.prilanor.fancykey.keyboard.views.top;

import android.app.ActivityManager;
import android.content.Context;

import com.prilanor.fancykey.R;

public class MemoryUsageInfo {

    private float usageFraction;
    private String displayText;

    public MemoryUsageInfo(Context context) {
        usageFraction = calculateMemoryUsage(context);
        // The percentage is truncated, e.g. 0.628 gives "62%", which fills the clean_task_format
        // string.
        displayText = context.getResources().getString(R.string.clean_task_format, (int) (100 * usageFraction) + "%");
    }

    public static float calculateMemoryUsage(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(
                context.ACTIVITY_SERVICE);

        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // Used share of RAM: with 1.5 GB available out of 4 GB, 1 - 0.375 = 0.625; the double cast
        // avoids long integer division.
        return (float) (1 - (double) memoryInfo.availMem / memoryInfo.totalMem);
    }

    public String getDisplayText() {
        return displayText;
    }

    public float getUsageFraction() {
        return usageFraction;
    }
}
