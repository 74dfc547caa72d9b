/*
 * Covers the user center, MGMainActivity: how PPayCenter.userCenter and IntentUtil start it, how
 * its tabs come from the sdk main list stored in PrefUtil or from defaults, and how red dots
 * follow the stored buoy counts. setUp starts the local server and calls reset, which clears
 * static state left by earlier tests. The helpers are static, so they can be called without an
 * instance of this class.
 */
package com.calrarex.pay.pa.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.calrarex.pay.R;
import com.calrarex.pay.StandIn;
import com.calrarex.pay.core.IntentUtil;
import com.calrarex.pay.core.JsonMapper;
import com.calrarex.pay.core.PrefUtil;
import com.calrarex.pay.pa.business.PPayCenter;
import com.calrarex.pay.pa.dto.BuoyBean;
import com.calrarex.pay.pa.dto.SdkMainBean;
import com.calrarex.pay.pa.http.RPCClient;
import com.calrarex.pay.pa.service.FloatWindowService;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** User center: opened by the game, its tabs from the stored sdk main, red dots, back to game. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    /**
     * Two predefine tabs whose icon names map to MainShortcutIcon values, and one customize tab
     * whose icon is a URL and so maps to no shortcut icon.
     */
    static final String TABS = "[{\"type\":\"predefine\",\"name\":\"礼包\",\"icon\":\"gift\",\"action\":\"pacontent://main?content=gift\"},"
            + "{\"type\":\"predefine\",\"name\":\"账号\",\"icon\":\"account\",\"action\":\"pacontent://main?content=account\"},"
            + "{\"type\":\"customize\",\"name\":\"客服\",\"icon\":\"http://127.0.0.1:1/c.png\",\"action\":\"pacontent://main?content=customer\"}]";

    /**
     * Set in setUp, before any test runs.
     */
    Application app;

    @Before
    public void setUp() throws Exception {
        StandIn.server();
        app = RuntimeEnvironment.getApplication();
        reset();
    }

    /** A fresh install with no user center open. */
    static void reset() throws Exception {
        // openCount is a private static field and keeps its value between tests in the same run,
        // so it is zeroed through reflection.
        Field f = MGMainActivity.class.getDeclaredField("openCount");
        f.setAccessible(true);
        f.setInt(null, 0);
        // StandIn.freshInstall runs before showMsgPoint is cleared; showMsgPoint is a static flag
        // that also carries over between tests.
        StandIn.freshInstall();
        PALoginActivity.showMsgPoint = false;
    }

    static void storeTabs(Application app) {
        // A TypeToken is needed so that Gson parses the JSON into a List of SdkMainBean and not
        // raw maps.
        List<SdkMainBean> tabs = JsonMapper.getInstance().fromJson(TABS, new TypeToken<List<SdkMainBean>>() {
        }.getType());
        PrefUtil.getInstance(app).setSdkMain(tabs);
    }

    /** The stored account tab, an H5 page, as the account links open it. */
    static MGMainActivity h5Tab(Activity game) {
        // The tabs must be stored before the account link is followed, because the activity builds
        // its tabs from them.
        storeTabs(game.getApplication());
        IntentUtil.getInstance(game).goMGMainActivityAccount(game);
        MGMainActivity main = open(shadowOf(game).getNextStartedActivity()).get();
        // Idling lets the tab's fragment finish loading before the caller inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static ActivityController<MGMainActivity> open(Intent started) {
        // Fails early if the started intent targets another activity.
        assertEquals(MGMainActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(MGMainActivity.class, started).setup();
    }

    @Test
    public void userCenterOpensTheThirdTabAndStopsTheFloatIcon() {
        PPayCenter.userCenter(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        // userCenter opens tab index 2 as the string "2" and stops FloatWindowService while the
        // center is open.
        assertEquals("2", started.getStringExtra("key"));
        assertEquals(FloatWindowService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        MGMainActivity main = open(started).get();
        assertTrue(main.getCurrentFragment() instanceof ActivityFragment);
        assertTrue(main.tabLayout.getChildAt(2).isSelected());
        main.tabLayout.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getCurrentFragment() instanceof GiftMainFragment);
    }

    @Test
    public void backToGameClosesTheCenterAndBringsBackTheFloatIcon() {
        storeTabs(app);
        Activity game = Robolectric.setupActivity(Activity.class);
        // Tab index 1 is the account tab, shown as a CommonWebFragment on the account page.
        IntentUtil.getInstance(game).goMGMainActivity(game, 1);
        ActivityController<MGMainActivity> c = open(shadowOf(game).getNextStartedActivity());
        MGMainActivity main = c.get();
        CommonWebFragment web = (CommonWebFragment) main.getCurrentFragment();
        assertEquals(RPCClient.PAPA_ACCOUNTROOT + "/static/userCenter/account.html", web.url);
        web.getView().findViewById(R.id.backToGame).performClick();
        assertTrue(main.isFinishing());
        // FloatWindowService is started again only once the activity has run through pause, stop
        // and destroy.
        c.pause().stop().destroy();
        assertEquals(FloatWindowService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void tabsComeFromTheStoredSdkMainElseTheDefaults() {
        // With nothing stored, there are three default tabs, and the third opens the forum.
        List<IntentUtil.MainTabBean> tabs = IntentUtil.getInstance(app).getMainTabs();
        assertEquals(3, tabs.size());
        assertEquals("gift", tabs.get(0).getIcon());
        assertEquals(IntentUtil.MainShortcutIcon.account, tabs.get(1).getMainShortcutIcon());
        assertEquals("pacontent://main?content=forum", tabs.get(2).getAction());

        storeTabs(app);
        tabs = IntentUtil.getInstance(app).getMainTabs();
        assertEquals("客服", tabs.get(2).getName());
        assertEquals(IntentUtil.MainShortcutIcon.gift, tabs.get(0).getMainShortcutIcon());
        // The customize tab has no MainShortcutIcon, because its icon is a URL.
        assertNull(tabs.get(2).getMainShortcutIcon());
        MGMainActivity main = Robolectric.buildActivity(MGMainActivity.class,
                new Intent(app, MGMainActivity.class).putExtra("key", "9")).setup().get();
        assertTrue(main.getCurrentFragment() instanceof GiftMainFragment);
        main.tabLayout.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RPCClient.PAPA_ACCOUNTROOT + "/static/userCenter/customer.html",
                ((CommonWebFragment) main.getCurrentFragment()).urlFirst);
    }

    @Test
    public void redDotsFollowTheUnreadCounts() {
        storeTabs(app);
        BuoyBean buoy = new BuoyBean();
        // A message count of 2 lights tab 1 (account) only. After a gift count of 1 and a message
        // count of 0, refreshRedDot reads the buoy again and lights tab 0 only.
        buoy.setMessage(2);
        PrefUtil.getInstance(app).setBuoy(buoy);
        MGMainActivity main = Robolectric.buildActivity(MGMainActivity.class,
                new Intent(app, MGMainActivity.class).putExtra("key", "1")).setup().get();
        assertEquals(View.GONE, main.redDots.get(0).getVisibility());
        assertEquals(View.VISIBLE, main.redDots.get(1).getVisibility());

        buoy.setMessage(0);
        buoy.setGift(1);
        PrefUtil.getInstance(app).setBuoy(buoy);
        main.refreshRedDot();
        assertEquals(View.VISIBLE, main.redDots.get(0).getVisibility());
        assertEquals(View.GONE, main.redDots.get(1).getVisibility());
        assertEquals(View.GONE, main.redDots.get(2).getVisibility());
    }
}
