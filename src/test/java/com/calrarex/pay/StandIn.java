package com.calrarex.pay;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.calrarex.pay.pa.http.RPCClient;
import com.calrarex.pay.standin.StandInServer;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: one stand-in backend for the whole run, started in-process on a free loopback
 * port, with the SDK's backend setting (meta-data PA_SERVER_URL) pointed at it.
 */
public final class StandIn {

    private static StandInServer server;

    public static synchronized StandInServer server() {
        try {
            if (server == null) {
                server = StandInServer.start();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        if (info.applicationInfo.metaData == null) {
            info.applicationInfo.metaData = new Bundle();
        }
        info.applicationInfo.metaData.putString("PA_SERVER_URL", server.baseUrl());
        RPCClient.PAPA_ACCOUNTROOT = server.baseUrl();
        RPCClient.PAPA_SDK_ROOT = server.baseUrl();
        RPCClient.PAPA_FORUM_ROOT_ROOT = server.baseUrl();
        RPCClient.PAPAPAYROOT = server.baseUrl();
        RPCClient.PAPA_ROOT_URL_LB = server.baseUrl();
        RPCClient.PAPA_POINT_ROOT = server.baseUrl();
        RPCClient.PAPA_SOCKET_URL = server.socketUrl();
        return server;
    }

    /** Runs main-looper work until the condition holds or the time is up; answers the condition. */
    public static boolean idleUntil(Condition c, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (c.holds() || System.currentTimeMillis() > end) {
                return c.holds();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return c.holds();
            }
        }
    }

    public interface Condition {
        boolean holds();
    }
}
