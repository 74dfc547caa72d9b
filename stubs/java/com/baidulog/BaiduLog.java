package com.baidulog;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu ad-tracking report library (com.baidulog.BaiduLog), which no registry
 * serves. It records the app id and each event it is given; nothing is sent.
 */
public class BaiduLog {

    public static final String BaiduMobAdTrackActEventTypeActive = "activate";

    public static final List<String> sentEvents = new ArrayList<String>();

    private final String appId;

    public BaiduLog(String appId) {
        this.appId = appId;
    }

    public void sendLog(Context context, String eventType) {
        sentEvents.add(appId + ":" + eventType);
    }
}
