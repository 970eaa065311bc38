/*
 * Opens the app's page on one of three social networks chosen by a type code and reports the
 * outcome through a Callback. One shared instance holds the Activity from the latest getInstance
 * call and launches every intent through it. Each network first tries its installed app through an
 * explicit component, otherwise it sends a web address to whatever handles it.
 */
package com.prilanor.fancykey.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.prilanor.fancykey.R;

public class SocialLinker {

    /**
     * onSuccess only means an activity was started without an exception; it says nothing of
     * whether the page was reached.
     */
    public interface Callback {
        void onSuccess(int type);
        void onResult(int type, int state); // state 0 - no activity ; state 1 - fail
    }

    /**
     * When null, each open skips launching and reports state 0.
     */
    private Activity activity;

    /**
     * The activity passed to the latest getInstance call is kept and used for later calls.
     */
    private static SocialLinker instance;

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized SocialLinker getInstance(@NonNull Activity activity) {
        if (instance == null) {
            instance = new SocialLinker(activity);
        } else {
            instance.activity = activity;
        }
        return instance;
    }

    private SocialLinker(Activity activity) {
        this.activity = activity;
    }

    // type: 0 - Facebook, 1 - Instagram, 2 - Twitter
    public void openSocial(int type, Callback callback) {
        // Codes outside 0 to 2 do nothing and never call the callback.
        switch (type) {
            case 0:
                openFacebook(callback);
                break;
            case 1:
                openInstagram(callback);
                break;
            case 2:
                openTwitter(callback);
                break;
            default:
                break;
        }
    }

    private void openFacebook(Callback callback) {
        try {
            // The activity is checked before ShareUtils is called, so no installed-app check is
            // made without one.
            if (activity != null && ShareUtils.isFacebookInstalled(activity)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                String uriString = "fb://page/FACEBOOK_PAGE_ID";
                intent.setData(Uri.parse(uriString));
                // The explicit component sends the fb: address only to the Facebook app's URI
                // handler and not to any other app.
                intent.setComponent(new ComponentName("com.facebook.katana", "com.facebook.katana.IntentUriHandler"));
                // Each network uses its own request code (5427, 5428, 5429), so results can be
                // told apart when they return.
                activity.startActivityForResult(intent, 5427);
                if (callback != null)
                    callback.onSuccess(0);
            } else if (activity != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://facebook.example/examplepage"));
                activity.startActivityForResult(intent, 5427);
                if (callback != null)
                    callback.onSuccess(0);
            } else {
                if (callback != null)
                    callback.onResult(0, 0);
            }
        } catch (Exception e) {
            // Any exception from the branches above, such as no activity matching the intent,
            // shows a toast and reports state 1.
            ToastUtils.showToast(activity, activity.getString(R.string.app_not_installed, "Facebook"));
            if (callback != null)
                callback.onResult(0, 1);
        }
    }

    private void openTwitter(Callback callback) {
        try {
            if (activity != null && ShareUtils.isTwitterInstalled(activity)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://twitter.example/examplepage"));
                intent.setComponent(new ComponentName("com.twitter.android",
                        "com.twitter.android.UrlInterpreterActivity"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivityForResult(intent, 5428);
                if (callback != null)
                    callback.onSuccess(2);
            } else if (activity != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://twitter.example/examplepage"));
                activity.startActivityForResult(intent, 5428);
                if (callback != null)
                    callback.onSuccess(2);
            } else {
                if (callback != null)
                    callback.onResult(2, 0);
            }
        } catch (Exception e) {
            ToastUtils.showToast(activity, activity.getString(R.string.app_not_installed, "Twitter"));
            if (callback != null)
                callback.onResult(2, 1);
        }
    }

    private void openInstagram(Callback callback) {
        try {
            if (activity != null && ShareUtils.isInstagramInstalled(activity)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // This address is used only on the installed-app path; the fallback below opens a
                // different one.
                intent.setData(Uri.parse("http://instagram.example/_uid/INSTAGRAM_USER_ID"));
                intent.setComponent(new ComponentName("com.instagram.android",
                        "com.instagram.android.activity.UrlHandlerActivity"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivityForResult(intent, 5429);
                if (callback != null)
                    callback.onSuccess(1);
            } else if (activity != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://instagram.example/examplepage"));
                activity.startActivityForResult(intent, 5429);
                if (callback != null)
                    callback.onSuccess(1);
            } else {
                if (callback != null)
                    callback.onResult(1, 0);
            }
        } catch (Exception e) {
            ToastUtils.showToast(activity, activity.getString(R.string.app_not_installed, "Instagram"));
            if (callback != null)
                callback.onResult(1, 1);
        }
    }
}
