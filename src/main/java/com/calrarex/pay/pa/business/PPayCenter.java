/*
 * Static entry point of a game SDK that handles setup, login, payment, role reporting and a few
 * promotional popups, with all shared state held in static fields. `init` must run first. It reads
 * keys and device identifiers, points the SDK's resource ids at the host app, restores and
 * refreshes remote URL roots and the pay mode, and starts the tracking agents. `login` checks that
 * state, waits for an update check, then shows either auto-login or the login screen. A result
 * code of 1001 then opens the message socket, starts a 20-second heartbeat and requests a login
 * banner. `pay` and `payv2` validate the order through `payCheck` and route it to an H5 page or
 * the native pay screen. `destroy` stops the heartbeat and closes the socket.
 */
package com.calrarex.pay.pa.business;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidulog.BaiduLog;
import com.calrarex.pay.R;
import com.calrarex.pay.callback.ChangeAccoutCallback;
import com.calrarex.pay.callback.CheckTokenCallback;
import com.calrarex.pay.callback.MyWebSocket;
import com.calrarex.pay.callback.PPChangeAccountCallBack;
import com.calrarex.pay.callback.PPLoginCallBack;
import com.calrarex.pay.callback.PPayCallback;
import com.calrarex.pay.callback.PpaLogoutCallback;
import com.calrarex.pay.core.DefaultExceptionHandler;
import com.calrarex.pay.core.DialogUtils;
import com.calrarex.pay.core.ImageLoader;
import com.calrarex.pay.core.IntentDateBean;
import com.calrarex.pay.core.IntentUtil;
import com.calrarex.pay.core.JsonMapper;
import com.calrarex.pay.core.Logger;
import com.calrarex.pay.core.MetaUtils;
import com.calrarex.pay.core.PrefUtil;
import com.calrarex.pay.core.StringUtils;
import com.calrarex.pay.core.ToastUtils;
import com.calrarex.pay.pa.Utile.AdUtil;
import com.calrarex.pay.pa.Utile.ApkUtil;
import com.calrarex.pay.pa.Utile.SignUtils;
import com.calrarex.pay.pa.activity.AdvertActivity;
import com.calrarex.pay.pa.activity.MGMainActivity;
import com.calrarex.pay.pa.activity.PALoginActivity;
import com.calrarex.pay.pa.activity.PANoticeDialogActivity;
import com.calrarex.pay.pa.activity.PAloginLoding;
import com.calrarex.pay.pa.activity.PaayActivity;
import com.calrarex.pay.pa.activity.ShareWebActivity;
import com.calrarex.pay.pa.activity.UpdateDialog;
import com.calrarex.pay.pa.dto.AccountBean;
import com.calrarex.pay.pa.dto.AccountCommonResponse;
import com.calrarex.pay.pa.dto.AccountUtil;
import com.calrarex.pay.pa.dto.AdverPerfectAccountRequest;
import com.calrarex.pay.pa.dto.AlipayH5Order;
import com.calrarex.pay.pa.dto.AppUpdateData;
import com.calrarex.pay.pa.dto.CheckAuthTokenRequest;
import com.calrarex.pay.pa.dto.CheckUpdateRequest;
import com.calrarex.pay.pa.dto.CommonResponse;
import com.calrarex.pay.pa.dto.CommonResponseIn;
import com.calrarex.pay.pa.dto.LoginAdBean;
import com.calrarex.pay.pa.dto.LoginResponseData;
import com.calrarex.pay.pa.dto.LoginRuleBean;
import com.calrarex.pay.pa.dto.PayTypeRequest;
import com.calrarex.pay.pa.dto.PayTypeResult;
import com.calrarex.pay.pa.dto.ResourceIconRequest;
import com.calrarex.pay.pa.dto.ResourceIconResponse;
import com.calrarex.pay.pa.dto.ResourceUrlResponse;
import com.calrarex.pay.pa.dto.RoleAddRequest;
import com.calrarex.pay.pa.dto.RoleDataAddRequest;
import com.calrarex.pay.pa.http.HttpCallback;
import com.calrarex.pay.pa.http.RPCClient;
import com.calrarex.pay.pa.interfaces.AppUpdateCallBack;
import com.calrarex.pay.pa.service.FloatWindowService;
import com.calrarex.pay.widget.WebAdDialog;
import com.dataeye.tracking.sdk.trackingAPI.DCTrackingAgent;
import com.qq.gdt.action.ActionManager;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.state.Event;
import com.state.StatMainBean;
import com.state.VistPage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.reflect.Field;
import java.text.DecimalFormat;

/**
 * Every member is static, so one process holds one configuration, one pending order and one login
 * flow. Several methods create Toasts, views and Handlers, so they need a thread with a Looper,
 * such as the main thread.
 */
public class PPayCenter {
    private static final String TAG = "PPayCenter";

    /**
     * Holds the Activity given to `init`, and stays null until then. `login`, `changeAccount` and
     * `payCheck` test it. Activity starts, preferences and `AccountUtil` lookups all go through
     * it.
     */
    private static Context mContext;
    /**
     * The callback from the latest `pay` or `payv2` call, stored before validation and returned by
     * `getCallBackListener`.
     */
    private static PPayCallback mCallback;
    /**
     * The order arguments from the latest `pay` or `payv2` call. `payCheck` validates them and
     * `getArgs` returns them.
     */
    private static PaayArg payArgs;

    /**
     * Starts empty and is re-read by `init`, `initKey` and `login`. `setImei` can overwrite it
     * until the next of those calls.
     */
    private static String imei = "";
    private static String new_imei = "";
    /**
     * Read from the manifest through `MetaUtils`. When it is empty, `init` stops before setting
     * `isInited`, and `login` and `payCheck` refuse to continue.
     */
    private static String appKey;
    private static String appPrivateKey;
    private static String mac = "";
    /**
     * Channel code from `MetaUtils.getQdCode`. It is sent with pay-type, role and icon requests
     * and used as the channel for `TeaAgent` and `DCTrackingAgent`.
     */
    private static String adId;
    /**
     * The internal wrapper built by `login` or `changeAccount`. It does the SDK's own work on a
     * result before or after forwarding it to `gameCallback`.
     */
    private static PPLoginCallBack loginCallback;
    private static ChangeAccoutCallback changeAccoutCallback;
    /**
     * Time in milliseconds of the last login call that was accepted. It drives the 500 ms debounce
     * in `login`.
     */
    private static long lastTime = 0;
    /**
     * True only after `init` finds both keys. `destroy` clears it, so `login` then refuses until
     * `init` runs again.
     */
    private static boolean isInited = false;
    /**
     * Loading dialog shown by `login`. Each outcome of `checkUpdate` dismisses it.
     */
    private static Dialog lodingDialg;
    public static int sk_id = 0;
    /**
     * The host's login callback. Both wrappers forward every result to it.
     */
    private static PPLoginCallBack gameCallback;
    public static PPChangeAccountCallBack changeAccountCallBack;
    /**
     * Pay mode. It is 1 by default, and 2 together with a non-empty `payUrl` sends payments to the
     * H5 page. Cached preferences and the server reply in `setPayType` both overwrite it.
     */
    private static int payType = 1;
    private static String payUrl = "";
    private static String name = "";
    private static String channel = "";
    private static String aid = "";

    /**
     * Set by a login result with code 1001 and cleared by `init`. `onResume` starts the
     * floating-window service only while it is true.
     */
    public static boolean loginSuccess = false;

    /**
     * Array from `MetaUtils.getTodayAid`. Being non-null and non-empty enables the `TeaAgent`
     * resume and pause calls.
     */
    public static String[] todayAid;


    /**
     * When it has at least two elements, `init` passes the first two to `ActionManager.init`.
     */
    public static String[] mGuang;

    /**
     * The same Activity object that `init` stores in `mContext`, exposed publicly.
     */
    public static Activity activity;
    private String[] permissions = new String[]{permission.READ_PHONE_STATE};

    /**
     * 初始化SDK，一定要先调用init()
     */
    @SuppressLint("ObsoleteSdkInt")
    public static void init(final Activity context) {
        // Cleared first so that a repeated `init` does not let `onResume` start the floating
        // window before a fresh login.
        loginSuccess = false;
        // Runs before any SDK layout is inflated, so the SDK's R fields already hold the host
        // app's ids when views are built later.
        disposeResourctID(context);
        //注册系统异常处理机制
        Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(context.getApplicationContext()));
        // The Activity itself is kept, not the application context. `login` later rejects a stored
        // context that is not an Activity, and plain `startActivity` calls rely on it.
        mContext = context;
        activity = context;
        //6.0系统需要申请权限
        requestPermiss(context);
        // Identifiers are read before the key checks, so they are set even when `init` returns
        // early.
        imei = MetaUtils.getIMEI(context);
        new_imei = MetaUtils.getIDFinal();
        appKey = MetaUtils.getAppKey(context);
        appPrivateKey = MetaUtils.getAppPrivateKey(context);
        mac = MetaUtils.getLocalMacAddress(context);
        adId = MetaUtils.getQdCode(context);
        // Returning here leaves `isInited` false, so a later `login` shows the "not initialized"
        // toast instead of proceeding.
        if (StringUtils.isEmpty(appKey)) {
            Toast.makeText(context, "AndroidManifest.xml中未配置 PA_APP_KEY", Toast.LENGTH_LONG).show();
            return;
        } else if (StringUtils.isEmpty(appPrivateKey)) {
            Toast.makeText(context, "AndroidManifest.xml中未配置 PA_APP_PRIVATE_KEY", Toast.LENGTH_LONG).show();
            return;

        }
        //获取远程配置资源
        getRootResourceData();

        // Set as soon as the keys exist. It does not wait for the resource or pay-type replies,
        // which arrive asynchronously.
        isInited = true;
        // Sends the startup reports and loads the pay mode. This needs `appKey` and `adId` to be
        // set, which the lines above guarantee.
        initData(context);
        /**
         * 初始化百度sdk
         */
        String baidu=MetaUtils.getBaiduCountID(context);
        // The activation event is sent only when the manifest supplies a non-empty count id.
        if (baidu!=null&&!baidu.isEmpty()){
            BaiduLog baiduLog = new BaiduLog(baidu);
            baiduLog.sendLog(context.getApplicationContext(), BaiduLog.BaiduMobAdTrackActEventTypeActive);
        }
        name = MetaUtils.getAppName(context);
        // Read after the other agents are set up. A missing channel code (`adId`) or a `todayAid`
        // with fewer than two elements skips `TeaAgent` entirely.
        todayAid = MetaUtils.getTodayAid(context);
         // TeaAgent starts only with a channel id and a today-aid array. todayAid[0] is read as the
         // integer aid and todayAid[1] as the app name.
         if (todayAid != null && adId != null && !adId.equals("") && todayAid.length > 1) {
            // `todayAid[0]` must parse as an int, since `Integer.valueOf` throws
            // `NumberFormatException` otherwise and that exception leaves `init`.
            TeaAgent.init(TeaConfigBuilder.create(context)
                    .setAid(Integer.valueOf(todayAid[0])).setAppName(todayAid[1]).setChannel(adId).createTeaConfig());
         }
        String dataEyeId = MetaUtils.getDataEyeID(context);
        // The literal strings "null" and "-1" count as unset, along with null and the empty
        // string.
        if (dataEyeId != null && !dataEyeId.equals("") && !dataEyeId.equals("null") && !dataEyeId.equals("-1")) {
            DCTrackingAgent.initWithAppIdAndChannelId(context, dataEyeId, adId);
        }
        mGuang = MetaUtils.getGuangAid(context);
        // Needs at least two elements. Index 0 and index 1 go to `ActionManager.init` as its two
        // string arguments.
        if (mGuang != null && mGuang.length > 1) {
            ActionManager.getInstance().init(context.getApplicationContext(), mGuang[0], mGuang[1], null);
        }
    }


    /**
     * 0 until `setScreenType` runs. After that, 1 means portrait and 2 means any other
     * orientation.
     */
    public static int screenType = 0;

    /**
     * Maps the boolean to the two non-zero `screenType` codes: true gives 1, false gives 2.
     */
    public static void setScreenType(boolean isPortrait) {

        if (isPortrait)
            screenType = 1;

        else
            screenType = 2;
    }

    /**
     * path "pages/index/index?message=123&temp=123"
     */
    public static void startWechatApp(Context context, String appId, String wechatAppId, String path) {
        // A new `IWXAPI` is created and registered on every call, keyed by the caller's `appId`.
        // The boolean result of `sendReq` is not checked, so a failed launch is silent.
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
        api.registerApp(appId);
        // 将该app注册到微信
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = wechatAppId; // 填小程序原始id
        req.path = path;                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }


    /**
     * Requests at most one permission per call. Phone state comes first, and storage is checked
     * only when phone state is already granted, so storage is normally requested on a later
     * `init`.
     */
    private static void requestPermiss(final Activity activity) {
        // Runtime permission requests exist only from API 23. On older systems the manifest grants
        // them at install time.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(activity, permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // The request is asynchronous, so the IMEI read right after this in `init` can run
                // before the user answers.
                ActivityCompat.requestPermissions(activity, new String[]{permission.READ_PHONE_STATE}, 100001);
            } else if (ContextCompat.checkSelfPermission(activity, permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // The toast appears only when the system says a rationale should be shown, which
                // is after an earlier denial. The request is repeated either way.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(activity, "请开通相关权限！", Toast.LENGTH_SHORT).show();
                }
                ActivityCompat.requestPermissions(activity, new String[]{permission.WRITE_EXTERNAL_STORAGE}, 100002);
            }

        }
    }


    /**
     * Sends the ad, start-count and activation reports, then loads the pay mode. The first-install
     * step runs only once, on the first init with install code 1.
     */
    private static void initData(Context context) {

        // 广告
        AdUtil.requestData(context);
        // 统计启动次数
        RPCClient.statisticStartApp(context);
        // 统计启动激活
        RPCClient.statisticActive(context, 1, "", 0, 0);
        // Applies the cached pay mode immediately and then asks the server. `payType` and `payUrl`
        // can therefore change while the app is running.
        setPayType(context);
        boolean isFirst = PrefUtil.getInstance(context).getPapaFirstInit();
        int installCode = MetaUtils.getInstallCode(context);
        // The flag is cleared only when the step runs. With a different install code the
        // first-init flag stays true and is tested again on each `init`.
        if (isFirst && installCode == 1) {
            IntentUtil.firstStartInstallApp(context);
            PrefUtil.getInstance(context).setPapaFirstInit(false);
        }

    }

    /**
     * Restores the last pay mode from preferences, then requests it again. A successful reply
     * replaces both the cached JSON and the static fields; a failed one keeps what was restored.
     */
    private static void setPayType(final Context context) {
        String payInfo = PrefUtil.getInstance(context).getPayType();

        try {
            // An empty cache leaves the defaults (`payType` 1, empty `payUrl`), so payments go to
            // the native screen until the server answers.
            if (StringUtils.isNotEmpty(payInfo)) {
                PayTypeResult result = JsonMapper.getInstance().fromJson(payInfo, PayTypeResult.class);
                payType = result.getPay_interface();
                String payHtml = result.getPay_html();
                // An empty `pay_html` in the cache keeps the previous `payUrl` instead of clearing
                // it.
                if (StringUtils.isNotEmpty(payHtml)) {
                    payUrl = payHtml;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        PayTypeRequest request = new PayTypeRequest();
        request.setAd_id(adId);
        request.setApp_key(appKey);
        request.setDevice_type(getVendor());
        request.setImei(imei);
        request.setMac(mac);
        // Sent as the fixed string "wifi" rather than the value of `getCurrentNetType`.
        request.setNetwork_type("wifi");
        request.setVersion(RPCClient.VERSIONCODE);
        RPCClient.loadPayType(request, new HttpCallback<CommonResponse<PayTypeResult>>() {
            @Override
            public void onSuccess(CommonResponse<PayTypeResult> response) {
                // Only error 0 with a non-null data wrapper updates anything. Other replies leave
                // the cached values in effect.
                if (response != null && response.getError() == 0) {
                    CommonResponseIn<PayTypeResult> responseIn = response.getData();
                    if (responseIn != null) {
                        PayTypeResult result = responseIn.getInfo();
                        // The new result is written back to preferences, so the next `init` starts
                        // from this server answer.
                        PrefUtil.getInstance(context).putPayType(JsonMapper.getInstance().toJson(result));
                        payType = result.getPay_interface();
                        // Unlike the cache path, this assigns `pay_html` even when it is empty. An
                        // empty URL makes `pay` fall back to `PaayActivity` even if `payType` is
                        // 2.
                        payUrl = result.getPay_html();
                    }
                }
            }

            @Override
            public void onFailed(Exception e) {

            }
        });
    }

    /**
     * 将SDK的R类中的资源ID替换为宿主应用中对应资源的ID
     *
     * @param context
     */
    public static void disposeResourctID(Context context) {
        // Inside the SDK's own package the R ids already belong to that package, so no remapping
        // is needed.
        String packageName = context.getPackageName();
        if (TextUtils.equals(packageName, "com.calrarex.pay")) {
            return;
        }
        Resources res = context.getResources();
        try {
            // Each entry is a nested R class whose static int fields are overwritten with the host
            // app's ids of the same name and type.
            String[] clssPath = new String[]{
                    "com.calrarex.pay.R$id",
                    "com.calrarex.pay.R$layout",
                    "com.calrarex.pay.R$string",
                    "com.calrarex.pay.R$drawable",
                    "com.calrarex.pay.R$style",
                    "com.calrarex.pay.R$anim",
                    "com.calrarex.pay.R$color",
                    "com.calrarex.pay.R$styleable",
                    "com.calrarex.pay.R$attr"
            };
            for (String path : clssPath) {
                try {
                    // A missing class throws here and is caught below, so the loop moves on to the
                    // next resource type.
                    Class<?> cls = Class.forName(path);
                    Field[] flds = cls.getDeclaredFields();
                    // For a nested class, `getSimpleName` already gives the part after the dollar
                    // sign, for example "id" for `R$id`. The split only runs if a dollar sign
                    // remains.
                    String sName = cls.getSimpleName();
                    String defType = sName;
                    if (sName.indexOf("$") != -1) {
                        String[] names = sName.split("\\$");
                        defType = names[1];
                    }
                    for (int j = 0; j < flds.length; j++) {
                        try {
                            Field fld = flds[j];
                            // `getIdentifier` returns 0 when the host has no resource with that
                            // name and type, so such fields become 0.
                            int id = res.getIdentifier(fld.getName(), defType, packageName);
                            fld.setAccessible(true);
                            // The class object is passed as the target, which works because the
                            // fields are static. Fields that cannot hold an int, such as int-array
                            // entries of the styleable class, throw here and are skipped by the
                            // empty catch. One failed field does not stop the rest.
                            fld.set(cls, id);
                        } catch (Exception e) {

                        }
                    }
                } catch (Exception e) {

                }

            }
        } catch (Exception e) {

        }
    }


    /**
     * 初始化appKey等配置
     *
     * @param context
     */
    public static void initKey(Activity context) {

        // Repeats the identifier reads and key checks of `init` without sending reports, remapping
        // resources or setting `isInited`. Calling it alone does not make `login` allowed.
        imei = MetaUtils.getIMEI(context);
        new_imei = MetaUtils.getIDFinal();
        appKey = MetaUtils.getAppKey(context);
        appPrivateKey = MetaUtils.getAppPrivateKey(context);
        mac = MetaUtils.getLocalMacAddress(context);
        adId = MetaUtils.getQdCode(context);
        if (StringUtils.isEmpty(appKey)) {
            Toast.makeText(context, "AndroidManifest.xml中未配置 PA_APP_KEY", Toast.LENGTH_LONG).show();
            return;
        }

        if (StringUtils.isEmpty(appPrivateKey)) {
            Toast.makeText(context, "AndroidManifest.xml中未配置 PA_APP_PRIVATE_KEY", Toast.LENGTH_LONG).show();
            return;
        }

    }

    /**
     * 充值接口
     *
     * @param arg
     * @param callback
     */
    public static void pay(PaayArg arg, PPayCallback callback) {
        // Both values are stored before validation, so `getArgs` and `getCallBackListener` return
        // this order even when it is rejected.
        mCallback = callback;
        payArgs = arg;
        // Returns a result whose code is 0 when every check passes, otherwise the first failing
        // code.
        PayArgsCheckResult checkResult = payCheck();
        // With no callback the method stops here and starts no screen.
        if (callback != null) {
            // Any non-zero code, for example 1002 for a missing amount, is passed straight to the
            // callback, and no pay screen opens.
            if (checkResult.getCode() != 0) {
                callback.onPayFinished(checkResult.getCode());
                return;
            } else {
                try {
                    AccountBean accountBean = AccountUtil.getInstance(mContext).getAccountData();
                    // The stored account's rule JSON can block payment. When `pay_game` is 1, a
                    // notice (`showType` 2) is shown and code 1013 is reported instead of paying.
                    if (accountBean != null && StringUtils.isNotEmpty(accountBean.getRule())) {
                        LoginRuleBean loginRuleBean = (LoginRuleBean) JsonMapper.getInstance().fromJson(accountBean.getRule(), LoginRuleBean.class);
                        if (loginRuleBean != null && loginRuleBean.getPay_game() == 1) {
                            Intent intentN = new Intent(mContext, PANoticeDialogActivity.class);
                            intentN.putExtra("showType", 2);
                            mContext.startActivity(intentN);
                            callback.onPayFinished(1013);
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The H5 route needs both mode 2 and a non-empty URL. In every other case the
                // native pay activity opens.
                if (payType == 2 && StringUtils.isNotEmpty(payUrl)) {
                    goH5Pay(arg, payUrl, callback);
                } else {
                    // No extras are attached. The order data stays in the static `payArgs` and
                    // `mCallback`.
                    Intent intent = new Intent(mContext, PaayActivity.class);
                    mContext.startActivity(intent);
                }
            }
        }
    }

    /**
     * 充值V2接口
     */
    public static void payv2(Context mContext, PaayArg arg, PPayCallback callback) {
        // Same flow as `pay`, except the account lookup and activity starts use the given context
        // instead of the stored one. `payCheck` still needs the static context from `init`.
        mCallback = callback;
        payArgs = arg;
        PayArgsCheckResult checkResult = payCheck();
        if (callback != null) {
            if (checkResult.getCode() != 0) {
                callback.onPayFinished(checkResult.getCode());
                return;
            } else {
                try {
                    AccountBean accountBean = AccountUtil.getInstance(mContext).getAccountData();
                    if (accountBean != null && StringUtils.isNotEmpty(accountBean.getRule())) {
                        LoginRuleBean loginRuleBean = (LoginRuleBean) JsonMapper.getInstance().fromJson(accountBean.getRule(), LoginRuleBean.class);
                        if (loginRuleBean != null && loginRuleBean.getPay_game() == 1) {
                            Intent intentN = new Intent(mContext, PANoticeDialogActivity.class);
                            intentN.putExtra("showType", 2);
                            mContext.startActivity(intentN);
                            callback.onPayFinished(1013);
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The same routing rule as `pay`: H5 only for mode 2 with a non-empty URL.
                if (payType == 2 && StringUtils.isNotEmpty(payUrl)) {
                    goH5Pay(arg, payUrl, callback);
                } else {
                    Intent intent = new Intent(mContext, PaayActivity.class);
                    mContext.startActivity(intent);
                }
            }
        }
    }

    /**
     * Builds the H5 order from the arguments, the stored account and the configured identifiers,
     * signs it, and opens `ShareWebActivity` with link type 3 pointing at `payUrl`.
     */
    private static void goH5Pay(PaayArg arg, String payUrl, PPayCallback callback) {
        AccountBean accountBean = AccountUtil.getInstance(mContext).getAccountData();
        // Without a stored account the callback receives 5001 and nothing opens.
        if (accountBean == null) {
            callback.onPayFinished(5001);
            return;
        }
        IntentDateBean intentDateBean = new IntentDateBean();
        intentDateBean.setLink_type(3);
        intentDateBean.setLink_type_val(payUrl);
        AlipayH5Order order = new AlipayH5Order();
        order.setToken(accountBean.getToken());
        order.setApp_callback_url(arg.NOTIFY_URI);
        order.setApp_extra1(arg.APP_EXT1);
        order.setApp_extra2(arg.APP_EXT2);
        order.setApp_key(appKey);
        order.setApp_name(arg.APP_NAME);
        order.setApp_order_id(arg.APP_ORDER_ID);
        order.setApp_user_name(arg.APP_USER_NAME);
        order.setImei(imei);
        order.setOpenuid(accountBean.getUid());
        String payMoneyS = arg.MONEY_AMOUNT;
        try {
            // The amount is normalised to two decimals: "6" becomes "6.00" and "12.5" becomes
            // "12.50".
            float moneyFloat = Float.parseFloat(payMoneyS);
            DecimalFormat fnum = new DecimalFormat("##0.00");
            String dd = fnum.format(moneyFloat);
            order.setPay_rmb(dd);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.getInstance(mContext).showToastSystem("充值金额不合法");
            return;
        }
        order.setProduct_id(arg.PRODUCT_ID);
        order.setResource_id("1228139");
        // Packs district and server into one id: base 100000000, plus the server, plus the
        // district times 10000. District 2 and server 3 give 100020003. A value of zero or less
        // adds nothing.
        int sid = 100000000;
        if (arg.APP_SERVER > 0) {
            sid = sid + arg.APP_SERVER;
        }
        if (arg.APP_DISTRICT > 0) {
            sid = sid + arg.APP_DISTRICT * 10000;
        }
        order.setSid(sid);
        order.setProduct_name(arg.PRODUCT_NAME);
        order.setUid(accountBean.getUid() + "");

        // Signing runs after every order field is set. A field set after this line would not be
        // covered by the signature.
        intentDateBean.setCrc_link_type_val(SignUtils.signAlipayH5Order(order));
        Intent intent = new Intent(mContext, ShareWebActivity.class);
        intent.putExtra("key_intentdate", intentDateBean);
        mContext.startActivity(intent);
    }

    /**
     * `FLAG_ACTIVITY_NEW_TASK` lets a non-Activity context start the user centre. The floating
     * window is stopped while the centre is shown.
     */
    public static void userCenter(Context context) {
        Intent intent = new Intent(context, MGMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("key", "2");
        context.startActivity(intent);
        context.stopService(new Intent(context, FloatWindowService.class));
    }

    /**
     * 创建角色
     *
     * @param roleName
     * @param district
     * @param server
     */
    public static void createRole(String roleName, int district, int server) {
        // Sends activation report type 4 first, then the role-add request with the stored token
        // and uid. The `null` callback means the reply is not examined.
        RPCClient.statisticActive(mContext, 4, roleName, district, server);
        RoleAddRequest roleAddRequest = new RoleAddRequest();
        roleAddRequest.setAppKey(getAppKey());
        roleAddRequest.setAdId(adId);
        roleAddRequest.setImei(imei);
        roleAddRequest.setRoleName(roleName);
        roleAddRequest.setDistrict(district);
        roleAddRequest.setServer(server);
        roleAddRequest.setToken(AccountUtil.getInstance(mContext).getToken());
        roleAddRequest.setUid(AccountUtil.getInstance(mContext).getUid());
        RPCClient.getRoleAdd(roleAddRequest, null);
    }

    //enterGame(String roleName, int district, int server, String roleId, String rolePower)替代
    @Deprecated
    public static void enterGame(String roleName, int district, int server) {
        // Reports activation type 3 only. The five-argument overload calls this and then also
        // uploads role data.
        RPCClient.statisticActive(mContext, 3, roleName, district, server);
    }


    /**
     * Wraps the server token check into a boolean. `RPCClient` decides which replies count as
     * success.
     */
    public static void checkToken(int openUid, String token, final CheckTokenCallback callback) {
        CheckAuthTokenRequest request = new CheckAuthTokenRequest();
        request.setUid(openUid);
        request.setApp_key(appKey);
        request.setToken(token);
        RPCClient.authCheckToken(request, new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                // RPCClient.authCheckToken reaches onSuccess only for error 0 with is_success, so
                // an error code in the body arrives at onFailed.
                callback.onCheckToken(true);
            }

            @Override
            public void onFailed(Exception e) {
                // Network errors and server-side rejections both arrive here and become false.
                callback.onCheckToken(false);
            }
        });
    }

    /**
     * Checks run in a fixed order and the first failure wins. An empty amount together with an
     * empty order id reports 1002, not 1005. Code 0 with the message set above means every check
     * passed.
     */
    private static PayArgsCheckResult payCheck() {
        PayArgsCheckResult result = new PayArgsCheckResult();
        result.setCode(0);
        result.setMessage("正常");
        if (mCallback == null) {
            result.setCode(1001);
            result.setMessage("参数错误:回调函数未配置");
            if (mContext != null) {
                Toast.makeText(mContext, "参数错误:回调函数未配置", Toast.LENGTH_LONG).show();
            }
            return null;
        }
        // Initialization is checked before any argument field is read.
        if (mContext == null) {
            result.setCode(8888);
            result.setMessage("未初始化SDK,请在主Activity中调用PPayCenter.init方法");
            return result;
        } else if (StringUtils.isEmpty(payArgs.MONEY_AMOUNT) || payArgs.MONEY_AMOUNT.equals("0")) {
            result.setCode(1002);
            result.setMessage("参数错误:金额无效");
            return result;
        } else if (StringUtils.isEmpty(payArgs.APP_ORDER_ID)) {
            result.setCode(1005);
            result.setMessage("参数错误:APP_APP_ORDER_ID无效");
            return result;
        } else if (StringUtils.isEmpty(payArgs.APP_NAME)) {
            result.setCode(1004);
            result.setMessage("参数错误:游戏名称无效");
            return result;
        } else if (StringUtils.isEmpty(payArgs.APP_USER_ID)) {
            result.setCode(1006);
            result.setMessage("参数错误:APP_USER_ID无效");
            return result;
        } else if (StringUtils.isEmpty(payArgs.APP_USER_NAME)) {
            result.setCode(1007);
            result.setMessage("参数错误:APP_USER_NAME无效");
            return result;
        } else if (StringUtils.isEmpty(payArgs.NOTIFY_URI)) {
            result.setCode(1008);
            result.setMessage("参数错误:NOTIFY_URI无效");
            return result;
        } else if (0 == payArgs.PA_OPEN_UID) {
            result.setCode(1009);
            result.setMessage("参数错误:OPEN_UID无效");
            return result;
        } else if (StringUtils.isEmpty(payArgs.PRODUCT_ID)) {
            result.setCode(1010);
            result.setMessage("参数错误:PRODUCT_ID无效");
            return result;
        } else if (StringUtils.isEmpty(payArgs.PRODUCT_NAME)) {
            result.setCode(1011);
            result.setMessage("参数错误:PRODUCT_NAME无效");
            return result;
        } else if (StringUtils.isEmpty(appKey)) {
            result.setCode(1012);
            result.setMessage("参数错误:APP_KEY无效");
            return result;
        }
        return result;
    }

    /**
     * Returns the order from the latest `pay` or `payv2` call, or null before the first call.
     */
    public static PaayArg getArgs() {
        return payArgs;
    }


    public static PPayCallback getCallBackListener() {
        return mCallback;
    }

    public static String getImei() {
        return imei;
    }

    /**
     * `init`, `initKey` and `login` read the IMEI again and replace whatever is set here.
     */
    public static void setImei(String imei) {
        PPayCenter.imei = imei;
    }

    public static String getAppKey() {
        return appKey;
    }


    public static String getAppPrivateKey() {
        return appPrivateKey;
    }


    public static String getMac() {
        return mac;
    }


    /**
     * Returns the internal wrapper, not the host callback. A result passed through it gets the
     * socket, heartbeat and flag handling before or after the host sees it.
     */
    public static PPLoginCallBack getLoginCallBack() {
        return loginCallback;
    }

    /**
     * Built in `login`; before the first login it is null.
     */
    public static ChangeAccoutCallback getChangeAccoutCallback() {
        return changeAccoutCallback;
    }


    /**
     * Forwards to `RPCClient.statisticLoginFinish` with the caller's context.
     */
    public static void loginFinish(Context context) {
        RPCClient.statisticLoginFinish(context);
    }

    /**
     * @param context
     * @param callBack
     */
    public static void login(final Context context, final PPLoginCallBack callBack) {
        // The IMEI is refreshed first, so a permission granted since `init` is picked up before
        // login.
        imei = MetaUtils.getIMEI(context);
        new_imei = MetaUtils.getIDFinal();
        Log.d(TAG, "method login() called.");
        if (callBack == null) {
            Toast.makeText(context, "callBack为空", Toast.LENGTH_LONG).show();
            return;
        }

        // Checks run in order and each failure shows its own toast and stops: not initialized,
        // stored context not an Activity, then each missing key.
        if (mContext == null || !isInited) {
            Toast.makeText(context, "未初始化SDK,请调用PPayCenter.init()方法", Toast.LENGTH_LONG).show();
            return;
        } else if (!(mContext instanceof Activity)) {
            Toast.makeText(context, "PPayCenter.init()方法中的context不是一个activity", Toast.LENGTH_LONG).show();
            return;
        } else if (StringUtils.isEmpty(appKey)) {
            Toast.makeText(context, "AndroidManifest.xml中未配置 PA_APP_KEY", Toast.LENGTH_LONG).show();
            return;
        } else if (StringUtils.isEmpty(appPrivateKey)) {
            Toast.makeText(context, "AndroidManifest.xml中未配置 PA_APP_PRIVATE_KEY", Toast.LENGTH_LONG).show();
            return;
        }
        // Drops calls that come too fast. With `lastTime` at 1000 ms, a call at 1300 is ignored
        // silently and one at 1600 proceeds. Only accepted calls move `lastTime`.
        long now = System.currentTimeMillis();
        if (now - lastTime < 500) {
            return;
        }
        lastTime = now;

        // Built fresh on every accepted call, so its captured context is the one from this call.
        loginCallback = new PPLoginCallBack() {
            @Override
            public void onLoginFinish(LoginResult result) {
                // Only code 1001 opens the socket, starts the heartbeat and asks for the login ad.
                if (result.getCode() != 1001) {
                    gameCallback.onLoginFinish(result);
                    return;
                }
                // Kept in static fields so the socket and heartbeat use the account that just
                // logged in.
                uid = result.getOpenUid();
                token = result.getToken();
                try {
                    // Socket errors are logged and the login still completes for the host.
                    MyWebSocket.getWebSocket(uid,token, MetaUtils.getGameId(context)+"",imei);
                } catch (Exception e) {
                  e.printStackTrace();
                }

                // Removing pending messages before scheduling keeps a single heartbeat chain
                // across repeated logins.
                heartHandler.removeMessages(0x01);
                heartHandler.sendEmptyMessageDelayed(0x01, heartDelay);
                // The host hears of the login before the banner request below is sent.
                gameCallback.onLoginFinish(result);
                // This branch is reached only with code 1001, so every successful login sets the
                // flag.
                if (result.getCode() == 1001) {
                    loginSuccess = true;
                }
                // Asks whether this account should see a login promotion, using the stored token
                // and account type.
                AdverPerfectAccountRequest request = new AdverPerfectAccountRequest();
                request.setUid(result.getOpenUid() + "");
                request.setToken(AccountUtil.getInstance(context).getToken());
                request.setAccount_type(AccountUtil.getInstance(context).getAccountData().getAccount_type());
                RPCClient.adverPerfectAccount(request, new HttpCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        try {
                            @SuppressWarnings("unchecked")
                            AccountCommonResponse<LoginResponseData> result = (AccountCommonResponse<LoginResponseData>) o;
                            if (result != null && result.getError() == 0 && result.getData() != null) {
                                if (result.getData().isIs_success() && result.getData().getUser_info() != null) {
                                    LoginAdBean adBean = result.getData().getUser_info();
                                    // `show_type` 1 opens `AdvertActivity` with the ad, 2 shows
                                    // the top banner, and 3 shows the tourist banner. Any other
                                    // value shows nothing.
                                    if (adBean.getShow_type() == 1) {
                                        Intent intent = new Intent(mContext, AdvertActivity.class);
                                        intent.putExtra("loginad", adBean);
                                        mContext.startActivity(intent);
                                    } else if (adBean.getShow_type() == 2) {
                                        ToastAccountAd(adBean);

                                    } else if (adBean.getShow_type() == 3) {
                                        ToastTouristAccount();
                                    }

                                } else {
                                    //添加popwindow弹窗
                                    ToastTouristAccount();
                                }
                            } else {
                                // An error code or empty data still falls back to the tourist
                                // banner, which itself only appears for tourist accounts.
                                ToastTouristAccount();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(Exception e) {
                        // Network failures also fall back to the tourist banner.
                        ToastTouristAccount();

                    }
                });
            }
        };

        // Every `onShowPoPo` call shows the tourist banner, whatever the type argument is.
        changeAccoutCallback = new ChangeAccoutCallback() {
            @Override
            public void onShowPoPo(int type) {
                //添加异常情况下的PopWindow弹窗
                ToastTouristAccount();
            }
        };


        // Stored after the wrappers are built and before the update check, because both wrappers
        // read this field when a result arrives.
        gameCallback = callBack;
        // The floating window is stopped during login. `onResume` restarts it once `loginSuccess`
        // is true.
        context.stopService(new Intent(context, FloatWindowService.class));
        // Each path of `checkUpdate` dismisses this dialog before continuing.
        lodingDialg = DialogUtils.createLoadingDialog(context, "加载请稍后");
        if (lodingDialg != null) {
            lodingDialg.show();
        }
        // Login UI starts only after the update check resolves. The static `loginCallback` is
        // passed in so that result handling goes through the wrapper.
        checkUpdate(context, loginCallback);
    }


    /**
     * Heartbeat period: 20 * 1000 = 20000 ms, or 20 seconds.
     */
    private static long heartDelay = 20 * 1000;
    /**
     * Uid and token of the last successful login, shared by both login wrappers.
     */
    private static int uid = 0;
    private static String token = null;
    /**
     * Created when the class loads, so it is bound to the Looper of that thread. Each message
     * sends one heartbeat and schedules the next, so the chain runs until `removeMessages(0x01)`
     * in `login`, `changeAccount` or `destroy`.
     */
    private static Handler heartHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            MyWebSocket.getWebSocketV2().sendHeart();
            heartHandler.sendEmptyMessageDelayed(0x01, heartDelay);
        }

    };


    /**
     * 更新后开始登录
     */
    private static void startLoginAfterUpdate(Context context, PPLoginCallBack callBack) {
        // A saved account with auto-login enabled opens the `PAloginLoding` dialog on the stored
        // Activity. Otherwise the login activity opens.
        AccountBean accountBean = AccountUtil.getInstance(mContext).getAccountData();
        boolean autoLogin = PrefUtil.getInstance(context).getAutoLogin();
        //1.有登录过的账号，并且是自动登录
        if (accountBean != null && autoLogin) {
            PAloginLoding loding = new PAloginLoding(mContext, R.style.loginLodingDialog, callBack);
            try {
                // If the dialog cannot be shown, the error is logged and no login UI appears on
                // this path.
                loding.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //未登录或非自动登录
        else {
            Intent intent = new Intent(mContext, PALoginActivity.class);
            mContext.startActivity(intent);
        }
    }

    /**
     * The dialog's `startLogin` reads the static `loginCallback` when it fires, so it uses
     * whichever wrapper is current at that moment.
     */
    private static void showUpdateDialog(final Context context, final AppUpdateData appUpdateData) {
        UpdateDialog dialog = DialogUtils.createUpdateDialog(context, appUpdateData, new AppUpdateCallBack() {
            @Override
            public void startLogin() {
                startLoginAfterUpdate(context, loginCallback);
            }
        });
        if (dialog != null) {
            dialog.show();
        }
    }

    public static void showWebAdDialog(final Context context){
        WebAdDialog dialog = new WebAdDialog(context, R.style.MyDialog);

        dialog.show();
    }
    /**
     * 检查版本更新
     *
     * @param context
     * @param callBack
     */
    private static void checkUpdate(final Context context, final PPLoginCallBack callBack) {
        // Each outcome dismisses the loading dialog and then shows either an update dialog, which
        // resumes login through `startLogin`, or the login UI directly. Failed requests and
        // exceptions lead to the login UI.
        try {
            CheckUpdateRequest checkUpdateRequest = new CheckUpdateRequest();
            checkUpdateRequest.setAppKey(appKey);
            checkUpdateRequest.setVersionCode(RPCClient.VERSIONCODE);
            checkUpdateRequest.setVersionName(RPCClient.VERSION_2);
            RPCClient.checkUpdate(checkUpdateRequest, new HttpCallback() {
                @Override
                public void onSuccess(Object o) {
                    try {
                        if (lodingDialg != null) {
                            lodingDialg.dismiss();
                        }

                        @SuppressWarnings("unchecked")
                        AccountCommonResponse<AppUpdateData> data = (AccountCommonResponse<AppUpdateData>) o;
                        if (data != null && data.getError() == 0) {
                            AppUpdateData appUpdateData = data.getData();
                            if (appUpdateData != null) {
                                // 1 means forced upgrade and 2 means optional upgrade. Any other
                                // value goes straight to login.
                                int updateType = appUpdateData.getGame_upgrade_type();
                                String packageName = appUpdateData.getSdk_package();
                                int version = 0;
                                try {
                                    // An unparsable `sdk_version` leaves `version` at 0.
                                    version = Integer.parseInt(appUpdateData.getSdk_version());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Looks up the installed package that the server names in
                                // `sdk_package`, to compare its version code below.
                                ApkUtil.APKInfo apkInfo = ApkUtil.getInstance().getInstallAPKInfo(context, packageName);
                                int apkVersion = apkInfo.getVersionCode();

                                //1强制升级
                                if (updateType == 1) {
                                    // For type 1 the dialog is shown whichever way the version
                                    // comparison goes.
                                    if (RPCClient.VERSIONCODE < version) {
                                        showUpdateDialog(context, appUpdateData);
                                        return;
                                    } else {
                                        showUpdateDialog(context, appUpdateData);
                                        return;
                                    }
                                }
                                //2弱更新
                                else if (updateType == 2) {
                                    // Type 2 shows the dialog when the package is not installed or
                                    // is older. Installed version 5 against server version 7 shows
                                    // it; installed version 7 goes on to login.
                                    if (apkInfo == null || StringUtils.isEmpty(apkInfo.getPackageName())) {
                                        showUpdateDialog(context, appUpdateData);
                                        return;
                                    } else if (apkVersion < version) {
                                        showUpdateDialog(context, appUpdateData);
                                        return;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    // Reached for types other than 1 and 2, for an error reply, for missing data,
                    // or after a caught exception.
                    startLoginAfterUpdate(context, callBack);
                }

                @Override
                public void onFailed(Exception e) {
                    if (lodingDialg != null) {
                        lodingDialg.dismiss();
                    }
                    // A failed update check does not block login.
                    startLoginAfterUpdate(context, callBack);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (lodingDialg != null) {
                lodingDialg.dismiss();
            }
            // Also covers exceptions thrown while building or sending the request.
            startLoginAfterUpdate(context, callBack);
        }
    }

    /**
     * 远程配置资源获取
     */
    private static void getRootResourceData() {
        // Restores the URL roots cached in preferences and then requests the icon data and fresh
        // roots. Requests sent before the reply arrives use the restored or default roots.
        try {
            ResourceUrlResponse response = JsonMapper.getInstance().fromJson(PrefUtil.getInstance(mContext).getResourceUrl(), ResourceUrlResponse.class);
            if (response != null && !response.equals("")) {
                RPCClient.PAPA_ACCOUNTROOT = response.getSdk_function_url();
                RPCClient.PAPA_SDK_ROOT = response.getData_function_url();
                RPCClient.PAPA_FORUM_ROOT_ROOT = response.getForum_function_url();
                RPCClient.PAPAPAYROOT = response.getWufan_pay_function_url();
                RPCClient.PAPA_ROOT_URL_LB = response.getLb_data_function_url();
                // The cached role-info and message roots are applied only when non-empty, so their
                // defaults survive an incomplete cache.
                if (StringUtils.isNotEmpty(response.getCp_role_info_url())) {
                    RPCClient.PAPA_POINT_ROOT = response.getCp_role_info_url();
                }
                if (StringUtils.isNotEmpty(response.getMsg_function_url())) {
                    RPCClient.PAPA_SOCKET_URL = response.getMsg_function_url();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            ResourceIconRequest resourceIconRequest = new ResourceIconRequest();
            resourceIconRequest.setAd_id(adId);
            resourceIconRequest.setApp_key(appKey);
            resourceIconRequest.setImei(imei);
            // On success, the icon data is cached in preferences and published through
            // `RPCClient.response`.
            RPCClient.getResousIcon(resourceIconRequest, new HttpCallback() {
                @Override
                public void onSuccess(Object o) {
                    try {
                        CommonResponse<ResourceIconResponse> data = (CommonResponse<ResourceIconResponse>) o;
                        if (data != null && data.getError() == 0) {
                            CommonResponseIn<ResourceIconResponse> responseIn = data.getData();

                            ResourceIconResponse response = responseIn.getInfo();
                            if (responseIn != null) {
                                String json = JsonMapper.getInstance().toJson(response);
                                PrefUtil.getInstance(mContext).putResourceIcon(json);
                                RPCClient.response = response;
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

            // Unlike the cached path, a fresh reply overwrites every root, including the role-info
            // and message roots, even when they are empty.
            RPCClient.getRootUrl(resourceIconRequest, new HttpCallback() {
                @Override
                public void onSuccess(Object o) {
                    try {
                        CommonResponse<ResourceUrlResponse> data = (CommonResponse<ResourceUrlResponse>) o;
                        if (data != null && data.getError() == 0) {
                            CommonResponseIn<ResourceUrlResponse> responseIn = data.getData();
                            if (responseIn != null) {
                                ResourceUrlResponse response = responseIn.getInfo();
                                RPCClient.PAPA_ACCOUNTROOT = response.getSdk_function_url();
                                RPCClient.PAPA_SDK_ROOT = response.getData_function_url();
                                RPCClient.PAPA_FORUM_ROOT_ROOT = response.getForum_function_url();
                                RPCClient.PAPAPAYROOT = response.getWufan_pay_function_url();
                                RPCClient.PAPA_ROOT_URL_LB = response.getLb_data_function_url();
                                RPCClient.PAPA_SOCKET_URL = response.getMsg_function_url();
                                RPCClient.PAPA_POINT_ROOT = response.getCp_role_info_url();
                                String json = JsonMapper.getInstance().toJson(response);
                                // Saved so the next `init` starts from these roots before its own
                                // request completes.
                                PrefUtil.getInstance(mContext).putResourceUrl(json);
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取账号实名状态
     *
     * @param openUid
     * @return 账号规则中的实名状态，无对应账号规则时返回2
     */
    public static int getAccountRealName(int openUid) {
        // Returns the `autonym` value only when the stored account matches `openUid` and has a
        // parsable rule. Stored uid 42 with a call for 42 returns the rule's value; a call for 7
        // returns 2.
        AccountBean accountBean = AccountUtil.getInstance(mContext).getAccountData();
        if (accountBean != null && openUid == accountBean.getUid()) {
            String rule = accountBean.getRule();
            if (StringUtils.isNotEmpty(rule)) {
                LoginRuleBean ruleBean = JsonMapper.getInstance().fromJson(rule, LoginRuleBean.class);
                if (ruleBean != null) {
                    return ruleBean.getAutonym();
                }
            }
        }
        return 2;
    }

    /**
     * @param roleName 角色名称
     * @param district 区号
     * @param server   服号
     * @param roleId   角色id
     * @param power    角色战力值
     */
    public static void enterGame(String roleName, int district, int server, String roleId, String power) {

        // Sends the type-3 statistic through the older overload, then builds the role record.
        enterGame(roleName, district, server);

        try {
            RoleDataAddRequest request = new RoleDataAddRequest();
            request.setRoleName(roleName);
            request.setDistrict(district);
            request.setServer(server);
            request.setRoleId(roleId);
            request.setRolePower(power);
            request.setUid(AccountUtil.getInstance(mContext).getAccountData().getUid());
            // The role JSON is cached before the upload, so it is saved even if the request fails.
            PrefUtil.getInstance(mContext).putRoleInfo(JsonMapper.getInstance().toJson(request));
            RPCClient.roleDataAdd(request, new HttpCallback() {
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

    }


    /**
     * Opens the notice activity with the login result under the extra key "papaResult", using the
     * Activity stored by `init`.
     */
    public static void loadNotice(LoginResult result) {
        Intent intent = new Intent(mContext, PANoticeDialogActivity.class);
        intent.putExtra("papaResult", result);
        mContext.startActivity(intent);

    }

    /**
     * 切换账号回调
     */
    public static void initChangAccountCallback(PPChangeAccountCallBack changeAccount) {
        // Stored in a public static field; nothing in this method invokes it.
        changeAccountCallBack = changeAccount;
    }


    /**
     * Opens the login activity directly with no update check. Its wrapper tells the host first and
     * does not request a login banner.
     */
    public static void changeAccount(PPLoginCallBack callBack) {
        if (mContext == null) {
            Log.e(TAG, "please invoke method PPayCenter.init.");
            return;
        }
        loginCallback = new PPLoginCallBack() {
            @Override
            public void onLoginFinish(LoginResult result) {
                gameCallback.onLoginFinish(result);
                // As in login(), only code 1001 opens the socket and starts the heartbeat.
                if (result.getCode() == 1001) {
                    uid = result.getOpenUid();
                    token = result.getToken();
                    MyWebSocket.getWebSocket(uid,token, MetaUtils.getGameId(mContext)+"",imei);
                    heartHandler.removeMessages(0x01);
                    heartHandler.sendEmptyMessageDelayed(0x01, heartDelay);
                }
                if (result.getCode() == 1001) {
                    loginSuccess = true;
                }
            }
        };

        // Must be set before the login activity starts, because its wrapper forwards to this
        // field.
        gameCallback = callBack;
        Intent intent = new Intent(mContext, PALoginActivity.class);
        mContext.startActivity(intent);
        //关闭悬浮球
        mContext.stopService(new Intent(mContext, FloatWindowService.class));
    }

    /**
     * Shared by both banners. The delayed and click handlers read it when they run, so they act on
     * the most recently shown banner.
     */
    private static PopupWindow mPopWindow = null;

    //添加异常情况下的Toast弹窗
    public static void ToastTouristAccount() {
        // Shown only when a stored account exists and its account name contains "游客". For other
        // accounts nothing happens.
        if (AccountUtil.getInstance(mContext).getAccountData() != null && AccountUtil.getInstance(mContext).getAccountData().getAccount().contains("游客")) {
            View contentView = LayoutInflater.from(mContext).inflate(R.layout.papasdk_login_loding_layout_tourists, null);
            // A full-width window 200 px high. Because it is not focusable and not
            // outside-touchable, the game underneath keeps input.
            mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, 200, true);
            mPopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            //是否响应touch事件
            mPopWindow.setOutsideTouchable(false);
            mPopWindow.setFocusable(false);
            //显示在屏幕顶部
            mPopWindow.showAtLocation(contentView, Gravity.TOP, 0, 0);
            ImageView iv_close = (ImageView) contentView.findViewById(R.id.iv_close);
            final LinearLayout ll_show = (LinearLayout) contentView.findViewById(R.id.ll_show);
            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPopWindow.dismiss();
                }
            });
            // The banner closes itself after 5000 ms unless the close icon was tapped first.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPopWindow.dismiss();
                }
            }, 5000);
            Button btn = (Button) contentView.findViewById(R.id.changeAccount);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The account screen opens 500 ms after the tap, and the banner's content row
                    // is hidden at once.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            IntentUtil.getInstance(mContext).goMGMainActivityAccount(mContext);
                        }
                    }, 500);
                    ll_show.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Reports a visit event, shows a top banner built from the ad's copy and icons, and on tap
     * reports a click event and opens `title_jump_url` after 500 ms.
     */
    public static void ToastAccountAd(final LoginAdBean adBean) {
        try {
            VistPage stat = new VistPage(mContext);
            stat.setGroupName("accountNoticeTitleAd");
            stat.setPageName("完善账户提示条广告");
            StatMainBean<VistPage> mainBean = new StatMainBean<>();
            mainBean.setData(stat);
            mainBean.setEvent(Event.sdkVistPage.name());
            // Both report callbacks are empty, so a failed report does not affect the banner.
            RPCClient.sendPoint(JsonMapper.getInstance().toJson(mainBean), MetaUtils.getIMEI(mContext), new HttpCallback() {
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
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.papasdk_login_loding_layout_ad, null);
        // Same window setup as the tourist banner: full width, 200 px high, pinned to the top and
        // not taking focus.
        mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, 200, true);
        mPopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //是否响应touch事件
        mPopWindow.setOutsideTouchable(false);
        mPopWindow.setFocusable(false);
        //显示在屏幕顶部
        mPopWindow.showAtLocation(contentView, Gravity.TOP, 0, 0);
        ImageView adview = (ImageView) contentView.findViewById(R.id.adview);

        final TextView loginMessage = (TextView) contentView.findViewById(R.id.loginMessage);
        loginMessage.setText(adBean.getTitle_copywriting());
        final LinearLayout ll_show = (LinearLayout) contentView.findViewById(R.id.ll_show);
        ImageLoader.load(adview, adBean.getTitle_icon());
        // Auto-dismiss after 5000 ms. This banner has no close icon.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mPopWindow.dismiss();
            }
        }, 5000);
        ImageView btn = (ImageView) contentView.findViewById(R.id.changeAccount);
        ImageLoader.load(btn, adBean.getTitle_btn_icon());
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        IntentUtil.getInstance(mContext).start(mContext, adBean.getTitle_jump_url());
                    }
                }, 500);
                ll_show.setVisibility(View.GONE);
                try {
                    VistPage stat = new VistPage(mContext);
                    stat.setGroupName("accountNoticeTitleAd");
                    stat.setPageName("完善账户提示条广告");
                    StatMainBean<VistPage> mainBean = new StatMainBean<>();
                    mainBean.setData(stat);
                    // Same group and page names as the visit report, but with the click event, so
                    // the two can be matched.
                    mainBean.setEvent(Event.sdkClickPage.name());
                    RPCClient.sendPoint(JsonMapper.getInstance().toJson(mainBean), MetaUtils.getIMEI(mContext), new HttpCallback() {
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
            }
        });
    }


    /**
     * 退出登录接口
     *
     * @param activity          当前Activity
     * @param openAppid         开放平台的游戏id
     * @param ppaLogoutCallback
     */
    public static void loginOut(Activity activity, int openAppid, PpaLogoutCallback ppaLogoutCallback) {
        // The dialog comes from `DialogUtils.doLogout` and handles the logout and callback. It
        // needs a live Activity to be shown.
        Dialog dialog = DialogUtils.doLogout(activity, ppaLogoutCallback, openAppid);
        dialog.show();
    }


    /**
     * The floating window is restarted only after a successful login. `TeaAgent` is resumed only
     * when `todayAid` is non-empty.
     */
    public static void onResume(Context context) {
        DCTrackingAgent.resume(context);
        if (todayAid != null && todayAid.length != 0) {
            TeaAgent.onResume(context);
        }
        if (loginSuccess && context != null) {
            context.startService(new Intent(context, FloatWindowService.class));
        }
    }

    /**
     * Stops the floating window and pauses the agents. `onResume` brings back the floating window
     * only after a successful login.
     */
    public static void onPause(Context context) {
        if (context != null) {
            context.stopService(new Intent(context, FloatWindowService.class));
            if (todayAid != null && todayAid.length != 0) {
                TeaAgent.onPause(context);
            }
            DCTrackingAgent.pause(context);
        }
    }


    /**
     * Stops the heartbeat and closes the socket, then clears `isInited` so `login` requires a new
     * `init`. The floating window is stopped through the given context.
     */
    public static void destroy(Context context) {
        Logger.d("method destroy() called.");
        isInited = false;
        heartHandler.removeMessages(0x01);
        MyWebSocket.close();
        if (context != null) {
            context.stopService(new Intent(context, FloatWindowService.class));
        }
    }

    /**
     * Same as the other `destroy`, but uses the context stored by `init` to stop the floating
     * window.
     */
    public static void destroy() {
        Logger.d("method destroy() called.");
        isInited = false;
        heartHandler.removeMessages(0x01);
        MyWebSocket.close();
        if (mContext != null) {
            mContext.stopService(new Intent(mContext, FloatWindowService.class));
        }
    }


    /**
     * Returns 1 for Wi-Fi, 2 for LTE, 3 for the listed 3G subtypes, and 4 otherwise. A phone on
     * HSPA+ is not in either list and returns 4, the same as 2G or no network.
     */
    public static int getCurrentNetType(Context context) {
        int type = 4;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                type = 1;
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                int subType = info.getSubtype();
                if (subType == TelephonyManager.NETWORK_TYPE_CDMA
                        || subType == TelephonyManager.NETWORK_TYPE_GPRS
                        || subType == TelephonyManager.NETWORK_TYPE_EDGE) {
                    type = 4;//2G;

                } else if (subType == TelephonyManager.NETWORK_TYPE_UMTS
                        || subType == TelephonyManager.NETWORK_TYPE_HSDPA
                        || subType == TelephonyManager.NETWORK_TYPE_EVDO_A
                        || subType == TelephonyManager.NETWORK_TYPE_EVDO_0
                        || subType == TelephonyManager.NETWORK_TYPE_EVDO_B) {
                    type = 3;//3G;

                } else if (subType == TelephonyManager.NETWORK_TYPE_LTE) {// LTE是3g到4g的过渡，是3.9G的全球标准
                    type = 2;//4G;

                }
            }
        }
        return type;
    }


    /**
     * 获取设备品牌
     *
     * @return
     */
    public static String getVendor() {
        // Returns `Build.BRAND`, which `setPayType` sends as the device type.
        return Build.BRAND;
    }

    /**
     * Returns the Activity stored by `init`, or null before `init` has run.
     */
    public static Context getmContext() {
        return mContext;
    }
}
