/*
 * Drives the gift tab of MGMainActivity (extra "key" = "0"), OemDetailActivity and OemListActivity
 * against gifts and accounts created in the StandInServer. It covers receiving, copying and
 * viewing codes, the code box tab, deleting expired codes, paging, the detail result round trip,
 * web claim types and button states. setUp gives each test a fresh install, initialises PPayCenter
 * with a throwaway Activity, logs out and stores a two-tab main configuration (gift, then forum)
 * that MGMainActivity reads. ActivityListTest runs this same setUp and reuses login, list and KEY.
 * Helpers find and row locate exact text in adapter-built rows; tests wait with StandIn.idleUntil,
 * then check the server's per-path call counts and last form.
 */
package com.calrarex.pay.pa.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calrarex.pay.R;
import com.calrarex.pay.StandIn;
import com.calrarex.pay.adapter.GiftAdapter;
import com.calrarex.pay.pa.http.HttpCallback;
import com.calrarex.pay.core.PrefUtil;
import com.calrarex.pay.pa.business.PPayCenter;
import com.calrarex.pay.pa.dto.AccountBean;
import com.calrarex.pay.pa.dto.AccountCommonResponse;
import com.calrarex.pay.pa.dto.AccountUtil;
import com.calrarex.pay.pa.dto.LoginRequest;
import com.calrarex.pay.pa.dto.LoginResponse;
import com.calrarex.pay.pa.dto.SdkMainBean;
import com.calrarex.pay.pa.http.RPCClient;
import com.calrarex.pay.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Gift center (MGMainActivity's gift tab), gift box and gift detail, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GiftCenterTest {
    /**
     * App key used for every login request and for every seeded gift and post, tying them to one
     * game.
     */
    static final String KEY = "10001";
    /**
     * Static, so it keeps counting across tests in the same JVM, and each login name gets a new
     * number.
     */
    private static int accounts;
    StandInServer server;
    Application app;

    @Before
    public void setUp() {
        server = StandIn.server();
        app = RuntimeEnvironment.getApplication();
        StandIn.freshInstall();
        // initKey takes an Activity, so a bare one is built just to pass in.
        PPayCenter.initKey(Robolectric.buildActivity(Activity.class).setup().get());
        // Every test starts logged out; those needing an account call login themselves.
        AccountUtil.getInstance(app).accountLoginOut(app);
        List<SdkMainBean> tabs = new ArrayList<SdkMainBean>();
        // Order matters: gift becomes tab index 0 and forum index 1, which the "key" extras "0"
        // and "1" select.
        for (String icon : new String[]{"gift", "forum"}) {
            SdkMainBean tab = new SdkMainBean();
            tab.setType("predefine");
            tab.setName(icon.equals("gift") ? "礼包" : "社区");
            tab.setIcon(icon);
            tab.setAction("pacontent://main?content=" + icon);
            tabs.add(tab);
        }
        PrefUtil.getInstance(app).setSdkMain(tabs);
    }

    /** Logs a new account with these coins (papa_money) in at the stand-in and stores it as the SDK does. */
    static AccountBean login(StandInServer server, int coins) {
        // Creates an account with the given coins, runs the SDK's own RPCClient.login against the
        // server, waits up to 5000 ms, then saves the account and bbs_id as a login would.
        Application app = RuntimeEnvironment.getApplication();
        // E.g. the third login gives "gift3u" plus the low five digits of nanoTime, such as
        // "gift3u41234".
        String name = "gift" + (++accounts) + "u" + System.nanoTime() % 100000;
        server.setWallet(server.addAccount(name, "pass123", ""), coins, 0);
        LoginRequest request = new LoginRequest();
        request.setAccount(name);
        request.setPassword("pass123");
        request.setAppKey(KEY);
        // A one-slot array so the callback can hand back either the response or the exception.
        final Object[] got = new Object[1];
        RPCClient.login(request, new HttpCallback() {
            public void onSuccess(Object o) {
                got[0] = o;
            }

            public void onFailed(Exception e) {
                got[0] = e;
            }
        });
        assertTrue(StandIn.idleUntil(() -> got[0] != null, 5000));
        // Assumes success: if onFailed stored an exception, this cast throws and the test fails
        // here.
        AccountBean bean = ((AccountCommonResponse<LoginResponse>) got[0]).getData().getUser_info().getAccountBean();
        AccountUtil.getInstance(app).saveAccountData(bean);
        PALoginActivity.bbs_id = ((AccountCommonResponse<LoginResponse>) got[0]).getData().getUser_info().getBbs_id();
        return bean;
    }

    static TextView find(View v, String text) {
        // Needs the whole text to be equal, not just contained; returns the first such TextView
        // found depth first.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The list row (as the list would bind it) that shows this text, or null. */
    static View row(ListView lv, String text) {
        // Builds every row with a null convertView, so rows off screen count too; a null adapter
        // gives null.
        ListAdapter a = lv.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            View v = a.getView(i, null, lv);
            if (v != null && find(v, text) != null) {
                return v;
            }
        }
        return null;
    }

    /** Scrolls the list to its end, as a player does to see more. */
    static void tapLoadMore(ListView lv) {
        // Lets 3 seconds of main-looper time pass first, so the page already requested can finish
        // binding.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        // Selects the last row, the footer, then measures and lays the list out at 480×800, since
        // selection only takes effect on layout.
        lv.setSelection(lv.getAdapter().getCount() - 1);
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 800);
    }

    static String button(View row) {
        // Every gift row has its state text on actionButton; this reads it without clicking.
        return ((TextView) row.findViewById(R.id.actionButton)).getText().toString();
    }

    MGMainActivity openGiftTab(String first) {
        MGMainActivity mg = Robolectric.buildActivity(MGMainActivity.class,
                new Intent(app, MGMainActivity.class).putExtra("key", "0")).setup().get();
        assertTrue(mg.getCurrentFragment() instanceof GiftMainFragment);
        // Waits up to 5000 ms for the first page to bind the named gift; on failure the message
        // adds the last gift-list form.
        assertTrue(first + " " + server.lastForm("oem/getOmeByGameId"), StandIn.idleUntil(() -> row(list(mg), first) != null, 5000));
        return mg;
    }

    static ListView list(Activity a) {
        // MGMainActivity and OemListActivity both use this id for their list.
        return (ListView) a.findViewById(R.id.papa_listView);
    }

    static boolean toast(String text) {
        // Waits up to 3000 ms for a toast with exactly this text.
        return StandIn.idleUntil(() -> ShadowToast.showedToast(text), 3000);
    }

    @Test
    public void loggedOutReceiveOnlyTellsToLogIn() {
        server.addGift(KEY, "登录礼包", "1", 5, "", 0);
        MGMainActivity mg = openGiftTab("登录礼包");
        View gift = row(list(mg), "登录礼包");
        assertEquals("领取", button(gift));
        gift.findViewById(R.id.actionButton).performClick();
        // Counted after the click and compared after the toast wait, so no receive request may be
        // sent in that time.
        int received = server.count("oem/receiveCdk");
        String expected = app.getString(R.string.forum_user_not_login);
        assertTrue(expected, toast(expected));
        assertEquals(received, server.count("oem/receiveCdk"));
    }

    @Test
    public void receiveCopyViewAndMyCodesTab() {
        login(server, 0);
        server.addGift(KEY, "进阶礼包2", "1", 5, "", 0);
        MGMainActivity mg = openGiftTab("进阶礼包2");
        row(list(mg), "进阶礼包2").findViewById(R.id.actionButton).performClick();
        // The code dialog is recognised by its saveCodeContent view, since a different latest
        // dialog may exist first.
        assertTrue(StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.saveCodeContent) != null
                && ShadowDialog.getLatestDialog().isShowing(), 5000));
        Dialog codeDialog = ShadowDialog.getLatestDialog();
        String code = ((TextView) codeDialog.findViewById(R.id.saveCodeContent)).getText().toString();
        assertTrue(code, code.startsWith("G"));
        assertEquals("领号成功", ((TextView) codeDialog.findViewById(R.id.tip_title)).getText().toString());
        // The copy button puts exactly the shown code on the clipboard.
        codeDialog.findViewById(R.id.saveCodeTv).performClick();
        assertEquals(code, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        codeDialog.findViewById(R.id.dialog_button_ok).performClick();
        assertFalse(codeDialog.isShowing());

        // view the code: the row now offers 查看, which shows the stored code with its expiry
        View received = row(list(mg), "进阶礼包2");
        assertEquals("查看", button(received));
        received.findViewById(R.id.actionButton).performClick();
        // Waits for a dialog other than codeDialog, since the latest dialog is still the old one
        // until the new one shows.
        assertTrue(StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() != codeDialog
                && ShadowDialog.getLatestDialog().findViewById(R.id.tip_title) != null, 10000));
        Dialog view = ShadowDialog.getLatestDialog();
        assertEquals("已领取", ((TextView) view.findViewById(R.id.tip_title)).getText().toString());
        assertEquals(code, ((TextView) view.findViewById(R.id.saveCodeContent)).getText().toString());

        // my codes tab
        find(mg.findViewById(R.id.tabHover), "存号箱").performClick();
        assertTrue(StandIn.idleUntil(() -> row(list(mg), "进阶礼包2") != null
                && "复制".equals(button(row(list(mg), "进阶礼包2"))), 5000));
        // row matches any TextView, including buttons, so null here means no row in this tab
        // offers a receive.
        assertNull(row(list(mg), "领取"));
    }

    @Test
    public void deleteExpiredCodeAfterConfirm() {
        login(server, 0);
        // The returned id is used to expire this gift on the server after the code is received.
        int id = server.addGift(KEY, "过期礼包", "1", 5, "", 0);
        MGMainActivity mg = openGiftTab("过期礼包");
        row(list(mg), "过期礼包").findViewById(R.id.actionButton).performClick();
        // Waits for both the request and the row turning to the view state, so the code is stored
        // before the gift expires.
        assertTrue(StandIn.idleUntil(() -> server.count("oem/receiveCdk") > 0
                && "查看".equals(button(row(list(mg), "过期礼包"))), 5000));
        server.expireGift(id);
        // Opening the code box tab loads fresh data, which now shows the expired state.
        find(mg.findViewById(R.id.tabHover), "存号箱").performClick();
        assertTrue(StandIn.idleUntil(() -> row(list(mg), "过期礼包") != null
                && "已过期".equals(button(row(list(mg), "过期礼包"))), 5000));
        View box = row(list(mg), "过期礼包");
        assertEquals("已过期", button(box));
        int deletes = server.count("oem/delCdk");
        box.findViewById(R.id.deleteLayout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定要删除礼包？", ((TextView) confirm.findViewById(R.id.forum_dialog_title)).getText().toString());
        // Only the confirmation's positive button sends delCdk; the row then leaves the list.
        confirm.findViewById(R.id.forum_dialog_positive).performClick();
        assertTrue(StandIn.idleUntil(() -> row(list(mg), "过期礼包") == null, 5000));
        assertEquals(deletes + 1, server.count("oem/delCdk"));
    }

    @Test
    public void loadMoreAsksForTheNextPage() {
        // Eleven gifts, each with stock 10, so the list is long enough to need a further page.
        for (int i = 1; i <= 11; i++) {
            server.addGift(KEY, "更多礼包" + i, "1", 10, "", 0);
        }
        MGMainActivity mg = openGiftTab("更多礼包11");
        ListView lv = list(mg);
        int before = server.count("oem/getOmeByGameId");
        // If the first page already shows the oldest gift, no load-more is needed.
        if (row(lv, "更多礼包1") == null) {
            // the footer "查看更多" asks for the next page
            tapLoadMore(lv);
        }
        assertTrue(server.count("oem/getOmeByGameId") + " " + server.lastForm("oem/getOmeByGameId"),
                StandIn.idleUntil(() -> row(lv, "更多礼包1") != null, 5000));
        assertNotNull(row(lv, "更多礼包11"));
        // The last request carries a non-empty max_id, the field that asks for the following page.
        assertFalse(server.lastForm("oem/getOmeByGameId").get("max_id").isEmpty());
    }

    @Test
    public void detailReceiveReturnsResultToGiftCenter() {
        login(server, 0);
        server.addGift(KEY, "详情礼包", "1", 5, "", 0);
        MGMainActivity mg = openGiftTab("详情礼包");
        row(list(mg), "详情礼包").performClick();
        // A row click starts the detail for a result, read back from the activity shadow with its
        // intent.
        Intent started = shadowOf(mg).getNextStartedActivityForResult().intent;
        assertEquals(OemDetailActivity.class.getName(), started.getComponent().getClassName());
        OemDetailActivity detail = Robolectric.buildActivity(OemDetailActivity.class, started).setup().get();
        assertTrue(StandIn.idleUntil(() -> "领取".equals(((TextView) detail.findViewById(R.id.receiveButton)).getText().toString()), 5000));
        detail.findViewById(R.id.receiveButton).performClick();
        assertTrue(StandIn.idleUntil(() -> "复制".equals(((TextView) detail.findViewById(R.id.receiveButton)).getText().toString()), 5000));
        // Back press finishes with result code 1 and the received gift in the "receivedOemDetail"
        // extra.
        detail.onBackPressed();
        assertEquals(1, shadowOf(detail).getResultCode());
        Intent result = shadowOf(detail).getResultIntent();
        assertNotNull(result.getStringExtra("receivedOemDetail"));
        // Passing that result back to the gift tab is enough to turn the row into the view state,
        // checked below.
        shadowOf(mg).receiveResult(started, 1, result);
        assertTrue(StandIn.idleUntil(() -> "查看".equals(button(row(list(mg), "详情礼包"))), 3000));
    }

    @Test
    public void giftBoxListCopyDeleteAndMyGifts() {
        login(server, 0);
        int id = server.addGift(KEY, "盒中礼包", "1", 5, "", 0);
        // The detail can be opened straight from a JSON extra holding only the gift id.
        OemDetailActivity detail = Robolectric.buildActivity(OemDetailActivity.class, new Intent(app, OemDetailActivity.class)
                .putExtra("key_oem_detail", "{\"id\":\"" + id + "\"}")).setup().get();
        assertTrue(StandIn.idleUntil(() -> "领取".equals(((TextView) detail.findViewById(R.id.receiveButton)).getText().toString()), 5000));
        detail.findViewById(R.id.receiveButton).performClick();
        assertTrue(StandIn.idleUntil(() -> "复制".equals(((TextView) detail.findViewById(R.id.receiveButton)).getText().toString()), 5000));
        String code = ((TextView) detail.findViewById(R.id.cdkNum)).getText().toString();
        // myGiftPackage opens OemListActivity, the code box.
        detail.findViewById(R.id.myGiftPackage).performClick();
        Intent box = shadowOf(detail).getNextStartedActivity();
        assertEquals(OemListActivity.class.getName(), box.getComponent().getClassName());

        OemListActivity ola = Robolectric.buildActivity(OemListActivity.class, box).setup().get();
        ListView lv = (ListView) ola.findViewById(R.id.papa_listView);
        assertTrue(StandIn.idleUntil(() -> row(lv, "盒中礼包") != null, 5000));
        View r = row(lv, "盒中礼包");
        assertEquals("复制", button(r));
        r.findViewById(R.id.actionButton).performClick();
        assertEquals(code, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

        server.expireGift(id);
        // A second OemListActivity from the same intent loads the list again, so it shows the gift
        // as expired.
        OemListActivity ola2 = Robolectric.buildActivity(OemListActivity.class, box).setup().get();
        ListView lv2 = (ListView) ola2.findViewById(R.id.papa_listView);
        assertTrue(StandIn.idleUntil(() -> row(lv2, "盒中礼包") != null && "已过期".equals(button(row(lv2, "盒中礼包"))), 5000));
        int deletes = server.count("oem/delCdk");
        row(lv2, "盒中礼包").findViewById(R.id.deleteLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.forum_dialog_positive).performClick();
        assertTrue(StandIn.idleUntil(() -> row(lv2, "盒中礼包") == null, 5000));
        assertEquals(deletes + 1, server.count("oem/delCdk"));
    }

    @Test
    public void webClaimTypesOpenTheClaimPageAndType4ChecksCoins() {
        // The account gets 30 coins, against which the type 4 costs below are checked.
        login(server, 30);
        String url = server.baseUrl() + "/static/claim";
        // Each case is {type, cost, expected}: types 2 and 3 open the claim page; type 4 opens it
        // when the cost is at most the 30 coins and shows that toast at 50.
        String[][] cases = {{"2", "0", "open"}, {"3", "0", "open"}, {"4", "30", "open"}, {"4", "50", "您的铜板不足"}};
        for (String[] c : cases) {
            // Naming by type and cost gives each case its own gift, e.g. "网页礼包450".
            int id = server.addGift(KEY, "网页礼包" + c[0] + c[1], c[0], 5, url, Integer.parseInt(c[1]));
            OemDetailActivity detail = Robolectric.buildActivity(OemDetailActivity.class, new Intent(app, OemDetailActivity.class)
                    .putExtra("key_oem_detail", "{\"id\":\"" + id + "\"}")).setup().get();
            assertTrue(StandIn.idleUntil(() -> detail.findViewById(R.id.oemTypeLayout2).getVisibility() == View.VISIBLE, 5000));
            detail.findViewById(R.id.goToOem).performClick();
            // For a refused case nothing starts, so the next started activity is null.
            Intent web = shadowOf(detail).getNextStartedActivity();
            if (c[2].equals("open")) {
                assertEquals(ShareWebActivity.class.getName(), web.getComponent().getClassName());
                assertEquals(url, ((com.calrarex.pay.core.IntentDateBean) web.getSerializableExtra("key_intentdate")).getLink_type_val());
            } else {
                assertNull(web);
                assertTrue(c[2], toast(c[2]));
            }
        }
    }

    @Test
    public void giftButtonStatesByTypeAndStock() {
        login(server, 0);
        // Stock 0 makes this row show the sold-out state instead of the receive state.
        server.addGift(KEY, "售罄礼包", "1", 0, "", 0);
        server.addGift(KEY, "新手卡", "2", 3, "http://x/claim", 0);
        server.addGift(KEY, "独家礼包", "5", 3, "", 0);
        // PrefUtil's flag is set before the tab opens.
        PrefUtil.getInstance(app).setShowPapaGift(true);
        MGMainActivity mg = openGiftTab("独家礼包");
        assertEquals("已领完", button(row(list(mg), "售罄礼包")));
        assertEquals("领取", button(row(list(mg), "新手卡")));
        assertEquals("领取", button(row(list(mg), "独家礼包")));
        // sold out and web types open the detail, they never receive
        row(list(mg), "售罄礼包").findViewById(R.id.actionButton).performClick();
        // A sold-out gift's button opens the detail for a result instead of sending a receive.
        assertEquals(OemDetailActivity.class.getName(),
                shadowOf(mg).getNextStartedActivityForResult().intent.getComponent().getClassName());
        row(list(mg), "新手卡").findViewById(R.id.actionButton).performClick();
        assertNotNull(shadowOf(mg).getNextStartedActivityForResult());
        // type 5 without the companion app: its page, no receive
        int received = server.count("oem/receiveCdk");
        row(list(mg), "独家礼包").findViewById(R.id.actionButton).performClick();
        // The predicate is always false, so this idles 300 ms to give a receive request time to
        // arrive before the count check.
        StandIn.idleUntil(() -> false, 300);
        assertEquals(received, server.count("oem/receiveCdk"));
    }

    @Test
    public void forumTabRowShowsItsTabs() {
        GiftAdapter adapter = new GiftAdapter(app);
        // The same tab-row check as ActivityListTest's, for GiftAdapter, but with find's
        // exact-text match.
        adapter.setItems(Collections.singletonList(new GiftAdapter.ViewBean(GiftAdapter.ViewType.FOTUM_TAB,
                new GiftAdapter.ViewBean.ForumTab(ActivityListTest.tabs("礼包", "存号箱"), null, 0, 0, 0))));
        View row = adapter.getView(0, null, new ListView(app));
        assertNotNull(find(row, "礼包"));
        assertNotNull(find(row, "存号箱"));
    }
}
