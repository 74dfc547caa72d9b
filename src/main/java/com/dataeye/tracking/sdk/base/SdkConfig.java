/*
 * Holds the tracking SDK's process-wide settings and session clock as static fields. init saves
 * the application context and the app and channel ids, then prepares stored preferences, the log
 * store and hosts before starting uid handling. onResume and onPause bracket a foreground session.
 * getOnlineDuration measures that session on the monotonic elapsed-time clock, so changes to the
 * wall clock do not skew it.
 */
package com.dataeye.tracking.sdk.base;

import android.content.Context;
import android.os.SystemClock;

import com.dataeye.tracking.sdk.core.HostManager;
import com.dataeye.tracking.sdk.core.LogStore;
import com.dataeye.tracking.sdk.core.SpManager;
import com.dataeye.tracking.sdk.core.UidManager;
import com.dataeye.tracking.sdk.internal.AppInfo;

public class SdkConfig {

    public static boolean initialized = false;
    public static long uploadInterval = 60 * 1000;
    public static boolean trackingEnabled = true;
    public static boolean useProxy = true;
    public static long lastUploadTime = 0;
    public static boolean skipDeviceIds = false;
    public static boolean trackOnlineEnabled = false;
    public static long lastTrackOnlineTime = 0;

    private static Context context;
    private static long sessionTime = 0; // 本次会话开始时间(秒)
    private static long resumeTime = 0;
    private static long pauseTime = 0;

    public static void init(Context ctx, String appId, String channelId) {
        // Keeps the application context rather than ctx itself, so an Activity passed in is not
        // held by this static field.
        context = ctx.getApplicationContext();
        AppInfo.appId = appId;
        AppInfo.channel = channelId;
        SpManager.init(context);
        LogStore.init(context);
        HostManager.initHosts();
        // 激活上报已要读取保存的Host
        initialized = true;
        // Set to true just before this call, so anything reached from UidManager.init already
        // reads initialized as true.
        UidManager.init(context, true);
    }

    public static Context getContext() {
        return context;
    }

    public static void onResume() {
        sessionTime = System.currentTimeMillis() / 1000;
        resumeTime = SystemClock.elapsedRealtime();
        pauseTime = 0;
    }

    public static void onPause() {
        pauseTime = SystemClock.elapsedRealtime();
    }

    // 本次会话时长(秒), 暂停后为上次会话的时长
    public static long getOnlineDuration() {
        // Before the first onResume no session exists, so the duration is 0.
        if (sessionTime == 0) {
            return 0;
        }
        // Example: resume at elapsed 5,000 ms and pause at 125,000 ms gives (125000 - 5000) / 1000
        // = 120 seconds. While not paused, the current elapsed time is the end.
        long end = pauseTime != 0 ? pauseTime : SystemClock.elapsedRealtime();
        return (end - resumeTime) / 1000;
    }

    public static long getSessionTime() {
        return sessionTime;
    }
}
