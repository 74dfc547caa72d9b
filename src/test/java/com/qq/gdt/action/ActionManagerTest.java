/*
 * A Robolectric test of the GDT action reporting path, run against a local TrackingServer. It
 * points the app's GDT_ACTION_URL metadata at that server and checks that init with an empty
 * appKey fails while init with "key" succeeds. Bringing an activity to the foreground must then
 * post exactly two actions, ACTIVATE_APP and START_APP. Each posted action is decrypted and
 * parsed. A later reportEvents call inside the intervals must post nothing. The result array is
 * the only state shared between the callbacks and the assertions.
 */
package com.qq.gdt.action;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Base64;

import com.dataeye.tracking.sdk.core.TrackingServer;
import com.qq.gdt.action.util.ActionTimestamps;
import com.qq.gdt.action.util.CipherKeyUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActionManagerTest {

    /**
     * A one-element array, so that the anonymous callback can write into it. It holds the latest
     * outcome: "ok", or the failure message. Each callback overwrites it.
     */
    private final String[] result = new String[1];

    /**
     * Every init call gets a fresh callback, but all of them write into the same result slot.
     */
    private GDTAction.Callback callback() {
        return new GDTAction.Callback() {
            public void onSuccess() {
                result[0] = "ok";
            }

            public void onFailure(String msg) {
                result[0] = msg;
            }
        };
    }

    /** Decrypts the posted action with the key made from the app key; returns its action_type. */
    private static String actionType(String body) throws Exception {
        JSONObject json = new JSONObject(body);
        // Every post must carry the user action set id that was passed to init.
        assertEquals("1100", json.getString("user_action_set_id"));
        byte[] data = Base64.decode(json.getString("data"), Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key is derived from "key", the appKey given to the successful init. A mismatched key
        // makes doFinal fail rather than return text.
        cipher.init(Cipher.DECRYPT_MODE, CipherKeyUtil.createSecretKey("key"), new IvParameterSpec(data, 0, 16));
        String plain = new String(cipher.doFinal(data, 16, data.length - 16), "UTF-8");
        // The plaintext is a JSON array, and only its first element's action_type is read.
        return new org.json.JSONArray(plain).getJSONObject(0).getString("action_type");
    }

    @Test
    public void initThenForegroundReportsActivationAndStartOnce() throws Exception {
        TrackingServer server = new TrackingServer();
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putString("GDT_ACTION_URL", "http://127.0.0.1:" + server.port() + "/actions");
        // The metadata is set on Robolectric's shadow package info, so the manager reads this URL
        // when it loads the application info.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        try {
            ActionManager.getInstance().init(app, "1100", "", callback());
            // result[0] must already be set by the time init returns; a null there would throw
            // here instead of failing the assert.
            assertTrue(result[0].contains("appKey"));
            // ActionManager is a singleton, so the same instance is initialised a second time, now
            // with a non-empty key.
            ActionManager.getInstance().init(app, "1100", "key", callback());
            assertEquals("ok", result[0]);

            Robolectric.buildActivity(Activity.class).setup(); // app comes to the foreground
            // The two request bodies are compared as a set, so either order of ACTIVATE_APP and
            // START_APP passes.
            Set<String> types = new HashSet<String>(Arrays.asList(actionType(server.next()), actionType(server.next())));
            assertEquals(new HashSet<String>(Arrays.asList("ACTIVATE_APP", "START_APP")), types);
            // The timestamps are read after a 300 ms pause, so values stored after the requests
            // are sent can still land.
            Thread.sleep(300);
            assertTrue(ActionTimestamps.getLastActivateTime(app) > 0);
            assertTrue(ActionTimestamps.getLastStartTime(app) > 0);

            // within the intervals nothing is reported again
            ActionManager.getInstance().reportEvents(false, null);
            // poll waits up to 500 ms. A null result means no further request reached the server.
            assertNull(server.requests.poll(500, TimeUnit.MILLISECONDS));
        } finally {
            // The server is stopped even when an assertion fails.
            server.stop();
        }
    }
}
