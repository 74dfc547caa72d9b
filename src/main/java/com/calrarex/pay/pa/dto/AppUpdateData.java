/*
 * Read-only result of an update check; with no setters, an unfilled game_upgrade_type reads as 0,
 * outside both listed values.
 */
package com.calrarex.pay.pa.dto;

/**
 * game_upgrade_type: 1 forced, 2 weak.
 */
public class AppUpdateData {
    private int game_upgrade_type;
    private String sdk_package;
    private String sdk_version;

    public int getGame_upgrade_type() {
        return game_upgrade_type;
    }

    public String getSdk_package() {
        return sdk_package;
    }

    public String getSdk_version() {
        return sdk_version;
    }
}
