package com.taltevel.ads.internal.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.taltevel.ads.internal.cache.CacheManager;
import com.taltevel.ads.internal.update.Updater;

/**
 * App and device helpers of the SDK.
 */
public final class AppUtils {

    private AppUtils() {
    }

    /** Nothing to prepare: the helpers read everything when called. */
    public static void init() {
    }

    /** 0 when the package can't be read. */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** Checks for an update again whenever the device gets a connection. */
    public static void registerNetworkReceiver(Context context) {
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
                if (info != null && info.isConnected()) {
                    Updater.update(context, CacheManager.get(context).getUpdateUrl());
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
