/*
 * Sends an active report to a dead primary URL and a live backup URL on a TrackingServer, and
 * expects the payload, with its user and app fields, to reach the backup. It then records two
 * session events. The first flush gets HTTP 500, yet its request still carries both events. The
 * second flush sends them again in order, with their params and session id.
 */
package com.fentenix.utils;

import android.app.Activity;

import com.dataeye.tracking.sdk.core.TrackingServer;
import com.fentenix.stats.core.StatsAgent;
import com.fentenix.stats.model.AppInfo;
import com.fentenix.stats.model.LocationInfo;
import com.fentenix.stats.model.UserInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StatsReporterTest {

    @Test
    public void activeReportFailsOverAndSessionEventsAreFlushedOrKept() throws Exception {
        TrackingServer server = new TrackingServer();
        // Binding port 0 and closing it at once leaves a port with nothing listening, so the
        // primary URL fails to connect.
        ServerSocket closed = new ServerSocket(0);
        int deadPort = closed.getLocalPort();
        closed.close();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        try {
            StatsAgent.reportActive(activity, null, new UserInfo("p", "1.0", "src", "138", "10", 1),
                    new AppInfo("Game", "com.game", "3", "0", ""), new LocationInfo("N/A", "N/A", "N/A", "N/A", "N/A", "N/A"),
                    "http://127.0.0.1:" + deadPort + "/useractive", "http://127.0.0.1:" + server.port() + "/useractive", true);
            JSONObject active = new JSONObject(server.next());
            assertEquals("1.0", active.getJSONObject("user").getString("versionName"));
            assertEquals("Game", active.getJSONObject("app").getString("name"));

            StatsReporter.startSession();
            StatsReporter.track("login");
            StatsReporter.trackWithParams("pay", Collections.singletonMap("amount", "6"));
            server.answers.add("500"); // collector fails: the events stay for the next flush
            StatsReporter.flush();
            // The failed request still carried both events; the next flush must send them again.
            assertEquals(2, new JSONObject(server.next()).getJSONArray("events").length());
            Thread.sleep(200);
            StatsReporter.flush();
            JSONArray events = new JSONObject(server.next()).getJSONArray("events");
            // Events keep the order in which they were tracked.
            assertEquals("login", events.getJSONObject(0).getString("event"));
            assertEquals("6", events.getJSONObject(1).getJSONObject("params").getString("amount"));
            assertTrue(events.getJSONObject(1).getString("session").endsWith("_0_27_1"));
            StatsReporter.endSession();
        } finally {
            server.stop();
        }
    }
}
