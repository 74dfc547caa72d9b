/*
 * Gathers app and device details and cached event records into one payload, posts it over HTTP to
 * a collector host, and falls back to a database-backed history queue when delivery fails.
 * uploadAsync queues an UploadTask on DbExecutor, while uploadCachedData builds the payload
 * through buildUploadPayload and sends it through doUpload. doUpload saves the payload as a
 * history row when the network is down or the send fails. uploadHistoryOnNetworkChange replays
 * saved history rows one at a time, deleting each after it is delivered and stopping at the first
 * failure. Every send goes through uploadData and postData, which share the static failureCount
 * with onUploadFailure to decide when HostManager switches hosts.
 */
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
import org.apache.http.HttpStatus;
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
    /**
     * Takes one positional argument (%1$s), which buildUploadUrl fills with the host name; it is
     * public and mutable, so a new value affects every later upload.
     */
    public static String uploadUrlFormat = "https://%1$s/tracking/async";

    /**
     * Counts consecutive failures against the stored current host: any accepted response resets it
     * to 0, and onUploadFailure compares it with 4. It is static and unsynchronized, so all
     * callers share it.
     */
    private static int failureCount = 0;
    /**
     * Raw list whose elements buildOnlineRecord casts to ExtraProvider and merges into every
     * online record, so an element of another type fails that cast.
     */
    public static ArrayList extraProviders = new ArrayList();
    /**
     * When set, its log text is added to the payload extras under "invokelog".
     */
    public static InvokeLogProvider invokeLogProvider = null;

    /**
     * One handler instance is shared by every client that postData creates.
     */
    static HttpRequestRetryHandler retryHandler = new UploadRetryHandler();

    /**
     * Returns true only when the server answers HTTP 200 with a JSON body whose "code" is 0; an
     * empty body, another code, a non-JSON body or any exception counts as a failure and goes
     * through onUploadFailure.
     */
    public static boolean uploadData(Context context, String host, EventPayload payload) {
        String uploadUrl = buildUploadUrl(uploadUrlFormat, host);
        // Read before the post so that a success or failure on the given host can be compared with
        // the stored one.
        String currentHost = HostManager.loadCurrentHost(context);
        try {
            String responseStr = postData(uploadUrl, payload);
            if (TextUtils.isEmpty(responseStr)) {
                onUploadFailure(host, currentHost);
                return false;
            }
            // optInt falls back to -1, so a body without "code" fails: {"code":0} succeeds, while
            // {"msg":"x"} gives -1 and is treated as rejected.
            if (new JSONObject(responseStr).optInt("code", -1) == 0) {
                // A success on a host other than the stored one makes it the stored current host,
                // so later uploads start from it.
                if (!currentHost.equals(host))
                    HostManager.saveCurrentHost(host);
                failureCount = 0;
                return true;
            }
            onUploadFailure(host, currentHost);
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            onUploadFailure(host, currentHost);
        }
        return false;
    }

    // Switches host right away when another host was used, otherwise after four failures on the current one.
    private static void onUploadFailure(String host, String currentHost) {
        // Example: with stored host A, three failures on A leave the count at 3, and the fourth
        // raises it to 4 and switches. The count is not reset here, so each further failure on the
        // current host switches again until a success resets it.
        if (!currentHost.equals(host)) {
            HostManager.switchHost();
        } else {
            failureCount += 1;
            if (failureCount >= 4) {
                HostManager.switchHost();
            }
        }
    }

    /**
     * Builds a fresh client for each call, with 10-second connect and read timeouts, and posts the
     * payload bytes. It returns the body as UTF-8 text, or "" for any status other than 200.
     * IOExceptions reach the caller, and the finally block shuts down the connection manager so no
     * connections outlive the call.
     */
    public static String postData(String url, EventPayload payload) throws IOException {
        DefaultHttpClient defaultHttpClient = null;
        try {
            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, 10000);
            HttpConnectionParams.setSoTimeout(params, 10000);
            String userAgent = HttpProtocolParams.getUserAgent(params);
            // Appends the tracking flag to the library's default user agent; the same flag is also
            // sent as the X-Tracking header below.
            HttpProtocolParams.setUserAgent(params, userAgent + " X-Tracking/" + (SdkConfig.trackingEnabled ? "on" : "off"));
            // A proxy is used only when useProxy is set and the active network's extra info
            // matches one of the prefixes in getProxyHost; otherwise the connection goes direct.
            if (SdkConfig.useProxy) {
                Context context = SdkConfig.getContext();
                HttpHost httpHost = getProxyHost(getApnExtraInfo(context));
                if (httpHost != null) {
                    // DefaultHttpClient reads this parameter name as its default proxy route.
                    params.setParameter("http.route.default-proxy", httpHost);
                }
            }
            defaultHttpClient = new DefaultHttpClient(params);
            defaultHttpClient.setHttpRequestRetryHandler(retryHandler);

            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("Content-Type", "dataeye-binary-data");
            httpPost.setHeader("X-Tracking", SdkConfig.trackingEnabled ? "on" : "off");
            // The whole payload is serialized into memory at once and sent as a single entity.
            httpPost.setEntity(new ByteArrayEntity(payload.toBytes()));
            HttpResponse response = defaultHttpClient.execute(httpPost);
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                return "";
            }
            // getContentLength returns -1 when the server gives no length; the value is only
            // logged.
            Logger.log("response.getEntity():" + response.getEntity().getContentLength());
            String body = EntityUtils.toString(response.getEntity(), "UTF-8");
            Logger.log("responseStr:" + body);
            return body;
        } finally {
            if (defaultHttpClient != null && defaultHttpClient.getConnectionManager() != null)
                defaultHttpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Returns the active network's extra info, or "" when no network is active or available, or
     * when the lookup throws. getExtraInfo itself can return null, which getProxyHost handles
     * through TextUtils.isEmpty.
     */
    private static String getApnExtraInfo(Context context) {
        String extraInfo = "";
        try {
            NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable()) {
                extraInfo = networkInfo.getExtraInfo();
            }
        } catch (Exception e) {
            Logger.log("invoke DCUtils.getNetworkState error, reason:" + e.getMessage(), e);
        }
        return extraInfo;
    }

    // Carrier WAP APNs have to go through the carrier's gateway proxy.
    private static HttpHost getProxyHost(String extraInfo) {
        // Matching is by prefix after lowercasing, so a value reported as "3GWAP" becomes "3gwap"
        // and takes the first branch.
        if (!TextUtils.isEmpty(extraInfo)) {
            extraInfo = extraInfo.toLowerCase();
            if ((extraInfo.startsWith("uniwap")) || (extraInfo.startsWith("3gwap")))
                return new HttpHost("10.0.0.172", 80);
            if (extraInfo.startsWith("cmwap"))
                return new HttpHost("10.0.0.172", 80);
            if (extraInfo.startsWith("ctwap")) {
                return new HttpHost("10.0.0.200", 80);
            }
        }
        // Null means no proxy, and postData then leaves the default route unset.
        return null;
    }

    public static String buildUploadUrl(String format, String host) {
        String url = "";
        if (!TextUtils.isEmpty(host)) {
            url = String.format(format, host);
        } else {
            url = String.format(format, "collector.tracking.example");
        }
        return url;
    }

    /**
     * Null context gives false. It checks isAvailable rather than isConnected, so a network that
     * is available but not yet connected counts as usable.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
            return false;
        }
        return false;
    }

    /**
     * True only for a connected Wi-Fi network; unlike isNetworkAvailable, it dereferences the
     * context without a null check.
     */
    public static boolean isWifiConnected(Context context) {
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if ((networkInfo != null) && (networkInfo.isConnected())) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Runs the upload off the caller's thread; only errors raised while handing the task to
     * DbExecutor are caught here.
     */
    public static void uploadAsync(final Context context) {
        Logger.log("Invoke CacheFactory.uploadAsync start [A]");
        try {
            DbExecutor.execute(new UploadTask(context));
        } catch (Throwable t) {
            Logger.log("Tracking SDK upload data error(A) , reason" + t.getMessage(), t);
        }
    }

    /**
     * Runs on the calling thread and opens the database through LogStore's helper for the whole
     * replay.
     */
    public static void uploadHistoryOnNetworkChange(Context context) {
        Logger.log("Invoke CacheFactory.uploadHistoryDataWhenNetworkChange start [N]");
        SQLiteDatabase database = null;
        try {
            database = LogStore.getHelper().getDatabase();
            uploadHistoryData(context, database);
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

    /**
     * Building the payload pulls the cached agenda records out of the table, so if sending fails,
     * doUpload saves the combined payload as a history row and the records are not lost. Returns
     * true only on confirmed delivery.
     */
    static boolean uploadCachedData(Context context, SQLiteDatabase db) {
        try {
            String host = HostManager.loadCurrentHost(context);
            HistoryEvent historyEvent = buildUploadPayload(context, db);
            boolean result = doUpload(context, historyEvent, db, host);
            if (result) {
                Logger.info("Tracking SDK upload data success!(A)");
                return true;
            } else {
                Logger.info("Tracking SDK upload data fail!(A)");
            }
        } catch (Throwable t) {
            Logger.log("Tracking SDK upload data error(A) , reason:" + t.getMessage(), t);
        }
        return false;
    }

    /**
     * Returns true when there are no history rows or every row was sent. It stops at the first
     * failure, leaving that row and the rest for the next attempt.
     */
    static boolean uploadHistoryData(Context context, SQLiteDatabase db) {
        boolean result = true;
        HashMap map = LogStore.getInstance().loadHistory(context, db);
        if (map.size() != 0) {
            Iterator iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                Integer id = (Integer) entry.getKey();
                HistoryEvent historyEvent = (HistoryEvent) entry.getValue();
                // Re-read for each row, so each send uses whatever host HostManager currently
                // stores.
                String currentHost = HostManager.loadCurrentHost(context);
                boolean uploaded = doUploadHistory(context, historyEvent, currentHost);
                if (!uploaded) {
                    Logger.info("Tracking SDK upload data fail!(H)");
                    result = false;
                    break;
                }
                // Deleted only after confirmed delivery; if the process dies between the send and
                // this delete, the row will be sent again later.
                LogStore.getInstance().deleteHistory(context, db, id);
                Logger.info("Tracking SDK upload data success!(H)");
            }
        }
        return result;
    }

    private static boolean doUpload(Context context, HistoryEvent historyEvent, SQLiteDatabase database, String host) {
        // When offline, the payload is kept as history right away, because its agenda records have
        // already been removed from their table.
        if (!isNetworkAvailable(context)) {
            Logger.log("Invoke CacheFactory.doUpload terminate, reason: network not connected ");
            LogStore.getInstance().saveHistory(context, database, historyEvent);
            return false;
        }
        isWifiConnected(context);
        // Starts as true so the finally block saves only on the paths that set it to false; the
        // successful return leaves it true and skips the save.
        boolean success = true;
        try {
            if (uploadData(context, host, historyEvent)) {
                // elapsedRealtime counts milliseconds since boot, so the stamp is unaffected by
                // wall-clock changes.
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

    /**
     * Unlike doUpload, this never saves on failure, because the row is still in the history table
     * and saving it would duplicate it.
     */
    private static boolean doUploadHistory(Context context, HistoryEvent eventLog, String host) {
        if (!isNetworkAvailable(context)) {
            Logger.log("Invoke CacheFactory.doUploadHistory terminate, reason: network not connected ");
            return false;
        }

        isWifiConnected(context);
        try {
            boolean uploaded = uploadData(context, host, eventLog);
            if (!uploaded) {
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

    /**
     * The order sets the event list: the online record is added before the cached records, so it
     * comes first. The hex dump serializes the whole payload once more just for the log.
     */
    public static HistoryEvent buildUploadPayload(Context context, SQLiteDatabase db) {

        HistoryEvent historyEvent = new HistoryEvent();
        fillDeviceInfo(context, historyEvent);
        addOnlineTrack(historyEvent);
        attachCachedRecords(context, db, historyEvent);
        Logger.log("PJ dcsync hexstr： " + Codec.toHexString(historyEvent.toBytes()));
        return historyEvent;
    }

    /**
     * Sets the top-level identity fields and always replaces extras with a new map. Hardware and
     * SIM identifiers are added only when skipDeviceIds is false.
     */
    private static void fillDeviceInfo(Context context, HistoryEvent historyEvent) {
        historyEvent.appId = AppInfo.getAppId(context);
        historyEvent.channel = AppInfo.getChannel(context);
        historyEvent.appVersion = AppInfo.getAppVersion(context);
        historyEvent.sdkVersion = AppInfo.getSdkVersion();
        historyEvent.uid = UidManager.getUid();
        historyEvent.extras = new HashMap();

        if (!SdkConfig.skipDeviceIds) {
            historyEvent.extras.put("mac", DeviceInfo.getMacAddress(context));

            List imeis = TelephonyIds.getImeis(context);
            // The first value is taken from index 0 of a non-empty list, and the second only when
            // the list has exactly two entries; a three-entry list gives an empty second value,
            // and empty values are not put into extras.
            String imei1 = (imeis != null && imeis.size() > 0) ? (String) imeis.get(0) : "";
            String imei2 = (imeis != null && imeis.size() == 2) ? (String) imeis.get(1) : "";
            if (!TextUtils.isEmpty(imei1)) {
                historyEvent.extras.put("imei1", imei1);
            }
            if (!TextUtils.isEmpty(imei2)) {
                historyEvent.extras.put("imei2", imei2);
            }

            List imsis = TelephonyIds.getImsis(context);
            String imsi1 = (imsis != null && imsis.size() > 0) ? (String) imsis.get(0) : "";
            String imsi2 = (imsis != null && imsis.size() == 2) ? (String) imsis.get(1) : "";
            if (!TextUtils.isEmpty(imsi1)) {
                historyEvent.extras.put("imsi1", imsi1);
            }
            if (!TextUtils.isEmpty(imsi2)) {
                historyEvent.extras.put("imsi2", imsi2);
            }

            historyEvent.extras.put("operISO", TelephonyIds.getSimOperator(context));
            historyEvent.extras.put("oper", TelephonyIds.getNetworkOperatorName(context));
        }


        if (invokeLogProvider != null) {
            historyEvent.extras.put("invokelog", invokeLogProvider.getLog());
        }


        // Concatenating "" turns each value into a string, so a null result is stored as the text
        // "null".
        historyEvent.extras.put("sessionTime", SdkConfig.getSessionTime() + "");
        historyEvent.extras.put("tz", DeviceInfo.getTimeZone() + "");
        historyEvent.extras.put("pkg", VersionUtils.getPackageName(context) + "");
        historyEvent.extras.put("appId", AppInfo.getAppId(context) + "");
        historyEvent.extras.put("sign", VersionUtils.getAppSign(context));
        // The interval is reported only when it differs from 60000 ms.
        if (SdkConfig.uploadInterval != 60000L) {
            historyEvent.extras.put("uploadInterval", SdkConfig.uploadInterval + "");
        }
        // The location is sent only when both coordinates are non-empty, never just one of them.
        if ((AppInfo.location != null) && (!TextUtils.isEmpty(AppInfo.location.latitude)) && (!TextUtils.isEmpty(AppInfo.location.longitude))) {
            historyEvent.extras.put("lat", AppInfo.location.latitude);
            historyEvent.extras.put("lon", AppInfo.location.longitude);
        }
        historyEvent.extras.put("net", DeviceInfo.getNetworkType(context) + "");
        historyEvent.extras.put("brand", DeviceInfo.getBrand() + "");
        historyEvent.extras.put("model", DeviceInfo.getModel() + "");
        historyEvent.extras.put("screen", DeviceInfo.getScreenResolution(context) + "");
        historyEvent.extras.put("lang", DeviceInfo.getLanguage(context) + "");
        historyEvent.extras.put("adrId", DeviceInfo.getAndroidId(context) + "");
        historyEvent.extras.put("os", DeviceInfo.getOsVersion() + "");
        historyEvent.extras.put("manu", DeviceInfo.getManufacturer() + "");
        historyEvent.extras.put("cpu", DeviceInfo.getPlatform() + "");
        historyEvent.extras.put("root", DeviceInfo.isRooted() + "");
        historyEvent.extras.put("sdkVer", AppInfo.getSdkVersion() + "");
        if (!TextUtils.isEmpty(AppInfo.advertisingId)) {
            historyEvent.extras.put("AdvertisingID", AppInfo.advertisingId);
        }
        historyEvent.extras.put("compaignId", CampaignUtils.getCampaignId(context));
    }

    /**
     * Adds an online record only when online tracking is enabled and an online start time has been
     * recorded (non-zero). It creates the event list if it is missing.
     */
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
        // trackTime is the stored millisecond value in whole seconds and is subtracted from
        // getTimestamp directly, so the two are treated as the same unit. For example, trackTime
        // 1000 and timestamp 1059 give onlineTime 60, because the +1 counts both ends.
        int trackTime = (int) (SdkConfig.lastTrackOnlineTime / 1000L);
        int onlineTime = CommonUtils.getTimestamp() - trackTime + 1;

        AgendaEvent agendaEvent = new AgendaEvent();
        agendaEvent.eventId = "_DESelf_Online";
        HashMap hashMap = new HashMap();
        hashMap.put("trackTime", trackTime + "");
        hashMap.put("onlineTime", onlineTime + "");
        // Provider maps are merged in list order, so later keys overwrite earlier ones and can
        // also replace trackTime and onlineTime.
        if (extraProviders != null && extraProviders.size() != 0) {
            for (int i = 0; i < extraProviders.size(); ++i) {
                ExtraProvider extraProvider = (ExtraProvider) extraProviders.get(i);
                Map extraMap = extraProvider.getExtraParams();
                hashMap.putAll(extraMap);
            }
        }
        agendaEvent.params = hashMap;
        // The start and end times come from separate getTimestamp calls, so they can differ by one
        // tick.
        agendaEvent.startTime = CommonUtils.getTimestamp();
        agendaEvent.endTime = CommonUtils.getTimestamp();
        return agendaEvent;
    }

    private static void attachCachedRecords(Context context, SQLiteDatabase database, HistoryEvent historyEvent) {
        // Empties pendingIds before loading and again after deleteAgenda, so no ids from an
        // earlier build are deleted and none carry over to the next one.
        LogStore.clearPendingIds();
        ArrayList agendaEvents = LogStore.getInstance().loadAgenda(context, database);
        if (agendaEvents != null && agendaEvents.size() > 0) {
            if (historyEvent.events == null)
                historyEvent.events = new ArrayList();
            historyEvent.events.addAll(agendaEvents);
            // Clearing the loaded list does not touch historyEvent.events, which already holds the
            // same record references.
            agendaEvents.clear();
        }
        // The records are removed from the agenda table whether or not the send succeeds later;
        // doUpload keeps them by saving the whole payload as history on failure.
        LogStore.getInstance().deleteAgenda(context, database, LogStore.pendingIds);
        LogStore.clearPendingIds();
    }

}
