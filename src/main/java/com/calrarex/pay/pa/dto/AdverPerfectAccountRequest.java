/*
 * Builds a signed string map from uid, token and account_type; each getArgs call makes a new
 * HashMap, so callers can edit the result.
 */
package com.calrarex.pay.pa.dto;

import com.calrarex.pay.core.MD5Utils;
import com.calrarex.pay.pa.http.RPCClient;

import java.util.HashMap;
import java.util.Map;

public class AdverPerfectAccountRequest {
    private String uid;
    private String token;
    private int account_type;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setAccount_type(int account_type) {
        this.account_type = account_type;
    }

    public Map<String, String> getArgs() {
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("uid", uid);
        maps.put("token", token);
        maps.put("account_type", account_type + "");
        maps.put("version", RPCClient.VERSION_2);
        // Signing last means the signature covers the four entries above; an account_type never
        // set is still sent, as "0".
        maps.put("sign", MD5Utils.getAccountSign(maps));
        return maps;
    }
}
