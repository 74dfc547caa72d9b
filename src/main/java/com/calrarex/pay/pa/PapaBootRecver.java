/*
 * Listens for download-finished broadcasts and installs the result. If the finished download's id
 * matches the one stored under "plato" in the "papasdk.download.plato" preferences, it opens the
 * file with a package-installer view intent. onReceive checks the action and the id, and
 * receivedDownload repeats the id check before it starts the installer. queryDownloadStatus can be
 * polled with the same id to get a 0–100 progress value, and it also starts the installer once the
 * download reports success.
 */
package com.calrarex.pay.pa;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.text.DecimalFormat;

public class PapaBootRecver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        long myDwonloadID;
        long refernece;

        // Broadcasts with any other action are ignored.
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            myDwonloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            SharedPreferences sPreferences = context.getSharedPreferences("papasdk.download.plato", Context.MODE_PRIVATE);
            // The stored id defaults to 0 and the intent extra defaults to -1, so a broadcast
            // without the extra never matches, even when nothing was stored.
            refernece = sPreferences.getLong("plato", 0);
            if (refernece == myDwonloadID) {
                receivedDownload(context, intent);
            }
        }
    }

    /**
     * Returns the download's progress as a whole percentage. Paused, pending and running all
     * compute bytes downloaded times 100 over total size, so 512000 of 2048000 bytes gives 25.
     * Success starts the installer and returns 100, and failure removes the download. An unknown
     * id, a missing cursor, a failure or any other status returns 0.
     */
    public static int queryDownloadStatus(Context context, long refernece) {
        int fileSize;
        int bytesDL;
        DownloadManager dManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(refernece);
        Cursor c = dManager.query(query);
        if (c != null && c.moveToFirst()) {
            int fileSizeIdx = c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
            int bytesDLIdx = c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
            fileSize = c.getInt(fileSizeIdx);
            bytesDL = c.getInt(bytesDLIdx);
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            // The cursor is closed before the status is acted on, so the branches below use only
            // the values already copied out of it.
            c.close();
            if (status == DownloadManager.STATUS_PAUSED) {
                Log.v("down", "STATUS_PAUSED");

                Log.v("down", "STATUS_PENDING");
                Log.v("down", "STATUS_RUNNING" + fileSize + "   " + bytesDL);
                DecimalFormat df = new DecimalFormat("###.00");
                // The cast truncates toward zero, so 99.9 percent reports 99; only the success
                // branch returns 100.
                return (int) (bytesDL * 100.0f / fileSize);
            } else if (status == DownloadManager.STATUS_PENDING) {
                Log.v("down", "STATUS_PENDING");
                Log.v("down", "STATUS_RUNNING" + fileSize + "   " + bytesDL);
                DecimalFormat df = new DecimalFormat("###.00");
                return (int) (bytesDL * 100.0f / fileSize);
            } else if (status == DownloadManager.STATUS_RUNNING) {
                Log.v("down", "STATUS_RUNNING" + fileSize + "   " + bytesDL);
                DecimalFormat df = new DecimalFormat("###.00");
                return (int) (bytesDL * 100.0f / fileSize);
            } else if (status == DownloadManager.STATUS_SUCCESSFUL) {
                Log.v("down", "下载完成");
                // The APK MIME type routes the view to the package installer. NEW_TASK is needed
                // because the context may not be an activity, and the read grant lets the
                // installer open the content URI.
                Intent install = new Intent(Intent.ACTION_VIEW);
                Uri downloadFileUri = dManager.getUriForDownloadedFile(refernece);
                install.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(install);
                return 100;
            } else if (status == DownloadManager.STATUS_FAILED) {
                Log.v("down", "STATUS_FAILED");
                // Removing the failed entry deletes it from DownloadManager, so later queries with
                // this id find no row and return 0.
                dManager.remove(refernece);
            }
        }
        if (c != null) {
            c.close();
        }
        return 0;
    }

    /**
     * Repeats the id check from onReceive, so a call with another download's broadcast does
     * nothing.
     */
    void receivedDownload(Context context, Intent intent) {
        DownloadManager dManager;

        long myDwonloadID;
        long refernece;

        myDwonloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        SharedPreferences sPreferences = context.getSharedPreferences("papasdk.download.plato", Context.MODE_PRIVATE);
        refernece = sPreferences.getLong("plato", 0);
        if (refernece == myDwonloadID) {
            dManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Intent install = new Intent(Intent.ACTION_VIEW);
            Uri downloadFileUri = dManager.getUriForDownloadedFile(myDwonloadID);
            // getUriForDownloadedFile gives null when the download did not complete successfully,
            // and then no installer is started.
            if (downloadFileUri == null) {
                return;
            }
            install.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(install);
        }
    }
}
