/*
 * Wraps text in a reversible encoding. encrypt Base64-encodes the text, passes those bytes to
 * PapaCore.nativeEncrypt, Base64-encodes the result and appends the "#isEncrypted#" marker.
 * decrypt undoes these steps in reverse order, but only when the marker is present.
 */
package com.calrarex.pay.pa.Utile;

import com.calrarex.pay.core.PapaCore;
import com.calrarex.pay.core.StringUtils;

public class AESUtils {



    public static final String TAG = "AESUtils";

    public static String encrypt(String clearText) {
        String encrypted ="";
        // Empty input gives "" rather than null, and so does an exception thrown before the
        // encrypted result is assigned.
        if(StringUtils.isEmpty(clearText)) return encrypted;
        try {
            byte[] encodeClear = clearText.getBytes();
            encodeClear = Base64.encode(encodeClear).getBytes();

            byte[] cipherBytes =  PapaCore.nativeEncrypt(encodeClear);
            encrypted  = Base64.encode(cipherBytes);
            encrypted +=  "#isEncrypted#";

        }catch (Exception e){
            e.printStackTrace();
        }
       return encrypted;
    }

    public static String decrypt(String srcEncrypt) {
        // Strings without the marker are returned unchanged, so plain stored values pass straight
        // through. A failure while decoding returns "".
        String decrypted = srcEncrypt;
        if(StringUtils.isEmpty(srcEncrypt)) return "";

        if(srcEncrypt.contains("#isEncrypted#")) {
            try {
                 String encrypt=  srcEncrypt.replace("#isEncrypted#","");
                 byte[] cipherBytes = Base64.decode(encrypt);
                 String base64Clear = new String(PapaCore.nativeDecrypt(cipherBytes));
                 decrypted = new String(Base64.decode(base64Clear));

            }catch (Exception e){
                e.printStackTrace();
		decrypted = "";
            }
        }

        return decrypted;
    }
}
