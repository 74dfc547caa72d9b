/*
 * Answer to an account inquiry, carrying a success flag, an error message and the user's info, all
 * exposed only through getters.
 */
package com.calrarex.pay.pa.dto;

public class InquiryAccountResponse {
    private boolean is_success;
    private String error_msg;
    private UserInfo user_info;

    public boolean isIs_success() {
        return is_success;
    }

    public String getError_msg() {
        return error_msg;
    }

    public UserInfo getUser_info() {
        return user_info;
    }
}
