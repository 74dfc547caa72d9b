/*
 * Drives the tracking SDK against a TrackingServer on loopback. setUp sets a connected Wi-Fi
 * network, saves the server as DC_CURRENT_HOST and points the upload URL format at plain http. It
 * also clears SdkConfig.initialized and, by reflection, LogStore's static instance and helper, so
 * each test starts like a new process. init starts the SDK, takes the activation upload and waits
 * for database work. The tests cover upload contents, keeping a failed upload in
 * dataeye_history_log, answer parsing, host switching after four failures, interval limits with
 * the periodic timer, and keeping the uid across a restart.
 */
package com.dataeye.tracking.sdk.core;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dataeye.tracking.sdk.base.SdkConfig;
import com.dataeye.tracking.sdk.trackingAPI.DCTrackingAgent;
import com.dataeye.tracking.sdk.trackingAPI.DCTrackingPoint;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DataEyeTrackingTest {

    private TrackingServer server;
    private Application app;
    private String host;

    @Before
    public void setUp() throws Exception {
        server = new TrackingServer();
        app = RuntimeEnvironment.getApplication();
        host = "127.0.0.1:" + server.port();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The preferences file name contains app1, the app id later passed to init, so the SDK
        // reads this host.
        prefs().edit().putString("DC_CURRENT_HOST", host).commit();
        // %1$s is filled with the saved host, so uploads reach the loopback server.
        DataUploader.uploadUrlFormat = "http://%1$s/tracking/async";
        // a fresh process: no SDK state left from an earlier test
        SdkConfig.initialized = false;
        for (String name : new String[]{"instance", "helper"}) {
            Field f = LogStore.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("dc.tracking.app1.preferences", 0);
    }

    /** Starts the SDK; returns the activation upload. */
    private JSONObject init() throws Exception {
        DCTrackingAgent.initWithAppIdAndChannelId(app, "app1", "ch1");
        // The first request after init must be the activation, holding _DESelf_Device_Active.
        JSONObject act = new JSONObject(server.next());
        event(act, "_DESelf_Device_Active");
        // Waiting for database tasks keeps later row counts from racing with writes still in
        // progress.
        awaitIdle();
        return act;
    }

    private static JSONObject event(Object payload, String id) throws Exception {
        JSONArray events = (payload instanceof JSONObject ? (JSONObject) payload : new JSONObject((String) payload)).getJSONArray("events");
        for (int i = 0; i < events.length(); i++) {
            if (id.equals(events.getJSONObject(i).getString("eventId"))) {
                return events.getJSONObject(i);
            }
        }
        fail(id + " not in " + events);
        return null;
    }

    private static void awaitIdle() throws InterruptedException {
        // Polls DbExecutor.activeTasks every 50 ms for up to 200 rounds, about 10 s, then returns
        // whether or not the work is done.
        for (int i = 0; i < 200 && DbExecutor.activeTasks.get() > 0; i++) {
            Thread.sleep(50);
        }
    }

    private static int historyRows() {
        SQLiteDatabase db = LogStore.getHelper().getDatabase();
        Cursor c = db.rawQuery("select count(*) from dataeye_history_log", null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        db.close();
        return n;
    }

    private void noRequest() throws InterruptedException {
        // Waits 500 ms; a null result means no upload was made in that time.
        assertNull(server.requests.poll(500, TimeUnit.MILLISECONDS));
    }

    private static void idle(int seconds) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void initActivatesAndPointsAreUploaded() throws Exception {
        DCTrackingAgent.setVersion(app, "9.9");
        JSONObject act = init();
        assertEquals(DCTrackingAgent.getUID(app), act.getString("uid"));
        assertEquals("app1", act.getString("appId"));
        assertEquals("ch1", act.getString("channel"));
        assertEquals("9.9", act.getString("appVersion"));

        DCTrackingPoint.login("u1");
        assertEquals("u1", event(server.next(), "_DESelf_Account_Login").getJSONObject("params").getString("accountId"));
        DCTrackingPoint.createAccount("u2");
        assertEquals("u2", event(server.next(), "_DESelf_Account_Create").getJSONObject("params").getString("accountId"));
        DCTrackingPoint.paymentSuccess("u1", "o1", 6, "CNY", "wx");
        // The int amount 6 is serialized as the string "6.0".
        assertEquals("6.0", event(server.next(), "_DESelf_Payment").getJSONObject("params").getString("currencyAmount"));
        DCTrackingPoint.setEffectPoint("lv5", null);
        JSONObject lv5 = event(server.next(), "_DET_X_lv5");
        // startTime must be set even though no second argument was passed.
        assertNotEquals(0, lv5.getInt("startTime"));
    }

    @Test
    public void failedUploadIsKeptAndSentWithTheNext() throws Exception {
        init();
        // An answer with code 1 counts as a failed upload, so the event goes into the history
        // table as one row.
        server.answers.add("{\"code\":1}");
        DCTrackingPoint.setEffectPoint("lv5", null);
        event(server.next(), "_DET_X_lv5");
        awaitIdle();
        assertEquals(1, historyRows());

        // The forced upload carries no new events, and the stored lv5 event follows in a separate
        // request; once that succeeds its row is deleted.
        DCTrackingAgent.uploadNow();
        assertEquals(0, new JSONObject(server.next()).getJSONArray("events").length());
        event(server.next(), "_DET_X_lv5");
        awaitIdle();
        assertEquals(0, historyRows());
    }

    @Test
    public void successAnswerWithMoreFieldsIsNotKept() throws Exception {
        init();
        // Extra fields next to code 0 still count as success, so nothing is kept.
        server.answers.add("{\"code\": 0, \"msg\": \"ok\"}");
        DCTrackingPoint.setEffectPoint("lv5", null);
        event(server.next(), "_DET_X_lv5");
        awaitIdle();
        assertEquals(0, historyRows());
    }

    @Test
    public void fourthFailureSwitchesTheSavedHost() throws Exception {
        init();
        // Four uploads in a row get code 1. The saved host stays the same after failures 1 to 3
        // and changes only after the fourth.
        for (int i = 1; i <= 4; i++) {
            server.answers.add("{\"code\":1}");
            DCTrackingAgent.uploadNow();
            server.next();
            awaitIdle();
            String saved = prefs().getString("DC_CURRENT_HOST", null);
            if (i < 4) {
                assertEquals(host, saved);
            } else {
                assertNotEquals(host, saved);
            }
        }
    }

    @Test
    public void intervalBoundsAndPeriodicUpload() throws Exception {
        long before = SdkConfig.uploadInterval;
        // 29 and 43201 are both rejected and leave the interval unchanged; 43200 is accepted and
        // stored in milliseconds as 43200000.
        DCTrackingAgent.setUploadInterval(29);
        DCTrackingAgent.setUploadInterval(43201);
        assertEquals(before, SdkConfig.uploadInterval);
        DCTrackingAgent.setUploadInterval(43200);
        assertEquals(43200000L, SdkConfig.uploadInterval);
        // The interval can be set before init, and a later call is ignored, so 30 s stays as 30000
        // ms.
        DCTrackingAgent.setUploadInterval(30);
        init();
        DCTrackingAgent.setUploadInterval(100); // after init: ignored
        assertEquals(30000L, SdkConfig.uploadInterval);

        // pending is set so that resume schedules uploads.
        UploadScheduler.pending = true;
        DCTrackingAgent.resume(app);
        idle(9);
        noRequest();
        idle(1); // first upload 10 s into the session
        server.next();
        idle(30); // 40 s online: below one minute
        noRequest();
        // At 70 s into the session the second periodic upload arrives.
        idle(30);
        server.next();
        DCTrackingAgent.pause(app);
        // After pause, 120 s of clock must bring no upload.
        idle(120);
        noRequest();
    }

    @Test
    public void uidKeptAcrossRestartWithoutSecondActivation() throws Exception {
        JSONObject act = init();
        String uid = act.getString("uid");
        // restart after the preferences were cleared: the uid file still holds uid and activation time
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Clearing the preferences but keeping the host shows that the uid and activation state
        // come from somewhere other than the preferences.
        prefs().edit().clear().putString("DC_CURRENT_HOST", host).commit();
        SdkConfig.initialized = false;
        DCTrackingAgent.initWithAppIdAndChannelId(app, "app1", "ch1");
        assertEquals(uid, DCTrackingAgent.getUID(app));
        DCTrackingAgent.uploadNow();
        JSONObject next = new JSONObject(server.next());
        assertEquals(uid, next.getString("uid"));
        // The restart makes no second activation, so the forced upload has zero events but the
        // same uid.
        assertEquals(0, next.getJSONArray("events").length());
    }
}
