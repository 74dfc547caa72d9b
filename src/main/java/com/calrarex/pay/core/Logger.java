/*
 * Thin wrapper over android.util.Log at debug level, using the PapaSdk tag unless a tag is given.
 */
package com.calrarex.pay.core;

import android.util.Log;

public class Logger {
    private static final String TAG = "PapaSdk";

    public static void d(String msg) {
        // Appending "" turns a null message into the text null.
        Log.d(TAG, msg + "");
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg + "");
    }

    /**
     * Joins the parts with single spaces, so log("a", "b") logs "a b". A null part appears as
     * null.
     */
    public static void log(String... msgs) {
        StringBuilder sb = new StringBuilder();
        for (String m : msgs) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(m);
        }
        Log.d(TAG, sb.toString());
    }
}
