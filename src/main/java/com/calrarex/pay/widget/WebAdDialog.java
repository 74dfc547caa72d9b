/*
 * Shows a cancelable dialog whose body is the page at RPCClient.PAPA_ACCOUNTROOT plus
 * "/pay/pay_transfer", hosted in an LJWebView, and lets that page call back into the app through
 * WebJSPInterfaceMethedBean. onCreate inflates the layout, configures the web view, installs
 * WebViewClientXY and the bridge, and only then starts the load. Bridge methods read device and
 * account data, write preferences and account records, and start activities. Android runs
 * JavaScript interface calls on a background thread, so methods that touch the web view, dismiss
 * the dialog or show UI hand their work to mHandler. WebViewClientXY lets only http, https and
 * file URLs load, only while a network is connected, and blanks the page after a load error.
 */
package com.calrarex.pay.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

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
import com.calrarex.pay.pa.activity.MGMainActivity;
import com.calrarex.pay.pa.activity.PALoginActivity;
import com.calrarex.pay.pa.business.PPayCenter;
import com.calrarex.pay.pa.dto.AccountBean;
import com.calrarex.pay.pa.dto.AccountUtil;
import com.calrarex.pay.pa.dto.ForumBean;
import com.calrarex.pay.pa.dto.SdkMainBean;
import com.calrarex.pay.pa.http.RPCClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WebAdDialog extends Dialog {

    /**
     * The construction context, used by every bridge method for preferences, account storage and
     * starting activities; tokenFailure casts it to Activity, so it must be an Activity whenever
     * that path can run.
     */
    private Context context;
    private WebView adWeb;
    /**
     * Wrapper around adWeb: settings, the client, the bridge and page loads all go through it,
     * while adWeb (taken from it in onCreate) is used directly only for clicks and history.
     */
    private LJWebView ljWebView;

    public WebAdDialog(Context context) {
        super(context);
        this.context = context;
    }

    public WebAdDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    protected WebAdDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(context).inflate(R.layout.papasdk_web_ad_dialog, null);
        setContentView(view);
        DisplayMetrics dm = new DisplayMetrics();
        dm = context.getApplicationContext().getResources().getDisplayMetrics();
        float density = dm.density; // 屏幕密度（像素比例：0.75/1.0/1.5/2.0）
        ljWebView = (LJWebView) view.findViewById(R.id.webView);
        LinearLayout mainAd = (LinearLayout) view.findViewById(R.id.mainAd);
        // Tapping the mainAd container closes the dialog, in addition to the outside-touch cancel
        // set at the end of onCreate.
        mainAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        adWeb = ljWebView.getWebView();
        // Converts a 3 dp bar height to pixels, e.g. density 2.0 gives 6 px and density 0.75 gives
        // 2 px after the int cast truncates 2.25.
        ljWebView.setBarHeight((int) (density * 3));
        adWeb.setClickable(true);
        ljWebView.setUseWideViewPort(true);
        ljWebView.setSupportZoom(false);
        ljWebView.setBuiltInZoomControls(false);
        ljWebView.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes every opening of the dialog fetch the transfer page fresh instead of
        // reusing a cached copy.
        ljWebView.setCacheMode(WebSettings.LOAD_NO_CACHE);
        ljWebView.setWebViewClient(new WebViewClientXY(context));
        // The bridge is registered before loadUrl because a WebView injects JavaScript interfaces
        // on the next page load, so the first page can already call these methods.
        ljWebView.addJavascriptInterface(new WebJSPInterfaceMethedBean());
        ljWebView.loadUrl(RPCClient.PAPA_ACCOUNTROOT + "/pay/pay_transfer");
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }


    public class WebJSPInterfaceMethedBean {

        @JavascriptInterface
        public void shareFromJson(final String json) {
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
         * An empty string closes the dialog, while any other value is loaded into the same web
         * view; both happen via mHandler because dismiss and loadUrl must run on the UI thread.
         */
        @JavascriptInterface
        public void goBackUrl(final String url) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if ("".equals(url)) {
                        dismiss();
                    } else {
                        ljWebView.loadUrl(url);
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
        public String getVendor() {
            return SystemInfoUtils.getInstance(context).getVendor();
        }

        @JavascriptInterface
        public String getAndroidVersion() {
            return SystemInfoUtils.getInstance(context).getMobileSystenmVersion();
        }

        @JavascriptInterface
        public String getAppversionName() {
            return SystemInfoUtils.getInstance(context).getVersionName();
        }

        /**
         * Appending "" turns getUid's value into text, and getAccountBean substitutes a blank bean
         * when nobody is logged in, so this call never fails for a missing account.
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
         * Falls back to a fresh AccountBean when no account is stored, so uid() and token() can
         * dereference the result without null checks.
         */
        @JavascriptInterface
        private AccountBean getAccountBean() {
            AccountBean ret = AccountUtil.getInstance(context).getAccountData();
            if (ret == null) {
                ret = new AccountBean();
            }
            return ret;
        }

        @JavascriptInterface
        public void go_game() {
            dismiss();

        }

        /**
         * 1 turns auto-login on, 2 turns it off, and any other number leaves the stored setting
         * unchanged.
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
            // Mirrors auto_login's encoding, returning 1 for enabled and 2 for disabled, so the
            // page can read back what it wrote.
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
            if (StringUtils.isNotEmpty(pid)) {

                ForumBean.ForumPostsBean bean = new ForumBean.ForumPostsBean();
                // A pid that is not a decimal integer makes Integer.parseInt throw
                // NumberFormatException out of this bridge call.
                bean.setPid(Integer.parseInt(pid));
            }
        }

        @JavascriptInterface
        public void goSysBrowser(String url) {
            // Hands the URL to the system browser through ForumUtil, whereas goBrowser below opens
            // it in the app's own share web activity.
            if (StringUtils.isNotEmpty(url)) {
                ForumUtil.goSysBrowser(context, url);
            }
        }


        @JavascriptInterface
        public void goBrowser(String url) {
            if (StringUtils.isNotEmpty(url)) {
                // The URL travels in the link_type_val field of IntentDateBean, which
                // goShareWebActivity reads to know what to open.
                IntentDateBean bean = new IntentDateBean();
                bean.setLink_type_val(url);
                ForumUtil.goShareWebActivity(context, bean);
            }
        }


        @JavascriptInterface
        public void setActionBar(int type, String title) {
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
                    // Runs on the UI thread because it creates and shows a dialog; the cast throws
                    // ClassCastException if this dialog was built with a non-Activity context.
                    Dialog dialog = DialogUtils.createTokenFailedDialog((Activity) context);
                    dialog.show();
                }
            });

        }


        @JavascriptInterface
        public void refreshWhenResume(boolean flag) {

        }

        @JavascriptInterface
        public void putCustomData(String key, String val) {
            // Free-form key/value storage in PrefUtil that getCustomData reads back, letting the
            // page keep values between openings of the dialog.
            PrefUtil.getInstance(context).putString(key, val);
        }

        @JavascriptInterface
        public String getCustomData(String key, String defVal) {
            return PrefUtil.getInstance(context).getString(key, defVal);

        }

        @JavascriptInterface
        public void buindPhoneSuccess(String mobile) {
            // Only an already stored account is updated; with nobody logged in the new mobile
            // number is dropped.
            AccountBean accountBean = AccountUtil.getInstance(context).getAccountData();
            if (accountBean != null) {
                accountBean.setMobile(mobile);
                AccountUtil.getInstance(context).saveAccountData(accountBean);
            }
        }


        @JavascriptInterface
        public void logoutAccount() {
            // Clears the stored login first so that PALoginActivity starts with no active account.
            AccountUtil.getInstance(context).accountLoginOut(context);
            Intent intent = new Intent(context, PALoginActivity.class);
            context.startActivity(intent);
        }

        @JavascriptInterface
        public void cleanHistory() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Posted to the UI thread because WebView methods must run there; any
                        // exception is logged and swallowed so the page call still returns
                        // normally.
                        adWeb.clearHistory();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @JavascriptInterface
        public void setAccountJumpUrl(String json) {
            // Expects a JSON array of SdkMainBean objects and replaces the stored list with
            // whatever it parses to.
            List<SdkMainBean> list = JsonMapper.getInstance().fromJson(json, new TypeToken<List<SdkMainBean>>() {
            }.getType());
            PrefUtil.getInstance(context).setSdkMain(list);
        }

        /**
         * Replaces the current guest account's stored entries with the given account, uid and password.
         */
        @JavascriptInterface
        public void setUserInfo(String account, String password, int uid) {
            Map<String, AccountBean> accountBeanMap = PrefUtil.getInstance(context).getAllAccountHistory();
            if (accountBeanMap != null) {
                AccountBean current = AccountUtil.getInstance(context).getAccountData();
                // Iterates over a copy of the key set because the loop removes and re-inserts map
                // entries; iterating keySet() directly would raise
                // ConcurrentModificationException.
                for (String key : new ArrayList<String>(accountBeanMap.keySet())) {
                    // Only the history entry whose key both contains the guest marker "游客" and
                    // equals the current account name is rewritten, e.g. current account "游客42" is
                    // moved to the key passed in as account.
                    if (key.contains("游客") && current != null && key.equals(current.getAccount())) {
                        AccountBean accountBean = accountBeanMap.get(key);
                        accountBean.setAccount(account);
                        accountBean.setUid(uid);
                        accountBean.setPass(password);
                        // The old guest key is removed before the new one is added, so the history
                        // holds the account once, and the whole map is saved back at once.
                        accountBeanMap.remove(key);
                        accountBeanMap.put(account, accountBean);
                        PrefUtil.getInstance(context).setAllAccountHistory(accountBeanMap);

                        // The active account record is reloaded and rewritten so the running
                        // session matches the renamed history entry.
                        AccountBean accountData = AccountUtil.getInstance(context).getAccountData();
                        if (accountData != null) {
                            accountData.setAccount(account);
                            accountData.setUserName(account);
                            accountData.setUid(uid);
                            accountData.setPass(password);
                            AccountUtil.getInstance(context).saveAccountData(accountData);
                        }

                        // The copy on external storage is renamed only while it still carries the
                        // guest marker, so a copy that already belongs to a named account is left
                        // alone.
                        AccountBean sdcardAccount = AccountUtil.getInstance(context).getAccountFromeSdcard();
                        if (sdcardAccount != null && sdcardAccount.getAccount().contains("游客")) {
                            sdcardAccount.setAccount(account);
                            sdcardAccount.setUserName(account);
                            sdcardAccount.setUid(uid);
                            sdcardAccount.setPass(password);
                            AccountUtil.getInstance(context).setAccountToSdcard(sdcardAccount);
                        }

                        // The last-used account record gets the same guest-only rewrite so the
                        // next login screen offers the new name.
                        AccountBean accountlast = PrefUtil.getInstance(context).getLastAccount();
                        if (accountlast != null && accountlast.getAccount().contains("游客")) {
                            accountlast.setAccount(account);
                            accountlast.setUserName(account);
                            accountlast.setUid(uid);
                            accountlast.setPass(password);
                            PrefUtil.getInstance(context).setLastAccount(accountlast);
                        }


                        AccountBean accountSdcard = AccountUtil.getInstance(context).getAccountFromeSdcard();
                        if (accountSdcard != null && accountSdcard.getAccount().contains("游客")) {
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

        @JavascriptInterface
        public String getSdkVersion() {
            return RPCClient.VERSION_2;
        }

        @JavascriptInterface
        public boolean checkNetWork() {
            // Lets the page check connectivity before starting requests; the same check gates
            // navigation in WebViewClientXY.
            return NetWorkUtils.isNetworkConnected(context);

        }

        @JavascriptInterface
        public void intentToPapaPayCenter() {

            // Passing false with an empty order opens the pay center, while intentToPayNowRecharge
            // passes true and the page's order to go straight to recharge.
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
         * Single-argument overload; it behaves like the two-argument form with an empty extra JSON
         * string.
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
                        // Builds a chat deep link with the number embedded; if no installed app
                        // handles the scheme, startActivity throws ActivityNotFoundException,
                        // which is caught and logged here.
                        String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qqNumber + "&version=1";
                        context.startActivity(
                                new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(url)));


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }

        @JavascriptInterface
        public boolean checkAppHasInstall(String packageName) {
            boolean hasInstall = false;
            try {
                PackageInfo info = null;
                boolean install = false;
                PackageManager pm = context.getPackageManager();

                try {
                    // Counts a package as installed only if it is found and declares at least one
                    // activity; an unknown package raises NameNotFoundException and yields false.
                    info = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                    if (info != null && info.activities.length > 0) {
                        install = true;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                }
                // If the package has no activities, info.activities is null, the length check
                // throws, and the outer catch makes the method return false.
                return install;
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
                // A lookup failure is logged and leaves apkInfo null, and that null is still
                // passed to the JSON mapper below.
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
                    ToastUtils.getInstance(context).showToastSystem(message);
                }
            });

        }

        @JavascriptInterface
        public int getSDKVersionCode() {
            return RPCClient.VERSIONCODE;
        }


        @JavascriptInterface
        public void goMGMainTable(String actionUrl) {

            int id = 0;
            // Looks for the first main tab whose action string equals actionUrl and uses its
            // index; with no match the index stays 0, e.g. tabs with actions a, b, c and actionUrl
            // "b" send "1", and actionUrl "x" sends "0".
            List<IntentUtil.MainTabBean> mainTabBeans = IntentUtil.getInstance(context).getMainTabs();
            for (int i = 0; mainTabBeans != null && i < mainTabBeans.size(); i++) {
                String jump = mainTabBeans.get(i).getAction();
                if (jump != null && jump.equals(actionUrl)) {
                    id = i;
                    break;
                }
            }
            Intent intent = new Intent(context, MGMainActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing MGMainActivity forward and finishes
            // activities above it; the tab index is passed as a string under "key".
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

            // Same call as startPapa: an empty intent string with only the extra data passed on.
            IntentUtil.getInstance(context).intentPapa(context, "", extral);

        }

        @JavascriptInterface
        public void startPapa(String extral) {

            IntentUtil.getInstance(context).intentPapa(context, "", extral);

        }

        @JavascriptInterface
        public void startPapaFromData(String intentValue, String extral) {
            // Unlike papaInstall and startPapa, this does nothing when intentValue is empty.
            if (StringUtils.isNotEmpty(intentValue)) {
                IntentUtil.getInstance(context).intentPapa(context, intentValue, extral);
            }
        }


        @JavascriptInterface
        public String getAccountJson() {
            AccountBean ret = AccountUtil.getInstance(context).getAccountData();
            String json = "";
            // Returns an empty string rather than JSON for a blank bean when no account is stored,
            // so the page can test for logout with an empty check.
            if (ret == null) {
                return "";
            }
            json = JsonMapper.getInstance().toJson(ret);
            return json;
        }


        @JavascriptInterface
        public void setAdID(int adID) {
            // Writes a static field on PPayCenter, so the id is shared by the whole process and
            // outlives this dialog.
            PPayCenter.sk_id = adID;
        }

    }

    private class WebViewClientXY extends WebViewClient {

        /**
         * The context argument is not stored; the client uses the enclosing dialog's context field
         * instead.
         */
        public WebViewClientXY(Context context) {

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // While connected and given a web or file URL, the bridge is exposed for that URL and
            // the default handling (returning false) lets the WebView load it; every other case
            // returns true, which cancels the navigation, so offline taps and custom schemes do
            // nothing.
            if (NetWorkUtils.isNetworkConnected(context) && (url.startsWith("http") || url.startsWith("https") || url.startsWith("file://"))) {
                ljWebView.exposeBridgeFor(url);
                return super.shouldOverrideUrlLoading(view, url);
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
            // The WebView's internal error page finishes with this URL, and it is skipped so image
            // loading is only re-enabled for real pages.
            if (url.equals("data:text/html,chromewebdata")) {
                return;
            }
            // Clears any block on network images once the page has finished loading.
            view.getSettings().setBlockNetworkImage(false);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Replaces the failed page with an empty HTML document so the WebView's default error
            // page is not shown.
            view.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        }

    }

    /**
     * Created by the field initializer during construction, so it is bound to the looper of the
     * thread that built the dialog; the dialog must be constructed on the main thread for posted
     * bridge work to run on the UI thread.
     */
    private Handler mHandler = new Handler();

}
