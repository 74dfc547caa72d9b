/*
 * Creates a directory and any missing parents.
 */
package com.calrarex.pay.utils;

import java.io.File;

public class FileUtil {

    public static boolean makeDirs(String dirPath) {
        if (dirPath == null || dirPath.length() == 0) {
            return false;
        }
        File dir = new File(dirPath);
        // Checked first because mkdirs returns false when the directory already exists.
        return dir.isDirectory() || dir.mkdirs();
    }
}
