/*
 * Wraps one static SharedPreferences file named from an app id and opened lazily by the first get
 * or put. Both overload sets share that field, so the appId argument only takes effect on the call
 * that opens the file; after that, every call reads and writes the same file. Read failures return
 * the supplied default, and write failures return false.
 */
package com.dataeye.tracking.sdk.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.dataeye.tracking.sdk.internal.AppInfo;

public class SpManager {

    private static SharedPreferences prefs = null;

    public static void init(Context context) {

        try {

            // Example: an app id of "abc" opens "dc.tracking.abc.preferences" in private mode; on
            // failure prefs stays null and the callers below fall back.
            prefs = context.getApplicationContext().getSharedPreferences(String.format("dc.tracking.%1$s.preferences", AppInfo.getAppId(context)), Context.MODE_PRIVATE);

        } catch (Exception e) {
            Logger.log("SpManager init failure!");
        }
    }

    public static String getString(Context context, String key, String defaultVlaue) {

        try {

            if (prefs == null) {
                init(context);
            }

            // A null value here means init caught an error, so the default is returned without
            // touching storage.
            if (prefs == null) {
                // 初始化失败
                return defaultVlaue;
            }

            return prefs.getString(key, defaultVlaue);

        } catch (Exception e) {

            Logger.log("Get SharedPreferences Info , error" + e.getMessage(), e);

        }

        return defaultVlaue;
    }

    public static boolean putString(Context context, String key, String value) {

        try {

            if (prefs == null) {
                init(context);
            }

            if (prefs == null) {
                // 初始化失败
                return true;
            }

            SharedPreferences.Editor editor = prefs.edit();

            editor.putString(key, value);
            // commit writes synchronously before returning.
            editor.commit();

            return true;

        } catch (Exception e) {

            Logger.log("Get SharedPreferences Info , error" + e.getMessage(), e);

        }

        return false;
    }

    // 按指定的appId初始化
    private static void init(Context context, String appId) {

        // Unlike init(Context), this does not catch errors; a failure propagates to the caller's
        // catch block, which logs it and returns the default or false.
        prefs = context.getApplicationContext().getSharedPreferences(String.format("dc.tracking.%1$s.preferences", appId), Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String appId, String key, String defaultVlaue) {

        try {

            if (prefs == null) {
                init(context, appId);
            }

            if (prefs == null) {
                // 初始化失败
                return defaultVlaue;
            }

            return prefs.getString(key, defaultVlaue);

        } catch (Exception e) {

            Logger.log("Get SharedPreferences Info , error" + e.getMessage(), e);

        }

        return defaultVlaue;
    }

    public static boolean putString(Context context, String appId, String key, String value) {

        try {

            if (prefs == null) {
                init(context, appId);
            }

            if (prefs == null) {
                // 初始化失败
                return true;
            }

            SharedPreferences.Editor editor = prefs.edit();

            editor.putString(key, value);
            editor.commit();

            return true;

        } catch (Exception e) {

            Logger.log("Get SharedPreferences Info , error" + e.getMessage(), e);

        }

        return false;
    }

}
