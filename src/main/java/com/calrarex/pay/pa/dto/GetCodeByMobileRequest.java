/*
 * Collects the fields for asking the server to send a code to a mobile number, then turns them
 * into a signed parameter map. Callers fill the fields through the setters first, because getArgs
 * reads them only when it is called. getArgs adds the protocol version and then a sign built from
 * the finished map.
 */
package com.calrarex.pay.pa.dto;

import com.calrarex.pay.core.MD5Utils;
import com.calrarex.pay.pa.http.RPCClient;

import java.util.HashMap;
import java.util.Map;

public class GetCodeByMobileRequest {
    private String mobile;
    private String app_key;
    private String imei;
    private String type;
    private String ad_id;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setAppKey(String app_key) {
        this.app_key = app_key;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setAd_id(String ad_id) {
        this.ad_id = ad_id;
    }

    public Map<String, String> getArgs() {
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("mobile", mobile);
        maps.put("app_key", app_key);
        maps.put("imei", imei);
        maps.put("type", type);
        maps.put("ad_id", ad_id);
        maps.put("version", RPCClient.VERSION_2);
        // The sign is put last so that the map handed to getAccountSign already holds every other
        // entry, version included.
        maps.put("sign", MD5Utils.getAccountSign(maps));
        return maps;
    }
}
