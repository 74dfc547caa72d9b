/*
 * Ignores the result code and id, and forwards only its stored context and actTime to
 * UidManager.reportActivation.
 */
package com.dataeye.tracking.sdk.core;

import android.content.Context;

import com.dataeye.tracking.sdk.util.ResultCallback;

// 取到(或取不到)广告id后上报激活
class UidListener implements ResultCallback {

    private final Context context;
    private final int actTime;

    UidListener(Context context, int actTime) {
        this.context = context;
        this.actTime = actTime;
    }

    @Override
    public void onResult(int code, String adId) {
        UidManager.reportActivation(context, actTime);
    }
}
