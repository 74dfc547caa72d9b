/*
 * Holds one login outcome as plain fields: the code, a message, the open uid and the token.
 */
package com.calrarex.pay.pa.business;

import java.io.Serializable;

/**
 * Login outcome for the game: code 1001 ok, 1002 failed, 1003 cancelled.
 */
public class LoginResult implements Serializable {

    /**
     * A fixed serialVersionUID keeps objects serialized by one build readable by another while the
     * fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    private int code;
    private String message;
    private int openUid;
    private String token;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getOpenUid() {
        return openUid;
    }

    public void setOpenUid(int openUid) {
        this.openUid = openUid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
