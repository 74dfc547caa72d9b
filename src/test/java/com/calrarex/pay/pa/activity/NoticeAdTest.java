/*
 * Exercises the notice dialog and advert screens under Robolectric, driving a Player that logs in
 * against a local server and records each delivered login in p.logins. Each test builds the
 * activity from the intent the SDK started, or from one built by hand, clicks views by id, and
 * then checks the recorded logins, the next browser or settings intent, and the server's counters.
 * Background work is awaited with StandIn.idleUntil, which polls a condition until a timeout.
 * Timer-driven closes are advanced by idling the main looper for a set duration. Tests that change
 * server rules reset them in finally.
 */
package com.calrarex.pay.pa.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.calrarex.pay.R;
import com.calrarex.pay.StandIn;
import com.calrarex.pay.core.JsonMapper;
import com.calrarex.pay.pa.Player;
import com.calrarex.pay.pa.business.PPayCenter;
import com.calrarex.pay.pa.dto.LoginAd;
import com.calrarex.pay.widget.LJWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoticeAdTest {

    /**
     * Assigned a fresh Player at the start of every test, so no login state carries over between
     * tests.
     */
    private Player p;

    /**
     * Throws if the id is absent or is not a TextView, which turns a layout change into an
     * immediate failure.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Drains the app's queue of started activities and returns the first browser (ACTION_VIEW) or
     * app-details settings intent, or null when none is left. Intents skipped on the way are
     * consumed and cannot be read again. For example, with a login activity queued before a VIEW
     * intent, it returns the VIEW intent and drops the login one.
     */
    private Intent nextStarted() {
        Intent i;
        while ((i = shadowOf(p.app).getNextStartedActivity()) != null) {
            if (Intent.ACTION_VIEW.equals(i.getAction()) || Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void settingsNoticeDeliversTheHeldLogin() {
        p = new Player();
        p.tapQuickLogin();
        // login's loading dialog was shown while it asked for an update, and is gone
        Dialog loading = ShadowDialog.getShownDialogs().get(0);
        assertTrue(loading.findViewById(R.id.textView) != null);
        assertFalse(loading.isShowing());
        // The first login result must exist before it can be handed to the notice below, so this
        // waits up to 10 s for it.
        assertTrue(StandIn.idleUntil(() -> p.logins.size() == 1, 10000));
        // Gives the notice a login to hold. The button click then delivers it as exactly one more
        // entry, which is why the count goes from 1 to 2.
        PPayCenter.loadNotice(p.logins.get(0));
        PANoticeDialogActivity notice = (PANoticeDialogActivity) p.open(PANoticeDialogActivity.class);
        notice.findViewById(R.id.hasSetingBtn).performClick();
        assertEquals(2, p.logins.size());
        assertEquals(1001, p.logins.get(1).getCode());
        assertTrue(notice.isFinishing());
        // "go to settings": the app's details page, and the login goes on when the player returns
        PPayCenter.loadNotice(p.logins.get(0));
        notice = (PANoticeDialogActivity) p.open(PANoticeDialogActivity.class);
        notice.findViewById(R.id.settingBtn).performClick();
        Intent settings = nextStarted();
        // The settings intent targets this app's own details page through a "package:" URI.
        assertEquals("package:" + p.app.getPackageName(), settings.getDataString());
        // Opening settings alone must not deliver the login; the count stays at 2 until the player
        // comes back.
        assertEquals(2, p.logins.size());
        // Returning from settings is simulated by a result for the same intent. Even a canceled
        // result delivers the held login, which raises the count to 3.
        shadowOf(notice).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(3, p.logins.size());
        assertTrue(notice.isFinishing());
    }

    @Test
    public void playBlockedNoticeHoldsLoginUntilRuleLifts() {
        p = new Player();
        // With this rule set, login does not complete; it opens the notice with showType 1
        // instead, as the assertions below check.
        p.server.setRule(1, 0);
        try {
            p.tapQuickLogin();
            Intent i = p.started(PANoticeDialogActivity.class);
            assertEquals(1, i.getIntExtra("showType", 0));
            // The controller is kept rather than only the activity, so that pause and resume can
            // be driven later.
            ActivityController<PANoticeDialogActivity> c = Robolectric.buildActivity(PANoticeDialogActivity.class, i).setup();
            PANoticeDialogActivity notice = c.get();
            assertEquals("账号提示", text(notice, R.id.title));
            assertEquals("请先绑定手机或注册账号", text(notice, R.id.message));
            assertEquals(View.GONE, notice.findViewById(R.id.bindPhone).getVisibility());
            assertEquals("去绑定", text(notice, R.id.backGame));
            notice.findViewById(R.id.backGame).performClick();
            // The button opens a guide page served from the local server's base URL, not a bind
            // screen.
            assertEquals(p.server.baseUrl() + "/static/guide/play.html", nextStarted().getDataString());
            // Back must not dismiss this notice. idleUntil with a false condition simply runs
            // queued work for 500 ms before the checks.
            notice.onBackPressed();
            StandIn.idleUntil(() -> false, 500);
            assertFalse(notice.isFinishing());
            assertTrue(p.logins.isEmpty());
            // the player comes back after following the guide: the rule is lifted
            p.server.setRule(2, 0);
            // The pause and resume pair stands for returning from the browser. The test relies on
            // the resume to check the rule again and, now that it is lifted, to finish with the
            // login.
            c.pause().resume();
            assertTrue(StandIn.idleUntil(() -> notice.isFinishing(), 10000));
            assertEquals(1001, p.logins.get(0).getCode());
        } finally {
            p.server.setRule(0, 0);
        }
    }

    @Test
    public void payNoticeWithNoSavedAccountShowsItsLayout() {
        p = new Player();
        // No login happens in this test, so the pay notice (showType 2) is shown with no saved
        // account.
        Intent i = new Intent(p.app, PANoticeDialogActivity.class).putExtra("showType", 2);
        PANoticeDialogActivity notice = Robolectric.buildActivity(PANoticeDialogActivity.class, i).setup().get();
        assertEquals("提示", text(notice, R.id.title));
        assertFalse(notice.isFinishing());
    }

    @Test
    public void awardAdAfterLogin() {
        p = new Player();
        p.server.setLoginAd(1, "http://127.0.0.1/award");
        try {
            p.login();
            Intent i = p.started(AdvertActivity.class);
            // The count is taken as a baseline after login, so the +1 for showing and +2 for
            // clicking are measured only from this advert.
            final int points = p.server.count("sendPoint");
            ActivityController<AdvertActivity> c = Robolectric.buildActivity(AdvertActivity.class, i).setup();
            assertTrue(StandIn.idleUntil(() -> p.server.count("sendPoint") == points + 1, 5000));
            c.get().findViewById(R.id.img).performClick();
            assertTrue(StandIn.idleUntil(() -> p.server.count("sendPoint") == points + 2, 5000));
            assertEquals("http://127.0.0.1/award", nextStarted().getDataString());
            assertTrue(c.get().isFinishing());
            // Destroying the finished controller ends its lifecycle before the finally block
            // clears the login ad.
            c.destroy();
        } finally {
            p.server.setLoginAd(0, null);
        }
    }

    @Test
    public void loginBigImageAdClosesByItselfOrOpensItsLink() {
        p = new Player();
        p.login();
        // The advert is built from a hand-parsed LoginAd; sk_id 5 and the jump_url are what the
        // asserts below expect.
        LoginAd ad = (LoginAd) JsonMapper.getInstance().fromJson(
                "{\"sk_id\":5,\"show_num\":2,\"show_millisecond\":1000,\"jump_url\":\"http://127.0.0.1/ad\"}", LoginAd.class);
        final int shown = p.server.count("statistic:showLoginBigImag");
        Intent i = new Intent(p.app, AdvertActivity.class).putExtra("ad", ad).putExtra("show_time", ad.getShow_millisecond());
        AdvertActivity advert = Robolectric.buildActivity(AdvertActivity.class, i).setup().get();
        assertTrue(StandIn.idleUntil(() -> p.server.count("statistic:showLoginBigImag") == shown + 1, 5000));
        // Showing the ad stores its sk_id in the static PPayCenter.sk_id.
        assertEquals(5, PPayCenter.sk_id);
        // The screen stays open at 2900 ms and is finishing by 3100 ms, which pins its self-close
        // to that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(advert.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(advert.isFinishing());

        final int clicked = p.server.count("statistic:clickLoginBigImag");
        // A second instance from the same intent checks the click path apart from the timer path.
        advert = Robolectric.buildActivity(AdvertActivity.class, i).setup().get();
        advert.findViewById(R.id.img).performClick();
        assertEquals("http://127.0.0.1/ad", nextStarted().getDataString());
        assertTrue(advert.isFinishing());
        assertTrue(StandIn.idleUntil(() -> p.server.count("statistic:clickLoginBigImag") == clicked + 1, 5000));
    }

    @Test
    public void h5MessageWithTokenExpiredDialog() throws Exception {
        p = new Player();
        p.login();
        String url = p.server.baseUrl() + "/static/msg.html";
        // A "message" extra switches the advert to web mode. The WebView shows the URL, and the
        // image is hidden, as asserted next.
        Intent i = new Intent(p.app, AdvertActivity.class).putExtra("message", url).putExtra("show_time", 3000);
        AdvertActivity advert = Robolectric.buildActivity(AdvertActivity.class, i).setup().get();
        LJWebView web = (LJWebView) advert.findViewById(R.id.adWeb);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, advert.findViewById(R.id.img).getVisibility());
        assertEquals(url, shadowOf(web.getWebView()).getLastLoadedUrl());
        // The JavaScript bridge is fetched as the page would see it and called by reflection, as
        // page script would call it.
        Object js = shadowOf(web.getWebView()).getJavascriptInterface(LJWebView.JS_NAME);
        js.getClass().getMethod("tokenFailure").invoke(js);
        // The token-expired dialog is shown from a posted task, so the main looper must run before
        // the dialog exists.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog expired = ShadowDialog.getLatestDialog();
        assertTrue(expired.isShowing());
        // Confirming both dismisses the dialog and finishes the advert.
        expired.findViewById(R.id.exitCertainBtn).performClick();
        assertFalse(expired.isShowing());
        assertTrue(advert.isFinishing());
    }
}
