/*
 * Reads a campaign id from the app's manifest meta-data.
 */
package com.dataeye.tracking.sdk.internal.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class CampaignUtils {

    // 推广活动id: meta-data "DataEyeCampaignID", 没有时为""
    public static String getCampaignId(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data. get returns an Object, so
            // numeric values also become text through toString.
            Object value = appInfo.metaData == null ? null : appInfo.metaData.get("DataEyeCampaignID");
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
