package com.ss.android.common.applog;

import android.content.Context;

/**
 * Stand-in for the config of the Toutiao (ByteDance) app-log SDK (com.ss.android.common.applog),
 * which no registry serves. Holds what TeaConfigBuilder was given.
 */
public class TeaConfig {

    public final Context context;
    public final int aid;
    public final String appName;
    public final String channel;

    TeaConfig(Context context, int aid, String appName, String channel) {
        this.context = context;
        this.aid = aid;
        this.appName = appName;
        this.channel = channel;
    }
}
