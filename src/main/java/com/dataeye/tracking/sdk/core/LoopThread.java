/*
 * Runs as a periodic task on UploadScheduler.handler that triggers uploads and then reposts
 * itself. A pending first upload fires once the online duration reaches 10 and then clears the
 * flag. Separately, an upload fires on each run where the duration reaches intervalMillis / 1000,
 * for example 60 when intervalMillis is 60000.
 */
package com.dataeye.tracking.sdk.core;

import com.dataeye.tracking.sdk.base.SdkConfig;

class LoopThread implements Runnable {

    @Override
    public void run() {

        Logger.log("LoopThread run , time:" + System.currentTimeMillis());
        Logger.log("LoopThread run , duration:" + SdkConfig.getOnlineDuration());

        if (UploadScheduler.pending && SdkConfig.initialized && SdkConfig.getOnlineDuration() >= 10) {  // 延迟10秒后再上报
            DataUploader.uploadAsync(SdkConfig.getContext());
            UploadScheduler.pending = false;
        }

        if (SdkConfig.getOnlineDuration() >= UploadScheduler.intervalMillis / 1000) {
            Logger.log("LoopThread uploadAsync , time:" + System.currentTimeMillis());
            DataUploader.uploadAsync(SdkConfig.getContext());
        }

        if (UploadScheduler.pending) {
            UploadScheduler.handler.postDelayed(this, UploadScheduler.startDelay);
        } else {
            // A configured interval other than one minute (60000 ms) is used as it is; exactly one
            // minute falls back to intervalMillis.
            if (SdkConfig.uploadInterval != 1 * 60 * 1000) {
                UploadScheduler.handler.postDelayed(this, SdkConfig.uploadInterval);
            } else {
                UploadScheduler.handler.postDelayed(this, UploadScheduler.intervalMillis);
            }
        }

    }
}
