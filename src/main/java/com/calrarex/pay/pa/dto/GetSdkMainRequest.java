/*
 * Carries the app key, ad id, login token, uid and device IMEI for the main SDK request. getArgs
 * emits them as a signed map, with the version and then the sign added after the fields.
 */
package com.calrarex.pay.pa.dto;

import com.calrarex.pay.core.MD5Utils;
import com.calrarex.pay.pa.http.RPCClient;

import java.util.HashMap;
import java.util.Map;

public class GetSdkMainRequest {
    private String app_key;
    private String ad_id;
    private String token;
    private String uid;
    private String imei;

    public void setAppKey(String app_key) {
        this.app_key = app_key;
    }

    public void setAdId(String ad_id) {
        this.ad_id = ad_id;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public Map<String, String> getArgs() {
        // A new HashMap is built on every call. Fields that were never set go in as null values,
        // which HashMap accepts.
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("app_key", app_key);
        maps.put("ad_id", ad_id);
        maps.put("token", token);
        maps.put("uid", uid);
        maps.put("imei", imei);
        maps.put("version", RPCClient.VERSION_2);
        // The sign is computed after version is added, so version is in the map it is built from.
        maps.put("sign", MD5Utils.getAccountSign(maps));
        return maps;
    }
}
