/*
 * Runs the whole sign-in flow inside one activity: choosing a login type, account and password
 * login, guest login, phone login with a dynamic password, quick registration, password reset,
 * account recovery and phone binding. Screens change in two ways. Full-screen choosers call
 * setContentView directly. All other screens are inflated into mainLayout, which only works after
 * addFirst (or addThirdType) has installed the frame layout and set mainLayout, titleText and
 * inflater. Each start* method sends one RPCClient request while loadingDialog is showing; on
 * success it either moves to the next screen or calls startGame, which saves the account, starts
 * FloatWindowService and hands a LoginResult to the PPLoginCallBack. The account history map, the
 * list of names and the two drop-down adapters are shared state that addAccount and dellAccount
 * keep in step.
 */
package com.calrarex.pay.pa.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrarex.pay.R;
import com.calrarex.pay.callback.PPLoginCallBack;
import com.calrarex.pay.core.DialogUtils;
import com.calrarex.pay.core.ImageLoader;
import com.calrarex.pay.core.IntentUtil;
import com.calrarex.pay.core.MetaUtils;
import com.calrarex.pay.core.PapaCore;
import com.calrarex.pay.core.PrefUtil;
import com.calrarex.pay.core.StringUtils;
import com.calrarex.pay.core.ToastUtils;
import com.calrarex.pay.pa.Utile.AdUtil;
import com.calrarex.pay.pa.Utile.LogUtil_;
import com.calrarex.pay.pa.business.LoginResult;
import com.calrarex.pay.pa.business.PPayCenter;
import com.calrarex.pay.pa.business.StatFactory;
import com.calrarex.pay.pa.dto.AccountBean;
import com.calrarex.pay.pa.dto.AccountCommonResponse;
import com.calrarex.pay.pa.dto.AccountUtil;
import com.calrarex.pay.pa.dto.BindMobileRequest;
import com.calrarex.pay.pa.dto.BuoyBean;
import com.calrarex.pay.pa.dto.CheckIdentityRequest;
import com.calrarex.pay.pa.dto.DynamicPassRequest;
import com.calrarex.pay.pa.dto.FindAccountByMobileRequest;
import com.calrarex.pay.pa.dto.FindAccountByiemiRequest;
import com.calrarex.pay.pa.dto.FindAccountResponse;
import com.calrarex.pay.pa.dto.GetCodeByMobileRequest;
import com.calrarex.pay.pa.dto.GetSdkMainRequest;
import com.calrarex.pay.pa.dto.GetSdkMainResponse;
import com.calrarex.pay.pa.dto.GetVerificationCodeRequest;
import com.calrarex.pay.pa.dto.InquiryAccountRequest;
import com.calrarex.pay.pa.dto.InquiryAccountResponse;
import com.calrarex.pay.pa.dto.LoginRequest;
import com.calrarex.pay.pa.dto.LoginResponse;
import com.calrarex.pay.pa.dto.LoginRuleBean;
import com.calrarex.pay.pa.dto.MobileLoginRequest;
import com.calrarex.pay.pa.dto.MobileRegisterRequest;
import com.calrarex.pay.pa.dto.Msg;
import com.calrarex.pay.pa.dto.RegisterInstantRequest;
import com.calrarex.pay.pa.dto.RegisterInstantResponse;
import com.calrarex.pay.pa.dto.ResetPasswordRequest;
import com.calrarex.pay.pa.dto.ResourceIconResponse;
import com.calrarex.pay.pa.dto.ShowMsgRequest;
import com.calrarex.pay.pa.dto.ShowMsgResponse;
import com.calrarex.pay.pa.dto.SiteMessageRequest;
import com.calrarex.pay.pa.dto.ThirdRegisterInstantRequest;
import com.calrarex.pay.pa.dto.TouristLoginRequest;
import com.calrarex.pay.pa.dto.UserInfo;
import com.calrarex.pay.pa.dto.VerifyCodeRequest;
import com.calrarex.pay.pa.dto.VerifyCodeResponse;
import com.calrarex.pay.pa.http.HttpCallback;
import com.calrarex.pay.pa.http.RPCClient;
import com.calrarex.pay.pa.service.FloatWindowService;
import com.ss.android.common.lib.EventUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Implements OnClickListener so that several screens can register the activity itself as one
 * shared handler for their phone, quick-register, account-login and back buttons; onClick near the
 * end of the class sends each view id to the screen it opens.
 */
public class PALoginActivity extends Activity implements OnClickListener {

    /**
     * Set to this activity in onCreate and used as the Context in every callback and helper call,
     * including the network callbacks, which touch views and so assume they are delivered on the
     * main thread.
     */
    private Context context;
    /**
     * Set to true only when a guest login succeeds in startTouristLogin.
     */
    private boolean isTourists = false;
    /**
     * Filled from MetaUtils in onCreate; startGame fires the registration event only when this
     * array is non-null and has at least one element.
     */
    public static String[] todayAid;
    private LayoutInflater inflater;
    /**
     * Read once from PPayCenter in onCreate; every finishing route (success, cancel and the
     * message tip screens) reports its LoginResult through this callback.
     */
    private PPLoginCallBack callBack;
    /**
     * Adapter for the drop-down on the account login screen; rebuilt every time addLoginMainView
     * runs, and notified by addAccount and dellAccount.
     */
    private AccountListSpinnerAdapter loginAccountAdapter;
    /**
     * Adapter for the drop-down on the change-account screen; rebuilt by addChangeAccountStepOne
     * and notified by dellAccount.
     */
    private AccountListSpinnerAdapter changeAccountAdapter;
    /**
     * Saved login history keyed by account name; it is reloaded from PrefUtil by most screens,
     * then changed and written back by addAccount, dellAccount and the login callbacks, so a fresh
     * read from PrefUtil is always taken as the source of truth.
     */
    private Map<String, AccountBean> accountBeanMap;
    /**
     * Names shown in the drop-down. Both spinner adapters read this outer field directly, so
     * assigning a new list here (or in the filter) changes what they display.
     */
    private ArrayList<String> list;

    /**
     * Tracks whether the drop-down is open so that the arrow button can toggle it; reset when a
     * screen is built and when an item is picked, because picking an item closes the list.
     */
    private boolean isdropDown;
    /**
     * Static and public, so it outlives this activity instance; overwritten by every successful
     * login that returns a non-empty bbs id.
     */
    public static String bbs_id;
    /**
     * Set once by the static initializer below; stays false when the system property cannot be
     * read.
     */
    private static boolean sIsMiui;

    /**
     * Container that all frame-layout screens are inflated into. After a full-screen
     * setContentView it still refers to the old, detached frame, which is why the choosers call
     * addFirst before opening one of these screens.
     */
    private FrameLayout mainLayout;

    /**
     * Last account used, from PrefUtil; addLoginMainView prefills from it first, and
     * addChangeAccountStepOne reloads it and then clears it.
     */
    private AccountBean accountlast;
    /**
     * Account backup read through AccountUtil; used when there is no last account, both for
     * prefilling and to decide in onCreate which screen opens.
     */
    private AccountBean accountSdcard;
    public static String[] mGuang;
    /**
     * Static flag for the unread-message dot; startGame and showFinalLoginTip set it from unread
     * counts and from PrefUtil.isShowUnreadIcon.
     */
    public static boolean showMsgPoint;
    /**
     * Arrow that opens the account drop-down; shown or hidden depending on whether any saved
     * accounts exist.
     */
    private ImageView moreUser;
    private TextView titleText;

    /**
     * True when the activity was started with the intentToBindPhone extra; it sends addFirst to
     * the bind-phone screen and stops onBackPressed from reporting a cancel.
     */
    private boolean intentTo;
    /**
     * Brand icon at the top of the frame layout; filled from the server icon response when there
     * is one, else from the packaged drawable.
     */
    private ImageView imageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The requested orientation follows PPayCenter.screenType: 1 gives sensor portrait, 2
        // gives sensor landscape, and any other value leaves the orientation unchanged.
        super.onCreate(savedInstanceState);
        if (PPayCenter.screenType == 1) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else if (PPayCenter.screenType == 2) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        context = this;
        // Both saved accounts are read before any screen is built, because addLoginMainView reads
        // these fields to prefill its inputs.
        accountlast = PrefUtil.getInstance(context).getLastAccount();
        accountSdcard = AccountUtil.getInstance(context).getAccountFromeSdcard();
        callBack = PPayCenter.getLoginCallBack();
        // One loading dialog is created here and shown and dismissed by every network request in
        // the class; it must exist before any start* method runs.
        loadingDialog = DialogUtils.createLoadingDialog(context, "");
        todayAid = MetaUtils.getTodayAid(context);
        accountBeanMap = PrefUtil.getInstance(context).getAllAccountHistory();
        // With no history, a backup account opens the login screen prefilled with its name, and
        // having neither opens the login-type chooser. With any history the change-account screen
        // opens instead.
        if (accountBeanMap == null || accountBeanMap.size() == 0) {
            if (accountSdcard != null) {
                // addFirst has to come first: it installs the frame layout and sets mainLayout,
                // titleText and inflater, which the next call needs. It also adds a login view of
                // its own, which the next call clears.
                addFirst();
                addLoginMainView(accountSdcard.getAccount());
            } else {
                addTouristLoginMainView();
            }
        } else {
            addFirst();
            addChangeAccountStepOne();
        }
        // Sends the SDK start statistic once per creation, whichever screen was chosen.
        RPCClient.statisticStartSDK(context);
    }

    /**
     * Full-screen chooser: txt_1 starts a guest login, txt_2 opens phone login, txt_3 opens
     * account login, and txt_4 (shown only when the server enables it) opens third-party login.
     * Because it calls setContentView, mainLayout is left pointing at a detached view until
     * addFirst runs again.
     */
    private void addTouristLoginMainView() {
        setContentView(R.layout.papasdk_login_type_select);
        TextView agreement = (TextView) findViewById(R.id.agreement);
        agreement.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goagreementWeb();
            }
        });
        ImageView txt_2 = (ImageView) findViewById(R.id.txt_2);
        ImageView txt_3 = (ImageView) findViewById(R.id.txt_3);
        ImageView txt_1 = (ImageView) findViewById(R.id.txt_1);
        // Kept in a field rather than a local so that initThirdLogin, called at the end, can set
        // its visibility and listener.
        txt_4 = (ImageView) findViewById(R.id.txt_4);

        ImageView titleIcon = (ImageView) findViewById(R.id.titleIcon);
        // No icon response from the server means the packaged title drawable is used; otherwise
        // ImageLoader loads the brand logo with that drawable as the placeholder.
        ResourceIconResponse response = RPCClient.getIconResponce(context);
        if (response == null) {
            titleIcon.setImageDrawable(getResources().getDrawable(R.drawable.papasdk_login_first_title));
        } else {
            ImageLoader.loadAsBitmap(titleIcon, R.drawable.papasdk_login_first_title, response.getBrand_logo());
        }

        if (txt_1 != null) {
            txt_1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Debounce shared through the clickTime field: with a tap at 1000 ms and
                    // another at 1150 ms, the second is ignored because 150 is below 200. It stops
                    // a double tap from sending two guest-login requests.
                    if (System.currentTimeMillis() - clickTime < 200) {
                        return;
                    }
                    clickTime = System.currentTimeMillis();
                    StatFactory.clickFastGameIcon(context);
                    startTouristLogin();
                }
            });
        }
        if (txt_2 != null) {
            txt_2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (System.currentTimeMillis() - clickTime < 200) {
                        return;
                    }
                    clickTime = System.currentTimeMillis();
                    StatFactory.clickMobileIcon(context);
                    // The frame layout has to be reinstalled before addPhoneRegin, because the
                    // chooser screen replaced it and addPhoneRegin writes into mainLayout.
                    addFirst();
                    addPhoneRegin();
                }
            });
        }
        if (txt_3 != null) {
            txt_3.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    StatFactory.clickPapaIcon(context);
                    addFirst();
                    addLoginMainView(null);
                }
            });
        }
        // Must run after txt_4 has been looked up, since it reads the field.
        initThirdLogin();
    }

    /**
     * Shows the third-party entry txt_4 only when the saved buoy settings report
     * third_login_status 1; otherwise the visibility set in the layout stays. Any exception while
     * reading the buoy is only printed.
     */
    private void initThirdLogin() {
        BuoyBean buoyBean = PrefUtil.getInstance(PALoginActivity.this).getBuoy();
        try {
            if (buoyBean != null && buoyBean.getThird_login_status() == 1) {
                if (txt_4 != null) {
                    txt_4.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The listener is attached whether or not the icon was made visible.
        if (txt_4 != null) {
            txt_4.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    addThirdType();
                }
            });
        }
    }

    /**
     * Installs the frame-layout screen and fills the fields the frame-layout screens depend on
     * (mainLayout, titleText, imageView, inflater). It then opens either the bind-phone screen or
     * the plain login view, so callers that want another screen call their own add* method right
     * after this.
     */
    private void addFirst() {
        setContentView(R.layout.papasdk_papa_login_main);
        mainLayout = (FrameLayout) findViewById(R.id.mainLayout);
        titleText = (TextView) findViewById(R.id.titleText);
        imageView = (ImageView) findViewById(R.id.adview);
        inflater = LayoutInflater.from(PALoginActivity.this);

        // The bind-phone screen needs both the intentToBindPhone extra and saved account data,
        // because startFinishBind later takes its token and uid from that AccountBean; if either
        // is missing the login view is shown.
        intentTo = getIntent().getBooleanExtra("intentToBindPhone", false);
        AccountBean accountBean = AccountUtil.getInstance(PALoginActivity.this).getAccountData();
        if (intentTo && accountBean != null) {
            addBindPhone(accountBean);
        } else {
            addLoginMainView(null);
        }
        // Same icon fallback as the chooser screens, but for the right-hand brand logo in the
        // title bar.
        ResourceIconResponse response = RPCClient.getIconResponce(context);
        if (response == null) {
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.papasdk_papa_title_icon));
        } else {
            ImageLoader.loadAsBitmap(imageView, R.drawable.papasdk_papa_title_icon, response.getRight_brand_logo());
        }
    }

    /**
     * Works like addFirst but always opens the third-party login view, and ignores the bind-phone
     * extra.
     */
    private void addThirdType() {
        setContentView(R.layout.papasdk_papa_login_main);
        mainLayout = (FrameLayout) findViewById(R.id.mainLayout);
        titleText = (TextView) findViewById(R.id.titleText);
        imageView = (ImageView) findViewById(R.id.adview);
        inflater = LayoutInflater.from(PALoginActivity.this);
        addThirdLoginView();
        ResourceIconResponse response = RPCClient.getIconResponce(context);
        if (response == null) {
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.papasdk_papa_title_icon));
        } else {
            ImageLoader.loadAsBitmap(imageView, R.drawable.papasdk_papa_title_icon, response.getRight_brand_logo());
        }
    }

    /**
     * Third-party login screen; its only wired action is the phone-login button, which rebuilds
     * the frame and opens phone login.
     */
    private void addThirdLoginView() {
        mainLayout.removeAllViews();
        titleText.setText("第三方登录");
        View view = inflater.inflate(R.layout.papasdk_login_thrid_main_include, null);
        mainLayout.addView(view);
        View loginByPhoneNum = view.findViewById(R.id.loginByPhoneNum);
        loginByPhoneNum.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                addFirst();
                addPhoneRegin();
            }
        });
    }

    /**
     * Account and password login screen. usernameAccount, when not empty, overrides the prefilled
     * name, which startLogin uses to keep the typed account after a rejected login. It also builds
     * the drop-down of saved non-guest names and the back button that picks which chooser to
     * return to.
     */
    private void addLoginMainView(String usernameAccount) {
        mainLayout.removeAllViews();
        titleText.setText("账号登录");
        View view = inflater.inflate(R.layout.papasdk_login_main_include, null);
        final AutoCompleteTextView username = (AutoCompleteTextView) view.findViewById(R.id.username);
        final EditText passEdit = (EditText) view.findViewById(R.id.passEdit);
        TextView forgetPass = (TextView) view.findViewById(R.id.forgetPass);
        Button onekeyRegin = (Button) view.findViewById(R.id.onekeyRegin);
        Button login = (Button) view.findViewById(R.id.login);
        moreUser = (ImageView) view.findViewById(R.id.moreUser);
        ImageView phone = (ImageView) view.findViewById(R.id.phone);

        // Prefill order: the last account wins, and the backup account is only used when there is
        // no last account. Accounts whose type is 2 are never prefilled.
        if (accountlast != null) {
            if (accountlast.getAccount_type() != 2) {
                username.setText(accountlast.getAccount());
                passEdit.setText(accountlast.getPass());
            }
        } else {
            if (accountSdcard != null && accountSdcard.getAccount_type() != 2) {
                username.setText(accountSdcard.getAccount());
                passEdit.setText(accountSdcard.getPass());
            }
        }
        if (!TextUtils.isEmpty(usernameAccount)) {
            username.setText(usernameAccount);
        }

        username.setDropDownBackgroundResource(R.drawable.papasdk_spinner_back_drawable);
        username.setDropDownVerticalOffset(3);
        username.setDropDownHorizontalOffset(0);
        // A threshold of 1 lets the drop-down filter run after a single typed character; the
        // filter below returns every saved name anyway.
        username.setThreshold(1);

        forgetPass.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addForgetPass();
            }
        });

        onekeyRegin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                addOnekeyRegin();
            }
        });

        // Reset on every build so that the first arrow tap on a new screen always opens the list.
        isdropDown = false;
        moreUser.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isdropDown) {
                    username.showDropDown();
                    isdropDown = true;
                } else {
                    username.dismissDropDown();
                    isdropDown = false;
                }
            }
        });
        login.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil_.logVerbos("e--------");
                String name = username.getText().toString();
                String pass = passEdit.getText().toString();
                // Both fields must be non-empty before startLogin runs; the finer format rules are
                // only checked on the registration screen.
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pass)) {
                    startLogin(name, pass);
                } else {
                    ToastUtils.getInstance(PALoginActivity.this).showToastSystem("请正确填写账号、密码");
                }
            }
        });

        loginAccountAdapter = new AccountListSpinnerAdapter(this);
        accountBeanMap = PrefUtil.getInstance(context).getAllAccountHistory();
        list = new ArrayList<String>();
        // With no saved history an empty map is used, so later lookups and addAccount still have a
        // map to write into.
        if (accountBeanMap == null) {
            accountBeanMap = new HashMap<String, AccountBean>();
        } else {
            for (String key : accountBeanMap.keySet()) {
                // Tourist accounts are not offered in the drop-down
                if (!key.contains("游客")) {
                    String account = accountBeanMap.get(key).getAccount();
                    if (StringUtils.isNotEmpty(account)) {
                        // The same account can sit under more than one key, so names are
                        // de-duplicated; each name appears once in the drop-down.
                        if (!list.contains(account)) {
                            list.add(account);
                        }
                    }
                }
            }
        }
        loginAccountAdapter.notifyDataSetChanged();
        // The arrow is hidden when no non-guest name is listed, but the check just below shows it
        // again whenever the map holds any entry, so a history of guests only still shows the
        // arrow.
        if (list.size() == 0) {
            moreUser.setVisibility(View.GONE);
        } else {
            moreUser.setVisibility(View.VISIBLE);
        }

        username.setAdapter(loginAccountAdapter);
        if (accountBeanMap != null && accountBeanMap.size() != 0) {
            moreUser.setVisibility(View.VISIBLE);
        }

        // Position i is looked up in the same list field the adapter reads, so it matches the row
        // that was tapped; the map is then read by that name to fill both fields.
        username.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                isdropDown = false;
                username.setText(accountBeanMap.get(list.get(i)).getAccount());
                passEdit.setText(accountBeanMap.get(list.get(i)).getPass());
            }
        });
        phone.setOnClickListener(this);
        Button backlogin = (Button) view.findViewById(R.id.backlogin);
        backlogin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // History is re-read so that accounts added since the screen was built count. If
                // any key contains the guest marker, the second change-account chooser opens;
                // otherwise the first login-type chooser does.
                accountBeanMap = PrefUtil.getInstance(context).getAllAccountHistory();
                boolean hasTourist = false;
                if (accountBeanMap != null) {
                    for (String key : accountBeanMap.keySet()) {
                        if (key.contains("游客")) {
                            hasTourist = true;
                        }
                    }
                }
                if (hasTourist) {
                    addChangeAccountStepTwo();
                } else {
                    addTouristLoginMainView();
                }
            }
        });
        mainLayout.addView(view);
    }

    /**
     * State of the change-account screen: the chosen name, its stored password and, for phone
     * accounts, the mobile number and the saved phone code that the login button replays.
     */
    String changeName = "";
    String changePassword = "";
    String phoneNUmber = "";
    String phonecode = "";
    AutoCompleteTextView autoUsername;
    boolean isPhoneLogin = false;

    /**
     * Change-account screen shown at start-up when history exists. It preselects the last or
     * backup account and logs in with whatever credentials that account was saved with: phone
     * code, guest login or password.
     */
    private void addChangeAccountStepOne() {
        mainLayout.removeAllViews();
        titleText.setText("账号");
        View view = inflater.inflate(R.layout.papasdk_login_change_account, null);
        Button textView3 = (Button) view.findViewById(R.id.textView3);
        LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll_show);

        // The other-account button uses the same guest check as the login screen's back button to
        // decide which chooser to show.
        textView3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                accountBeanMap = PrefUtil.getInstance(context).getAllAccountHistory();
                boolean hasTourist = false;
                if (accountBeanMap != null) {
                    for (String key : accountBeanMap.keySet()) {
                        if (key.contains("游客")) {
                            hasTourist = true;
                        }
                    }
                }
                if (hasTourist) {
                    addChangeAccountStepTwo();
                } else {
                    addTouristLoginMainView();
                }
            }
        });

        autoUsername = (AutoCompleteTextView) view.findViewById(R.id.username);
        Button login = (Button) view.findViewById(R.id.login);
        moreUser = (ImageView) view.findViewById(R.id.moreUser);

        // Both saved accounts are re-read here because an earlier login or deletion may have
        // changed them since onCreate.
        accountlast = PrefUtil.getInstance(context).getLastAccount();
        accountSdcard = AccountUtil.getInstance(context).getAccountFromeSdcard();
        if (accountlast != null) {
            autoUsername.setText(accountlast.getAccount());
            changeName = accountlast.getAccount();
            changePassword = accountlast.getPass();
            isPhoneLogin = accountlast.isFromPhone();
            if (isPhoneLogin) {
                phoneNUmber = accountlast.getMobile();
                phonecode = accountlast.getPhoneCode();
            }
            // Clearing the last account after using it means a later addLoginMainView falls back
            // to the backup account for prefilling.
            accountlast = null;
        } else {
            if (accountSdcard != null) {
                autoUsername.setText(accountSdcard.getAccount());
                changeName = accountSdcard.getAccount();
                changePassword = accountSdcard.getPass();
                isPhoneLogin = accountSdcard.isFromPhone();
                if (isPhoneLogin) {
                    phoneNUmber = accountSdcard.getMobile();
                    phonecode = accountSdcard.getPhoneCode();
                }
                accountSdcard = null;
            }
        }

        autoUsername.setDropDownBackgroundResource(R.drawable.papasdk_spinner_back_drawable);
        autoUsername.setDropDownVerticalOffset(3);
        autoUsername.setDropDownHorizontalOffset(0);
        autoUsername.setThreshold(1);

        isdropDown = false;
        moreUser.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isdropDown) {
                    autoUsername.showDropDown();
                    isdropDown = true;
                } else {
                    autoUsername.dismissDropDown();
                    isdropDown = false;
                }
            }
        });

        // Unlike the login screen, this list keeps guest entries, so a guest account can be chosen
        // and logged in again from here.
        changeAccountAdapter = new AccountListSpinnerAdapter(this);
        accountBeanMap = PrefUtil.getInstance(context).getAllAccountHistory();
        list = new ArrayList<String>();
        if (accountBeanMap == null) {
            accountBeanMap = new HashMap<String, AccountBean>();
        } else {
            for (String key : accountBeanMap.keySet()) {
                String account = accountBeanMap.get(key).getAccount();
                if (StringUtils.isNotEmpty(account)) {
                    if (!list.contains(account)) {
                        list.add(account);
                    }
                }
            }
        }
        changeAccountAdapter.notifyDataSetChanged();
        if (list.size() == 0) {
            moreUser.setVisibility(View.GONE);
        } else {
            moreUser.setVisibility(View.VISIBLE);
        }
        autoUsername.setAdapter(changeAccountAdapter);
        // Login decision: a phone account replays the mobile login with its stored code, a name
        // with the guest marker triggers a fresh guest login, an empty stored password asks the
        // user to log in again, and otherwise a password login is sent.
        login.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - clickTime < 200) {
                    return;
                }
                clickTime = System.currentTimeMillis();
                if (isPhoneLogin) {
                    startPhoneLoginRegin(phoneNUmber, phonecode);
                } else {
                    // Guest accounts are recognised only by the marker inside the account name,
                    // the same test used when building the login-screen list.
                    if (changeName.contains("游客")) {
                        startTouristLogin();
                    } else {
                        if (StringUtils.isEmpty(changePassword)) {
                            ToastUtils.getInstance(context).showToastSystem("请重新登录");
                        } else {
                            startLogin(changeName, changePassword);
                        }
                    }
                }
            }
        });

        if (accountBeanMap != null && accountBeanMap.size() != 0) {
            moreUser.setVisibility(View.VISIBLE);
        }
        // Choosing an entry switches the screen to that account. An entry with no password but a
        // stored phone code is treated as a phone account; for example, an empty pass with a
        // non-empty code sets isPhoneLogin and loads its mobile and code.
        autoUsername.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                isdropDown = false;
                autoUsername.setText(accountBeanMap.get(list.get(i)).getAccount());
                changeName = accountBeanMap.get(list.get(i)).getAccount();
                changePassword = accountBeanMap.get(list.get(i)).getPass();

                if (StringUtils.isEmpty(changePassword) && StringUtils.isNotEmpty(accountBeanMap.get(list.get(i)).getPhoneCode())) {
                    isPhoneLogin = true;
                    phoneNUmber = accountBeanMap.get(list.get(i)).getMobile();
                    phonecode = accountBeanMap.get(list.get(i)).getPhoneCode();
                } else {
                    isPhoneLogin = false;
                }
            }
        });

        mainLayout.addView(view);
    }

    /**
     * Opens the user agreement page through IntentUtil's web screen; both choosers call this from
     * their agreement link.
     */
    private void goagreementWeb() {
        IntentUtil.getInstance(context).goShareWebActivity(context, "http://agreement.example/static/user_agreement/index.html");
    }

    /**
     * Second full-screen chooser, reached when history holds a guest account. It offers phone and
     * account login plus third party, and its back link returns to the change-account screen.
     */
    private void addChangeAccountStepTwo() {
        setContentView(R.layout.papasdk_login_change_account_2);
        TextView back = (TextView) findViewById(R.id.back);
        ImageView titleIcon = (ImageView) findViewById(R.id.titleIcon);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The frame layout is reinstalled before the change-account screen is built,
                // because this chooser replaced the content view.
                addFirst();
                addChangeAccountStepOne();
            }
        });
        TextView agreement = (TextView) findViewById(R.id.agreement);
        agreement.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goagreementWeb();
            }
        });

        ImageView txt_2 = (ImageView) findViewById(R.id.txt_2);
        ImageView txt_3 = (ImageView) findViewById(R.id.txt_3);
        txt_4 = (ImageView) findViewById(R.id.txt_4);
        ResourceIconResponse response = RPCClient.getIconResponce(context);
        if (response == null) {
            titleIcon.setImageDrawable(getResources().getDrawable(R.drawable.papasdk_login_first_title));
        } else {
            ImageLoader.loadAsBitmap(titleIcon, R.drawable.papasdk_login_first_title, response.getBrand_logo());
        }

        // One listener serves both icons and picks its action from the clicked view id; each
        // branch logs its own statistic and rebuilds the frame before opening its screen.
        View.OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.txt_2) {
                    StatFactory.clickMobileIcon(context);
                    addFirst();
                    addPhoneRegin();
                } else if (id == R.id.txt_3) {
                    StatFactory.clickPapaIcon(context);
                    addFirst();
                    addLoginMainView(null);
                }
            }
        };
        if (txt_2 != null) {
            txt_2.setOnClickListener(listener);
        }
        if (txt_3 != null) {
            txt_3.setOnClickListener(listener);
        }
        initThirdLogin();
    }

    /**
     * Deletes a saved account by name: it is taken out of the list and the history map, the map is
     * persisted, and both adapters are refreshed. The current selection is then re-chosen
     * according to what remains. Any exception along the way is printed and swallowed.
     */
    public void dellAccount(String account) {
        try {
            // An explicit iterator is used so that entries can be removed while looping without a
            // ConcurrentModificationException; every copy of the name is removed.
            Iterator<String> iterator = list.iterator();
            while (iterator.hasNext()) {
                String name = iterator.next();
                if (name.equals(account)) {
                    iterator.remove();
                }
            }
            accountBeanMap.remove(account);
            PrefUtil.getInstance(context).setAllAccountHistory(accountBeanMap);
            if (loginAccountAdapter != null) loginAccountAdapter.notifyDataSetChanged();
            if (changeAccountAdapter != null) changeAccountAdapter.notifyDataSetChanged();
            accountlast = PrefUtil.getInstance(context).getLastAccount();
            // When no names remain but exactly one map entry is left, that entry becomes the last
            // account only if its type is 2; break stops after that single entry.
            if (list.size() == 0 && accountBeanMap.size() == 1) {
                for (String key : accountBeanMap.keySet()) {
                    AccountBean accountBean = accountBeanMap.get(key);
                    if (accountBean.getAccount_type() == 2) {
                        PrefUtil.getInstance(context).setLastAccount(accountBean);
                    }
                    break;
                }
            } else if (list.size() == 0 && moreUser != null) {
                moreUser.setVisibility(View.GONE);
                addTouristLoginMainView();
                accountlast = null;
            } else {
                // Otherwise the first remaining name becomes the selection and the last account,
                // so the change-account login button uses its credentials.
                Iterator<String> iterator2 = list.iterator();
                String account2 = iterator2.next();
                AccountBean accountBean = accountBeanMap.get(account2);
                if (accountBean != null) {
                    if (autoUsername != null) autoUsername.setText(accountBean.getAccount());
                    changeName = accountBean.getAccount();
                    changePassword = accountBean.getPass();
                    PrefUtil.getInstance(context).setLastAccount(accountBean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a freshly logged-in account to the drop-down and the persisted history unless its name
     * is already listed; called from startGame after every successful login. It returns at once
     * when either the bean or the list field is null.
     */
    public void addAccount(AccountBean accountBean) {
        try {
            if (accountBean == null || list == null) {
                return;
            }
            if (!list.contains(accountBean.getAccount())) {
                // The size is checked before the add, so the arrow only becomes visible when at
                // least one other name was already listed.
                if (list.size() > 0 && moreUser != null) {
                    moreUser.setVisibility(View.VISIBLE);
                }
                // Accounts returned with no password take the one typed on the quick-register
                // screen, so a quick-registered account can later be logged in from the drop-down.
                if (StringUtils.isEmpty(accountBean.getPass())) {
                    accountBean.setPass(fastRegisterPass);
                }
                list.add(accountBean.getAccount());
                accountBeanMap.put(accountBean.getAccount(), accountBean);
                PrefUtil.getInstance(context).setAllAccountHistory(accountBeanMap);
                // Only the login-screen adapter is notified here; the change-account adapter picks
                // up the new entry the next time its screen is built.
                loginAccountAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Password typed on the quick-register screen, kept at click time so that addAccount can
     * attach it to the new account.
     */
    String fastRegisterPass = "";
    TextView verificationCodeGet;
    TextView verifyCode;

    /**
     * Quick-registration screen: the server proposes an account and password (registerGetaccount),
     * the user may edit them, and reginFinish validates and registers.
     */
    private void addOnekeyRegin() {
        mainLayout.removeAllViews();
        titleText.setText("快速游戏");
        View view = inflater.inflate(R.layout.papasdk_login_transport_register_include, null);
        final EditText accountEdit = (EditText) view.findViewById(R.id.accountEdit);
        final EditText passEdit = (EditText) view.findViewById(R.id.passEdit);
        Button reginFinish = (Button) view.findViewById(R.id.reginFinish);
        ImageView accountlogin = (ImageView) view.findViewById(R.id.accountlogin);
        TextView backlogin = (TextView) view.findViewById(R.id.backlogin);
        accountlogin.setOnClickListener(this);
        backlogin.setOnClickListener(this);
        reginFinish.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = accountEdit.getText().toString();
                String pass = passEdit.getText().toString();
                // Stored before validation, so even a rejected attempt replaces the previous
                // value.
                fastRegisterPass = pass;
                // An account of exactly eleven digits is refused before the other checks; for
                // example 13800000000 is rejected while 1380000000 (ten digits) goes on to
                // checkUsernameAccount.
                if ((account.length() == 11) && (account.matches("[0-9]+"))) {
                    ToastUtils.getInstance(context).showToastSystem("帐号不能为十一位纯数字");
                } else if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pass)) {
                    if (checkUsernameAccount(account, pass)) {
                        startOnekeyRegin(account, pass);
                    }
                } else {
                    ToastUtils.getInstance(context).showToastSystem("请正确填写账号、密码");
                }
            }
        });
        mainLayout.addView(view);
        // Called after the view is attached; the request fills the two fields when the server
        // answers.
        registerGetaccount(accountEdit, passEdit);
    }

    /**
     * First step of the password reset: request a code for a phone number, then verify it. The
     * same screen links to the account-recovery screens and an external appeal page.
     */
    private void addForgetPass() {
        mainLayout.removeAllViews();
        titleText.setText("找回密码");
        View view = inflater.inflate(R.layout.papasdk_login_find_password_step_1_include, null);
        final EditText phone = (EditText) view.findViewById(R.id.phone);
        final EditText verifyCode = (EditText) view.findViewById(R.id.verifyCode);
        verificationCodeGet = (TextView) view.findViewById(R.id.verificationCodeGet);
        Button verify = (Button) view.findViewById(R.id.verify);
        Button forgetAccount = (Button) view.findViewById(R.id.forgetAccount);
        TextView accountAppeal = (TextView) view.findViewById(R.id.accountAppeal);
        TextView backlogin = (TextView) view.findViewById(R.id.backlogin);
        verificationCodeGet.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While FindPassCodeCount is running, its label starts with the retry text, so
                // further taps return until onFinish restores the label.
                if (verificationCodeGet.getText().toString().contains("重新获取")) {
                    return;
                }
                if (TextUtils.isEmpty(phone.getText().toString())) {
                    ToastUtils.getInstance(context).showToastSystem("手机号为空");
                } else {
                    String phoneS = phone.getText().toString();
                    // Type 2 makes startGetCode start the thirty-second countdown on this button
                    // after a successful send.
                    startGetCode(phoneS, "2", null);
                }
            }
        });
        verify.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneS = phone.getText().toString();
                String verifyCodeS = verifyCode.getText().toString();
                if (!TextUtils.isEmpty(phoneS) && !TextUtils.isEmpty(verifyCodeS)) {
                    startVerify(phoneS, verifyCodeS);
                } else {
                    ToastUtils.getInstance(context).showToastSystem("手机号码、动态密码不能为空");
                }
            }
        });
        forgetAccount.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing the literal sdkx as the code asks for the accounts seen on this device;
                // the callback uses the same literal to pick the list title.
                startFindAccountBYImei(PPayCenter.getImei(), "sdkx");
            }
        });
        accountAppeal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("http://service.example/shensu.html");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        backlogin.setOnClickListener(this);
        mainLayout.addView(view);
    }

    /**
     * Second step of the password reset; keeps the verified code and phone so that startResetPass
     * can send them with the new password.
     */
    private void addFinishBackPass(final String verifyCode, final String phone) {
        mainLayout.removeAllViews();
        titleText.setText("找回密码");
        View view = inflater.inflate(R.layout.papasdk_login_find_password_step_2_include, null);
        final EditText newPass1 = (EditText) view.findViewById(R.id.newPass1);
        final EditText newPass2 = (EditText) view.findViewById(R.id.newPass2);
        Button finishResetPass = (Button) view.findViewById(R.id.finishResetPass);
        TextView backlogin = (TextView) view.findViewById(R.id.backlogin);
        finishResetPass.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String pass1 = newPass1.getText().toString();
                String pass2 = newPass2.getText().toString();
                if (StringUtils.isNotEmpty(pass1) && StringUtils.isNotEmpty(pass2)) {
                    // The length is checked before the two entries are compared, so a
                    // five-character password such as abc12 is refused even when both fields
                    // match.
                    if ((pass1.length() < 6) || (pass1.length() > 16)) {
                        ToastUtils.getInstance(context).showToastSystem("密码长度为6-16位");
                        return;
                    }
                    if (pass1.equals(pass2)) {
                        startResetPass(pass1, verifyCode, phone);
                    } else {
                        ToastUtils.getInstance(context).showToastSystem("密码输入不一致");
                    }
                } else {
                    ToastUtils.getInstance(context).showToastSystem("密码不能为空");
                }
            }
        });
        backlogin.setOnClickListener(this);
        mainLayout.addView(view);
    }

    /**
     * Time of the last accepted tap, shared by every debounced button; all debounce checks compare
     * against this one field.
     */
    long clickTime = 0;
    /**
     * Button on the phone recovery screen; kept in a field so that FindAccountCodeCount can update
     * its label.
     */
    TextView verityCodeButn;
    /**
     * Resend button of the bind-phone second step, updated by BindPhoneCodeCount.
     */
    TextView regetVerifyCode;

    Dialog loadingDialog;

    /**
     * Phone login screen: a dynamic password is requested for the number and then used as the
     * login password; an unknown number goes on to set a password.
     */
    private void addPhoneRegin() {
        mainLayout.removeAllViews();
        titleText.setText("手机登录(免注册)");
        View view = inflater.inflate(R.layout.papasdk_login_phone_login_include, null);
        final EditText phoneEdit = (EditText) view.findViewById(R.id.phoneEdit);
        final EditText passEdit = (EditText) view.findViewById(R.id.passEdit);
        // Stored in a field so that PhoneLoginPassCount can update this button's label during the
        // countdown.
        verifyCode = (TextView) view.findViewById(R.id.verifyCode);
        Button startGame = (Button) view.findViewById(R.id.startGame);
        Button backlogin = (Button) view.findViewById(R.id.backlogin);
        ImageView accountlogin = (ImageView) view.findViewById(R.id.accountlogin);
        accountlogin.setOnClickListener(this);
        backlogin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // This back button uses a 300 ms debounce window through the same clickTime field,
                // then chooses a chooser with the guest check.
                if (System.currentTimeMillis() - clickTime < 300) {
                    return;
                }
                clickTime = System.currentTimeMillis();
                accountBeanMap = PrefUtil.getInstance(context).getAllAccountHistory();
                boolean hasTourist = false;
                if (accountBeanMap != null) {
                    for (String key : accountBeanMap.keySet()) {
                        if (key.contains("游客")) {
                            hasTourist = true;
                        }
                    }
                }
                if (hasTourist) {
                    addChangeAccountStepTwo();
                } else {
                    addTouristLoginMainView();
                }
            }
        });
        startGame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StatFactory.clickEnterGameForMobile(context);
                String phone = phoneEdit.getText().toString();
                String pass = passEdit.getText().toString();
                if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(pass)) {
                    startPhoneLoginRegin(phone, pass);
                } else {
                    ToastUtils.getInstance(context).showToastSystem("手机号码、动态密码不能为空");
                }
            }
        });
        verifyCode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StatFactory.clickGetVerifyCodeIcon(context);
                String phone = phoneEdit.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.getInstance(context).showToastSystem("手机号码不能为空");
                } else {
                    // A running countdown (label starting with the retry text) blocks another
                    // dynamic-password request.
                    if (verifyCode.getText().toString().contains("重新获取")) {
                        return;
                    }
                    startGetPhonePass(phone);
                }
            }
        });
        mainLayout.addView(view);
    }

    /**
     * Screen shown when a phone login returns no uid; the user picks a password and the number,
     * code and password are sent to startPhoneLoginReginPassWord.
     */
    private void addPhoneReginFisrtSetPassword(final String phone, final String code) {
        mainLayout.removeAllViews();
        titleText.setText("手机登录(免注册)");
        View view = inflater.inflate(R.layout.papasdk_login_phone_login_include_password, null);
        TextView backlogin = (TextView) view.findViewById(R.id.backlogin);
        ImageView accountlogin = (ImageView) view.findViewById(R.id.accountlogin);
        final EditText passEdit = (EditText) view.findViewById(R.id.passEdit);
        accountlogin.setOnClickListener(this);
        backlogin.setOnClickListener(this);
        Button startGame = (Button) view.findViewById(R.id.startGame);
        startGame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                StatFactory.clickEnterGameForMobileInitPass(context);
                // The password is trimmed before both checks and before sending, so surrounding
                // spaces never count towards the 6 to 16 range.
                if (StringUtils.isNotEmpty(passEdit.getText().toString().trim())) {
                    if (passEdit.getText().toString().trim().length() >= 6 && passEdit.getText().toString().trim().length() <= 16) {
                        startPhoneLoginReginPassWord(phone, code, passEdit.getText().toString().trim());
                    } else {
                        ToastUtils.getInstance(context).showToastSystem("密码长度为6-16位");
                    }
                } else {
                    ToastUtils.getInstance(context).showToastSystem("密码不能为空");
                }
            }
        });
        mainLayout.addView(view);
    }

    /**
     * Shows the accounts returned by a recovery lookup, with a placeholder when none came back,
     * and buttons to switch to the IMEI or phone recovery screens.
     */
    private void addLocalAccount(FindAccountResponse response, String title) {
        mainLayout.removeAllViews();
        titleText.setText(title);
        View view = inflater.inflate(R.layout.papasdk_login_account_list_include, null);
        ListView listView = (ListView) view.findViewById(R.id.accountListview);
        LinearLayout no_data_lay = (LinearLayout) view.findViewById(R.id.no_data_lay);
        // A null response, a null user list or an empty one all show the no-data layout instead of
        // the list.
        if (response == null || response.getUser_info() == null || response.getUser_info().size() <= 0) {
            listView.setVisibility(View.GONE);
            no_data_lay.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            listView.setAdapter(new UserAdapter(response.getUser_info()));
        }
        TextView backlogin = (TextView) view.findViewById(R.id.backlogin);
        Button imei = (Button) view.findViewById(R.id.imei);
        Button phone = (Button) view.findViewById(R.id.phone);
        backlogin.setOnClickListener(this);
        imei.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addFindAccountByImei();
            }
        });
        phone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addFindAccountByPhone();
            }
        });
        mainLayout.addView(view);
    }

    /**
     * Recovery by phone: request a code (type 5), then look up the accounts bound to that number
     * with it.
     */
    private void addFindAccountByPhone() {
        mainLayout.removeAllViews();
        titleText.setText("手机找回账号");
        View view = inflater.inflate(R.layout.papasdk_login_phone_find_account_include, null);
        final EditText verifyCodeEdit = (EditText) view.findViewById(R.id.verifyCodeEdit);
        final EditText phoneEdit = (EditText) view.findViewById(R.id.phoneEdit);
        verityCodeButn = (TextView) view.findViewById(R.id.verityCodeButn);
        Button findAccount = (Button) view.findViewById(R.id.findAccount);
        Button imei = (Button) view.findViewById(R.id.imei);
        Button history = (Button) view.findViewById(R.id.history);
        TextView backlogin = (TextView) view.findViewById(R.id.backlogin);
        verityCodeButn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneS = phoneEdit.getText().toString();
                if (verityCodeButn.getText().toString().contains("重新获取")) {
                    return;
                }
                if (TextUtils.isEmpty(phoneS)) {
                    ToastUtils.getInstance(context).showToastSystem("手机号为空");
                } else {
                    // Type 5 is what makes startGetCodeByMobile start the countdown on
                    // verityCodeButn.
                    startGetCodeByMobile(phoneS, "5", null);
                }
            }
        });
        findAccount.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneS = phoneEdit.getText().toString();
                String verifyCodeS = verifyCodeEdit.getText().toString();
                if (!StringUtils.isEmpty(phoneS) && !StringUtils.isEmpty(verifyCodeS)) {
                    startFindAccountBYPhone(phoneS, verifyCodeS);
                } else {
                    ToastUtils.getInstance(context).showToastSystem("手机号码、动态密码不能为空");
                }
            }
        });
        history.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startFindAccountBYImei(PPayCenter.getImei(), "sdkx");
            }
        });
        imei.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addFindAccountByImei();
            }
        });
        backlogin.setOnClickListener(this);
        mainLayout.addView(view);
    }

    /**
     * Recovery by IMEI: the user enters an IMEI and the code shown on verityCodeButn, which is
     * requested as soon as the screen opens and again on each tap.
     */
    private void addFindAccountByImei() {
        mainLayout.removeAllViews();
        titleText.setText("IMEI找回账号");
        View view = inflater.inflate(R.layout.papasdk_login_find_account_include, null);
        final EditText imeiNumber = (EditText) view.findViewById(R.id.imeiNumber);
        final EditText verifyCode = (EditText) view.findViewById(R.id.verifyCode);
        // This local variable hides the field of the same name, so the phone-screen countdown
        // never touches this button.
        final TextView verityCodeButn = (TextView) view.findViewById(R.id.verityCodeButn);
        Button findAccount = (Button) view.findViewById(R.id.findAccount);
        Button phone = (Button) view.findViewById(R.id.phone);
        Button history = (Button) view.findViewById(R.id.history);
        TextView backlogin = (TextView) view.findViewById(R.id.backlogin);
        findAccount.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneS = imeiNumber.getText().toString();
                String verifyCodeS = verifyCode.getText().toString();
                if (!TextUtils.isEmpty(phoneS) && !TextUtils.isEmpty(verifyCodeS)) {
                    // checkImei shows its own toast on failure, so nothing else is needed here.
                    if (checkImei(phoneS)) {
                        startFindAccountBYImei(phoneS, verifyCodeS);
                    }
                } else {
                    ToastUtils.getInstance(context).showToastSystem("IMEI码、验证码不能为空");
                }
            }
        });
        verityCodeButn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startGetVerify(verityCodeButn);
            }
        });
        phone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addFindAccountByPhone();
            }
        });
        history.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startFindAccountBYImei(PPayCenter.getImei(), "sdkx");
            }
        });
        backlogin.setOnClickListener(this);
        mainLayout.addView(view);
        // Runs after the view is attached so that the code can be written into the button once it
        // arrives.
        startGetVerify(verityCodeButn);
    }

    /**
     * First step of binding a phone number to the given account; a successful code request (type
     * 4) moves on to addBindPhoneFinish.
     */
    private void addBindPhone(final AccountBean info) {
        mainLayout.removeAllViews();
        titleText.setText("绑定手机");
        View view = inflater.inflate(R.layout.papasdk_login_bind_phone_step_1_include, null);
        final EditText phoneNumber = (EditText) view.findViewById(R.id.phoneNumber);
        TextView backlogin = (TextView) view.findViewById(R.id.backlogin);
        Button bind = (Button) view.findViewById(R.id.bind);
        Button cancel = (Button) view.findViewById(R.id.cancel);
        bind.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneNumber.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.getInstance(context).showToastSystem("手机号码不能为空");
                } else {
                    startGetCode(phone, "4", info);
                }
            }
        });
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel finishes without sending any LoginResult.
                finish();
            }
        });
        backlogin.setOnClickListener(this);
        mainLayout.addView(view);
    }

    /**
     * Second bind step: shows which number was sent a code, starts the resend countdown, and binds
     * once a code of at least five characters is entered.
     */
    private void addBindPhoneFinish(final String phone, final AccountBean info) {
        mainLayout.removeAllViews();
        titleText.setText("绑定手机");
        View view = inflater.inflate(R.layout.papasdk_login_bind_phone_step_2_include, null);
        TextView showText = (TextView) view.findViewById(R.id.showText);
        final EditText verifyCode = (EditText) view.findViewById(R.id.verifyCode);
        regetVerifyCode = (TextView) view.findViewById(R.id.regetVerifyCode);
        Button startGame = (Button) view.findViewById(R.id.startGame);
        TextView backlogin = (TextView) view.findViewById(R.id.backlogin);
        showText.setText("已向你的号码" + phone + "发送验证码");
        // Thirty seconds with one-second ticks; the label counts down roughly from 29 to 1 before
        // onFinish restores it.
        final BindPhoneCodeCount bindPhoneCount = new BindPhoneCodeCount(30000, 1000, "重新获取", "获取验证码");
        regetVerifyCode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (regetVerifyCode.getText().toString().contains("重新获取")) {
                    return;
                }
                // Resending goes through startGetCodeBindPhone, which only shows a toast, so this
                // screen stays; the countdown restarts right after the request is sent.
                startGetCodeBindPhone(phone, "4", info);
                bindPhoneCount.start();
            }
        });
        startGame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = verifyCode.getText().toString();
                // Any code shorter than five characters is refused locally, e.g. 1234, without a
                // request.
                if (!TextUtils.isEmpty(code) && code.length() >= 5) {
                    startFinishBind(phone, code, info);
                } else {
                    ToastUtils.getInstance(context).showToastSystem("请正确填写验证码");
                }
            }
        });
        backlogin.setOnClickListener(this);
        mainLayout.addView(view);
        // Started straight away because addBindPhone's request has just sent a code.
        bindPhoneCount.start();
    }

    /**
     * Password login. On success the typed password is put into the returned user info, startGame
     * runs, and then the history, last account and backup are rewritten with the returned account
     * bean carrying the same password.
     */
    private void startLogin(final String account, final String pass) {
        LoginRequest request = new LoginRequest();
        request.setAccount(account);
        request.setAd_id(MetaUtils.getQdCode(context));
        request.setPassword(pass);
        request.setAppKey(PPayCenter.getAppKey());
        request.setImei(PPayCenter.getImei());
        request.setMac(PPayCenter.getMac());
        loadingDialog.show();
        RPCClient.login(request, new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                loadingDialog.dismiss();
                try {
                    // The callback gets a plain Object; casting it to the response type is inside
                    // the try, so a response of another shape ends in the connection-failure
                    // toast.
                    AccountCommonResponse<LoginResponse> data = (AccountCommonResponse<LoginResponse>) o;
                    if (data != null && data.getError() == 0) {
                        if (data.getData().isIs_success()) {
                            UserInfo userinfo = data.getData().getUser_info();
                            if (userinfo != null) {
                                userinfo.setPassword(pass);
                                startGame(userinfo);
                            }
                            if (!TextUtils.isEmpty(data.getData().getUser_info().getBbs_id())) {
                                bbs_id = data.getData().getUser_info().getBbs_id();
                            }
                            // The history is written after startGame, which has already added the
                            // account through addAccount; re-reading and replacing the entry makes
                            // the persisted bean the server's one with the typed password.
                            Map<String, AccountBean> accountBeanMap = PrefUtil.getInstance(context).getAllAccountHistory();
                            if (accountBeanMap == null) {
                                accountBeanMap = new HashMap<String, AccountBean>();
                            }
                            // Removing before putting replaces any older entry for this account
                            // with the fresh bean.
                            if (accountBeanMap.containsKey(userinfo.getAccount())) {
                                accountBeanMap.remove(userinfo.getAccount());
                            }
                            AccountBean accountBean = data.getData().getUser_info().getAccountBean();
                            accountBean.setPass(pass);
                            accountBeanMap.put(userinfo.getAccount(), accountBean);
                            PrefUtil.getInstance(context).setAllAccountHistory(accountBeanMap);
                            PrefUtil.getInstance(context).setLastAccount(accountBean);
                            AccountUtil.getInstance(context).setAccountToSdcard(accountBean);
                        } else {
                            // A rejected login rebuilds the frame and reopens the login screen
                            // with the account kept, so the user only has to retype the password.
                            addFirst();
                            addLoginMainView(account);
                            Toast.makeText(context, data.getData().getError_msg(), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        LogUtil_.logVerbos("3----" + data.getData().getError_msg());
                        Toast.makeText(context, data.getData().getError_msg(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.getInstance(context).showToastSystem("连接服务器失败");
                }
            }

            @Override
            public void onFailed(Exception e) {
                loadingDialog.dismiss();
                ToastUtils.getInstance(context).showToastSystem("连接服务器失败");
            }
        });
    }

    TextView loginMessage = null;
    UserInfo loginUserInfo = null;

    /**
     * Guest login. The password is built from the device IMEI and the app key through
     * PapaCore.encode, so it depends only on the device and the app, and no user input is needed.
     */
    private void startTouristLogin() {
        final String password = PapaCore.encode(PPayCenter.getImei() + PPayCenter.getAppKey());
        TouristLoginRequest request = new TouristLoginRequest();
        request.setApp_key(PPayCenter.getAppKey());
        request.setAd_id(MetaUtils.getQdCode(context));
        request.setDevice_type(PPayCenter.getVendor());
        request.setNetwork_type(PPayCenter.getCurrentNetType(context) + "");
        request.setPassword(password);
        request.setReg_type("4");
        request.setMac(PPayCenter.getMac());
        request.setImei(PPayCenter.getImei());
        request.setNew_imei(MetaUtils.getIDFinal());
        loadingDialog.show();

        RPCClient.touristLogin(request, new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                loadingDialog.dismiss();
                try {
                    AccountCommonResponse<LoginResponse> data = (AccountCommonResponse<LoginResponse>) o;
                    if (data.getError() == 0) {
                        if (data.getData().isIs_success()) {
                            if (!TextUtils.isEmpty(data.getData().getUser_info().getBbs_id())) {
                                bbs_id = data.getData().getUser_info().getBbs_id();
                            }
                            UserInfo userinfo = data.getData().getUser_info();
                            // Recomputed from the same inputs to store in the history bean, so the
                            // saved guest entry carries the same password that was sent.
                            String pass = PapaCore.encode(PPayCenter.getImei() + PPayCenter.getAppKey());
                            if (userinfo != null) {
                                loginUserInfo = userinfo;
                                userinfo.setPassword(password);
                                isTourists = true;
                                startGame(userinfo);
                            }
                            if (!TextUtils.isEmpty(data.getData().getUser_info().getBbs_id())) {
                                bbs_id = data.getData().getUser_info().getBbs_id();
                            }
                            Map<String, AccountBean> accountBeanMap = PrefUtil.getInstance(context).getAllAccountHistory();
                            if (accountBeanMap == null) {
                                accountBeanMap = new HashMap<String, AccountBean>();
                            }
                            if (accountBeanMap.containsKey(userinfo.getAccount())) {
                                accountBeanMap.remove(userinfo.getAccount());
                            }
                            AccountBean accountBean = data.getData().getUser_info().getAccountBean();
                            accountBean.setPass(pass);
                            accountBeanMap.put(userinfo.getAccount(), accountBean);
                            PrefUtil.getInstance(context).setAllAccountHistory(accountBeanMap);
                            PrefUtil.getInstance(context).setLastAccount(accountBean);
                        } else {
                            Toast.makeText(context, data.getData().getError_msg(), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        loadingDialog.dismiss();
                        Toast.makeText(context, data.getData().getError_msg(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    loadingDialog.dismiss();
                    e.printStackTrace();
                    ToastUtils.getInstance(context).showToastSystem("连接服务器失败");
                }
            }

            @Override
            public void onFailed(Exception e) {
                loadingDialog.dismiss();
                ToastUtils.getInstance(context).showToastSystem("连接服务器失败");
            }
        });
    }

    /**
     * Quick registration with the chosen account and password. On success the account becomes the
     * last account and the backup, and startGame adds it to history through addAccount.
     */
    private void startOnekeyRegin(final String account, final String pass) {
        RegisterInstantRequest request = new RegisterInstantRequest();
        request.setImei(PPayCenter.getImei());
        request.setAppKey(PPayCenter.getAppKey());
        request.setDeviceType(PPayCenter.getVendor());
        request.setNetworktype(PPayCenter.getCurrentNetType(context) + "");
        request.setAccount(account);
        request.setPassword(pass);
        request.setMac(PPayCenter.getMac());
        request.setRegType("4");
        request.setAd_id(MetaUtils.getQdCode(context));
        loadingDialog.show();

        RPCClient.registerInstant(request, new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                loadingDialog.dismiss();
                try {
                    AccountCommonResponse<RegisterInstantResponse> data = (AccountCommonResponse<RegisterInstantResponse>) o;
                    if (data.getError() == 0) {
                        RegisterInstantResponse response = data.getData();
                        if (response.isIs_success()) {
                            UserInfo info = response.getUser_info();
                            if (!TextUtils.isEmpty(info.getBbs_id())) {
                                bbs_id = info.getBbs_id();
                            }
                            AccountBean accountBean = info.getAccountBean();
                            accountBean.setPass(pass);
                            PrefUtil.getInstance(context).setLastAccount(accountBean);
                            AccountUtil.getInstance(context).setAccountToSdcard(accountBean);
                            info.setPassword(pass);
                            startGame(info);
                        } else {
                            ToastUtils.getInstance(context).showToastSystem(data.getData().getError_msg());
                        }
                    } else {
                        ToastUtils.getInstance(context).showToastSystem(data.getData().getError_msg());
                    }
                } catch (Exception e) {
                    ToastUtils.getInstance(context).showToastSystem("连接服务器失败");
                }
            }

            @Override
            public void onFailed(Exception e) {
                loadingDialog.dismiss();
                ToastUtils.getInstance(context).showToastSystem("连接服务器失败");
            }
        });
    }

    /**
     * Checks a reset code for a phone number; only a successful check opens the new-password step,
     * which keeps the code and phone for startResetPass.
     */
    public void startVerify(final String phone, final String verifyCode) {
        CheckIdentityRequest request = new CheckIdentityRequest();
        request.setMobile(phone);
        request.setCode(verifyCode);
        request.setAppKey(PPayCenter.getAppKey());
        request.setImei(PPayCenter.getImei());
        loadingDialog.show();
        request.setAd_id(MetaUtils.getQdCode(context));
        RPCClient.checkIdentity(request, new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                loadingDialog.dismiss();
                try {
                    AccountCommonResponse<VerifyCodeResponse> data = (AccountCommonResponse<VerifyCodeResponse>) o;
                    if (data.getError() == 0) {
                        VerifyCodeResponse codeResponse = data.getData();
                        if (codeResponse.isIs_success()) {
                            addFinishBackPass(verifyCode, phone);
                        } else {
                            ToastUtils.getInstance(context).showToastSystem(data.getData().getError_msg());
                        }
                    } else {
                        ToastUtils.getInstance(context).showToastSystem(data.getData().getError_msg());
                    }
                } catch (Exception e) {
                    ToastUtils.getInstance(context).showToastSystem("连接服务器失败");
                }
            }

            @Override
            public void onFailed(Exception e) {
                loadingDialog.dismiss();
                ToastUtils.getInstance(context).showToastSystem("连接服务器失败");
            }
        });
    }

    /**
     * Sends the new password with the verified code. Success returns to the login screen; error
     * code 102 sends the user back to the first reset step before the error is shown.
     */
    public void startResetPass(final String pass, String verifyCode, String mobile) {
        ResetPasswordRequest requet = new ResetPasswordRequest();
        requet.setCode(verifyCode);
        requet.setPassword(pass);
        requet.setMobile(mobile);
        requet.setImei(PPayCenter.getImei());
        requet.setAppKey(PPayCenter.getAppKey());
        loadingDialog.show();
        requet.setAd_id(MetaUtils.getQdCode(context));
        RPCClient.resetPassword(requet, new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                loadingDialog.dismiss();
                try {
                    AccountCommonResponse<VerifyCodeResponse> data = (AccountCommonResponse<VerifyCodeResponse>) o;
                    if (data.getError() == 0) {
                        VerifyCodeResponse response = data.getData();
                        if (response.isIs_success()) {
                            ToastUtils.getInstance(context).showToastSystem("重置密码成功");
                            addLoginMainView(null);
                        } else {
                            if (data.getData().getError_code().equals("102")) {
                                addForgetPass();
                            }
                            ToastUtils.getInstance(context).showToastSystem(data.getData().getError_msg());
                        }
                    } else {
                        ToastUtils.getInstance(context).showToastSystem(data.getData().getError_msg());
                    }
                } catch (Exception e) {
                    ToastUtils.getInstance(context).showToastSystem("连接服务器失败");
                }
            }

            @Override
            public void onFailed(Exception e) {
                loadingDialog.dismiss();
                ToastUtils.getInstance(context).showToastSystem("连接服务器失败");
            }
        });
    }

    /**
     * Resend used by the bind-phone second step: it only asks for a new code and shows a toast,
     * without changing screens.
     */
    private void startGetCodeBindPhone(final String phone, final String type, final AccountBean info) {
        VerifyCodeRequest request = new VerifyCodeRequest();
        request.setMobile(phone);
        request.setAppKey(PPayCenter.getAppKey());
        request.setImei(PPayCenter.getImei());
        request.setType(type);
        loadingDialog.show();
        request.setAd_id(MetaUtils.getQdCode(context));
        RPCClient.getVerifyCode(request, new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                loadingDialog.dismiss();
                try {
                    AccountCommonResponse<VerifyCodeResponse> data = (AccountCommonResponse<VerifyCodeResponse>) o;
                    if (data.getError() == 0) {
                        ToastUtils.getInstance(context).showToastSystem("验证码发送成功");
                    } else {
                        ToastUtils.getInstance(context).showToastSystem(data.getData().getError_msg());
                    }
                } catch (Exception e) {
                    ToastUtils.getInstance(context).showToastSystem("连接服务器失败");
                }
            }

            @Override
            public void onFailed(Exception e) {
                loadingDialog.dismiss();
                ToastUtils.getInstance(context).showToastSystem("连接服务器失败");
            }
        });
    }

    /**
     * Requests an SMS code, and what happens next depends on type. Type 1 does nothing further.
     * Type 2 starts the reset countdown. Type 4 moves to the bind second step. Type 6 moves there
     * only if is_success; error code 101 then finishes the activity with a long toast.
     */
    private void startGetCode(final String phone, final String type, final AccountBean info) {
        VerifyCodeRequest request = new VerifyCodeRequest();
        request.setMobile(phone);
        request.setAppKey(PPayCenter.getAppKey());
        request.setImei(PPayCenter.getImei());
        request.setType(type);
        loadingDialog.show();
        request.setAd_id(MetaUtils.getQdCode(context));
        RPCClient.getVerifyCode(request, new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                loadingDialog.dismiss();
                try {
                    AccountCommonResponse<VerifyCodeResponse> data = (AccountCommonResponse<VerifyCodeResponse>) o;
                    if (data.getError() == 0) {
                        if (!"1".equals(type)) {
                            if ("2".equals(type)) {
                                FindPassCodeCount myCount = new FindPassCodeCount(30000, 1000, "重新获取", "获取验证码");
                                myCount.start();
                                ToastUtils.getInstance(context).showToastSystem("验证码发送成功");
                            } else if ("4".equals(type)) {
                                ToastUtils.getInstance(context).showToastSystem("验证码发送成功");
                                addBindPhoneFinish(phone, info);
                            } else if ("6".equals(type)) {
                                if (data.getData().isIs_success()) {
                                    ToastUtils.getInstance(context).showToastSystem("验证码发送成功");
                                    addBindPhoneFinish(phone, info);
                                } else {
                                    if (data.getData().getError_code().equals("101")) {
                                        Toast.makeText(PALoginActivity.this, "手机号已被绑定，请在账号->账号安全中绑定号码", Toast.LENGTH_LONG).show();
                                        finish();
                                    } else {
                                        ToastUtils.getInstance(context).showToastSystem(data.getData().getError_msg());
                                    }
                                }
                            }
                        }
                    } else {
                        ToastUtils.getInstance(context).showToastSystem(data.getData().getError_msg());
                    }
                } catch (Exception e) {
                    ToastUtils.getInstance(context).showToastSystem("连接服务器失败");
                }
            }

            @Override
            public void onFailed(Exception e) {
                loadingDialog.dismiss();
                ToastUtils.getInstance(context).showToastSystem("连接服务器失败");
            }
        });
    }

    /**
     * Requests a code for phone recovery through a separate RPC; only type 5 starts the countdown
     * on verityCodeButn, and success shows a toast in every case.
     */
    private void startGetCodeByMobile(final String phone, final String type, UserInfo info) {
        GetCodeByMobileRequest request = new GetCodeByMobileRequest();
        request.setMobile(phone);
        request.setAppKey(PPayCenter.getAppKey());
        request.setImei(PPayCenter.getImei());
        request.setType(type);
        loadingDialog.show();
        request.setAd_id(MetaUtils.getQdCode(context));
        RPCClient.getCodeByMobile(request, new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                loadingDialog.dismiss();
                try {
                    AccountCommonResponse<VerifyCodeResponse> data = (AccountCommonResponse<VerifyCodeResponse>) o;
                    if (data.getError() == 0) {
                        if (type.equals("5")) {
                            FindAccountCodeCount myCount = new FindAccountCodeCount(30000, 1000, "重新获取", "获取验证码");
                            myCount.start();
                        }
                        ToastUtils.getInstance(context).showToastSystem("验证码发送成功");
                    } else {
                        ToastUtils.getInstance(context).showToastSystem(data.getData().getError_msg());
                    }
                } catch (Exception e) {
                    ToastUtils.getInstance(context).showToastSystem("连接服务器失败");
                }
            }

            @Override
            public void onFailed(Exception e) {
                loadingDialog.dismiss();
                ToastUtils.getInstance(context).showToastSystem("连接服务器失败");
            }
        });
    }

    /**
     * Looks up the accounts bound to a phone number with its code and lists them through
     * addLocalAccount.
     */
    private void startFindAccountBYPhone(String phone, String verify) {
        FindAccountByMobileRequest request = new FindAccountByMobileRequest();
        request.setMobile(phone);
        request.setCode(verify);
        request.setAppKey(PPayCenter.getAppKey());
        request.setImei(PPayCenter.getImei());
        loadingDialog.show();
        request.setAd_id(MetaUtils.getQdCode(context));
        RPCClient.findAccountByMobile(request, new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                loadingDialog.dismiss();
                try {
                    AccountCommonResponse<FindAccountResponse> data = (AccountCommonResponse<FindAccountResponse>) o;
                    if (data.getError() == 0) {
                        FindAccountResponse response = data.getData();
                        if (response.isIs_success()) {
                            addLocalAccount(response, "曾经绑定过的示例帐号");
                        } else {
                            ToastUtils.getInstance(context).showToastSystem(data.getData().getError_msg());
                        }
                    } else {
                        ToastUtils.getInstance(context).showToastSystem(data.getData().getError_msg());
                    }
                } catch (Exception e) {
                    ToastUtils.getInstance(context).showToastSystem("连接服务器失败");
                }
            }

            @Override
            public void onFailed(Exception e) {
                loadingDialog.dismiss();
                ToastUtils.getInstance(context).showToastSystem("连接服务器失败");
            }
        });
    }

    /**
     * Looks up accounts by IMEI. The device IMEI is always sent as device_id, while imei may be
     * typed or the device's own; the literal sdkx as the code chooses the device-history title.
     */
    private void startFindAccountBYImei(final String imei, final String verify) {
        FindAccountByiemiRequest request = new FindAccountByiemiRequest();
        request.setImei(imei);
        request.setCode(verify);
        request.setDevice_id(PPayCenter.getImei());
        request.setAppKey(PPayCenter.getAppKey());
        loadingDialog.show();
        request.setAd_id(MetaUtils.getQdCode(context));
        RPCClient.findAccountByIemi(request, new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                loadingDialog.dismiss();
                try {
                    AccountCommonResponse<FindAccountResponse> data = (AccountCommonResponse<FindAccountResponse>) o;
                    if (data.getError() == 0) {
                        FindAccountResponse response = data.getData();
                        if ("sdkx".equals(verify)) {
                            addLocalAccount(response, "本机曾登录过的帐号");
                        } else {
                            addLocalAccount(response, "IMEI码找回帐号");
                        }
                    } else {
                        ToastUtils.getInstance(context).showToastSystem(data.getData().getError_msg());
                    }
                } catch (Exception e) {
                    ToastUtils.getInstance(context).showToastSystem("连接服务器失败");
                }
            }

            @Override
            public void onFailed(Exception e) {
                loadingDialog.dismiss();
                ToastUtils.getInstance(context).showToastSystem("连接服务器失败");
            }
        });
    }

    /**
     * Phone login using a dynamic password. A returned user with a uid starts the game; no user or
     * an empty uid means the number has no account yet, so the user is asked to set a password
     * first.
     */
    private void startPhoneLoginRegin(final String phone, final String pass) {
        MobileLoginRequest request = new MobileLoginRequest();
        request.setMobile(phone);
        request.setPassword(pass);
        request.setImei(PPayCenter.getImei());
        request.setDeviceType(PPayCenter.getVendor());
        request.setNetworktype(PPayCenter.getCurrentNetType(context) + "");
        request.setAppKey(PPayCenter.getAppKey());
        request.setMac(PPayCenter.getMac());
        request.setRegType("4");
        loadingDialog.show();
        request.setAd_id(MetaUtils.getQdCode(context));
        RPCClient.mobileRegisterLogin(request, new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                loadingDialog.dismiss();
                try {
                    AccountCommonResponse<LoginResponse> data = (AccountCommonResponse<LoginResponse>) o;
                    if (data.getError() == 0) {
                        if (data.getData().isIs_success()) {
                            if (data.getData().getUser_info() != null && !TextUtils.isEmpty(data.getData().getUser_info().getBbs_id())) {
                                bbs_id = data.getData().getUser_info().getBbs_id();
                            }
                            UserInfo userInfo = data.getData().getUser_info();
                            if (userInfo != null) {
                                // The flags and the phone code travel with the user info so that
                                // the saved account can later be replayed by the change-account
                                // screen, which reads isFromPhone, getMobile and getPhoneCode.
                                userInfo.setFromPhone(true);
                                userInfo.setPhoneCode(pass);
                                userInfo.setMobile(phone);
                                // No uid yet: the number is new and needs a password first
                                if (TextUtils.isEmpty(userInfo.getUid())) {
                                    addPhoneReginFisrtSetPassword(phone, pass);
                                } else {
                                    startGame(data.getData().getUser_info());
                                }
                            } else {
                                addPhoneReginFisrtSetPassword(phone, pass);
                            }
                        } else {
                            ToastUtils.getInstance(context).showToastSystem(data.getData().getError_msg());
                        }
                    } else {
                        ToastUtils.getInstance(context).showToastSystem(data.getData().getError_msg());
                    }
                } catch (Exception e) {
                    ToastUtils.getInstance(context).showToastSystem("连接服务器失败");
                }
            }

            @Override
            public void onFailed(Exception e) {
                loadingDialog.dismiss();
                ToastUtils.getInstance(context).showToastSystem("连接服务器失败");
            }
        });
    }

    /**
     * Registers a new phone account with the dynamic code and the chosen password, then saves it
     * the same way startLogin does. Error code 102 returns to the phone login screen.
     */
    private void startPhoneLoginReginPassWord(final String phone, String code, final String pass) {
        MobileRegisterRequest request = new MobileRegisterRequest();
        request.setMobile(phone);
        request.setPassword(pass);
        request.setCode(code);
        request.setImei(PPayCenter.getImei());
        request.setDevice_type(PPayCenter.getVendor());
        request.setNetwork_type(PPayCenter.getCurrentNetType(context) + "");
        request.setApp_key(PPayCenter.getAppKey());
        request.setMac(PPayCenter.getMac());
        request.setReg_type("4");
        loadingDialog.show();
        request.setAd_id(MetaUtils.getQdCode(context));
        RPCClient.mobileRegister(request, new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                loadingDialog.dismiss();
                try {
                    AccountCommonResponse<LoginResponse> data = (AccountCommonResponse<LoginResponse>) o;
                    if (data.getError() == 0) {
                        if (data.getData().isIs_success()) {
                            UserInfo userinfo = data.getData().getUser_info();
                            if (userinfo != null) {
                                userinfo.setPassword(pass);
                                startGame(userinfo);
                            }
                            if (!TextUtils.isEmpty(data.getData().getUser_info().getBbs_id())) {
                                bbs_id = data.getData().getUser_info().getBbs_id();
                            }
                            Map<String, AccountBean> accountBeanMap = PrefUtil.getInstance(context).getAllAccountHistory();
                            if (accountBeanMap == null) {
                                accountBeanMap = new HashMap<String, AccountBean>();
                            }
                            if (accountBeanMap.containsKey(userinfo.getAccount())) {
                                accountBeanMap.remove(userinfo.getAccount());
                            }
                            AccountBean accountBean = data.getData().getUser_info().getAccountBean();
                            accountBean.setPass(pass);
                            accountBeanMap.put(userinfo.getAccount(), accountBean);
                            PrefUtil.getInstance(context).setAllAccountHistory(accountBeanMap);
                            PrefUtil.getInstance(context).setLastAccount(accountBean);
                            AccountUtil.getInstance(context).setAccountToSdcard(accountBean);
                        } else {
                            if (data.getData().getError_code().equals("102")) {
                                addPhoneRegin();
                            }
                            ToastUtils.getInstance(context).showToastSystem(data.getData().getError_msg());
                        }
                    } else {
                        ToastUtils.getInstance(context).showToastSystem(data.getData().getError_msg());
                    }
                } catch (Exception e) {
                    ToastUtils.getInstance(context).showToastSystem("连接服务器失败");
                }
            }

            @Override
            public void onFailed(Exception e) {
                loadingDialog.dismiss();
                ToastUtils.getInstance(context).showToastSystem("连接服务器失败");
            }
        });
    }

    /**
     * Asks the server to send a dynamic password to the number; a success starts
     * PhoneLoginPassCount on the verifyCode button, whose final label reads back from end.
     */
    private void startGetPhonePass(final String phone) {
        DynamicPassRequest request = new DynamicPassRequest();
        request.setMobile(phone);
        request.setMac(PPayCenter.getMac());
        request.setAppKey(PPayCenter.getAppKey());
        request.setImei(PPayCenter.getImei());
        loadingDialog.show();
        request.setAd_id(MetaUtils.getQdCode(context));
        RPCClient.getDynamicPass(request, new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                loadingDialog.dismiss();
                try {
                    AccountCommonResponse<VerifyCodeResponse> data = (AccountCommonResponse<VerifyCodeResponse>) o;
                    if (data.getError() == 0) {
                        if (data.getData().isIs_success()) {
                            ToastUtils.getInstance(context).showToastSystem("发送成功");
                            PhoneLoginPassCount myCount = new PhoneLoginPassCount(30000, 1000, "重新获取", "获取动态密码");
                            myCount.start();
                        } else {
                            ToastUtils.getInstance(context).showToastSystem(data.getData().getError_msg());
                        }
                    } else {
                        ToastUtils.getInstance(context).showToastSystem(data.getData().getError_msg());
                    }
                } catch (Exception e) {
                    ToastUtils.getInstance(context).showToastSystem("连接服务器失败");
                }
            }

            @Override
            public void onFailed(Exception e) {
                loadingDialog.dismiss();
                ToastUtils.getInstance(context).showToastSystem("连接服务器失败");
            }
        });
    }

    /**
     * Binds the phone with the code, using the token and uid of the saved account passed in.
     * Success finishes the activity; no LoginResult is sent on this path.
     */
    private void startFinishBind(String phone, String code, AccountBean info) {
        BindMobileRequest request = new BindMobileRequest();
        request.setMobile(phone);
        request.setCode(code);
        request.setImei(PPayCenter.getImei());
        request.setAppKey(PPayCenter.getAppKey());
        request.setToken(info.getToken());
        request.setUid(info.getUid() + "");
        loadingDialog.show();
        request.setAd_id(MetaUtils.getQdCode(context));
        RPCClient.bindMobile(request, new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                loadingDialog.dismiss();
                try {
                    AccountCommonResponse<VerifyCodeResponse> data = (AccountCommonResponse<VerifyCodeResponse>) o;
                    if (data.getError() == 0) {
                        VerifyCodeResponse respond = data.getData();
                        if (respond.isIs_success()) {
                            Toast.makeText(context, "完成绑定", Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            ToastUtils.getInstance(context).showToastSystem(data.getData().getError_msg());
                        }
                    }
                } catch (Exception e) {
                    ToastUtils.getInstance(context).showToastSystem("连接服务器失败");
                }
            }

            @Override
            public void onFailed(Exception e) {
                loadingDialog.dismiss();
                ToastUtils.getInstance(context).showToastSystem("绑定失败");
            }
        });
    }

    /**
     * Fetches a four-character verification code and writes it straight into the given view, which
     * the IMEI recovery screen shows for the user to copy into its code field.
     */
    private void startGetVerify(final TextView editText) {
        GetVerificationCodeRequest request = new GetVerificationCodeRequest();
        request.setImei(PPayCenter.getImei());
        request.setAppKey(PPayCenter.getAppKey());
        request.setLength("4");
        loadingDialog.show();
        request.setAd_id(MetaUtils.getQdCode(context));
        RPCClient.getVerificationCode(request, new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                loadingDialog.dismiss();
                try {
                    AccountCommonResponse<LoginResponse> data = (AccountCommonResponse<LoginResponse>) o;
                    if (data.getError() == 0) {
                        LoginResponse response = data.getData();
                        if (response.isIs_success()) {
                            UserInfo backBean = response.getUser_info();
                            editText.setText(backBean.getCode());
                        }
                    } else {
                        ToastUtils.getInstance(context).showToastSystem(data.getData().getError_msg());
                    }
                } catch (Exception e) {
                    ToastUtils.getInstance(context).showToastSystem("连接服务器失败");
                }
            }

            @Override
            public void onFailed(Exception e) {
                loadingDialog.dismiss();
                ToastUtils.getInstance(context).showToastSystem("连接服务器失败");
            }
        });
    }

    /**
     * Asks the server for a proposed account name and password and fills the quick-register fields
     * with them.
     */
    private void registerGetaccount(final EditText editText, final EditText passTxt) {
        InquiryAccountRequest request = new InquiryAccountRequest();
        request.setAppKey(PPayCenter.getAppKey());
        request.setImei(PPayCenter.getImei());
        request.setAd_id(MetaUtils.getQdCode(context));
        loadingDialog.show();
        RPCClient.inquiryAccount(request, new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                loadingDialog.dismiss();
                try {
                    AccountCommonResponse<InquiryAccountResponse> data = (AccountCommonResponse<InquiryAccountResponse>) o;
                    if (data.getError() == 0) {
                        InquiryAccountResponse response = data.getData();
                        if (response.isIs_success()) {
                            UserInfo info = response.getUser_info();
                            editText.setText(info.getAccount());
                            passTxt.setText(info.getPassword());
                        } else {
                            ToastUtils.getInstance(context).showToastSystem(data.getData().getError_msg());
                        }
                    } else {
                        ToastUtils.getInstance(context).showToastSystem(data.getData().getError_msg());
                    }
                } catch (Exception e) {
                    ToastUtils.getInstance(context).showToastSystem("连接服务器失败");
                }
            }

            @Override
            public void onFailed(Exception e) {
                loadingDialog.dismiss();
                ToastUtils.getInstance(context).showToastSystem("连接服务器失败");
            }
        });
    }

    /**
     * Third-party register-and-login request with an empty password; its success path only records
     * the bbs id, and it does not show the loading dialog.
     */
    private void startLoginThird(String uniqueId, String regType, String gender, String userIcon, String account) {
        ThirdRegisterInstantRequest request = new ThirdRegisterInstantRequest();
        request.setAccount(account);
        request.setAppKey(PPayCenter.getAppKey());
        request.setImei(PPayCenter.getImei());
        request.setAvatarSrc(userIcon);
        request.setGender(gender);
        request.setMac(PPayCenter.getMac());
        request.setPassword("");
        request.setRegType(regType);
        request.setUniqueId(uniqueId);
        request.setAd_id(MetaUtils.getQdCode(context));
        RPCClient.thirdRegisterLogin(request, new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                try {
                    AccountCommonResponse<RegisterInstantResponse> data = (AccountCommonResponse<RegisterInstantResponse>) o;
                    if (data.getError() == 0) {
                        if (!TextUtils.isEmpty(data.getData().getUser_info().getBbs_id())) {
                            bbs_id = data.getData().getUser_info().getBbs_id();
                        }
                    } else {
                        ToastUtils.getInstance(context).showToastSystem(data.getData().getError_msg());
                    }
                } catch (Exception e) {
                    ToastUtils.getInstance(context).showToastSystem("连接服务器失败");
                }
            }

            @Override
            public void onFailed(Exception e) {
                loadingDialog.dismiss();
                ToastUtils.getInstance(context).showToastSystem("连接服务器失败");
            }
        });
    }

    /**
     * Third-party entry icon on whichever chooser is current; set by both choosers before
     * initThirdLogin reads it.
     */
    ImageView txt_4;
    /**
     * Incremented by the getSdkMain callback; see startGame for how it counts.
     */
    int accountIndex = 0;

    // Detects MIUI V5-V8 through the hidden SystemProperties API
    static {
        try {
            Class<?> sysClass = Class.forName("android.os.SystemProperties");
            Method getStringMethod = sysClass.getDeclaredMethod("get", String.class);
            String miui = (String) getStringMethod.invoke(sysClass, "ro.miui.ui.version.name");
            // Any exception from the reflective lookup leaves sIsMiui at its default false.
            sIsMiui = "V5".equals(miui) || "V6".equals(miui) || "V7".equals(miui) || "V8".equals(miui);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Common success path of every login. It records the account, saves the buoy settings, adds
     * the account to the drop-down, builds the success LoginResult and starts FloatWindowService.
     * It then either opens the notice activity or shows the final message tip, and afterwards
     * fetches the SDK menu and handles the login ad.
     */
    private void startGame(UserInfo info) {
        AdUtil.requestData(context);
        AccountBean accountBeanhis = new AccountBean();
        accountBeanhis.setUserName(info.getAccount());
        accountBeanhis.setRegisterTime(System.currentTimeMillis());
        accountBeanhis.setFromPhone(info.isFromPhone());
        accountBeanhis.setGameName("");
        Map<String, AccountBean> maps = PrefUtil.getInstance(context).getAllAccount();
        if (maps == null) {
            maps = new HashMap<String, AccountBean>();
        }
        // This separate all-account map is keyed by uid rather than by name, and each entry
        // records the name, the time of this login and the phone flag.
        maps.put(info.getUid(), accountBeanhis);
        PrefUtil.getInstance(context).setAllAccount(maps);
        AccountBean accountBean = info.getAccountBean();
        AccountUtil.getInstance(context).saveAccountData(accountBean);
        BuoyBean buoyBean = info.getBuoy();
        PrefUtil.getInstance(context).setBuoy(buoyBean);
        addAccount(accountBean);
        loginResultSub = new LoginResult();
        // 1001 is the code the success result carries to the callback; cancel uses 1003 and
        // failure 1002.
        loginResultSub.setCode(1001);
        loginResultSub.setMessage("登陆成功2" + accountBean.getAccount());
        if (StringUtils.isNotEmpty(info.getUid())) {
            if (todayAid != null && todayAid.length != 0) {
                EventUtils.setRegister("mobile", true);
            }
            // The open uid is only set when the server sent one, and it is parsed as an int.
            loginResultSub.setOpenUid(Integer.parseInt(info.getUid()));
        }
        loginResultSub.setToken(info.getToken());
        startService(new Intent(context, FloatWindowService.class));
        boolean first = PrefUtil.getInstance(context).getPapaNoticeFirst();
        Msg msg = info.getMsg();
        // The unread count from the message block is persisted for other screens; a value of
        // exactly "0" clears the dot.
        if (msg != null) {
            String unReadCount = info.getMsg().getUnread_count();
            PrefUtil.getInstance(context);
            PrefUtil.setUnread_count(context, unReadCount);
            if (msg.getUnread_count().equals("0")) {
                showMsgPoint = false;
            } else {
                showMsgPoint = true;
            }
        }
        // This assignment comes after the unread-count branch, so the final value of showMsgPoint
        // is whatever isShowUnreadIcon returns for the buoy.
        if (PrefUtil.getInstance(context).isShowUnreadIcon(info.getBuoy())) {
            showMsgPoint = true;
        } else {
            showMsgPoint = false;
        }
        LoginRuleBean ruleBean = info.getRule();
        // When the rule's play_game value is 1, the result goes to PANoticeDialogActivity instead
        // of the callback here, and this activity finishes.
        if (ruleBean != null && ruleBean.getPlay_game() == 1) {
            Intent intent = new Intent(PALoginActivity.this, PANoticeDialogActivity.class);
            intent.putExtra("papaResult", loginResultSub);
            intent.putExtra("showType", 1);
            startActivity(intent);
            finish();
        } else if (first) {
            PrefUtil.getInstance(context).setPapaNoticeFirst(false);
            showFinalLoginTip(info, false);
        } else {
            showFinalLoginTip(info, false);
        }
        GetSdkMainRequest getSdkMainRequest = new GetSdkMainRequest();
        getSdkMainRequest.setAppKey(PPayCenter.getAppKey());
        getSdkMainRequest.setAdId(MetaUtils.getQdCode(context));
        getSdkMainRequest.setToken(accountBean.getToken());
        getSdkMainRequest.setUid(accountBean.getUid() + "");
        getSdkMainRequest.setImei(PPayCenter.getImei());
        // Fetches the SDK main menu and persists its entries for later screens; a failed or empty
        // answer is ignored.
        RPCClient.getSdkMain(getSdkMainRequest, new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                if (o == null) {
                    return;
                }
                try {
                    AccountCommonResponse<GetSdkMainResponse> data = (AccountCommonResponse<GetSdkMainResponse>) o;
                    if (data != null && data.getError() == 0) {
                        if (data.getData() != null && data.getData().isIs_success() == true) {
                            // Counts the entries before the first one whose icon is "account": for
                            // the icons [home, gift, account] it adds 2, and with no such entry it
                            // adds the full size.
                            for (int i = 0; i < data.getData().getUser_info().size(); i++) {
                                if (data.getData().getUser_info().get(i).getIcon().equals("account")) {
                                    break;
                                }
                                accountIndex++;
                            }
                            PrefUtil.getInstance(context).setSdkMain(data.getData().getUser_info());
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
        // Runs after the tip or notice has been started, so the ad activity opens on top of it.
        processAd(info);
    }

    /**
     * Shows the login ad at most show_num times per day-long window. The record, stored under uid
     * plus the ad sk_id, holds the limit, the time of the last show and how many shows happened in
     * the current window.
     */
    private void processAd(UserInfo info) {
        if (info.getLogin_ad() != null) {
            String id = info.getUid() + info.getLogin_ad().getSk_id();
            // Stored as "maxShows/lastShowTime/shownCount"
            String show = PrefUtil.getInstance(PALoginActivity.this).getString(id, "");
            if (TextUtils.isEmpty(show)) {
                Intent intent = new Intent(PALoginActivity.this, AdvertActivity.class);
                intent.putExtra("ad", info.getLogin_ad());
                startActivity(intent);
                // The very first show for this key starts the count at 1; unlike the later shows,
                // no show_time extra is passed.
                String record = info.getLogin_ad().getShow_num() + "/" + System.currentTimeMillis() + "/" + 1;
                PrefUtil.getInstance(PALoginActivity.this).putString(id, record);
            } else {
                String[] showData = show.split("/");
                int number = Integer.parseInt(showData[0]);
                long time = Long.parseLong(showData[1]);
                int showNumber = Integer.parseInt(showData[2]);
                // Whole days since the last recorded show: 36 hours gives 1 and 20 hours gives 0.
                long days = (System.currentTimeMillis() - time) / (1000 * 60 * 60 * 24);
                if (days >= 1) {
                    Intent intent = new Intent(PALoginActivity.this, AdvertActivity.class);
                    intent.putExtra("ad", info.getLogin_ad());
                    intent.putExtra("show_time", info.getLogin_ad().getShow_millisecond());
                    startActivity(intent);
                    String record = info.getLogin_ad().getShow_num() + "/" + System.currentTimeMillis() + "/" + 1;
                    PrefUtil.getInstance(PALoginActivity.this).putString(id, record);
                } else {
                    // Within a day the ad is shown again only while under the limit; e.g. record
                    // "3/T/2" becomes "3/now/3", and the next attempt that day shows nothing. Each
                    // show also resets the stored time, so the window runs from the latest show.
                    if (showNumber < number) {
                        showNumber++;
                        Intent intent = new Intent(PALoginActivity.this, AdvertActivity.class);
                        intent.putExtra("ad", info.getLogin_ad());
                        intent.putExtra("show_time", info.getLogin_ad().getShow_millisecond());
                        startActivity(intent);
                        String record = info.getLogin_ad().getShow_num() + "/" + System.currentTimeMillis() + "/" + showNumber;
                        PrefUtil.getInstance(PALoginActivity.this).putString(id, record);
                    }
                }
            }
        }
    }

    /**
     * Full-screen tip naming the created guest account: Start goes to the final message tip, and
     * the account button reports the result, finishes, and opens the account page.
     */
    private void showFirstLoginTip(final UserInfo info) {
        setContentView(R.layout.papasdk_login_first_tip);

        TextView textView = (TextView) findViewById(R.id.txt_1);
        textView.setText("已为你创建了游客账号:" + info.getAccount());
        Button accountBtn = (Button) findViewById(R.id.account);
        Button start = (Button) findViewById(R.id.start);
        start.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showFinalLoginTip(info, false);
            }
        });
        accountBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                callBack.onLoginFinish(loginResultSub);
                finish();
                IntentUtil.getInstance(PALoginActivity.this.context).goMGMainActivityAccount(PALoginActivity.this.context);
            }
        });
    }

    /**
     * Decides how the login ends based on the message in the user info; every branch reports
     * loginResultSub exactly once, either immediately or when a button is pressed. showWindow
     * picks PPayCenter.loadNotice instead of the callback.
     */
    private void showFinalLoginTip(final UserInfo info, final boolean showWindow) {
        // An H5 message (show_type 2 with a URL) finishes this activity and opens AdvertActivity
        // on the URL; the result is still reported even if starting the activity throws.
        if ((info != null) && (info.getMsg() != null) && (info.getMsg().getMessage() != null) && (info.getMsg().getMessage().getShow_type() == 2) && (StringUtils.isNotEmpty(info.getMsg().getMessage().getH5_url()))) {
            String url = info.getMsg().getMessage().getH5_url();
            finish();
            try {
                Intent intent = new Intent(context, AdvertActivity.class);
                intent.putExtra("message", url);
                if (info.getLogin_ad() != null) intent.putExtra("show_time", info.getLogin_ad().getShow_millisecond());
                context.startActivity(intent);
                callBack.onLoginFinish(loginResultSub);
            } catch (Exception e) {
                e.printStackTrace();
                callBack.onLoginFinish(loginResultSub);
            }
        } else if (info.getMsg() == null || info.getMsg().getMessage() == null || TextUtils.isEmpty(info.getMsg().getMessage().getTitle())) {
            finish();
            if (showWindow) {
                PPayCenter.loadNotice(loginResultSub);
            } else {
                callBack.onLoginFinish(loginResultSub);
            }
        } else if (info.getMsg().getMessage().getIs_test().equals("2")) {
            // When this was the only unread message, the change broadcast tells listeners, and the
            // dot is cleared straight away, before the server confirms.
            if (info.getMsg().getUnread_count().equals("1")) {
                Intent intent = new Intent("com.calrarex.android.sdk.change");
                context.sendBroadcast(intent);
                showMsgPoint = false;
            }
            ShowMsgRequest showMsgRequest = new ShowMsgRequest();
            showMsgRequest.setAppKey(PPayCenter.getAppKey());
            showMsgRequest.setAd_id(MetaUtils.getQdCode(context));
            showMsgRequest.setId(info.getMsg().getMessage().getId());
            showMsgRequest.setImei(PPayCenter.getImei());
            showMsgRequest.setUid(info.getUid());
            // Tells the server the message was shown; the remaining unread count it returns
            // decides the dot, and a failure leaves the dot as it is.
            RPCClient.showMsg(showMsgRequest, new HttpCallback() {
                @Override
                public void onSuccess(Object o) {
                    AccountCommonResponse<ShowMsgResponse> data = (AccountCommonResponse<ShowMsgResponse>) o;
                    if (data.getError() == 0) {
                        if (data.getData().isIs_success()) {
                            if (data.getData().getUserInfo().getUnread_count().equals("0")) {
                                showMsgPoint = false;
                            } else {
                                showMsgPoint = true;
                            }
                        }
                    }
                }

                @Override
                public void onFailed(Exception e) {
                }
            });
            StatFactory.mandatoryMsgShow(context);
            StatFactory.showMsg(context, info.getMsg().getMessage().getSk_id());
            setContentView(R.layout.papasdk_login_final_tip);
            TextView titleText = (TextView) findViewById(R.id.titleText);
            TextView txt_1 = (TextView) findViewById(R.id.txt_1);
            titleText.setText(info.getMsg().getMessage().getTitle());
            String s = info.getMsg().getMessage().getRich_text();
            // The rich text is rendered as HTML; when it is null the layout's default text stays.
            if (s != null) {
                txt_1.setText(Html.fromHtml(s), TextView.BufferType.SPANNABLE);
            }
            Button btn_1 = (Button) findViewById(R.id.btn_1);
            // Closing the tip reports the result and finishes; without a tap no result is sent
            // from this screen.
            btn_1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (showWindow) {
                        PPayCenter.loadNotice(loginResultSub);
                    } else {
                        callBack.onLoginFinish(loginResultSub);
                    }
                    finish();
                }
            });
            Button btn_2 = (Button) findViewById(R.id.btn_2);
            try {
                String butnMessage = info.getMsg().getMessage().getRbtn_copywriting();
                if (StringUtils.isNotEmpty(butnMessage)) {
                    btn_2.setText(butnMessage);
                }
                String url = info.getMsg().getMessage().getUrl_v23();
                // Without a target URL the second button is hidden, leaving only the close button.
                if (StringUtils.isEmpty(url)) {
                    btn_2.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Opening the message records click statistics, stores the sk_id on PPayCenter, opens
            // the URL through IntentUtil and then reports the result.
            btn_2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    StatFactory.clickMandatoryMsgToSee(context);
                    StatFactory.clickMsg(context, info.getMsg().getMessage().getSk_id());
                    PPayCenter.sk_id = info.getMsg().getMessage().getSk_id();
                    IntentUtil.getInstance(context).start(context, info.getMsg().getMessage().getUrl_v23());
                    callBack.onLoginFinish(loginResultSub);
                    finish();
                }
            });
        } else {
            finish();
            if (showWindow) {
                PPayCenter.loadNotice(loginResultSub);
            } else {
                callBack.onLoginFinish(loginResultSub);
            }
        }
    }

    /**
     * Fetches the site message for a uid and hands it to showFinalLoginTip when its is_test is
     * "2"; every other outcome, failures included, finishes and still reports the result.
     */
    private void startFinalLoginTip(String id, final boolean showWindow) {
        SiteMessageRequest request = new SiteMessageRequest();
        request.setAppKey(PPayCenter.getAppKey());
        request.setImei(PPayCenter.getImei());
        request.setAd_id(MetaUtils.getQdCode(context));
        request.setUid(id);
        RPCClient.siteMessage(request, new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                AccountCommonResponse<VerifyCodeResponse> data = (AccountCommonResponse<VerifyCodeResponse>) o;
                if (data.getError() == 0 && data.getData().isIs_success()) {
                    VerifyCodeResponse response = data.getData();
                    UserInfo info = response.getUser_info();
                    if (info != null && info.getIs_test().equals("2")) {
                        showFinalLoginTip(info, showWindow);
                    } else {
                        finish();
                        if (showWindow) {
                            PPayCenter.loadNotice(loginResultSub);
                        } else {
                            callBack.onLoginFinish(loginResultSub);
                        }
                    }
                } else {
                    finish();
                    if (showWindow) {
                        PPayCenter.loadNotice(loginResultSub);
                    } else {
                        callBack.onLoginFinish(loginResultSub);
                    }
                }
            }

            @Override
            public void onFailed(Exception e) {
                finish();
                if (showWindow) {
                    PPayCenter.loadNotice(loginResultSub);
                } else {
                    callBack.onLoginFinish(loginResultSub);
                }
            }
        });
    }

    /**
     * Reports a cancelled login with code 1003; an exception from the callback is printed and not
     * rethrown, so the back press can still go ahead.
     */
    private void loginCancle() {
        try {
            LoginResult result = new LoginResult();
            result.setCode(1003);
            result.setMessage("取消登录");
            callBack.onLoginFinish(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and reports a failure result with code 1002.
     */
    private void loginFailed() {
        LoginResult result = new LoginResult();
        result.setCode(1002);
        result.setMessage("登录失败");
        callBack.onLoginFinish(result);
    }

    /**
     * Success result built in startGame and reused by every finishing route; it stays null until a
     * login succeeds.
     */
    private LoginResult loginResultSub;

    /**
     * A cancel is reported unless the activity was opened only to bind a phone, where no login was
     * pending.
     */
    @Override
    public void onBackPressed() {
        if (!intentTo) {
            loginCancle();
        }
        super.onBackPressed();
    }

    /**
     * Shared handler for buttons that register the activity itself. Both the accountlogin and
     * backlogin ids return to the account login screen, and the web id does nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.phone) {
            addPhoneRegin();

        } else if (id == R.id.web) {
        } else if (id == R.id.onekeyRegin) {
            addOnekeyRegin();

        } else if (id == R.id.accountlogin) {
            addLoginMainView(null);

        } else if (id == R.id.backlogin) {
            addLoginMainView(null);
        }
    }

    /**
     * Lists recovered accounts with their name, last login time and business id, plus a button
     * that copies the account name.
     */
    private class UserAdapter extends BaseAdapter {
        private List<UserInfo> list;

        public UserAdapter(List<UserInfo> accountBeans) {
            this.list = accountBeans;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call and the recycled view is not reused; the copy
            // button takes the row's position from the enclosing call.
            View itemView = LayoutInflater.from(context).inflate(R.layout.papasdk_login_account_list_item_include, null);
            String accout = list.get(i).getAccount();
            TextView name = (TextView) itemView.findViewById(R.id.name);
            name.setText("登录名:" + accout);
            String time = list.get(i).getTime();
            TextView lastTime = (TextView) itemView.findViewById(R.id.time);
            lastTime.setText("最后一次登录:" + time);
            String businessid = list.get(i).getBusinessid();
            TextView game = (TextView) itemView.findViewById(R.id.game);
            game.setText("登录业务:" + businessid);
            Button copy = (Button) itemView.findViewById(R.id.copy);
            copy.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    copy(list.get(i).getAccount());
                }
            });
            return itemView;
        }
    }

    /**
     * Copies the trimmed text to the clipboard through the text-only ClipboardManager API and
     * confirms with a toast.
     */
    public void copy(String content) {
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(content.trim());
        ToastUtils.getInstance(context).showToastSystem("已复制");
    }

    /**
     * Thirty-second countdown for the reset-code button verificationCodeGet; while it runs the
     * label starts with the retry text, which the click handler checks to block another request.
     */
    class FindPassCodeCount extends CountDownTimer {
        String begin;
        String end;

        public FindPassCodeCount(long millisInFuture, long countDownInterval, String begin, String end) {
            super(millisInFuture, countDownInterval);
            this.begin = begin;
            this.end = end;
        }

        @Override
        public void onFinish() {
            // Restores the green background and the get-code label so that the button works again.
            verificationCodeGet.setBackgroundResource(R.drawable.papasdk_papalogin_greenbutn_seleter);
            verificationCodeGet.setText("获取验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            verificationCodeGet.setBackgroundResource(R.drawable.papasdk_login_grey_bg);
            // The seconds value is integer division: 12500 ms left shows 12.
            verificationCodeGet.setText("重新获取: (" + millisUntilFinished / 1000 + ")");
        }
    }

    /**
     * Same countdown as FindPassCodeCount, but on the phone recovery button stored in
     * verityCodeButn.
     */
    class FindAccountCodeCount extends CountDownTimer {
        String begin;
        String end;

        public FindAccountCodeCount(long millisInFuture, long countDownInterval, String begin, String end) {
            super(millisInFuture, countDownInterval);
            this.begin = begin;
            this.end = end;
        }

        @Override
        public void onFinish() {
            verityCodeButn.setBackgroundResource(R.drawable.papasdk_papalogin_greenbutn_seleter);
            verityCodeButn.setText("获取验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            verityCodeButn.setText("重新获取: (" + millisUntilFinished / 1000 + ")");
            verityCodeButn.setBackgroundResource(R.drawable.papasdk_login_grey_bg);
        }
    }

    /**
     * Same countdown, on the bind-phone resend button regetVerifyCode.
     */
    class BindPhoneCodeCount extends CountDownTimer {
        String begin;
        String end;

        public BindPhoneCodeCount(long millisInFuture, long countDownInterval, String begin, String end) {
            super(millisInFuture, countDownInterval);
            this.begin = begin;
            this.end = end;
        }

        @Override
        public void onFinish() {
            regetVerifyCode.setBackgroundResource(R.drawable.papasdk_papalogin_greenbutn_seleter);
            regetVerifyCode.setText("获取验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            regetVerifyCode.setText("重新获取: (" + millisUntilFinished / 1000 + ")");
            regetVerifyCode.setBackgroundResource(R.drawable.papasdk_login_grey_bg);
        }
    }

    /**
     * Validates a quick-registration account and password, toasting the first problem found and
     * returning false. The rules, checked in this order: both present; name only letters, digits,
     * underscore or CJK characters; name 1 to 12 characters; name not eleven digits; password only
     * letters, digits or underscore; password 6 to 16 characters.
     */
    private boolean checkUsernameAccount(String usernameT, String passwordT) {
        if (StringUtils.isEmpty(passwordT) || StringUtils.isEmpty(usernameT)) {
            ToastUtils.getInstance(PALoginActivity.this).showToastSystem("用户名和密码不能为空");
            return false;
        } else {
            // The range U+4E00 to U+9FA5 admits common CJK ideographs, so a name such as 玩家_01
            // passes while one with a hyphen or a space fails.
            String regex = "^[a-zA-Z0-9_\u4E00-\u9FA5]*$";
            if (!Pattern.matches(regex, usernameT)) {
                ToastUtils.getInstance(PALoginActivity.this).showToastSystem("用户名为中文/字母/数字/下划线\n请检查后重新输入");
                return false;
            } else if (usernameT.length() > 12 || usernameT.length() < 1) {
                ToastUtils.getInstance(PALoginActivity.this).showToastSystem("用户名为1~12个字符，中文为2个字符\n请检查后重新输入");
                return false;
            } else if ((usernameT.length() == 11) && (usernameT.matches("[0-9]+"))) {
                ToastUtils.getInstance(PALoginActivity.this).showToastSystem("为保护你的信息安全，用户名不能类似手机号哦");
                return false;
            }
            // The password allows only ASCII letters, digits and underscore; e.g. abc123 passes
            // and abc 12 fails on the space.
            String regexPwd = "^[a-zA-Z0-9_]*$";
            if (!Pattern.matches(regexPwd, passwordT)) {
                ToastUtils.getInstance(PALoginActivity.this).showToastSystem("密码格式有误，输入6到16位字母或数字");
                return false;
            } else if (passwordT.length() < 6 || passwordT.length() > 16) {
                ToastUtils.getInstance(PALoginActivity.this).showToastSystem("密码格式有误，输入6到16位字母或数字");
                return false;
            }
        }
        return true;
    }

    /**
     * Accepts only letters, digits and underscore; an empty string also matches, but the caller
     * has already refused empty input.
     */
    private boolean checkImei(String imei) {
        String regex = "^[a-zA-Z0-9_]*$";
        if (!Pattern.matches(regex, imei)) {
            ToastUtils.getInstance(PALoginActivity.this).showToastSystem("IMEI号不合法");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Only forwards the change to the superclass; the orientation branches have no effect, and any
     * exception is swallowed.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            }
        } catch (Exception e) {
        }
    }

    /**
     * Countdown for the dynamic-password button on the phone login screen; unlike the other timers
     * its final label comes from the end argument.
     */
    class PhoneLoginPassCount extends CountDownTimer {
        String begin;
        String end;

        public PhoneLoginPassCount(long millisInFuture, long countDownInterval, String begin, String end) {
            super(millisInFuture, countDownInterval);
            this.begin = begin;
            this.end = end;
        }

        @Override
        public void onFinish() {
            verifyCode.setBackgroundResource(R.drawable.papasdk_papalogin_greenbutn_seleter);
            verifyCode.setText(end);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            verifyCode.setText("重新获取: (" + millisUntilFinished / 1000 + ")");
            verifyCode.setBackgroundResource(R.drawable.papasdk_login_grey_bg);
        }
    }

    /**
     * Drop-down adapter for both account screens. It reads the activity's list and accountBeanMap
     * fields, shows each saved account with a delete icon, and supplies a filter that never
     * narrows the list.
     */
    class AccountListSpinnerAdapter extends BaseAdapter implements Filterable {
        private PALoginActivity contextApp;
        private LayoutInflater inflater;

        public AccountListSpinnerAdapter(PALoginActivity context) {
            contextApp = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The size and the rows come from the outer list field, so reassigning that field (or
            // the filter publishing results) changes the rows.
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Snapshot of the names, taken the first time the filter runs.
         */
        private ArrayList<String> mUnfilteredData;

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // Each row shows the account of the bean stored under that name; when the lookup
            // fails, the row keeps its default text and the error is only printed.
            View itemView = inflater.inflate(R.layout.papasdk_spinner_item, null);
            TextView acountId = (TextView) itemView.findViewById(R.id.acountId);
            ImageView dellAccount = (ImageView) itemView.findViewById(R.id.dellAccount);
            try {
                if (accountBeanMap != null && list != null && list.size() > 0) {
                    String s = list.get(i);
                    if (StringUtils.isNotEmpty(s)) {
                        AccountBean accountBean = accountBeanMap.get(s);
                        if (accountBean != null && StringUtils.isNotEmpty(accountBean.getAccount())) {
                            acountId.setText(accountBean.getAccount());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            dellAccount.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The delete icon opens the confirmation dialog from DialogUtils with this
                    // activity and the row's name.
                    Dialog dialog = DialogUtils.createDellAccountDialog(contextApp, list.get(i));
                    dialog.show();
                }
            });
            return itemView;
        }

        private ArrayFilter mFilter;

        /**
         * The filter object is created once per adapter and reused for every query.
         */
        @Override
        public Filter getFilter() {
            if (mFilter == null) {
                mFilter = new ArrayFilter();
            }
            return mFilter;
        }

        // Returns every account regardless of the typed prefix
        private class ArrayFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence prefix) {
                FilterResults results = new FilterResults();
                // The snapshot copies the list as it is at the first filtering, and both branches
                // below return that same snapshot whatever prefix was typed.
                if (mUnfilteredData == null) {
                    mUnfilteredData = new ArrayList<String>(list);
                }
                if (prefix == null || prefix.length() == 0) {
                    ArrayList<String> list = mUnfilteredData;
                    results.values = list;
                    results.count = list.size();
                } else {
                    ArrayList<String> unfilteredValues = mUnfilteredData;
                    results.values = unfilteredValues;
                    results.count = unfilteredValues.size();
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Publishing points the activity's list field at the returned snapshot, so after
                // this the adapter and the activity share that object; a count of zero invalidates
                // the list instead of refreshing it.
                list = (ArrayList) results.values;
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }
    }
}
