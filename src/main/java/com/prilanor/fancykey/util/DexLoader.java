/*
 * Tracks loading of the APK's secondary dex. The SHA1 digest that the APK manifest lists for
 * classes2.dex is compared with a copy in preferences named after the version name, and
 * saveDexDigest writes that copy. waitForDexLoading shows DexLoadingActivity, then polls
 * isDexUpToDate every 100 ms until the two match or a time limit passes. An APK whose manifest
 * gives no digest counts as up to date, so waiting ends at once.
 */
package com.prilanor.fancykey.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.prilanor.fancykey.DexLoadingActivity;
import com.prilanor.fancykey.FancyKeyApplication;

import java.util.jar.Attributes;
import java.util.jar.JarFile;

public class DexLoader {
    public static boolean isMiniProcess() {
        // StringUtils.contains returns false for a null process name, so an unknown name never
        // counts as the mini process.
        boolean isMini = org.apache.commons.lang3.StringUtils.contains(SystemUtils.getCurrentProcessName(FancyKeyApplication.getContext()), ":mini");
        if (isMini) {
            com.orhanobut.logger.Logger.d("loadDex", ":mini start!");
        }
        return isMini;
    }

    public static boolean isUpgradeProcess() {
        boolean isUpgradeProcess = org.apache.commons.lang3.StringUtils.contains(SystemUtils.getCurrentProcessName(FancyKeyApplication.getContext()), ":upgrade");
        if (isUpgradeProcess) {
            com.orhanobut.logger.Logger.d("loadDex", ":upgrade start!");
        }
        return isUpgradeProcess;
    }

    public static void waitForDexLoading() {
        Context appContext = FancyKeyApplication.getContext();
        Intent intentDialog = new Intent();
        intentDialog.setComponent(new ComponentName(AppUtils.getPackageInfo(appContext).packageName, DexLoadingActivity.class.getName()));
        intentDialog.addFlags(268435456);
        appContext.startActivity(intentDialog);
        long time = System.currentTimeMillis();
        // The limit is 10 seconds on API level 12 and later, 20 seconds below it.
        long timeOut = 20000;
        if (Build.VERSION.SDK_INT >= 12) {
            timeOut = 10000;
        }
        while (!isDexUpToDate()) {
            try {
                long end = System.currentTimeMillis();
                com.orhanobut.logger.Logger.d("loadDex", "wait ms :" + (end - time));
                if (end - time >= timeOut) {
                    // Returns after the limit even when the digests never matched; the caller gets
                    // no sign of the timeout.
                    return;
                }
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt is only logged; the loop keeps polling until a match or the limit.
                com.orhanobut.logger.Logger.e(e.getLocalizedMessage());
            }
        }
    }

    public static boolean isDexUpToDate() {
        Context context = FancyKeyApplication.getContext();
        String dexDigest = readDexDigest(context);
        if (dexDigest == null) {
            return true;
        }
        String packageVersion = AppUtils.getPackageInfo(context).versionName;
        // The preferences file is named after the current version name, so a digest saved under an
        // older version is not read here; an absent key reads as "".
        return org.apache.commons.lang3.StringUtils.equals((CharSequence) dexDigest, (CharSequence) context.getSharedPreferences(packageVersion, 4).getString("dex2-SHA1-Digest", ""));
    }

    public static void saveDexDigest(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(AppUtils.getPackageInfo(context).versionName, 4);
        if (readDexDigest(context) != null) {
            // Nothing is written when the manifest has no digest, the case isDexUpToDate already
            // treats as up to date.
            sharedPreferences.edit().putString("dex2-SHA1-Digest", readDexDigest(context)).commit();
        }
    }

    public static String readDexDigest(Context context) {
        String sha1sum = null;
        JarFile jar = null;
        try {
            jar = new JarFile(context.getApplicationInfo().sourceDir);
            // The manifest maps entry names to their attributes; an APK without a classes2.dex
            // entry leaves the result null.
            Attributes attributes = (Attributes) jar.getManifest().getEntries().get("classes2.dex");
            if (attributes != null) {
                sha1sum = attributes.getValue("SHA1-Digest");
            }
        } catch (Exception e) {
            com.orhanobut.logger.Logger.e(e.getLocalizedMessage());
        } finally {
            if (jar != null) {
                try {
                    jar.close();
                } catch (Exception e) {
                    com.orhanobut.logger.Logger.e(e.getLocalizedMessage());
                }
            }
        }
        return sha1sum;
    }
}
