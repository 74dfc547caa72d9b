/*
 * Plain mutable order bean: setters store what the caller passes and getters return it unchanged,
 * with no validation, trimming or defaulting. Unset String fields stay null while openuid and sid
 * stay 0.
 */
package com.calrarex.pay.pa.dto;

/**
 * H5 pay order; SignUtils signs every field into the POST body.
 */
public class AlipayH5Order {
    /**
     * Kept apart from uid; nothing here checks that the two belong together.
     */
    private String token;
    /**
     * Stored as given; nothing here checks that it is a URL.
     */
    private String app_callback_url;
    private String app_extra1;
    private String app_extra2;
    private String app_key;
    private String app_name;
    /**
     * app_order_id is whatever the caller supplies; nothing here makes it unique.
     */
    private String app_order_id;
    private String app_user_name;
    private String imei;
    /**
     * Being an int, an unset openuid reads as 0, which cannot be told apart from an explicit 0.
     */
    private int openuid;
    /**
     * The amount stays text, so its format, such as how many decimals, is exactly what the caller
     * set; nothing here parses or rounds it.
     */
    private String pay_rmb;
    private String product_id;
    private String resource_id;
    /**
     * Same int rule as openuid: never set means 0.
     */
    private int sid;
    private String product_name;
    /**
     * uid is text here, unlike the int openuid, so the two are not interchangeable without
     * conversion.
     */
    private String uid;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getApp_callback_url() {
        return app_callback_url;
    }

    public void setApp_callback_url(String app_callback_url) {
        this.app_callback_url = app_callback_url;
    }

    public String getApp_extra1() {
        return app_extra1;
    }

    public void setApp_extra1(String app_extra1) {
        this.app_extra1 = app_extra1;
    }

    public String getApp_extra2() {
        return app_extra2;
    }

    public void setApp_extra2(String app_extra2) {
        this.app_extra2 = app_extra2;
    }

    public String getApp_key() {
        return app_key;
    }

    public void setApp_key(String app_key) {
        this.app_key = app_key;
    }

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getApp_order_id() {
        return app_order_id;
    }

    public void setApp_order_id(String app_order_id) {
        this.app_order_id = app_order_id;
    }

    public String getApp_user_name() {
        return app_user_name;
    }

    public void setApp_user_name(String app_user_name) {
        this.app_user_name = app_user_name;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public int getOpenuid() {
        return openuid;
    }

    public void setOpenuid(int openuid) {
        this.openuid = openuid;
    }

    public String getPay_rmb() {
        return pay_rmb;
    }

    public void setPay_rmb(String pay_rmb) {
        this.pay_rmb = pay_rmb;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getResource_id() {
        return resource_id;
    }

    public void setResource_id(String resource_id) {
        this.resource_id = resource_id;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
