/*
 * Tests CommonDownloadTask and CommonDownloadFactory against an in-process HttpServer serving a
 * 20000-byte body at /game.apk, which honours Range unless told not to. Fields steer the server
 * (status, sendLength, ignoreRange) and record what happened: ranges holds the Range header of
 * each request and events holds the codes the task sent to its handler. Each test sets the fields,
 * then download() runs the task on the test thread and drains the main looper. writePart seeds a
 * partial file, so the resume cases can check that the result still matches the body byte for
 * byte.
 */
package com.calrarex.pay.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calrarex.pay.StandIn;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommonDownloadTaskTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    /**
     * Byte i holds (byte)(i*31), so a copy that is shifted, doubled or restarted in the wrong
     * place would not match.
     */
    private final byte[] body = new byte[20000];
    /**
     * Range header of each request in arrival order, with null when no header was sent.
     */
    private final List<String> ranges = new ArrayList<String>();
    private int status = 200;
    /**
     * When false, the server sends a zero length, which HttpServer treats as a chunked body of
     * unknown length.
     */
    private boolean sendLength = true;
    /**
     * When true, the server still records the header but answers 200 with the whole body.
     */
    private boolean ignoreRange = false;
    private final List<Integer> events = new ArrayList<Integer>();

    @Before
    public void startServer() throws IOException {
        for (int i = 0; i < body.length; i++) body[i] = (byte) (i * 31);
        // Port 0 takes a free loopback port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/game.apk", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String range = ex.getRequestHeaders().getFirst("Range");
                ranges.add(range);
                if (ignoreRange) range = null;
                ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
                // Keeps only the digits of the header. For example, bytes=7000- gives 7000, so
                // 13000 bytes are sent from offset 7000.
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                if (status != 200) {
                    // A length of -1 means the error answer has no body.
                    ex.sendResponseHeaders(status, -1);
                } else {
                    // Answers 206 when a range is honoured, otherwise 200. The length counts only
                    // the bytes actually sent, or is 0 for chunked.
                    ex.sendResponseHeaders(range == null ? 200 : 206, sendLength ? body.length - from : 0);
                    OutputStream out = ex.getResponseBody();
                    out.write(body, from, body.length - from);
                    out.close();
                }
                ex.close();
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk";
    }

    /**
     * expectSize is handed to the task as the expected total; the no-length case passes 0.
     */
    private File download(int expectSize) {
        String dir = tmp.getRoot().getPath() + "/dl/";
        CommonDownloadTask task = new CommonDownloadTask(url(), "g7", "game", dir, expectSize);
        // Handler on the main looper. Every message's obj must begin with the game id before a
        // semicolon, and only the what codes are recorded.
        task.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                assertEquals("g7", msg.obj.toString().split(";")[0]);
                events.add(msg.what);
            }
        });
        // run() on the test thread makes the download synchronous; the idle afterwards delivers
        // the messages it posted.
        task.run();
        shadowOf(Looper.getMainLooper()).idle();
        return new File(dir + "game");
    }

    /**
     * Simulates an earlier interrupted download: the first size bytes sit at the task's target
     * path.
     */
    private void writePart(int size) throws IOException {
        new File(tmp.getRoot(), "dl").mkdirs();
        FileOutputStream part = new FileOutputStream(new File(tmp.getRoot(), "dl/game"));
        part.write(body, 0, size);
        part.close();
    }

    @Test
    public void resumesFromThePartFileWithRange() throws Exception {
        writePart(7000);

        File file = download(body.length);

        // Two requests: the first without Range, then one resuming at the part file's length of
        // 7000.
        assertEquals(Arrays.asList(null, "bytes=7000-"), ranges);
        assertEquals(Arrays.asList(CommonDownloadTask.STATUS_FINISH), events);
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void startsAgainFromZeroWhenTheServerIgnoresTheRange() throws Exception {
        writePart(7000);
        ignoreRange = true;

        File file = download(body.length);

        // Same two requests, but the 200 answer makes the task write from zero instead of
        // appending, so the file still equals the body.
        assertEquals(Arrays.asList(null, "bytes=7000-"), ranges);
        assertEquals(Arrays.asList(CommonDownloadTask.STATUS_FINISH), events);
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void finishesWithoutContentLength() throws Exception {
        // No content length and expectSize 0, so the task has to finish when the stream ends.
        sendLength = false;
        File file = download(0);
        assertEquals(Arrays.asList(CommonDownloadTask.STATUS_FINISH), events);
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void serverErrorIsReportedOnceAndNeverAsFinish() {
        // Each of the three requests gets a 500, yet the handler hears a single STATUS_ERROR and
        // the file stays empty.
        status = 500;
        File file = download(body.length);
        assertEquals(Arrays.asList(CommonDownloadTask.STATUS_ERROR), events);
        assertEquals(3, ranges.size());
        assertEquals(0, file.length());
    }

    /**
     * Dynamic-proxy listener that records the name of every method called on it.
     */
    private CommonDownloadFactory.DownloadListener recorder(final List<String> calls) {
        return (CommonDownloadFactory.DownloadListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{CommonDownloadFactory.DownloadListener.class}, (p, m, a) -> {
                    calls.add(m.getName());
                    return null;
                });
    }

    private CommonDownloadTask task(String gameId, String fileName) {
        return new CommonDownloadTask(url(), gameId, fileName, tmp.getRoot().getPath() + "/dl/", body.length);
    }

    @Test
    public void factoryForgetsARemovedListenerOrTask() {
        CommonDownloadFactory factory = CommonDownloadFactory.get();
        List<String> calls = new ArrayList<String>();
        CommonDownloadFactory.DownloadListener listener = recorder(calls);
        factory.setListener(listener);
        factory.removeListener(listener);

        // addTask answers the task's URL. g7 is removed and then added again with another file
        // name, and the second add must be accepted too.
        assertEquals(url(), factory.addTask(task("g7", "a")));
        factory.removeTask("g7");
        assertEquals(url(), factory.addTask(task("g7", "b")));
        // Once the running tasks have drained, the listener removed earlier must have heard
        // nothing.
        assertTrue(StandIn.idleUntil(() -> factory.getTaskNumber() == 0, 5000));
        assertEquals(new ArrayList<String>(), calls);
    }

    @Test
    public void factoryTakesTasksAfterStop() throws Exception {
        // stop, cancelTask and purgeCancelTask run first; a task added afterwards must still reach
        // onFinish and write the whole body.
        CommonDownloadFactory factory = CommonDownloadFactory.get();
        factory.stop();
        factory.cancelTask("g8");
        factory.purgeCancelTask();
        List<String> calls = new ArrayList<String>();
        factory.setListener(recorder(calls));

        assertEquals(url(), factory.addTask(task("g8", "c")));
        assertTrue(calls.toString(), StandIn.idleUntil(() -> calls.contains("onFinish"), 5000));
        assertArrayEquals(body, Files.readAllBytes(new File(tmp.getRoot(), "dl/c").toPath()));
    }
}
