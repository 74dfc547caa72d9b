/*
 * Builds the signed map for RPCClient.getRoleAdd from the app, device, session and role fields.
 * district, server and uid are kept as ints and turned into text only when the map is built.
 */
package com.calrarex.pay.pa.dto;

import com.calrarex.pay.core.MD5Utils;
import com.calrarex.pay.pa.http.RPCClient;

import java.util.HashMap;
import java.util.Map;

public class RoleAddRequest {
    private String app_key;
    private String ad_id;
    private String imei;
    private String role_name;
    private int district;
    private int server;
    private String token;
    private int uid;

    public void setAppKey(String app_key) {
        this.app_key = app_key;
    }

    public void setAdId(String ad_id) {
        this.ad_id = ad_id;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setRoleName(String role_name) {
        this.role_name = role_name;
    }

    public void setDistrict(int district) {
        this.district = district;
    }

    public void setServer(int server) {
        this.server = server;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public Map<String, String> getArgs() {
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("app_key", app_key);
        maps.put("ad_id", ad_id);
        maps.put("imei", imei);
        maps.put("role_name", role_name);
        // Unset ints go out as "0". For example, district 3 and server 12 are sent as "3" and
        // "12".
        maps.put("district", district + "");
        maps.put("server", server + "");
        maps.put("token", token);
        // uid is an int here, although other requests take it as a String. It is sent as its
        // decimal text.
        maps.put("uid", uid + "");
        // version and then sign close the map, so every earlier entry, the converted numbers
        // included, is part of the signed input.
        maps.put("version", RPCClient.VERSION_2);
        maps.put("sign", MD5Utils.getAccountSign(maps));
        return maps;
    }
}
