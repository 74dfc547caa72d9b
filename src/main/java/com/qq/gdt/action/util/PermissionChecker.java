/*
 * Checks that the app holds the internet and network-state permissions, logging each missing one;
 * answers false if any is absent.
 */
package com.qq.gdt.action.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.dataeye.tracking.sdk.core.Logger;

public class PermissionChecker {

    private static final String[] REQUIRED = {Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE};

    public static boolean isGranted(Context context) {
        boolean granted = true;
        // No early exit: every missing permission gets its own log line, not just the first.
        for (String permission : REQUIRED) {
            if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                Logger.error("GDTAction缺少权限：" + permission);
                granted = false;
            }
        }
        return granted;
    }
}
