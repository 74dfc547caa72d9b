/*
 * Writes a warning through Android's Log under the caller's own tag.
 */
package com.fentenix.log;

import android.util.Log;

public class Logger {

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
