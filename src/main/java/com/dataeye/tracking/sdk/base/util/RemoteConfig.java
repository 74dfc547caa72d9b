/*
 * Reads a stored string through SpManager, using the context saved by SdkConfig.init and passing
 * def as the default.
 */
package com.dataeye.tracking.sdk.base.util;

import com.dataeye.tracking.sdk.base.SdkConfig;
import com.dataeye.tracking.sdk.core.SpManager;

// 服务端下发并保存在配置文件里的值
public class RemoteConfig {

    public static String getString(String key, String def) {
        return SpManager.getString(SdkConfig.getContext(), key, def);
    }
}
