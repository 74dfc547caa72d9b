package com.calrarex.pay.core;

import android.util.Log;

import java.text.DecimalFormat;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static void printLog(boolean on, String tag, String msg) {
        if (on) {
            Log.d(tag, msg + "");
        }
    }

    /**
     * 半角转全角，TextView中英文混排时换行才整齐
     */
    public static String toDBC(String input) {
        if (input == null) {
            return "";
        }
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 32) {
                c[i] = (char) 12288;
            } else if (c[i] > 32 && c[i] < 127) {
                c[i] = (char) (c[i] + 65248);
            }
        }
        return new String(c);
    }

    public static String FormatFileSize(long bytes) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (bytes < 1024) {
            return bytes + "B";
        } else if (bytes < 1024 * 1024) {
            return df.format(bytes / 1024.0) + "K";
        } else if (bytes < 1024 * 1024 * 1024) {
            return df.format(bytes / (1024.0 * 1024)) + "M";
        }
        return df.format(bytes / (1024.0 * 1024 * 1024)) + "G";
    }

    public static String getNameNoExt(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static String getFileName(String url) {
        if (isEmpty(url)) {
            return "";
        }
        int end = url.length();
        int q = url.indexOf('?');
        if (q >= 0) {
            end = q;
        }
        String s = url.substring(0, end);
        return s.substring(s.lastIndexOf('/') + 1);
    }
}
