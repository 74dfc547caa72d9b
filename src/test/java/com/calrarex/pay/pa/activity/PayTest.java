/*
 * Drives the payment flow end to end under Robolectric. A Player logs in, the server's wallet,
 * coupons, rules and page modes are set, and PPayCenter.pay or payv2 starts PaayActivity or
 * ShareWebActivity, whose dialogs the test clicks by id. Every result reaches the shared cb, which
 * appends its code to p.pays, so each test asserts the whole list of codes, not just the last one.
 * Orders the server received are read back through lastOrder. setUp clears the pay page and rule
 * flags before each test, and helpers that turn a flag on turn it off again.
 */
package com.calrarex.pay.pa.activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.calrarex.pay.R;
import com.calrarex.pay.StandIn;
import com.calrarex.pay.core.PrefUtil;
import com.calrarex.pay.callback.PPayCallback;
import com.calrarex.pay.core.IntentDateBean;
import com.calrarex.pay.core.MD5Utils;
import com.calrarex.pay.pa.Player;
import com.calrarex.pay.pa.business.PPayCenter;
import com.calrarex.pay.pa.business.PaayArg;
import com.calrarex.pay.pa.business.PayArgsCheckResult;
import com.calrarex.pay.pa.dto.AccountUtil;
import com.calrarex.pay.pa.dto.CouponsData;
import com.calrarex.pay.widget.CouponDialog;
import com.calrarex.pay.widget.LJWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    private Player p;
    /**
     * Set after login from AccountUtil, and used to key the server's wallet and coupons to that
     * account.
     */
    private int uid;
    /**
     * Kept by picker() so that tests can destroy the pay screen, which is when abandoning is
     * reported.
     */
    private ActivityController<PaayActivity> screen;

    @Before
    public void setUp() {
        p = new Player();
        p.server.setPayPage(false);
        p.server.setRule(0, 0);
    }

    /**
     * Fills every required field with a valid value, so a test can blank one field and check its
     * error code. APP_ORDER_ID uses nanoTime, so repeated orders within one test stay distinct.
     */
    private PaayArg arg(String money) {
        PaayArg a = new PaayArg();
        a.MONEY_AMOUNT = money;
        a.APP_ORDER_ID = "g" + System.nanoTime();
        a.APP_NAME = "示例游戏";
        a.APP_USER_ID = "7";
        a.APP_USER_NAME = "玩家";
        a.NOTIFY_URI = "http://127.0.0.1/notify";
        a.PA_OPEN_UID = 7;
        a.PRODUCT_ID = "1";
        a.PRODUCT_NAME = "元宝";
        a.APP_SERVER = 12;
        a.APP_DISTRICT = 3;
        return a;
    }

    /**
     * Shared by all pay calls; the order of entries in p.pays is the order in which results
     * arrived.
     */
    private final PPayCallback cb = new PPayCallback() {
        @Override
        public void onPayFinished(int code) {
            p.pays.add(code);
        }
    };

    /** Logs in, sets the wallet, pays 6 and returns the pay screen with its picker shown. */
    private PaayActivity payScreen(int money, int red) {
        p.login();
        uid = AccountUtil.getInstance(p.app).getUid();
        // The picker preselects whichever balance is set: coins with (10000, 0), red envelope with
        // (0, 10000), as the native tests show.
        p.server.setWallet(uid, money, red);
        PPayCenter.pay(arg("6"), cb);
        return picker();
    }

    private PaayActivity picker() {
        // Builds the screen from the intent that the pay call started, then waits up to 10 s for
        // the picker fragment. Both the native PapapayFragment and the web PapapayFragment2 use
        // the tag "papasdk_pay_picker".
        screen = Robolectric.buildActivity(PaayActivity.class, p.started(PaayActivity.class)).setup();
        final PaayActivity pay = screen.get();
        assertTrue(StandIn.idleUntil(() -> pay.getSupportFragmentManager().findFragmentByTag("papasdk_pay_picker") != null, 10000));
        return pay;
    }

    private Dialog dialog() {
        // Callers compare dialogs by identity to tell a newly shown dialog from one they already
        // hold.
        return ShadowDialog.getLatestDialog();
    }

    private void click(Dialog d, int id) {
        d.findViewById(id).performClick();
    }

    private String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Places the order from the pay button and waits for the result dialog. */
    private Dialog placeOrder(PaayActivity pay) {
        pay.findViewById(R.id.payButn).performClick();
        Dialog confirm = dialog();
        assertEquals("确认支付", text(confirm, R.id.title));
        click(confirm, R.id.exitCertainBtn);
        // Waits for a dialog other than the confirm one that has either backGame (a result) or
        // exitCertainBtn (an error such as a low balance). The identity check is needed because
        // the confirm dialog itself has exitCertainBtn.
        assertTrue(StandIn.idleUntil(() -> dialog() != confirm && dialog().findViewById(R.id.backGame) != null
                || dialog() != confirm && dialog().findViewById(R.id.exitCertainBtn) != null, 10000));
        return dialog();
    }

    private Map<String, Object> lastOrder() {
        List<Map<String, Object>> orders = p.server.orders();
        // Throws when the server has recorded no order, so it may be called only after an order
        // was placed.
        return orders.get(orders.size() - 1);
    }

    @Test
    public void nativePayWithCoinsLeavesOrderUnpaid() {
        PaayActivity pay = payScreen(10000, 0);
        PapapayFragment picker = (PapapayFragment) pay.getSupportFragmentManager().findFragmentByTag("papasdk_pay_picker");
        assertTrue(picker.pabiCheckBox.isChecked());
        Dialog result = placeOrder(pay);
        assertEquals("支付中请稍后查看", text(result, R.id.message));
        Map<String, Object> order = lastOrder();
        assertEquals("wallet", order.get("pay_type"));
        // The amount "6" from arg becomes "6.00" in the recorded order.
        assertEquals("6.00", order.get("pay_rmb"));
        assertEquals(false, order.get("paid"));
        assertEquals("完善帐号", text(result, R.id.backGame));
        click(result, R.id.bindPhone);
        assertEquals(Arrays.asList(5003), p.pays);
        assertTrue(pay.isFinishing());
    }

    @Test
    public void nativePickersRedEnvelopeCouponsAndTooLowBalance() {
        PaayActivity pay = payScreen(0, 10000);
        PapapayFragment picker = (PapapayFragment) pay.getSupportFragmentManager().findFragmentByTag("papasdk_pay_picker");
        assertTrue(picker.hongbaoCheckBox.isChecked());
        assertEquals("red_envelope", picker.getPayType());
        // coins chosen with an empty wallet: refused, the error dialog offers recharge
        pay.findViewById(R.id.pabiPay).performClick();
        Dialog error = placeOrder(pay);
        assertEquals("余额不足，请充值或更换支付方式", text(error, R.id.content));
        assertEquals("充值啪币", text(error, R.id.ok));
        click(error, R.id.exitCancelBtn);
        // closing asks first: stay, then abandon (5001)
        pay.findViewById(R.id.payClose).performClick();
        click(dialog(), R.id.exitCertainBtn);
        assertFalse(pay.isFinishing());
        pay.findViewById(R.id.payClose).performClick();
        click(dialog(), R.id.exitCancelBtn);
        // Runs queued work for 100 ms. The abandon code is checked only after destroy, so it is
        // expected by then.
        StandIn.idleUntil(() -> false, 100);
        screen.destroy();
        assertEquals(Arrays.asList(5001), p.pays);
        assertTrue(pay.isFinishing());
    }

    @Test
    public void couponPickedInCouponDialogPays() {
        Player q = new Player();
        // p must point at this Player, because cb appends to p.pays.
        p = q;
        q.login();
        uid = AccountUtil.getInstance(q.app).getUid();
        // addCoupon returns the coupon id as a string, and the order's coupon_ids is later
        // compared with it.
        String coupon = q.server.addCoupon(uid, 600);
        // With an empty wallet, the coupon is the only way the order can be paid.
        q.server.setWallet(uid, 0, 0);
        PPayCenter.pay(arg("6"), cb);
        PaayActivity pay = picker();
        pay.findViewById(R.id.coupon).performClick();
        CouponDialog coupons = (CouponDialog) dialog();
        ListView list = (ListView) coupons.findViewById(R.id.couponList);
        // Searches the adapter for the row whose id matches. If the coupon is absent, the loop
        // runs past the end and the test fails.
        int mine = 0;
        while (!coupon.equals(String.valueOf(((CouponsData) list.getAdapter().getItem(mine)).getId()))) {
            mine++;
        }
        shadowOf(list).performItemClick(mine);
        click(coupons, R.id.couponOk);
        // The coupon value 600 is shown as "6.0".
        assertEquals("已选择代金券6.0元", ((TextView) pay.findViewById(R.id.papa_copuon_select_message)).getText().toString());
        Dialog result = placeOrder(pay);
        assertEquals("coupon", lastOrder().get("pay_type"));
        assertEquals(coupon, lastOrder().get("coupon_ids"));
        click(result, R.id.bindPhone);
        assertEquals(Arrays.asList(5003), p.pays);
    }

    @Test
    public void pickerPagePaysThroughItsBridge() throws Exception {
        p.login();
        uid = AccountUtil.getInstance(p.app).getUid();
        p.server.setWallet(uid, 10000, 0);
        // With the pay page on, payv2 shows the picker as a web page (PapapayFragment2) loading
        // /pay/picker instead of the native one.
        p.server.setPayPage(true);
        PPayCenter.payv2(p.game, arg("6"), cb);
        PaayActivity pay = picker();
        PapapayFragment2 page = (PapapayFragment2) pay.getSupportFragmentManager().findFragmentByTag("papasdk_pay_picker");
        LJWebView web = (LJWebView) page.getView().findViewById(R.id.web);
        assertEquals(p.server.baseUrl() + "/pay/picker", shadowOf(web.getWebView()).getLastLoadedUrl());
        Object js = shadowOf(web.getWebView()).getJavascriptInterface(LJWebView.JS_NAME);
        // papaWalletData returns the wallet as a string, so the balance is checked by substring.
        String wallet = (String) call(js, "papaWalletData");
        assertTrue(wallet, wallet.contains("10000"));
        // The page asks for a wallet payment through papaPayInterface, which leads to the same
        // confirm dialog the native button shows.
        js.getClass().getMethod("papaPayInterface", String.class, boolean.class, String.class).invoke(js, "wallet", false, "");
        assertTrue(StandIn.idleUntil(() -> dialog() != null && dialog().findViewById(R.id.exitCertainBtn) != null, 10000));
        final Dialog confirm = dialog();
        click(confirm, R.id.exitCertainBtn);
        assertTrue(StandIn.idleUntil(() -> dialog() != confirm && dialog().findViewById(R.id.bindPhone) != null, 10000));
        click(dialog(), R.id.bindPhone);
        assertEquals("wallet", lastOrder().get("pay_type"));
        assertEquals(Arrays.asList(5003), p.pays);
        p.server.setPayPage(false);
    }

    @Test
    public void leavingPickerPageReportsNotPaid() throws Exception {
        p.login();
        p.server.setPayPage(true);
        PPayCenter.payv2(p.game, arg("6"), cb);
        PaayActivity pay = picker();
        // asked to leave, the player stays; then the page goes back to the game
        pay.findViewById(R.id.payClose).performClick();
        click(dialog(), R.id.exitCertainBtn);
        StandIn.idleUntil(() -> false, 100);
        LJWebView web = (LJWebView) pay.findViewById(R.id.web);
        Object js = shadowOf(web.getWebView()).getJavascriptInterface(LJWebView.JS_NAME);
        // go_game sent by the page leaves the picker. Destroying the screen then reports 5001, as
        // a native close does.
        call(js, "go_game");
        StandIn.idleUntil(() -> false, 100);
        screen.destroy();
        assertEquals(Arrays.asList(5001), p.pays);
        p.server.setPayPage(false);
    }

    /**
     * Calls a no-argument bridge method by name. setAccessible allows the call even when the
     * bridge class is not public.
     */
    private static Object call(Object o, String name) throws Exception {
        Method m = o.getClass().getMethod(name);
        m.setAccessible(true);
        return m.invoke(o);
    }

    @Test
    public void argumentCodes() throws Exception {
        // A plain Activity serves as the game, and init binds PPayCenter to it before the argument
        // checks.
        p.game = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        PPayCenter.init(p.game);
        // Each call breaks one field and yields one code, in order. The third case blanks the
        // order id and the app name together and gets 1005, while a blank app name alone gets
        // 1004, so the order id is checked first.
        PaayArg a = arg("0");
        PPayCenter.pay(a, cb);
        a = arg("");
        PPayCenter.pay(a, cb);
        a = arg("6"); a.APP_ORDER_ID = ""; a.APP_NAME = "";
        PPayCenter.pay(a, cb);
        a = arg("6"); a.APP_NAME = "";
        PPayCenter.pay(a, cb);
        a = arg("6"); a.APP_USER_ID = null;
        PPayCenter.pay(a, cb);
        a = arg("6"); a.APP_USER_NAME = "";
        PPayCenter.pay(a, cb);
        a = arg("6"); a.NOTIFY_URI = "";
        PPayCenter.pay(a, cb);
        a = arg("6"); a.PA_OPEN_UID = 0;
        PPayCenter.pay(a, cb);
        a = arg("6"); a.PRODUCT_ID = "";
        // The product fields are checked on the payv2 path, which gives 1010 and 1011.
        PPayCenter.payv2(p.game, a, cb);
        a = arg("6"); a.PRODUCT_NAME = "";
        PPayCenter.payv2(p.game, a, cb);
        assertEquals(Arrays.asList(1002, 1002, 1005, 1004, 1006, 1007, 1008, 1009, 1010, 1011), p.pays);
        // no callback: nothing reported, nothing opened, a toast
        shadowOf(p.app).clearNextStartedActivities();
        PPayCenter.pay(arg("6"), null);
        assertEquals("参数错误:回调函数未配置", ShadowToast.getTextOfLatestToast());
        // Maps "no activity started" to null so that the failure message would show "started"
        // otherwise.
        assertEquals(null, shadowOf(p.app).getNextStartedActivity() == null ? null : "started");
        // keys missing: 1012
        shadowOf(p.app.getPackageManager()).getInternalMutablePackageInfo(p.app.getPackageName())
                .applicationInfo.metaData.remove("PA_APP_KEY");
        PPayCenter.init(p.game);
        PPayCenter.pay(arg("6"), cb);
        assertEquals(Integer.valueOf(1012), p.pays.get(p.pays.size() - 1));
        shadowOf(p.app.getPackageManager()).getInternalMutablePackageInfo(p.app.getPackageName())
                .applicationInfo.metaData.putString("PA_APP_KEY", "10001");
        // not initialised: 8888
        ReflectionHelpers.setStaticField(PPayCenter.class, "mContext", null);
        PPayCenter.pay(arg("6"), cb);
        assertEquals(Integer.valueOf(8888), p.pays.get(p.pays.size() - 1));
        PPayCenter.init(p.game);
    }

    @Test
    public void payBlockedByRule() {
        // The second rule value blocks payment. The pay call then reports 1013 and opens the
        // notice with showType 2 instead of the pay screen.
        p.server.setRule(0, 1);
        p.login();
        PPayCenter.pay(arg("6"), cb);
        assertEquals(Arrays.asList(1013), p.pays);
        // Shows that the reported code is distinct from the invalid-private-key constant.
        assertFalse(PayArgsCheckResult.CHECK_RESULT_PAY_INVALID_APP_PRIVATE_KEY == p.pays.get(0));
        Intent i = p.started(PANoticeDialogActivity.class);
        assertEquals(2, i.getIntExtra("showType", 0));
        PANoticeDialogActivity notice = Robolectric.buildActivity(PANoticeDialogActivity.class, i).setup().get();
        assertEquals("支付提示", ((TextView) notice.findViewById(R.id.title)).getText().toString());
        TextView back = (TextView) notice.findViewById(R.id.bindPhone);
        assertEquals("返回游戏", back.getText().toString());
        back.performClick();
        assertTrue(notice.isFinishing());
        p.server.setRule(0, 0);
    }

    /**
     * Turns the H5 pay mode on, then has init fetch the pay type again. It waits until the stored
     * pay type contains "pay_interface":2 before paying, because pay decides its path from that
     * stored value. H5 mode is switched off before the page is built, so it affects only this pay
     * call. With login false, the login already made in the test is used.
     */
    private ShareWebActivity h5Page(boolean login) {
        if (login) {
            p.login();
        }
        p.server.setPayH5(true);
        PPayCenter.init(p.game);
        assertTrue(StandIn.idleUntil(() -> PrefUtil.getInstance(p.app).getPayType().contains("\"pay_interface\":2"), 10000));
        PPayCenter.pay(arg("6"), cb);
        Intent i = p.started(ShareWebActivity.class);
        IntentDateBean bean = (IntentDateBean) i.getSerializableExtra("key_intentdate");
        assertEquals(3, bean.getLink_type());
        assertEquals(p.server.baseUrl() + "/pay/h5", bean.getLink_type_val());
        p.server.setPayH5(false);
        return Robolectric.buildActivity(ShareWebActivity.class, i).setup().get();
    }

    /** Posts the page's body as the WebView does; the stand-in records the order. */
    private Map<String, String> post(IntentDateBean bean) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(bean.getLink_type_val()).openConnection();
        c.setDoOutput(true);
        OutputStream os = c.getOutputStream();
        os.write(bean.getCrc_link_type_val().getBytes("UTF-8"));
        os.close();
        assertEquals(200, c.getResponseCode());
        // TreeMap keeps the decoded fields sorted by name. Each pair is expected to contain '='.
        Map<String, String> form = new TreeMap<String, String>();
        for (String kv : bean.getCrc_link_type_val().split("&")) {
            form.put(kv.substring(0, kv.indexOf('=')), URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), "UTF-8"));
        }
        return form;
    }

    private Object bridge(ShareWebActivity page) {
        LJWebView web = (LJWebView) page.findViewById(R.id.web);
        return shadowOf(web.getWebView()).getJavascriptInterface(LJWebView.JS_NAME);
    }

    private void payResult(Object js, int code, String order) throws Exception {
        // The first argument is always 1 and the amount is fixed at "6.00"; only the result code
        // and the order id vary.
        js.getClass().getMethod("payResult", int.class, int.class, String.class, String.class).invoke(js, 1, code, order, "6.00");
        // The result dialog is shown from a posted task, so the main looper is idled before it is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void h5PayWithSignedOrder() throws Exception {
        ShareWebActivity page = h5Page(true);
        IntentDateBean bean = (IntentDateBean) page.getIntent().getSerializableExtra("key_intentdate");
        Map<String, String> form = post(bean);
        assertEquals("6.00", form.get("pay_rmb"));
        assertEquals("100030012", form.get("sid"));
        // The sign is removed before recomputing, because it is computed over the remaining
        // fields.
        String sign = form.remove("sign");
        assertEquals(MD5Utils.getAccountSign(form), sign);
        String order = (String) lastOrder().get("order_id");
        assertEquals(form.get("app_order_id"), lastOrder().get("app_order_id"));
        // the page reports the order as it stands: unpaid
        payResult(bridge(page), Boolean.TRUE.equals(lastOrder().get("paid")) ? 1 : 0, order);
        assertEquals("支付失败请重新提交", text(dialog(), R.id.message));
        click(dialog(), R.id.bindPhone);
        assertEquals(Arrays.asList(5001), p.pays);
        // a second order, marked paid
        page = h5Page(false);
        post((IntentDateBean) page.getIntent().getSerializableExtra("key_intentdate"));
        order = (String) lastOrder().get("order_id");
        assertTrue(p.server.markPaid(order));
        payResult(bridge(page), Boolean.TRUE.equals(lastOrder().get("paid")) ? 1 : 0, order);
        assertEquals("充值金额6.00元", text(dialog(), R.id.message));
        click(dialog(), R.id.bindPhone);
        assertEquals(Arrays.asList(5001, 5000), p.pays);
        assertTrue(page.isFinishing());
    }

    @Test
    public void h5PayPageResultsByLinkType() throws Exception {
        ShareWebActivity page = h5Page(true);
        // go_game on a pay page (link 3) is a failed pay
        bridge(page).getClass().getMethod("go_game").invoke(bridge(page));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("支付失败请重新提交", text(dialog(), R.id.message));
        click(dialog(), R.id.backGame);
        assertEquals(Arrays.asList(5001), p.pays);
        // Link types 1 and 2 show no dialog. They set result 10005 or 10006, carry the result and
        // order id as extras, and finish.
        for (int type = 1; type <= 2; type++) {
            IntentDateBean bean = new IntentDateBean();
            bean.setLink_type(type);
            bean.setLink_type_val(p.server.baseUrl() + "/pay/h5");
            bean.setCrc_link_type_val("a=1");
            Intent i = new Intent(p.app, ShareWebActivity.class).putExtra("key_intentdate", bean);
            ShareWebActivity web = Robolectric.buildActivity(ShareWebActivity.class, i).setup().get();
            payResult(bridge(web), 1, "PA9");
            assertEquals(type == 1 ? 10005 : 10006, shadowOf(web).getResultCode());
            assertEquals(1, shadowOf(web).getResultIntent().getIntExtra("payResult", -1));
            assertEquals("PA9", shadowOf(web).getResultIntent().getStringExtra("papaOrder"));
            assertTrue(web.isFinishing());
        }
    }
}
