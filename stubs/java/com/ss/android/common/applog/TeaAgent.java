package com.ss.android.common.applog;

import android.content.Context;

/**
 * Stand-in for TeaAgent of the Toutiao (ByteDance) app-log SDK (com.ss.android.common.applog),
 * which no registry serves. It records the config and counts resumes and pauses; nothing is sent.
 */
public class TeaAgent {

    public static TeaConfig config;
    public static int resumeCount;
    public static int pauseCount;

    public static void init(TeaConfig teaConfig) {
        config = teaConfig;
    }

    public static void onResume(Context context) {
        resumeCount++;
    }

    public static void onPause(Context context) {
        pauseCount++;
    }
}
