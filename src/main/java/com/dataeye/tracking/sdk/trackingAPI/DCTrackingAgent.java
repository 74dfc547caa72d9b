package com.dataeye.tracking.sdk.trackingAPI;

import android.content.Context;
import android.text.TextUtils;

import com.dataeye.tracking.sdk.Sdk;
import com.dataeye.tracking.sdk.internal.AppInfo;
import com.dataeye.tracking.sdk.base.SdkConfig;
import com.dataeye.tracking.sdk.core.DataUploader;
import com.dataeye.tracking.sdk.core.Logger;
import com.dataeye.tracking.sdk.core.UidManager;
import com.dataeye.tracking.sdk.core.UploadScheduler;
import com.dataeye.tracking.sdk.core.UploadThread;

/**
 * <p/>
 * API列表： 1、DCTrackingAgent.initWithAppIdAndChannelId 初始化sdk 2、DCTrackingAgent.resume
 * 启动上传操作 3、DCTrackingAgent.pause 停止上传操作 4、DCTrackingAgent.getUID 获取uid
 * 5、DCTrackingAgent.setUploadInterval 设置上传时间间隔 6、DCTrackingAgent.setVersion
 * 设置应用程序的版本
 */

public class DCTrackingAgent {
    /**
     * Stays empty until init succeeds. getUID reads the stored uid only when this is non-empty.
     */
    private static String appId;

    static {
        // Runs once, when the class is first loaded, before any API call.
        new Sdk().initialize();
        appId = "";
    }

    /**
     * 初始化 SDK
     *
     * @param context   Android应用的entry point, 即Activity, Application, Service, BroadcastReceiver等
     * @param appId     游戏标识应用 id appId
     * @param channelId 游戏渠道 channel
     */

    static public void initWithAppIdAndChannelId(Context context, String appId, String channelId) {
        try {
            SdkConfig.init(context, appId, channelId);
            // Set only after SdkConfig.init returns normally, so a failed init keeps the previous
            // appId.
            DCTrackingAgent.appId = appId;
        } catch (Exception e) {
            Logger.logError("DataEye SDK init error , reason:" + e.getMessage(), e);
        }

    }

    /**
     * 启动上传服务
     *
     * @param context
     */
    public static void resume(Context context) {
        try {
            // Calls made before init are ignored. Every Throwable is swallowed, so resume never
            // throws to the host app.
            if (SdkConfig.initialized) {
                SdkConfig.onResume();
                UploadScheduler.resume();
            }
        } catch (Throwable t) {
        }
    }

    /**
     * 停止上传服务
     *
     * @param context Android应用的entry point, 即Activity, Application, Service, BroadcastReceiver等
     */

    public static void pause(Context context) {
        // Unlike resume, exceptions here reach the caller. A new UploadThread is started on every
        // pause after init.
        if (SdkConfig.initialized) {
            SdkConfig.onPause();
            UploadScheduler.pause();
            UploadThread.create(context).start();
        }
    }

    /**
     * 设置游戏版本号
     *
     * @param context Android应用的entry point, 即Activity, Application, Service, BroadcastReceiver等
     * @param version 游戏版本号
     */
    public static void setVersion(Context context, String version) {
        if (!TextUtils.isEmpty(version)) {
            AppInfo.setVersion(context, version);
        }
    }

    /**
     * 获取用户uid
     *
     * @param context Android应用的entry point, 即Activity, Application, Service, BroadcastReceiver等
     * @return string型的用户uid
     */
    public static String getUID(Context context) {
        // init DataEye SDK first
        if (!SdkConfig.initialized) {
            // Only logs. Execution continues and may still return a uid.
            Logger.log("Invoke DCAgent.getUID() fail , DataEye SDK need init first! ");
        }
        String uid = "";
        if (UidManager.initialized) {
            uid = UidManager.getUid();
        }
        // When an appId is set, the stored uid replaces the value from UidManager.getUid().
        if (appId != null && !appId.equals("")) {
            uid = UidManager.getStoredUid(context, AppInfo.getAppName(context));
        }

        return uid;
    }

    /**
     * 设置数据发送至服务器的时间间隔
     *
     * @param second 时间间隔，单位秒，最小30秒，最大43200秒(即12小时)
     */

    public static void setUploadInterval(int second) {
        // The interval can only be set before init; later calls are logged and ignored.
        if (SdkConfig.initialized) {
            Logger.log("Invoke DCAgent.setUploadInterval() must before DataEye SDK init");
        } else {
            // Both bounds are inclusive, so 30 and 43200 are accepted. The value is stored in
            // milliseconds: 60 becomes 60000, and 43200 becomes 43200000, which fits in an int.
            if ((second < 30) || (second > 43200)) {
                Logger.log("Warring: Upload Interval must be greater than 30 seconds and less than 12 hours ");
            } else {
                SdkConfig.uploadInterval = second * 1000;
            }

        }
    }

    /**
     * 立即向服务器上传数据
     */

    public static void uploadNow() {
        if (!SdkConfig.initialized) {
            Logger.log("Invoke DCAgent.uploadNow() Ignored,  DataEye SDK need init first");
        } else {
            Logger.log("Invoke DCAgent.uploadNow success,  at：" + System.currentTimeMillis());
            // Uses the context saved at init, not one supplied by the caller.
            DataUploader.uploadAsync(SdkConfig.getContext());
        }
    }

}
