/*
 * MD5 helpers: a hex digest of a UTF-8 string, and a request signature made from sorted parameters
 * and the app private key.
 */
package com.calrarex.pay.core;

import com.calrarex.pay.pa.business.PPayCenter;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

public class MD5Utils {

    public static String stringToMD5(String src) {
        try {
            // The output is 32 lowercase hex characters, two per digest byte.
            byte[] hash = MessageDigest.getInstance("MD5").digest(src.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Wrapped as unchecked, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    /**
     * md5 of "k1=v1&k2=v2&...&key=PA_APP_PRIVATE_KEY": keys in ascending order, null values and
     * "sign" itself left out.
     */
    public static String getAccountSign(Map<String, String> args) {
        StringBuilder sb = new StringBuilder();
        // TreeMap sorts the keys in natural String order, which is case-sensitive. For example,
        // {b=2, a=1, sign=x} becomes "a=1&b=2&key=K". Values are not URL-encoded, and a null key
        // throws here.
        for (Map.Entry<String, String> e : new TreeMap<String, String>(args).entrySet()) {
            if (e.getValue() == null || "sign".equals(e.getKey())) {
                continue;
            }
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        String key = PPayCenter.getAppPrivateKey();
        // With no private key set, the string ends with "key=" followed by nothing.
        sb.append("key=").append(key == null ? "" : key);
        return stringToMD5(sb.toString());
    }
}
