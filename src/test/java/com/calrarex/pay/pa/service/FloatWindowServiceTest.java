/*
 * Stores a buoy with show_type "number", 2 messages and 1 gift, allows overlays, and creates
 * FloatWindowService. It then checks the shadow window manager: the service adds exactly one
 * FloatView, and its red dot shows the sum. A tap on the icon starts MGMainActivity with the extra
 * "key" set to "2". Destroying the service removes the view again.
 */
package com.calrarex.pay.pa.service;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.calrarex.pay.R;
import com.calrarex.pay.StandIn;
import com.calrarex.pay.core.PrefUtil;
import com.calrarex.pay.pa.activity.MGMainActivity;
import com.calrarex.pay.pa.dto.BuoyBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowServiceTest {

    @Test
    public void iconShowsUnreadCountOpensUserCenterAndGoesWithTheService() {
        Application app = RuntimeEnvironment.getApplication();
        // Starts from a fresh install so that no saved state from another test changes the buoy
        // shown.
        StandIn.freshInstall();
        BuoyBean buoy = new BuoyBean();
        buoy.setShow_type("number");
        buoy.setMessage(2);
        buoy.setGift(1);
        PrefUtil.getInstance(app).setBuoy(buoy);
        // Overlay permission is granted so the service can add its window.
        ShadowSettings.setCanDrawOverlays(true);

        ServiceController<FloatWindowService> service = Robolectric.buildService(FloatWindowService.class).create();
        ShadowWindowManagerImpl wm = (ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = wm.getViews();
        assertEquals(1, views.size());
        FloatWindowService.FloatView icon = (FloatWindowService.FloatView) views.get(0);
        TextView dot = (TextView) icon.findViewById(R.id.floatRedDot);
        assertEquals(View.VISIBLE, dot.getVisibility());
        // The shown count is message plus gift: 2 + 1 = 3.
        assertEquals("3", dot.getText().toString());

        long t = android.os.SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart, form a tap rather than a drag, so the icon
        // opens the user center.
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MGMainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("2", open.getStringExtra("key"));

        service.destroy();
        assertTrue(wm.getViews().isEmpty());
    }
}
