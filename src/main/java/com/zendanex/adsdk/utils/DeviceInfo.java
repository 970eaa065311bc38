package com.zendanex.adsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.zendanex.adsdk.ad.UrlLoadTask;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Device and app values sent with ad requests. The advertising id is read once in the background
 * and served from memory.
 */
public final class DeviceInfo {
    private static String appVersion;
    private static String netOp;
    private static volatile String gaid;
    private static boolean gaidRequested;

    private DeviceInfo() {
    }

    public static String getAppVersion(Context context) {
        if (appVersion == null) {
            try {
                appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                appVersion = "";
            }
        }
        return appVersion;
    }

    /** The app is known to the ad server by its package name. */
    public static String getAppKey(Context context) {
        return context.getPackageName();
    }

    /** An id made once per install and kept in the SDK's preferences. */
    public static String getDuid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("adsdk", Context.MODE_PRIVATE);
        String duid = prefs.getString("duid", null);
        if (duid == null) {
            duid = UUID.randomUUID().toString();
            prefs.edit().putString("duid", duid).apply();
        }
        return duid;
    }

    public static String getLang() {
        return Locale.getDefault().getLanguage();
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The SIM's country, else the locale's. */
    public static String getCountry(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm != null ? tm.getSimCountryIso() : null;
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return country.toUpperCase(Locale.US);
    }

    public static String getNetOp(Context context) {
        if (netOp == null) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            netOp = tm != null ? tm.getNetworkOperatorName() : "";
        }
        return netOp;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * The advertising id, or null until it has been read. The first call starts the read on the
     * worker thread, because Play services must not be asked on the main thread.
     */
    public static String getGaid(final Context context) {
        synchronized (DeviceInfo.class) {
            if (gaid == null && !gaidRequested) {
                gaidRequested = true;
                final Context appContext = context.getApplicationContext();
                ThreadHelper.workerHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            gaid = AdvertisingIdClient.getAdvertisingIdInfo(appContext).getId();
                        } catch (Exception e) {
                            if (DebugLog.isEnabled()) {
                                DebugLog.log("advertising id not available: " + e);
                            }
                        }
                    }
                });
            }
        }
        return gaid;
    }

    /** "WIFI", "MOBILE", ... for the active connection, or null without one. */
    public static String getNetwork(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null ? info.getTypeName() : null;
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    /**
     * The request's check value: lowercase hex MD5 of the request json, start, limit and app key.
     */
    public static String buildVs(Context context, String json, int start, int limit) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest((json + start + limit + getAppKey(context)).getBytes("UTF-8"));
            StringBuilder buf = new StringBuilder();
            for (byte b : digest) {
                buf.append(String.format("%02x", b & 0xFF));
            }
            return buf.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Stand-in: the ad server can't be reached; answers with no ad.
     * Would follow the ad url's redirects to its final url; the url is returned as given.
     */
    public static String fetchUrl(String url, Context context, boolean followed, Map<String, String> params,
                                  Set<String> visitedUrls, UrlLoadTask task, long startTime, int depth,
                                  String acceptLang) {
        return url;
    }

    /** Forgets the values read once per run, so the next request reads them again. */
    public static void reset() {
        appVersion = null;
        netOp = null;
    }
}
