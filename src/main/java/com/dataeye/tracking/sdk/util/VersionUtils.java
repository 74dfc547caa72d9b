/*
 * Reads the running app's version code, version name, package name and a digest of its signing
 * certificate. Each lookup returns an empty string when it fails.
 */
package com.dataeye.tracking.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dataeye.tracking.codec.Codec;

import java.security.MessageDigest;

public class VersionUtils {

    private static PackageInfo getPackageInfo(Context context, int flags) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
    }

    public static String getVersionCode(Context context) {
        try {
            // Appending "" turns the int code into text, so 42 becomes "42".
            return getPackageInfo(context, 0).versionCode + "";
        } catch (Exception e) {
            return "";
        }
    }

    public static String getVersionName(Context context) {
        try {
            String name = getPackageInfo(context, 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    // 签名证书的md5
    public static String getAppSign(Context context) {
        try {
            PackageInfo info = getPackageInfo(context, PackageManager.GET_SIGNATURES);
            // With no signature there is nothing to hash, so an empty string is returned.
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            // Only the first certificate is hashed. Its 16-byte MD5 digest is turned into a string
            // by Codec.encode.
            return Codec.encode(MessageDigest.getInstance("MD5").digest(info.signatures[0].toByteArray()));
        } catch (Exception e) {
            return "";
        }
    }
}
