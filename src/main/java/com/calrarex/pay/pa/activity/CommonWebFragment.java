/*
 * Hosts a web page inside a fragment: it wraps an LJWebView with a title bar and a loading view,
 * and exposes a large JavaScript bridge to the page. The arguments read in onCreate supply the
 * first URL and the title. onCreateView binds the views, adds a scheme to the URL if it has none
 * and starts the load. MyWebViewClient keeps the url field in step with navigation, so
 * refreshActionBar, goBack and the reload buttons act on the current page. Back presses go to the
 * page first through a script function; noMethod falls back to native history. Bridge calls that
 * touch views are posted through mHandler.
 */
package com.calrarex.pay.pa.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrarex.pay.R;
import com.calrarex.pay.callback.CommonWebCallback;
import com.calrarex.pay.core.DialogUtils;
import com.calrarex.pay.core.ForumUtil;
import com.calrarex.pay.core.IntentDateBean;
import com.calrarex.pay.core.IntentUtil;
import com.calrarex.pay.core.JsonMapper;
import com.calrarex.pay.core.Logger;
import com.calrarex.pay.core.NetWorkUtils;
import com.calrarex.pay.core.PrefUtil;
import com.calrarex.pay.core.RequestBeanUtil;
import com.calrarex.pay.core.ShareBean;
import com.calrarex.pay.core.StringUtils;
import com.calrarex.pay.core.ToastUtils;
import com.calrarex.pay.pa.Utile.ApkUtil;
import com.calrarex.pay.pa.Utile.LogUtil_;
import com.calrarex.pay.pa.business.PPayCenter;
import com.calrarex.pay.pa.dto.AccountBean;
import com.calrarex.pay.pa.dto.AccountCommonResponse;
import com.calrarex.pay.pa.dto.AccountUtil;
import com.calrarex.pay.pa.dto.BuoyBean;
import com.calrarex.pay.pa.dto.ForumBean;
import com.calrarex.pay.pa.dto.GetSdkMainResponse;
import com.calrarex.pay.pa.dto.RoleDataAddRequest;
import com.calrarex.pay.pa.http.RPCClient;
import com.calrarex.pay.widget.ForumLoadingView;
import com.calrarex.pay.widget.LJWebView;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import gdut.bsx.share2.FileUtil;
import gdut.bsx.share2.Share2;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 公用webFragment
 */
public class CommonWebFragment extends Fragment implements LJWebView.FindMethod, CommonWebCallback {

    String TAG = "CommonWebFragment";
    /**
     * The host activity, captured in onCreate. Toasts, preferences, finishing and activity
     * launches all go through it, so nothing here may run before onCreate.
     */
    private Activity context;
    private ImageView backToGame;
    private LJWebView web;
    private TextView forum_title_center;
    private TextView layout_title;
    RelativeLayout forumMoreFunc;
    private ForumLoadingView loadingView;
    private FrameLayout video_view;

    private ImageView back_image;
    private ImageView refresh;

    /**
     * The entry URL from the arguments. When url equals this value, refreshActionBar always draws
     * the centred title, and goBack refuses to step back.
     */
    String urlFirst = "";
    /**
     * The URL of the current page. shouldOverrideUrlLoading and onPageStarted update it, and so
     * does the popup action. onResume and every reload handler load this value again.
     */
    String url = "";
    /**
     * Set by onReceivedError only when the failing URL equals url. showMainWebview then shows the
     * failure view. onPageStarted clears it the next time that same URL starts loading.
     */
    String failUrl = "";
    /**
     * Written by the page through the bridge and read in onResume. When it is true, every resume
     * reloads url after the page's resume hook has been called.
     */
    boolean refreshWhenResume = false;
    private PopupWindow mPopWindow = null;

    /**
     * This Handler is bound to the looper of the thread that constructs the fragment. Bridge
     * methods post their view work through it, because WebView calls them on its own background
     * thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Used by refreshActionBar only when the page is not the entry page. A value of 0 gives a
     * centred title with an optional more button, and 1 gives a back arrow with a left-aligned
     * title. Any other value leaves only the back-to-game button visible.
     */
    int actionBarType = 0;
    /**
     * A value of 0 shows the more button, which opens the popup. It starts at 1, so the button
     * stays hidden until the page calls setActionLeft(0, ...) and the bar is redrawn.
     */
    int actionBarLeftType = 1;
    String actionBarTitle = "";
    /**
     * The URL the popup's text item loads. It is set through setActionLeft.
     */
    String actionBarUrl = "";

    /**
     * Argument keys read by getExtraData. The caller puts the title and the first URL as
     * CharSequence values and the type as an int.
     */
    public static final String KEY_ACTION_BAR_TYPE = "key_action_bar_type";
    public static final String KEY_ACTION_BAR_TITLE = "key_action_bar_title";
    public static final String KEY_FIRST_URL = "key_first_url";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // getDir creates the private directory if it does not exist yet. The resulting File is
        // only used for the log line below.
        File appCacheDir = new File(context.getApplicationContext().getDir("cacheH5", Context.MODE_PRIVATE).getPath());
        Log.e(TAG, "appCacheDir path=" + appCacheDir.getAbsolutePath());
        // This must run in onCreate, before onCreateView, because findViews and afterview read url
        // and urlFirst.
        getExtraData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page's resume hook is called before the optional reload, so it always reaches the
        // page that is currently loaded.
        web.loadUrl("javascript:papaActivityOnResume()");
        if (refreshWhenResume) {
            loadWebView(url);
        }


    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private void getExtraData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            actionBarType = bundle.getInt(KEY_ACTION_BAR_TYPE, 0);
            actionBarTitle = (String) bundle.getCharSequence(KEY_ACTION_BAR_TITLE, "");
            urlFirst = (String) bundle.getCharSequence(KEY_FIRST_URL, "");
            url = urlFirst;
        }
    }

    /**
     * The share row, hidden until the page calls showShareButn with a non-empty argument.
     */
    private LinearLayout layout_share;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout parameters in the XML are not
        // applied.
        View view = inflater.inflate(R.layout.papasdk_f_gift_fragment, null);
        // findViews must come before afterview, because afterview uses loadingView and web, which
        // findViews binds.
        findViews(view);
        afterview();
        return view;
    }

    /**
     * Binds every view and wires the two left-side buttons. The action bar is drawn last, because
     * its visibility rules need all the title views to be bound.
     */
    private void findViews(View view) {
        forumMoreFunc = (RelativeLayout) view.findViewById(R.id.forumMoreFunc);
        back_image = (ImageView) view.findViewById(R.id.back_image);
        refresh = (ImageView) view.findViewById(R.id.refreshImageTitle);
        forum_title_center = (TextView) view.findViewById(R.id.forum_title_center);
        layout_title = (TextView) view.findViewById(R.id.layout_title);
        web = (LJWebView) view.findViewById(R.id.web);
        loadingView = (ForumLoadingView) view.findViewById(R.id.loadingView);
        video_view = (FrameLayout) view.findViewById(R.id.video_view);
        backToGame = (ImageView) view.findViewById(R.id.backToGame);
        layout_share = (LinearLayout) view.findViewById(R.id.layout_share);

        backToGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the whole host activity, not just this fragment.
                context.finish();
            }
        });

        back_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        refreshActionBar();


    }


    void afterview() {
        if (!url.contains("http://") && !url.contains("https://") && !url.contains("file://")) {
            url = "http://" + url;
        }
        loadingView.reset();
        changeLoadingState(ForumLoadingView.LOADING);
        loadWebView(url);

        // Registers this fragment as the widget's FindMethod listener. noMethod and
        // showMainWebview are callbacks it receives.
        web.setMethodListenter(this);
    }


    /**
     * The popup is sized 260 by 100 pixels and dropped 20 pixels right of and 10 pixels below the
     * more button. A non-null background drawable is set so that touches outside the popup dismiss
     * it.
     */
    void showpopoWindon() {

        View contentView = LayoutInflater.from(context).inflate(R.layout.popowindow_item, null);
        mPopWindow = new PopupWindow(contentView, 260, 100, true);
        TextView textView = (TextView) contentView.findViewById(R.id.tv_content);
        mPopWindow.setBackgroundDrawable(new ColorDrawable(0));

        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setFocusable(true);
        mPopWindow.showAsDropDown(forumMoreFunc, 20, 10);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                url = actionBarUrl;
                afterview();
                mPopWindow.dismiss();
                forumMoreFunc.setVisibility(View.GONE);
                back_image.setVisibility(View.VISIBLE);

            }
        });
    }

    /**
     * Every view starts hidden except backToGame, so each call fully redraws the bar from the
     * current fields. The click listener is set again on each call, replacing the previous one.
     */
    void refreshActionBar() {
        Log.e("TAG", "actionBarType:" + actionBarType + ",actionBarLeftType:" + actionBarLeftType + ",actionBarUrl" + actionBarUrl);
        backToGame.setVisibility(View.VISIBLE);
        back_image.setVisibility(View.GONE);
        forumMoreFunc.setVisibility(View.GONE);
        layout_title.setVisibility(View.GONE);
        forum_title_center.setVisibility(View.GONE);
        // On the entry page actionBarType is ignored. The centred title always shows, and the more
        // button shows too when actionBarLeftType is 0.
        if (url.equals(urlFirst)) {
            forum_title_center.setVisibility(View.VISIBLE);
            forum_title_center.setText(actionBarTitle);
            if (actionBarLeftType == 0) {
                forumMoreFunc.setVisibility(View.VISIBLE);
                forumMoreFunc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showpopoWindon();
                    }
                });
            }
        } else {
            // On any other page, type 0 behaves like the entry page. Type 1 swaps in the back
            // arrow with a left-aligned title.
            if (actionBarType == 0) {
                forum_title_center.setVisibility(View.VISIBLE);
                forum_title_center.setText(actionBarTitle);
                if (actionBarLeftType == 0) {
                    forumMoreFunc.setVisibility(View.VISIBLE);
                    forumMoreFunc.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showpopoWindon();
                        }
                    });
                }
            } else if (actionBarType == 1) {
                back_image.setVisibility(View.VISIBLE);
                layout_title.setVisibility(View.VISIBLE);
                layout_title.setText(actionBarTitle);
            }
        }

    }

    /**
     * Returns true when it handles back, which only happens off the entry page with WebView
     * history present. In that case the page's papaBackPageUp script is asked to go back. If the
     * page lacks that function, the widget falls back through noMethod. Returns false on the entry
     * page or on an exception, so the caller can apply its default handling.
     */
    boolean goBack() {
        boolean ret = false;
        try {
            WebView webView = web.getWebView();
            if (url.equals(urlFirst) || !webView.canGoBack()) {
            } else {
                if (NetWorkUtils.isNetworkConnected(context)) {
                    webView.loadUrl("javascript:papaBackPageUp()");
                } else {
                    ToastUtils.getInstance(context).showToastSystem(getString(R.string.net_connect_failed));
                }
                // When offline, the key still counts as handled, so back does not close the
                // screen; only the toast is shown.
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Native fallback used when the page has no papaBackPageUp function. It steps back in web
     * history only off the entry page and only when there is history to step into.
     */
    void noPapaPageUpMethod() {
        try {
            WebView webView = web.getWebView();
            if (url.equals(urlFirst) || !webView.canGoBack()) {
                boolean oneKeyBack = false;
                if (oneKeyBack && context != null) {
                    context.finish();
                }
            } else {
                web.goBack();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offline, nothing is loaded: the network-failure state is shown, and its reload button calls
     * this method again with url. Online, the settings, a fresh client and a fresh bridge object
     * are applied on every call before loading.
     */
    private void loadWebView(String url) {
        Logger.d(TAG, "loadWebView() called.");
        if (NetWorkUtils.isNetworkConnected(context)) {
            web.setVisibility(View.VISIBLE);
            DisplayMetrics dm = new DisplayMetrics();
            dm = context.getApplicationContext().getResources().getDisplayMetrics();
            float density = dm.density;
            // The progress bar is 3 dp high, converted to pixels. For example, a density of 2.0
            // gives 6 pixels.
            web.setBarHeight((int) (density * 3));
            web.setClickable(true);
            web.setUseWideViewPort(true);
            web.setSupportZoom(false);
            web.setBuiltInZoomControls(false);
            web.setJavaScriptEnabled(true);
            // The cache is bypassed, so every load, including a back-button reload, goes to the
            // network.
            web.setCacheMode(WebSettings.LOAD_NO_CACHE);
            web.setWebViewClient(new MyWebViewClient(context));
            web.setActivity(getActivity());
            web.addJavascriptInterface(new MyJavaScriptInterface());
            web.loadUrl(url);
        } else {
            changeLoadingState(ForumLoadingView.LOADING_FAILED_NETWORK);
            ToastUtils.getInstance(context).showToastSystem(getString(R.string.net_connect_failed));
        }
    }

    // webview上传文件需要的变量
    private int FILECHOOSER_RESULTCODE = 13421;
    /**
     * setOnactivityResult matches incoming results against these request codes. One is for the
     * single-Uri upload callback and one for the LOLLIPOP-and-later callback.
     */
    private int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 13422;

    /**
     * The host activity must forward its onActivityResult here. Each branch answers its pending
     * callback exactly once and then clears it, so a later file chooser can be opened. A null
     * value tells the page that the choice was cancelled.
     */
    public void setOnactivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == web.getmUploadMessage())
                return;
            // A cancelled result or missing data gives null rather than a stale Uri.
            Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
            web.getmUploadMessage().onReceiveValue(result);
            web.setmUploadMessage(null);
        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            if (null == web.getmUploadMessage5())
                return;
            // parseResult returns null for a result that is not OK, so a cancel also reaches the
            // page as null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                web.getmUploadMessage5().onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            }
            // The callback is cleared even below LOLLIPOP, so a callback that has not been
            // answered is not kept for later.
            web.setmUploadMessage5(null);
        }

    }


    /**
     * Both failure drawables are reset at the start of every call, because the
     * LOADING_FAILED_OTHERS branch swaps them. Any later state therefore gets the usual images
     * back.
     */
    void changeLoadingState(final int state) {
        loadingView.setFailedReloadingRes(R.drawable.papasdk_reload_butn_selector);
        loadingView.setFailedImgRes(R.drawable.papasdk_set_net_butn);
        if (state == ForumLoadingView.LOADING_FAILED_NETWORK) {
            loadingView.setListener(new ForumLoadingView.ForumLoadingStateListener() {
                @Override
                public void onReloading() {
                    loadWebView(url);
                }

                @Override
                public void onEvent(View v) {
                    super.onEvent(v);
                    ForumUtil.goWirelessSettings(v.getContext());
                }
            });
            loadingView.change(ForumLoadingView.LOADING_FAILED_NETWORK);
        } else if (state == ForumLoadingView.LOADING_FAILED) {
            loadingView.change(ForumLoadingView.LOADING_FAILED);
        } else if (state == ForumLoadingView.LOADING_FAILED_OTHERS) {
            // The generic failure uses the LOADING_FAILED_NO_REC layout with its own message.
            // Retry comes through onEvent when the clicked view's id is setNetwork, not through
            // onReloading.
            loadingView.change(ForumLoadingView.LOADING_FAILED_NO_REC);
            loadingView.setFailedMsg("加载失败，再试试吧~");
            loadingView.setListener(new ForumLoadingView.ForumLoadingStateListener() {
                @Override
                public void onReloading() {
                    super.onReloading();
                }

                @Override
                public void onEvent(View v) {
                    if (v.getId() == R.id.setNetwork) {
                        loadWebView(url);
                    }
                }
            });
            loadingView.setReloadingVisibility(View.VISIBLE);
            loadingView.setFailedImgVisibility(View.VISIBLE);
            loadingView.setFailedImgRes(R.drawable.papasdk_btn_refresh);
            loadingView.setFailedReloadingRes(R.drawable.papasdk_icon_no_rec);
        } else if (state == ForumLoadingView.LOADING) {
            loadingView.change(ForumLoadingView.LOADING);
        } else if (state == ForumLoadingView.LOADING_SUCCESS) {
            loadingView.change(ForumLoadingView.LOADING_SUCCESS);

        }

    }

    /**
     * Called when the page has no papaBackPageUp function, so back is handled with native history
     * instead.
     */
    @Override
    public void noMethod() {
        noPapaPageUpMethod();
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback, WebChromeClient chromeClient) {
    }

    @Override
    public void onHideCustomView() {
    }

    /**
     * If the last error was for the current URL, the failure view wins, and the method returns
     * before the success state can hide it. Otherwise the success state is shown only when the
     * WebView is not already visible.
     */
    @Override
    public void showMainWebview() {
        if (failUrl != null && failUrl.equals(url)) {
            loadingView.reset();
            changeLoadingState(ForumLoadingView.LOADING_FAILED_OTHERS);
            return;
        }

        if (web.getVisibility() != View.VISIBLE) {
            changeLoadingState(ForumLoadingView.LOADING_SUCCESS);
        }

    }

    /**
     * Keeps the fragment's url and failUrl fields in step with what the WebView is doing, and
     * routes every navigation either through web or out to other apps.
     */
    class MyWebViewClient extends WebViewClient {
        private final Context mContext;

        public MyWebViewClient(Context context) {
            mContext = context;
        }

        /**
         * Always returns true, so the WebView never navigates on its own. Web and file URLs are
         * loaded through web and recorded in url. Other schemes are sent to ACTION_VIEW, and a
         * failure to find a handler is caught. Offline, only a toast is shown and nothing loads.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String overrideUrl) {
            Log.d(TAG, "shouldOverrideUrlLoading() called.");
            if (NetWorkUtils.isNetworkConnected(context)) {
                // startsWith("http") already covers https.
                if (overrideUrl.startsWith("http") || overrideUrl.startsWith("https") || overrideUrl.startsWith("file://")) {
                    web.loadUrl(overrideUrl);
                    url = overrideUrl;
                } else {
                    try {
                        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(overrideUrl));
                        startActivity(in);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                ToastUtils.getInstance(context).showToastSystem(getString(R.string.net_connect_failed));
            }
            return true;
        }

        /**
         * Shows the loading state for every start. If failUrl equals both the recorded url and the
         * starting URL, this is a reload of the failed page: failUrl is cleared once and url is
         * left unchanged. Otherwise the started URL becomes url, but only while online.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.d(TAG, "onPageStarted() called." + url);
            changeLoadingState(ForumLoadingView.LOADING);
            final String requestUrl = CommonWebFragment.this.url;
            if (failUrl != null && failUrl.equals(requestUrl) && url.equals(requestUrl)) {
                failUrl = "";
                return;
            }
            if (NetWorkUtils.isNetworkConnected(context)) {
                CommonWebFragment.this.url = url;
            } else {
                ToastUtils.getInstance(context).showToastSystem(getString(R.string.net_connect_failed));
            }
        }

        /**
         * That data URL is treated as a failure and shows the generic failure view. Any other URL
         * re-enables network image loading in the page's settings.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d(TAG, "onPageFinished() called." + url);
            if (url.equals("data:text/html,chromewebdata")) {
                changeLoadingState(ForumLoadingView.LOADING_FAILED_OTHERS);
            } else {
                view.getSettings().setBlockNetworkImage(false);
            }
        }

        /**
         * Marks the current page as failed only when the failing URL matches url, which leaves
         * errors on other URLs unmarked. The content is then replaced with an empty HTML document.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Logger.log(TAG, "onReceivedError() called." + failingUrl);
            if (failingUrl != null && failingUrl.equals(url)) {
                failUrl = failingUrl;
            }
            view.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        }
    }

    /**
     * Clears only the back/forward history, not cached data. After this, canGoBack is false, so
     * goBack returns false until the page navigates again.
     */
    public void clearWebViewCache() {
        web.getWebView().clearHistory();
    }

    /**
     * Deletes recursively, children first, because File.delete fails on a directory that is not
     * empty. The results of the delete calls are not checked.
     */
    public void deleteFile(File file) {

        Log.i(TAG, "delete file path=" + file.getAbsolutePath());

        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }
            }
            file.delete();
        } else {
            Log.e(TAG, "delete file no exists " + file.getAbsolutePath());
        }
    }

    /**
     * CookieSyncManager.createInstance is called before CookieManager is used, as older platform
     * versions require. The call removes every cookie the app's WebViews hold, not only this
     * page's.
     */
    public static void clearCookies(Context context) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The WebView's back/forward list is written into the same bundle as the fragment's state.
        web.getWebView().saveState(outState);
    }

    /**
     * Returns the result of goBack. True means the key was consumed. False lets the host apply its
     * default back behaviour.
     */
    @Override
    public boolean onKeydown(int keyCode, KeyEvent event) {
        boolean ret = false;
        ret = goBack();
        return ret;
    }

    /**
     * Object exposed to page script through the widget's addJavascriptInterface. Its annotated
     * methods run on a WebView background thread. Methods that touch views post to mHandler; the
     * rest read or write preferences, or launch activities directly.
     */
    class MyJavaScriptInterface {


        @JavascriptInterface
        public void shareFromJson(final String json) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                }
            });

        }

        /**
         * The share row is shown only for a non-empty argument. The check runs inside the posted
         * task, on the handler's thread.
         */
        @JavascriptInterface
        public void showShareButn(final String json) {

            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    if (json != null && !json.equals("")) {
                        layout_share.setVisibility(View.VISIBLE);

                        layout_share.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        });
                    }
                }
            });
        }


        /**
         * Concatenating with an empty string turns the value into text. When no account is stored,
         * the value comes from a freshly built AccountBean.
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

        /**
         * getInstance(context) is called before the static getImei, and that order is kept.
         */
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
         * Never returns null. A missing stored account is replaced with an empty AccountBean, so
         * uid and token can call getters without a check.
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
            context.finish();
        }

        /**
         * 1 turns auto-login on, 2 turns it off. Any other number leaves the preference unchanged.
         */
        @JavascriptInterface
        public void auto_login(int num) {//1:自动登录  2：不要自动登录
            if (num == 1) {
                PrefUtil.getInstance(context).setAutoLogin(true);
            } else if (num == 2) {
                PrefUtil.getInstance(context).setAutoLogin(false);
            }
        }

        /**
         * Maps the stored boolean to 1 for on and 2 for off, matching the codes used by
         * auto_login.
         */
        @JavascriptInterface
        public int getAutoLogin() {//1：已经是自动登录状态  2:不是自动登录转态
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
         * Opens the URL in a separate share-web activity through ForumUtil rather than in this
         * fragment.
         */
        @JavascriptInterface
        public void goBrowser(String url) {
            if (StringUtils.isNotEmpty(url)) {
                IntentDateBean bean = new IntentDateBean();
                bean.setLink_type_val(url);
                ForumUtil.goShareWebActivity(context, bean);
            }
        }

        /**
         * Posted because refreshActionBar changes view visibility. Both fields are updated before
         * the redraw, so the new title and type always appear together.
         */
        @JavascriptInterface
        public void setActionBar(final int type, final String title) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    actionBarType = type;
                    actionBarTitle = title;
                    refreshActionBar();
                }
            });
        }

        /**
         * Only stores the values and does not redraw. The more button appears on the next
         * refreshActionBar call. For example, calling setActionLeft(0, u) and then setActionBar
         * shows it, and the two posts run in call order.
         */
        @JavascriptInterface
        public void setActionLeft(final int type, final String uri) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    actionBarUrl = uri;
                    actionBarLeftType = type;
                }
            });
        }

        /**
         * The dialog is created and shown on the handler's thread because it needs the activity's
         * window.
         */
        @JavascriptInterface
        public void tokenFailure() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Dialog dialog = DialogUtils.createTokenFailedDialog(context);
                    dialog.show();
                }
            });

        }

        /**
         * Written here on the bridge thread and read on the main thread in onResume.
         */
        @JavascriptInterface
        public void refreshWhenResume(final boolean flag) {
            refreshWhenResume = flag;
        }

        /**
         * Stores any key/value pair the page chooses in the shared preference store. getCustomData
         * reads the same store, with defVal returned for missing keys.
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
        public String getSdkVersion() {
            return RPCClient.VERSION_2;
        }

        @JavascriptInterface
        public boolean checkNetWork() {
            return NetWorkUtils.isNetworkConnected(context);
        }

        /**
         * Updates the mobile number on the stored account, but only if an account is currently
         * saved.
         */
        @JavascriptInterface
        public void buindPhoneSuccess(final String mobile) {
            AccountBean accountBean = AccountUtil.getInstance(context).getAccountData();
            if (accountBean != null) {
                accountBean.setMobile(mobile);
                AccountUtil.getInstance(context).saveAccountData(accountBean);
            }
        }

        /**
         * The order matters: the session is cleared and the floating-window flag switched off
         * before this activity finishes and the login screen is started.
         */
        @JavascriptInterface
        public void logoutAccount() {
            AccountUtil.getInstance(context).accountLoginOut(context);
            MGMainActivity.showFloatWindow = false;
            context.finish();
            Intent intent = new Intent(context, PALoginActivity.class);
            context.startActivity(intent);
        }

        @JavascriptInterface
        public void cleanHistory() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        clearWebViewCache();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * A TypeToken keeps the generic type, so getData returns a GetSdkMainResponse. Malformed
         * JSON, a null result or a non-zero error code all return without storing anything. Only a
         * successful response stores user_info.
         */
        @JavascriptInterface
        public void setMenu(String json) {
            AccountCommonResponse<GetSdkMainResponse> data = null;
            Gson gson = new Gson();
            Type type = new TypeToken<AccountCommonResponse<GetSdkMainResponse>>() {
            }.getType();
            try {
                data = gson.fromJson(json, type);
            } catch (Exception e) {
            }
            if (data == null) {
                return;
            }
            if (data.getError() != 0) {
                return;
            }
            if (data.getData().isIs_success()) {
                PrefUtil.getInstance(context).setSdkMain(data.getData().getUser_info());
            }
        }


        /**
         * A true flag sets the message-point flag and shows the main screen's dot. A false flag
         * clears both. The dot is touched only when the host is MGMainActivity and the dot view
         * exists, and any exception is only logged.
         */
        @JavascriptInterface
        public void cleanRedDot(final boolean flag) {

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (flag) {
                            PALoginActivity.showMsgPoint = true;
                            if (getActivity() instanceof MGMainActivity) {
                                if (MGMainActivity.bigCenterRound != null) {
                                    MGMainActivity.bigCenterRound.setVisibility(View.VISIBLE);
                                }

                            }

                        } else {
                            PALoginActivity.showMsgPoint = false;
                            if (getActivity() instanceof MGMainActivity) {
                                if (MGMainActivity.bigCenterRound != null) {

                                    MGMainActivity.bigCenterRound.setVisibility(View.GONE);
                                }

                            }
                        }


                    } catch (Exception e) {
                        LogUtil_.logVerbos("e-----------" + e);
                    }
                }
            });

        }

        /**
         * Renames the history entry that is both the current account and carries the marker text
         * to the new account, and updates its credentials. The current account, the last-login
         * record and the sdcard copy are each rewritten only while they still carry the marker.
         * Map keys are unique, so at most one entry matches.
         */
        @JavascriptInterface
        public void setUserInfo(String account, String password, String token, int uid) {
            Map<String, AccountBean> accountBeanMap = PrefUtil.getInstance(context).getAllAccountHistory();
            if (accountBeanMap == null) {
                return;
            }
            // iterate over a copy of the keys, the map is modified inside the loop
            AccountBean current = AccountUtil.getInstance(context).getAccountData();
            for (String key : new ArrayList<String>(accountBeanMap.keySet())) {
                // Both the current account and the matching history key must contain the marker
                // text. A null current account skips every entry.
                if (key.contains("游客") && current != null && key.equals(current.getAccount())) {
                    AccountBean accountBean = accountBeanMap.get(key);
                    accountBean.setAccount(account);
                    accountBean.setUid(uid);
                    accountBean.setPass(password);
                    accountBean.setToken(token);
                    // Account type 1 is set only when the new name no longer contains the marker
                    // text. Otherwise the stored type stays as it was.
                    if (!account.contains("游客")) {
                        accountBean.setAccount_type(1);
                    }

                    // The old key is removed before the put. If the new name already keys another
                    // entry, that entry is overwritten by this one.
                    accountBeanMap.remove(key);

                    accountBeanMap.put(account, accountBean);
                    PrefUtil.getInstance(context).setAllAccountHistory(accountBeanMap);

                    //换账号
                    AccountBean accountData = AccountUtil.getInstance(context).getAccountData();
                    // The current account is read again after the history update and saved with
                    // the same new name, id, password and token.
                    if (accountData != null) {
                        accountData.setAccount(account);
                        accountData.setUserName(account);
                        accountData.setUid(uid);
                        accountData.setPass(password);
                        if (!account.contains("游客")) {
                            accountData.setAccount_type(1);
                        }
                        accountData.setToken(token);
                        AccountUtil.getInstance(context).saveAccountData(accountData);
                    }
                    //最后登录的账号
                    AccountBean accountlast = PrefUtil.getInstance(context).getLastAccount();
                    // The last-login record is rewritten only if it still carries the marker text.
                    if (accountlast != null) {
                        if (accountlast.getAccount().contains("游客")) {
                            accountlast.setAccount(account);
                            accountlast.setUserName(account);
                            accountlast.setUid(uid);
                            if (!account.contains("游客")) {
                                accountlast.setAccount_type(1);
                            }
                            accountlast.setToken(token);
                            accountlast.setPass(password);
                            PrefUtil.getInstance(context).setLastAccount(accountlast);

                        }
                    }
                    //保持到sdcard
                    AccountBean accountSdcard = AccountUtil.getInstance(context).getAccountFromeSdcard();
                    // The sdcard copy is updated under the same condition as the last-login
                    // record, and it is written back through AccountUtil.
                    if (accountSdcard != null) {
                        if (accountSdcard.getAccount().contains("游客")) {
                            accountSdcard.setAccount(account);
                            accountSdcard.setUserName(account);
                            accountSdcard.setUid(uid);
                            accountSdcard.setToken(token);
                            if (!account.contains("游客")) {
                                accountSdcard.setAccount_type(1);
                            }
                            accountSdcard.setPass(password);
                            AccountUtil.getInstance(context).setAccountToSdcard(accountSdcard);

                        }
                    }


                }
            }


        }

        // 跳转到paypa充值中心/充值
        @JavascriptInterface
        public void intentToPapaPayCenter() {
            // Opens the pay centre with no pending order. intentToPayNowRecharge opens the same
            // flow with true and the given order.
            IntentUtil.getInstance(context).intentPapaAppPay(context, false, "");

        }

        @JavascriptInterface
        public void intentToPayNowRecharge(String order) {
            IntentUtil.getInstance(context).intentPapaAppPay(context, true, order);

        }


        /**
         * Both startIntent overloads post to the handler and pass the JSON to intentPapa. The
         * one-argument form sends an empty extra.
         */
        @JavascriptInterface
        public void startIntent(final String json, final String extJson) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    IntentUtil.getInstance(context).intentPapa(context, json, extJson);
                }
            });

        }

        @JavascriptInterface
        public void startIntent(final String json) {

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    IntentUtil.getInstance(context).intentPapa(context, json, "");
                }
            });

        }

        /**
         * Builds a chat deep link from the given number and opens it with ACTION_VIEW. If no app
         * handles the link, the exception is caught and only printed.
         */
        @JavascriptInterface
        public void intentQQ(final String qqNumber) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qqNumber + "&version=1";
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Reports true only when the package is installed and declares at least one activity. A
         * missing package gives NameNotFoundException and false. A package with no activities
         * leaves the array null; the resulting exception is caught by the outer block, so that
         * also gives false.
         */
        @JavascriptInterface
        public boolean checkAppHasInstall(final String packageName) {
            boolean hasInstall = false;
            try {
                PackageManager pm = context.getPackageManager();
                try {
                    PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                    if (info != null) {
                        if (info.activities.length > 0) {
                            hasInstall = true;
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    hasInstall = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return hasInstall;
        }

        @JavascriptInterface
        public void startAppByPackagename(final String packageName) {
            ApkUtil.open(context, packageName);
        }

        @JavascriptInterface
        public void downloadFile(final String url, final String fileName) {
            ApkUtil.downFileFromWeb(context, url, fileName);
        }

        @JavascriptInterface
        public String checkAppInfo(final String packageName) {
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

        /**
         * Posted because it changes the refresh icon's visibility.
         */
        @JavascriptInterface
        public void showRefresh(final boolean show) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (show) {
                        refresh.setVisibility(View.VISIBLE);
                    } else {
                        refresh.setVisibility(View.GONE);
                    }
                }
            });
        }

        @JavascriptInterface
        public void shareToOne(final int shareTo, final String json) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ShareBean shareBean = JsonMapper.getInstance().fromJson(json, ShareBean.class);
                    shareBean.setFrom(5);
                }
            });

        }

        @JavascriptInterface
        public void shareToOneImageOrText(final int shareTo, final String message, final int shareType) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                }
            });

        }

        /**
         * Posted so the toast is created on the handler's thread rather than the bridge thread.
         */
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

        /**
         * Finds the index of the tab whose action equals actionUrl, falling back to 0. For
         * example, with the actions [a, b, c], "b" gives 1 and an unknown value gives 0. The index
         * is passed as a string extra. FLAG_ACTIVITY_CLEAR_TOP removes the activities above an
         * existing MGMainActivity.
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
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("key", id + "");
            context.startActivity(intent);
        }

        @JavascriptInterface
        public void goIntentByPaurl(String paurl) {
            LogUtil_.logError("xxxx", paurl + "");
            IntentUtil.getInstance(context).start(context, paurl);
        }

        /**
         * papaInstall and startPapa make the same call: an empty intent value with the given
         * extra.
         */
        @JavascriptInterface
        public void papaInstall(String extral) {
            IntentUtil.getInstance(context).intentPapa(context, "", extral);

        }

        @JavascriptInterface
        public void startPapa(String extral) {
            IntentUtil.getInstance(context).intentPapa(context, "", extral);
        }

        /**
         * Ignored when intentValue is empty. Otherwise it is passed to intentPapa together with
         * the extra.
         */
        @JavascriptInterface
        public void startPapaFromData(String intentValue, String extral) {
            if (StringUtils.isNotEmpty(intentValue)) {
                IntentUtil.getInstance(context).intentPapa(context, intentValue, extral);
            }
        }

        /**
         * Returns an empty string when no account is stored. Otherwise it returns the whole stored
         * AccountBean serialised by JsonMapper.
         */
        @JavascriptInterface
        public String getAccountJson() {
            AccountBean ret = AccountUtil.getInstance(context).getAccountData();
            String json = "";
            if (ret == null) {
                return json;
            }
            json = JsonMapper.getInstance().toJson(ret);

            return json;
        }

        /**
         * Sets the unread count chosen by the icon name. A missing buoy or an empty icon returns
         * early. An unrecognised name still saves the buoy unchanged and refreshes the dot.
         */
        @JavascriptInterface
        public void updateUnreadMsg(String icon, int val) {
            BuoyBean buoy = PrefUtil.getInstance(context).getBuoy();
            if (buoy == null || icon == null || icon.equals("")) {
                return;
            }
            if (icon.equals("message")) {
                buoy.setMessage(val);
            } else if (icon.equals("account")) {
                buoy.setAccount(val);
            } else if (icon.equals("gift")) {
                buoy.setGift(val);
            } else if (icon.equals("forum")) {
                buoy.setForum(val);
            } else if (icon.equals("customer")) {
                buoy.setCustomer(val);
            }
            PrefUtil.getInstance(context).setBuoy(buoy);

            // The host activity must be an MGMainActivity, because the cast is not checked.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ((MGMainActivity) context).refreshRedDot();
                }
            });
        }

        /**
         * Does nothing unless a change-account callback is registered. The screen finishes before
         * the callback runs.
         */
        @JavascriptInterface
        public void changeAccount() {
            if (PPayCenter.changeAccountCallBack != null) {
                context.finish();
                PPayCenter.changeAccountCallBack.onChangeAccount();
            }
        }

        /**
         * Type 1 shares the message as plain text. Type 2 treats the message as an image source:
         * the bitmap is saved to a file named "shareImg" on the bridge thread, and the share sheet
         * is posted only if a Uri was produced. Other types are ignored.
         */
        @JavascriptInterface
        public void shareByAndroidNative(int type, final String message) {
            if (type == 1) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        new Share2.Builder(context)
                                .setContentType("text/plain")
                                .setTextContent(message)
                                .setTitle("分享")
                                .build()
                                .shareBySystem();

                    }
                });


            } else if (type == 2) {
                final Uri uri = FileUtil.getFileUri(context, "image/*",
                        FileUtil.saveBitmap(FileUtil.getImageInputStream(message), "shareImg"));
                if (uri == null) {
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        new Share2.Builder(context)
                                .setContentType("image/*")
                                .setShareFileUri(uri)
                                .setTitle("分享")
                                .build()
                                .shareBySystem();
                    }
                });

            }

        }

        //调起小程序
        @JavascriptInterface
        public void startWechatApp(String appId, String wechatAppId, String path) {
            // The app is registered with the WeChat API object under the given appId before the
            // mini-program launch request is sent. The request targets the release build, opening
            // the given path.
            IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
            api.registerApp(appId);
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = wechatAppId; // 填小程序原始id
            req.path = path;                  ////拉起小程序页面的可带参路径，不填默认拉起小程序首页
            //目前支持正式版0、测试版1、体验版2
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
            api.sendReq(req);
        }

        /**
         * Returns the stored role JSON only when its uid matches the currently stored account.
         * Otherwise, or when nothing is stored or the JSON cannot be read, it returns an empty
         * string.
         */
        @JavascriptInterface
        public String getLoginRoleData() {
            String roleInfo = PrefUtil.getInstance(context).getRoleInfo();
            if (StringUtils.isNotEmpty(roleInfo)) {
                RoleDataAddRequest request = JsonMapper.getInstance().fromJson(roleInfo, RoleDataAddRequest.class);
                if (request != null) {
                    int uid = request.getUid();
                    //检查游戏里面是不是同一个账号
                    if (AccountUtil.getInstance(context).getAccountData() != null && uid == AccountUtil.getInstance(context).getAccountData().getUid()) {
                        return roleInfo;
                    }
                }
            }
            return "";
        }

    }

}
