/*
 * Packs uid, app_key and token into a signed string map; each getArgs call builds a new map.
 */
package com.calrarex.pay.pa.dto;

import com.calrarex.pay.core.MD5Utils;
import com.calrarex.pay.pa.http.RPCClient;

import java.util.HashMap;
import java.util.Map;

public class CheckAuthTokenRequest {
    private int uid;
    private String app_key;
    private String token;

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setApp_key(String app_key) {
        this.app_key = app_key;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Map<String, String> getArgs() {
        Map<String, String> maps = new HashMap<String, String>();
        // uid is turned into text by concatenation, so 1024 becomes "1024" and an unset uid
        // becomes "0".
        maps.put("uid", uid + "");
        maps.put("app_key", app_key);
        maps.put("token", token);
        maps.put("version", RPCClient.VERSION_2);
        maps.put("sign", MD5Utils.getAccountSign(maps));
        return maps;
    }
}
