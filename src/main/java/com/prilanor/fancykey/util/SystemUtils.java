/*
 * Helpers that read device state through Android resources and system services, and that log
 * errors. The dp, px and sp conversions and the two keyboard checks read
 * FancyKeyApplication.getAppContext(); the other lookups use the context passed in. They cover
 * screen size, orientation and layout direction, the density bucket, package and process lookups,
 * date arithmetic, the time zone offset, ordering files by age and error reporting. No state is
 * kept between calls; exceptions and non-fatal messages go both to the logger and to Crashlytics.
 */
package com.prilanor.fancykey.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.crashlytics.android.Crashlytics;
import com.orhanobut.logger.Logger;
import com.prilanor.fancykey.FancyKeyApplication;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

public class SystemUtils {

    /**
     * Looked up on each call rather than cached.
     */
    private static DisplayMetrics displayMetrics() {
        return FancyKeyApplication.getAppContext().getResources().getDisplayMetrics();
    }

    /**
     * Adding 0.5 before the int cast rounds positive values to the nearest pixel: at density 2.75,
     * 10 dp is 27.5, and 27.5 + 0.5 gives 28 px.
     */
    public static int dpToPx(float dp) {
        return (int) (dp * displayMetrics().density + 0.5f);
    }

    /**
     * Same rounding in the other direction: 28 px at density 2.75 is 10.18, and 10.18 + 0.5 gives
     * 10 dp.
     */
    public static int pxToDp(int px) {
        return (int) (px / displayMetrics().density + 0.5f);
    }

    /**
     * Uses scaledDensity, which includes the user's font scale, and keeps the fraction, so the
     * result fits text sizes.
     */
    public static float pxToSp(float px) {
        return px / displayMetrics().scaledDensity;
    }

    /**
     * The size of the area that the resources report, which can leave out system bars.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Full display height, including system bars (API 17+).
     */
    public static int getRealScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics exists only from API 17; before that, getMetrics is the only source, and
        // its height can leave out system bars.
        if (Build.VERSION.SDK_INT >= 17) {
            windowManager.getDefaultDisplay().getRealMetrics(metrics);
        } else {
            windowManager.getDefaultDisplay().getMetrics(metrics);
        }
        return metrics.heightPixels;
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isRtl(Context context) {
        // getLayoutDirection exists only from API 17, and the && skips the call on older devices,
        // which are always treated as left-to-right.
        return Build.VERSION.SDK_INT >= 17
                && context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Density bucket name used in resource file names and the cloud "dpi" column.
     */
    public static String getDensityName(Context context) {
        // Each constant is an upper bound: up to 160 is mdpi, 240 hdpi, 320 xhdpi, 480 xxhdpi, and
        // anything above is xxxhdpi. For example, 420 dpi gives xxhdpi, and 213 dpi gives hdpi.
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        if (dpi <= DisplayMetrics.DENSITY_MEDIUM) {
            return "mdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_HIGH) {
            return "hdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_XHIGH) {
            return "xhdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_XXHIGH) {
            return "xxhdpi";
        }
        return "xxxhdpi";
    }

    /**
     * True when this app's keyboard is enabled in the system settings.
     */
    public static boolean isImeEnabled() {
        Context context = FancyKeyApplication.getAppContext();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Matches on the package alone, so any input method declared in this package counts.
        for (InputMethodInfo info : imm.getEnabledInputMethodList()) {
            if (context.getPackageName().equals(info.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when this app's keyboard is the selected input method.
     */
    public static boolean isImeDefault() {
        Context context = FancyKeyApplication.getAppContext();
        // The setting holds a flattened "package/class" component name; a null or unparsable value
        // counts as not selected.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        ComponentName component = id != null ? ComponentName.unflattenFromString(id) : null;
        return component != null && context.getPackageName().equals(component.getPackageName());
    }

    public static PackageInfo getPackageInfo(Context context) {
        return AppUtils.getPackageInfo(context);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flags 0 ask only for the basic info; a missing package makes the lookup throw
            // NameNotFoundException.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getCurrentProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The list can be null, and the method returns null when no entry has this process's pid.
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        return null;
    }

    /**
     * Whole days from one yyyyMMdd date to another; 0 when either can't be read.
     */
    public static long daysBetween(String from, String to) {
        // Both dates are parsed in the default time zone. Dividing by a day of milliseconds and
        // rounding absorbs a clock change: two days that span 49 hours give 2.04, which rounds to
        // 2. The result is negative when to comes before from.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        try {
            long diff = format.parse(to).getTime() - format.parse(from).getTime();
            return Math.round(diff / (24 * 3600 * 1000.0));
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * The current offset of the default time zone as "GMT+hh:mm".
     */
    public static String getGmtOffsetString() {
        // getOffset at the current instant includes daylight saving. Abs is taken before the
        // division and remainder so that both stay positive: -210 minutes becomes '-' and 210,
        // giving "GMT-03:30", and 330 gives "GMT+05:30".
        int offsetMinutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        char sign = offsetMinutes < 0 ? '-' : '+';
        offsetMinutes = Math.abs(offsetMinutes);
        return String.format("GMT%c%02d:%02d", sign, offsetMinutes / 60, offsetMinutes % 60);
    }

    /**
     * Oldest first.
     */
    public static List<File> sortFilesByModifiedTime(File[] files) {
        // Copied into an ArrayList because a list from Arrays.asList writes through to the
        // caller's array, so sorting it in place would reorder that array.
        List<File> list = new ArrayList<>(Arrays.asList(files));
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                long t1 = f1.lastModified();
                long t2 = f2.lastModified();
                // Compares the values instead of subtracting them, because the long difference
                // cast to int could overflow or flip sign. Files whose lastModified is 0 sort
                // first.
                return t1 < t2 ? -1 : (t1 == t2 ? 0 : 1);
            }
        });
        return list;
    }

    public static void logError(String message) {
        // String.valueOf turns a null message into "null", so the logger always gets a string.
        Logger.e(String.valueOf(message));
    }

    public static void logException(Throwable e) {
        // Only the message goes to the local log; Crashlytics gets the whole throwable with its
        // stack trace.
        Logger.e("e: " + e.getLocalizedMessage());
        Crashlytics.logException(e);
    }

    /**
     * Reports a message to Crashlytics as a non-fatal issue.
     */
    public static void recordNonFatal(String message) {
        Logger.e(String.valueOf(message));
        // A new Exception gives the report a stack trace that leads back to the caller of this
        // method.
        Crashlytics.logException(new Exception(message));
    }
}
