/*
 * Adapts the Java-WebSocket client's events to a MyWebSocket.OnFailedInterface listener. Open,
 * close and error map to onOpen, onClose and onfailed. Every incoming text message calls
 * onSuccess, and the message text itself is dropped. The listener must not be null, since each
 * event calls it directly.
 */
package com.calrarex.pay.callback;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.net.URISyntaxException;

public class MsgWebSocketClient extends WebSocketClient {
    private MyWebSocket.OnFailedInterface listener;

    public MsgWebSocketClient(String url, MyWebSocket.OnFailedInterface listener) throws URISyntaxException {
        // new URI throws URISyntaxException for a malformed url here, before any connection is
        // attempted.
        super(new URI(url));
        this.listener = listener;
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
        listener.onOpen();
    }

    @Override
    public void onMessage(String message) {
        listener.onSuccess();
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        listener.onClose();
    }

    @Override
    public void onError(Exception ex) {
        listener.onfailed();
    }
}
