/*
 * Carries the account, password and device fields of an instant registration and turns them into
 * the signed map for RPCClient.registerInstant. The setter names use camel case, but each one
 * writes the snake-case field whose name becomes the wire key in getArgs.
 */
package com.calrarex.pay.pa.dto;

import com.calrarex.pay.core.MD5Utils;
import com.calrarex.pay.pa.http.RPCClient;

import java.util.HashMap;
import java.util.Map;

public class RegisterInstantRequest {
    private String imei;
    private String app_key;
    private String device_type;
    private String network_type;
    private String account;
    private String password;
    private String mac;
    private String reg_type;
    private String ad_id;

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setAppKey(String app_key) {
        this.app_key = app_key;
    }

    public void setDeviceType(String device_type) {
        this.device_type = device_type;
    }

    public void setNetworktype(String network_type) {
        this.network_type = network_type;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setRegType(String reg_type) {
        this.reg_type = reg_type;
    }

    public void setAd_id(String ad_id) {
        this.ad_id = ad_id;
    }

    public Map<String, String> getArgs() {
        // The wire keys are the field names as written. Renaming a field without changing its put
        // call leaves the request unchanged; changing a key string changes both what is sent and
        // the input to the sign.
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("imei", imei);
        maps.put("app_key", app_key);
        maps.put("device_type", device_type);
        maps.put("network_type", network_type);
        maps.put("account", account);
        // The password is put exactly as the setter received it; this class applies no transform.
        maps.put("password", password);
        maps.put("mac", mac);
        maps.put("reg_type", reg_type);
        maps.put("ad_id", ad_id);
        // The version entry has to be present before getAccountSign runs, because the sign is
        // computed from the map's contents at that moment. Swapping these two lines would leave
        // version out of the signed input.
        maps.put("version", RPCClient.VERSION_2);
        maps.put("sign", MD5Utils.getAccountSign(maps));
        return maps;
    }
}
