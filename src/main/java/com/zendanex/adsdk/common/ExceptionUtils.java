package com.zendanex.adsdk.common;

/**
 * Text of exceptions for error messages.
 */
public final class ExceptionUtils {

    private ExceptionUtils() {
    }

    /** Exception class and message, e.g. "java.lang.NullPointerException: x is null". */
    public static String describe(Exception e) {
        return String.valueOf(e);
    }
}
