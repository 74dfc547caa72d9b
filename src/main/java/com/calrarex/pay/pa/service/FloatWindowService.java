/*
 * Runs a started, unbound service that puts a draggable floating icon over the app and keeps its
 * red dot in step with the stored buoy counts. onCreate registers for the change broadcast and
 * then, if overlay drawing is allowed, builds and shows the FloatView. onStartCommand and the
 * broadcast both re-read the counts through refreshRedDot. floatView stays null when permission is
 * missing or setup throws, so every use checks it first.
 */
package com.calrarex.pay.pa.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calrarex.pay.R;
import com.calrarex.pay.core.PrefUtil;
import com.calrarex.pay.pa.business.PPayCenter;
import com.calrarex.pay.pa.dto.BuoyBean;
import com.calrarex.pay.widget.floatviewer.view.BaseFloatView;

/**
 * Shows the floating icon over the game while it runs; stopping the service removes it.
 */
public class FloatWindowService extends Service {

    private FloatView floatView;

    /**
     * Registered without a handler, so it runs on the main thread, like the view it touches.
     */
    private BroadcastReceiver changeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (floatView != null) {
                floatView.refreshRedDot();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Null: the service is only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Sent after login when the one unread message has been shown.
        IntentFilter filter = new IntentFilter("com.calrarex.android.sdk.change");
        // From API 33 the flag can be passed, and RECEIVER_NOT_EXPORTED keeps broadcasts from
        // other apps out. Registering before the permission check below means onDestroy always has
        // a registration to undo.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(changeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(changeReceiver, filter);
        }
        // Without the overlay permission WindowManager refuses the window, so no icon is shown.
        if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(this)) {
            return;
        }
        // A failure while building or adding the view leaves floatView null, and the service keeps
        // running without an icon.
        try {
            floatView = new FloatView(this);
            floatView.show();
        } catch (Exception e) {
            e.printStackTrace();
            floatView = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (floatView != null) {
            floatView.refreshRedDot();
        }
        // The system does not recreate the service after its process is killed; the dot is
        // refreshed on every start request.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        try {
            // Wrapped because unregistering a receiver that is not registered throws
            // IllegalArgumentException.
            unregisterReceiver(changeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (floatView != null) {
            floatView.destroy();
            floatView = null;
        }
        super.onDestroy();
    }

    /**
     * The icon with its red dot. A tap opens the user center; dragging moves it, and BaseFloatView
     * snaps it to the nearest edge when left alone.
     */
    static class FloatView extends BaseFloatView {
        private TextView redDot;

        FloatView(Context context) {
            super(context);
            setContentView(R.layout.papasdk_float_view);
            redDot = (TextView) findViewById(R.id.floatRedDot);
            // Done at construction so the dot is already right when the view is first shown.
            refreshRedDot();
        }

        void show() {
            showView(this);
        }

        /**
         * Any unread count in the stored buoy shows the dot; a "number" buoy shows the sum in it.
         */
        void refreshRedDot() {
            BuoyBean buoy = PrefUtil.getInstance(getContext()).getBuoy();
            int count = 0;
            if (buoy != null) {
                count = buoy.getMessage() + buoy.getAccount() + buoy.getGift() + buoy.getForum() + buoy.getCustomer();
            }
            if (count > 0) {
                // count > 0 implies buoy is not null here. A number buoy with message 2 and gift 1
                // shows "3", and a sum of 150 shows "99+"; any other buoy shows an empty dot.
                redDot.setText(buoy.isNumber() ? (count > 99 ? "99+" : count + "") : "");
                redDot.setVisibility(View.VISIBLE);
            } else {
                redDot.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // The base class sees the tap first; returning true consumes it.
            super.onSingleTapUp(e);
            PPayCenter.userCenter(getContext());
            return true;
        }

        @Override
        protected void changeStatus(boolean normal) {
            // Half transparent while tucked against the edge.
            setAlpha(normal ? 1f : 0.5f);
        }

        @Override
        public void destroy() {
            // destroy reads the window params, which exist only once the view was added.
            if (mWmParams == null) {
                stopHandler();
                return;
            }
            super.destroy();
        }
    }
}
