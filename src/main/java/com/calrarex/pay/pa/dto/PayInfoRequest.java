/*
 * Collects account, device and amount fields through setters and turns them into the flat argument
 * map that RPCClient.getPayInfo posts. All values travel as text, including pay_rmb.
 */
package com.calrarex.pay.pa.dto;

import com.calrarex.pay.core.MD5Utils;
import com.calrarex.pay.pa.http.RPCClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks for what the native pay screen offers the user: balances, coupons and the picker page.
 */
public class PayInfoRequest {
    private String app_key;
    private String ad_id;
    private String imei;
    private String uid;
    private String token;
    private String pay_rmb;

    public void setApp_key(String app_key) {
        this.app_key = app_key;
    }

    public void setAd_id(String ad_id) {
        this.ad_id = ad_id;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setPay_rmb(String pay_rmb) {
        this.pay_rmb = pay_rmb;
    }

    public Map<String, String> getArgs() {
        // A new map is built on every call, so setters used afterwards only change later calls.
        // Unset fields are still put, as null values.
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("app_key", app_key);
        maps.put("ad_id", ad_id);
        maps.put("imei", imei);
        maps.put("uid", uid);
        maps.put("token", token);
        maps.put("pay_rmb", pay_rmb);

        // version must go in before sign so that MD5Utils.getAccountSign takes it as input. sign
        // is added last, so it never covers itself.
        maps.put("version", RPCClient.VERSION_2);
        maps.put("sign", MD5Utils.getAccountSign(maps));
        return maps;
    }
}
