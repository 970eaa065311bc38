/*
 * Closes resources without throwing, runs a task at most once per stored flag (optionally once per
 * app version), checks whether a timestamp falls within an interval, and returns the app's private
 * cache folder. The two once-only helpers share the flags kept in UsageDataStore.
 */
package com.prilanor.fancykey.util;

import com.prilanor.fancykey.UsageDataStore;
import com.prilanor.fancykey.FancyKeyApplication;
import com.prilanor.fancykey.common.Task;

import java.io.Closeable;
import java.io.File;

public class CacheUtils {
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // A failed close is only logged and never rethrown.
                com.orhanobut.logger.Logger.e(e.getLocalizedMessage());
            }
        }
    }

    public static void runOnce(String prefKey, Task callback) {
        if (!UsageDataStore.getInstance().getFlag(prefKey)) {
            // The flag is set only after the task returns, so a task that throws runs again on the
            // next call.
            callback.execute();
            UsageDataStore.getInstance().setFlag(prefKey);
        }
    }

    public static void runOncePerVersion(String prefKey, Task callback) {
        // The version name is appended with no separator, so each new version name gives a fresh
        // flag and the task runs once more.
        prefKey = new StringBuilder(String.valueOf(prefKey)).append(AppUtils.getAppVersionName()).toString();
        if (!UsageDataStore.getInstance().getFlag(prefKey)) {
            callback.execute();
            UsageDataStore.getInstance().setFlag(prefKey);
        }
    }

    public static boolean isRecent(long queryTime, int interval) {
        // True when fewer than interval milliseconds have passed; e.g. a queryTime 3000 ms ago
        // with interval 5000 gives true.
        return System.currentTimeMillis() - queryTime < ((long) interval);
    }

    public static String cacheDir() {
        File file = new File(new StringBuilder(String.valueOf(FancyKeyApplication.getContext().getFilesDir())).append(File.separator).append("cache").toString());
        if (!file.exists()) {
            file.mkdir();
        }
        return file.getAbsolutePath();
    }
}
