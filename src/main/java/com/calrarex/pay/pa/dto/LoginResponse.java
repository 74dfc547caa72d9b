/*
 * Holds a login result: a success flag, an error message and code, the user's UserInfo, and a
 * permission list. Getters and setters pass the stored values straight through, and toString
 * prints all five fields.
 */
package com.calrarex.pay.pa.dto;

import java.util.List;

public class LoginResponse {
    private String error_msg;
    private boolean is_success;
    private UserInfo user_info;

    /**
     * Declared as a raw List, so its element type is not checked when compiling and callers must
     * cast each element.
     */
    private List game_list_permission;

    /**
     * A String, so non-numeric error codes can be held as well.
     */
    private String error_code;

    /**
     * Returns the stored list reference itself, so changes made through it show up in this object.
     */
    public List getGame_list_permission() {
        return game_list_permission;
    }

    public void setGame_list_permission(List game_list_permission) {
        this.game_list_permission = game_list_permission;
    }

    public UserInfo getUser_info() {
        return user_info;
    }

    public void setUser_info(UserInfo user_info) {
        this.user_info = user_info;
    }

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

    public String getError_code() {
        return error_code;
    }

    public void setError_code(String error_code) {
        this.error_code = error_code;
    }

    /**
     * Prints the list and UserInfo through their own toString; null values print as "null".
     */
    @Override
    public String toString() {
        return "LoginResponse{" +
                "error_msg='" + error_msg + '\'' +
                ", is_success=" + is_success +
                ", user_info=" + user_info +
                ", game_list_permission=" + game_list_permission +
                ", error_code='" + error_code + '\'' +
                '}';
    }
}
