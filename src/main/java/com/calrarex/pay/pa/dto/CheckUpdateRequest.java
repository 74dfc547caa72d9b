/*
 * Holds an app key with a numeric and a named version and emits them as a signed string map.
 */
package com.calrarex.pay.pa.dto;

import com.calrarex.pay.core.MD5Utils;
import com.calrarex.pay.pa.http.RPCClient;

import java.util.HashMap;
import java.util.Map;

public class CheckUpdateRequest {
    private String app_key;
    private int version_code;
    private String version_name;

    public void setAppKey(String app_key) {
        this.app_key = app_key;
    }

    public void setVersionCode(int version_code) {
        this.version_code = version_code;
    }

    public void setVersionName(String version_name) {
        this.version_name = version_name;
    }

    public Map<String, String> getArgs() {
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("app_key", app_key);
        // version_code 12 is sent as "12"; an unset code goes out as "0".
        maps.put("version_code", version_code + "");
        maps.put("version_name", version_name);
        // The version key is separate from version_code and version_name and always holds
        // RPCClient.VERSION_2.
        maps.put("version", RPCClient.VERSION_2);
        maps.put("sign", MD5Utils.getAccountSign(maps));
        return maps;
    }
}
