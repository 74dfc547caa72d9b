/*
 * Answer data for showMsg. When is_success is false, error_msg holds the reason.
 */
package com.calrarex.pay.pa.dto;

/**
 * user_info carries the new unread_count.
 */
public class ShowMsgResponse {
    private boolean is_success;
    private String error_msg;
    private Msg user_info;

    public boolean isIs_success() {
        return is_success;
    }

    public String getError_msg() {
        return error_msg;
    }

    /**
     * The getter name drops the underscore, but it returns the user_info field, typed as Msg.
     */
    public Msg getUserInfo() {
        return user_info;
    }
}
