/*
 * Exercises the public PPayCenter calls against the StandIn server. Covered are init with and
 * without manifest keys, the login paths (new user, auto login success and failure, forced and
 * optional update) and account change. Token and real-name checks, role and finish reports,
 * logout, the lifecycle hooks and the dialogs the SDK shows are covered too. Most tests call
 * init() and then wait on the server's per-endpoint request counts or on the collected results.
 * Counts are read before an action and compared after it, so requests made by earlier steps cannot
 * satisfy a check.
 */
package com.calrarex.pay.pa.business;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.TextView;

import com.calrarex.pay.R;
import com.calrarex.pay.StandIn;
import com.calrarex.pay.example.ExampleGameActivity;
import com.calrarex.pay.example.StartExample;
import com.calrarex.pay.core.IntentDateBean;
import com.calrarex.pay.core.MetaUtils;
import com.calrarex.pay.core.PrefUtil;
import com.calrarex.pay.pa.activity.MGMainActivity;
import com.calrarex.pay.pa.activity.PALoginActivity;
import com.calrarex.pay.pa.activity.PANoticeDialogActivity;
import com.calrarex.pay.pa.activity.PAloginLoding;
import com.calrarex.pay.pa.activity.ShareWebActivity;
import com.calrarex.pay.pa.activity.UpdateDialog;
import com.calrarex.pay.pa.dto.AccountBean;
import com.calrarex.pay.pa.dto.AccountUtil;
import com.calrarex.pay.pa.http.RPCClient;
import com.calrarex.pay.pa.service.FloatWindowService;
import com.calrarex.pay.widget.PaExtDialog;
import com.calrarex.pay.widget.WebAdDialog;

import com.dataeye.tracking.sdk.base.SdkConfig;
import com.qq.gdt.action.ActionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PPayCenterTest extends GameRun {

    @Test
    public void initWithoutKeysToastsAndLoginIsRefused() {
        // The package info is mutable through the package manager shadow, so the key can be
        // removed here and put back in finally.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.applicationInfo.metaData.remove("PA_APP_KEY");
        // The getRootUrl count must not rise, which shows init went no further without the key.
        int roots = server.count("getRootUrl");
        try {
            PPayCenter.init(game);
            later(0);
            assertEquals("AndroidManifest.xml中未配置 PA_APP_KEY", ShadowToast.getTextOfLatestToast());
            // After the failed init, login only toasts and opens no screen.
            PPayCenter.login(game, cb);
            later(100);
            assertEquals("未初始化SDK,请调用PPayCenter.init()方法", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(app).getNextStartedActivity());
            assertEquals(roots, server.count("getRootUrl"));
        } finally {
            info.applicationInfo.metaData.putString("PA_APP_KEY", "10001");
        }
    }

    @Test
    public void initWithoutAnyMetaDataToastsAndReadsFallbacks() {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        Bundle meta = info.applicationInfo.metaData;
        // With no meta-data bundle at all, init shows the same missing-key toast.
        info.applicationInfo.metaData = null;
        try {
            PPayCenter.init(game);
            later(0);
            assertEquals("AndroidManifest.xml中未配置 PA_APP_KEY", ShadowToast.getTextOfLatestToast());
            // DataEyeID is emptied by reflection before the lookups; with the meta-data gone,
            // getDataEyeID gives -1 and getAppName an empty string.
            ReflectionHelpers.setStaticField(MetaUtils.class, "DataEyeID", "");
            assertEquals("-1", MetaUtils.getDataEyeID(app));
            assertEquals("", MetaUtils.getAppName(app));
        } finally {
            info.applicationInfo.metaData = meta;
        }
    }

    @Test
    public void initFetchesRootsIconsPayTypeAndSendsStatsAndStartsTheAnalytics() throws Exception {
        // Counts are taken first and each check asks for a rise above them, so only requests
        // caused in this test count.
        int starts = server.count("statistic:startApp"), active = server.count("statistic:active");
        int tracked = server.count("tracking/async"), actions = server.count("user_actions/add");
        StartExample.installOnDevice(app, server);
        init();
        // init also starts both analytics libraries, and the action set id must come out as 1100.
        assertTrue(SdkConfig.initialized);
        assertEquals("1100", ActionManager.getInstance().getUserActionSetId());
        Robolectric.buildActivity(Activity.class).setup(); // the game comes to the foreground
        // A second Activity coming to the foreground must bring one more tracking request and at
        // least two more user actions.
        assertTrue(await(() -> server.count("tracking/async") > tracked && server.count("user_actions/add") >= actions + 2));
        assertTrue(await(() -> server.count("getRootUrl") > 0 && server.count("getResousIcon") > 0
                && PrefUtil.getInstance(app).getResourceUrl().contains(server.baseUrl())
                && !PrefUtil.getInstance(app).getPayType().isEmpty()));
        // After init, RPCClient's static socket URL points at the server's socket.
        assertEquals(server.socketUrl(), RPCClient.PAPA_SOCKET_URL);
        assertNotNull(RPCClient.getIconResponce(app).getBrand_logo());
        assertTrue(await(() -> server.count("statistic:startApp") > starts && server.count("statistic:active") > active));
        // The active report sent by init carries active_type 1; the role test checks 4 and 3 for
        // its own calls.
        assertEquals("1", server.lastForm("statistic:active").get("active_type"));
    }

    @Test
    public void loginWithoutStoredAccountOpensLoginScreen() {
        init();
        PPayCenter.login(game, cb);
        PALoginActivity screen = open(PALoginActivity.class);
        assertNotNull(screen.findViewById(R.id.txt_1));
        // Login also makes a checkUpdate request.
        assertTrue(server.count("checkUpdate") > 0);
    }

    @Test
    public void autoLoginDialogLogsInTheStoredAccount() {
        init();
        AccountBean bean = stored("autoplayer", "secret1");
        PPayCenter.login(game, cb);
        // A stored account makes login show PAloginLoding instead of the login screen, with the
        // account name followed by the login_dsc string.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof PAloginLoding));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("autoplayer " + app.getString(R.string.login_dsc),
                ((TextView) dialog.findViewById(R.id.loginMessage)).getText().toString());
        assertTrue(await(() -> server.count("getSdkMain") > 0 && PrefUtil.getInstance(app).getSdkMain() != null));
        // The dialog reports after its delay, which runs on the main looper's clock once the answer is in.
        assertTrue(await(() -> {
            later(200);
            return results.size() == 1;
        }));
        // The report carries code 1001 and the stored account's uid as open uid, and loginSuccess
        // is set.
        assertEquals(1001, results.get(0).getCode());
        assertEquals(bean.getUid(), results.get(0).getOpenUid());
        assertTrue(PPayCenter.loginSuccess);
    }

    @Test
    public void autoLoginFailureToastsAndOpensLoginScreen() {
        init();
        AccountBean bean = stored("autoloser", "secret1");
        // Only the local copy gets the wrong password; the server still holds secret1, so the
        // automatic login is refused.
        bean.setPass("wrongpass");
        AccountUtil.getInstance(app).saveAccountData(bean);
        PPayCenter.login(game, cb);
        assertTrue(await(() -> ShadowToast.showedToast("自动登录失败")));
        // 600 ms on the looper clock lets the delayed step after the toast open the login screen,
        // and no result reaches cb.
        later(600);
        open(PALoginActivity.class);
        assertTrue(results.isEmpty());
    }

    @Test
    public void updateTypeOneIsForcedAndTypeTwoLetsLoginGoOn() throws Exception {
        init();
        try {
            // Type 1 hides the cancel button, and OK opens the download page in ShareWebActivity
            // while the dialog stays up.
            server.setUpdate(1, "com.example.none", 99);
            PPayCenter.login(game, cb);
            assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog));
            Dialog forced = ShadowDialog.getLatestDialog();
            assertFalse(forced.findViewById(R.id.updateCancel).isShown());
            click(forced.getWindow().getDecorView(), R.id.updateOk);
            later(100);
            assertTrue(forced.isShowing());
            Intent page = shadowOf(app).getNextStartedActivity();
            assertEquals(ShareWebActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(server.baseUrl() + "/static/download.html",
                    ((IntentDateBean) page.getSerializableExtra("key_intentdate")).getLink_type_val());

            // For type 2 a second login is made after lastTime is cleared by reflection; the wait
            // skips the forced dialog, which stays the latest until the new one shows.
            server.setUpdate(2, "com.example.none", 99);
            set(PPayCenter.class, "lastTime", 0L);
            PPayCenter.login(game, cb);
            assertTrue(await(() -> ShadowDialog.getLatestDialog() != forced && ShadowDialog.getLatestDialog() instanceof UpdateDialog));
            Dialog weak = ShadowDialog.getLatestDialog();
            // Cancel dismisses the optional dialog, and login goes on to the login screen.
            click(weak.getWindow().getDecorView(), R.id.updateCancel);
            assertFalse(weak.isShowing());
            open(PALoginActivity.class);
        } finally {
            // The update is reset in finally, so later tests get no update prompt.
            server.setUpdate(0, "", 0);
        }
    }

    @Test
    public void changeAccountOpensLoginScreenAndReportsTheNewAccount() {
        init();
        PPayCenter.changeAccount(cb);
        PALoginActivity screen = open(PALoginActivity.class);
        // Clicking txt_1 on the login screen completes a login that reaches cb with code 1001.
        click(screen.getWindow().getDecorView(), R.id.txt_1);
        assertTrue(await(() -> results.size() == 1));
        assertEquals(1001, results.get(0).getCode());
        assertTrue(PPayCenter.loginSuccess);
    }

    @Test
    public void changeAccountCancelledOpensNoSocket() throws Exception {
        init();
        set(PPayCenter.class, "uid", 0); // login() never called
        set(PPayCenter.class, "token", null);
        // Frames already sent are skipped by starting the check at this index.
        int frames = server.socketFrames().size();
        PPayCenter.changeAccount(cb);
        // Backing out of the login screen reports code 1003.
        open(PALoginActivity.class).onBackPressed();
        assertEquals(1003, results.get(0).getCode());
        // The condition is never true, so this idles the full 1500 ms and lets any late socket
        // frame arrive.
        StandIn.idleUntil(() -> false, 1500);
        for (String f : server.socketFrames().subList(frames, server.socketFrames().size())) {
            // No frame may carry the cleared uid 0 together with token null.
            assertFalse(f, f.contains("\"uid\":0, \"token\":\"null\""));
        }
    }

    @Test
    public void exampleReportsTheActiveUserAfterItsLoginAndItsEventsArriveOnDestroy() {
        stored("exampleplayer", "secret1");
        int active = server.count("useractive"), flushed = server.count("useractive:events");
        // The example game logs in the stored account by itself; each poll advances the clock 200
        // ms until the useractive request shows up.
        ActivityController<ExampleGameActivity> example = Robolectric.buildActivity(ExampleGameActivity.class).setup();
        assertTrue(await(() -> {
            later(200);
            return server.count("useractive") > active;
        }));
        assertTrue(server.lastForm("useractive").get("body").contains("\"source\":\"example\""));
        // Destroying the example sends its collected events in one useractive:events request,
        // which must include the login event.
        example.pause().stop().destroy();
        assertTrue(await(() -> server.count("useractive:events") > flushed));
        assertTrue(server.lastForm("useractive:events").get("body").contains("\"event\":\"login\""));
    }

    @Test
    public void userCenterOpensAccountTabAndStopsFloatIcon() {
        init();
        PPayCenter.userCenter(game);
        // userCenter starts MGMainActivity with extra key 2 and stops the floating icon service.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MGMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("key"));
        assertEquals(FloatWindowService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        shadowOf(app).getNextStartedActivity();
        // Building the started screen checks that it sets up from that intent without throwing.
        org.robolectric.Robolectric.buildActivity(MGMainActivity.class, next).setup();
    }

    @Test
    public void rolesAreReportedAndStored() {
        init();
        AccountBean bean = stored("roleplayer", "secret1");
        int active = server.count("statistic:active");
        // createRole sends getRoleAdd and an active report with type 4; the three-argument
        // enterGame then reports type 3.
        PPayCenter.createRole("勇者", 3, 12);
        assertTrue(await(() -> server.count("getRoleAdd") > 0 && server.count("statistic:active") > active));
        assertEquals("4", server.lastForm("statistic:active").get("active_type"));
        PPayCenter.enterGame("勇者", 3, 12);
        assertTrue(await(() -> "3".equals(server.lastForm("statistic:active").get("active_type"))));
        int adds = server.count("roleDataAdd");
        // The five-argument enterGame also sends roleDataAdd and stores role info naming the role
        // id r1 and the account uid.
        PPayCenter.enterGame("勇者", 3, 12, "r1", "900");
        assertTrue(await(() -> server.count("roleDataAdd") > adds));
        String role = PrefUtil.getInstance(app).getRoleInfo();
        assertTrue(role, role.contains("r1") && role.contains("" + bean.getUid()));
    }

    @Test
    public void checkTokenAnswersValidOrInvalid() {
        init();
        AccountBean bean = stored("tokenplayer", "secret1");
        final List<Boolean> answers = new ArrayList<Boolean>();
        // An unknown token is answered false.
        PPayCenter.checkToken(bean.getUid(), "nosuchtoken", answers::add);
        assertTrue(await(() -> answers.size() == 1));
        assertFalse(answers.get(0));
        PPayCenter.changeAccount(cb);
        PALoginActivity screen = open(PALoginActivity.class);
        click(screen.getWindow().getDecorView(), R.id.txt_1);
        assertTrue(await(() -> results.size() == 1));
        // The uid and token from a real login through the screen are answered true.
        PPayCenter.checkToken(results.get(0).getOpenUid(), results.get(0).getToken(), answers::add);
        assertTrue(await(() -> answers.size() == 2));
        assertTrue(answers.get(1));
    }

    @Test
    public void realNameComesFromTheStoredRule() {
        init();
        AccountBean bean = stored("realplayer", "secret1");
        // The stored account has no autonym rule yet and gives 2; after rule autonym 1 is saved it
        // gives 1; uid + 1 has no stored account and gives 2 again.
        assertEquals(2, PPayCenter.getAccountRealName(bean.getUid()));
        bean.setRule("{\"autonym\":1}");
        AccountUtil.getInstance(app).saveAccountData(bean);
        assertEquals(1, PPayCenter.getAccountRealName(bean.getUid()));
        assertEquals(2, PPayCenter.getAccountRealName(bean.getUid() + 1));
    }

    @Test
    public void loginFinishIsReported() {
        init();
        int n = server.count("statistic:loginFinish");
        PPayCenter.loginFinish(game);
        assertTrue(await(() -> server.count("statistic:loginFinish") > n));
    }

    @Test
    public void loginOutDialogLogsOutOrGoesBackToTheGame() {
        init();
        stored("outplayer", "secret1");
        final boolean[] out = new boolean[1];
        com.calrarex.pay.callback.PpaLogoutCallback logout = new com.calrarex.pay.callback.PpaLogoutCallback() {
            @Override
            public void onLogoutFinish() {
                out[0] = true;
            }
        };
        // loginOut with 1 shows a PaExtDialog offering cancel and logout.
        PPayCenter.loginOut(game, 1, logout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PaExtDialog && dialog.isShowing());
        // Cancel closes the dialog without logging out and starts the floating icon service again.
        click(dialog.getWindow().getDecorView(), R.id.extCancelBtn);
        later(0);
        assertFalse(dialog.isShowing());
        assertFalse(out[0]);
        assertEquals(FloatWindowService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Drains every queued started service, so the final assertNull sees only what logout
        // starts.
        while (shadowOf(app).getNextStartedService() != null) {
        }
        PPayCenter.loginOut(game, 1, logout);
        later(0);
        // Logout calls the callback, clears the stored account and starts no service.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.extLogoutBtn);
        later(0);
        assertTrue(out[0]);
        assertNull(AccountUtil.getInstance(app).getAccountData());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void lifecycleStartsAndStopsFloatIconAndDestroyStopsLogin() {
        init();
        // Before any successful login onResume starts nothing; with loginSuccess set it starts the
        // floating icon, and onPause stops it.
        PPayCenter.onResume(game);
        assertNull(shadowOf(app).getNextStartedService());
        PPayCenter.loginSuccess = true;
        PPayCenter.onResume(game);
        assertEquals(FloatWindowService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        PPayCenter.onPause(game);
        assertEquals(FloatWindowService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // After destroy the SDK counts as not initialized, so login only toasts.
        PPayCenter.destroy();
        PPayCenter.login(game, cb);
        later(0);
        assertEquals("未初始化SDK,请调用PPayCenter.init()方法", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webAdDialogLoadsTransferPageAndClosesOnTapOutside() {
        init();
        PPayCenter.showWebAdDialog(game);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WebAdDialog && dialog.isShowing());
        // The dialog's WebView, found by searching its decor view, loads pay_transfer under the
        // account root.
        android.webkit.WebView web = findWeb(dialog.getWindow().getDecorView());
        assertEquals(RPCClient.PAPA_ACCOUNTROOT + "/pay/pay_transfer", shadowOf(web).getLastLoadedUrl());
        // Clicking mainAd dismisses the dialog.
        click(dialog.getWindow().getDecorView(), R.id.mainAd);
        assertFalse(dialog.isShowing());
    }

    /**
     * Depth-first search that returns the first WebView in child order, or null when the tree
     * holds none.
     */
    private static android.webkit.WebView findWeb(android.view.View v) {
        if (v instanceof android.webkit.WebView) {
            return (android.webkit.WebView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.webkit.WebView w = findWeb(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    @Test
    public void loadNoticeHoldsTheResultUntilThePlayerChooses() {
        init();
        PPayCenter.login(game, cb);
        open(PALoginActivity.class);
        LoginResult result = new LoginResult();
        result.setCode(1001);
        // A login is in progress, so the result given to loadNotice is held: the notice screen
        // opens and cb has nothing yet.
        PPayCenter.loadNotice(result);
        PANoticeDialogActivity notice = open(PANoticeDialogActivity.class);
        assertTrue(results.isEmpty());
        // hasSetingBtn releases the held result to cb unchanged and closes the notice.
        click(notice.getWindow().getDecorView(), R.id.hasSetingBtn);
        assertEquals(1, results.size());
        assertEquals(1001, results.get(0).getCode());
        assertTrue(notice.isFinishing());
    }

    @Test
    public void startWechatAppDoesNotThrowWithoutWechat() {
        init();
        // Only checks that the call returns without throwing in this environment.
        PPayCenter.startWechatApp(game, "wxapp", "gh_mini", "pages/index/index");
    }
}
