/*
 * Holds one account as saved on the device. It keeps the credentials, the uid and token that
 * PaayActivity sends with each pay-info request and order, the phone login fields, the login rule
 * as JSON text, and display data such as the avatar and balance. Instances are Serializable with a
 * fixed serialVersionUID, so stored copies stay readable while the fields stay the same. Unset
 * ints are 0 and unset strings null, so a caller that concatenates uid gets "0" for an empty bean.
 */
package com.calrarex.pay.pa.dto;

import java.io.Serializable;

/**
 * An account as stored on the device; account_type 1 = registered, 2 = guest. rule is the LoginRuleBean JSON text.
 */
public class AccountBean implements Serializable {
    /**
     * The login name of the account, kept separately from user_name.
     */
    private String account;
    private String user_name;
    private String pass;
    private int account_type;
    /**
     * PaayActivity sends this as decimal text, so an unset uid goes out as "0".
     */
    private int uid;
    /**
     * Sent with every pay-info request and order; a null value is passed on as is.
     */
    private String token;
    /**
     * Set together with mobile and phone_code when the account came from phone login.
     */
    private boolean from_phone;
    private String mobile;
    private String phone_code;
    /**
     * Kept as raw text; nothing here parses it.
     */
    private String rule;
    /**
     * A long, so the full time value fits without truncation.
     */
    private long register_time;
    private String game_name;
    private String avatar_src;
    /**
     * An int balance; nothing here fixes its unit.
     */
    private int papa_money;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setUserName(String user_name) {
        this.user_name = user_name;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public int getAccount_type() {
        return account_type;
    }

    public void setAccount_type(int account_type) {
        this.account_type = account_type;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isFromPhone() {
        return from_phone;
    }

    public void setFromPhone(boolean from_phone) {
        this.from_phone = from_phone;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPhoneCode() {
        return phone_code;
    }

    public void setPhoneCode(String phone_code) {
        this.phone_code = phone_code;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public void setRegisterTime(long register_time) {
        this.register_time = register_time;
    }

    public void setGameName(String game_name) {
        this.game_name = game_name;
    }

    public String getAvatarSrc() {
        return avatar_src;
    }

    public int getPapaMoney() {
        return papa_money;
    }

    public void setPapaMoney(int papa_money) {
        this.papa_money = papa_money;
    }

    /**
     * A fixed value, so a serialized account stays readable while the fields stay the same.
     */
    private static final long serialVersionUID = 1L;
}
