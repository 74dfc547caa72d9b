/*
 * Thin static wrapper over StatsAgent: a session id stamped by startSession is attached to every
 * tracked event, flush forwards buffered data, and reportUserActive gathers user, app and
 * placeholder location details for an activity report. Events tracked before startSession carry a
 * null id prefix.
 */
package com.fentenix.utils;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.fentenix.log.Logger;
import com.fentenix.stats.core.StatsAgent;
import com.fentenix.stats.model.AppInfo;
import com.fentenix.stats.model.LocationInfo;
import com.fentenix.stats.model.UserInfo;

import java.util.Map;

public final class StatsReporter {
    private static String sessionId = null;

    public static void startSession() {
        // The id is the start time in milliseconds, written as decimal text.
        sessionId = System.currentTimeMillis() + "";
    }

    public static void trackWithParams(String eventName, Map params) {
        // Java string concatenation turns a null sessionId into the text null, so before any
        // session starts the id becomes null_0_27_1.
        StatsAgent.trackEvent(eventName, sessionId + "_0_27_1", params);
    }

    public static void track(String eventName) {
        trackWithParams(eventName, null);
    }

    public static void endSession() {
        sessionId = "";
    }

    /**
     * 上报数据
     */
    public static void flush() {
        StatsAgent.flush();
    }

    public static void reportUserActive(Activity triggeringActivity, String versionParam, String versionName,
                                        String source, String phoneNumber, String balance, int playerGender) {
        UserInfo playerInfo = new UserInfo(versionParam, versionName, source,
                phoneNumber, balance, playerGender);
        PackageManager packageManager = triggeringActivity.getPackageManager();
        AppInfo appInfo = null;
        String url = "https://data.stats.example/useractive";
        String backupUrl = "https://collect.stats.example/useractive";
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(triggeringActivity.getPackageName(), PackageManager.GET_META_DATA);
            // Manifest meta-data keys STATS_ACTIVE_URL and STATS_ACTIVE_BACKUP_URL override the
            // two default endpoints when present.
            if (applicationInfo.metaData != null) {
                url = applicationInfo.metaData.getString("STATS_ACTIVE_URL", url);
                backupUrl = applicationInfo.metaData.getString("STATS_ACTIVE_BACKUP_URL", backupUrl);
            }
            PackageInfo packageInfo = packageManager.getPackageInfo(triggeringActivity.getPackageName(), 0);
            String installTime = "";
            // firstInstallTime is read only above FROYO, so older devices send an empty install
            // time.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                installTime = packageInfo.firstInstallTime + "";
            }
            appInfo = new AppInfo(packageManager.getApplicationLabel(applicationInfo).toString(), applicationInfo.packageName, packageInfo.versionCode + "",
                    installTime, "");
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package leaves appInfo null, and the report is still sent with it.
            e.printStackTrace();
            Logger.warn("PayLog", "statistics package name not found");
        }
        // Location is not collected; every field is sent as N/A.
        LocationInfo locationInfo = new LocationInfo("N/A",
                "N/A", "N/A", "N/A", "N/A", "N/A");
        StatsAgent.reportActive(triggeringActivity, null, playerInfo, appInfo, locationInfo,
                url, backupUrl, false);
    }
}
