/*
 * Holds device, network, account and session fields, and can only be filled through its setters.
 * uid is kept as an int while every other field is text. The class has no map-building or signing
 * step of its own, so these values reach no request through this class.
 */
package com.calrarex.pay.pa.dto;

public class RebateRequest {
    private String app_key;
    private String ad_id;
    private String device_type;
    private String network_type;
    private String mac;
    private String imei;
    private String token;
    private int uid;

    public void setApp_key(String app_key) {
        this.app_key = app_key;
    }

    public void setAd_id(String ad_id) {
        this.ad_id = ad_id;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public void setNetwork_type(String network_type) {
        this.network_type = network_type;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
