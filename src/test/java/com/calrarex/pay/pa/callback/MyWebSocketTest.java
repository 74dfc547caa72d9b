/*
 * Checks the socket client against a logged-in Player's fake server. The first test waits for the
 * login frame, which must carry the uid, token, gameId 1 and the ANDROID platform. It then counts
 * health frames while the main looper clock moves, and checks that no more beats come after
 * PPayCenter.destroy. The second test points the PA_SERVER_URL meta-data at an https root and
 * reads MyWebSocket's static socketClient by reflection to check its URI scheme. Both tests depend
 * on that static field, so the second one clears it before and after its call.
 */
package com.calrarex.pay.pa.callback;

import android.app.Activity;
import android.os.Looper;

import com.calrarex.pay.StandIn;
import com.calrarex.pay.callback.MsgWebSocketClient;
import com.calrarex.pay.callback.MyWebSocket;
import com.calrarex.pay.pa.Player;
import com.calrarex.pay.pa.business.PPayCenter;
import com.calrarex.pay.pa.dto.AccountUtil;
import com.calrarex.pay.pa.http.RPCClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyWebSocketTest {

    private Player p;

    /**
     * A frame that holds the substring more than once still counts once, so the total is the
     * number of matching frames.
     */
    private int frames(String part) {
        int n = 0;
        for (String f : p.server.socketFrames()) {
            n += f.contains(part) ? 1 : 0;
        }
        return n;
    }

    private void wait20s() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
    }

    @Test
    public void loginFrameThenHeartbeatEvery20sUntilDestroy() {
        p = new Player().login();
        int uid = AccountUtil.getInstance(p.app).getUid();
        final String login = "\"uid\":" + uid + ", \"token\":\"" + AccountUtil.getInstance(p.app).getToken() + "\"";
        // The login frame must appear exactly once within 10 s of real time; a second login frame
        // would fail this.
        assertTrue(StandIn.idleUntil(() -> frames(login) == 1, 10000));
        assertTrue(frames(login + ", \"gameId\":1") == 1 && frames("\"platform\":\"ANDROID\"") > 0);

        final int beats = frames("\"event\":\"health\"");
        // Moving the clock 19 s must not produce a beat, which shows the period is longer than 19
        // s; idleUntil with a false condition only lets background work run for 300 ms before the
        // count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        StandIn.idleUntil(() -> false, 300);
        assertEquals(beats, frames("\"event\":\"health\""));
        // One more second brings the clock to 20 s, so exactly one new beat is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(StandIn.idleUntil(() -> frames("\"event\":\"health\"") == beats + 1, 5000));
        wait20s();
        assertTrue(StandIn.idleUntil(() -> frames("\"event\":\"health\"") == beats + 2, 5000));

        // After destroy, 40 s more of clock and 500 ms of idling must add nothing to the two beats
        // counted so far.
        PPayCenter.destroy();
        wait20s();
        wait20s();
        StandIn.idleUntil(() -> false, 500);
        assertEquals(beats + 2, frames("\"event\":\"health\""));
    }

    @Test
    public void httpsServerRootGivesWssSocket() {
        p = new Player();
        PPayCenter.init(Robolectric.buildActivity(Activity.class).setup().get());
        shadowOf(p.app.getPackageManager()).getInternalMutablePackageInfo(p.app.getPackageName())
                .applicationInfo.metaData.putString("PA_SERVER_URL", "https://127.0.0.1:1");
        // Nulling the static client makes getWebSocket build a new one from the https root instead
        // of reusing a client from an earlier test.
        ReflectionHelpers.setStaticField(MyWebSocket.class, "socketClient", null);
        try {
            MyWebSocket.getWebSocket(1, "t", "1", "d");
            MsgWebSocketClient client = ReflectionHelpers.getStaticField(MyWebSocket.class, "socketClient");
            assertEquals("wss://" + RPCClient.PAPA_SOCKET_URL, client.getURI().toString());
        } finally {
            // Closing and nulling in finally keeps this client, with its unreachable port-1
            // address, out of later tests even if the assertion fails.
            MyWebSocket.close();
            ReflectionHelpers.setStaticField(MyWebSocket.class, "socketClient", null);
        }
    }
}
