package com.calrarex.pay.pa;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PapaBootRecverTest {

    @Test
    public void installsOnlyTheStoredDownload() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("papasdk.download.plato", 0).edit().putLong("plato", 42L).commit();

        new PapaBootRecver().onReceive(app, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 7L));
        assertNull(shadowOf(app).getNextStartedActivity());

        new PapaBootRecver().onReceive(app, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 42L));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
