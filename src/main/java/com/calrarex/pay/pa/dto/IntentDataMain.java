/*
 * A write-only holder for the data sent to the companion app. The app key, package name, a data
 * string and two nested beans are set one by one, and there are no getters. Every field stays null
 * until its setter is called.
 */
package com.calrarex.pay.pa.dto;

import com.calrarex.pay.core.IntentDateBean;

/**
 * JSON handed to the companion app; the field names are the contract.
 */
public class IntentDataMain {
    private String appkey;
    private String packageName;
    private String data;
    private AccountBean accountBean;
    /**
     * Unlike AccountBean, this bean's type is imported from the core package.
     */
    private IntentDateBean intentDateBean;

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setAccountBean(AccountBean accountBean) {
        this.accountBean = accountBean;
    }

    public void setIntentDateBean(IntentDateBean intentDateBean) {
        this.intentDateBean = intentDateBean;
    }
}
