/*
 * Shows a web page in an LJWebView, starting from the link in the IntentDateBean passed under
 * KEY_INTENTDATE, and gives that page a JavaScript bridge. Through the bridge the page can read
 * device and account data, change the header, orientation and preferences, and navigate. onCreate
 * reads the intent, inflates the views, restores any saved web state and then loads the page.
 * WebViewClientXY switches between the page and the failure panel as loads start, finish or fail.
 * Back navigation is shared: the activity asks the page to step back by calling papaBackPageUp,
 * and the FindMethod callbacks let LJWebView hand fullscreen video and fallback back navigation
 * back to this activity. Bridge methods run off the UI thread, so the ones that touch views post
 * their work through mHandler.
 */
package com.calrarex.pay.pa.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.UiThread;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrarex.pay.R;
import com.calrarex.pay.core.DialogUtils;
import com.calrarex.pay.core.ForumUtil;
import com.calrarex.pay.core.IntentDateBean;
import com.calrarex.pay.core.MetaUtils;
import com.calrarex.pay.core.NetWorkUtils;
import com.calrarex.pay.core.PrefUtil;
import com.calrarex.pay.core.RequestBeanUtil;
import com.calrarex.pay.core.StringUtils;
import com.calrarex.pay.core.SystemInfoUtils;
import com.calrarex.pay.pa.business.PPayCenter;
import com.calrarex.pay.pa.dto.AccountBean;
import com.calrarex.pay.pa.dto.AccountUtil;
import com.calrarex.pay.pa.dto.ForumBean;
import com.calrarex.pay.widget.LJWebView;

import java.lang.reflect.InvocationTargetException;

/**
 * Implements LJWebView.FindMethod so the web view can pass fullscreen custom views, page-visible
 * events and a history-based back step to this activity.
 */
public class ShareWebBackDirectActivity extends BaseFragmentActivity implements LJWebView.FindMethod {
    String TAG = "ShareWebActivity";
    LinearLayout layout_share;//最外层的分享按钮布局
    LJWebView web;
    RelativeLayout weblayout;//web的布局
    FrameLayout video;//视频的布局
    LinearLayout loding_layout;//正在加载的布局
    LinearLayout loding_faile;//加载失败的布局，
    private ImageView backToGame;//返回游戏
    private ImageView back_image;//返回按钮
    private View actionBarLayout;
    private TextView layout_title;//标题
    private TextView forum_title_center;
    private String shareJson = null;
    /**
     * Address most recently loaded through this activity. shouldOverrideUrlLoading updates it, and
     * the back handlers compare it with urlFirst to decide whether to close the screen.
     */
    private String url;// 刷新后的地址
    /**
     * Normalised start address, set once in afterview.
     */
    private String urlFirst;// 第一进入此界面的初始地址
    /**
     * Created while the activity is being constructed on the main thread, so runnables posted from
     * bridge methods run on the UI looper.
     */
    private Handler mHandler = new Handler();
    private long lastClick;
    private Context context;// 全局前下文
    /**
     * Set by onReceivedError and cleared before a retry. onPageFinished reads it so the failure
     * panel stays up even after the blank replacement page finishes loading.
     */
    private boolean isError = false;// 标记网页是否加载失败
    private AccountBean accountBean;
    private boolean startLogling = false;
    TextView failedMessage;
    public final static String KEY_INTENTDATE = "key_intentdate";
    IntentDateBean intentdate;

    /**
     * Non-null only while a fullscreen custom view from the chrome client is shown. inCustomView
     * tests this value.
     */
    private View xCustomView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Orientation the page last asked for through setScreenLandOrPort: 0 sensor, 1 landscape, 2
     * portrait. quitFullScreen restores it after video has forced landscape.
     */
    private int defaultScreenState = 0;
    private WebChromeClient chromeClient;
    boolean refreshWhenResume = false;
    /**
     * Any value other than 0 or 1, including this -1, makes refreshActionBar show the back button
     * with the left-aligned title.
     */
    int actionBarType = -1;
    String actionBarTitle = "";
    /**
     * When true, the hardware back key finishes the activity before any page-level back handling.
     */
    boolean backDirect = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Paired with removeBackToGame in onDestroy, so this registration lasts for the activity's
        // lifetime.
        ForumUtil.putBackToGame(context);
        // Must run before afterview, which reads the start link from intentdate.
        getIntentData();
        findViews();
        try
        {
            // Restoring needs the web field that findViews sets, so this order is required.
            // Exceptions are only printed, so a bad saved state does not stop afterview from
            // loading the page.
            if(savedInstanceState!=null)
                web.getWebView().restoreState(savedInstanceState);
        }catch (Exception e){e.printStackTrace();}
        afterview();
    }

    private void getIntentData() {
        // Yields null when the extra is absent. afterview needs a non-null bean here.
        intentdate = (IntentDateBean) getIntent().getSerializableExtra(KEY_INTENTDATE);
    }

    private void findViews() {
        // Must come before every findViewById call below.
        setContentView(R.layout.papasdk_share_activity_layout);
        actionBarLayout = findViewById(R.id.actionbarLayout);
        video = (FrameLayout) findViewById(R.id.video_view);
        back_image = (ImageView) findViewById(R.id.back_image);
        forum_title_center = (TextView) findViewById(R.id.forum_title_center);
        layout_title = (TextView) findViewById(R.id.layout_title);
        backToGame = (ImageView) findViewById(R.id.backToGame);
        layout_share = (LinearLayout) findViewById(R.id.layout_share);
        weblayout = (RelativeLayout) findViewById(R.id.weblayout);
        web = (LJWebView) findViewById(R.id.web);
        loding_layout = (LinearLayout) findViewById(R.id.loding_layout);
        loding_faile = (LinearLayout) findViewById(R.id.loding_faile);
        failedMessage = (TextView) findViewById(R.id.failedMessage);
        View setNetwork = findViewById(R.id.setNetwork);
        // A single listener dispatches by view id: a tap on the failure panel retries, the back
        // image navigates back, and the network button opens system settings.
        View.OnClickListener mClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.loding_faile) {
                    loding_faile();

                } else if (id == R.id.back_image) {
                    back_imag();

                } else if (id == R.id.setNetwork) {
                    setNetwork();

                }
            }
        };

        loding_faile.setOnClickListener(mClickListener);
        back_image.setOnClickListener(mClickListener);
        setNetwork.setOnClickListener(mClickListener);
        backToGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForumUtil.backToGame();
            }
        });
    }

    /**
     * Normalises the link, loads it, then sets up the header and registers this activity for
     * LJWebView callbacks.
     */
    void afterview() {
        Log.d(TAG, "afterView() called.");
        IntentDateBean intentDateBean=intentdate;
        url = intentDateBean.getLink_type_val();
        if (!url.contains("http://") && !url.contains("https://") && !url.contains("file://"))
            url = "http://" + url;
        urlFirst = url;
        lodeWebView(url);//加载网页
        // Only a String object in the bean becomes the title. Any other type leaves actionBarTitle
        // empty.
        if (intentDateBean != null)
            if (intentDateBean.getObject() instanceof String)
                actionBarTitle = (String) intentDateBean.getObject();
        refreshActionBar();

        failedMessage.setText("网页加载失败，再试试吧~");
        web.setMethodListenter(this);
    }

    /**
     * Hides all four header controls first, so each type shows exactly its own set. Type 0 shows
     * back-to-game and a centred title; type 1 shows back-to-game, back and the left title; any
     * other value shows back and the left title.
     */
    void refreshActionBar() {
        backToGame.setVisibility(View.GONE);
        back_image.setVisibility(View.GONE);
        layout_title.setVisibility(View.GONE);
        forum_title_center.setVisibility(View.GONE);
        if (actionBarType == 0) {
            backToGame.setVisibility(View.VISIBLE);
            forum_title_center.setVisibility(View.VISIBLE);
            forum_title_center.setText(actionBarTitle);
        } else if (actionBarType == 1) {
            backToGame.setVisibility(View.VISIBLE);
            back_image.setVisibility(View.VISIBLE);
            layout_title.setVisibility(View.VISIBLE);
            layout_title.setText(actionBarTitle);
        } else {
            back_image.setVisibility(View.VISIBLE);
            layout_title.setVisibility(View.VISIBLE);
            layout_title.setText(actionBarTitle);
        }
    }

    @Override
    protected void onPause() {
        // WebView.onPause is called through reflection. Any lookup or invoke failure is only
        // printed, and super.onPause still runs afterwards.
        if (web != null) {

            try {
                web.getWebView().getClass().getMethod("onPause").invoke(web.getWebView());//调用暂停
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (web != null) {
            web.getWebView().onResume();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the putBackToGame call made in onCreate.
        ForumUtil.removeBackToGame(context);
        web.loadUrl("");
    }

    /**
     * Despite its name, this hides both the loading and failure panels and shows the web view, so
     * the page is visible as soon as a load starts.
     */
    @UiThread
    void showLoding() {
        Log.d(TAG, "showLoding() called.");
        loding_layout.setVisibility(View.GONE);
        loding_faile.setVisibility(View.GONE);
        if (web != null)
            web.setVisibility(View.VISIBLE);

    }

    @UiThread
    void showLodingFailed() {
        Log.d(TAG, "showLodingFailed() called.");
        loding_faile.setVisibility(View.VISIBLE);
        loding_layout.setVisibility(View.GONE);
        if (web != null)
            web.setVisibility(View.GONE);
    }

    @UiThread
    void showMain() {
        Log.d(TAG, "showMain() called.");
        loding_faile.setVisibility(View.GONE);
        loding_layout.setVisibility(View.GONE);
        if (web != null)
            web.setVisibility(View.VISIBLE);
    }

    /**
     * Retry from the failure panel. isError is cleared before reloading url so the next
     * onPageFinished does not show the failure panel again.
     */
    void loding_faile() {
        Log.d(TAG, "loding_faile() called.");
        if (web != null) {
            isError = false;
            lodeWebView(url);
        }
    }

    /**
     * Settings, a new client and a new bridge object are applied on every call, retries included.
     * With no network connection, only the failure panel is shown and nothing is loaded.
     */
    private void lodeWebView(String url) {
        Log.d(TAG, "lodeWebView() called.");
        if (NetWorkUtils.isNetworkConnected(this)) {
            web.setVisibility(View.VISIBLE);
            web.setBarHeight(6);
            web.setClickable(true);
            web.setUseWideViewPort(true);
            web.setSupportZoom(false);
            web.setBuiltInZoomControls(false);
            web.setJavaScriptEnabled(true);
            web.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
            web.setWebViewClient(new WebViewClientXY(context));
            // Lets page script call every WebJSPInterfaceMethedBean method marked
            // @JavascriptInterface.
            web.addJavascriptInterface(new WebJSPInterfaceMethedBean());
            web.loadUrl(url);
        } else {
            showLodingFailed();
        }
    }


    /**
     * Closes the screen at the start page. Otherwise it asks the page to step back through
     * papaBackPageUp, and closes instead when there is no WebView or no network connection.
     */
    void back_imag() {
        Log.d(TAG, "back_imag() called.");
        if (urlFirst.equals(url)) {//已回到初始地址，直接关闭
            finish();
            return;
        }
        WebView webView = web.getWebView();
        if (webView != null && NetWorkUtils.isNetworkConnected(this)) {
            webView.loadUrl("javascript:papaBackPageUp()");

        } else
            finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown() called.");
        // When backDirect is set, the back key finishes the activity straight away. The
        // custom-view, start-page and page-level steps below handle back only for the first press,
        // since repeats with getRepeatCount above 0 fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && backDirect) {
            finish();
        }
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            // A fullscreen video is closed first, using the chrome client saved in
            // onShowCustomView, and the press is consumed.
            if (inCustomView()) {
                chromeClient.onHideCustomView();
                return true;
            }
            if (urlFirst.equals(url)) {//已回到初始地址，直接关闭
                finish();
                return true;
            }
            WebView webView = web.getWebView();
            // The page handles the step back itself. Returning true keeps the default back
            // handling from also closing the activity.
            if (webView != null && NetWorkUtils.isNetworkConnected(this)) {
                webView.loadUrl("javascript:papaBackPageUp()");
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Steps back through WebView history when there is any history, and otherwise closes the
     * activity.
     */
    @Override
    public void noMethod(){
        WebView webView = web.getWebView();
        if (webView != null && webView.canGoBack()) {
            web.goBack();
        } else
            finish();
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback, WebChromeClient chromeClient) {
        xCustomView = view;
        if (view == null) {
            return;
        }
        if (customViewCallback != null) {
            this.customViewCallback = customViewCallback;
        }
        this.chromeClient = chromeClient;
        weblayout.setVisibility(View.GONE);
        actionBarLayout.setVisibility(View.GONE);
        video.removeAllViews();
        video.setVisibility(View.VISIBLE);
        video.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        setFullScreen();
    }

    @Override
    public void onHideCustomView() {
        xCustomView = null;
        quitFullScreen();
    }

    @Override
    public void showMainWebview() {
        if (web.getVisibility() != View.VISIBLE)
            //web未显示出来之前显示webview
            showMain();
    }


    private void setFullScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Reverses onShowCustomView: shows the page and header again and returns to the orientation
     * stored in defaultScreenState.
     */
    private void quitFullScreen() {
        video.setVisibility(View.GONE);
        weblayout.setVisibility(View.VISIBLE);
        actionBarLayout.setVisibility(View.VISIBLE);
        //0跟随传感器，1横屏，2竖屏
        if (defaultScreenState == 0)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        else if (defaultScreenState == 1)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else if (defaultScreenState == 2)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        final WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Masks FLAG_FULLSCREEN out of the current attributes, leaving the other window flags
        // unchanged.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    public boolean inCustomView() {
        return (xCustomView != null);
    }

    private class WebViewClientXY extends WebViewClient {
        public WebViewClientXY(Context context) {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG, "shouldOverrideUrlLoading() called.");
            web.loadUrl(url);//直接当前webview跳转
            ShareWebBackDirectActivity.this.url = url;
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.d(TAG, "onPageStarted() called." + url);
            showLoding();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d(TAG, "onPageFinished() called." + url);
            // A finish reported for the chromewebdata error address, or any finish after
            // onReceivedError, keeps the failure panel up. Otherwise network images are unblocked.
            if (url.equals("data:text/html," + "chromewebdata") || isError) {
                showLodingFailed();

            } else {
                //允许加载网络图片
                view.getSettings().setBlockNetworkImage(false);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.d(TAG, "onReceivedError() called." + failingUrl);
            isError = true;
            // Replaces the browser's own error page with an empty document, then shows the failure
            // panel. Because isError stays true, that blank page's finish keeps the panel up.
            view.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            showLodingFailed();
        }
    }

    void setNetwork() {
        Log.d(TAG, "setNetwork() called.");
        Intent intent;
        // Opens the top-level system settings screen rather than a network-specific page.
        intent = new Intent(Settings.ACTION_SETTINGS);
        context.startActivity(intent);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes WebView history into the bundle that onCreate restores.
        web.getWebView().saveState(outState);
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
        public void showShareButn(final String json) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @JavascriptInterface
        public void setTitle(final String title) {

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    actionBarType = -1;
                    actionBarTitle = title;
                    refreshActionBar();
                }
            });
        }

        @JavascriptInterface
        public int getNowVersion() {
            return SystemInfoUtils.getInstance(context).getVersionCode();
        }

        @JavascriptInterface
        public void shareToOne(final int shareTo, String json) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @JavascriptInterface
        public void goBackUrl(final String url) {

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if ("".equals(url)) {
                        finish();
                    } else {
                        web.loadUrl(url);//加载一次网页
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
        }//获取厂商

        @JavascriptInterface
        public String getAndroidVersion() {
            return SystemInfoUtils.getInstance(context).getMobileSystenmVersion();
        }

        @JavascriptInterface
        public String getAppversionName() {
            return SystemInfoUtils.getInstance(context).getVersionName();
        }


        @JavascriptInterface
        public void setScreenLandOrPort(final int screenLandOrPort) {
            //横竖屏切换 0跟随传感器，1横屏，2竖屏
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (screenLandOrPort == 0) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        defaultScreenState = 0;
                    } else if (screenLandOrPort == 1) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        defaultScreenState = 1;
                    } else if (screenLandOrPort == 2) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        defaultScreenState = 2;
                    }
                }
            });
        }

        @JavascriptInterface
        public void showTitle(final boolean showOrHide) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (showOrHide)
                        layout_title.setVisibility(View.VISIBLE);
                    else
                        layout_title.setVisibility(View.GONE);
                }
            });
        }

        //返回uid
        @JavascriptInterface
        public String uid() {
            String ret = "";
            // Converts the value to text by concatenation. When no account is stored,
            // getAccountBean supplies an empty AccountBean, so the value comes from that empty
            // bean.
            ret = getAccountBean().getUid() + "";
            return ret;
        }

        //返回token
        @JavascriptInterface
        public String token() {
            String ret = "";
            ret = getAccountBean().getToken() + "";

            return ret;
        }

        /**
         * 获取设备ID
         */
        @JavascriptInterface
        public String device_id(){
            RequestBeanUtil.getInstance(context);
            return RequestBeanUtil.getImei();
        }

        /**
         * 获取app_key
         */
        @JavascriptInterface
        public String app_key(){
            return PPayCenter.getAppKey();
        }

        /**
         * 得到账号
         */
        @JavascriptInterface
        private AccountBean getAccountBean() {
            AccountBean ret;
            ret = AccountUtil.getInstance(context).getAccountData();
            if (ret == null) {
                ret = new AccountBean();

            }
            return ret;
        }

        @JavascriptInterface
        public void go_game() {
            ((Activity) context).finish();
        }

        @JavascriptInterface
        public void auto_login(int num) {
            //1 设置为自动登录，2设置为不自动登录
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
                //自动登录
                return 1;
            } else {
                //不自动
                return 2;
            }
        }

        @JavascriptInterface
        public void copyToClipboard(String text) {
            //拷贝文字到剪切版
            if (StringUtils.isNotEmpty(text)) {
                // Reached only when StringUtils.isNotEmpty accepts the text, so empty text is
                // never copied.
                ForumUtil.copyToClickBoard(context, text);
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
            //跳转到系统浏览器
            if (StringUtils.isNotEmpty(url)) {
                // Hands the link to the system browser; empty links are skipped by the check
                // above.
                ForumUtil.goSysBrowser(context, url);
            }
        }

        @JavascriptInterface
        public void goBrowser(String url) {
            //跳转到应用内置浏览器
            if (StringUtils.isNotEmpty(url)) {
                // Builds an IntentDateBean with only the link set. No title object is added, so if
                // the opened screen reads its title the way afterview does, it shows no title.
                IntentDateBean bean = new IntentDateBean();
                bean.setLink_type_val(url);
                ForumUtil.goShareWebActivity(context, bean);
            }
        }

        @JavascriptInterface
        public void setActionBar(final int type, final String title) {
            //type为0：返回游戏键和居中标题；为1：返回游戏键、返回键和标题；其他：返回键和标题
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    actionBarType = type;
                    actionBarTitle = title;
                    refreshActionBar();
                }
            });
        }

        @JavascriptInterface
        public void tokenFailure() {
            //登录失效
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The dialog is created and shown inside the posted runnable so that it
                    // happens on the UI thread.
                    final Dialog dialog = DialogUtils.createTokenFailedDialog((Activity) context);
                    dialog.show();

                }
            });
        }

        @JavascriptInterface
        public void refreshWhenResume(final boolean flag) {
            refreshWhenResume = flag;
        }

        @JavascriptInterface
        public void putCustomData(String key, String val) {
            // Stores page-defined key/value pairs through PrefUtil under the page's own keys.
            PrefUtil.getInstance(context).putString(key, val);
        }

        @JavascriptInterface
        public String getCustomData(String key, String defVal) {
            // defVal is passed to PrefUtil as the fallback value.
            return PrefUtil.getInstance(context).getString(key, defVal);
        }
    }


}
