/*
 * Page-visit record that captures the app's package name and a Unix timestamp in whole seconds
 * when built; group and page names are set afterwards.
 */
package com.state;

import android.content.Context;

public class VistPage {
    private String groupName;
    private String pageName;
    private String packageName;
    private long time;

    public VistPage(Context context) {
        packageName = context.getPackageName();
        time = System.currentTimeMillis() / 1000;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }
}
