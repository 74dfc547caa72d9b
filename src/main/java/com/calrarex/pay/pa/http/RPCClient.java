/*
 * Each public entry point is static and returns at once. It resolves a server root on the calling
 * thread and queues one task on a shared cached pool; that task posts, parses and passes the
 * outcome to deliver, which switches to the main looper. The roots are static strings shared by
 * every call. initRoots seeds any empty ones from the server meta-data, which first needs a
 * Context from statistic or PPayCenter. Each endpoint picks its envelope type,
 * AccountCommonResponse or CommonResponse, through a Type constant or an inline TypeToken.
 */
package com.calrarex.pay.pa.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.calrarex.pay.core.JsonMapper;
import com.calrarex.pay.core.MD5Utils;
import com.calrarex.pay.core.MetaUtils;
import com.calrarex.pay.core.PrefUtil;
import com.calrarex.pay.core.StringUtils;
import com.calrarex.pay.pa.business.PPayCenter;
import com.calrarex.pay.pa.dto.AccountCommonResponse;
import com.calrarex.pay.pa.dto.AccountUtil;
import com.calrarex.pay.pa.dto.AdverPerfectAccountRequest;
import com.calrarex.pay.pa.dto.AppUpdateData;
import com.calrarex.pay.pa.dto.BindMobileRequest;
import com.calrarex.pay.pa.dto.CheckAuthTokenRequest;
import com.calrarex.pay.pa.dto.CheckIdentityRequest;
import com.calrarex.pay.pa.dto.CheckUpdateRequest;
import com.calrarex.pay.pa.dto.CommonResponse;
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
import com.calrarex.pay.pa.dto.LoginResponseData;
import com.calrarex.pay.pa.dto.MobileLoginRequest;
import com.calrarex.pay.pa.dto.MobileRegisterRequest;
import com.calrarex.pay.pa.dto.PapaPayRequest;
import com.calrarex.pay.pa.dto.PapaPayResult;
import com.calrarex.pay.pa.dto.PayInfoRequest;
import com.calrarex.pay.pa.dto.PayInfoResult;
import com.calrarex.pay.pa.dto.PayTypeRequest;
import com.calrarex.pay.pa.dto.PayTypeResult;
import com.calrarex.pay.pa.dto.RegisterInstantRequest;
import com.calrarex.pay.pa.dto.RegisterInstantResponse;
import com.calrarex.pay.pa.dto.ResetPasswordRequest;
import com.calrarex.pay.pa.dto.ResourceIconRequest;
import com.calrarex.pay.pa.dto.ResourceIconResponse;
import com.calrarex.pay.pa.dto.ResourceUrlResponse;
import com.calrarex.pay.pa.dto.RoleAddRequest;
import com.calrarex.pay.pa.dto.RoleDataAddRequest;
import com.calrarex.pay.pa.dto.ShowMsgRequest;
import com.calrarex.pay.pa.dto.ShowMsgResponse;
import com.calrarex.pay.pa.dto.SiteMessageRequest;
import com.calrarex.pay.pa.dto.ThirdRegisterInstantRequest;
import com.calrarex.pay.pa.dto.TouristLoginRequest;
import com.calrarex.pay.pa.dto.VerifyCodeRequest;
import com.calrarex.pay.pa.dto.VerifyCodeResponse;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Backend calls. Each endpoint is a form POST of the request's signed args to root + "/" + the
 * method name; the JSON answer is parsed into the endpoint's envelope and handed to the callback
 * on the main thread. Any I/O or parse error goes to onFailed.
 */
public class RPCClient {

    public static final int VERSIONCODE = 20;
    /**
     * Sent as the version field of every signed map, and always put before sign so it is part of
     * the signed input.
     */
    public static final String VERSION_2 = "2.0";
    public static boolean isDebug = false;

    /** Roots, set from the cache and by getRootUrl; empty ones fall back to PA_SERVER_URL. */
    public static String PAPA_ACCOUNTROOT;
    public static String PAPA_SDK_ROOT;
    public static String PAPA_FORUM_ROOT_ROOT;
    public static String PAPAPAYROOT;
    public static String PAPA_ROOT_URL_LB;
    public static String PAPA_POINT_ROOT;
    /** host[:port][/path], no scheme. */
    public static String PAPA_SOCKET_URL;

    /**
     * Public and static. getIconResponce returns it first whenever it is non-null; this class only
     * reads it.
     */
    public static ResourceIconResponse response;

    /**
     * Within this class, only statistic assigns it, and always with an application context.
     * initRoots tries it before PPayCenter.getmContext.
     */
    private static Context context;
    /**
     * Each post is one task. Tasks run in parallel on as many threads as are needed, so callbacks
     * of calls made in a row can arrive in any order.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Created lazily in deliver under the class lock and bound to the main looper. It is then
     * reused for every callback.
     */
    private static Handler handler;

    /**
     * The anonymous TypeToken subclass keeps the generic argument that erasure would drop, so
     * fromJson receives AccountCommonResponse<LoginResponse> and not the raw envelope.
     */
    private static final Type LOGIN = new TypeToken<AccountCommonResponse<LoginResponse>>() {
    }.getType();
    private static final Type REGISTER = new TypeToken<AccountCommonResponse<RegisterInstantResponse>>() {
    }.getType();
    private static final Type VERIFY = new TypeToken<AccountCommonResponse<VerifyCodeResponse>>() {
    }.getType();
    private static final Type FIND = new TypeToken<AccountCommonResponse<FindAccountResponse>>() {
    }.getType();
    /**
     * Used where callers need no typed body. The data part is parsed into whatever the parser
     * produces for Object.
     */
    private static final Type OBJECT = new TypeToken<AccountCommonResponse<Object>>() {
    }.getType();

    // ---------------- account (PAPA_ACCOUNTROOT) ----------------

    public static void login(LoginRequest request, HttpCallback callback) {
        // LOGIN is shared by login, touristLogin, mobileRegisterLogin, mobileRegister and
        // getVerificationCode, so all five answers are parsed into the same envelope.
        post(accountRoot(), "login", request.getArgs(), LOGIN, callback);
    }

    public static void touristLogin(TouristLoginRequest request, HttpCallback callback) {
        post(accountRoot(), "touristLogin", request.getArgs(), LOGIN, callback);
    }

    public static void mobileRegisterLogin(MobileLoginRequest request, HttpCallback callback) {
        post(accountRoot(), "mobileRegisterLogin", request.getArgs(), LOGIN, callback);
    }

    public static void mobileRegister(MobileRegisterRequest request, HttpCallback callback) {
        post(accountRoot(), "mobileRegister", request.getArgs(), LOGIN, callback);
    }

    public static void getVerificationCode(GetVerificationCodeRequest request, HttpCallback callback) {
        post(accountRoot(), "getVerificationCode", request.getArgs(), LOGIN, callback);
    }

    public static void registerInstant(RegisterInstantRequest request, HttpCallback callback) {
        // registerInstant and thirdRegisterLogin share REGISTER and so parse into the same
        // RegisterInstantResponse.
        post(accountRoot(), "registerInstant", request.getArgs(), REGISTER, callback);
    }

    public static void thirdRegisterLogin(ThirdRegisterInstantRequest request, HttpCallback callback) {
        post(accountRoot(), "thirdRegisterLogin", request.getArgs(), REGISTER, callback);
    }

    public static void checkIdentity(CheckIdentityRequest request, HttpCallback callback) {
        // VERIFY is shared by seven endpoints, from checkIdentity through siteMessage. They all
        // parse into VerifyCodeResponse.
        post(accountRoot(), "checkIdentity", request.getArgs(), VERIFY, callback);
    }

    public static void resetPassword(ResetPasswordRequest request, HttpCallback callback) {
        post(accountRoot(), "resetPassword", request.getArgs(), VERIFY, callback);
    }

    public static void getVerifyCode(VerifyCodeRequest request, HttpCallback callback) {
        post(accountRoot(), "getVerifyCode", request.getArgs(), VERIFY, callback);
    }

    public static void getCodeByMobile(GetCodeByMobileRequest request, HttpCallback callback) {
        post(accountRoot(), "getCodeByMobile", request.getArgs(), VERIFY, callback);
    }

    public static void getDynamicPass(DynamicPassRequest request, HttpCallback callback) {
        post(accountRoot(), "getDynamicPass", request.getArgs(), VERIFY, callback);
    }

    public static void bindMobile(BindMobileRequest request, HttpCallback callback) {
        post(accountRoot(), "bindMobile", request.getArgs(), VERIFY, callback);
    }

    public static void siteMessage(SiteMessageRequest request, HttpCallback callback) {
        post(accountRoot(), "siteMessage", request.getArgs(), VERIFY, callback);
    }

    public static void findAccountByMobile(FindAccountByMobileRequest request, HttpCallback callback) {
        // Both account lookups, by mobile and by device, parse into FindAccountResponse through
        // FIND.
        post(accountRoot(), "findAccountByMobile", request.getArgs(), FIND, callback);
    }

    public static void findAccountByIemi(FindAccountByiemiRequest request, HttpCallback callback) {
        post(accountRoot(), "findAccountByIemi", request.getArgs(), FIND, callback);
    }

    public static void inquiryAccount(InquiryAccountRequest request, HttpCallback callback) {
        // The type is built inline on each call, not held in a constant. The resulting envelope is
        // the same.
        post(accountRoot(), "inquiryAccount", request.getArgs(),
                new TypeToken<AccountCommonResponse<InquiryAccountResponse>>() {
                }.getType(), callback);
    }

    /**
     * Callers read no body: onSuccess means the token is valid, so a refused token goes to
     * onFailed.
     */
    public static void authCheckToken(CheckAuthTokenRequest request, final HttpCallback callback) {
        // The wrapper adds a check between transport success and the caller. It is the only
        // endpoint here that moves a parsed answer to onFailed.
        post(accountRoot(), "authCheckToken", request.getArgs(), VERIFY, new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                // This unchecked cast holds because VERIFY was passed as the parse type just
                // above.
                AccountCommonResponse<VerifyCodeResponse> result = (AccountCommonResponse<VerifyCodeResponse>) o;
                // All three conditions must hold. For example, error 0 with is_success true
                // succeeds, while error 0 with a null data part fails.
                if (result.getError() == 0 && result.getData() != null && result.getData().isIs_success()) {
                    callback.onSuccess(result);
                } else {
                    // A null data part gives the message "token invalid". Otherwise the server's
                    // error_msg is used, even when the error code is nonzero and whether or not
                    // that message is null.
                    callback.onFailed(new Exception(result.getData() == null ? "token invalid" : result.getData().getError_msg()));
                }
            }

            @Override
            public void onFailed(Exception e) {
                // Transport and parse errors are passed on unchanged.
                callback.onFailed(e);
            }
        });
    }

    // ---------------- sdk (PAPA_SDK_ROOT) ----------------

    public static void getRootUrl(ResourceIconRequest request, HttpCallback callback) {
        // The answer reaches the callback as CommonResponse<ResourceUrlResponse>. This method
        // assigns no root itself, so a later call only sees new roots once something stores them
        // in the static fields.
        post(sdkRoot(), "getRootUrl", request.getArgs(),
                new TypeToken<CommonResponse<ResourceUrlResponse>>() {
                }.getType(), callback);
    }

    public static void getResousIcon(ResourceIconRequest request, HttpCallback callback) {
        // The sdk endpoints mix envelopes. getRootUrl, getResousIcon and loadPayType use
        // CommonResponse, while checkUpdate, getSdkMain, showMsg and adverPerfectAccount use
        // AccountCommonResponse.
        post(sdkRoot(), "getResousIcon", request.getArgs(),
                new TypeToken<CommonResponse<ResourceIconResponse>>() {
                }.getType(), callback);
    }

    public static void loadPayType(PayTypeRequest request, HttpCallback<CommonResponse<PayTypeResult>> callback) {
        // The only endpoint whose callback is typed, so its onSuccess receives
        // CommonResponse<PayTypeResult> without a cast.
        post(sdkRoot(), "loadPayType", request.getArgs(),
                new TypeToken<CommonResponse<PayTypeResult>>() {
                }.getType(), callback);
    }

    public static void checkUpdate(CheckUpdateRequest request, HttpCallback callback) {
        // This call goes to the sdk root but is parsed as AccountCommonResponse, like the account
        // endpoints.
        post(sdkRoot(), "checkUpdate", request.getArgs(),
                new TypeToken<AccountCommonResponse<AppUpdateData>>() {
                }.getType(), callback);
    }

    public static void getSdkMain(GetSdkMainRequest request, HttpCallback callback) {
        post(sdkRoot(), "getSdkMain", request.getArgs(),
                new TypeToken<AccountCommonResponse<GetSdkMainResponse>>() {
                }.getType(), callback);
    }

    public static void showMsg(ShowMsgRequest request, HttpCallback callback) {
        post(sdkRoot(), "showMsg", request.getArgs(),
                new TypeToken<AccountCommonResponse<ShowMsgResponse>>() {
                }.getType(), callback);
    }

    public static void adverPerfectAccount(AdverPerfectAccountRequest request, HttpCallback callback) {
        post(sdkRoot(), "adverPerfectAccount", request.getArgs(),
                new TypeToken<AccountCommonResponse<LoginResponseData>>() {
                }.getType(), callback);
    }

    /**
     * Lookup order: the static response, then the JSON text cached in PrefUtil, then null.
     */
    public static ResourceIconResponse getIconResponce(Context context) {
        if (response != null) {
            return response;
        }
        String json = PrefUtil.getInstance(context).getResourceIcon();
        // Empty or missing cached text returns null without calling the parser.
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        // The parsed object is returned but not assigned to response, so each call that misses
        // memory parses again.
        return JsonMapper.getInstance().fromJson(json, ResourceIconResponse.class);
    }

    // ---------------- pay (PAPAPAYROOT) ----------------

    public static void getPayInfo(PayInfoRequest request, HttpCallback callback) {
        // Both pay calls go to the pay root and parse into CommonResponse, not the account
        // envelope.
        post(payRoot(), "getPayInfo", request.getArgs(),
                new TypeToken<CommonResponse<PayInfoResult>>() {
                }.getType(), callback);
    }

    public static void papaPay(PapaPayRequest request, HttpCallback callback) {
        post(payRoot(), "papaPay", request.getArgs(),
                new TypeToken<CommonResponse<PapaPayResult>>() {
                }.getType(), callback);
    }

    // ---------------- role and points (PAPA_POINT_ROOT) ----------------

    public static void getRoleAdd(RoleAddRequest request, HttpCallback callback) {
        // Role and point calls all use OBJECT, so their callers get an untyped data part.
        post(pointRoot(), "getRoleAdd", request.getArgs(), OBJECT, callback);
    }

    public static void roleDataAdd(RoleDataAddRequest request, HttpCallback callback) {
        post(pointRoot(), "roleDataAdd", request.getArgs(), OBJECT, callback);
    }

    /**
     * The caller's JSON text is sent whole as one form field named data, next to the device id.
     */
    public static void sendPoint(String json, String imei, HttpCallback callback) {
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("data", json);
        maps.put("imei", imei);
        maps.put("version", VERSION_2);
        // Same signing order as the request classes: the three fields, then version, then the sign
        // over all four.
        maps.put("sign", MD5Utils.getAccountSign(maps));
        post(pointRoot(), "sendPoint", maps, OBJECT, callback);
    }

    // ---------------- stats (PAPA_ROOT_URL_LB + "/statistic") ----------------

    public static void statisticStartApp(Context context) {
        // The three plain events differ only in the type string and send no extra fields.
        statistic(context, "startApp", null);
    }

    public static void statisticStartSDK(Context context) {
        statistic(context, "startSDK", null);
    }

    public static void statisticLoginFinish(Context context) {
        statistic(context, "loginFinish", null);
    }

    /**
     * type: 1 activate, 3 enter game, 4 create role.
     */
    public static void statisticActive(Context context, int type, String roleName, int district, int server) {
        // The ints are sent as decimal text. A null roleName is still put as a null value, and
        // putAll in statistic carries it over.
        Map<String, String> extra = new HashMap<String, String>();
        extra.put("active_type", type + "");
        extra.put("role_name", roleName);
        extra.put("district", district + "");
        extra.put("server", server + "");
        statistic(context, "active", extra);
    }

    /**
     * One stat event: the device, the current uid, type and the extra fields, signed. The answer
     * is not read.
     */
    public static void statistic(Context context, String type, Map<String, String> extra) {
        // The application context is stored so that later initRoots calls can resolve a root.
        // Storing it instead of the given context keeps an Activity from being held by a static
        // field.
        RPCClient.context = context.getApplicationContext();
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("app_key", MetaUtils.getAppKey(context));
        maps.put("ad_id", MetaUtils.getQdCode(context));
        maps.put("imei", MetaUtils.getIMEI(context));
        // The uid is whatever AccountUtil holds, turned into text by concatenation.
        maps.put("uid", AccountUtil.getInstance(context).getUid() + "");
        maps.put("type", type);
        if (extra != null) {
            // putAll runs after the base fields, so an extra key with the same name replaces one
            // of them. version and sign come afterwards and so cannot be replaced.
            maps.putAll(extra);
        }
        maps.put("version", VERSION_2);
        maps.put("sign", MD5Utils.getAccountSign(maps));
        // A null callback makes deliver return early. The event is fire-and-forget, and both
        // failures and answers are dropped.
        post(lbRoot(), "statistic", maps, OBJECT, null);
    }

    // ---------------- transport ----------------

    private static String accountRoot() {
        // Each root getter calls initRoots first. The root is then read on the calling thread, so
        // a change made after queueing does not affect a call that is already queued.
        initRoots();
        return PAPA_ACCOUNTROOT;
    }

    /**
     * sdkRoot and forumRoot are package-private so that other classes in this package can resolve
     * the same roots.
     */
    static String sdkRoot() {
        initRoots();
        return PAPA_SDK_ROOT;
    }

    static String forumRoot() {
        initRoots();
        return PAPA_FORUM_ROOT_ROOT;
    }

    private static String payRoot() {
        initRoots();
        return PAPAPAYROOT;
    }

    private static String pointRoot() {
        initRoots();
        return PAPA_POINT_ROOT;
    }

    private static String lbRoot() {
        initRoots();
        return PAPA_ROOT_URL_LB;
    }

    /**
     * Every root still empty starts at the PA_SERVER_URL meta-data; getRootUrl replaces them.
     */
    private static synchronized void initRoots() {
        // The stored context wins. PPayCenter.getmContext is tried only when statistic has not run
        // yet.
        Context ctx = context;
        if (ctx == null) {
            ctx = PPayCenter.getmContext();
        }
        // With no context, the roots stay as they are. A null root then produces a URL such as
        // "null/login", which postForm rejects.
        if (ctx == null) {
            return;
        }
        String server = MetaUtils.getServerUrl(ctx);
        // An empty PA_SERVER_URL has the same effect: nothing is filled and the roots keep their
        // current values.
        if (StringUtils.isEmpty(server)) {
            return;
        }
        // Only empty roots are filled, so a root already set from the cache or by another call is
        // never overwritten.
        if (StringUtils.isEmpty(PAPA_ACCOUNTROOT)) {
            PAPA_ACCOUNTROOT = server;
        }
        if (StringUtils.isEmpty(PAPA_SDK_ROOT)) {
            PAPA_SDK_ROOT = server;
        }
        if (StringUtils.isEmpty(PAPA_FORUM_ROOT_ROOT)) {
            PAPA_FORUM_ROOT_ROOT = server;
        }
        if (StringUtils.isEmpty(PAPAPAYROOT)) {
            PAPAPAYROOT = server;
        }
        if (StringUtils.isEmpty(PAPA_ROOT_URL_LB)) {
            PAPA_ROOT_URL_LB = server;
        }
        if (StringUtils.isEmpty(PAPA_POINT_ROOT)) {
            PAPA_POINT_ROOT = server;
        }
        if (StringUtils.isEmpty(PAPA_SOCKET_URL)) {
            PAPA_SOCKET_URL = server.replaceFirst("^[a-zA-Z]+://", "");
        }
    }

    /**
     * root and args are evaluated by the caller before queueing; only the network and parse steps
     * run on the pool thread.
     */
    private static void post(final String root, final String method, final Map<String, String> args,
                             final Type type, final HttpCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                Exception error = null;
                try {
                    // Joining a null root gives "null/" plus the method name, which is why
                    // postForm checks for a "null" prefix.
                    String body = postForm(root + "/" + method, args);
                    result = JsonMapper.getInstance().fromJson(body, type);
                    // A parse that yields null, such as an empty body, is turned into an error
                    // naming the method, so onSuccess never receives null from here.
                    if (result == null) {
                        error = new Exception("empty response: " + method);
                    }
                } catch (Exception e) {
                    // Any exception, from the network or from parsing, becomes the error and is
                    // not rethrown.
                    error = e;
                }
                // Reached on every path, so each task hands over exactly one outcome.
                deliver(callback, result, error);
            }
        });
    }

    private static void deliver(final HttpCallback callback, final Object result, final Exception error) {
        // With no callback, nothing is posted to the main thread.
        if (callback == null) {
            return;
        }
        // Pool threads can reach this point at the same time, so the lock ensures only one Handler
        // is ever created.
        synchronized (RPCClient.class) {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
        }
        // The outcome runs on the main looper whichever pool thread produced it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // An error takes precedence, so a result is never delivered together with a
                // failure.
                if (error != null) {
                    callback.onFailed(error);
                } else {
                    callback.onSuccess(result);
                }
            }
        });
    }

    /**
     * Synchronous form POST; the body of a 200 answer, else an exception. Null values are left
     * out, as the sign leaves them out. Also used by RpcForumClient and RpcOemClient.
     */
    static String postForm(String url, Map<String, String> args) throws Exception {
        // Catches both an empty URL and a null root joined into "null/method" before any
        // connection is opened.
        if (StringUtils.isEmpty(url) || url.startsWith("null")) {
            throw new IllegalStateException("no server root for " + url);
        }
        StringBuilder form = new StringBuilder();
        if (args != null) {
            // The field order follows HashMap iteration, which is unspecified, so the form order
            // can vary between runs.
            for (Map.Entry<String, String> entry : args.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                // Separators go only between fields, so an empty or all-null map sends an empty
                // body.
                if (form.length() > 0) {
                    form.append('&');
                }
                // Keys and values are form-encoded as UTF-8; for example, a space becomes "+" and
                // "&" becomes "%26".
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        }
        // The body bytes are built before connecting so their exact length is known for
        // fixed-length streaming.
        byte[] out = form.toString().getBytes("UTF-8");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            // The connect and read limits are 15000 ms each, so a stalled server ends up in
            // onFailed and not in an endless wait.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // A declared length lets the body stream without the connection buffering it or
            // switching to chunked encoding.
            conn.setFixedLengthStreamingMode(out.length);
            OutputStream os = conn.getOutputStream();
            os.write(out);
            os.close();
            // Reading the code completes the exchange. Any status other than 200, even another
            // 2xx, becomes an IOException that names the code and the URL.
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + code + " " + url);
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Copies the body in chunks of 4096 bytes until end of stream.
            while ((n = is.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            is.close();
            // The body is always decoded as UTF-8, whatever charset the answer declares.
            return bos.toString("UTF-8");
        } finally {
            // In finally, so the connection is released after an exception as well as after a
            // normal return.
            conn.disconnect();
        }
    }
}
