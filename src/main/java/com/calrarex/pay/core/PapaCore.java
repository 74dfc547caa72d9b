/*
 * Supplies the AES encryption and decryption used for stored preferences, and a short hash that
 * serves as the tourist password.
 */
package com.calrarex.pay.core;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Plain Java in place of the missing native library: the pref cipher (AES) and the tourist
 * password.
 */
public class PapaCore {

    private static SecretKeySpec key() throws Exception {
        // The MD5 digest is 16 bytes, so the cipher is AES-128. The key is derived the same way on
        // every call, so data encrypted earlier can always be decrypted later.
        byte[] k = MessageDigest.getInstance("MD5").digest("papasdk.pref.key".getBytes("UTF-8"));
        return new SecretKeySpec(k, "AES");
    }

    private static byte[] crypt(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, key());
            return cipher.doFinal(data);
        } catch (Exception e) {
            // Decrypting data that was not produced by nativeEncrypt usually fails on padding, and
            // that failure surfaces as an IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    public static byte[] nativeEncrypt(byte[] data) {
        return crypt(Cipher.ENCRYPT_MODE, data);
    }

    public static byte[] nativeDecrypt(byte[] data) {
        return crypt(Cipher.DECRYPT_MODE, data);
    }

    /**
     * 游客密码：同一设备同一游戏总是同一个
     */
    public static String encode(String src) {
        try {
            // src + "" turns a null input into the text null, so null always maps to the same
            // password.
            byte[] hash = MessageDigest.getInstance("MD5").digest((src + "").getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            // Takes digest bytes 4 to 11, which gives 16 hex characters, and the same input always
            // gives the same output.
            for (int i = 4; i < 12; i++) {
                sb.append(String.format("%02x", hash[i] & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
