/*
 * Two paths share the collector URLs. reportActive builds a JSON report of user, app, location and
 * device fields and sends it at once. trackEvent only appends to a locked list, which flush
 * drains. flush returns early until reportActive has set url, so events tracked before then simply
 * accumulate. All network work goes through send, which returns whether either endpoint answered
 * with a 2xx status.
 */
package com.fentenix.stats.core;

import android.app.Activity;
import android.os.Build;

import com.fentenix.log.Logger;
import com.fentenix.stats.model.AppInfo;
import com.fentenix.stats.model.LocationInfo;
import com.fentenix.stats.model.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Tracked events wait in memory until flush; they go to the collector that the last reportActive
 * named (its url, else its backup url) and are kept when neither answers.
 */
public class StatsAgent {

    private static final String TAG = "StatsAgent";

    /**
     * Guarded by its own monitor, because it is read and written both from caller threads and from
     * flush's sender threads.
     */
    private static final List<JSONObject> events = new ArrayList<JSONObject>();
    /**
     * Set only by reportActive. While it is null, flush returns early and post fails at once.
     */
    private static String url;
    private static String backupUrl;

    public static void trackEvent(String event, String sessionTag, Map params) {
        try {
            JSONObject json = new JSONObject();
            json.put("event", event);
            json.put("session", sessionTag);
            json.put("time", System.currentTimeMillis());
            if (params != null) {
                // The map is copied into a nested JSON object; without params the key is simply
                // absent.
                json.put("params", new JSONObject(params));
            }
            synchronized (events) {
                events.add(json);
            }
        } catch (JSONException e) {
            Logger.warn(TAG, "track " + event + " failed: " + e.getMessage());
        }
    }

    public static void flush() {
        final List<JSONObject> batch;
        synchronized (events) {
            // Returning while nothing is queued or no URL is known leaves the list as it is.
            if (events.isEmpty() || url == null) {
                return;
            }
            // Copying and clearing under the lock lets new events keep arriving while this batch
            // is sent.
            batch = new ArrayList<JSONObject>(events);
            events.clear();
        }
        // Example: two queued events give {"events":[{...},{...}]}, built by string concatenation
        // around the array.
        final String body = "{\"events\":" + new JSONArray(batch) + "}";
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!send(body)) {
                    synchronized (events) {
                        // Inserting at index 0 keeps the failed batch ahead of any events tracked
                        // meanwhile, which preserves time order.
                        events.addAll(0, batch);
                    }
                }
            }
        }).start();
    }

    public static <T> void reportActive(Activity activity, T extra, UserInfo user, AppInfo app, LocationInfo location,
                                        String url, String backupUrl, boolean sync) {
        // The URLs are stored before the body is built, so they change even if building the body
        // fails.
        StatsAgent.url = url;
        StatsAgent.backupUrl = backupUrl;
        final String body;
        try {
            JSONObject json = new JSONObject();
            json.put("user", new JSONObject().put("versionParam", user.versionParam).put("versionName", user.versionName)
                    .put("source", user.source).put("phoneNumber", user.phoneNumber).put("balance", user.balance)
                    .put("gender", user.playerGender));
            if (app != null) {
                json.put("app", new JSONObject().put("name", app.name).put("packageName", app.packageName)
                        .put("versionCode", app.versionCode).put("installTime", app.installTime).put("channel", app.channel));
            }
            json.put("location", new JSONObject().put("country", location.country).put("province", location.province)
                    .put("city", location.city).put("district", location.district)
                    .put("latitude", location.latitude).put("longitude", location.longitude));
            json.put("device", new JSONObject().put("model", Build.MODEL).put("os", Build.VERSION.RELEASE));
            if (extra != null) {
                // extra is sent as its String.valueOf text, so any type T works. A null extra adds
                // no key.
                json.put("extra", String.valueOf(extra));
            }
            body = json.toString();
        } catch (JSONException e) {
            Logger.warn(TAG, "user active report failed: " + e.getMessage());
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                send(body);
            }
        };
        // With sync the post runs on the calling thread and blocks until it finishes or times out.
        // Otherwise a new thread sends it, and the result is not kept.
        if (sync) {
            task.run();
        } else {
            new Thread(task).start();
        }
    }

    private static boolean send(String body) {
        // The backup is tried only when the primary post returns false; || stops after a success.
        return post(url, body) || post(backupUrl, body);
    }

    private static boolean post(String target, String body) {
        if (target == null) {
            return false;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(target).openConnection();
            // Connect and read each time out after 10,000 ms.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            // Any 2xx status counts as delivered: 204 succeeds, while 404 or 500 fails.
            return code >= 200 && code < 300;
        } catch (Exception e) {
            Logger.warn(TAG, "post to " + target + " failed: " + e.getMessage());
            return false;
        } finally {
            // Disconnecting in finally releases the connection both on success and on every
            // exception.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
