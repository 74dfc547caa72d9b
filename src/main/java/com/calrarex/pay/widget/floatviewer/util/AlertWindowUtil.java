package com.calrarex.pay.widget.floatviewer.util;

import android.os.Build;
import android.view.WindowManager;

/**
 * Window type for a view added straight to WindowManager over other apps.
 */
public class AlertWindowUtil {

    /**
     * From API 26 only TYPE_APPLICATION_OVERLAY may draw over other apps. Before that a system
     * alert window is TYPE_PHONE; without one the view falls back to TYPE_TOAST.
     */
    public static int getFloatViewType(boolean systemAlert) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        if (systemAlert) {
            return WindowManager.LayoutParams.TYPE_PHONE;
        }
        return WindowManager.LayoutParams.TYPE_TOAST;
    }
}
