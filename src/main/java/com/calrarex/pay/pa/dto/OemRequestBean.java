/*
 * Five request beans for the gift calls: one game's gifts, the user's own gifts, deleting a code,
 * claiming a gift, and a gift's detail. Each is filled through setters. Its getParams then builds
 * a new HashMap of the fields, adds the version and finally the sign computed from that map. Every
 * bean sends uid, token, imei and app_key, and each adds only the keys its own call needs.
 */
package com.calrarex.pay.pa.dto;

import com.calrarex.pay.core.MD5Utils;
import com.calrarex.pay.pa.http.RPCClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Gift requests; getParams() is the signed form sent by RpcOemClient.
 */
public class OemRequestBean {

    /**
     * Only this bean takes an ad_id, and it alone holds that value as an int rather than a String.
     */
    public static class GetOemByGameIdRequestBean {
        private String uid;
        private String token;
        private String imei;
        /**
         * Because this is an int, an unset ad_id is sent as "0", where an unset String field would
         * go in as null.
         */
        private int ad_id;
        private String max_id;
        private String count;
        private String app_key;

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setImei(String imei) {
            this.imei = imei;
        }

        public void setAd_id(int ad_id) {
            this.ad_id = ad_id;
        }

        /**
         * max_id and count are sent as the text they were set to. No number check is made here.
         */
        public void setMax_id(String max_id) {
            this.max_id = max_id;
        }

        public void setCount(String count) {
            this.count = count;
        }

        public void setApp_key(String app_key) {
            this.app_key = app_key;
        }

        public Map<String, String> getParams() {
            Map<String, String> maps = new HashMap<String, String>();
            maps.put("uid", uid);
            maps.put("token", token);
            maps.put("imei", imei);
            // Concatenating with "" turns the int into decimal text; for example, 15 becomes "15"
            // and -3 becomes "-3".
            maps.put("ad_id", ad_id + "");
            maps.put("max_id", max_id);
            maps.put("count", count);
            maps.put("app_key", app_key);
            maps.put("version", RPCClient.VERSION_2);
            // The sign goes in last so that getAccountSign sees every other entry, version
            // included. A key put after this call would not be part of what the sign is computed
            // from.
            maps.put("sign", MD5Utils.getAccountSign(maps));
            return maps;
        }
    }

    /**
     * The user's own gift list needs no fields beyond uid, token, imei and app_key.
     */
    public static class MyOemListRequestBean {
        private String uid;
        private String token;
        private String imei;
        private String app_key;

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setImei(String imei) {
            this.imei = imei;
        }

        public void setApp_key(String app_key) {
            this.app_key = app_key;
        }

        public Map<String, String> getParams() {
            Map<String, String> maps = new HashMap<String, String>();
            maps.put("uid", uid);
            maps.put("token", token);
            maps.put("imei", imei);
            maps.put("app_key", app_key);
            maps.put("version", RPCClient.VERSION_2);
            maps.put("sign", MD5Utils.getAccountSign(maps));
            return maps;
        }
    }

    /**
     * Unlike the claim and detail beans, this one sends its target under the key "id" rather than
     * "oem_id".
     */
    public static class DelCdkRequestBean {
        private String id;
        private String uid;
        private String token;
        private String imei;
        private String app_key;

        public void setId(String id) {
            this.id = id;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setImei(String imei) {
            this.imei = imei;
        }

        public void setApp_key(String app_key) {
            this.app_key = app_key;
        }

        public Map<String, String> getParams() {
            Map<String, String> maps = new HashMap<String, String>();
            maps.put("id", id);
            maps.put("uid", uid);
            maps.put("token", token);
            maps.put("imei", imei);
            maps.put("app_key", app_key);
            maps.put("version", RPCClient.VERSION_2);
            maps.put("sign", MD5Utils.getAccountSign(maps));
            return maps;
        }
    }

    /**
     * This bean and GetOemDetailRequestBean build identical key sets, so the map alone does not
     * show which call it is meant for.
     */
    public static class ReceiveCdkRequestBean {
        private String uid;
        private String token;
        private String imei;
        private String oem_id;
        private String app_key;

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setImei(String imei) {
            this.imei = imei;
        }

        public void setOem_id(String oem_id) {
            this.oem_id = oem_id;
        }

        public void setApp_key(String app_key) {
            this.app_key = app_key;
        }

        public Map<String, String> getParams() {
            Map<String, String> maps = new HashMap<String, String>();
            maps.put("uid", uid);
            maps.put("token", token);
            maps.put("imei", imei);
            maps.put("oem_id", oem_id);
            maps.put("app_key", app_key);
            maps.put("version", RPCClient.VERSION_2);
            // The sign is computed after version is put, so the version value is part of the map
            // given to getAccountSign.
            maps.put("sign", MD5Utils.getAccountSign(maps));
            return maps;
        }
    }

    /**
     * This bean uses the same key set as ReceiveCdkRequestBean above.
     */
    public static class GetOemDetailRequestBean {
        private String uid;
        private String token;
        private String imei;
        private String oem_id;
        private String app_key;

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setImei(String imei) {
            this.imei = imei;
        }

        public void setOem_id(String oem_id) {
            this.oem_id = oem_id;
        }

        public void setApp_key(String app_key) {
            this.app_key = app_key;
        }

        /**
         * A fresh map is built on every call. Repeated calls after a setter change therefore give
         * independent maps, each with a freshly computed sign.
         */
        public Map<String, String> getParams() {
            Map<String, String> maps = new HashMap<String, String>();
            maps.put("uid", uid);
            maps.put("token", token);
            maps.put("imei", imei);
            maps.put("oem_id", oem_id);
            maps.put("app_key", app_key);
            maps.put("version", RPCClient.VERSION_2);
            maps.put("sign", MD5Utils.getAccountSign(maps));
            return maps;
        }
    }
}
