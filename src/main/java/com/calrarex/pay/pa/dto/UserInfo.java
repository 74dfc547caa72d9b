/*
 * One bean reused for several answers. Login fields, a list row (time, businessid) and an error
 * dialog (title, content, button_title, download_url) share it, and any field the answer omits
 * keeps its Java default. The parser fills it. A few setters let callers add the phone-login
 * details before getAccountBean copies a subset into an AccountBean for storage.
 */
package com.calrarex.pay.pa.dto;

import com.calrarex.pay.core.JsonMapper;

/**
 * user_info of the account answers: the logged-in account, its rule, notices and ads; also a row of an account list (time, businessid) and an error dialog (title, content, button_title, download_url).
 */
public class UserInfo {
    private String account;
    private String password;
    private String uid;
    private String token;
    private int account_type;
    private String bbs_id;
    private boolean from_phone;
    private String phone_code;
    private String mobile;
    private int papa_money;
    private BuoyBean buoy;
    private Msg msg;
    private LoginRuleBean rule;
    private LoginAd login_ad;
    private String code;
    private String is_test;
    private String time;
    private String businessid;
    private String title;
    private String content;
    private String button_title;
    private String download_url;

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getBbs_id() {
        return bbs_id;
    }

    public boolean isFromPhone() {
        return from_phone;
    }

    public void setFromPhone(boolean from_phone) {
        this.from_phone = from_phone;
    }

    public void setPhoneCode(String phone_code) {
        this.phone_code = phone_code;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public BuoyBean getBuoy() {
        return buoy;
    }

    public Msg getMsg() {
        return msg;
    }

    public LoginRuleBean getRule() {
        return rule;
    }

    public LoginAd getLogin_ad() {
        return login_ad;
    }

    public String getCode() {
        return code;
    }

    public String getIs_test() {
        return is_test;
    }

    public String getTime() {
        return time;
    }

    public String getBusinessid() {
        return businessid;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getButton_title() {
        return button_title;
    }

    public String getDownload_url() {
        return download_url;
    }

    /**
     * The stored form of this login: password becomes pass, rule its JSON text, an empty uid 0.
     */
    public AccountBean getAccountBean() {
        // Only the account fields are copied. buoy, msg, login_ad, bbs_id, code, is_test and the
        // list or dialog fields are not carried into the bean.
        AccountBean bean = new AccountBean();
        bean.setAccount(account);
        bean.setUserName(account);
        // Any parse failure falls back to 0 because the catch takes every Exception. That covers
        // null, text such as "abc", and values beyond int range such as "3000000000"; "12345"
        // becomes 12345.
        try {
            bean.setUid(Integer.parseInt(uid));
        } catch (Exception e) {
            bean.setUid(0);
        }
        bean.setToken(token);
        bean.setAccount_type(account_type);
        bean.setPass(password);
        bean.setFromPhone(from_phone);
        bean.setPhoneCode(phone_code);
        bean.setMobile(mobile);
        bean.setPapaMoney(papa_money);
        // A null rule leaves the bean's rule unset instead of storing the JSON for null.
        if (rule != null) {
            bean.setRule(JsonMapper.getInstance().toJson(rule));
        }
        return bean;
    }
}
