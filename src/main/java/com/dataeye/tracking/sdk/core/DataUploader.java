package com.dataeye.tracking.sdk.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dataeye.tracking.codec.Codec;
import com.dataeye.tracking.data.EventPayload;
import com.dataeye.tracking.event.AgendaEvent;
import com.dataeye.tracking.event.HistoryEvent;
import com.dataeye.tracking.sdk.internal.AppInfo;
import com.dataeye.tracking.sdk.base.SdkConfig;
import com.dataeye.tracking.sdk.internal.util.CampaignUtils;
import com.dataeye.tracking.sdk.util.CommonUtils;
import com.dataeye.tracking.sdk.util.DeviceInfo;
import com.dataeye.tracking.sdk.util.TelephonyIds;
import com.dataeye.tracking.sdk.util.VersionUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class DataUploader {
    public static String uploadUrlFormat = "https://%1$s/tracking/async";

    private static int failureCount = 0;
    public static ArrayList extraProviders = new ArrayList();
    public static InvokeLogProvider invokeLogProvider = null;

    static HttpRequestRetryHandler retryHandler = new UploadRetryHandler();

    public static boolean uploadData(Context paramContext, String paramString, EventPayload paramEventPayload) {
        String uploadUrl = buildUploadUrl(uploadUrlFormat, paramString);
        String loadCurrentHost = HostManager.loadCurrentHost(paramContext);
        try {
            String responseStr = postData(uploadUrl, paramEventPayload);
            if (TextUtils.isEmpty(responseStr)) {
                onUploadFailure(paramString, loadCurrentHost);
                return false;
            }
            if (new JSONObject(responseStr).optInt("code", -1) == 0) {
                if (!loadCurrentHost.equals(paramString))
                    HostManager.saveCurrentHost(paramString);
                failureCount = 0;
                return true;
            }
            onUploadFailure(paramString, loadCurrentHost);
            return false;
        } catch (Exception localException) {
            localException.printStackTrace();
            onUploadFailure(paramString, loadCurrentHost);
        }
        return false;
    }

    // Switches host right away when another host was used, otherwise after four failures on the current one.
    private static void onUploadFailure(String paramString1, String paramString2) {
        if (!paramString2.equals(paramString1)) {
            HostManager.switchHost();
        } else {
            failureCount += 1;
            if (failureCount >= 4) {
                HostManager.switchHost();
            }
        }
    }

    public static String postData(String paramString, EventPayload paramEventPayload) throws IOException {
        DefaultHttpClient defaultHttpClient = null;
        try {
            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, 10000);
            HttpConnectionParams.setSoTimeout(params, 10000);
            String userAgent = HttpProtocolParams.getUserAgent(params);
            HttpProtocolParams.setUserAgent(params, userAgent + " X-Tracking/" + (SdkConfig.trackingEnabled ? "on" : "off"));
            if (SdkConfig.useProxy) {
                Context context = SdkConfig.getContext();
                HttpHost httpHost = getProxyHost(getApnExtraInfo(context));
                if (httpHost != null) {
                    params.setParameter("http.route.default-proxy", httpHost);
                }
            }
            defaultHttpClient = new DefaultHttpClient(params);
            defaultHttpClient.setHttpRequestRetryHandler(retryHandler);

            HttpPost httpPost = new HttpPost(paramString);
            httpPost.setHeader("Content-Type", "dataeye-binary-data");
            httpPost.setHeader("X-Tracking", SdkConfig.trackingEnabled ? "on" : "off");
            httpPost.setEntity(new ByteArrayEntity(paramEventPayload.toBytes()));
            HttpResponse execute = defaultHttpClient.execute(httpPost);
            if (execute.getStatusLine().getStatusCode() != 200) {
                return "";
            }
            Logger.log("response.getEntity():" + execute.getEntity().getContentLength());
            String str = EntityUtils.toString(execute.getEntity(), "UTF-8");
            Logger.log("responseStr:" + str);
            return str;
        } finally {
            if (defaultHttpClient != null && defaultHttpClient.getConnectionManager() != null)
                defaultHttpClient.getConnectionManager().shutdown();
        }
    }

    private static String getApnExtraInfo(Context paramContext) {
        String str = "";
        try {
            NetworkInfo networkInfo = ((ConnectivityManager) paramContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable()) {
                str = networkInfo.getExtraInfo();
            }
        } catch (Exception localException) {
            Logger.log("invoke DCUtils.getNetworkState error, reason:" + localException.getMessage(), localException);
        }
        return str;
    }

    // Carrier WAP APNs have to go through the carrier's gateway proxy.
    private static HttpHost getProxyHost(String paramString) {
        if (!TextUtils.isEmpty(paramString)) {
            paramString = paramString.toLowerCase();
            if ((paramString.startsWith("uniwap")) || (paramString.startsWith("3gwap")))
                return new HttpHost("10.0.0.172", 80);
            if (paramString.startsWith("cmwap"))
                return new HttpHost("10.0.0.172", 80);
            if (paramString.startsWith("ctwap")) {
                return new HttpHost("10.0.0.200", 80);
            }
        }
        return null;
    }

    public static String buildUploadUrl(String paramString1, String paramString2) {
        String str = "";
        if (!TextUtils.isEmpty(paramString2)) {
            str = String.format(paramString1, paramString2);
        } else {
            str = String.format(paramString1, "collector.tracking.example");
        }
        return str;
    }

    public static boolean isNetworkAvailable(Context paramContext) {
        if (paramContext != null) {
            NetworkInfo networkInfo = ((ConnectivityManager) paramContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
            return false;
        }
        return false;
    }

    public static boolean isWifiConnected(Context paramContext) {
        NetworkInfo networkInfo = ((ConnectivityManager) paramContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if ((networkInfo != null) && (networkInfo.isConnected())) {
            if (networkInfo.getType() == 1) {
                return true;
            }
            return false;
        }
        return false;
    }

    public static void uploadAsync(final Context paramContext) {
        Logger.log("Invoke CacheFactory.uploadAsync start [A]");
        try {
            DbExecutor.execute(new UploadTask(paramContext));
        } catch (Throwable localThrowable) {
            Logger.log("Tracking SDK upload data error(A) , reason" + localThrowable.getMessage(), localThrowable);
        }
    }

    public static void uploadHistoryOnNetworkChange(Context mContext) {
        Logger.log("Invoke CacheFactory.uploadHistoryDataWhenNetworkChange start [N]");
        SQLiteDatabase database = null;
        try {
            database = LogStore.getHelper().getDatabase();
            uploadHistoryData(mContext, database);
            LogStore.getHelper().closeDatabase(database);
        } catch (Throwable t) {
            Logger.log("Tracking SDK upload data error(N) , reason" + t.getMessage(), t);
        } finally {
            try {
                if (database != null) {
                    LogStore.getHelper().closeDatabase(database);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    static boolean uploadCachedData(Context paramContext, SQLiteDatabase paramSQLiteDatabase) {
        try {
            String str = HostManager.loadCurrentHost(paramContext);
            HistoryEvent historyEvent = buildUploadPayload(paramContext, paramSQLiteDatabase);
            boolean result = doUpload(paramContext, historyEvent, paramSQLiteDatabase, str);
            if (result) {
                Logger.info("Tracking SDK upload data success!(A)");
                return true;
            } else {
                Logger.info("Tracking SDK upload data fail!(A)");
            }
        } catch (Throwable localThrowable) {
            Logger.log("Tracking SDK upload data error(A) , reason:" + localThrowable.getMessage(), localThrowable);
        }
        return false;
    }

    static boolean uploadHistoryData(Context paramContext, SQLiteDatabase paramSQLiteDatabase) {
        boolean result = true;
        HashMap map = LogStore.getInstance().loadHistory(paramContext, paramSQLiteDatabase);
        if (map.size() != 0) {
            Iterator iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                Integer id = (Integer) entry.getKey();
                HistoryEvent historyEvent = (HistoryEvent) entry.getValue();
                String currentHost = HostManager.loadCurrentHost(paramContext);
                boolean flag = doUploadHistory(paramContext, historyEvent, currentHost);
                if (!flag) {
                    Logger.info("Tracking SDK upload data fail!(H)");
                    result = false;
                    break;
                }
                LogStore.getInstance().deleteHistory(paramContext, paramSQLiteDatabase, id);
                Logger.info("Tracking SDK upload data success!(H)");
            }
        }
        return result;
    }

    private static boolean doUpload(Context context, HistoryEvent historyEvent, SQLiteDatabase database, String host) {
        if (!isNetworkAvailable(context)) {
            Logger.log("Invoke CacheFactory.doUpload terminate, reason: network not connected ");
            LogStore.getInstance().saveHistory(context, database, historyEvent);
            return false;
        }
        isWifiConnected(context);
        boolean success = true;
        try {
            if (uploadData(context, host, historyEvent)) {
                SdkConfig.lastUploadTime = SystemClock.elapsedRealtime();
                return success;
            }
            success = false;
        } catch (Throwable throwable) {
            success = false;
            Logger.log("Invoke CacheFactory.doUpload error, reason:" + throwable.getMessage(), throwable);
        } finally {
            // Keep the payload for a later retry when it could not be delivered.
            if (!success) {
                LogStore.getInstance().saveHistory(context, database, historyEvent);
            }
        }
        return success;
    }

    private static boolean doUploadHistory(Context context, HistoryEvent eventLog, String host) {
        if (!isNetworkAvailable(context)) {
            Logger.log("Invoke CacheFactory.doUploadHistory terminate, reason: network not connected ");
            return false;
        }

        isWifiConnected(context);
        try {
            boolean uploadLoad = uploadData(context, host, eventLog);
            if (!uploadLoad) {
                return false;
            } else {
                SdkConfig.lastUploadTime = SystemClock.elapsedRealtime();
                return true;
            }

        } catch (Throwable throwable) {
            Logger.log("Invoke CacheFactory.doUploadHistory error, reason:" + throwable.getMessage(), throwable);
        }
        return false;
    }

    public static HistoryEvent buildUploadPayload(Context paramContext, SQLiteDatabase paramSQLiteDatabase) {

        HistoryEvent historyEvent = new HistoryEvent();
        fillDeviceInfo(paramContext, historyEvent);
        addOnlineTrack(historyEvent);
        attachCachedRecords(paramContext, paramSQLiteDatabase, historyEvent);
        Logger.log("PJ dcsync hexstr： " + Codec.toHexString(historyEvent.toBytes()));
        return historyEvent;
    }

    private static void fillDeviceInfo(Context paramContext, HistoryEvent historyEvent) {
        historyEvent.appId = AppInfo.getAppId(paramContext);
        historyEvent.channel = AppInfo.getChannel(paramContext);
        historyEvent.appVersion = AppInfo.getAppVersion(paramContext);
        historyEvent.sdkVersion = AppInfo.getSdkVersion();
        historyEvent.uid = UidManager.getUid();
        historyEvent.extras = new HashMap();

        if (!SdkConfig.skipDeviceIds) {
            historyEvent.extras.put("mac", DeviceInfo.getMacAddress(paramContext));

            List imeis = TelephonyIds.getImeis(paramContext);
            String imei1 = (imeis != null && imeis.size() > 0) ? (String) imeis.get(0) : "";
            String imei2 = (imeis != null && imeis.size() == 2) ? (String) imeis.get(1) : "";
            if (!TextUtils.isEmpty(imei1)) {
                historyEvent.extras.put("imei1", imei1);
            }
            if (!TextUtils.isEmpty(imei2)) {
                historyEvent.extras.put("imei2", imei2);
            }

            List imsis = TelephonyIds.getImsis(paramContext);
            String imsi1 = (imsis != null && imsis.size() > 0) ? (String) imsis.get(0) : "";
            String imsi2 = (imsis != null && imsis.size() == 2) ? (String) imsis.get(1) : "";
            if (!TextUtils.isEmpty(imsi1)) {
                historyEvent.extras.put("imsi1", imsi1);
            }
            if (!TextUtils.isEmpty(imsi2)) {
                historyEvent.extras.put("imsi2", imsi2);
            }

            historyEvent.extras.put("operISO", TelephonyIds.getSimOperator(paramContext));
            historyEvent.extras.put("oper", TelephonyIds.getNetworkOperatorName(paramContext));
        }


        if (invokeLogProvider != null) {
            historyEvent.extras.put("invokelog", invokeLogProvider.getLog());
        }


        historyEvent.extras.put("sessionTime", SdkConfig.getSessionTime() + "");
        historyEvent.extras.put("tz", DeviceInfo.getTimeZone() + "");
        historyEvent.extras.put("pkg", VersionUtils.getPackageName(paramContext) + "");
        historyEvent.extras.put("appId", AppInfo.getAppId(paramContext) + "");
        historyEvent.extras.put("sign", VersionUtils.getAppSign(paramContext));
        if (SdkConfig.uploadInterval != 60000L) {
            historyEvent.extras.put("uploadInterval", SdkConfig.uploadInterval + "");
        }
        if ((AppInfo.location != null) && (!TextUtils.isEmpty(AppInfo.location.latitude)) && (!TextUtils.isEmpty(AppInfo.location.longitude))) {
            historyEvent.extras.put("lat", AppInfo.location.latitude);
            historyEvent.extras.put("lon", AppInfo.location.longitude);
        }
        historyEvent.extras.put("net", DeviceInfo.getNetworkType(paramContext) + "");
        historyEvent.extras.put("brand", DeviceInfo.getBrand() + "");
        historyEvent.extras.put("model", DeviceInfo.getModel() + "");
        historyEvent.extras.put("screen", DeviceInfo.getScreenResolution(paramContext) + "");
        historyEvent.extras.put("lang", DeviceInfo.getLanguage(paramContext) + "");
        historyEvent.extras.put("adrId", DeviceInfo.getAndroidId(paramContext) + "");
        historyEvent.extras.put("os", DeviceInfo.getOsVersion() + "");
        historyEvent.extras.put("manu", DeviceInfo.getManufacturer() + "");
        historyEvent.extras.put("cpu", DeviceInfo.getPlatform() + "");
        historyEvent.extras.put("root", DeviceInfo.isRooted() + "");
        historyEvent.extras.put("sdkVer", AppInfo.getSdkVersion() + "");
        if (!TextUtils.isEmpty(AppInfo.advertisingId)) {
            historyEvent.extras.put("AdvertisingID", AppInfo.advertisingId);
        }
        historyEvent.extras.put("compaignId", CampaignUtils.getCampaignId(paramContext));
    }

    private static void addOnlineTrack(HistoryEvent historyEvent) {
        if (!SdkConfig.trackOnlineEnabled) {
            Logger.log("not track online , need invoke DCAgent.trackOnline");
            return;
        }
        if (SdkConfig.lastTrackOnlineTime == 0L) {
            Logger.log("not track online , lastTrackOnlineTime = 0");
            return;
        }
        if (historyEvent.events == null)
            historyEvent.events = new ArrayList();
        AgendaEvent onlineAgendaEvent = buildOnlineRecord();
        Logger.log("online:" + onlineAgendaEvent.params.toString());
        historyEvent.events.add(onlineAgendaEvent);
    }

    public static AgendaEvent buildOnlineRecord() {
        int trackTime = (int) (SdkConfig.lastTrackOnlineTime / 1000L);
        int onlineTime = CommonUtils.getTimestamp() - trackTime + 1;

        AgendaEvent agendaEvent = new AgendaEvent();
        agendaEvent.eventId = "_DESelf_Online";
        HashMap hashMap = new HashMap();
        hashMap.put("trackTime", trackTime + "");
        hashMap.put("onlineTime", onlineTime + "");
        if (extraProviders != null && extraProviders.size() != 0) {
            for (int i = 0; i < extraProviders.size(); ++i) {
                ExtraProvider extraProvider = (ExtraProvider) extraProviders.get(i);
                Map extraMap = extraProvider.getExtraParams();
                hashMap.putAll(extraMap);
            }
        }
        agendaEvent.params = hashMap;
        agendaEvent.startTime = CommonUtils.getTimestamp();
        agendaEvent.endTime = CommonUtils.getTimestamp();
        return agendaEvent;
    }

    private static void attachCachedRecords(Context context, SQLiteDatabase database, HistoryEvent historyEvent) {
        LogStore.clearPendingIds();
        ArrayList agendaEvents = LogStore.getInstance().loadAgenda(context, database);
        if (agendaEvents != null && agendaEvents.size() > 0) {
            if (historyEvent.events == null)
                historyEvent.events = new ArrayList();
            historyEvent.events.addAll(agendaEvents);
            agendaEvents.clear();
        }
        LogStore.getInstance().deleteAgenda(context, database, LogStore.pendingIds);
        LogStore.clearPendingIds();
    }

}
