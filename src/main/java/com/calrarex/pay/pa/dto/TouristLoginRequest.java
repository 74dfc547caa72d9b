/*
 * Holds the fields of a guest-login request and turns them into a signed parameter map. Callers
 * fill the fields through the setters; getArgs then copies them, adds the protocol version
 * constant and appends a sign computed over everything already in the map.
 */
package com.calrarex.pay.pa.dto;

import com.calrarex.pay.core.MD5Utils;
import com.calrarex.pay.pa.http.RPCClient;

import java.util.HashMap;
import java.util.Map;

public class TouristLoginRequest {

    private String app_key;
    private String ad_id;
    private String device_type;
    private String network_type;
    private String password;
    private String reg_type;
    private String new_imei;

    public String getNew_imei() {
        return new_imei;
    }

    public void setNew_imei(String new_imei) {
        this.new_imei = new_imei;
    }

    public String getApp_key() {
        return app_key;
    }

    public void setApp_key(String app_key) {
        this.app_key = app_key;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    private String imei;

    public String getAd_id() {
        return ad_id;
    }

    public void setAd_id(String ad_id) {
        this.ad_id = ad_id;
    }

    public String getDevice_type() {
        return device_type;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public String getNetwork_type() {
        return network_type;
    }

    public void setNetwork_type(String network_type) {
        this.network_type = network_type;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getReg_type() {
        return reg_type;
    }

    public void setReg_type(String reg_type) {
        this.reg_type = reg_type;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    private String mac;

    public Map<String, String> getArgs(){
        // Fields are copied as they are, so a field that was never set goes in as a null value,
        // which HashMap accepts; none of these values are read from PPayCenter.
        Map maps = new HashMap<String, String>(0);
        maps.put("app_key", app_key);
        maps.put("ad_id", ad_id);
        maps.put("device_type", device_type);
        maps.put("network_type", network_type);
        maps.put("password", password);
        maps.put("reg_type", reg_type);
        maps.put("mac", mac);
        maps.put("imei", imei);
        maps.put("new_imei", new_imei);

        maps.put("version", RPCClient.VERSION_2);
        // The version is put before signing so the sign covers it; the sign entry itself is added
        // last and is not part of its own input.
        maps.put("sign", MD5Utils.getAccountSign(maps));
        return maps;
    }
}
