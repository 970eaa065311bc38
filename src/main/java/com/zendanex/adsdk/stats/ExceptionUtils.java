package com.zendanex.adsdk.stats;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Exception text for the SDK's error logs.
 */
public final class ExceptionUtils {
    private static Context appContext;

    private ExceptionUtils() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /** The full stack trace as text. */
    public static String stackTrace(Exception e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
