package com.calrarex.pay.pa.Utile;

import android.util.Log;

public class LogUtil_ {
    private static final String TAG = "PapaSdk";

    public static void logVerbos(String msg) {
        Log.v(TAG, msg + "");
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg + "");
    }
}
