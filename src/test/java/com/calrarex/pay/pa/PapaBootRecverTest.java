/*
 * Robolectric tests of how PapaBootRecver reacts to DownloadManager completion. The first test
 * stores a download id in the papasdk.download.plato prefs and checks that an install screen
 * starts only when a broadcast names that id and the download succeeded. The second test wraps
 * DownloadManager to record its cursors and checks that queryDownloadStatus closes the cursor it
 * opens.
 */
package com.calrarex.pay.pa;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PapaBootRecverTest {

    @Test
    public void installsOnlyTheStoredDownloadOnceItSucceeds() {
        Application app = RuntimeEnvironment.getApplication();
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse("http://h/game.apk"));
        long id = dm.enqueue(request);
        // The receiver compares each broadcast's id with the one stored under key plato.
        app.getSharedPreferences("papasdk.download.plato", 0).edit().putLong("plato", id).commit();

        // Failed status: even the matching broadcast must start nothing.
        shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);
        new PapaBootRecver().onReceive(app, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        assertNull(shadowOf(app).getNextStartedActivity());

        // Successful status but a different id (id + 1) must also start nothing.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        new PapaBootRecver().onReceive(app, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
        assertNull(shadowOf(app).getNextStartedActivity());

        // Only the stored id together with a successful status starts an ACTION_VIEW intent of the
        // package-archive type with a data URI.
        new PapaBootRecver().onReceive(app, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertNotNull(install.getData());
    }

    @Test
    public void statusQueryClosesItsCursor() {
        Application app = RuntimeEnvironment.getApplication();
        final List<Cursor> cursors = new ArrayList<Cursor>();
        // Subclass that records every cursor query() hands out, so the test can check that it was
        // closed.
        final DownloadManager dm = new DownloadManager(app) {
            @Override
            public Cursor query(Query query) {
                Cursor c = super.query(query);
                cursors.add(c);
                return c;
            }
        };
        // The wrapper returns that manager for DOWNLOAD_SERVICE and passes every other service
        // name to the app.
        Context context = new ContextWrapper(app) {
            @Override
            public Object getSystemService(String name) {
                return Context.DOWNLOAD_SERVICE.equals(name) ? dm : super.getSystemService(name);
            }
        };
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse("http://h/game.apk"));
        long id = dm.enqueue(request);
        // The status set on the shadowed request is what the query cursor reports.
        shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);

        PapaBootRecver.queryDownloadStatus(context, id);
        // Exactly one query was made, and its cursor is closed by the time the call returns.
        assertEquals(1, cursors.size());
        assertTrue(cursors.get(0).isClosed());
    }
}
