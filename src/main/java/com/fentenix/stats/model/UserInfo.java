/*
 * Immutable user fields for reportActive's "user" object. playerGender is the only int, and it is
 * written under the key "gender".
 */
package com.fentenix.stats.model;

public class UserInfo {

    public final String versionParam;
    public final String versionName;
    public final String source;
    public final String phoneNumber;
    public final String balance;
    public final int playerGender;

    public UserInfo(String versionParam, String versionName, String source, String phoneNumber, String balance, int playerGender) {
        this.versionParam = versionParam;
        this.versionName = versionName;
        this.source = source;
        this.phoneNumber = phoneNumber;
        this.balance = balance;
        this.playerGender = playerGender;
    }
}
