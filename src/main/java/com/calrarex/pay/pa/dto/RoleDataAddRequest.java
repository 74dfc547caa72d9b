/*
 * Builds the signed parameter map for a role-data upload request. Role fields are filled through
 * the setters and copied into the map by getArgs. The app key, device model, MAC, IMEI and version
 * are read at call time from PPayCenter, SystemInfoUtils and RPCClient, not from this object's own
 * fields. The sign entry is computed last, over all the other entries.
 */
package com.calrarex.pay.pa.dto;

import com.calrarex.pay.core.MD5Utils;
import com.calrarex.pay.core.SystemInfoUtils;
import com.calrarex.pay.pa.business.PPayCenter;
import com.calrarex.pay.pa.http.RPCClient;

import java.util.HashMap;
import java.util.Map;

public class RoleDataAddRequest {


    /** 角色名 */
    String roleName;
    /** 区Id */
    int district;
    /** 服务器id */
    int server;
    /** 角色id */
    String roleId;
    /** 角色权限 */
    String rolePower;
    /** 平台信息 */
    String platform = "android";

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getDistrict() {
        return district;
    }

    public void setDistrict(int district) {
        this.district = district;
    }

    public int getServer() {
        return server;
    }

    public void setServer(int server) {
        this.server = server;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRolePower() {
        return rolePower;
    }

    public void setRolePower(String rolePower) {
        this.rolePower = rolePower;
    }

    private String app_key;
    private String ad_id;
    private String device_type;
    private String network_type;

    private String mac;
    private String imei;
    private String version;
    private String sign;
    private int uid;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getApp_key() {
        return app_key;
    }

    public void setApp_key(String app_key) {
        this.app_key = app_key;
    }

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

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public Map<String, String> getArgs(){
        // An initial capacity of zero only means the map grows on the first put; it ends up
        // holding thirteen entries.
        Map maps = new HashMap<String, String>(0);
        // These entries ignore the matching setters above: for example, setImei has no effect on
        // the "imei" entry, which always comes from PPayCenter.getImei().
        maps.put("app_key", PPayCenter.getAppKey());
        maps.put("device_type", SystemInfoUtils.getMobileMODEL());
        maps.put("mac", PPayCenter.getMac());
        maps.put("imei", PPayCenter.getImei());
        maps.put("version", RPCClient.VERSION_2);

        // Concatenating with "" turns numbers into decimal text and a null String field into the
        // text "null", so an unset roleName or roleId is sent as "null" rather than left out.
        maps.put("uid", uid+"");
        maps.put("roleName", roleName+"");
        maps.put("district", district+"");
        maps.put("server", server+"");
        maps.put("roleId", roleId+"");
        maps.put("rolePower", rolePower+"");
        maps.put("platform", platform+"");

        // The sign is computed after every other put and before its own entry is added, so it
        // covers exactly the twelve other entries; a field put after this line would be sent but
        // left outside the signature.
        maps.put("sign", MD5Utils.getAccountSign(maps));
        return maps;
    }
}
