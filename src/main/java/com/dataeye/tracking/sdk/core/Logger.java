/*
 * Writes SDK log lines to Android's Log under one fixed tag, at debug, info, warn or error level,
 * optionally with a throwable.
 */
package com.dataeye.tracking.sdk.core;

import android.text.TextUtils;
import android.util.Log;

public class Logger {

    private static final String TAG = "DCLOG";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String msg, Throwable t) {
        Log.d(TAG, msg, t);
    }

    /**
     * Joins the parts with single spaces, so log("a", "b") writes "a b".
     */
    public static void log(String... parts) {
        Log.d(TAG, TextUtils.join(" ", parts));
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void logError(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }
}
