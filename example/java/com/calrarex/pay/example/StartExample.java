/*
 * Runs as a JUnit test under Robolectric. It reads the server port from the manifest's
 * PA_SERVER_URL meta-data, starts StandInServer on it, prepares the environment with
 * installOnDevice, and then builds ExampleGameActivity. It polls the main looper for up to ten
 * seconds until the game starts another activity or shows a dialog with content, and prints that
 * screen's class and visible texts. It then waits up to five seconds for tracker requests to reach
 * the server and prints their counts. The server is stopped in finally, even when a step throws.
 */
package com.calrarex.pay.example;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidulog.BaiduLog;
import com.calrarex.pay.core.MetaUtils;
import com.calrarex.pay.standin.StandInServer;
import com.dataeye.tracking.sdk.core.DataUploader;
import com.ss.android.common.applog.TeaAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the stand-in backend on the port of the manifest's PA_SERVER_URL setting and the
 * example game under Robolectric (its host here), then prints the screen that opens when the game
 * starts: the activity or dialog class and its visible texts, then what the trackers sent to the stand-in.
 * Before the game starts it does what an install on a device does: the manifest's permissions are
 * granted, the network is a connected Wi-Fi one, and DataEye's saved host (DC_CURRENT_HOST) is the stand-in.
 * Run it with: mvn -B -ntp -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
        // Uri.getPort returns -1 when the URL names no port, so the PA_SERVER_URL meta-data needs
        // an explicit port for the server to match it.
        StandInServer server = StandInServer.start(Uri.parse(info.metaData.getString("PA_SERVER_URL")).getPort());
        // This must run before the activity is built, because the game's onCreate already starts
        // login and the trackers.
        installOnDevice(app, server);
        try {
            // setup() runs the activity through create, start and resume, so the SDK's init and
            // first login happen on this line.
            Activity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
            Object screen = null;
            long end = System.currentTimeMillis() + 10000;
            while (screen == null && System.currentTimeMillis() < end) {
                // Running the posted main-thread tasks delivers the SDK's callbacks, and the sleep
                // below gives its background threads time to work.
                shadowOf(Looper.getMainLooper()).idle();
                Intent next = shadowOf(app).getNextStartedActivity();
                Dialog dialog = ShadowDialog.getLatestDialog();
                // Robolectric records a started activity without launching it, so the activity is
                // built here from the same intent, and its extras reach it.
                if (next != null && next.getComponent() != null) {
                    Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    screen = Robolectric.buildActivity(cls, next).setup().get();
                } else if (dialog != null && dialog.isShowing() && dialog.findViewById(android.R.id.content) != null
                        && !(dialog.getClass().getSimpleName().equals("Dialog"))) {
                    screen = dialog;
                }
                Thread.sleep(50);
            }
            // One more idle pass lets the chosen screen finish the work it has posted before its
            // texts are read.
            shadowOf(Looper.getMainLooper()).idle();
            // If nothing appeared within ten seconds, the game's own window is read, and the
            // printed class name is the game's.
            View root = screen instanceof Activity ? ((Activity) screen).getWindow().getDecorView()
                    : screen instanceof Dialog ? ((Dialog) screen).getWindow().getDecorView() : game.getWindow().getDecorView();
            List<String> texts = new ArrayList<String>();
            collect(root, texts);
            System.out.println("screen: " + (screen == null ? game.getClass().getName() : screen.getClass().getName()));
            for (String t : texts) {
                System.out.println("  " + t);
            }
            end = System.currentTimeMillis() + 5000;
            // The wait ends once at least one tracking/async request and two user_actions/add
            // requests have arrived, or after five seconds; the counts are printed either way.
            while ((server.count("tracking/async") == 0 || server.count("user_actions/add") < 2) && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            System.out.println("trackers: DataEye tracking/async " + server.count("tracking/async") + ", GDT user_actions/add "
                    + server.count("user_actions/add") + ", Baidu " + BaiduLog.sentEvents + ", Toutiao aid "
                    + (TeaAgent.config == null ? null : TeaAgent.config.aid));
        } finally {
            server.stop();
        }
    }

    /**
     * What an install on a device does: the manifest's permissions granted, a connected Wi-Fi
     * network, and DataEye's saved host (DC_CURRENT_HOST) at the stand-in, its uploads over http.
     */
    public static void installOnDevice(Application app, StandInServer server) throws Exception {
        // Grants every permission the manifest requests, as an install would.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Makes the active network a connected Wi-Fi one, so connectivity checks such as
        // NetWorkUtils.isWifiConnected return true.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo
                .newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.getSharedPreferences("dc.tracking." + MetaUtils.getDataEyeID(app) + ".preferences", 0).edit()
                .putString("DC_CURRENT_HOST", server.baseUrl().substring("http://".length())).commit();
        DataUploader.uploadUrlFormat = "http://%1$s/tracking/async"; // the loopback stand-in speaks plain http
    }

    /**
     * Walks the views depth-first in child order. It stops at any view that is not VISIBLE, so
     * whole hidden subtrees are skipped. Buttons and EditTexts are TextViews, so their labels and
     * contents are included too.
     */
    private static void collect(View v, List<String> texts) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }
}
