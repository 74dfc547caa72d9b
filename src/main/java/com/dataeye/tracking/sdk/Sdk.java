/*
 * Logs an info line carrying the SDK version string when initialize is called, and does nothing
 * else.
 */
package com.dataeye.tracking.sdk;

import com.dataeye.tracking.sdk.core.Logger;
import com.dataeye.tracking.sdk.internal.AppInfo;

public class Sdk {

    public void initialize() {
        Logger.info("DataEye tracking SDK " + AppInfo.getSdkVersion() + " loaded");
    }
}
