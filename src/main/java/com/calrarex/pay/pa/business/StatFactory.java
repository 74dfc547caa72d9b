/*
 * Sends analytics events through RPCClient.statistic. Plain click and show events send no extra
 * data. Events about one item pass its skId through send, which adds it as a single sk_id entry.
 * Every method is static and keeps no state, so the methods can be called from anywhere in any
 * order.
 */
package com.calrarex.pay.pa.business;

import android.content.Context;

import com.calrarex.pay.pa.http.RPCClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Click and show events; each goes to the stats endpoint with its method name as type.
 */
public class StatFactory {

    public static void clickFastGameIcon(Context context) {
        // A null extra means the event carries only its type.
        RPCClient.statistic(context, "clickFastGameIcon", null);
    }

    public static void clickMobileIcon(Context context) {
        RPCClient.statistic(context, "clickMobileIcon", null);
    }

    public static void clickPapaIcon(Context context) {
        RPCClient.statistic(context, "clickPapaIcon", null);
    }

    public static void clickEnterGameForMobile(Context context) {
        RPCClient.statistic(context, "clickEnterGameForMobile", null);
    }

    public static void clickGetVerifyCodeIcon(Context context) {
        RPCClient.statistic(context, "clickGetVerifyCodeIcon", null);
    }

    public static void clickEnterGameForMobileInitPass(Context context) {
        RPCClient.statistic(context, "clickEnterGameForMobileInitPass", null);
    }

    public static void mandatoryMsgShow(Context context) {
        RPCClient.statistic(context, "mandatoryMsgShow", null);
    }

    public static void clickMandatoryMsgToSee(Context context) {
        RPCClient.statistic(context, "clickMandatoryMsgToSee", null);
    }

    public static void goSetting(Context context) {
        RPCClient.statistic(context, "goSetting", null);
    }

    /**
     * The type string keeps the method's spelling, so the server sees it as a different type from
     * clickExclusiveGift.
     */
    public static void clickExlusiveGiftGetIt(Context context) {
        RPCClient.statistic(context, "clickExlusiveGiftGetIt", null);
    }

    public static void clickExclusiveGift(Context context) {
        RPCClient.statistic(context, "clickExclusiveGift", null);
    }

    /**
     * The item id goes to the server unchanged, so 0 or a negative id is sent as given.
     */
    public static void showMsg(Context context, int skId) {
        send(context, "showMsg", skId);
    }

    public static void clickMsg(Context context, int skId) {
        send(context, "clickMsg", skId);
    }

    public static void showLoginBigImag(Context context, int skId) {
        send(context, "showLoginBigImag", skId);
    }

    public static void clickLoginBigImag(Context context, int skId) {
        send(context, "clickLoginBigImag", skId);
    }

    public static void installApp(Context context, int skId) {
        send(context, "installApp", skId);
    }

    public static void clickbbs(Context context, int skId) {
        send(context, "clickbbs", skId);
    }

    /**
     * A new map is built for each call and holds only sk_id, with skId as decimal text, e.g. 42
     * gives "42".
     */
    private static void send(Context context, String type, int skId) {
        Map<String, String> extra = new HashMap<String, String>();
        extra.put("sk_id", skId + "");
        RPCClient.statistic(context, type, extra);
    }
}
