/*
 * Runs RPCClient against a loopback HttpServer whose address is written into the PA_SERVER_URL
 * meta-data. The static root URLs are nulled in setUp, so no earlier value is used and the roots
 * must come from that meta-data. The handler stores each request body by path in bodies. It
 * replies from answers, or with 200 and {"error":0} when a path has no entry. Each callback writes
 * into a three-slot array, and await pumps the main looper until slot 0 is filled. The tests check
 * the signed form, the decoded envelope, delivery on the main thread, and that HTTP errors and bad
 * JSON reach onFailed.
 */
package com.calrarex.pay.pa.http;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.calrarex.pay.core.MD5Utils;
import com.calrarex.pay.pa.dto.AccountCommonResponse;
import com.calrarex.pay.pa.dto.LoginResponse;
import com.calrarex.pay.pa.dto.TouristLoginRequest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RPCClientTest {

    private HttpServer server;
    /**
     * The server's handler thread writes this map while the test thread reads it, hence a
     * concurrent map.
     */
    private final Map<String, String> bodies = new ConcurrentHashMap<String, String>();
    /**
     * The key is the request path and the value is {status code, response body}; entries are put
     * before the matching call is made.
     */
    private final Map<String, Object[]> answers = new HashMap<String, Object[]>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is then read back for the meta-data URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) {
                try {
                    InputStream in = ex.getRequestBody();
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    int c;
                    // Reads the body one byte at a time until the end of the stream.
                    while ((c = in.read()) != -1) {
                        bos.write(c);
                    }
                    String path = ex.getRequestURI().getPath();
                    bodies.put(path, bos.toString("UTF-8"));
                    Object[] a = answers.containsKey(path) ? answers.get(path) : new Object[]{200, "{\"error\":0}"};
                    // The content length is the UTF-8 byte count, not the character count, which
                    // matters for the non-ASCII account name in the login answer.
                    byte[] out = ((String) a[1]).getBytes("UTF-8");
                    ex.sendResponseHeaders((Integer) a[0], out.length);
                    OutputStream os = ex.getResponseBody();
                    os.write(out);
                    os.close();
                } catch (Exception e) {
                    // An exception is only printed, so the client sees no response and the test
                    // fails through its callback or the await timeout.
                    e.printStackTrace();
                }
            }
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // A fresh package info can have null metaData, so a Bundle is created before the URL is
        // put.
        if (info.applicationInfo.metaData == null) {
            info.applicationInfo.metaData = new Bundle();
        }
        info.applicationInfo.metaData.putString("PA_SERVER_URL", "http://127.0.0.1:" + server.getAddress().getPort());
        // With these static roots null, the client cannot reuse a URL that points at an earlier
        // test's stopped server.
        RPCClient.PAPA_ACCOUNTROOT = null;
        RPCClient.PAPA_SDK_ROOT = null;
        RPCClient.PAPA_ROOT_URL_LB = null;
        RPCClient.PAPA_POINT_ROOT = null;
        // The SDK's login screen sends this first; it also hands RPCClient the context.
        RPCClient.statisticStartSDK(app);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Runs main-looper work until the callback has been called. */
    private Object[] await(Object[] got) throws InterruptedException {
        // Polls up to 500 times, 10 ms apart, idling the main looper each round. It returns even
        // if the callback never ran, and then got[0] is null and the caller's assertion fails.
        for (int i = 0; i < 500 && got[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return got;
    }

    private HttpCallback recorder(final Object[] got) {
        return new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                // Slot 0 holds the outcome and slot 1 holds the result or the exception; slot 2
                // records the thread, on success only.
                got[0] = "ok";
                got[1] = o;
                got[2] = Thread.currentThread();
            }

            @Override
            public void onFailed(Exception e) {
                got[0] = "failed";
                got[1] = e;
            }
        };
    }

    private TouristLoginRequest request() {
        TouristLoginRequest request = new TouristLoginRequest();
        request.setApp_key("k1");
        request.setImei("i-1");
        request.setPassword("p w");
        return request;
    }

    @Test
    public void touristLoginPostsSignedFormAndDeliversEnvelopeOnMainThread() throws Exception {
        answers.put("/touristLogin", new Object[]{200, "{\"error\":0,\"msg\":\"\",\"data\":{\"is_success\":true,"
                + "\"error_msg\":\"\",\"error_code\":\"\",\"user_info\":{\"account\":\"游客1\",\"uid\":\"42\",\"token\":\"t\"}}}"});
        Object[] got = new Object[3];
        RPCClient.touristLogin(request(), recorder(got));
        await(got);

        assertEquals("ok", got[0]);
        // Success must be delivered on the main looper's thread, not on the HTTP thread.
        assertSame(Looper.getMainLooper().getThread(), got[2]);
        AccountCommonResponse<LoginResponse> result = (AccountCommonResponse<LoginResponse>) got[1];
        assertEquals(0, result.getError());
        assertTrue(result.getData().isIs_success());
        assertEquals("42", result.getData().getUser_info().getUid());
        // The uid arrives as the string "42", and getAccountBean turns it into the int 42.
        assertEquals(42, result.getData().getUser_info().getAccountBean().getUid());

        Map<String, String> form = new HashMap<String, String>();
        // The body is URL-encoded form data. Each pair is split only at its first '=', then key
        // and value are decoded, so the password "p w" compares equal whatever encoding of the
        // space was sent.
        for (String pair : bodies.get("/touristLogin").split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        assertEquals("p w", form.get("password"));
        assertEquals(RPCClient.VERSION_2, form.get("version"));
        // sign is removed before getAccountSign recomputes the signature over the remaining
        // fields.
        String sign = form.remove("sign");
        assertNotNull(sign);
        assertEquals(MD5Utils.getAccountSign(form), sign);
    }

    @Test
    public void httpErrorAndBadJsonGoToOnFailed() throws Exception {
        // An HTTP 500 that carries valid JSON must still fail, and so must a 200 whose body is not
        // JSON.
        answers.put("/login", new Object[]{500, "{\"error\":0}"});
        answers.put("/touristLogin", new Object[]{200, "<html>not json"});

        Object[] got = new Object[3];
        RPCClient.login(new com.calrarex.pay.pa.dto.LoginRequest(), recorder(got));
        assertEquals("failed", await(got)[0]);

        got = new Object[3];
        RPCClient.touristLogin(request(), recorder(got));
        assertEquals("failed", await(got)[0]);
    }
}
