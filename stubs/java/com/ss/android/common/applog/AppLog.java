package com.ss.android.common.applog;

/**
 * Stand-in for AppLog of the Toutiao (ByteDance) app-log SDK (com.ss.android.common.applog),
 * which no registry serves. It records the user id it is given.
 */
public class AppLog {

    public static String userUniqueID;

    public static void setUserUniqueID(String id) {
        userUniqueID = id;
    }
}
