/*
 * Runs one native payment from start to finish. onCreate checks the amount and the stored account,
 * loadPayInfo fetches wallet and coupon data, and showPicker installs the picker fragment.
 * startPay then reads the chosen method from that fragment and, after a confirm dialog, placeOrder
 * sends the order. Every ending goes through showResult or a direct report; the wrapped callback
 * sets reported, so onDestroy sends 5001 only when the screen closes with nothing reported. The
 * paying flag blocks a second order and the exit prompt, and the float window service stays
 * stopped while this screen lives.
 */
package com.calrarex.pay.pa.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calrarex.pay.R;
import com.calrarex.pay.callback.PPayCallback;
import com.calrarex.pay.core.DialogUtils;
import com.calrarex.pay.core.MetaUtils;
import com.calrarex.pay.core.StringUtils;
import com.calrarex.pay.core.ToastUtils;
import com.calrarex.pay.pa.business.PPayCenter;
import com.calrarex.pay.pa.business.PaayArg;
import com.calrarex.pay.pa.dto.AccountBean;
import com.calrarex.pay.pa.dto.AccountUtil;
import com.calrarex.pay.pa.dto.AdInfo;
import com.calrarex.pay.pa.dto.CallbackNOStartService;
import com.calrarex.pay.pa.dto.CommonResponse;
import com.calrarex.pay.pa.dto.PapaPayRequest;
import com.calrarex.pay.pa.dto.PapaPayResult;
import com.calrarex.pay.pa.dto.PayInfoRequest;
import com.calrarex.pay.pa.dto.PayInfoResult;
import com.calrarex.pay.pa.http.HttpCallback;
import com.calrarex.pay.pa.http.RPCClient;
import com.calrarex.pay.pa.interfaces.PayPermissInterface;
import com.calrarex.pay.pa.service.FloatWindowService;

import java.util.Locale;

/**
 * Native pay screen opened by PPayCenter.pay/payv2. It loads the balances and coupons, lets
 * PapapayFragment (native picker) or PapapayFragment2 (picker page ad.pay_html) choose how to pay,
 * places the order and reports the result to the game through the pay-result dialog.
 * Codes: 5000 paid, 5003 order left unpaid, 5001 failed or abandoned, or closed with no result.
 */
public class PaayActivity extends FragmentActivity implements CallbackNOStartService {
    /**
     * Set when the result dialog sends the user on to another SDK page, which handles the float
     * icon itself; the icon then is not restarted when this screen closes.
     */
    public static boolean notStartFloatService = false;

    /**
     * Tag under which the picker is added and looked up again, so startPay and a picker kept after
     * re-creation refer to the same fragment.
     */
    private static final String TAG_PICKER = "papasdk_pay_picker";

    private PaayArg arg;
    private PPayCallback callback;
    private AccountBean accountBean;
    /**
     * Amount in hundredths of a yuan, fixed in onCreate; a value of 0 or less never gets past
     * onCreate.
     */
    private int payMoney;
    private Button payButn;
    /**
     * Created on first use and reused for every request.
     */
    private Dialog lodingDialog;
    /**
     * True from placing an order or showing a result; only a refused order resets it, and while it
     * is set startPay and confirmExit do nothing.
     */
    private boolean paying = false;
    /**
     * Set whenever a code reaches the game through the wrapper, or by the exit dialog's dismiss
     * listener when that dialog closed the screen; onDestroy reports 5001 only while it is false.
     */
    private boolean reported = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.papasdk_paay_activity);
        // The flag is static, so a value left by an earlier pay screen is cleared here; each
        // screen starts with the float icon due to restart on close.
        notStartFloatService = false;
        // The float icon is hidden while paying, and onDestroy starts it again.
        stopService(new Intent(this, FloatWindowService.class));

        arg = PPayCenter.getArgs();
        final PPayCallback game = PPayCenter.getCallBackListener();
        // Built before any early return, because onDestroy and every exit path call it; it marks
        // reported even when the game registered no listener.
        callback = new PPayCallback() {
            @Override
            public void onPayFinished(int code) {
                reported = true;
                if (game != null) {
                    game.onPayFinished(code);
                }
            }
        };
        if (arg == null) {
            // Finishing here sets nothing, so onDestroy still reports 5001 to the game.
            finish();
            return;
        }
        try {
            // Yuan text is scaled to hundredths and rounded, so float error is absorbed: "0.5"
            // gives 50 and "19.99" gives 1999. Null or non-numeric text throws and falls through
            // to 0.
            payMoney = Math.round(Float.parseFloat(arg.MONEY_AMOUNT) * 100);
        } catch (Exception e) {
            e.printStackTrace();
            payMoney = 0;
        }
        // Zero, negative or unparsable amounts end the screen before any request; 1002 goes
        // through the wrapper, so onDestroy adds nothing.
        if (payMoney <= 0) {
            ToastUtils.getInstance(this).showToastSystem("充值金额不合法");
            payFinished(1002);
            return;
        }
        // The order needs the token and uid of the stored account.
        accountBean = AccountUtil.getInstance(this).getAccountData();
        if (accountBean == null) {
            // With no stored account no request can be signed, so the screen reports 5001 and
            // closes.
            payFinished(5001);
            return;
        }

        TextView payProductName = (TextView) findViewById(R.id.payProductName);
        TextView payMoneyText = (TextView) findViewById(R.id.payMoney);
        View payClose = findViewById(R.id.payClose);
        payButn = (Button) findViewById(R.id.payButn);
        payProductName.setText(arg.PRODUCT_NAME);
        // Shown from payMoney, e.g. 50 gives "￥0.50".
        payMoneyText.setText("￥" + getRmb());
        payClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });
        payButn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPay();
            }
        });
        // Stays hidden until showPicker knows whether this button or the picker page's own button
        // places the order.
        payButn.setVisibility(View.GONE);
        loadPayInfo();
    }

    /**
     * The amount in hundredths of a yuan, the unit of WalletData and CouponsData.
     */
    public int getPayMoney() {
        return payMoney;
    }

    /**
     * The picker page chose how to pay (PapapayFragment2, on the UI thread).
     */
    public void pabipaySelected() {
        startPay();
    }

    @Override
    public void noStartService() {
        notStartFloatService = true;
    }

    private String getRmb() {
        // Locale.US keeps a dot as the decimal mark on every device, since the same text is sent
        // as pay_rmb; 600 gives "6.00".
        return String.format(Locale.US, "%.2f", payMoney / 100.0);
    }

    private void payFinished(int code) {
        // The code goes through the wrapper, so reported is set before finish() leads to
        // onDestroy.
        callback.onPayFinished(code);
        finish();
    }

    private void loadPayInfo() {
        PayInfoRequest request = new PayInfoRequest();
        request.setApp_key(PPayCenter.getAppKey());
        request.setAd_id(MetaUtils.getQdCode(this));
        request.setImei(PPayCenter.getImei());
        request.setUid(accountBean.getUid() + "");
        request.setToken(accountBean.getToken());
        request.setPay_rmb(getRmb());
        // The loading dialog covers the request, and each callback branch hides it first.
        showLoding();
        RPCClient.getPayInfo(request, new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                dismissLoding();
                // The reply can arrive after the screen has closed; nothing is shown then, and the
                // same check guards every callback below.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                PayInfoResult info = null;
                try {
                    // The cast is unchecked; a reply of another type throws here, is caught, and
                    // leaves info null.
                    CommonResponse<PayInfoResult> response = (CommonResponse<PayInfoResult>) o;
                    // Picker data is used only with error 0, data present and is_success; anything
                    // else shows the result dialog with 5001.
                    if (response != null && response.getError() == 0 && response.getData() != null
                            && response.getData().isIs_success()) {
                        info = response.getData().getInfo();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (info == null) {
                    showResult(5001, "");
                } else {
                    showPicker(info);
                }
            }

            @Override
            public void onFailed(Exception e) {
                dismissLoding();
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                ToastUtils.getInstance(PaayActivity.this).showToastSystem("连接服务器失败");
                showResult(5001, "");
            }
        });
    }

    /**
     * A picker page in ad.pay_html goes to PapapayFragment2, which pays from its own button;
     * otherwise PapapayFragment with this screen's pay button. A retained picker is reused.
     */
    private void showPicker(PayInfoResult info) {
        AdInfo ad = info.getAd();
        boolean page = ad != null && StringUtils.isNotEmpty(ad.getPay_html());
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(TAG_PICKER);
        // A new picker replaces the old one when there is none or its kind does not fit, e.g. a
        // kept PapapayFragment while the reply now carries a pay_html page.
        if (fragment == null || (page != (fragment instanceof PapapayFragment2))) {
            fragment = page ? new PapapayFragment2() : new PapapayFragment();
            fm.beginTransaction().replace(R.id.payFragment, fragment, TAG_PICKER).commitNowAllowingStateLoss();
        }
        // setCouponData needs the fragment's views, which exist once the transaction ran.
        if (page) {
            ((PapapayFragment2) fragment).setCouponData(info.getCoupons(), info.getWallet(), info.isIs_mix_pay(), ad);
            payButn.setVisibility(View.GONE);
        } else {
            ((PapapayFragment) fragment).setCouponData(info.getCoupons(), info.getWallet(), info.isIs_mix_pay(), ad);
            payButn.setVisibility(View.VISIBLE);
        }
    }

    private void startPay() {
        // While an order is in flight or a result is shown, further taps from either pay button
        // are ignored.
        if (paying) {
            return;
        }
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_PICKER);
        final String payType;
        final boolean couponPay;
        final String cardID;
        if (fragment instanceof PapapayFragment) {
            PapapayFragment picker = (PapapayFragment) fragment;
            payType = picker.getPayType();
            couponPay = picker.getCouponPay();
            cardID = picker.getCardID();
        } else if (fragment instanceof PapapayFragment2) {
            PapapayFragment2 picker = (PapapayFragment2) fragment;
            payType = picker.getPayType();
            couponPay = picker.getCouponPay();
            cardID = picker.getCardID();
        } else {
            // No picker yet, because pay info is still loading, so nothing happens.
            return;
        }
        // The picker has already told the user to choose.
        if (StringUtils.isEmpty(payType)) {
            return;
        }
        // The order is placed only if the user allows it; declining leaves paying false, so they
        // can try again.
        DialogUtils.createPapapayDialog(this, new PayPermissInterface() {
            @Override
            public void alowPay(boolean alow) {
                if (alow) {
                    placeOrder(payType, couponPay, cardID);
                }
            }
        }).show();
    }

    private void placeOrder(String payType, boolean couponPay, String cardID) {
        PapaPayRequest request = new PapaPayRequest();
        request.setApp_key(PPayCenter.getAppKey());
        request.setAd_id(MetaUtils.getQdCode(this));
        request.setImei(PPayCenter.getImei());
        request.setUid(accountBean.getUid() + "");
        request.setToken(accountBean.getToken());
        request.setOpenuid(arg.PA_OPEN_UID + "");
        request.setPay_rmb(getRmb());
        request.setPay_type(payType);
        request.setIs_coupon(couponPay ? "1" : "0");
        // A null coupon id is sent as an empty list.
        request.setCoupon_ids(cardID == null ? "" : cardID);
        request.setApp_order_id(arg.APP_ORDER_ID);
        request.setApp_name(arg.APP_NAME);
        request.setApp_user_id(arg.APP_USER_ID);
        request.setApp_user_name(arg.APP_USER_NAME);
        request.setApp_callback_url(arg.NOTIFY_URI);
        request.setProduct_id(arg.PRODUCT_ID);
        request.setProduct_name(arg.PRODUCT_NAME);
        request.setApp_extra1(arg.APP_EXT1);
        request.setApp_extra2(arg.APP_EXT2);
        // Server and district packed as in the H5 order.
        int sid = 100000000;
        if (arg.APP_SERVER > 0) {
            sid = sid + arg.APP_SERVER;
        }
        if (arg.APP_DISTRICT > 0) {
            sid = sid + arg.APP_DISTRICT * 10000;
        }
        request.setSid(sid + "");
        // Set before the request, so taps and back presses during it are ignored.
        paying = true;
        showLoding();
        RPCClient.papaPay(request, new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                dismissLoding();
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                CommonResponse<PapaPayResult> response = null;
                try {
                    response = (CommonResponse<PapaPayResult>) o;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A missing, malformed or failed reply ends in the result dialog with 5001.
                if (response == null || response.getError() != 0 || response.getData() == null) {
                    showResult(5001, "");
                    return;
                }
                PapaPayResult result = response.getData().getInfo();
                if (!response.getData().isIs_success()) {
                    // Refused, e.g. the balance is too low: recharge or pick another way.
                    paying = false;
                    String msg = result == null ? "" : result.getError_msg();
                    if (StringUtils.isEmpty(msg)) {
                        msg = "余额不足，请充值或更换支付方式";
                    }
                    DialogUtils.createPapapayErrorDialog(PaayActivity.this, msg).show();
                    return;
                }
                // is_success with no info gives 5001. pay_status 1 gives 5000, and any other
                // status gives 5003 with the order id.
                if (result == null) {
                    showResult(5001, "");
                } else if (result.getPay_status() != 1) {
                    showResult(5003, result.getOrder_id());
                } else {
                    showResult(5000, result.getOrder_id());
                }
            }

            @Override
            public void onFailed(Exception e) {
                dismissLoding();
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                ToastUtils.getInstance(PaayActivity.this).showToastSystem("连接服务器失败");
                showResult(5001, "");
            }
        });
    }

    /**
     * Every button of the result dialog reports the status and closes this screen.
     */
    private void showResult(int status, String orderID) {
        // Keeps paying set, so the pay button and back do nothing under the result dialog; the
        // dialog reports through the wrapper, which sets reported.
        paying = true;
        DialogUtils.createConfirmExitDialog(this, callback, status, orderID, getRmb(), this, "0", null).show();
    }

    /**
     * "放弃" reports 5001 to the game itself and closes; the other button stays.
     */
    private void confirmExit() {
        // While a request or the result dialog is open, the close button and back do nothing.
        if (paying) {
            return;
        }
        // This dialog reports 5001 itself rather than through the wrapper, so its report does not
        // set reported.
        Dialog dialog = DialogUtils.createConfirmExitDialog(this, 5001);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // If the screen is finishing, the dialog's 5001 was already sent and onDestroy
                // must not send a second one; if the user stayed, reported keeps its value.
                reported = reported || isFinishing();
            }
        });
        dialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press counts; repeats from a held key go to default handling. Returning
        // true consumes the press, so back never closes the screen directly.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showLoding() {
        if (lodingDialog == null) {
            lodingDialog = DialogUtils.createLoadingDialog(this, "");
            // Not cancelable, so back cannot hide it during a request.
            lodingDialog.setCancelable(false);
        }
        lodingDialog.show();
    }

    private void dismissLoding() {
        // Does nothing when the dialog was never created or is already hidden; onDestroy calls it
        // so the dialog is not left on a destroyed window.
        if (lodingDialog != null && lodingDialog.isShowing()) {
            lodingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        dismissLoding();
        // Closed by the picker page (go_game, token failure) or otherwise without a result.
        if (isFinishing() && !reported) {
            callback.onPayFinished(5001);
        }
        // The icon returns only for a logged-in session and when the result dialog did not hand it
        // to another SDK page.
        if (isFinishing() && !notStartFloatService && PPayCenter.loginSuccess) {
            startService(new Intent(this, FloatWindowService.class));
        }
        super.onDestroy();
    }
}
