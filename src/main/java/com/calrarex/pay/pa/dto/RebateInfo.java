/*
 * Holds two text and link pairs as plain strings, one pair for tourist accounts and one for other
 * accounts. The parser sets them, and callers read them through getters.
 */
package com.calrarex.pay.pa.dto;

public class RebateInfo {
    private String tourist_copywriting;
    private String tourist_jump_url;
    private String copywriting;
    private String jump_url;

    public String getTourist_copywriting() {
        return tourist_copywriting;
    }

    public String getTourist_jump_url() {
        return tourist_jump_url;
    }

    public String getCopywriting() {
        return copywriting;
    }

    public String getJump_url() {
        return jump_url;
    }
}
