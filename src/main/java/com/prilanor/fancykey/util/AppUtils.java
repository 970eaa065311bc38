/*
 * Gives static helpers that all go through the application context exposed by FancyKeyApplication:
 * package metadata, bundled asset access and the app's private data path. The asset helpers open a
 * stream and copy or decode it with Commons IO. They log any failure and close the stream in a
 * finally block, so callers get a result or a quiet fallback instead of an exception.
 * getAppVersionName builds on getPackageInfo.
 */
package com.prilanor.fancykey.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.prilanor.fancykey.FancyKeyApplication;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.InputStream;

public class AppUtils {
    /**
     * Never returns null: if the lookup of the app's own package fails, the error is logged and an
     * empty PackageInfo is returned, so its fields such as versionName stay at their defaults.
     */
    public static PackageInfo getPackageInfo(Context context) {
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(
                    context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e2) {
            com.orhanobut.logger.Logger.e(e2.getLocalizedMessage());
        }
        if (info != null) {
            return info;
        }
        info = new PackageInfo();
        return info;
    }

    /**
     * Any failure to open or copy the asset is logged and swallowed, so the caller cannot tell
     * from the return whether destFile was written.
     */
    public static void copyAssetToFile(String assetFileName, File destFile) {
        InputStream dictInputStream = null;
        try {
            dictInputStream = FancyKeyApplication.getAppContext().getAssets().open(assetFileName);
            FileUtils.copyInputStreamToFile(dictInputStream, destFile);
        } catch (Exception e) {
            SystemUtils.logException(e);
            return;
        } finally {
            CacheUtils.closeQuietly(dictInputStream);
        }

    }

    public static String readAssetText(String assetFileName) {
        InputStream dictInputStream = null;
        String str = null;
        try {
            dictInputStream = FancyKeyApplication.getAppContext().getAssets().open(assetFileName);
            // Decodes the whole asset as UTF-8; on any exception control falls through to the
            // final return of str, which is still null.
            return IOUtils.toString(dictInputStream, "UTF-8");
        } catch (Exception e) {
            SystemUtils.logException(e);
        } finally {
            CacheUtils.closeQuietly(dictInputStream);
        }
        return str;

    }
    /**
     * get current app's version name
     */
    public static String getAppVersionName() {
        Context context = FancyKeyApplication.getAppContext();

        return AppUtils.getPackageInfo(context).versionName;
    }
    public static String getDataDirectory(){
        // Builds the path by string concatenation only; the directory is not created here.
        return FancyKeyApplication.getAppContext().getFilesDir() + File.separator + "data";
    }
}
