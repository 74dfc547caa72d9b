/*
 * Runs a thread that, one second after start, checks whether the app has left the foreground and,
 * if so, resets the upload schedule and may upload at once. create only builds the thread, so the
 * caller must start it. A missing context or an uninitialised SDK ends the run with a log line.
 */
package com.dataeye.tracking.sdk.core;

import android.content.Context;

import com.dataeye.tracking.sdk.base.SdkConfig;
import com.dataeye.tracking.sdk.util.CommonUtils;

// 上报线程
public class UploadThread extends Thread {
    private Context context;

    public static UploadThread create(Context context) {
        return new UploadThread(context);
    }

    private UploadThread(Context context) {
        this.context = context;
    }

    @Override
    public void run() {

        try {

            // An interrupt during this wait lands in the catch below, so neither the reset nor the
            // upload happens.
            sleep(1000);

            if (context == null) {
                Logger.log("Invoke BackgroundUploadThread start, but context is null");
                return;
            }

            if (!SdkConfig.initialized) {
                Logger.log("Invoke BackgroundUploadThread start, need sdk init first");
                return;
            }

            // The scheduler resets whenever the app is in the background or the screen is locked, but
            // an upload also needs online duration above 2.
            if (CommonUtils.isAppInBackground(context) || CommonUtils.isScreenLocked(context)) {
                UploadScheduler.reset();
                if (SdkConfig.getOnlineDuration() > 2) {
                    DataUploader.uploadAsync(context);
                }
            }

        } catch (Exception ex) {
            Logger.log("Invoke BackgroundUploadThread.upload() error ,reason:" + ex.getMessage(), ex);
        }
    }
}
