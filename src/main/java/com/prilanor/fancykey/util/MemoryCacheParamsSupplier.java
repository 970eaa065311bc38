package com.prilanor.fancykey.util;

import android.app.ActivityManager;
import android.os.Build;

public class MemoryCacheParamsSupplier implements com.facebook.common.internal.Supplier {

    private final ActivityManager activityManager;

    public MemoryCacheParamsSupplier(ActivityManager activityManager) {
        this.activityManager = activityManager;
    }

    public com.facebook.imagepipeline.cache.MemoryCacheParams createParams() {
        if (Build.VERSION.SDK_INT >= 21) {
            return new com.facebook.imagepipeline.cache.MemoryCacheParams(computeMaxCacheSize(), 128, 2000, 2000, 1);
        } else {
            return new com.facebook.imagepipeline.cache.MemoryCacheParams(computeMaxCacheSize(), 128, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
        }
    }

    // 16 MB below 32 MB of memory class, 32 MB below 64 MB, else a quarter of the memory class
    private int computeMaxCacheSize() {
        // The memory class is in megabytes. For example, 48 gives 50331648 bytes, which lies
        // between the bounds and yields 33554432; 256 gives 268435456 and yields 67108864.
        int maxMemory = Math.min(this.activityManager.getMemoryClass() * 1048576, Integer.MAX_VALUE);
        if (maxMemory < 33554432) {
            return 16777216;
        }
        if (maxMemory < 67108864) {
            return 33554432;
        }
        return maxMemory / 4;
    }

    @Override
    public Object get() {
        return createParams();
    }
}
