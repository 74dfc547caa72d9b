/*
 * Keeps report timestamps and intervals in a private preference file. The intervals have no setter
 * here, so the defaults apply unless a value is already stored.
 */
package com.qq.gdt.action.util;

import android.content.Context;
import android.content.SharedPreferences;

// 上次激活/启动上报的时间(毫秒)和两种上报的最小间隔
public class ActionTimestamps {

    /**
     * The L suffix forces long arithmetic: 365 days are 31,536,000,000 ms, which would overflow an
     * int.
     */
    private static final long DEFAULT_ACTIVATE_INTERVAL = 365L * 24 * 60 * 60 * 1000;
    /**
     * 30,000 ms; this product fits in an int before it is widened.
     */
    private static final long DEFAULT_START_INTERVAL = 30 * 1000;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("gdt_action_timestamps", Context.MODE_PRIVATE);
    }

    /**
     * 0 means no activation time has been stored yet.
     */
    public static long getLastActivateTime(Context context) {
        return prefs(context).getLong("last_activate_time", 0);
    }

    public static long getLastStartTime(Context context) {
        return prefs(context).getLong("last_start_time", 0);
    }

    public static long getActivateInterval(Context context) {
        return prefs(context).getLong("activate_interval", DEFAULT_ACTIVATE_INTERVAL);
    }

    public static long getStartInterval(Context context) {
        return prefs(context).getLong("start_interval", DEFAULT_START_INTERVAL);
    }

    public static void setLastActivateTime(Context context, long time) {
        // commit writes synchronously and blocks the caller until the file is saved.
        prefs(context).edit().putLong("last_activate_time", time).commit();
    }

    public static void setLastStartTime(Context context, long time) {
        prefs(context).edit().putLong("last_start_time", time).commit();
    }
}
