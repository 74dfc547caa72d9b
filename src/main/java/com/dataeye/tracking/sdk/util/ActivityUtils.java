/*
 * Checks whether an Activity is still usable or focused, and whether external storage is mounted
 * and the write permission is granted.
 */
package com.dataeye.tracking.sdk.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

public class ActivityUtils {

    public static boolean isActivityValid(Activity activity) {
        if (activity.isFinishing()) {
            return false;
        }
        // isDestroyed exists only from API 17, so older devices rely on the isFinishing check
        // alone.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed();
    }

    public static boolean isActivityVisible(Activity activity) {
        // hasWindowFocus is only asked once the activity passes the validity check.
        return isActivityValid(activity) && activity.hasWindowFocus();
    }

    // sd卡已挂载且有写权限
    public static boolean isStorageAvailable(Activity activity) {
        return FileUtils.isExternalStorageMounted()
                && activity.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
