/*
 * Chained setters store the values, and createTeaConfig copies them into a TeaConfig; unset ones
 * become 0 or null.
 */
package com.ss.android.common.applog;

import android.content.Context;

/**
 * Stand-in for the config builder of the Toutiao (ByteDance) app-log SDK
 * (com.ss.android.common.applog), which no registry serves.
 */
public class TeaConfigBuilder {

    private final Context context;
    private int aid;
    private String appName;
    private String channel;

    private TeaConfigBuilder(Context context) {
        this.context = context;
    }

    public static TeaConfigBuilder create(Context context) {
        return new TeaConfigBuilder(context);
    }

    public TeaConfigBuilder setAid(int aid) {
        this.aid = aid;
        return this;
    }

    public TeaConfigBuilder setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public TeaConfigBuilder setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public TeaConfig createTeaConfig() {
        return new TeaConfig(context, aid, appName, channel);
    }
}
