/*
 * Carries a third-party account's identity, profile and device fields, and builds the signed map
 * for RPCClient.thirdRegisterLogin. The answer is parsed as RegisterInstantResponse. As in the
 * other requests, the camel-case setters write snake-case fields whose names become wire keys.
 */
package com.calrarex.pay.pa.dto;

import com.calrarex.pay.core.MD5Utils;
import com.calrarex.pay.pa.http.RPCClient;

import java.util.HashMap;
import java.util.Map;

public class ThirdRegisterInstantRequest {
    private String account;
    private String app_key;
    private String imei;
    private String avatar_src;
    private String gender;
    private String mac;
    private String password;
    private String reg_type;
    private String unique_id;
    private String ad_id;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAppKey(String app_key) {
        this.app_key = app_key;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setAvatarSrc(String avatar_src) {
        this.avatar_src = avatar_src;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRegType(String reg_type) {
        this.reg_type = reg_type;
    }

    public void setUniqueId(String unique_id) {
        this.unique_id = unique_id;
    }

    public void setAd_id(String ad_id) {
        this.ad_id = ad_id;
    }

    public Map<String, String> getArgs() {
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("account", account);
        maps.put("app_key", app_key);
        maps.put("imei", imei);
        // Profile fields such as avatar_src and gender are put even when unset, so they enter the
        // map as null values.
        maps.put("avatar_src", avatar_src);
        maps.put("gender", gender);
        maps.put("mac", mac);
        maps.put("password", password);
        maps.put("reg_type", reg_type);
        // unique_id is sent beside account and password, and all three are taken exactly as set.
        maps.put("unique_id", unique_id);
        maps.put("ad_id", ad_id);
        // version before sign: the sign is computed from the map's contents at this moment, so any
        // entry added after the sign line would not be covered.
        maps.put("version", RPCClient.VERSION_2);
        maps.put("sign", MD5Utils.getAccountSign(maps));
        return maps;
    }
}
