/*
 * Holds a success flag, an error message and a list of SdkMainBean entries for one response, with
 * getters, setters and a readable toString.
 */
package com.calrarex.pay.pa.dto;

import java.util.List;

public class GetSdkMainResponse {
    private String error_msg;
    private boolean is_success;
    private List<SdkMainBean> user_info;

    public String getError_msg() {
        return error_msg;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }

    public boolean isIs_success() {
        return is_success;
    }

    public void setIs_success(boolean is_success) {
        this.is_success = is_success;
    }

    public List<SdkMainBean> getUser_info() {
        return user_info;
    }

    public void setUser_info(List<SdkMainBean> user_info) {
        this.user_info = user_info;
    }

    /**
     * Joins each field into one string; a null error_msg or user_info prints as "null", and the
     * list prints through its own toString.
     */
    @Override
    public String toString() {
        return "GetSdkMainResponse{" +
                "error_msg='" + error_msg + '\'' +
                ", is_success=" + is_success +
                ", user_info=" + user_info +
                '}';
    }
}
