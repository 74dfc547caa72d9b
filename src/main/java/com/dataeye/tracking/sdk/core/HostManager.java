/*
 * Keeps the sync host currently in use and a rotation list of candidates, and persists the current
 * choice through SpManager once the SDK is initialised. loadCurrentHost reads the stored host.
 * initHosts builds the list from two built-in hosts plus any remote JSON array. switchHost moves
 * to the next entry in order and falls back to the default host whenever the state does not allow
 * a rotation.
 */
package com.dataeye.tracking.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import com.dataeye.tracking.sdk.base.SdkConfig;
import com.dataeye.tracking.sdk.base.util.RemoteConfig;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;

public class HostManager {

    private static final String DEFAULT_HOST = "primary.sync-host.example";

    // 当前Host
    private static String currentHost = DEFAULT_HOST;

    // 备选Host列表
    private static LinkedList hosts = new LinkedList<String>();

    // 加载当前Host
    public static String loadCurrentHost(Context context) {

        // Before initialisation the stored value is ignored and the default host is used.
        if (!SdkConfig.initialized) {
            currentHost = DEFAULT_HOST;
        } else {
            currentHost = SpManager.getString(context, "DC_CURRENT_HOST", DEFAULT_HOST);
            Logger.log("inovke initCurrentHost , current sync host =  " + currentHost);
        }

        return currentHost;
    }

    // 切换Host
    public static void switchHost() {

        if (TextUtils.isEmpty(currentHost)) {
            currentHost = DEFAULT_HOST;
            saveCurrentHost(currentHost);
            return;
        }

        int size = hosts.size();

        // With no list built yet, this call only builds it and resets to the default; rotation
        // starts on the next call.
        if (size == 0) {
            currentHost = DEFAULT_HOST;
            initHosts();
            saveCurrentHost(currentHost);
            return;
        }

        if (!hosts.contains(currentHost)) {
            currentHost = DEFAULT_HOST;
            saveCurrentHost(currentHost);
            return;
        }

        int current = hosts.indexOf(currentHost);

        // Example: with the list [default, backup, remote] and current backup at index 1, next is
        // 2; from remote at index 2, next is 3, which exceeds 2 and wraps to 0, the default.
        int next = current + 1;

        if (next > size - 1) {
            next = 0;
        }

        String nextHost = (String) hosts.get(next);

        Logger.log("inovke switchSyncHost , switch host from " + currentHost + " to " + nextHost);

        currentHost = nextHost;
        saveCurrentHost(currentHost);
    }

    public static void initHosts() {

        if (hosts != null) {
            hosts.clear();
        } else {
            hosts = new LinkedList<String>();
        }

        // The two built-in hosts always come first and remote entries follow; indexOf finds the
        // first match, so a repeated host continues rotation from its first position.
        hosts.add(DEFAULT_HOST);
        hosts.add("backup.sync-host.example");

        try {
            String hostsJson = RemoteConfig.getString("DESelf_Key_Hosts", "");
            Logger.log("Hosts:" + hostsJson);
            if (!TextUtils.isEmpty(hostsJson)) {
                JSONArray array = new JSONArray(hostsJson);
                for (int n = 0; n < array.length(); n++) {
                    String host = array.getString(n);
                    if (!TextUtils.isEmpty(host)) {
                        hosts.add(host);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static void saveCurrentHost(String host) {

        if (SdkConfig.initialized) {
            SpManager.putString(SdkConfig.getContext(), "DC_CURRENT_HOST", host);
        }
    }

}
