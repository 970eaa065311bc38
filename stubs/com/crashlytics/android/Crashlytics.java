// Stand-in for the Crashlytics library (com.crashlytics.sdk.android:crashlytics, not served by the registry):
// the two static calls the app makes, written to the Android log instead of a crash-report server.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.e(TAG, "non-fatal: " + throwable, throwable);
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }
}
