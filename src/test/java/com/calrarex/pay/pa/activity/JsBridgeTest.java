/*
 * Drives the JavaScript bridge registered as "papa" in two places, the H5 tab of MGMainActivity
 * and ShareWebActivity, calling its methods by reflection the way a page script would. Each test
 * then checks what the call changed: stored account data, preferences, started intents, views or
 * callbacks. setUp resets the UserCenterTest state, creates a plain host Activity and passes it to
 * PPayCenter.initKey. h5Tab and browser build the two screens, page finds the bridge object in a
 * screen's WebView, and js invokes one method and then idles the looper. login seeds AccountUtil
 * with uid 42 and token "tk42", which the bridge getters read back.
 */
package com.calrarex.pay.pa.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.calrarex.pay.R;
import com.calrarex.pay.StandIn;
import com.calrarex.pay.core.IntentDateBean;
import com.calrarex.pay.core.IntentUtil;
import com.calrarex.pay.core.PrefUtil;
import com.calrarex.pay.pa.business.PPayCenter;
import com.calrarex.pay.pa.dto.AccountBean;
import com.calrarex.pay.pa.dto.AccountUtil;
import com.calrarex.pay.pa.dto.BuoyBean;
import com.calrarex.pay.pa.http.RPCClient;
import com.calrarex.pay.widget.LJWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import static com.calrarex.pay.pa.activity.WebPagesTest.idle;
import static com.calrarex.pay.pa.activity.WebPagesTest.text;
import static com.calrarex.pay.pa.activity.WebPagesTest.webOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The JS bridges ("papa") of the H5 tab and the in-app browser, called as a page calls them. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {

    Application app;
    Activity game;

    @Before
    public void setUp() throws Exception {
        StandIn.server();
        UserCenterTest.reset();
        app = RuntimeEnvironment.getApplication();
        // The host activity plays the game's part; browser() reads the intent that IntentUtil
        // starts from it.
        game = Robolectric.setupActivity(Activity.class);
        PPayCenter.initKey(game);
    }

    /**
     * The main screen comes from UserCenterTest.h5Tab opened on the host activity, so its current
     * fragment holds the H5 WebView.
     */
    MGMainActivity h5Tab() {
        return UserCenterTest.h5Tab(game);
    }

    ShareWebActivity browser() {
        IntentUtil.getInstance(game).start(game, "pahttp://" + Uri.encode(StandIn.server().baseUrl() + "/h5.html"));
        return Robolectric.buildActivity(ShareWebActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    static Object page(Activity a) {
        // In MGMainActivity the WebView sits inside the current fragment's view, so the search
        // starts there; for any other activity webOf searches the whole activity. The result is
        // null when no "papa" interface is registered, which onlyTheSdksOwnPagesGetTheBridge
        // relies on.
        Object root = a instanceof MGMainActivity ? ((MGMainActivity) a).getCurrentFragment().getView() : a;
        return shadowOf(webOf(root)).getJavascriptInterface("papa");
    }

    /** window.papa.name(args) */
    static Object js(Activity a, String name, Object... args) {
        Object bridge = page(a);
        try {
            // A method matches on name and argument count only, and the first match wins.
            // Arguments are passed boxed, so an int parameter receives Integer 2 and reflection
            // unboxes it. getDeclaredMethods lists only the bridge class's own methods, and
            // setAccessible lets non-public ones be called too.
            for (Method m : bridge.getClass().getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    Object ret = m.invoke(bridge, args);
                    // Idling after the call lets work the bridge posted to the main looper finish,
                    // so started activities, toasts and view changes are visible to the next
                    // assertion.
                    idle();
                    return ret;
                }
            }
        } catch (Exception e) {
            // An exception thrown inside the bridge method arrives wrapped by invoke and is
            // rethrown here, so the test fails with the bridge's own cause.
            throw new RuntimeException(e);
        }
        // Reached when no method has this name and argument count, for example when a test passes
        // the wrong number of values.
        throw new AssertionError("no bridge call " + name);
    }

    /**
     * The account is written straight into AccountUtil without a server login, so the bridge's uid
     * and token calls must return "42" and "tk42" exactly.
     */
    AccountBean login(String account, int type) {
        AccountBean a = new AccountBean();
        a.setAccount(account);
        a.setAccount_type(type);
        a.setUid(42);
        a.setToken("tk42");
        AccountUtil.getInstance(app).saveAccountData(a);
        return a;
    }

    @Test
    public void deviceSessionAndPrefsCalls() {
        login("player", 1);
        PrefUtil.getInstance(app).putRoleInfo("{\"uid\":42,\"role_name\":\"hero\"}");
        MGMainActivity main = h5Tab();
        // uid comes back as the String "42", not as an int.
        assertEquals("42", js(main, "uid"));
        assertEquals("tk42", js(main, "token"));
        assertEquals("10001", js(main, "app_key"));
        assertTrue(((String) js(main, "getAccountJson")).contains("\"account\":\"player\""));
        assertTrue(((String) js(main, "getLoginRoleData")).contains("hero"));
        assertEquals(RPCClient.VERSIONCODE, js(main, "getSDKVersionCode"));
        // Both screens must report the same device id, so the two bridges share the device source.
        assertEquals(js(main, "device_id"), js(browser(), "device_id"));

        // After logout, uid falls back to "0" and the JSON getters return empty strings rather
        // than null, on both screens.
        AccountUtil.getInstance(app).accountLoginOut(app);
        assertEquals("0", js(main, "uid"));
        assertEquals("", js(main, "getAccountJson"));
        assertEquals("", js(main, "getLoginRoleData"));
        assertEquals("", js(browser(), "getLoginRoleData"));

        // While key "k" is unset, getCustomData returns the caller's default "d". A value put
        // through the tab's bridge is then read back through the browser's bridge, so both bridges
        // use one store.
        assertEquals("d", js(main, "getCustomData", "k", "d"));
        js(main, "putCustomData", "k", "v");
        assertEquals("v", js(browser(), "getCustomData", "k", "d"));
        // The second auto_login call overwrites the first, and getAutoLogin returns the last int
        // written, boxed.
        js(main, "auto_login", 2);
        assertEquals(2, js(main, "getAutoLogin"));
        js(main, "auto_login", 1);
        assertEquals(1, js(main, "getAutoLogin"));
    }

    @Test
    public void navigationAndAppChecks() {
        MGMainActivity main = h5Tab();
        // Both navigation calls take a pacontent link; content=gift starts the main screen with
        // key "0" and content=account with key "1".
        js(main, "goMGMainTable", "pacontent://main?content=gift");
        assertEquals("0", shadowOf(main).getNextStartedActivity().getStringExtra("key"));
        js(main, "goIntentByPaurl", "pacontent://main?content=account");
        assertEquals("1", shadowOf(main).getNextStartedActivity().getStringExtra("key"));
        // goBrowser passes the link unchanged inside an IntentDateBean under "key_intentdate",
        // while goSysBrowser puts the URL in the intent's data.
        js(main, "goBrowser", "127.0.0.1:1/b.html");
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals("127.0.0.1:1/b.html", ((IntentDateBean) i.getSerializableExtra("key_intentdate")).getLink_type_val());
        js(main, "goSysBrowser", "http://127.0.0.1:1/s");
        assertEquals("http://127.0.0.1:1/s", shadowOf(main).getNextStartedActivity().getDataString());
        // intentQQ builds a data URI that carries the given number as uin=10086.
        js(main, "intentQQ", "10086");
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().contains("uin=10086"));

        // A package with one activity is installed in the shadow package manager so
        // checkAppHasInstall finds it; its versionCode 3 must appear in checkAppInfo's JSON.
        PackageInfo p = new PackageInfo();
        p.packageName = "com.example.other";
        p.versionCode = 3;
        p.activities = new ActivityInfo[]{new ActivityInfo()};
        p.activities[0].packageName = p.packageName;
        p.activities[0].name = "Main";
        shadowOf(app.getPackageManager()).installPackage(p);
        assertEquals(true, js(main, "checkAppHasInstall", "com.example.other"));
        assertEquals(false, js(main, "checkAppHasInstall", "com.example.none"));
        assertTrue(((String) js(main, "checkAppInfo", "com.example.other")).contains("\"versionCode\":3"));
        assertEquals(true, js(browser(), "checkAppHasInstall", "com.example.other"));
    }

    @Test
    public void uiCallsChangeTitleBarMenuAndScreen() {
        MGMainActivity main = h5Tab();
        View root = main.getCurrentFragment().getView();
        String more = StandIn.server().baseUrl() + "/more.html";
        // setActionLeft registers more.html as the menu target before setActionBar sets the centre
        // title. Clicking forumMoreFunc then opens a popup, and its tv_content entry loads that
        // URL into the tab's WebView.
        js(main, "setActionLeft", 0, more);
        js(main, "setActionBar", 0, "我的");
        assertEquals("我的", text(root, R.id.forum_title_center));
        root.findViewById(R.id.forumMoreFunc).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_content).performClick();
        assertEquals(more, shadowOf(webOf(root)).getLastLoadedUrl());
        // showRefresh(true) makes the title bar's refresh icon visible.
        js(main, "showRefresh", true);
        assertEquals(View.VISIBLE, root.findViewById(R.id.refreshImageTitle).getVisibility());
        // toastText shows its argument as a toast.
        js(main, "toastText", "你好");
        assertEquals("你好", ShadowToast.getTextOfLatestToast());

        ShareWebActivity swa = browser();
        js(swa, "setTitle", "活动");
        assertEquals("活动", text(swa, R.id.layout_title));
        js(swa, "setActionBar", 0, "中间");
        // backToGame in the browser finishes both the browser and the earlier H5 tab.
        swa.findViewById(R.id.backToGame).performClick();
        assertTrue(swa.isFinishing() && main.isFinishing());
        // A fresh browser is needed because the previous one is finishing.
        swa = browser();
        // Argument 2 gives a portrait orientation request on the browser.
        js(swa, "setScreenLandOrPort", 2);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, swa.getRequestedOrientation());
        // tokenFailure opens a dialog, and go_game then finishes the browser.
        js(swa, "tokenFailure");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        js(swa, "go_game");
        assertTrue(swa.isFinishing());
    }

    @Test
    public void bindPhoneIsSavedAndAGuestIsRenamed() {
        // The guest is logged in with account type 2 and also stored in history under its own
        // name; setUserInfo needs both to find and rename it.
        AccountBean guest = login("游客9", 2);
        Map<String, AccountBean> history = new HashMap<String, AccountBean>();
        history.put("游客9", guest);
        PrefUtil.getInstance(app).setAllAccountHistory(history);
        MGMainActivity main = h5Tab();
        // buindPhoneSuccess is called by that name and stores the number as the current account's
        // mobile.
        js(main, "buindPhoneSuccess", "13800000000");
        assertEquals("13800000000", AccountUtil.getInstance(app).getAccountData().getMobile());
        // With four arguments (name, password, token, uid), the current guest becomes "realname"
        // with account type 1 and token "tk2". Its history entry is re-keyed under the new name
        // with uid 43, and the old key is removed.
        js(main, "setUserInfo", "realname", "pw", "tk2", 43);
        AccountBean now = AccountUtil.getInstance(app).getAccountData();
        assertEquals("realname", now.getAccount());
        assertEquals(1, now.getAccount_type());
        assertEquals("tk2", now.getToken());
        assertEquals(43, PrefUtil.getInstance(app).getAllAccountHistory().get("realname").getUid());
        assertNull(PrefUtil.getInstance(app).getAllAccountHistory().get("游客9"));
    }

    @Test
    public void setUserInfoRenamesOnlyTheCurrentGuest() {
        Map<String, AccountBean> history = new HashMap<String, AccountBean>();
        // Two guests sit in history but only "游客9" is logged in, so only it is renamed and "游客7"
        // must survive.
        history.put("游客9", login("游客9", 2));
        history.put("游客7", new AccountBean());
        PrefUtil.getInstance(app).setAllAccountHistory(history);
        js(h5Tab(), "setUserInfo", "realname", "pw", "tk2", 43);
        assertEquals(43, PrefUtil.getInstance(app).getAllAccountHistory().get("realname").getUid());
        assertNotNull(PrefUtil.getInstance(app).getAllAccountHistory().get("游客7"));

        login("游客5", 2);
        history = PrefUtil.getInstance(app).getAllAccountHistory();
        history.put("游客5", AccountUtil.getInstance(app).getAccountData());
        PrefUtil.getInstance(app).setAllAccountHistory(history);
        // The browser's setUserInfo has three arguments (name, password, uid). With the current
        // guest's own name, it only updates that history entry's password to "pw5".
        js(browser(), "setUserInfo", "游客5", "pw5", 42);
        assertEquals("pw5", PrefUtil.getInstance(app).getAllAccountHistory().get("游客5").getPass());

        // Now a non-guest account is current while the ad dialog's bridge is called.
        login("player", 1);
        PPayCenter.showWebAdDialog(game);
        WebView dialogWeb = ((LJWebView) ShadowDialog.getLatestDialog().findViewById(R.id.webView)).getWebView();
        // The ad dialog's WebView registers its bridge under LJWebView.JS_NAME. getMethod needs a
        // public method with exactly the types String, String and int.
        Object bridge = shadowOf(dialogWeb).getJavascriptInterface(LJWebView.JS_NAME);
        try {
            bridge.getClass().getMethod("setUserInfo", String.class, String.class, int.class).invoke(bridge, "other", "pw", 44);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // The call leaves the logged-in "player" unchanged and keeps "游客7" in history.
        assertEquals("player", AccountUtil.getInstance(app).getAccountData().getAccount());
        assertNotNull(PrefUtil.getInstance(app).getAllAccountHistory().get("游客7"));
    }

    @Test
    public void onlyTheSdksOwnPagesGetTheBridge() {
        ShareWebActivity swa = browser();
        WebView web = webOf(swa);
        assertNotNull(page(swa));
        // The SDK page is pushed into history first, so the outside page becomes the current entry
        // and a back step can return to the SDK page.
        shadowOf(web).pushEntryToHistory(StandIn.server().baseUrl() + "/h5.html");
        String outside = "http://elsewhere.example/x.html";
        // Once the browser is sent to another host through shouldOverrideUrlLoading and that URL
        // becomes current, page() returns null, so the interface is removed for that page.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, outside);
        shadowOf(web).pushEntryToHistory(outside);
        assertNull(page(swa));
        swa.noMethod(); // that page has no papaBackPageUp(): back to the SDK's page
        assertNotNull(page(swa));

        // AdvertActivity loads the foreign URL from its "message" extra but never registers the
        // JS_NAME interface for it.
        AdvertActivity advert = Robolectric.buildActivity(AdvertActivity.class, new Intent(app, AdvertActivity.class)
                .putExtra("message", "http://elsewhere.example/ad.html").putExtra("show_time", 3000)).setup().get();
        WebView adWeb = ((LJWebView) advert.findViewById(R.id.adWeb)).getWebView();
        assertEquals("http://elsewhere.example/ad.html", shadowOf(adWeb).getLastLoadedUrl());
        assertNull(shadowOf(adWeb).getJavascriptInterface(LJWebView.JS_NAME));
    }

    @Test
    public void logoutOpensTheLoginScreenAndChangeAccountTheGamesCallback() {
        login("player", 1);
        // Tabs are stored first so MGMainActivity can open straight on key "1".
        UserCenterTest.storeTabs(app);
        ActivityController<MGMainActivity> c = Robolectric.buildActivity(MGMainActivity.class,
                new Intent(app, MGMainActivity.class).putExtra("key", "1"));
        MGMainActivity main = c.setup().get();
        idle();
        // logoutAccount clears the stored account, starts PALoginActivity and finishes the main
        // screen.
        js(main, "logoutAccount");
        assertNull(AccountUtil.getInstance(app).getAccountData());
        assertEquals(PALoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        c.pause().stop().destroy();
        // Running the whole teardown must not start any service.
        assertNull(shadowOf(app).getNextStartedService());

        // A one-element array is used as the counter because the lambda can only capture
        // effectively final locals.
        final int[] calls = new int[1];
        PPayCenter.initChangAccountCallback(() -> calls[0]++);
        main = h5Tab();
        js(main, "changeAccount");
        // changeAccount calls the game's callback once per call and finishes whichever screen
        // called it.
        assertEquals(1, calls[0]);
        assertTrue(main.isFinishing());
        ShareWebActivity swa = browser();
        js(swa, "changeAccount");
        assertEquals(2, calls[0]);
        assertTrue(swa.isFinishing());
        // The callback lives in a static field of PPayCenter, so it is cleared to keep it from
        // reaching later tests.
        PPayCenter.changeAccountCallBack = null;
    }

    @Test
    public void configCallsSetTabsAdIdAndRedDots() {
        // An empty BuoyBean is stored before the tab opens, and the first red dot starts GONE.
        PrefUtil.getInstance(app).setBuoy(new BuoyBean());
        MGMainActivity main = h5Tab();
        assertEquals(View.GONE, main.redDots.get(0).getVisibility());
        // updateUnreadMsg("gift", 2) shows the red dot at index 0.
        js(main, "updateUnreadMsg", "gift", 2);
        assertEquals(View.VISIBLE, main.redDots.get(0).getVisibility());
        // cleanRedDot(true) shows the static bigCenterRound and false hides it.
        js(main, "cleanRedDot", true);
        assertEquals(View.VISIBLE, MGMainActivity.bigCenterRound.getVisibility());
        js(main, "cleanRedDot", false);
        assertEquals(View.GONE, MGMainActivity.bigCenterRound.getVisibility());

        // setMenu takes a full reply envelope (error 0, data.is_success, data.user_info). Its
        // single predefine entry replaces the stored tabs, leaving exactly one tab, named "礼".
        js(main, "setMenu", "{\"error\":0,\"data\":{\"is_success\":true,\"user_info\":[{\"type\":\"predefine\",\"name\":\"礼\",\"icon\":\"gift\",\"action\":\"pacontent://main?content=gift\"}]}}");
        assertEquals("礼", IntentUtil.getInstance(app).getMainTabs().get(0).getName());
        assertEquals(1, IntentUtil.getInstance(app).getMainTabs().size());
        ShareWebActivity swa = browser();
        // setAccountJumpUrl takes a bare array. Its second entry, predefine with icon "forum",
        // ends up at index 1 with MainShortcutIcon.forum.
        js(swa, "setAccountJumpUrl", "[{\"type\":\"customize\",\"name\":\"A\",\"icon\":\"x\"},{\"type\":\"predefine\",\"name\":\"B\",\"icon\":\"forum\"}]");
        assertEquals(IntentUtil.MainShortcutIcon.forum, IntentUtil.getInstance(app).getMainTabs().get(1).getMainShortcutIcon());
        // setAdID writes the static PPayCenter.sk_id, which is reset to 0 afterwards because it is
        // static.
        js(swa, "setAdID", 9);
        assertEquals(9, PPayCenter.sk_id);
        PPayCenter.sk_id = 0;
    }

    @Test
    public void nativeShareOpensTheSendChooser() {
        MGMainActivity main = h5Tab();
        // shareByAndroidNative(1, text) starts an ACTION_CHOOSER that wraps an ACTION_SEND
        // carrying the text in EXTRA_TEXT; the browser's bridge behaves the same way.
        js(main, "shareByAndroidNative", 1, "快来玩");
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("快来玩", send.getStringExtra(Intent.EXTRA_TEXT));
        ShareWebActivity swa = browser();
        js(swa, "shareByAndroidNative", 1, "x");
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(swa).getNextStartedActivity().getAction());
    }
}
