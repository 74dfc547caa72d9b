/*
 * Loopback HTTP collector shared by the tracking tests. The server thread handles each request: it
 * takes the next queued answer and records the request before replying. Tests queue answers before
 * they trigger an upload, because each request takes exactly one answer, in order. next() blocks
 * for up to 10 s and fails the test if nothing arrives.
 */
package com.dataeye.tracking.sdk.core;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNotNull;

/** Loopback collector for the tracking tests: keeps "path body" of each POST, answers {"code":0} unless told otherwise ("500" = HTTP 500). */
public class TrackingServer implements HttpHandler {

    /**
     * A blocking queue passes requests from the server thread to the test thread; answers go the
     * other way.
     */
    public final LinkedBlockingQueue<String> requests = new LinkedBlockingQueue<String>();
    public final LinkedBlockingQueue<String> answers = new LinkedBlockingQueue<String>();
    private final HttpServer server;

    public TrackingServer() throws IOException {
        // Port 0 binds a free port, which port() reports.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Body of the next request (waits up to 10 s). */
    public String next() throws InterruptedException {
        String r = requests.poll(10, TimeUnit.SECONDS);
        assertNotNull("no request", r);
        // Drops the path and the first space, leaving only the body.
        return r.substring(r.indexOf(' ') + 1);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads in 4 KB chunks until read returns no more bytes.
        for (int n; (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        String answer = answers.poll();
        if (answer == null) {
            answer = "{\"code\":0}";
        }
        // The request is queued before the reply is sent, so next() can return before the client
        // has its answer.
        requests.add(ex.getRequestURI().getPath() + " " + body.toString("UTF-8"));
        byte[] out = "500".equals(answer) ? new byte[0] : answer.getBytes("UTF-8");
        // A length of -1 tells HttpExchange there is no body; a length of 0 would mean a chunked
        // body instead.
        ex.sendResponseHeaders("500".equals(answer) ? 500 : 200, out.length == 0 ? -1 : out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }
}
