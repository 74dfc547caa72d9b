package com.dataeye.tracking.codec;

public class Codec {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    // 小写十六进制
    public static String encode(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(out);
    }

    public static String toHexString(byte[] bytes) {
        return encode(bytes);
    }

    /**
     * ROT47 over the printable ASCII range, other chars unchanged: applying it twice gives the
     * text back, and the result stays valid text.
     */
    public static String convert(String str) {
        if (str == null) {
            return null;
        }
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] >= '!' && chars[i] <= '~') {
                chars[i] = (char) ('!' + (chars[i] - '!' + 47) % 94);
            }
        }
        return new String(chars);
    }
}
