package com.calrarex.pay.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class SystemInfoUtils {
    private static SystemInfoUtils instance;
    private Context context;

    private SystemInfoUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized SystemInfoUtils getInstance(Context context) {
        if (instance == null) {
            instance = new SystemInfoUtils(context);
        }
        return instance;
    }

    private PackageInfo packageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public int getVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.versionCode;
    }

    public String getVersionName() {
        PackageInfo info = packageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public String getVendor() {
        return Build.MANUFACTURER;
    }

    public String getMobileSystenmVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getMobileMODEL() {
        return Build.MODEL;
    }

    public static boolean isAppInstalled(Context context, String pkg) {
        if (context == null || StringUtils.isEmpty(pkg)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
