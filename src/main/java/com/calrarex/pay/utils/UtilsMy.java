/*
 * Static helpers: a per-second speed label and recursive file deletion.
 */
package com.calrarex.pay.utils;

import com.calrarex.pay.core.StringUtils;

import java.io.File;

public class UtilsMy {

    public static String FormatFileSizeForSpeed(long bytesPerSecond) {
        return StringUtils.FormatFileSize(bytesPerSecond) + "/s";
    }

    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // Children go first because File.delete removes only empty directories. Their results are
        // ignored, and only the top file's delete is returned.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return file.delete();
    }
}
