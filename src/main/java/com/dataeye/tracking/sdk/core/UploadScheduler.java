/*
 * Posts one shared loop runnable on a main-thread Handler. resume restarts it after startDelay,
 * pause cancels it, and reset also sets pending back to true.
 */
package com.dataeye.tracking.sdk.core;

import android.os.Handler;
import android.os.Looper;

// 定时上报: LoopThread在主线程Handler上循环
public class UploadScheduler {

    public static boolean pending = true; // 会话开始后的首次延迟上报
    public static long intervalMillis = 60 * 1000;
    public static long startDelay = 10 * 1000;
    public static Handler handler = new Handler(Looper.getMainLooper());

    private static final LoopThread loop = new LoopThread();

    public static void resume() {
        // Removing the callback first keeps at most one post queued, even when resume is called
        // several times in a row.
        handler.removeCallbacks(loop);
        handler.postDelayed(loop, startDelay);
    }

    public static void pause() {
        handler.removeCallbacks(loop);
    }

    // 下次resume重新从首次延迟上报开始
    public static void reset() {
        handler.removeCallbacks(loop);
        pending = true;
    }
}
