/*
 * Shared answer data for every endpoint parsed with VERIFY. error_code comes beside error_msg when
 * is_success is false.
 */
package com.calrarex.pay.pa.dto;

public class VerifyCodeResponse {
    private boolean is_success;
    private String error_msg;
    private String error_code;
    private UserInfo user_info;

    public boolean isIs_success() {
        return is_success;
    }

    public String getError_msg() {
        return error_msg;
    }

    public String getError_code() {
        return error_code;
    }

    public UserInfo getUser_info() {
        return user_info;
    }
}
