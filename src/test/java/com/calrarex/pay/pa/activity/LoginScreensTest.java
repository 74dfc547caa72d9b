/*
 * Runs the login screens end to end on top of GameRun. loginScreen runs GameRun's init, asks
 * PPayCenter.login for the game with callback cb, and opens PALoginActivity. Tests then click
 * views, type into TextViews, and poll with await until the server's recorded forms, a toast, or
 * the results list show the outcome. results holds what cb received: a single entry with code 1001
 * means logged in, and 1003 means the user backed out. Tests that change server rules, notices or
 * ad settings restore them in finally blocks, so the change does not carry into other tests.
 */
package com.calrarex.pay.pa.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calrarex.pay.R;
import com.calrarex.pay.core.PapaCore;
import com.calrarex.pay.core.PrefUtil;
import com.calrarex.pay.pa.business.GameRun;
import com.calrarex.pay.pa.business.PPayCenter;
import com.calrarex.pay.pa.dto.AccountUtil;
import com.calrarex.pay.pa.dto.UserInfo;
import com.calrarex.pay.pa.service.FloatWindowService;
import com.calrarex.pay.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest extends GameRun {

    /**
     * The screen is always reached through the game's login call, so it gets the intent a game
     * would produce, and is then opened with GameRun.open.
     */
    private PALoginActivity loginScreen() {
        init();
        PPayCenter.login(game, cb);
        return open(PALoginActivity.class);
    }

    /**
     * The decor view lets click find any view id in the activity's window.
     */
    private static View v(Activity a) {
        return a.getWindow().getDecorView();
    }

    /**
     * The text is set directly on the view, with no key events.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private boolean toast(String text) {
        // await returns false if the condition never holds, so assertTrue(toast(...)) fails
        // instead of hanging.
        return await(() -> ShadowToast.showedToast(text));
    }

    private boolean loggedIn() {
        // The check requires exactly one result, so a second callback or a non-1001 code counts as
        // failure.
        return await(() -> results.size() == 1 && results.get(0).getCode() == 1001);
    }

    @Test
    public void touristQuickLoginUsesTheDevicePasswordAndRunsTheAfterLoginSteps() {
        PALoginActivity screen = loginScreen();
        // txt_1 is the quick tourist entry. The recorded form shows that the password is
        // PapaCore.encode(imei + appKey) and reg_type is "4", so the same device and game always
        // produce the same password.
        click(v(screen), R.id.txt_1);
        assertTrue(loggedIn());
        Map<String, String> form = server.lastForm("touristLogin");
        assertEquals(PapaCore.encode(PPayCenter.getImei() + PPayCenter.getAppKey()), form.get("password"));
        assertEquals("4", form.get("reg_type"));
        assertEquals(results.get(0).getOpenUid(), AccountUtil.getInstance(app).getAccountData().getUid());
        assertTrue(PrefUtil.getInstance(app).getLastAccount().getAccount().startsWith("游客"));
        // The after-login steps reset the unread count to "0", start FloatWindowService, finish
        // the screen, and eventually store the SDK main data.
        assertEquals("0", PrefUtil.getUnread_count(app));
        assertEquals(FloatWindowService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertTrue(await(() -> PrefUtil.getInstance(app).getSdkMain() != null));
        // the same device and game always get the same tourist back
        results.clear();
        // Pressing login on a fresh screen after changeAccount returns the same tourist: same uid
        // and same password sent.
        PPayCenter.changeAccount(cb);
        PALoginActivity again = open(PALoginActivity.class);
        click(v(again), R.id.login);
        assertTrue(loggedIn());
        assertEquals(AccountUtil.getInstance(app).getAccountData().getUid(), results.get(0).getOpenUid());
        assertEquals(form.get("password"), server.lastForm("touristLogin").get("password"));
    }

    @Test
    public void accountLoginKeepsHistorySwitchesAndDeletes() {
        server.addAccount("hero01", "secret1", "13800000010");
        PALoginActivity screen = loginScreen();
        // txt_3 switches to account login. A wrong password only shows a toast and sends nothing
        // to the game.
        click(v(screen), R.id.txt_3);
        type(screen, R.id.username, "hero01");
        type(screen, R.id.passEdit, "wrongpass");
        click(v(screen), R.id.login);
        assertTrue(toast("账号或密码错误"));
        assertTrue(results.isEmpty());
        type(screen, R.id.passEdit, "secret1");
        click(v(screen), R.id.login);
        assertTrue(loggedIn());
        assertTrue(PrefUtil.getInstance(app).getAllAccountHistory().containsKey("hero01"));

        // the game's login again: the auto-login dialog logs the password account (it has a mobile) in by password
        results.clear();
        int logins = server.count("login");
        // PPayCenter's static lastTime is zeroed before the second login call.
        ReflectionHelpers.setStaticField(PPayCenter.class, "lastTime", 0L);
        PPayCenter.login(game, cb);
        assertTrue(await(() -> {
            later(200);
            return results.size() == 1;
        }));
        assertEquals(1001, results.get(0).getCode());
        // The password account logs in through exactly one more "login" request, with no screen
        // clicks.
        assertEquals(logins + 1, server.count("login"));

        results.clear();
        PPayCenter.changeAccount(cb);
        PALoginActivity change = open(PALoginActivity.class);
        // The change-account screen is prefilled with the last account from history.
        assertEquals("hero01", text(change, R.id.username));
        click(v(change), R.id.login);
        assertTrue(loggedIn());
        assertEquals("hero01", server.lastForm("login").get("account"));

        PPayCenter.changeAccount(cb);
        PALoginActivity delete = open(PALoginActivity.class);
        android.widget.AutoCompleteTextView name = (android.widget.AutoCompleteTextView) delete.findViewById(R.id.username);
        // The first dropdown row is built straight from the adapter to reach its delete button.
        // Confirming the dialog removes "hero01" from history and empties the adapter.
        View row = name.getAdapter().getView(0, null, null);
        click(row, R.id.dellAccount);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("您确定删除账号hero01?", ((TextView) confirm.findViewById(R.id.content)).getText().toString());
        click(confirm.getWindow().getDecorView(), R.id.exitCertainBtn);
        assertFalse(PrefUtil.getInstance(app).getAllAccountHistory().containsKey("hero01"));
        assertEquals(0, name.getAdapter().getCount());
    }

    @Test
    public void oneKeyRegisterTakesTheOfferedAccount() {
        PALoginActivity screen = loginScreen();
        click(v(screen), R.id.txt_3);
        click(v(screen), R.id.onekeyRegin);
        // onekeyRegin fills accountEdit with an offered name starting with "pa", and reginFinish
        // registers exactly that name.
        assertTrue(await(() -> text(screen, R.id.accountEdit).startsWith("pa")));
        String account = text(screen, R.id.accountEdit);
        click(v(screen), R.id.reginFinish);
        assertTrue(loggedIn());
        assertEquals(account, AccountUtil.getInstance(app).getAccountData().getAccount());
        assertEquals(account, server.lastForm("registerInstant").get("account"));
    }

    @Test
    public void forgottenPasswordIsResetWithThePhoneCode() {
        server.addAccount("forgetful", "oldpass1", "13800000001");
        PALoginActivity screen = loginScreen();
        click(v(screen), R.id.txt_3);
        click(v(screen), R.id.forgetPass);
        type(screen, R.id.phone, "13800000001");
        click(v(screen), R.id.verificationCodeGet);
        assertTrue(await(() -> server.codeSentTo("13800000001") != null));
        // This picks a code that can never match the one sent: "111111" if the server sent
        // "000000", otherwise "000000".
        type(screen, R.id.verifyCode, "000000".equals(server.codeSentTo("13800000001")) ? "111111" : "000000");
        click(v(screen), R.id.verify);
        assertTrue(toast("验证码错误"));
        type(screen, R.id.verifyCode, server.codeSentTo("13800000001"));
        click(v(screen), R.id.verify);
        // newPass1 appears only once the code is accepted and the reset form is shown.
        assertTrue(await(() -> screen.findViewById(R.id.newPass1) != null));
        type(screen, R.id.newPass1, "newpass1");
        type(screen, R.id.newPass2, "newpass1");
        click(v(screen), R.id.finishResetPass);
        assertTrue(toast("重置密码成功"));
        // After the reset, the same screen shows login fields again and the new password logs in.
        type(screen, R.id.username, "forgetful");
        type(screen, R.id.passEdit, "newpass1");
        click(v(screen), R.id.login);
        assertTrue(loggedIn());
    }

    @Test
    public void phoneLoginOfANewNumberSetsAPasswordAndAWrongCodeIsRefused() {
        PALoginActivity screen = loginScreen();
        click(v(screen), R.id.txt_2);
        type(screen, R.id.phoneEdit, "13900000002");
        click(v(screen), R.id.verifyCode);
        assertTrue(await(() -> server.codeSentTo("13900000002") != null));
        String code = server.codeSentTo("13900000002");
        // The same trick guarantees a wrong code: "654321" if the real code is "123456", else
        // "123456".
        type(screen, R.id.passEdit, code.equals("123456") ? "654321" : "123456");
        click(v(screen), R.id.startGame);
        assertTrue(toast("动态密码错误"));
        type(screen, R.id.passEdit, code);
        click(v(screen), R.id.startGame);
        // The right code for an unknown number swaps the form: phoneEdit disappears and passEdit
        // stays, now for a new password. The phone number then becomes the account name.
        assertTrue(await(() -> screen.findViewById(R.id.phoneEdit) == null && screen.findViewById(R.id.passEdit) != null));
        type(screen, R.id.passEdit, "mypass12");
        click(v(screen), R.id.startGame);
        assertTrue(loggedIn());
        assertEquals("13900000002", AccountUtil.getInstance(app).getAccountData().getAccount());
    }

    @Test
    public void findAccountByHistoryDeviceAndPhoneAndTheAppealLink() {
        // addAccount returns the new uid, which is later compared as a string with
        // UserInfo.getUid.
        int uid = server.addAccount("lostone", "secret1", "13700000003");
        PALoginActivity screen = loginScreen();
        click(v(screen), R.id.txt_3);
        click(v(screen), R.id.forgetPass);
        // The appeal link opens a plain ACTION_VIEW with a fixed URL.
        click(v(screen), R.id.accountAppeal);
        Intent appeal = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, appeal.getAction());
        assertEquals("http://service.example/shensu.html", appeal.getDataString());

        click(v(screen), R.id.forgetAccount);
        assertTrue(await(() -> "本机曾登录过的帐号".equals(text(screen, R.id.titleText))));
        click(v(screen), R.id.imei);
        // The IMEI search shows a four-digit code on verityCodeButn that must be typed back along
        // with the device IMEI.
        assertTrue(await(() -> text(screen, R.id.verityCodeButn).matches("\\d{4}")));
        type(screen, R.id.imeiNumber, PPayCenter.getImei());
        type(screen, R.id.verifyCode, text(screen, R.id.verityCodeButn));
        click(v(screen), R.id.findAccount);
        assertTrue(await(() -> "IMEI码找回帐号".equals(text(screen, R.id.titleText))));

        click(v(screen), R.id.phone);
        type(screen, R.id.phoneEdit, "13700000003");
        click(v(screen), R.id.verityCodeButn);
        assertTrue(await(() -> server.codeSentTo("13700000003") != null));
        type(screen, R.id.verifyCodeEdit, server.codeSentTo("13700000003"));
        click(v(screen), R.id.findAccount);
        // The phone search lists exactly one account, "lostone", with the uid it was created with.
        assertTrue(await(() -> screen.findViewById(R.id.accountListview) != null));
        ListView list = (ListView) screen.findViewById(R.id.accountListview);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("lostone", ((UserInfo) list.getAdapter().getItem(0)).getAccount());
        assertEquals(uid + "", ((UserInfo) list.getAdapter().getItem(0)).getUid());
    }

    @Test
    public void playBlockedRuleHoldsTheResultInTheNotice() {
        // Rule (1, 0) makes the login stop at a notice started with showType 1, and finally
        // restores (0, 0).
        server.setRule(1, 0);
        try {
            PALoginActivity screen = loginScreen();
            click(v(screen), R.id.txt_1);
            Intent blocked = nextStarted();
            assertEquals(1, blocked.getIntExtra("showType", 0));
            org.robolectric.android.controller.ActivityController<PANoticeDialogActivity> notice =
                    org.robolectric.Robolectric.buildActivity(PANoticeDialogActivity.class, blocked).setup();
            assertTrue(results.isEmpty());
            server.setRule(2, 0);
            // After the rule changes to 2, a pause and resume of the notice is enough to complete
            // the login and finish the notice.
            notice.pause().resume();
            assertTrue(loggedIn());
            assertTrue(notice.get().isFinishing());
        } finally {
            server.setRule(0, 0);
        }
    }

    @Test
    public void forcedMessageIsShownBeforeTheGameGetsTheResult() throws Exception {
        // A forced notice is shown inside the login screen itself, with the HTML markup stripped
        // from its body. The game gets no result until btn_1 is clicked.
        String id = server.addNotice("维护公告", "<b>今晚维护</b>", true);
        try {
            PALoginActivity screen = loginScreen();
            click(v(screen), R.id.txt_1);
            assertTrue(await(() -> screen.findViewById(R.id.btn_1) != null));
            assertEquals("维护公告", text(screen, R.id.titleText));
            assertEquals("今晚维护", text(screen, R.id.txt_1));
            assertTrue(results.isEmpty());
            // The screen reports that the notice was shown through a "showMsg" request carrying
            // the notice's id.
            assertTrue(await(() -> id.equals(server.lastForm("showMsg") == null ? null : server.lastForm("showMsg").get("id"))));
            click(v(screen), R.id.btn_1);
            assertTrue(loggedIn());
        } finally {
            notices().clear();
        }
    }

    @Test
    public void h5MessageOpensTheMessagePageAndTheGameGetsTheResult() throws Exception {
        // An H5 notice does not hold back the result: after login, AdvertActivity starts with the
        // notice URL in "message" and the unread count becomes "1".
        String url = server.addH5Notice("活动");
        try {
            server.addAccount("h5player", "secret1", "");
            PALoginActivity screen = loginScreen();
            click(v(screen), R.id.txt_3);
            type(screen, R.id.username, "h5player");
            type(screen, R.id.passEdit, "secret1");
            click(v(screen), R.id.login);
            assertTrue(loggedIn());
            Intent page = nextStarted();
            assertEquals(AdvertActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(url, page.getStringExtra("message"));
            assertEquals("1", PrefUtil.getUnread_count(app));
        } finally {
            notices().clear();
        }
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> notices() throws Exception {
        // The server's private "accounts" field is read first, then its "notices" list, so this
        // breaks if either field is renamed.
        Field accounts = StandInServer.class.getDeclaredField("accounts");
        accounts.setAccessible(true);
        Object api = accounts.get(server);
        Field notices = api.getClass().getDeclaredField("notices");
        notices.setAccessible(true);
        return (List<Map<String, Object>>) notices.get(api);
    }

    @Test
    public void loginAdIsShownUpToItsDailyCap() {
        // With these ad settings, three logins in a row must show the ad on the first two and not
        // on the third.
        server.setLoginBigAd(77, 2, "http://ad.example/");
        try {
            for (int i = 0; i < 3; i++) {
                results.clear();
                if (i == 0) {
                    click(v(loginScreen()), R.id.txt_1);
                } else {
                    PPayCenter.changeAccount(cb);
                    click(v(open(PALoginActivity.class)), R.id.login);
                }
                assertTrue(loggedIn());
                Intent ad = null;
                // All started activities are drained, and the last one carrying an "ad" extra is
                // kept, so intents left over from one login do not leak into the next.
                for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                    if (next.hasExtra("ad")) {
                        ad = next;
                    }
                }
                if (i < 2) {
                    assertNotNull("ad on login " + (i + 1), ad);
                    assertEquals(AdvertActivity.class.getName(), ad.getComponent().getClassName());
                } else {
                    assertNull("ad past its cap", ad);
                }
            }
        } finally {
            server.setLoginBigAd(0, 0, null);
        }
    }

    @Test
    public void backOnTheLoginScreenCancelsWith1003() {
        // Back press reports 1003 right away, with no await, and leaves PPayCenter.loginSuccess
        // false.
        PALoginActivity screen = loginScreen();
        screen.onBackPressed();
        assertEquals(1, results.size());
        assertEquals(1003, results.get(0).getCode());
        assertFalse(PPayCenter.loginSuccess);
    }
}
