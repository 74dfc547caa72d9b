/*
 * Shows a full-screen promotion and closes it on a timer, on the close button or after a
 * click-through. In one mode it shows a large image from a LoginAd ("ad" extra) or a LoginAdBean
 * ("loginad" extra). In the other mode, set by a non-empty "message" extra, it loads that URL into
 * an LJWebView. onCreate reads the extras, init picks the layout and wires the listeners, and
 * isScreenChange loads the image that matches the orientation. Stat events go out on show and
 * click. In web mode, WebJSPInterfaceMethedBean lets page script read and change account data and
 * preferences and start other screens, with UI work posted to mHandler.
 */
package com.calrarex.pay.pa.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.calrarex.pay.R;
import com.calrarex.pay.core.DialogUtils;
import com.calrarex.pay.core.ForumUtil;
import com.calrarex.pay.core.ImageLoader;
import com.calrarex.pay.core.IntentDateBean;
import com.calrarex.pay.core.IntentUtil;
import com.calrarex.pay.core.JsonMapper;
import com.calrarex.pay.core.MetaUtils;
import com.calrarex.pay.core.NetWorkUtils;
import com.calrarex.pay.core.PrefUtil;
import com.calrarex.pay.core.RequestBeanUtil;
import com.calrarex.pay.core.ShareBean;
import com.calrarex.pay.core.StringUtils;
import com.calrarex.pay.core.SystemInfoUtils;
import com.calrarex.pay.core.ToastUtils;
import com.calrarex.pay.pa.Utile.ApkUtil;
import com.calrarex.pay.pa.business.PPayCenter;
import com.calrarex.pay.pa.business.StatFactory;
import com.calrarex.pay.pa.dto.AccountBean;
import com.calrarex.pay.pa.dto.AccountUtil;
import com.calrarex.pay.pa.dto.ForumBean;
import com.calrarex.pay.pa.dto.LoginAd;
import com.calrarex.pay.pa.dto.LoginAdBean;
import com.calrarex.pay.pa.dto.SdkMainBean;
import com.calrarex.pay.pa.http.HttpCallback;
import com.calrarex.pay.pa.http.RPCClient;
import com.calrarex.pay.widget.LJWebView;
import com.state.Event;
import com.state.StatMainBean;
import com.state.VistPage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AdvertActivity extends Activity {

    /**
     * Image ad from the "ad" extra. When it is non-null it wins over loginad in both init and
     * isScreenChange.
     */
    private LoginAd ad;
    /**
     * Reward image from the "loginad" extra, used only when ad is null. If it is set, onDestroy
     * also calls onShowPoPo(1).
     */
    private LoginAdBean loginad;
    private ImageView img;
    private ImageView close;
    /**
     * URL from the "message" extra. When non-empty, init uses the web layout and loads it.
     */
    private String message;
    /**
     * Auto-close delay in milliseconds, never below 3000 once it has been assigned.
     */
    private int show_time;
    /**
     * Any delayed message finishes the activity; the message number is not checked. Pending
     * messages are not removed on destroy, so the hasDestroy check is what stops a second finish
     * after the user has already left.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (!hasDestroy) {
                finish();
            }
        }
    };
    /**
     * Set by close, back, the image clicks and onDestroy, so the timer does nothing after any of
     * them.
     */
    private boolean hasDestroy = false;
    /**
     * The activity itself, assigned in onCreate. WebViewClientXY and every bridge method use it,
     * so none may run before onCreate.
     */
    private Context context;
    /**
     * Assigned only when the web layout is used. showWebAd and the bridge methods that touch it
     * rely on message being non-empty.
     */
    private LJWebView adWeb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // If a cast or stat call below throws, the remaining steps in this block are skipped, but
        // message is still read and init still runs.
        try {
            ad = (LoginAd) getIntent().getSerializableExtra("ad");
            loginad = (LoginAdBean) getIntent().getSerializableExtra("loginad");
            // The default and the floor are both 3000: an extra of 1500 becomes 3000, while 5000
            // stays 5000.
            show_time = getIntent().getIntExtra("show_time", 3000);
            if (show_time < 3000) {
                show_time = 3000;
            }
            if (ad != null) {
                // Records the show event and keeps the ad id in PPayCenter.sk_id for later flows.
                StatFactory.showLoginBigImag(this, ad.getSk_id());
                PPayCenter.sk_id = ad.getSk_id();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        message = getIntent().getStringExtra("message");
        // init runs before the timer is scheduled. For loginad, init schedules its own timer from
        // delayed_close.
        init();
        if (ad != null) {
            handler.sendEmptyMessageDelayed(1, show_time);
        }
    }

    /**
     * Both layouts must provide R.id.img and R.id.close, because close always gets a listener
     * below.
     */
    private void init() {
        if (StringUtils.isEmpty(message)) {
            setContentView(R.layout.papasdk_papasdk_advert_layout);
        } else {
            setContentView(R.layout.papasdk_message_h5);
            adWeb = (LJWebView) findViewById(R.id.adWeb);
        }
        img = (ImageView) findViewById(R.id.img);
        close = (ImageView) findViewById(R.id.close);
        if (ad != null) {
            // Loads the close button image from the ad, with the bundled drawable as the default.
            ImageLoader.load(close, R.drawable.papasdk_ad_close, ad.getClose_img());
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records the click, routes jump_url through IntentUtil, then finishes.
                    // hasDestroy is set so the pending timer does not finish again.
                    StatFactory.clickLoginBigImag(AdvertActivity.this, ad.getSk_id());
                    PPayCenter.sk_id = ad.getSk_id();
                    IntentUtil.getInstance(AdvertActivity.this).start(AdvertActivity.this, ad.getJump_url());
                    finish();
                    hasDestroy = true;
                }
            });

            // Loads the main image for the current orientation; the returned boolean is ignored
            // here.
            isScreenChange();
        } else if (loginad != null) {
            try {
            	// Only a positive delayed_close starts a timer: 1200 becomes 3000 and 8000 stays
            	// 8000. For zero or negative values the reward image stays until the user closes
            	// it.
            	if(loginad.getDelayed_close()>0) {
                	show_time = (int) loginad.getDelayed_close();
                	if (show_time < 3000) {
                		show_time = 3000;
					}
                	handler.sendEmptyMessageDelayed(1, show_time);
                }
                VistPage stat = new VistPage(context);
                // award_type 1 selects the account-reward group; any other value selects the
                // pay-reward group.
                if (loginad.getAward_type() == 1) {
                    stat.setGroupName("accountBigImageAd");
                    stat.setPageName("完善账号奖励大图");
                } else {
                    stat.setGroupName("accountBigImagePay");
                    stat.setPageName("充值奖励大图");
                }
                StatMainBean<VistPage> mainBean = new StatMainBean<VistPage>();
                mainBean.setData(stat);
                mainBean.setEvent(Event.sdkVistPage.name());
                // Sends a visit-page point keyed by IMEI. Both callbacks are empty, so failures
                // are ignored and never block the screen.
                RPCClient.sendPoint(JsonMapper.getInstance().toJson(mainBean), MetaUtils.getIMEI(context), new HttpCallback() {
                    @Override
                    public void onSuccess(Object o) {

                    }

                    @Override
                    public void onFailed(Exception e) {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The close image here comes from big_close_img, with the same default drawable.
            ImageLoader.load(close, R.drawable.papasdk_ad_close, loginad.getBig_close_img());
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the same group and page with the click event, then follows
                    // bmg_jump_url. hasDestroy is set even when this block throws.
                    try {
                        VistPage stat = new VistPage(context);
                        if (loginad.getAward_type() == 1) {
                            stat.setGroupName("accountBigImageAd");
                            stat.setPageName("完善账号奖励大图");
                        } else {
                            stat.setGroupName("accountBigImagePay");
                            stat.setPageName("充值奖励大图");
                        }
                        StatMainBean<VistPage> mainBean = new StatMainBean<VistPage>();
                        mainBean.setData(stat);
                        mainBean.setEvent(Event.sdkClickPage.name());
                        RPCClient.sendPoint(JsonMapper.getInstance().toJson(mainBean), MetaUtils.getIMEI(context), new HttpCallback() {
                            @Override
                            public void onSuccess(Object o) {

                            }

                            @Override
                            public void onFailed(Exception e) {

                            }
                        });
                        IntentUtil.getInstance(AdvertActivity.this).start(AdvertActivity.this, loginad.getBmg_jump_url());
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    hasDestroy = true;
                }
            });
            isScreenChange();
        }
        // Wired in every mode, including web mode, so the close button always dismisses the
        // screen.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                hasDestroy = true;
            }
        });
        // The URL is loaded only after all listeners are in place.
        if (StringUtils.isNotEmpty(message)) {
            showWebAd(message);
        }
    }

    /**
     * Returns true for landscape and false for portrait or any other orientation. Landscape loads
     * the horizontal or landscape image and portrait loads the vertical or portrait one; an
     * undefined orientation loads nothing. -1 is passed to ImageLoader where the close button
     * passes a default drawable.
     */
    public boolean isScreenChange() {
        Configuration mConfiguration = getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            if (ad != null) {
                ImageLoader.load(img, -1, ad.getHorizontal_img());
            } else if (loginad != null) {
                ImageLoader.load(img, -1, loginad.getBig_landscape_img());
            }
            return true;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            if (ad != null) {
                ImageLoader.load(img, -1, ad.getVertical_img());
            } else if (loginad != null) {
                ImageLoader.load(img, -1, loginad.getBig_portrait_img());
            }
            return false;
        }
        return false;
    }

    /**
     * Needs adWeb from the web layout. It swaps the image for the web view and then configures it
     * before loading the URL.
     */
    private void showWebAd(String url) {
        adWeb.setVisibility(View.VISIBLE);
        img.setVisibility(View.GONE);

        DisplayMetrics dm = new DisplayMetrics();
        dm = context.getApplicationContext().getResources().getDisplayMetrics();
        float density = dm.density;
        // The progress bar is 3 dp in pixels: at density 2.0 it is 6 px.
        adWeb.setBarHeight((int) (density * 3));

        adWeb.setClickable(true);
        adWeb.setUseWideViewPort(true);// 关键点
        adWeb.setSupportZoom(false); // 不支持缩放
        adWeb.setBuiltInZoomControls(false);
        adWeb.setJavaScriptEnabled(true);
        // Every load bypasses the cache, so the page is fetched fresh each time.
        adWeb.setCacheMode(WebSettings.LOAD_NO_CACHE);
        adWeb.setWebViewClient(new WebViewClientXY(context));
        adWeb.addJavascriptInterface(new WebJSPInterfaceMethedBean());
        adWeb.loadUrl(url);

    }

    /**
     * The context argument is ignored; the outer activity's context field is used instead.
     */
    private class WebViewClientXY extends WebViewClient {

        public WebViewClientXY(Context context) {
            super();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // When offline, this shows a toast and returns true, so the navigation is dropped.
            if (NetWorkUtils.isNetworkConnected(context)) {
                if (!(url.startsWith("http") || url.startsWith("https") || url.startsWith("file://")))// 跳转电话、email等
                {
                    try {
                        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(in);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // adWeb is told about the URL before the default handling, which lets the
                    // WebView load it itself.
                    adWeb.exposeBridgeFor(url);
                    return super.shouldOverrideUrlLoading(view, url);// 交给webview自己处理跳转
                }

            } else {
                ToastUtils.getInstance(context).showToastSystem(getString(R.string.net_connect_failed));
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The data:text/html,chromewebdata URL is skipped. For any other page, network images
            // are unblocked once it finishes.
            if (url.equals("data:text/html,chromewebdata")) {
            } else {
                view.getSettings().setBlockNetworkImage(false);
            }
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
            // Replaces the failed page with empty HTML so the WebView's built-in error text is not
            // shown.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        }
    }

    @Override
    public void onBackPressed() {
        // The superclass call finishes the activity; the flag then stops the timer from finishing
        // it again.
        super.onBackPressed();
        hasDestroy = true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Runs only when the activity handles orientation changes itself; then the image for the
        // new orientation is loaded.
        super.onConfigurationChanged(newConfig);
        isScreenChange();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hasDestroy = true;
        if (loginad != null) {
            // Runs on every destroy while loginad is set, whatever caused the close. It expects
            // PPayCenter to have a callback registered.
            PPayCenter.getChangeAccoutCallback().onShowPoPo(1);
        }
    }

    public class WebJSPInterfaceMethedBean {

        public WebJSPInterfaceMethedBean() {
        }

        @JavascriptInterface
        public void shareFromJson(String json) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @JavascriptInterface
        public int getNowVersion() {

            return SystemInfoUtils.getInstance(context).getVersionCode();
        }

        /**
         * An empty url finishes the activity; any other url is loaded into the same web view.
         */
        @JavascriptInterface
        public void goBackUrl(final String url) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if ("".equals(url)) {
                        finish();
                    } else {
                        adWeb.loadUrl(url);
                    }

                }
            });

        }

        @JavascriptInterface
        public String getIMEI() {
            return MetaUtils.getIMEI(context);
        }

        @JavascriptInterface
        public String getPhoneModle() {
            SystemInfoUtils.getInstance(context);
            return SystemInfoUtils.getMobileMODEL();
        }

        @JavascriptInterface
        public String getVendor() {//获取手机厂商
            return SystemInfoUtils.getInstance(context).getVendor();
        }

        @JavascriptInterface
        public String getAndroidVersion() {//获取系统版本名字
            return SystemInfoUtils.getInstance(context).getMobileSystenmVersion();
        }

        @JavascriptInterface
        public String getAppversionName() {//获取应用程序版本名
            return SystemInfoUtils.getInstance(context).getVersionName();
        }

        /**
         * With no saved account, getAccountBean supplies an empty bean, and the concatenation
         * turns whatever it holds, including null, into a string.
         */
        @JavascriptInterface
        public String uid() {
            String ret = "";
            ret = getAccountBean().getUid() + "";
            return ret;

        }

        @JavascriptInterface
        public String token() {
            String ret = "";
            ret = getAccountBean().getToken() + "";
            return ret;
        }

        @JavascriptInterface
        public String device_id() {
            RequestBeanUtil.getInstance(context);
            return RequestBeanUtil.getImei();
        }

        @JavascriptInterface
        public String app_key() {
            return PPayCenter.getAppKey();
        }

        /**
         * Never returns null, so uid and token can call it without checks.
         */
        @JavascriptInterface
        private AccountBean getAccountBean() {
            AccountBean ret = AccountUtil.getInstance(context).getAccountData();
            if (ret == null) {
                ret = new AccountBean();
            }
            return ret;
        }

        /**
         * context is this activity, so this closes the promotion.
         */
        @JavascriptInterface
        public void go_game() {
            ((Activity) context).finish();
        }

        /**
         * 1 enables auto-login and 2 disables it; any other number is ignored. getAutoLogin maps
         * the setting back to 1 or 2.
         */
        @JavascriptInterface
        public void auto_login(int num) {
            if (num == 1) {
                PrefUtil.getInstance(context).setAutoLogin(true);
            } else if (num == 2) {
                PrefUtil.getInstance(context).setAutoLogin(false);
            }

        }

        @JavascriptInterface
        public int getAutoLogin() {
            boolean autoLogin = PrefUtil.getInstance(context).getAutoLogin();
            if (autoLogin) {
                return 1;
            } else {
                return 2;
            }

        }

        @JavascriptInterface
        public void copyToClipboard(String s) {
            if (StringUtils.isNotEmpty(s)) {
                ForumUtil.copyToClickBoard(context, s);
            }
        }

        @JavascriptInterface
        public void goForumPost(String pid) {
            // A non-numeric pid makes Integer.parseInt throw back into the script call.
            if (StringUtils.isNotEmpty(pid)) {

                ForumBean.ForumPostsBean bean = new ForumBean.ForumPostsBean();
                bean.setPid(Integer.parseInt(pid));
            }
        }

        @JavascriptInterface
        public void goSysBrowser(String url) {
            if (StringUtils.isNotEmpty(url)) {
                ForumUtil.goSysBrowser(context, url);
            }
        }


        /**
         * Wraps the url as link_type_val of an IntentDateBean and opens it through ForumUtil's
         * share-web flow.
         */
        @JavascriptInterface
        public void goBrowser(String url) {
            if (StringUtils.isNotEmpty(url)) {
                IntentDateBean bean = new IntentDateBean();
                bean.setLink_type_val(url);
                ForumUtil.goShareWebActivity(context, bean);
            }
        }

        @JavascriptInterface
        public void setActionBar(final int type, final String title) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @JavascriptInterface
        public void tokenFailure() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Posted because building and showing a dialog must happen on the main thread.
                    Dialog dialog = DialogUtils.createTokenFailedDialog((Activity) context);
                    dialog.show();
                }
            });
        }

        @JavascriptInterface
        public void refreshWhenResume(boolean flag) {
        }

        /**
         * Stores any key and value the page chooses in PrefUtil; getCustomData reads them back
         * with the page's default.
         */
        @JavascriptInterface
        public void putCustomData(String key, String val) {
            PrefUtil.getInstance(context).putString(key, val);
        }

        @JavascriptInterface
        public String getCustomData(String key, String defVal) {
            return PrefUtil.getInstance(context).getString(key, defVal);
        }

        @JavascriptInterface
        public void buindPhoneSuccess(String mobile) {
            //绑定手机号成功后只更新本地帐号信息 不做任何跳转等操作
            AccountBean accountBean = AccountUtil.getInstance(context).getAccountData();
            // Without a saved account the mobile number is dropped; otherwise only the local copy
            // is updated.
            if (accountBean != null) {
                accountBean.setMobile(mobile);
                AccountUtil.getInstance(context).saveAccountData(accountBean);

            }
        }


        @JavascriptInterface
        public void logoutAccount() {
            // Logs out, then opens the login screen; this activity is not finished by this call.
            AccountUtil.getInstance(context).accountLoginOut(context);
            Intent loginIntent = new Intent(context, PALoginActivity.class);
            context.startActivity(loginIntent);
        }

        @JavascriptInterface
        public void cleanHistory() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        adWeb.getWebView().clearHistory();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Parses a JSON array of SdkMainBean and replaces the stored list in PrefUtil.
         */
        @JavascriptInterface
        public void setAccountJumpUrl(String json) {
            List<SdkMainBean> sdkMains = JsonMapper.getInstance().fromJson(json, new TypeToken<List<SdkMainBean>>() {
            }.getType());
            PrefUtil.getInstance(context).setSdkMain(sdkMains);
        }

        /**
         * Moves the signed-in account to the new name, uid and password, in every local store that
         * still holds it under its old name.
         */
        @JavascriptInterface
        public void setUserInfo(String account, String password, int uid) {
            Map<String, AccountBean> accountBeanMap = PrefUtil.getInstance(context).getAllAccountHistory();
            if (accountBeanMap != null) {
                // iterate over a copy of the keys because the map is changed inside the loop
                AccountBean current = AccountUtil.getInstance(context).getAccountData();
                Iterator<String> iterator = new ArrayList<String>(accountBeanMap.keySet()).iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // Only the history key equal to the current account's name, and containing the
                    // literal 游客, is rewritten. For example, with current account "游客12" and
                    // account "alice", the entry moves from key "游客12" to key "alice". All other
                    // keys are left alone.
                    if (key.contains("游客") && current != null && key.equals(current.getAccount())) {
                        AccountBean accountBean = accountBeanMap.get(key);
                        accountBean.setAccount(account);
                        accountBean.setUid(uid);
                        accountBean.setPass(password);
                        accountBeanMap.remove(key);
                        accountBeanMap.put(account, accountBean);
                        PrefUtil.getInstance(context).setAllAccountHistory(accountBeanMap);
                        // The active account record is updated too, so later calls such as uid()
                        // and token() report the new values.
                        AccountBean accountData = AccountUtil.getInstance(context).getAccountData();
                        if (accountData != null) {
                            accountData.setAccount(account);
                            accountData.setUserName(account);
                            accountData.setUid(uid);
                            accountData.setPass(password);
                            AccountUtil.getInstance(context).saveAccountData(accountData);
                        }

                        // The SD card copy is overwritten whatever its current name.
                        AccountBean sdcardAccount = AccountUtil.getInstance(context).getAccountFromeSdcard();
                        if (sdcardAccount != null) {
                            sdcardAccount.setAccount(account);
                            sdcardAccount.setUserName(account);
                            sdcardAccount.setUid(uid);
                            sdcardAccount.setPass(password);
                            AccountUtil.getInstance(context).setAccountToSdcard(sdcardAccount);
                        }

                        // The last-used account is rewritten only if its name still contains the
                        // literal.
                        AccountBean accountlast = PrefUtil.getInstance(context).getLastAccount();
                        if (accountlast != null) {
                            if (accountlast.getAccount().contains("游客")) {
                                accountlast.setAccount(account);
                                accountlast.setUserName(account);
                                accountlast.setUid(uid);
                                accountlast.setPass(password);
                                PrefUtil.getInstance(context).setLastAccount(accountlast);
                            }

                        }

                        // Re-reads the SD card copy and rewrites it only if its name still
                        // contains the literal after the update above.
                        AccountBean accountSdcard = AccountUtil.getInstance(context).getAccountFromeSdcard();
                        if (accountSdcard != null) {
                            if (accountSdcard.getAccount().contains("游客")) {
                                accountSdcard.setAccount(account);
                                accountSdcard.setUserName(account);
                                accountSdcard.setUid(uid);
                                accountSdcard.setPass(password);
                                AccountUtil.getInstance(context).setAccountToSdcard(accountSdcard);
                            }

                        }
                    }
                }
            }
        }

        @JavascriptInterface
        public String getSdkVersion() {
            return RPCClient.VERSION_2;
        }

        @JavascriptInterface
        public boolean checkNetWork() {
            return NetWorkUtils.isNetworkConnected(context);
        }

        /**
         * Opens the pay flow without an order; intentToPayNowRecharge passes true and the given
         * order instead.
         */
        @JavascriptInterface
        public void intentToPapaPayCenter() {
            IntentUtil.getInstance(context).intentPapaAppPay(context, false, "");
        }

        @JavascriptInterface
        public void intentToPayNowRecharge(String order) {
            IntentUtil.getInstance(context).intentPapaAppPay(context, true, order);
        }

        @JavascriptInterface
        public void startIntent(final String json, final String extJson) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    IntentUtil.getInstance(context).intentPapa(context, json, extJson);
                }
            });
        }

        /**
         * Same as the two-argument form, with an empty extra JSON.
         */
        @JavascriptInterface
        public void startIntent(final String json) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    IntentUtil.getInstance(context).intentPapa(context, json, "");
                }
            });
        }

        @JavascriptInterface
        public void intentQQ(final String qqNumber) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    try {
                        // Builds a chat URI for the given number. If no app can open it, the
                        // exception is printed and nothing else happens.
                        String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qqNumber + "&version=1";
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Returns true only when the package exists and declares at least one activity.
         * NameNotFoundException gives false; a package with no activities leaves activities null,
         * and the outer catch turns that into false.
         */
        @JavascriptInterface
        public boolean checkAppHasInstall(String packageName) {
            boolean hasInstall = false;
            try {
                PackageManager manager = context.getPackageManager();
                try {
                    PackageInfo pi = manager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                    if (pi != null && pi.activities.length > 0) {
                        hasInstall = true;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return hasInstall;
        }

        @JavascriptInterface
        public void startAppByPackagename(String packageName) {
            ApkUtil.open(context, packageName);
        }

        @JavascriptInterface
        public void downloadFile(String url, String fileName) {
            ApkUtil.downFileFromWeb(context, url, fileName);
        }

        @JavascriptInterface
        public String checkAppInfo(String packageName) {
            ApkUtil.APKInfo apkInfo = null;
            try {
                // If the lookup throws, apkInfo stays null and the JSON of null is returned.
                apkInfo = ApkUtil.getInstance().getInstallAPKInfo(context, packageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String apkInfoString = "";
            apkInfoString = JsonMapper.getInstance().toJson(apkInfo);
            return apkInfoString;
        }

        @JavascriptInterface
        public void shareToOne(int shareTo, final String json) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ShareBean shareBean = JsonMapper.getInstance().fromJson(json, ShareBean.class);
                    shareBean.setFrom(5);
                }
            });
        }

        @JavascriptInterface
        public void shareToOneImageOrText(int shareTo, String message, int shareType) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @JavascriptInterface
        public void toastText(final String message) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Posted because a toast must be shown from the main thread.
                    ToastUtils.getInstance(context).showToastSystem(message);
                }
            });
        }

        @JavascriptInterface
        public int getSDKVersionCode() {
            return RPCClient.VERSIONCODE;
        }

        /**
         * Uses the index of the first main tab whose action equals actionUrl, or 0 if none
         * matches. With tabs whose actions are a, b and c and actionUrl "c", the key extra is "2".
         */
        @JavascriptInterface
        public void goMGMainTable(String actionUrl) {
            int id = 0;
            List<IntentUtil.MainTabBean> mainTabBeans = IntentUtil.getInstance(context).getMainTabs();
            for (int i = 0; mainTabBeans != null && i < mainTabBeans.size(); i++) {
                String jump = mainTabBeans.get(i).getAction();
                if (jump != null && jump.equals(actionUrl)) {
                    id = i;
                    break;
                }
            }
            Intent intent = new Intent(context, MGMainActivity.class);
            // CLEAR_TOP reuses an existing MGMainActivity in the task instead of stacking a new
            // one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("key", id + "");
            context.startActivity(intent);
        }

        @JavascriptInterface
        public void goIntentByPaurl(String paurl) {
            IntentUtil.getInstance(context).start(context, paurl);
        }

        @JavascriptInterface
        public void papaInstall(String extral) {
            // Passes an empty intent value and only the extra string; startPapa does the same.
            IntentUtil.getInstance(context).intentPapa(context, "", extral);
        }

        @JavascriptInterface
        public void startPapa(String extral) {
            IntentUtil.getInstance(context).intentPapa(context, "", extral);
        }

        @JavascriptInterface
        public void startPapaFromData(String intentValue, String extral) {
            // Nothing happens unless intentValue is non-empty.
            if (StringUtils.isNotEmpty(intentValue)) {
                IntentUtil.getInstance(context).intentPapa(context, intentValue, extral);
            }
        }

        /**
         * Returns an empty string when no account is saved, otherwise the saved account as JSON.
         */
        @JavascriptInterface
        public String getAccountJson() {
            AccountBean ret = AccountUtil.getInstance(context).getAccountData();
            String json = "";
            if (ret == null) {
                return "";
            }
            json = JsonMapper.getInstance().toJson(ret);
            return json;

        }

        @JavascriptInterface
        public void setAdID(int adID) {
            // Overwrites the same global ad id that onCreate and the image click set.
            PPayCenter.sk_id = adID;
        }

    }

    /**
     * Created during construction on the main thread, so it posts to the main looper before any
     * bridge call can run.
     */
    private Handler mHandler = new Handler();
}
