/*
 * Builds the signed argument map for RPCClient.loadPayType from device, network and app fields.
 * The only numeric field is turned into text when the map is built.
 */
package com.calrarex.pay.pa.dto;

import com.calrarex.pay.core.MD5Utils;
import com.calrarex.pay.pa.http.RPCClient;

import java.util.HashMap;
import java.util.Map;

public class PayTypeRequest {
    private String ad_id;
    private String app_key;
    private String device_type;
    private String imei;
    private String mac;
    private String network_type;
    private int version_code;

    public void setAd_id(String ad_id) {
        this.ad_id = ad_id;
    }

    public void setApp_key(String app_key) {
        this.app_key = app_key;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setNetwork_type(String network_type) {
        this.network_type = network_type;
    }

    /**
     * Stores the value sent as version_code, which is separate from the fixed version field that
     * getArgs adds.
     */
    public void setVersion(int version_code) {
        this.version_code = version_code;
    }

    public Map<String, String> getArgs() {
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("ad_id", ad_id);
        maps.put("app_key", app_key);
        maps.put("device_type", device_type);
        maps.put("imei", imei);
        maps.put("mac", mac);
        maps.put("network_type", network_type);
        // The int becomes text by concatenation, so an unset value is sent as "0", e.g. 20 becomes
        // "20".
        maps.put("version_code", version_code + "");
        // Keeps the same order as the other requests: version first, then the sign over every
        // entry put so far.
        maps.put("version", RPCClient.VERSION_2);
        maps.put("sign", MD5Utils.getAccountSign(maps));
        return maps;
    }
}
