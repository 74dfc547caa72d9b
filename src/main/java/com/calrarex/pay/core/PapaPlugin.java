/*
 * Checks whether the companion app's package is installed and whether assets hold papadata.zip. It
 * can also extract the first .apk entry from that zip to a cache file and open the system
 * installer on it.
 */
package com.calrarex.pay.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The companion app: installed or not, and its package bundled in assets/papadata.zip.
 */
public class PapaPlugin {
    private static final String PAPA_PACKAGE = "com.join.mgps.activity";
    private static final String PAPA_DATA = "papadata.zip";

    public static boolean isIntallPapa(Context context) {
        return SystemInfoUtils.isAppInstalled(context, PAPA_PACKAGE);
    }

    /**
     * Only checks that the asset can be opened; the zip's contents are not read.
     */
    public static boolean existPapaData(Context context) {
        try {
            InputStream in = context.getAssets().open(PAPA_DATA);
            in.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void unzipDataAndInstallPapa(final Context context) {
        // Uses the application context so the background thread holds no activity; this is also
        // why NEW_TASK is needed below.
        final Context app = context.getApplicationContext();
        new Thread() {
            @Override
            public void run() {
                // Uses the external cache when it is available and falls back to the internal
                // cache otherwise; an existing papa.apk is overwritten.
                File apk = new File(app.getExternalCacheDir() != null ? app.getExternalCacheDir() : app.getCacheDir(), "papa.apk");
                try {
                    ZipInputStream zin = new ZipInputStream(app.getAssets().open(PAPA_DATA));
                    try {
                        ZipEntry entry;
                        // Skips entries until the first name ending in .apk.
                        while ((entry = zin.getNextEntry()) != null && !entry.getName().endsWith(".apk")) {
                        }
                        if (entry == null) {
                            // A zip with no .apk entry ends the thread silently, and no installer
                            // opens.
                            return;
                        }
                        OutputStream out = new FileOutputStream(apk);
                        byte[] buf = new byte[8192];
                        int n;
                        // ZipInputStream.read stops at the end of the current entry, so only the
                        // .apk entry's bytes are copied.
                        while ((n = zin.read(buf)) > 0) {
                            out.write(buf, 0, n);
                        }
                        out.close();
                    } finally {
                        zin.close();
                    }
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // On Android N and later, file URIs cannot be passed to another app. The
                        // manifest must therefore declare a FileProvider under this authority that
                        // covers the chosen cache directory.
                        uri = FileProvider.getUriForFile(app, app.getPackageName() + ".papasdk.fileprovider", apk);
                        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        uri = Uri.fromFile(apk);
                    }
                    install.setDataAndType(uri, "application/vnd.android.package-archive");
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    app.startActivity(install);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
