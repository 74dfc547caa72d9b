/*
 * Hosts a payment-choice web page inside a fragment and connects it to native code. The host
 * activity passes in coupons, wallet data and an ad through setCouponData, which loads the ad's
 * pay page. The page reads that data back as JSON through the JavaScript interface, and when the
 * user picks a way to pay it calls papaPayInterface, which records the choice and notifies the
 * activity on the main thread. The activity then reads the choice back through getPayType,
 * getCouponPay and getCardID, while the same interface also gives the page device details, account
 * data, preferences and navigation to other screens and apps.
 */
package com.calrarex.pay.pa.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calrarex.pay.R;
import com.calrarex.pay.core.DialogUtils;
import com.calrarex.pay.core.ForumUtil;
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
import com.calrarex.pay.pa.dto.AccountBean;
import com.calrarex.pay.pa.dto.AccountUtil;
import com.calrarex.pay.pa.dto.AdInfo;
import com.calrarex.pay.pa.dto.CouponsData;
import com.calrarex.pay.pa.dto.ForumBean;
import com.calrarex.pay.pa.dto.SdkMainBean;
import com.calrarex.pay.pa.dto.WalletData;
import com.calrarex.pay.pa.http.RPCClient;
import com.calrarex.pay.widget.LJWebView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The host must be a PaayActivity, since onCreateView casts the activity to it and the payment
 * callback calls back into it.
 */
public class PapapayFragment2 extends Fragment {
    CheckBox pabiCheckBox;
    CheckBox hongbaoCheckBox;
    private boolean isCoupon = false;
    private String cardID;
    private PaayActivity activity;
    private LinearLayout coupon;
    private TextView papa_copuon_select_message;
    private TextView papa_copuon_notice;
    private RelativeLayout pabiPay;
    private RelativeLayout hongbaoPay;
    private TextView pabiNumber;
    private TextView hongbaoNumber;
    private TextView getPabi;
    private TextView getHongbao;
    /**
     * Coupons given by setCouponData and serialized for the page by papaCouponsDatas; null until
     * the activity supplies them.
     */
    private List<CouponsData> couponsDatas;
    private boolean isMixPay = false;
    private TextView noteText;
    private AdInfo ad;
    /**
     * Same object as activity, kept as a plain Context for the bridge helpers; set in
     * onCreateView, so bridge calls made before the view exists would see null.
     */
    private Context context;

    /**
     * Retains the instance so the stored coupon data and the page's payment choice survive a
     * configuration change. The layout is inflated with a null parent, so the container's layout
     * params are not applied. The WebView gets JavaScript, no zoom and LOAD_NO_CACHE, so the pay
     * page is fetched fresh each time; nothing is loaded here, and the first load comes from
     * setCouponData.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setRetainInstance(true);
        activity = (PaayActivity) getActivity();
        context = getActivity();
        View view = inflater.inflate(R.layout.papasdk_papapay_fragment2_layout, null);
        web = (LJWebView) view.findViewById(R.id.web);

        web.setUseWideViewPort(true);// 调整到适合webview的大小
        web.setSupportZoom(false);// 不支持缩放
        web.setBuiltInZoomControls(false);// 设置内置的缩放控件
        web.setJavaScriptEnabled(true);
        web.setCacheMode(WebSettings.LOAD_NO_CACHE);

        web.setWebViewClient(new MyWebViewClient());
        web.addJavascriptInterface(new PapaPayJavaScriptInterface());
        return view;
    }

    class PapaPayJavaScriptInterface {

        /**
         * Called by the page when the user confirms a payment method. The three values are stored
         * before the post, so when pabipaySelected runs on the main thread the getters already
         * return the new choice. Example: payType "A", iscouponj true and couponIds "12,15" make
         * getPayType return "A", getCouponPay true and getCardID "12,15".
         */
        @JavascriptInterface
        public void papaPayInterface(String payType, boolean iscouponj, String couponIds) {
            payTypeSub = payType;
            isCouponSub = iscouponj;
            couponIdsSub = couponIds;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    activity.pabipaySelected();
                }
            });

        }

        /**
         * The TypeToken keeps the List element type for the serializer. A null result becomes an
         * empty string, so the page always receives a string.
         */
        @JavascriptInterface
        public String papaCouponsDatas() {
            Type ret = new TypeToken<List<CouponsData>>() {
            }.getType();
            String json = JsonMapper.getInstance().toJson(couponsDatas, ret);
            if (json != null)
                return json;
            return "";
        }

        /**
         * Same pattern as papaCouponsDatas, applied to the single WalletData object set by
         * setCouponData.
         */
        @JavascriptInterface
        public String papaWalletData() {
            String json = JsonMapper.getInstance().toJson(walletData, WalletData.class);
            if (json != null)
                return json;
            return "";
        }

        @JavascriptInterface
        public void shareFromJson(String json) {
        }
        @JavascriptInterface
        public void showShareButn(String show) {

        }

        @JavascriptInterface
        public void setTitle(String name) {
        }

        @JavascriptInterface
        public void goBackUrl(String actionUrl) {
        }

        /**
         * 获取当前app版本值
         *
         * @return int 版本大小
         */
        @JavascriptInterface
        public int getNowVersion() {
            return SystemInfoUtils.getInstance(context).getVersionCode();

        }

        @JavascriptInterface
        public String getIMEI() {
            return MetaUtils.getIMEI(context);
        }

        /**
         * 获取机型名称
         *
         * @return 机型
         */
        @JavascriptInterface
        public String getPhoneModle() {
            SystemInfoUtils.getInstance(context);
            return SystemInfoUtils.getMobileMODEL();
        }

        /**
         * 获取制造商名称
         *
         * @return 厂商
         */
        @JavascriptInterface
        public String getVendor() {
            return SystemInfoUtils.getInstance(context).getVendor();
        }

        /**
         * 获取android系统版本
         *
         * @return 系统版本
         */
        @JavascriptInterface
        public String getAndroidVersion() {
            return SystemInfoUtils.getInstance(context).getMobileSystenmVersion();
        }

        /**
         * 获取当前app版本名称
         *
         * @return app名称
         */
        @JavascriptInterface
        public String getAppversionName() {
            return SystemInfoUtils.getInstance(context).getVersionName();
        }

        @JavascriptInterface
        public void setScreenLandOrPort(int screenLandOrPort) {
        }

        @JavascriptInterface
        public void showTitle(boolean showOrHide) {
        }

        /**
         * 获取用户uid
         */
        @JavascriptInterface
        public String uid() {
            // uid and token both go through getAccountBean, which substitutes an empty AccountBean
            // when nothing is stored, so neither fails on a missing account; appending "" turns a
            // null value into the text "null".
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
            return RequestBeanUtil.getInstance(context).getImei();
        }

        @JavascriptInterface
        public String app_key() {
            return PPayCenter.getAppKey();
        }


        /**
         * Returns the stored account or a new empty bean, so callers never receive null. Being
         * private, it is reached only from the other bridge methods and not from the page.
         */
        @JavascriptInterface
        private AccountBean getAccountBean() {
            AccountBean ret = AccountUtil.getInstance(context).getAccountData();
            if (ret == null)
                ret = new AccountBean();
            return ret;
        }

        /**
         * 如果返回游戏
         */
        @JavascriptInterface
        public void go_game() {
            ((Activity) context).finish();
        }

        /**
         * 设置自动登录  1 表示 true   2 表示 false
         *
         * @param num 1或2
         */
        @JavascriptInterface
        public void auto_login(int num) {

            // Only 1 and 2 change the setting; any other number leaves it as it was.
            if (num == 1) {
                PrefUtil.getInstance(context).setAutoLogin(true);
            } else if (num == 2) {
                PrefUtil.getInstance(context).setAutoLogin(false);
            }
        }

        /**
         * 获取自动登录
         *
         * @return 1或2
         */
        @JavascriptInterface
        public int getAutoLogin() {
            // Maps the stored flag back to the same encoding: true gives 1, false gives 2.
            boolean ret = PrefUtil.getInstance(context).getAutoLogin();
            if (ret) {
                return 1;
            } else {
                return 2;
            }
        }

        @JavascriptInterface
        public void copyToClipboard(String copyText) {
            // Null or empty text is ignored rather than copied.
            if (StringUtils.isNotEmpty(copyText)) {
                ForumUtil.copyToClickBoard(context, copyText);
            }

        }

        @JavascriptInterface
        public void goForumPost(String pid) {

            if (StringUtils.isNotEmpty(pid)) {
                ForumBean.ForumPostsBean bean = new ForumBean.ForumPostsBean();
                // Integer.parseInt throws NumberFormatException for a non-numeric pid, and it
                // leaves this bridge call uncaught.
                bean.setPid(Integer.parseInt(pid));

            }
        }

        /***
         * 跳转到系统浏览器
         */
        @JavascriptInterface
        public void goSysBrowser(String url) {
            // Null or empty URLs are ignored. This one goes to the system browser, whereas
            // goBrowser opens the URL in the app's own share web screen.
            if (StringUtils.isNotEmpty(url)) {
                ForumUtil.goSysBrowser(context, url);
            }
        }

        @JavascriptInterface
        public void goBrowser(String url) {
            if (StringUtils.isNotEmpty(url)) {
                // The URL is carried as the bean's link_type_val for goShareWebActivity.
                IntentDateBean bean = new IntentDateBean();
                bean.setLink_type_val(url);
                ForumUtil.goShareWebActivity(context, bean);

            }
        }

        @JavascriptInterface
        public void setActionBar(int type_actionbar, String type_title) {


        }


        /**
         * token失效调用
         */
        @JavascriptInterface
        public void tokenFailure() {

            // Dialogs must be built and shown on the main thread, so creation is posted; context
            // is cast to Activity because the dialog helper takes one.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.createTokenFailedDialog((Activity) context).show();
                }
            });

        }

        @JavascriptInterface
        public void refreshWhenResume(boolean refresh) {
        }

        /**
         * 普通html页面，保存自定义数据
         *
         * @param key
         * @param val
         */
        @JavascriptInterface
        public void putCustomData(String key, String val) {
            // Keys are chosen by the page and live in the same PrefUtil store as the native
            // settings.
            PrefUtil.getInstance(context).putString(key, val);
        }

        /**
         * 普通html页面，读取自定义数据
         *
         * @param key
         * @param defval
         * @return
         */
        @JavascriptInterface
        public String getCustomData(String key, String defval) {
            return PrefUtil.getInstance(context).getString(key, defval);
        }

        /**
         * 当手机绑定成功后返回手机号码，调用此方法保存
         *
         * @param phone
         */
        @JavascriptInterface
        public void buindPhoneSuccess(String phone) {
            // When no account is stored, the phone number is dropped; otherwise only the mobile
            // field changes and the whole bean is saved back.
            AccountBean accountBean = AccountUtil.getInstance(context).getAccountData();
            if (accountBean != null) {
                accountBean.setMobile(phone);
                AccountUtil.getInstance(context).saveAccountData(accountBean);
            }
        }

        /**
         * 当退出该帐号在调用此方法
         */
        @JavascriptInterface
        public void logoutAccount() {
            // Clears the stored login first, then opens the login screen from the fragment's
            // context.
            AccountUtil.getInstance(context).accountLoginOut(context);
            Intent activity_intent = new Intent(context, PALoginActivity.class);
            context.startActivity(activity_intent);
        }

        /**
         * 清除浏览记录
         */
        @JavascriptInterface
        public void cleanHistory() {
            // WebView methods must run on the thread that created the view, so clearing history is
            // posted; any failure is only printed.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        web.getWebView().clearHistory();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * 设置帐号类型跳转url
         *
         * @param infos
         */
        @JavascriptInterface
        public void setAccountJumpUrl(String infos) {

            // Expects a JSON array of SdkMainBean objects and stores the parsed list through
            // PrefUtil.
            List<SdkMainBean> jumpInfos = JsonMapper.getInstance().fromJson(infos, new TypeToken<List<SdkMainBean>>() {
            }.getType());
            PrefUtil.getInstance(context).setSdkMain(jumpInfos);
        }

        /***
         * 游客更新用户信息
         * @param account
         * @param password
         * @param uid
         */
        @JavascriptInterface
        public void setUserInfo(String account, String password, int uid) {

            // Renames a guest account to a registered one across every stored copy: the history
            // map, the current account, the external storage copy and the last account. Only a
            // history key that contains "游客" and equals the current account name is changed, and
            // since map keys are unique the body runs at most once. Example: current account and
            // history key "游客123" are replaced by the given account, with the given uid and
            // password.
            Map<String, AccountBean> acmap = PrefUtil.getInstance(context).getAllAccountHistory();

            if (acmap != null) {

                // iterate over a copy, the map is modified inside the loop
                AccountBean current = AccountUtil.getInstance(context).getAccountData();
                // The loop walks a snapshot of the keys, so the remove and put below don't break
                // iteration, and the newly added key is never visited.
                for (String key : new ArrayList<>(acmap.keySet())) {

                    if (key.contains("游客") && current != null && key.equals(current.getAccount())) {

                        // The history entry is edited in place, moved from the old key to the new
                        // account key, and the whole map is written back.
                        AccountBean accountBean = acmap.get(key);
                        accountBean.setAccount(account);
                        accountBean.setUid(uid);
                        accountBean.setPass(password);

                        acmap.remove(key);

                        acmap.put(account, accountBean);

                        PrefUtil.getInstance(context).setAllAccountHistory(acmap);

                        // Each stored copy is read afresh and updated only if present; a missing
                        // copy is skipped, not created.
                        AccountBean accountData = AccountUtil.getInstance(context).getAccountData();
                        if (accountData != null) {
                            accountData.setAccount(account);
                            accountData.setUserName(account);
                            accountData.setUid(uid);
                            accountData.setPass(password);
                            AccountUtil.getInstance(context).saveAccountData(accountData);
                        }

                        AccountBean sdcardAccount = AccountUtil.getInstance(
                                context).getAccountFromeSdcard();

                        if (sdcardAccount != null) {
                            sdcardAccount.setAccount(account);
                            sdcardAccount.setUserName(account);
                            sdcardAccount.setUid(uid);
                            sdcardAccount.setPass(password);
                            AccountUtil.getInstance(context).setAccountToSdcard(
                                    sdcardAccount);
                        }

                        // The last account changes only while its name still contains the guest
                        // marker, so a last account that belongs to a different user is left
                        // alone.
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

                        // The external storage copy is read again after the write above and is
                        // rewritten only if its name still contains the marker.
                        AccountBean accountSdcard = AccountUtil.getInstance(context).getAccountFromeSdcard();

                        if (accountSdcard != null) {
                            if (accountSdcard.getAccount().contains("游客")) {
                                accountSdcard.setAccount(account);
                                accountSdcard.setUserName(account);
                                accountSdcard.setUid(uid);
                                accountSdcard.setPass(password);
                                AccountUtil.getInstance(context).setAccountToSdcard(
                                        accountSdcard);
                            }
                        }
                    }
                }

            }

        }

        /**
         * 获取sdk的版本
         *
         * @return
         */
        @JavascriptInterface
        public String getSdkVersion() {
            return RPCClient.VERSION_2;
        }

        @JavascriptInterface
        public boolean checkNetWork() {
            return NetWorkUtils.isNetworkConnected(context);
        }

        /**
         * 直接跳转pa充值中心
         */
        @JavascriptInterface
        public void intentToPapaPayCenter() {
            // The boolean chooses the immediate-recharge path. intentToPayNowRecharge passes true
            // together with the page's extra data.
            IntentUtil.getInstance(context).intentPapaAppPay(context, false, "");
        }

        /***
         * 直接跳转pa立即充值
         */
        @JavascriptInterface
        public void intentToPayNowRecharge(String exData) {
            IntentUtil.getInstance(context).intentPapaAppPay(context, true, exData);
        }

        @JavascriptInterface
        public void startIntent(String json, String exData) {
            // Both startIntent overloads post to the main thread; the one-argument form passes an
            // empty extra string.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    IntentUtil.getInstance(context).intentPapa(context, json, exData);
                }
            });

        }

        @JavascriptInterface
        public void startIntent(String json) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    IntentUtil.getInstance(context).intentPapa(context, json, "");
                }
            });

        }

        @JavascriptInterface
        public void intentQQ(final String qqNumber) {
            // Builds a chat URL from the number and opens it with ACTION_VIEW; if no app handles
            // it, the exception is printed and nothing else happens.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qqNumber
                                + "&version=1";
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                .parse(url)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @JavascriptInterface
        public boolean checkAppHasInstall(String packageName) {

            // Returns true only when the package exists and declares at least one activity. An
            // unknown package raises NameNotFoundException and gives false; a null activities
            // array throws a NullPointerException that the outer catch turns into false.
            try {

                boolean hasInstall = false;

                PackageManager pm = context.getPackageManager();

                PackageInfo info;
                try {
                    info = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                    if (info == null || info.activities.length <= 0) {
                        hasInstall = false;
                    } else {
                        hasInstall = true;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                }

                return hasInstall;

            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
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

            // If the lookup throws, apkInfo stays null and the serializer's output for null is
            // returned.
            ApkUtil.APKInfo apkInfo = null;
            try {
                apkInfo = ApkUtil.getInstance().getInstallAPKInfo(context, packageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String apkInfoString = "";
            apkInfoString = JsonMapper.getInstance().toJson(apkInfo);
            return apkInfoString;

        }

        @JavascriptInterface
        public void showRefresh(boolean show) {

        }

        @JavascriptInterface
        public void shareToOne(int form, final String json) {

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The ShareBean is built from the JSON on the main thread and its from field
                    // is set to 5.
                    ShareBean shareBean = JsonMapper.getInstance().fromJson(json, ShareBean.class);

                    shareBean.setFrom(5);
                }
            });


        }

        @JavascriptInterface
        public void shareToOneImageOrText(int form, final String shareData, int share_data_type) {

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        /**
         * 文本ToastText
         *
         * @param str
         */
        @JavascriptInterface
        public void toastText(final String str) {
            // The toast is shown through mHandler rather than from the bridge thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.getInstance(context).showToastSystem(str);
                }
            });

        }

        /**
         * 获取sdk版本
         *
         * @return
         */
        @JavascriptInterface
        public int getSDKVersionCode() {
            return RPCClient.VERSIONCODE;
        }

        /** 跳转到主面板 */
        @JavascriptInterface
        public void goMGMainTable(String actionUrl) {
            // Picks the index of the first tab whose action equals actionUrl, and uses 0 when none
            // matches or the list is null. Example: actions [a, b, c] with actionUrl b give id 1,
            // sent as the string "1" under "key". FLAG_ACTIVITY_CLEAR_TOP clears any activities
            // above an existing MGMainActivity in the task.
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
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("key", id + "");
            context.startActivity(intent);
        }

        /** 根据paurl跳转 */
        @JavascriptInterface
        public void goIntentByPaurl(String paurl) {
            IntentUtil.getInstance(context).start(context, paurl);
        }

        @JavascriptInterface
        public void papaInstall(String extral) {
            // papaInstall and startPapa make the same call with an empty URL; startPapaFromData
            // does nothing when its URL is null or empty.
            IntentUtil.getInstance(context).intentPapa(context, "", extral);
        }

        @JavascriptInterface
        public void startPapa(String extral) {
            IntentUtil.getInstance(context).intentPapa(context, "", extral);
        }

        @JavascriptInterface
        public void startPapaFromData(String papaUrl, String extral) {
            if (StringUtils.isNotEmpty(papaUrl)) {
                IntentUtil.getInstance(context).intentPapa(context, papaUrl, extral);
            }
        }

        @JavascriptInterface
        public String getAccountJson() {
            String ret = "";
            AccountBean accountBean = AccountUtil.getInstance(context).getAccountData();
            // Returns "" when no account is stored, otherwise the whole account bean as JSON.
            if (accountBean == null) {
                return ret;
            }
            ret = JsonMapper.getInstance().toJson(accountBean);
            return ret;
        }

        @JavascriptInterface
        public void setAdID(int id) {
            // Writes a static field, so the ID is shared with every other user of PPayCenter
            // rather than kept per fragment.
            PPayCenter.sk_id = id;
        }
    }


    /**
     * Created along with the fragment, so it posts to the looper of the thread that constructed
     * it, normally the main thread; the bridge relies on this to reach the UI.
     */
    private Handler mHandler = new Handler();
    /**
     * Assigned in onCreateView and null before then.
     */
    LJWebView web;

    /**
     * Stores everything the page reads back through the bridge, then loads the ad's pay_html URL.
     * If the view doesn't exist yet or ad is null, only the data is stored and no page loads, so a
     * call made before onCreateView has to be repeated afterwards to show the page.
     */
    public void setCouponData(List<CouponsData> couponsDatas, WalletData walletData, boolean isMixPay, AdInfo ad) {
        this.ad = ad;
        this.couponsDatas = couponsDatas;
        this.walletData = walletData;
        this.isMixPay = isMixPay;
        if (web != null && ad != null) {
            web.loadUrl(ad.getPay_html());
        }
    }


    /**
     * Returning false lets the WebView load every URL itself; exposeBridgeFor is called with each
     * URL first.
     */
    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            web.exposeBridgeFor(url);
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Network images are allowed once each page has finished loading.
            view.getSettings().setBlockNetworkImage(false);

        }


    }

    private WalletData walletData;

    /**
     * Payment choice written by papaPayInterface on the bridge thread and read by the getters
     * below; null until the page reports a choice.
     */
    private String payTypeSub;
    private boolean isCouponSub;
    private String couponIdsSub;

    /**
     * A null or empty choice shows a prompt toast and returns "", so callers treat "" as no
     * selection.
     */
    public String getPayType() {
        if (TextUtils.isEmpty(payTypeSub)) {
            ToastUtils.getInstance(activity).showToastSystem("请选择支付方式");
            return "";
        }
        return payTypeSub;
    }

    /**
     * false until papaPayInterface has run.
     */
    public boolean getCouponPay() {
        return isCouponSub;
    }

    /**
     * Returns the coupon IDs sent by the page in couponIdsSub; null until papaPayInterface has
     * run.
     */
    public String getCardID() {
        return couponIdsSub;
    }
}
