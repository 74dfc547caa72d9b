/*
 * Immutable app fields that reportActive copies into its "app" JSON object; versionCode and
 * installTime are held as strings.
 */
package com.fentenix.stats.model;

public class AppInfo {

    public final String name;
    public final String packageName;
    public final String versionCode;
    public final String installTime;
    public final String channel;

    public AppInfo(String name, String packageName, String versionCode, String installTime, String channel) {
        this.name = name;
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.installTime = installTime;
        this.channel = channel;
    }
}
