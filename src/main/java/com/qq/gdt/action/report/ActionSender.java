/*
 * Builds one action JSON from an ActionEvent and the ActionManager's app key, encrypts it with the
 * manager's secret key, and posts it together with the action set id. send posts on a fresh
 * thread, while post blocks and is what ActionReporter's queue calls. A successful ACTIVATE_APP
 * report marks the manager as activated, and every outcome is logged.
 */
package com.qq.gdt.action.report;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.dataeye.tracking.sdk.core.Logger;
import com.qq.gdt.action.ActionEvent;
import com.qq.gdt.action.ActionManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

/**
 * Posts {"user_action_set_id":..,"data":base64(iv + AES/CBC(actions json))} to the meta-data
 * "GDT_ACTION_URL" (default below); {"code":0} is success.
 */
public class ActionSender {

    private static final String DEFAULT_URL = "https://action.gdt.example/user_actions/add";

    // 立即上报
    public static void send(final ActionEvent event) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                post(event);
            }
        }).start();
    }

    static boolean post(ActionEvent event) {
        ActionManager manager = ActionManager.getInstance();
        HttpURLConnection conn = null;
        try {
            JSONObject action = new JSONObject();
            action.put("action_type", event.actionType);
            // actionTime is already in seconds, as set by ActionEvent.
            action.put("action_time", event.actionTime);
            action.put("app_key", manager.getAppKey());
            // Without extra info the action carries no action_param key.
            if (event.extraInfo != null) {
                action.put("action_param", event.extraInfo);
            }
            byte[] iv = new byte[16];
            // A fresh random 16-byte IV, one AES block, makes equal payloads encrypt differently.
            // It travels in the clear ahead of the ciphertext so the receiver can decrypt.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, manager.getSecretKey(), new IvParameterSpec(iv));
            // The action is wrapped in a one-element JSON array before encryption. PKCS5 padding
            // rounds the length up to whole 16-byte blocks, so a 100-byte array becomes 112 bytes.
            byte[] sealed = cipher.doFinal(new JSONArray().put(action).toString().getBytes("UTF-8"));
            // data is the IV followed by the ciphertext: 16 + 112 = 128 bytes in the example,
            // which Base64 turns into 172 characters.
            byte[] data = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, data, 0, iv.length);
            System.arraycopy(sealed, 0, data, iv.length, sealed.length);
            JSONObject body = new JSONObject();
            body.put("user_action_set_id", manager.getUserActionSetId());
            // NO_WRAP keeps the Base64 text on one line with no inserted line breaks.
            body.put("data", Base64.encodeToString(data, Base64.NO_WRAP));

            conn = (HttpURLConnection) new URL(getUrl(manager.getContext())).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // Any status other than 200, even another 2xx, counts as failure.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.error("GDTAction上报" + event.actionType + "失败，HTTP " + conn.getResponseCode());
                return false;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // read returns -1 at the end of the body, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                answer.write(buf, 0, n);
            }
            in.close();
            // A body without a numeric code reads as -1 and fails. A body that is not JSON throws
            // and is handled by the catch below.
            if (new JSONObject(answer.toString("UTF-8")).optInt("code", -1) != 0) {
                Logger.error("GDTAction上报" + event.actionType + "失败：" + answer.toString("UTF-8"));
                return false;
            }
            // Only an activation that the server accepted with code 0 is marked.
            if ("ACTIVATE_APP".equals(event.actionType)) {
                manager.markActivated();
            }
            Logger.info("GDTAction上报" + event.actionType + "成功");
            return true;
        } catch (Exception e) {
            Logger.error("GDTAction上报" + event.actionType + "失败：" + e.getMessage());
            return false;
        } finally {
            // Once opened, the connection is released on every path.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Uses the manifest meta-data URL when it is present and non-empty. Otherwise it uses the
     * default, including when the lookup throws.
     */
    private static String getUrl(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            String url = appInfo.metaData == null ? null : appInfo.metaData.getString("GDT_ACTION_URL");
            return url == null || url.length() == 0 ? DEFAULT_URL : url;
        } catch (Exception e) {
            return DEFAULT_URL;
        }
    }
}
