/*
 * Login answer data, made of a success flag and user info typed as LoginAdBean.
 */
package com.calrarex.pay.pa.dto;

public class LoginResponseData {
    private boolean is_success;
    private LoginAdBean user_info;

    public boolean isIs_success() {
        return is_success;
    }

    public LoginAdBean getUser_info() {
        return user_info;
    }
}
