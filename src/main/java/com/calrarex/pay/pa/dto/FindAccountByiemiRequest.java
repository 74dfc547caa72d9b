/*
 * Holds imei, code, device_id, app_key and ad_id and turns them into a signed string map; imei and
 * device_id are sent as two separate keys, so setting one does not fill the other.
 */
package com.calrarex.pay.pa.dto;

import com.calrarex.pay.core.MD5Utils;
import com.calrarex.pay.pa.http.RPCClient;

import java.util.HashMap;
import java.util.Map;

public class FindAccountByiemiRequest {
    private String imei;
    private String code;
    private String device_id;
    private String app_key;
    private String ad_id;

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setAppKey(String app_key) {
        this.app_key = app_key;
    }

    public void setAd_id(String ad_id) {
        this.ad_id = ad_id;
    }

    public Map<String, String> getArgs() {
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("imei", imei);
        maps.put("code", code);
        maps.put("device_id", device_id);
        maps.put("app_key", app_key);
        maps.put("ad_id", ad_id);
        maps.put("version", RPCClient.VERSION_2);
        // Taken after version so the signature covers all six entries; a field added to the class
        // must be put above this line to be signed.
        maps.put("sign", MD5Utils.getAccountSign(maps));
        return maps;
    }
}
