/*
 * Turns app-level milestones into tracking events and pushes each one to the server at once. Every
 * public method goes through setEffectPoint, which normalises the event id, records it through
 * DCTrackingEvent and then starts an asynchronous upload with the context held by SdkConfig.
 */
package com.dataeye.tracking.sdk.trackingAPI;

import android.text.TextUtils;

import com.dataeye.tracking.sdk.base.SdkConfig;
import com.dataeye.tracking.sdk.core.DataUploader;
import com.dataeye.tracking.sdk.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;

public class DCTrackingPoint {

    /**
     * An empty or null id is dropped silently. Any other id is recorded and uploaded straight away
     * rather than waiting for the scheduled interval.
     */
    public static void setEffectPoint(String effectPointID,
                                      Map paramsDict) {
        if (TextUtils.isEmpty(effectPointID)) {
            return;
        }

        // Ids that already carry the "_DESelf_" prefix keep their name. Any other id gets
        // "_DET_X_" in front, so "level5" is recorded as "_DET_X_level5".
        if (!effectPointID.startsWith("_DESelf_")) {
            effectPointID = "_DET_X_" + effectPointID;
        }

        DCTrackingEvent.onEvent(effectPointID, paramsDict);
        DataUploader.uploadAsync(SdkConfig.getContext());
    }

    public static void login(String accountId) {
        Map<String, String> accountMap = new HashMap<String, String>();
        accountMap.put("accountId", accountId);
        setEffectPoint("_DESelf_Account_Login", accountMap);
    }

    public static void createAccount(String accountId) {
        Map<String, String> accountMap = new HashMap<String, String>();
        accountMap.put("accountId", accountId);
        setEffectPoint("_DESelf_Account_Create", accountMap);
    }

    public static void paymentSuccess(String accountId, String orderId, double currencyAmount, String currencyType, String paymentType) {
        Map<String, String> payMap = new HashMap<String, String>();
        payMap.put("accountId", accountId);
        payMap.put("orderId", orderId);
        payMap.put("currencyAmount", String.valueOf(currencyAmount));
        payMap.put("currencyType", currencyType);
        payMap.put("payType", paymentType);
        // The time is stored as a string, with the string concatenation doing the conversion,
        // because every value in this map is a String.
        payMap.put("paymentTime", CommonUtils.getTimestamp() + "");
        setEffectPoint("_DESelf_Payment", payMap);
    }

}
