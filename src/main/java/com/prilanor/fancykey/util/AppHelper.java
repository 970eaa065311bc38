/*
 * Static helpers that open a store page, compose a support email and read app, display and locale
 * details for it. sendFeedbackEmail is the only caller here of the getters: it builds the subject
 * from the version name and code, and the body from the density, size, resolution and locale
 * names. Failures are logged or printed and then swallowed, so each getter falls back to a value
 * such as "", 0, "Unknown" or -1 instead of throwing.
 */
package com.prilanor.fancykey.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;

import com.orhanobut.logger.Logger;
import com.prilanor.fancykey.R;

import java.lang.reflect.Field;
import java.util.Locale;

public class AppHelper {

  public static void openAppInMarket(Context context) {
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
      // NEW_TASK is needed for startActivity to work from a non-Activity context such as the
      // application context.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);

    } catch (Exception e) {
      Logger.e("e: " + e.getLocalizedMessage());
    }
  }

  public static void openMarketPage(Context context, String packageName) {
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);

    } catch (Exception e) {
      Logger.e("e: " + e.getLocalizedMessage());
    }
  }

  public static void sendFeedbackEmail(Context context) {
    final Intent emailIntent = new Intent(Intent.ACTION_SEND);
    emailIntent.setType("plain/text");

    String[] sendTo = { "support@mail.example" };
    // Name and code are joined with a dot, so name "2.1" and code 35 give "2.1.35", the one
    // argument formatted into the subject string resource.
    String subject = String.format(context.getString(R.string.support_email_subject),
        AppHelper.getVersionName(context) + "." + AppHelper.getVersionCode(context));

    // Stays empty if any lookup in the try below throws, and the email is then still offered with
    // a blank body.
    String supportInfo = "";

    try {
      // The resolution lookup two lines down casts context to Activity, so any other Context
      // throws inside this try and leaves the body empty.
      String density = AppHelper.getScreenDensityName(context);
      String screenSize = AppHelper.getScreenSizeName(context);
      String screenResolution = AppHelper.getScreenResolution(context);
      String locale = AppHelper.getLocaleName();
      // Locale.US keeps the %s and %d formatting independent of the device language.
      supportInfo = String.format(Locale.US, "\n\n\n\n" +
              "OS Name: Android OS\n" +
              "Camera Keyboard Version: %s\n" +
              "OS Version: %s\n" +
              "Device Brand: %s\n" +
              "Screen Density: %s\n" +
              "Screen Size: %s\n" +
              "Device Resolution: %s\n" +
              "Language: %s",
          AppHelper.getVersionName(context) + "." + AppHelper.getVersionCode(context),
          Build.VERSION.RELEASE,
          Build.BRAND + " " + Build.MODEL,
          density.toLowerCase(),
          screenSize.toLowerCase(),
          screenResolution,
          locale);

    }catch (Exception e){
      Logger.e( "e: " + e.getLocalizedMessage() );
    }


    emailIntent.putExtra(Intent.EXTRA_EMAIL, sendTo);
    emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
    emailIntent.putExtra(Intent.EXTRA_TEXT, supportInfo);
    emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    try {
      // A chooser lets the user pick the mail app; if nothing can take the intent, the failure is
      // only logged.
      context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.hint_action_email)));

    } catch (Exception ex) {
      Logger.e("e: " + ex.getLocalizedMessage());
    }
  }

  public static String getVersionName(Context context) {
    String versionName = "";
    try {
      if (context != null) {
        // Returns "" when context is null or the package lookup fails, and getVersionCode returns
        // 0 in the same cases.
        versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
      }
    } catch (PackageManager.NameNotFoundException e) {
      Logger.e("e: " + e.getLocalizedMessage());
    }

    return versionName;
  }

  public static int getVersionCode(Context context) {
    int versionCode = 0;
    try {
      if (context != null) {
        versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
      }
    } catch (PackageManager.NameNotFoundException e) {
      Logger.e("e: " + e.getLocalizedMessage());
    }

    return versionCode;
  }

  public static String getScreenDensityName(Context context) {
    String densityName = "Unknown";
    if (context != null) {
      int density = context.getResources().getDisplayMetrics().densityDpi;
      // Only the exact bucket values match; a device at 420 dpi, or at the low-density bucket,
      // reports "Unknown".
      switch (density) {
        case DisplayMetrics.DENSITY_MEDIUM:
          densityName = "MDPI";
          break;
        case DisplayMetrics.DENSITY_HIGH:
          densityName = "HDPI";
          break;
        case DisplayMetrics.DENSITY_XHIGH:
          densityName = "XHDPI";
          break;
        case DisplayMetrics.DENSITY_XXHIGH:
          densityName = "XXHDPI";
          break;
        case DisplayMetrics.DENSITY_XXXHIGH:
          densityName = "XXXHDPI";
          break;
      }
    }

    return densityName;
  }

  public static String getScreenSizeName(Context context) {
    String sizeName = "Unknown";

    if (context != null) {
      // The mask keeps only the size bits of screenLayout; extra-large and undefined sizes have no
      // case and report "Unknown".
      int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
      switch (size) {
        case Configuration.SCREENLAYOUT_SIZE_SMALL:
          sizeName = "Small screen";
          break;
        case Configuration.SCREENLAYOUT_SIZE_NORMAL:
          sizeName = "Normal screen";
          break;
        case Configuration.SCREENLAYOUT_SIZE_LARGE:
          sizeName = "Large screen";
          break;
      }
    }

    return sizeName;
  }

  public static String getScreenResolution(Context context) {
    // Requires an Activity context; the result is the default display's pixel size as
    // width*height, for example "1080*1920".
    DisplayMetrics metrics = new DisplayMetrics();
    ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
    int width = metrics.widthPixels;
    int height = metrics.heightPixels;
    return String.format("%d*%d", width, height);
  }

  public static String getLocaleName(){
    String country = Locale.getDefault().getCountry();
    // Joins language and country with a hyphen, for example "en-US"; a locale with no country
    // gives "en-".
    return String.format("%s-%s", Locale.getDefault().getLanguage(), country);
  }

  public static int getStatusBarHeight(Context context){
    int statusHeight = -1;
    try{
      // Finds the platform's internal status bar height resource id by reflection and resolves it
      // to pixels; any failure along the way, such as a missing class or field, leaves -1.
      Class<?> clazz = Class.forName("com.android.internal.R$dimen");
      Object obj = clazz.newInstance();
      Field field = clazz.getField("status_bar_height");
      int temp = Integer.parseInt(field.get(obj).toString());
      statusHeight = context.getResources().getDimensionPixelSize(temp);
    }catch(Exception e){
      e.printStackTrace();
    }
    return statusHeight;
  }
}
