/*
 * Holds a set of service address strings returned in one response, one field per function area,
 * each with a plain getter and setter. All fields start as null and nothing here checks their
 * format.
 */
package com.calrarex.pay.pa.dto;

public class ResourceUrlResponse {
    /**
     * Each of these seven fields is an independent String; setting one leaves the others
     * unchanged.
     */
    private String sdk_function_url;
    private String data_function_url;
    private String wufan_pay_function_url;
    private String forum_function_url;
    /**
     * The lb_data_function_url name is used as it stands, and its accessors match it exactly.
     */
    private String lb_data_function_url;
    private String msg_function_url;
    /**
     * Unlike the other fields, its name does not end in function_url, and its accessors follow
     * that name.
     */
    private String cp_role_info_url;

    /**
     * Returns null until setCp_role_info_url has been called.
     */
    public String getCp_role_info_url() {
        return cp_role_info_url;
    }

    public void setCp_role_info_url(String cp_role_info_url) {
        this.cp_role_info_url = cp_role_info_url;
    }

    public String getMsg_function_url() {
        return msg_function_url;
    }

    public void setMsg_function_url(String msg_function_url) {
        this.msg_function_url = msg_function_url;
    }

    public String getLb_data_function_url() {
        return lb_data_function_url;
    }

    public void setLb_data_function_url(String lb_data_function_url) {
        this.lb_data_function_url = lb_data_function_url;
    }

    public String getSdk_function_url() {
        return sdk_function_url;
    }

    public void setSdk_function_url(String sdk_function_url) {
        this.sdk_function_url = sdk_function_url;
    }

    public String getData_function_url() {
        return data_function_url;
    }

    public void setData_function_url(String data_function_url) {
        this.data_function_url = data_function_url;
    }

    public String getWufan_pay_function_url() {
        return wufan_pay_function_url;
    }

    /**
     * Stores the value without validation, so an empty or malformed address is kept as given.
     */
    public void setWufan_pay_function_url(String wufan_pay_function_url) {
        this.wufan_pay_function_url = wufan_pay_function_url;
    }

    public String getForum_function_url() {
        return forum_function_url;
    }

    public void setForum_function_url(String forum_function_url) {
        this.forum_function_url = forum_function_url;
    }
}
