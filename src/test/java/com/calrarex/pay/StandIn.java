/*
 * Shared harness for Robolectric tests. server() lazily starts one StandInServer and points the
 * app's meta-data URLs and RPCClient's static roots at it. freshInstall() wipes the SDK's prefs,
 * singletons and login guards. idleUntil() drives the main looper while polling a condition. The
 * repointing runs on every server() call, not only the first, so each test calls server() before
 * anything reads those settings.
 */
package com.calrarex.pay;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.calrarex.pay.core.PrefUtil;
import com.calrarex.pay.core.ToastUtils;
import com.calrarex.pay.pa.business.PPayCenter;
import com.calrarex.pay.pa.dto.AccountUtil;
import com.calrarex.pay.pa.http.RPCClient;
import com.calrarex.pay.standin.StandInServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: one stand-in backend for the whole run, started in-process on a free loopback
 * port, with the SDK's backend setting (meta-data PA_SERVER_URL) and the example's other settings at the
 * stand-in pointed at it.
 */
public final class StandIn {

    /**
     * Started once and kept for the whole JVM run; only the synchronized server() touches it.
     */
    private static StandInServer server;

    public static synchronized StandInServer server() {
        try {
            if (server == null) {
                server = StandInServer.start();
            }
        } catch (Exception e) {
            // Wrapped as unchecked so callers, field initialisers included, need not declare it;
            // server stays null, so the next call tries again.
            throw new RuntimeException(e);
        }
        // The rewrite below runs on every call, so it updates whatever package info the current
        // test's Application has.
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        if (info.applicationInfo.metaData == null) {
            info.applicationInfo.metaData = new Bundle();
        }
        // the example's other settings at the stand-in (download page, tracker paths) move to this one's port
        for (String key : new ArrayList<String>(info.applicationInfo.metaData.keySet())) {
            Object v = info.applicationInfo.metaData.get(key);
            if (v instanceof String && ((String) v).startsWith("http://127.0.0.1:")) {
                info.applicationInfo.metaData.putString(key, server.baseUrl() + Uri.parse((String) v).getPath());
            }
        }
        // Written after the loop, so this key always ends up holding the bare base URL, even if
        // the loop rewrote it with a path.
        info.applicationInfo.metaData.putString("PA_SERVER_URL", server.baseUrl());
        // These roots are static fields and are overwritten directly: every HTTP root gets the
        // same base URL, and only the socket root uses socketUrl().
        RPCClient.PAPA_ACCOUNTROOT = server.baseUrl();
        RPCClient.PAPA_SDK_ROOT = server.baseUrl();
        RPCClient.PAPA_FORUM_ROOT_ROOT = server.baseUrl();
        RPCClient.PAPAPAYROOT = server.baseUrl();
        RPCClient.PAPA_ROOT_URL_LB = server.baseUrl();
        RPCClient.PAPA_POINT_ROOT = server.baseUrl();
        RPCClient.PAPA_SOCKET_URL = server.socketUrl();
        return server;
    }

    /**
     * Starts this test as a fresh install: the SDK's prefs are empty and its singletons are bound to
     * this test's app (they would keep an earlier test's prefs), the account copy on external
     * storage is gone, and the login guards are cleared.
     */
    public static void freshInstall() {
        Application app = RuntimeEnvironment.getApplication();
        // Answers still in flight from an earlier test land here first, and are then wiped.
        idleUntil(() -> false, 300);
        // commit() writes synchronously, so the clear is finished before the singletons below are
        // rebuilt and read these files.
        app.getSharedPreferences("papa_paay_shared_preferences", 0).edit().clear().commit();
        app.getSharedPreferences("com.papalogin.token", 0).edit().clear().commit();
        // Order matters: the cached instances are nulled first, so the getInstance calls below
        // build new ones bound to this test's Application.
        ReflectionHelpers.setStaticField(PrefUtil.class, "prefUtil", null);
        ReflectionHelpers.setStaticField(AccountUtil.class, "accountUtil", null);
        ReflectionHelpers.setStaticField(ToastUtils.class, "instance", null);
        PrefUtil.getInstance(app);
        AccountUtil.getInstance(app);
        ToastUtils.getInstance(app);
        // The result of delete() is ignored, so a file that is already missing is not an error.
        new File(Environment.getExternalStorageDirectory(), ".papasdk/account").delete();
        // The private lastTime and isInited fields are reset by reflection; loginSuccess is public
        // and is set directly.
        ReflectionHelpers.setStaticField(PPayCenter.class, "lastTime", 0L);
        ReflectionHelpers.setStaticField(PPayCenter.class, "isInited", false);
        PPayCenter.loginSuccess = false;
    }

    /** Runs main-looper work until the condition holds or the time is up; answers the condition. */
    public static boolean idleUntil(Condition c, long millis) {
        // Wall-clock deadline. With millis 5000 the wait lasts at most about 5 s, plus one idle
        // pass and one 20 ms sleep.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // Each round first runs every due main-looper task, so callbacks that background
            // threads posted are delivered before the check.
            shadowOf(Looper.getMainLooper()).idle();
            // Checked after the idle, so a condition that is already true returns at once. Passing
            // () -> false, as freshInstall does, just drains the looper for the whole time.
            if (c.holds() || System.currentTimeMillis() > end) {
                // The condition is evaluated again rather than returning true, so a call that
                // timed out answers with the condition's current value.
                return c.holds();
            }
            try {
                // The pause lets background threads, such as HTTP answers or downloads, make
                // progress between looper passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early with the current answer; the interrupt flag is
                // not restored.
                return c.holds();
            }
        }
    }

    /**
     * Single-method interface, so callers pass lambdas.
     */
    public interface Condition {
        boolean holds();
    }
}
