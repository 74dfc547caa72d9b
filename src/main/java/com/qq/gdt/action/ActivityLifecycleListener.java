/*
 * Counts started activities, so that only the step from none to one started activity calls
 * manager.reportEvents(false, null). The other lifecycle callbacks are ignored.
 */
package com.qq.gdt.action;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

// App回到前台(第一个Activity start)时按间隔检查激活/启动上报
public class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {

    private final ActionManager manager;
    private int started = 0;

    public ActivityLifecycleListener(ActionManager manager) {
        this.manager = manager;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment compares the old value. A starts (0 to 1, reports), B starts (1 to
        // 2), both stop (back to 0), and the next start reports again.
        if (started++ == 0) {
            manager.reportEvents(false, null);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Keeps the count from going negative when a stop arrives for an activity whose start was
        // never counted.
        if (started > 0) {
            started--;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
