/*
 * Base class for SDK tests. Each test gets a freshly installed app state, the server from StandIn
 * with its rule and login ads set to zero or null, the phone-state and storage permissions
 * granted, and a resumed host Activity in game. Subclasses call init() first, then drive the SDK
 * and use await, later, open and nextStarted to wait on the main looper for requests, delayed
 * steps and started screens. Login results land in results in the order cb receives them.
 */
package com.calrarex.pay.pa.business;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.calrarex.pay.StandIn;
import com.calrarex.pay.callback.PPLoginCallBack;
import com.calrarex.pay.core.PrefUtil;
import com.calrarex.pay.pa.dto.AccountUtil;
import com.calrarex.pay.standin.StandInServer;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Test support: a game Activity hosting the SDK against the stand-in; login results are collected. */
public abstract class GameRun {

    protected Application app;
    protected StandInServer server;
    protected Activity game;
    /**
     * Filled only by cb, in arrival order, so index 0 is always the first login report.
     */
    protected final List<LoginResult> results = new ArrayList<LoginResult>();
    protected final PPLoginCallBack cb = new PPLoginCallBack() {
        @Override
        public void onLoginFinish(LoginResult result) {
            results.add(result);
        }
    };

    @Before
    public void startGame() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StandIn.freshInstall();
        server = StandIn.server();
        // The rule and both login ads are set before any SDK call, so every test starts from the
        // same server answers.
        server.setRule(0, 0);
        server.setLoginAd(0, null);
        server.setLoginBigAd(0, 0, null);
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Writes a static field by reflection, with a null receiver; getDeclaredField sees only fields
     * declared on cls itself, and a missing name throws NoSuchFieldException.
     */
    static void set(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    protected void init() {
        PPayCenter.init(game);
        // Idles for up to 5000 ms until the loadPayType request arrives; the result is ignored, so
        // a timeout shows up later in the test rather than here.
        StandIn.idleUntil(() -> server.count("loadPayType") > 0, 5000);
    }

    protected boolean await(StandIn.Condition c) {
        return StandIn.idleUntil(c, 5000);
    }

    /** Lets the main looper's clock run on, for the SDK's delayed steps. */
    protected static void later(long millis) {
        // Moves the looper clock forward by millis and runs each task that falls due, in order;
        // later(0) runs only what is already due.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** A registered account stored as the last login, as a previous run of the game leaves it. */
    protected com.calrarex.pay.pa.dto.AccountBean stored(String account, String pass) {
        com.calrarex.pay.pa.dto.AccountBean bean = new com.calrarex.pay.pa.dto.AccountBean();
        bean.setAccount(account);
        bean.setPass(pass);
        bean.setAccount_type(1);
        // The uid the server assigns on registration goes into the bean before saving, so the
        // local record and the server account match.
        bean.setUid(server.addAccount(account, pass, ""));
        AccountUtil.getInstance(app).saveAccountData(bean);
        return bean;
    }

    /** The next started activity, checked against cls and built from its intent as Android would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T open(Class<T> cls) {
        final Intent[] next = new Intent[1];
        // The short-circuit stops polling once an intent is found, so only one started activity is
        // taken from the queue.
        await(() -> next[0] != null || (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        // The latest dialog is named in the failure, to show what appeared instead.
        assertNotNull("no activity started; dialog " + org.robolectric.shadows.ShadowDialog.getLatestDialog(), next[0]);
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        // setup takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity(cls, next[0]).setup().get();
    }

    /**
     * Same wait as open, but returns null after the timeout instead of failing.
     */
    protected Intent nextStarted() {
        final Intent[] next = new Intent[1];
        await(() -> next[0] != null || (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static void click(View root, int id) {
        View v = root.findViewById(id);
        // Checked so that a missing id fails with its number rather than a NullPointerException.
        assertNotNull("no view " + id, v);
        v.performClick();
    }
}
