/*
 * Rebuilds the tourist-login signature by hand and compares it with the sign that getArgs
 * produces. The signed string takes keys in sorted order, keeps only non-null values and leaves
 * out sign itself. It then appends key= and the app private key, and the whole string is hashed
 * with MD5.
 */
package com.calrarex.pay.pa.dto;

import com.calrarex.pay.core.MD5Utils;
import com.calrarex.pay.pa.business.PPayCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class TouristLoginRequestTest {

    private static TouristLoginRequest request(String password) {
        TouristLoginRequest r = new TouristLoginRequest();
        r.setApp_key("k1");
        r.setImei("868000");
        r.setPassword(password);
        r.setReg_type("4");
        return r;
    }

    @Test
    public void signCoversEverySetArgInKeyOrder() {
        Map<String, String> args = request("p1").getArgs();

        StringBuilder sb = new StringBuilder();
        // The TreeMap orders keys alphabetically, so the signed text for this request is
        // app_key=k1&imei=868000&password=p1&reg_type=4&version=…& with a trailing ampersand
        // before key=.
        for (Map.Entry<String, String> e : new TreeMap<String, String>(args).entrySet()) {
            if (e.getValue() != null && !e.getKey().equals("sign")) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        String key = PPayCenter.getAppPrivateKey();
        // A null private key is signed as an empty string after key=.
        assertEquals(MD5Utils.stringToMD5(sb + "key=" + (key == null ? "" : key)), args.get("sign"));
        // version appears even though the test never set it, so getArgs adds it on its own.
        assertEquals("app_key=k1&imei=868000&password=p1&reg_type=4&version=" + args.get("version") + "&", sb.toString());
        // Changing only the password must change the sign, so the password is part of the hash.
        assertNotEquals(args.get("sign"), request("p2").getArgs().get("sign"));
    }
}
