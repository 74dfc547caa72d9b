/*
 * The digest's fixed 16-byte length is what lets an appKey of any length serve as an AES key. A
 * null appKey throws from getBytes.
 */
package com.qq.gdt.action.util;

import java.security.MessageDigest;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class CipherKeyUtil {

    // AES-128密钥: appKey的md5
    public static SecretKey createSecretKey(String appKey) throws Exception {
        byte[] key = MessageDigest.getInstance("MD5").digest(appKey.getBytes("UTF-8"));
        return new SecretKeySpec(key, "AES");
    }
}
