/*
 * Serves a 20000-byte file over an in-process HttpServer on a free loopback port, in paced chunks
 * that honour a Range header, and drives ShareWebActivity's JS bridge object through one
 * download's whole life: factory init, start, progress, stop, resume, install and delete. Every
 * request's Range header is recorded in ranges, so the test can prove the resume asked from the
 * partial file's length. inquiryGameStatus is checked against the numbers observed at each stage:
 * -1 with no download, 2 while downloading, 3 after stop, 11 when complete. lastJs idles the main
 * looper and reads the last URL loaded into the WebView, which is how the bridge notifies the
 * page.
 */
package com.calrarex.pay.pa.activity;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.calrarex.pay.StandIn;
import com.calrarex.pay.core.IntentDateBean;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Downloads from the H5 game centre: ShareWebActivity's JS bridge, as the page calls it. */
@RunWith(RobolectricTestRunner.class)
public class GameDownloadTest {
    private HttpServer http;
    /**
     * Its length matches the "20000" size passed to downloadGameByGameIdAndUrl.
     */
    private final byte[] body = new byte[20000];
    /**
     * Handler threads add to this while the test thread reads it, hence a copy-on-write list.
     */
    private final List<String> ranges = new CopyOnWriteArrayList<String>();

    @Before
    public void setUp() throws Exception {
        // A varying byte pattern instead of zeros, so a resume that writes at a wrong offset
        // mostly changes the bytes and fails assertArrayEquals.
        for (int i = 0; i < body.length; i++) body[i] = (byte) (i * 7);
        // Port 0 lets the system choose a free port, read back later through
        // getAddress().getPort().
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool gives each request its own thread, so the resumed request is not held
        // behind an earlier handler still writing.
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/games/g1.apk", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            // String.valueOf records a missing header as "null", keeping one entry per request.
            ranges.add(String.valueOf(range));
            // Strips every non-digit, so "bytes=7000-" gives 7000 and the body resumes there; no
            // header starts at 0.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            // 206 with the remaining length for a range request, e.g. 20000 - 7000 = 13000 bytes;
            // 200 with the full length otherwise.
            ex.sendResponseHeaders(range == null ? 200 : 206, body.length - from);
            try (OutputStream out = ex.getResponseBody()) {
                // 1000-byte chunks with a 60 ms pause take about 1.2 s for the whole body, slow
                // enough for progress to be seen and for stopDown to land mid-file; a write that
                // fails once the client drops the connection ends the loop quietly.
                for (int at = from; at < body.length; at += 1000) {
                    out.write(body, at, Math.min(1000, body.length - at));
                    out.flush();
                    Thread.sleep(60);
                }
            } catch (Exception ignored) {
            }
            ex.close();
        });
        http.start();
    }

    @After
    public void tearDown() {
        http.stop(0);
    }

    @Test
    public void downloadProgressStopResumeInstallDelete() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants storage permissions and allows package installs so neither the download nor the
        // installer step is refused.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        IntentDateBean page = new IntentDateBean();
        page.setLink_type_val(StandIn.server().baseUrl() + "/static/gamecenter");
        // ShareWebActivity is opened on a page URL wrapped in an IntentDateBean, as the game
        // centre would be.
        ShareWebActivity swa = Robolectric.buildActivity(ShareWebActivity.class,
                new Intent(app, ShareWebActivity.class).putExtra(ShareWebActivity.KEY_INTENTDATE, page)).setup().get();
        // The bridge is an inner class, so it is built on this activity and its methods are called
        // directly, as the page would call them.
        ShareWebActivity.WebJSPInterfaceMethedBean js = swa.new WebJSPInterfaceMethedBean();
        String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/games/g1.apk";

        // Status stays -1 before and after initDownloadFactory, whose return is 1; only the
        // download call changes it.
        assertEquals(-1, js.inquiryGameStatus("g1", "pkg.g1"));
        assertEquals(1, js.initDownloadFactory());
        assertEquals(-1, js.inquiryGameStatus("g1", "pkg.g1"));
        assertEquals(1, js.downloadGameByGameIdAndUrl("g1", url, "20000", "pkg.g1"));
        // The failure message carries the current status and the Range headers seen, which shows
        // whether the request reached the server.
        assertTrue(js.inquiryGameStatus("g1", "pkg.g1") + " " + ranges,
                StandIn.idleUntil(() -> js.inquiryGameProgress("g1") > 0, 8000));
        assertEquals(2, js.inquiryGameStatus("g1", "pkg.g1"));
        // While downloading, the bridge pushes javascript:papaGame... URLs into the WebView.
        assertTrue(lastJs(swa), lastJs(swa).startsWith("javascript:papaGame"));

        js.stopDown("g1");
        assertTrue(StandIn.idleUntil(() -> js.inquiryGameStatus("g1", "pkg.g1") == 3, 5000));
        assertEquals("javascript:papaGameStatusNotify('g1',3)", lastJs(swa));
        // The part file lives under EXTERNALSTORAGEDIR_PATH/wufunsdk/ named by game id; a length
        // strictly between 0 and 20000 proves the stop cut the transfer short.
        File file = new File(swa.EXTERNALSTORAGEDIR_PATH + "/wufunsdk/g1");
        long part = file.length();
        assertTrue(part > 0 && part < body.length);

        // resume: the same call again goes on from the part file, then the installer opens
        assertEquals(1, js.downloadGameByGameIdAndUrl("g1", url, "20000", "pkg.g1"));
        // Status 11 marks a finished download; the second request's header must be "bytes=<part>-"
        // (e.g. "bytes=7000-"), and the file must equal the served body byte for byte.
        assertTrue(StandIn.idleUntil(() -> js.inquiryGameStatus("g1", "pkg.g1") == 11, 10000));
        assertTrue(ranges.toString(), ranges.contains("bytes=" + part + "-"));
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        // Completion starts the installer by itself with the APK MIME type; findAllGames then
        // lists "g1", and findStayInstallNumber counts it as 1.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("g1", js.findAllGames());
        assertEquals(1, js.findStayInstallNumber());

        // instalApk opens the installer again, this time seen as an ACTION_VIEW intent.
        js.instalApk("g1");
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());

        js.deletDown("g1");
        // Idles the main looper so any deletion work posted there runs before the file check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(file.exists());
        assertEquals("", js.findAllGames());
        assertEquals(-1, js.inquiryGameStatus("g1", "pkg.g1"));
        assertEquals(0, js.findStayInstallNumber());
        // Deletion empties the game list, resets status to -1 and pushes status 0 to the page.
        assertEquals("javascript:papaGameStatusNotify('g1',0)", lastJs(swa));
    }

    private static String lastJs(ShareWebActivity swa) {
        // Bridge callbacks reach the WebView through the main looper, so it is drained before
        // reading the last loaded URL.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return String.valueOf(shadowOf(swa.web.getWebView()).getLastLoadedUrl());
    }
}
