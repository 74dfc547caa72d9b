package com.dataeye.tracking.sdk;

import com.dataeye.tracking.sdk.core.Logger2;
import com.dataeye.tracking.sdk.internal.AppInfo;

public class Sdk {

    public void initialize() {
        Logger2.info("DataEye tracking SDK " + AppInfo.getSdkVersion() + " loaded");
    }
}
