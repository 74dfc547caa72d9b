/*
 * Static holder of app identity for reports: the ids set by SdkConfig.init, an advertising id and
 * an optional location. It also has helpers that read the app version, app name and SDK version.
 */
package com.dataeye.tracking.sdk.internal;

import android.content.Context;
import android.text.TextUtils;

import com.dataeye.tracking.sdk.util.VersionUtils;

public class AppInfo {

    public static String appId = "";
    public static String channel = "";
    public static String advertisingId = "";
    public static Location location = null;
    private static String version = null;

    public static class Location {
        public String latitude;
        public String longitude;
    }

    /**
     * The context is not used; the stored appId is returned as it is.
     */
    public static String getAppId(Context context) {
        return appId;
    }

    public static String getChannel(Context context) {
        return channel;
    }

    // setVersion给的版本, 否则为versionName
    public static String getAppVersion(Context context) {
        // Example: after setVersion(ctx, "2.1") this returns "2.1". When the stored value is null
        // or "", it falls back to the package versionName.
        return TextUtils.isEmpty(version) ? VersionUtils.getVersionName(context) : version;
    }

    public static void setVersion(Context context, String v) {
        version = v;
    }

    public static String getSdkVersion() {
        return "1.0.0";
    }

    public static String getAppName(Context context) {
        // Falls back to the package name if the label lookup throws.
        try {
            return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
        } catch (Exception e) {
            return context.getPackageName();
        }
    }
}
