/*
 * Shows a modal notice in one of two modes chosen by the "showType" intent extra. With 0 it asks
 * the user to open this app's system settings page. When they confirm, or come back from that
 * page, it hands the serialized LoginResult extra to the login callback from PPayCenter and
 * closes. With any other value it shows the pay-finish layout and logs in again with the locally
 * stored account on every resume, closing itself when the returned rule lets mode 1 (play) or mode
 * 2 (pay) go on. The rule stored with the account also supplies the title, message and
 * guide-button texts and links for modes 1 and 2.
 */
package com.calrarex.pay.pa.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrarex.pay.R;
import com.calrarex.pay.callback.PPLoginCallBack;
import com.calrarex.pay.core.IntentUtil;
import com.calrarex.pay.core.JsonMapper;
import com.calrarex.pay.core.MetaUtils;
import com.calrarex.pay.core.NetWorkUtils;
import com.calrarex.pay.core.PrefUtil;
import com.calrarex.pay.core.StringUtils;
import com.calrarex.pay.pa.business.LoginResult;
import com.calrarex.pay.pa.business.PPayCenter;
import com.calrarex.pay.pa.business.StatFactory;
import com.calrarex.pay.pa.dto.AccountBean;
import com.calrarex.pay.pa.dto.AccountCommonResponse;
import com.calrarex.pay.pa.dto.AccountUtil;
import com.calrarex.pay.pa.dto.BuoyBean;
import com.calrarex.pay.pa.dto.LoginRequest;
import com.calrarex.pay.pa.dto.LoginResponse;
import com.calrarex.pay.pa.dto.LoginRuleBean;
import com.calrarex.pay.pa.dto.TouristLoginRequest;
import com.calrarex.pay.pa.dto.UserInfo;
import com.calrarex.pay.pa.http.HttpCallback;
import com.calrarex.pay.pa.http.RPCClient;
import com.ss.android.common.applog.AppLog;

public class PANoticeDialogActivity extends Activity {
    /**
     * Mode taken from the intent: 0 for the settings notice, 1 for play, 2 for pay; login() and
     * updateUI() branch on it after onCreate has set it.
     */
    private int showType = 0;
    private PPLoginCallBack callBack;
    private LoginResult papaResult;
    Context context;
    /**
     * Static, so other classes can read it; it is refreshed from MetaUtils in each onCreate, and
     * only a non-empty array lets the account login report the user id to AppLog.
     */
    public static String todayAid[];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        todayAid = MetaUtils.getTodayAid(context);
        showType = getIntent().getIntExtra("showType", 0);
        if (showType == 0) {
            setContentView(R.layout.papasdk_papa_dialog_showpopnotice_dialog);
            // Only modes 0 and 1 read the result and the callback; in mode 2 both stay null, and
            // the mode 2 branches never call the callback.
            papaResult = (LoginResult) getIntent().getSerializableExtra("papaResult");
            callBack = PPayCenter.getLoginCallBack();
            Button hasSetingBtn = (Button) findViewById(R.id.hasSetingBtn);
            Button settingBtn = (Button) findViewById(R.id.settingBtn);
            // Confirming without opening settings still completes the login; finish() sits in
            // finally so the dialog closes even if the callback throws.
            hasSetingBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        callBack.onLoginFinish(papaResult);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        finish();
                    }
                }
            });
            settingBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatFactory.goSetting(v.getContext());
                    Uri packageURI = Uri.parse("package:" + getPackageName());
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                    // Request code 10001 is matched in onActivityResult, which completes the login
                    // once the user returns from the settings page.
                    startActivityForResult(intent, 10001);
                }
            });
        } else {
            setContentView(R.layout.papasdk_pay_finish_dialog);
            if (showType == 1) {
                papaResult = (LoginResult) getIntent().getSerializableExtra("papaResult");
                callBack = PPayCenter.getLoginCallBack();
            }
        }
    }


    /**
     * Logs in again with the given stored account, choosing the guest or the account request by
     * the account name. It returns before sending anything when no network is connected, and
     * onFailed does nothing, so in both cases the dialog stays open until a later onResume
     * retries.
     */
    private void login(final AccountBean accountBean) {
        // Accounts whose name contains "游客" (guest) use the tourist endpoint with registration
        // type "4"; the password is sent but the account name is not.
        if (accountBean.getAccount().contains("游客")) {

            TouristLoginRequest request = new TouristLoginRequest();
            request.setApp_key(PPayCenter.getAppKey());
            request.setAd_id(MetaUtils.getQdCode(context));
            request.setDevice_type(PPayCenter.getVendor());
            request.setNetwork_type(PPayCenter.getCurrentNetType(context) + "");
            request.setPassword(accountBean.getPass());
            request.setReg_type("4");
            request.setMac(PPayCenter.getMac());
            request.setImei(PPayCenter.getImei());

            if (!NetWorkUtils.isNetworkConnected(context)) {
                return;
            }
            long s = System.currentTimeMillis();
            StringUtils.printLog(RPCClient.isDebug, "xx", "time8  " + s);

            RPCClient.touristLogin(request, new HttpCallback() {
                @Override
                public void onSuccess(Object o) {
                    long s = System.currentTimeMillis();
                    StringUtils.printLog(RPCClient.isDebug, "xx", "time7  " + s);
                    try {
                        AccountCommonResponse<LoginResponse> data = (AccountCommonResponse<LoginResponse>) o;
                        // Any exception here, such as a response of another type or missing data,
                        // is caught and printed, and the dialog stays open.
                        if (data.getError() == 0 && data.getData().isIs_success()) {
                            UserInfo userinfo = data.getData().getUser_info();
                            if (userinfo != null) {
                                if (todayAid != null && todayAid.length != 0) {
                                }
                                userinfo.setPassword(accountBean.getPass());
                                AccountUtil.getInstance(context).saveAccountData(userinfo.getAccountBean());
                                BuoyBean buoyBean = userinfo.getBuoy();
                                // Only the guest path stores the buoy settings; it neither reports
                                // a user id nor writes the account to the sd card.
                                PrefUtil.getInstance(context).setBuoy(buoyBean);
                                LoginRuleBean loginRuleBean = userinfo.getRule();
                                if (loginRuleBean != null) {
                                    // Only a rule value of 2 closes the dialog: in mode 1
                                    // play_game is checked and the login callback runs first, in
                                    // mode 2 pay_game is checked and the dialog just closes. Any
                                    // other value keeps the guide from updateUI() on screen.
                                    if (showType == 1) {
                                        if (loginRuleBean.getPlay_game() == 2) {
                                            callBack.onLoginFinish(papaResult);
                                            finish();
                                        }
                                    } else if (showType == 2) {
                                        if (loginRuleBean.getPay_game() == 2) {
                                            finish();
                                        }
                                    }
                                }
                            }
                            // Saved as the last account even when the response carried no user
                            // info.
                            PrefUtil.getInstance(context).setLastAccount(accountBean);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(Exception e) {
                }
            });
        } else {

            // Named accounts send their account name and password through the regular login
            // endpoint.
            LoginRequest request = new LoginRequest();
            request.setAccount(accountBean.getAccount());
            request.setAd_id(MetaUtils.getQdCode(context));
            request.setPassword(accountBean.getPass());
            request.setAppKey(PPayCenter.getAppKey());
            request.setImei(PPayCenter.getImei());
            request.setMac(PPayCenter.getMac());
            if (!NetWorkUtils.isNetworkConnected(context)) {
                return;
            }
            RPCClient.login(request, new HttpCallback() {
                @Override
                public void onSuccess(Object o) {
                    try {
                        AccountCommonResponse<LoginResponse> data = (AccountCommonResponse<LoginResponse>) o;
                        if (data.getError() == 0 && data.getData().isIs_success()) {
                            UserInfo userinfo = data.getData().getUser_info();
                            if (userinfo != null) {
                                // The user id goes to AppLog only when MetaUtils returned a
                                // non-empty array in onCreate.
                                if (todayAid != null && todayAid.length != 0) {
                                    // 设置user id
                                    AppLog.setUserUniqueID(userinfo.getUid());
                                }
                                userinfo.setPassword(accountBean.getPass());
                                AccountUtil.getInstance(context).saveAccountData(userinfo.getAccountBean());
                                LoginRuleBean loginRuleBean = userinfo.getRule();
                                if (loginRuleBean != null) {
                                    if (showType == 1) {
                                        if (loginRuleBean.getPlay_game() == 2) {
                                            callBack.onLoginFinish(papaResult);
                                            finish();
                                        }
                                    } else if (showType == 2) {
                                        if (loginRuleBean.getPay_game() == 2) {
                                            finish();
                                        }
                                    }
                                }
                            }
                            PrefUtil.getInstance(context).setLastAccount(accountBean);
                            // Unlike the guest path, a named account is also written to the sd
                            // card copy, and its forum id, when present, is stored in
                            // PALoginActivity.
                            AccountUtil.getInstance(context).setAccountToSdcard(accountBean);

                            if (data.getData().getUser_info() != null && !TextUtils.isEmpty(data.getData().getUser_info().getBbs_id())) {
                                // 保存论坛id
                                PALoginActivity.bbs_id = data.getData().getUser_info().getBbs_id();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(Exception e) {
                }
            });
        }
    }


    /**
     * Fills the pay-finish layout from the rule JSON saved with the stored account. Mode 1 hides
     * the bind button and points the guide button at the play guide link; mode 2 turns the bind
     * button into a close button and points the guide button at the pay guide link. With no stored
     * account, an empty rule or a rule that fails to parse, the layout keeps its own texts.
     */
    private void updateUI() {
        LinearLayout noPhoneNotice = (LinearLayout) findViewById(R.id.noPhoneNotice);
        noPhoneNotice.setVisibility(View.GONE);
        TextView message = (TextView) findViewById(R.id.message);
        TextView title = (TextView) findViewById(R.id.title);
        Button bindPhone = (Button) findViewById(R.id.bindPhone);
        Button backGame = (Button) findViewById(R.id.backGame);
        AccountBean accountBean = AccountUtil.getInstance(PANoticeDialogActivity.this)
                .getAccountData();

        if (accountBean != null && StringUtils.isNotEmpty(accountBean.getRule())) {
            final LoginRuleBean loginRuleBean = JsonMapper.getInstance().fromJson(accountBean.getRule(), LoginRuleBean.class);
            if (loginRuleBean != null) {
                if (showType == 1) {
                    bindPhone.setVisibility(View.GONE);
                    backGame.setText(loginRuleBean.getPlay_guide_btn_copywriting());
                    message.setText(loginRuleBean.getPlay_guide_content());
                    title.setText(loginRuleBean.getPlay_guide_title());

                    // The guide button only opens the link and does not close the dialog; coming
                    // back triggers onResume, which repeats the login check.
                    backGame.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            IntentUtil.getInstance(context).start(context, loginRuleBean.getPlay_guide_url());
                        }
                    });
                } else if (showType == 2) {
                    // "返回游戏" reads "back to game"; in mode 2 this button closes the dialog without
                    // calling any callback.
                    bindPhone.setText("返回游戏");
                    bindPhone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    });
                    backGame.setText(loginRuleBean.getPay_guide_btn_copywriting());
                    message.setText(loginRuleBean.getPay_guide_content());
                    title.setText(loginRuleBean.getPay_guide_title());

                    backGame.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            IntentUtil.getInstance(context).start(context, loginRuleBean.getPay_guide_url());
                        }
                    });
                }
            }
        }


    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from a guide link, so the login check repeats
        // until the rule allows closing; mode 0 skips it entirely.
        if (showType != 0) {
            AccountBean bean = AccountUtil.getInstance(context).getAccountData();
            if (bean != null) {
                login(bean);
            }
            updateUI();
        }
    }

    /**
     * Back presses are ignored, so the dialog closes only through its buttons, the settings return
     * or a passing login check.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the settings request from mode 0 completes the login here; whatever result the
        // settings screen gives, the callback runs and the dialog closes.
        if (showType == 0 && requestCode == 10001) {
            try {
                callBack.onLoginFinish(papaResult);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                finish();
            }
        }
    }
}
