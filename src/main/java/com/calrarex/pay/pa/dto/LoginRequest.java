/*
 * Collects account-and-password login fields, along with the device IMEI and MAC, the app key and
 * the ad id. getArgs returns them as a map with the version and a final sign. Callers must set
 * every field they need before calling getArgs, since the map is built from the current field
 * values.
 */
package com.calrarex.pay.pa.dto;

import com.calrarex.pay.core.MD5Utils;
import com.calrarex.pay.pa.http.RPCClient;

import java.util.HashMap;
import java.util.Map;

public class LoginRequest {
    private String account;
    private String ad_id;
    private String password;
    private String app_key;
    private String imei;
    private String mac;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAd_id(String ad_id) {
        this.ad_id = ad_id;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setAppKey(String app_key) {
        this.app_key = app_key;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public Map<String, String> getArgs() {
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("account", account);
        maps.put("ad_id", ad_id);
        // The password is put into the map exactly as given. No hashing or encoding happens in
        // this class.
        maps.put("password", password);
        maps.put("app_key", app_key);
        maps.put("imei", imei);
        maps.put("mac", mac);
        maps.put("version", RPCClient.VERSION_2);
        // The sign comes last so the map passed to getAccountSign holds all eight other entries.
        maps.put("sign", MD5Utils.getAccountSign(maps));
        return maps;
    }
}
