/*
 * Binds a websocket server to a free loopback port, and begin() waits up to ten seconds for
 * onStart, or for a startup error, which also releases the latch. Each message is logged under the
 * frames lock; login frames are then checked against the accounts, and health frames are echoed.
 */
package com.calrarex.pay.standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for the SDK's backend: the message socket. It takes the login frame
 * {"event":"login","data":{uid, token, ...}} (answered with is_success from the token) and the
 * heartbeat {"event":"health"} (echoed), and keeps every frame it receives for tests.
 */
class MsgSocket extends WebSocketServer {

    final List<String> frames = new ArrayList<String>();
    private final AccountApi accounts;
    private final CountDownLatch started = new CountDownLatch(1);

    MsgSocket(AccountApi accounts) {
        super(new InetSocketAddress("127.0.0.1", 0));
        this.accounts = accounts;
        setReuseAddr(true);
    }

    void begin() throws InterruptedException {
        start();
        started.await(10, TimeUnit.SECONDS);
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        synchronized (frames) {
            frames.add(message);
        }
        JsonObject frame;
        try {
            frame = JsonParser.parseString(message).getAsJsonObject();
        } catch (Exception e) {
            conn.send("{\"event\":\"error\",\"data\":{\"error_msg\":\"bad frame\"}}");
            return;
        }
        String event = frame.has("event") ? frame.get("event").getAsString() : "";
        if (event.equals("login")) {
            JsonObject data = frame.getAsJsonObject("data");
            Map<String, String> f = new HashMap<String, String>();
            f.put("uid", data.has("uid") ? data.get("uid").getAsString() : "");
            f.put("token", data.has("token") ? data.get("token").getAsString() : "");
            boolean ok;
            synchronized (accounts) {
                ok = accounts.auth(f) != null;
            }
            conn.send("{\"event\":\"login\",\"data\":{\"is_success\":" + ok + "}}");
        } else if (event.equals("health")) {
            conn.send("{\"event\":\"health\",\"data\":{}}");
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            ex.printStackTrace();
            started.countDown();
        }
    }
}
