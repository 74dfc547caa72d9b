package com.calrarex.pay.pa.Utile;

import com.calrarex.pay.core.PapaCore;
import com.calrarex.pay.core.StringUtils;

public class AESUtils {



    public static final String TAG = "AESUtils";

    public static String encrypt(String clearText) {
        String encrypyed ="";
        if(StringUtils.isEmpty(clearText)) return encrypyed;
        try {
            byte[] encodeClear = clearText.getBytes();
            encodeClear = Base64.encode(encodeClear).getBytes();

            byte[] mencypy =  PapaCore.nativeEncrypt(encodeClear);
            encrypyed  = Base64.encode(mencypy);
            encrypyed +=  "#isEncrypted#";

        }catch (Exception e){
            e.printStackTrace();
        }
       return encrypyed;
    }

    public static String decrypt(String srcEncrypt) {
        String srcDencrypyed = srcEncrypt;
        if(StringUtils.isEmpty(srcEncrypt)) return "";

        if(srcEncrypt.contains("#isEncrypted#")) {
            try {
                 String encrypt=  srcEncrypt.replace("#isEncrypted#","");
                 byte[] mencypy = Base64.decode(encrypt);
                 String mdencrypy = new String(PapaCore.nativeDecrypt(mencypy));
                 String mdecode = new String(Base64.decode(mdencrypy));
                 srcDencrypyed = mdecode;

            }catch (Exception e){
                e.printStackTrace();
		srcDencrypyed = "";
            }
        }

        return srcDencrypyed;
    }
}
