/*
 * Shows a view as its own window through WindowManager, lets the user drag it, and moves it to a
 * screen edge after a period without touches. Each touch event goes to both a GestureDetector and
 * onTouch: onScroll moves the window by the finger's raw displacement, while onTouch cancels or
 * restarts an AnimMonitor thread. That thread polls every 500 ms, moves the volatile status field
 * through timed stages, and posts codes to mHandler, which runs the edge, hide or menu action on
 * the view's thread. The start position is held in static fields shared by all instances and saved
 * again by destroy().
 */
package com.calrarex.pay.widget.floatviewer.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.calrarex.pay.widget.floatviewer.util.AlertWindowUtil;

import java.lang.reflect.Field;

public class BaseFloatView extends FrameLayout implements GestureDetector.OnGestureListener {

    protected Context mContext;
    protected WindowManager.LayoutParams mWmParams;
    protected GestureDetector mGestureDetector;
    protected WindowManager mWindowManager;
    /**
     * When true the window uses TYPE_APPLICATION; otherwise the type comes from
     * AlertWindowUtil.getFloatViewType(true). It is read when showView(View, int, int) builds the
     * params.
     */
    protected boolean inApplication = false;

    public BaseFloatView(Context context) {
        super(context);
        initWithContext(context);
    }

    public BaseFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public BaseFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWithContext(context);
    }

    protected void initWithContext(Context context) {
        this.mContext = context;
        mGestureDetector = new GestureDetector(context, this);
    }

    public void setContentView(int layoutId) {
        View.inflate(getContext(), layoutId, this);
    }

    /**
     * Marks the view visible and replaces the idle monitor thread without adding a window. Unlike
     * startAnimMonitor it leaves lastTouchTime unchanged, so an old touch time can trigger the
     * edge move on the first poll.
     */
    protected void showView() {
        setVisibility(VISIBLE);
        isShowing = true;
        if (animMonitor != null) {
            animMonitor.cancel();
        }
        animMonitor = new AnimMonitor();
        animMonitor.start();
    }

    protected void showView(View view) {
        showView(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        showView();
    }

    /**
     * mWmParams and mWindowManager are assigned here, so updateViewLayout, onScroll,
     * attachToScreenEdge and destroy need this method to have run first.
     */
    protected void showView(View view, int width, int height) {
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mWmParams = new WindowManager.LayoutParams(inApplication ? WindowManager.LayoutParams.TYPE_APPLICATION :
                AlertWindowUtil.getFloatViewType(true));
        mWmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mWmParams.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;

        mWmParams.width = width;
        mWmParams.height = height;
        // Measuring with unspecified specs gives the content's natural size, which the default
        // vertical centring below needs.
        int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(w, h);
        mWmParams.gravity = Gravity.LEFT | Gravity.TOP;//调整悬浮窗显示的停靠位置为左侧置顶
        // 悬浮球 所在的位置

        if(isFirstInit == 0) {
            initX = 0;
            initY = (getDisplayHeight() - getStatusBarHeight(getContext())) / 2 - getMeasuredHeight() / 2;

            isFirstInit = 1;
        }

        mWmParams.x = initX;
        mWmParams.y = initY;
        mWmParams.format = PixelFormat.TRANSLUCENT;
        mWindowManager.addView(view, mWmParams);
        showView();
    }

    protected void hideView() {
        setVisibility(GONE);
        isShowing = false;
    }

    /**
     * hideMenu first resets status and restarts the monitor, then the window is removed. An
     * exception from removal is printed and ignored.
     */
    protected void removeView() {
        hideMenu();
        hideView();
        try {
            if (null != mWindowManager) {
                mWindowManager.removeViewImmediate(this);
            }
            mWindowManager = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * x and y count from the top-left corner because of the LEFT|TOP gravity set in showView.
     */
    public void updateViewLayout(int x, int y) {
        mWmParams.x = x;
        mWmParams.y = y;
        mWindowManager.updateViewLayout(this, mWmParams);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The non-short-circuit | makes onTouch see every event even when the gesture detector
        // returns true.
        return mGestureDetector.onTouchEvent(event) | onTouch(event);
    }


    protected float lastX, lastY;
    @Override
    public boolean onDown(MotionEvent e) {
        // Records the raw screen position that the next onScroll and ACTION_MOVE measure from.
        lastX = e.getRawX();
        lastY = e.getRawY();
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // The up event of a tap passes through onTouch a second time, once here and once from
        // onTouchEvent, so the idle countdown restarts from the tap.
        onTouch(e);
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Dragging is blocked while a menu shows; this class's isMenuShowing returns false, so
        // subclasses decide.
        if(isMenuShowing()) {
            return false;
        }
        float nowX = e2.getRawX();
        float nowY = e2.getRawY();
        // Moves by the change since the last recorded point rather than by distanceX/distanceY;
        // e.g. from raw (100,200) to (130,190) the window shifts by +30,-10. The sums are cast
        // back to int fields.
        float tranX = nowX - lastX;
        float tranY = nowY - lastY;
        mWmParams.x += tranX;
        mWmParams.y += tranY;
        updateViewLayout(mWmParams.x, mWmParams.y);
        lastX = nowX;
        lastY = nowY;

        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    protected DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // From API 17 the real metrics give the full display size. Older versions use getMetrics
        // and fall back to the app resources if it throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wm.getDefaultDisplay().getRealMetrics(dm);
        } else {
            try {
                wm.getDefaultDisplay().getMetrics(dm);
            } catch (Exception e) {
                dm = context.getResources().getDisplayMetrics();
            }
        }
        return dm;
    }

    protected int getDisplayHeight() {
        return getDisplayMetrics(mContext).heightPixels;
    }

    protected int getDisplayWidth() {
        return getDisplayMetrics(mContext).widthPixels;
    }

    /**
     * Reads the status_bar_height dimen id by reflection on the platform's internal R class. A
     * zero size or any exception falls back to 25 dp.
     */
    protected int getStatusBarHeight(Context context) {
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int x = 0, statusBarHeight = 0;
        try {
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
            if (statusBarHeight == 0) {
                statusBarHeight = dip2px(25);
            }
        } catch (Exception e) {
            e.printStackTrace();
            statusBarHeight = dip2px(25);
        }
        return statusBarHeight;
    }

    /**
     * Returns the navigation bar height in pixels only when the platform flag
     * config_showNavigationBar exists and is true, and 0 otherwise.
     */
    public static int getNativigationBarHeight(Context mContext) {
        int navigationbarHeight = 0;
        Resources resources = mContext.getResources();
        int resIdStatusbarHeight = resources.getIdentifier("status_bar_height", "dimen", "Android");
        int statusBarHeight = 0;
        if (resIdStatusbarHeight > 0) {
            statusBarHeight =resources.getDimensionPixelSize(resIdStatusbarHeight);
        }

        int resIdShow = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean hasNavigationBar = false;

        if (resIdShow > 0) {
            hasNavigationBar = resources.getBoolean(resIdShow);
        }

        if (hasNavigationBar) {
            int resIdNavigationBar = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (resIdNavigationBar > 0) {
                navigationbarHeight = resources.getDimensionPixelSize(resIdNavigationBar);
            }
        }
        return navigationbarHeight;
    }

    protected int dip2px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getDisplayMetrics(mContext));
    }

    /**
     * Set once an ACTION_MOVE strays more than 5 px from the last recorded point; onTouch returns
     * it.
     */
    boolean isMoved = false;

    boolean isShowing = false;

    long lastTouchTime;

    AnimMonitor animMonitor;

    /**
     * Subclasses override this to stop dragging and touch handling while their menu shows.
     */
    public boolean isMenuShowing(){
        return false;
    }

    /**
     * Enters stage 4: once more than 3000 ms have passed since this call, the monitor posts code
     * 8, which closes the menu.
     */
    protected void showMenu() {
        status = 4;
        status3StartTime = System.currentTimeMillis();
        startAnimMonitor();
    }

    /**
     * Back to stage 0 with the idle clock reset, so the edge move comes status0To1Interval later.
     */
    protected void hideMenu() {
        status = 0;
        lastTouchTime = System.currentTimeMillis();
        startAnimMonitor();
    }

    public boolean isLeft() {
        int x;
        WindowManager.LayoutParams param = (WindowManager.LayoutParams) getLayoutParams();
        if (param != null) {
            x = param.x;
        } else {
            x = getLeft();
        }
        // Compares the view's centre with the screen's centre; e.g. display width 1080 and a view
        // 100 wide at x=480 give 480+50=530 <= 540, so the view counts as left.
        return x + getMeasuredWidth() / 2 <= getDisplayWidth() / 2;
    }

    /**
     * Runs stage actions on the thread that created the view. Codes 3 and 6 move to the nearer
     * edge, 4 and 5 call changeStatus, 6 also stops the monitor, and 7 and 8 close the menu.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                //隐藏
                hideView();
            } else if (msg.what == 2) {
                showView();
            } else if (msg.what == 3) {
                //吸附
                attachToScreenEdge();
            } else if (msg.what == 4) {
                //部分隐藏
                changeStatus(false);
            } else if (msg.what == 5) {
                //正常显示
                isShowing = true;
                changeStatus(true);
            } else if (msg.what == 6) {
                //全部隐藏
                attachToScreenEdge();
                if (animMonitor != null) {
                    animMonitor.cancel();
                }
            } else if (msg.what == 7) {
                hideMenu();
            } else if(msg.what == 8) {
                try {
                    hideMenu();
                    status = 0;
                    lastTouchTime = System.currentTimeMillis();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    };

    protected void attachToScreenEdge() {
        try {
            int x = 0;
            // x = 0 pins the window to the left edge; on the right side the display width is used
            // as x.
            if (!isLeft()) {
                x = getDisplayWidth();
            }
            updateViewLayout(x, mWmParams.y);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hook for subclasses: it gets false from code 4, a partial hide, and true from code 5 after a
     * touch.
     */
    protected void changeStatus(boolean normal) {

    }

    /**
     * Resets the idle clock and replaces the running monitor. cancel only clears a flag, so the
     * old thread can still finish its current sleep and one pass.
     */
    protected void startAnimMonitor(){
        lastTouchTime = System.currentTimeMillis();
        if (animMonitor != null) {
            animMonitor.cancel();
        }
        animMonitor = new AnimMonitor();
        animMonitor.start();
    }

    protected void cancelAnimMonitor(){
        if (animMonitor != null) {
            animMonitor.cancel();
        }
    }

    public boolean onTouch(MotionEvent event) {
        if(isMenuShowing()) {
            return false;
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            if (animMonitor != null) {
                animMonitor.cancel();
            }
            // A non-zero status means the view was docked or the menu timer was running. It is
            // reset to 0, and code 5 restores normal display.
            if (status != 0) {
                status = 0;
                mHandler.sendEmptyMessage(5);
            }
            isMoved = false;
        } else if (action == MotionEvent.ACTION_MOVE) {
            int nRawX = (int) event.getRawX();
            int nRawY = (int) event.getRawY();
            int dx = 0;
            dx = (int) (nRawX - lastX);
            int dy = 0;
            dy = (int) (nRawY - lastY);

            // A threshold of 5 raw pixels separates a drag from a tap.
            if (Math.abs(dx) > 5 || Math.abs(dy) > 5) {
                isMoved = true;
            }
            cancelAnimMonitor();
        } else if (action == MotionEvent.ACTION_UP) {
            // Lifting the finger restarts the idle countdown.
            startAnimMonitor();
        }
        return isMoved;
    }

    /**
     * Stage shared by the UI thread and AnimMonitor, hence volatile. 0 waits for idle, 1 waits to
     * partially hide, 2 waits to fully dock, 3 is final and 4 waits to close the menu.
     */
    volatile int status = 0;
    protected final long STATUS_INTERVAL_DEFAULT = 2000;
    /**
     * With the default true, stage 1 and its partial hide are skipped and the monitor goes from 0
     * straight to 2.
     */
    protected boolean skipStatus2 = true;
    protected long status0To1Interval = STATUS_INTERVAL_DEFAULT;

    private long status1StartTime;
    private long status2StartTime;
    protected long status3StartTime;

    /**
     * Static, so the first position and the one saved by destroy() carry over to the next
     * instance.
     */
    private static int isFirstInit = 0;
    private static int initX = 0;
    private static int initY = 0;

    /**
     * Polls every 500 ms, so timings land on the next poll. With the defaults and a touch at t=0,
     * code 3 docks the view at about 2500 ms and status becomes 2. At about 4000 ms code 6 docks
     * it again and stops the monitor, and status becomes 3.
     */
    public class AnimMonitor extends Thread {

        volatile boolean animMonitorRun = true;

        @Override
        public void run() {
            super.run();
            while (animMonitorRun) {
                try {
                    sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (status == 0) {
                    if (System.currentTimeMillis() - lastTouchTime > status0To1Interval) {
                        mHandler.sendEmptyMessage(3);
                        status1StartTime = System.currentTimeMillis();
                        if (skipStatus2) {
                            status2StartTime = status1StartTime;
                            status = 2;
                        } else {
                            status = 1;
                        }
                    }
                } else if (status == 1) {
                    if (System.currentTimeMillis() - status1StartTime > 1000) {
                        mHandler.sendEmptyMessage(4);
                        status2StartTime = System.currentTimeMillis();
                        status = 2;
                    }
                } else if (status == 2) {
                    if (System.currentTimeMillis() - status2StartTime > 1000) {
                        mHandler.sendEmptyMessage(6);
                        status = 3;
                    }
                } else if (status == 4) {
                    // Sends code 8 on every poll after 3000 ms until the handler's hideMenu resets
                    // status and replaces this thread.
                    if (System.currentTimeMillis() - status3StartTime > 3000) {
                        mHandler.sendEmptyMessage(8);
                    }
                }
            }
        }

        /**
         * Only clears the loop flag; the thread stops after its current sleep and pass.
         */
        public void cancel() {
            animMonitorRun = false;
        }

    }

    /**
     * Saves the current position to the static fields before the window is removed, so the next
     * showView opens there.
     */
    public void destroy() {
        initX = mWmParams.x;
        initY = mWmParams.y;
        removeView();
        stopHandler();
    }

    /**
     * Stops the monitor and drops pending stage messages 1 to 8, so none of them act on the
     * removed view.
     */
    public void stopHandler(){
        cancelAnimMonitor();
        if (animMonitor != null) {
            animMonitor.cancel();
            animMonitor = null;
        }

        try {
            mHandler.removeMessages(1);
            mHandler.removeMessages(2);
            mHandler.removeMessages(3);
            mHandler.removeMessages(4);
            mHandler.removeMessages(5);
            mHandler.removeMessages(6);
            mHandler.removeMessages(7);
            mHandler.removeMessages(8);
        } catch (Exception ex) {

        }
    }

}
