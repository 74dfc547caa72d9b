/*
 * Gathers twenty order and account fields through setters and turns them into one signed map with
 * getArgs. The caller's order id, app user, product, callback URL, sid and two extra values travel
 * alongside the amount, pay type and coupon choice. getArgs puts every field first, then the
 * version, then the sign. All fields must be set before getArgs is called, since it reads them
 * only at that moment.
 */
package com.calrarex.pay.pa.dto;

import com.calrarex.pay.core.MD5Utils;
import com.calrarex.pay.pa.http.RPCClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Places a game order paid from the account: wallet ("wallet"), red envelope ("red_envelope") or
 * coupons ("coupon"), with the chosen coupon ids joined by commas.
 */
public class PapaPayRequest {
    private String app_key;
    private String ad_id;
    private String imei;
    private String uid;
    private String token;
    private String openuid;
    /**
     * The amount is kept as text. No format or range check happens here, so it is sent exactly as
     * set.
     */
    private String pay_rmb;
    private String pay_type;
    /**
     * is_coupon is passed through as set. This class does not tie it to pay_type or coupon_ids.
     */
    private String is_coupon;
    /**
     * The coupon ids are joined by commas; for example, ids 12 and 34 give "12,34". If never set,
     * the field stays null and goes into the map as a null value.
     */
    private String coupon_ids;
    private String app_order_id;
    private String app_name;
    private String app_user_id;
    private String app_user_name;
    private String app_callback_url;
    private String product_id;
    private String product_name;
    private String app_extra1;
    private String app_extra2;
    private String sid;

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

    public void setOpenuid(String openuid) {
        this.openuid = openuid;
    }

    public void setPay_rmb(String pay_rmb) {
        this.pay_rmb = pay_rmb;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    public void setIs_coupon(String is_coupon) {
        this.is_coupon = is_coupon;
    }

    public void setCoupon_ids(String coupon_ids) {
        this.coupon_ids = coupon_ids;
    }

    public void setApp_order_id(String app_order_id) {
        this.app_order_id = app_order_id;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public void setApp_user_id(String app_user_id) {
        this.app_user_id = app_user_id;
    }

    public void setApp_user_name(String app_user_name) {
        this.app_user_name = app_user_name;
    }

    public void setApp_callback_url(String app_callback_url) {
        this.app_callback_url = app_callback_url;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public void setApp_extra1(String app_extra1) {
        this.app_extra1 = app_extra1;
    }

    public void setApp_extra2(String app_extra2) {
        this.app_extra2 = app_extra2;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public Map<String, String> getArgs() {
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("app_key", app_key);
        maps.put("ad_id", ad_id);
        maps.put("imei", imei);
        maps.put("uid", uid);
        maps.put("token", token);
        maps.put("openuid", openuid);
        maps.put("pay_rmb", pay_rmb);
        maps.put("pay_type", pay_type);
        maps.put("is_coupon", is_coupon);
        maps.put("coupon_ids", coupon_ids);
        maps.put("app_order_id", app_order_id);
        maps.put("app_name", app_name);
        maps.put("app_user_id", app_user_id);
        maps.put("app_user_name", app_user_name);
        maps.put("app_callback_url", app_callback_url);
        maps.put("product_id", product_id);
        maps.put("product_name", product_name);
        maps.put("app_extra1", app_extra1);
        maps.put("app_extra2", app_extra2);
        // Every field is put even when unset, because HashMap keeps null values. The map therefore
        // holds twenty keys before version and sign are added.
        maps.put("sid", sid);

        maps.put("version", RPCClient.VERSION_2);
        // The sign is put last so that the map passed to getAccountSign contains all twenty fields
        // plus version.
        maps.put("sign", MD5Utils.getAccountSign(maps));
        return maps;
    }
}
