/*
 * Hosts a web page in an LJWebView and exposes a large JavaScript bridge,
 * WebJSPInterfaceMethedBean. Through it the page reads device and account data, drives the title
 * bar, opens other screens, reports payment results and manages game APK downloads. onCreate reads
 * the IntentDateBean extra and builds the views, then afterview registers a package-change
 * receiver and loads the link: as a GET, or for link types 1 to 3 as a POST of the
 * Crc_link_type_val body. Download state lives in a SQLite table reached through mHelper and
 * mDatabase, which stay null until the page calls initDownloadFactory. Every change to that table
 * is pushed back to the page by injecting javascript: calls through the main-thread Handler.
 */
package com.calrarex.pay.pa.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.calrarex.pay.db.DownloadtaskData;
import com.calrarex.pay.db.WufunDBHelper;
import com.calrarex.pay.download.CommonDownloadFactory;
import com.calrarex.pay.download.CommonDownloadTask;
import com.calrarex.pay.download.DownloadStatus;
import com.calrarex.pay.pa.Utile.ApkUtil;
import com.calrarex.pay.pa.business.PPayCenter;
import com.calrarex.pay.pa.dto.AccountBean;
import com.calrarex.pay.pa.dto.AccountUtil;
import com.calrarex.pay.pa.dto.ForumBean;
import com.calrarex.pay.pa.dto.RoleDataAddRequest;
import com.calrarex.pay.pa.dto.SdkMainBean;
import com.calrarex.pay.pa.http.RPCClient;
import com.calrarex.pay.pa.service.FloatWindowService;
import com.calrarex.pay.utils.UtilsMy;
import com.calrarex.pay.widget.LJWebView;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import gdut.bsx.share2.FileUtil;
import gdut.bsx.share2.Share2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements LJWebView.FindMethod, so the web widget calls back into this activity for several
 * things: entering and leaving full-screen video (onShowCustomView and onHideCustomView), stepping
 * back in history (noMethod) and revealing the page (showMainWebview).
 */
public class ShareWebActivity extends BaseFragmentActivity implements LJWebView.FindMethod {
    String TAG = "ShareWebActivity";
    /**
     * Created during field initialisation on the thread that builds the activity, so it posts to
     * the main looper. Bridge methods run on a WebView background thread, so every view change or
     * script injection they trigger is posted through this handler.
     */
    private Handler mHandler = new Handler();
    LinearLayout loding_layout;
    LinearLayout loding_faile;
    //是福下载保存路径
    public final String EXTERNALSTORAGEDIR_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    private View actionBarLayout;
    private ImageView back_image;
    private ImageView refresh;
    private TextView forum_title_center;
    private TextView layout_title;
    private ImageView backToGame;
    LinearLayout layout_share;
    RelativeLayout weblayout;
    LJWebView web;
    TextView failedMessage;
    private Context context;
    private String shareJson = null;
    private String url;
    /**
     * Unmodified first link value. Back handling compares it with url to tell whether the user is
     * still on the entry page.
     */
    private String urlFirst;
    /**
     * Set by onReceivedError and cleared only by loding_faile. Until the user retries,
     * onPageFinished therefore keeps showing the failure panel for every later page.
     */
    private boolean isError = false;//web 是否有错
    private AccountBean accountBean;
    private boolean startLogling = false;
    /**
     * Time in milliseconds of the last share-button tap that was accepted. The button's listener
     * compares it with the current time to apply a two-second debounce.
     */
    private long lastClick;
    public static final String KEY_INTENTDATE = "key_intentdate";// 参数key
    public static final String KEY_FLOAT_ICON = "key_float_icon";// 是否显示悬浮按钮
    IntentDateBean intentdate;
    FrameLayout video;
    private View xCustomView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * The orientation the page last asked for through setScreenLandOrPort: 0 for sensor, 1 for
     * landscape, 2 for portrait. Full-screen video forces landscape, and quitFullScreen uses this
     * value to restore the earlier orientation.
     */
    private int defaultScreenState = 0;
    private WebChromeClient chromeClient;
    boolean refreshWhenResume = false;
    /**
     * -1 selects the default bar, which has a back arrow and a left-aligned title. Values 0 and 1
     * come from the page through setActionBar, and refreshActionBar reads the value on each
     * refresh.
     */
    int actionBarType = -1;
    String actionBarTitle = "";
    /**
     * Read from the KEY_FLOAT_ICON extra and false when the extra is absent. When it is true,
     * FloatWindowService is stopped while this screen is open and started again in onDestroy.
     */
    private boolean keyFloatIcon;//是否显示悬浮按钮
    /**
     * Body posted to the link for link types 1, 2 and 3. lodeWebView sends it as bytes through
     * postUrl.
     */
    private String postjson;
    private Activity activity;
    private InstallChangeReceiver receiver;
    /**
     * Request codes checked in onActivityResult. They route a file chooser result either to the
     * WebView's single-URI callback or to the Lollipop callback.
     */
    private int FILECHOOSER_RESULTCODE = 13421;
    private int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 13422;

    /**
     * Download engine, helper and database. All three stay null until the page calls
     * initDownloadFactory. Most download bridge methods check factory first and return -1, 0 or an
     * empty string before setup; onResume and changeDownloadState check mHelper instead.
     */
    CommonDownloadFactory factory;
    WufunDBHelper mHelper;
    SQLiteDatabase mDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        //添加返回游戏
        ForumUtil.putBackToGame(context);
        // context and activity both hold this instance. Inner classes, the bridge and the download
        // listener use them to reach the activity.
        activity = this;
        // Must run before the calls that follow: hideFloatIcon reads keyFloatIcon, and afterview
        // reads intentdate.
        getIntentData();
        hideFloatIcon();
        findViews();
        // Restores the WebView back/forward list that onSaveInstanceState saved. A failure is only
        // logged, and afterview still loads the link afterwards either way.
        try {
            if (savedInstanceState != null) {
                web.getWebView().restoreState(savedInstanceState);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        afterview();
    }

    /**
     * Stops the floating window service, but only when the launching intent set the float icon
     * flag. showFloatIcon restarts it from onDestroy under the same condition.
     */
    private void hideFloatIcon() {
        if (keyFloatIcon) {
            Intent intent = new Intent(this, FloatWindowService.class);
            stopService(intent);
        }
    }

    private void showFloatIcon() {
        if (keyFloatIcon) {
            Intent intent = new Intent(this, FloatWindowService.class);
            startService(intent);
        }
    }


    /**
     * Reads the IntentDateBean and the float icon flag from the launching intent. The flag
     * defaults to false when the extra is missing.
     */
    private void getIntentData() {
        intentdate = (IntentDateBean) getIntent().getSerializableExtra(KEY_INTENTDATE);
        keyFloatIcon = getIntent().getBooleanExtra(KEY_FLOAT_ICON, false);
    }

    private void findViews() {
        // The layout must be inflated before any of the findViewById lookups below can return a
        // view.
        setContentView(R.layout.papasdk_share_activity_layout);
        actionBarLayout = findViewById(R.id.actionbarLayout);
        video = (FrameLayout) findViewById(R.id.video_view);
        back_image = (ImageView) findViewById(R.id.back_image);
        refresh = (ImageView) findViewById(R.id.refreshImageTitle);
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
        // One listener handles three views by id. Tapping the failure panel retries the load, the
        // back arrow runs back_imag, and the network button opens the system settings screen.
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
                //返回游戏
                ForumUtil.backToGame();
            }
        });
    }

    /**
     * Registers the install receiver, normalises the URL and loads it, sets the title from the
     * bean, and finally hooks this activity into the widget as its FindMethod listener.
     */
    void afterview() {

        /**
         * 监听安装广播
         */
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: data URI. A filter without this scheme would match
        // none of them, so the receiver would never fire.
        filter.addDataScheme("package");
        receiver = new InstallChangeReceiver();
        // Registered here and unregistered in onDestroy once the receiver field is set.
        registerReceiver(receiver, filter);

        Log.d(TAG, "afterView() called.");

        IntentDateBean intentDateBean = intentdate;
        url = intentDateBean.getLink_type_val();
        Log.e("TAG--", url);
        urlFirst = intentDateBean.getLink_type_val();
        if (intentdate != null && intentdate.getLink_type() == 1 || intentdate.getLink_type() == 2 || intentdate.getLink_type() == 3) {
            postjson = intentdate.getCrc_link_type_val();
            // For these link types the native action bar is hidden. Back handling then runs only
            // through the hardware back key.
            actionBarLayout.setVisibility(View.GONE);
        }
        if (!url.contains("http://") && !url.contains("https://") && !url.contains("file://")) {
            url = "http://" + url;
        }
        // Passes the normalised url. For link types 1 to 3, lodeWebView ignores it and posts to
        // the raw link value instead.
        lodeWebView(url);
        //设置标题
        if (intentDateBean != null && intentDateBean.getObject() != null
                && (intentDateBean.getObject() instanceof String)) {
            actionBarTitle = (String) intentDateBean.getObject();
        }
        // actionBarType is still -1 at this point, so the default bar with the back arrow and left
        // title is shown.
        refreshActionBar();
        failedMessage.setText("网页加载失败，再试试吧~");
        web.setMethodListenter(this);
    }

    /**
     * 刷新标题栏
     */
    void refreshActionBar() {
        // All four title widgets are hidden first, and then one set is shown. Type 0 shows
        // back-to-game and a centred title. Type 1 shows back-to-game, the back arrow and the left
        // title. Any other value shows the back arrow and the left title.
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
    protected void onResume() {
        // Tells the page it resumed through papaActivityOnResume and resumes the WebView. It then
        // reconciles the download table with the apps that are actually installed, because
        // installs or uninstalls may have happened while the screen was paused.
        super.onResume();
        web.loadUrl("javascript:papaActivityOnResume()");
        web.getWebView().onResume();
        if (mHelper != null) {
            List<DownloadtaskData> dataList = mHelper.findAllTask();
            for (DownloadtaskData data : dataList) {
                // A record awaiting install whose package is now present becomes finished. The new
                // waiting count and status are pushed to the page, and the downloaded APK file is
                // deleted.
                if (data.getStatus() == DownloadStatus.STATUS_INSTALAPK) {
                    //待安装的游戏已被安装
                    if (ApkUtil.getInstance().checkInstall(activity, data.getPackagename())) {
                        mHelper.updateDownloadTaskStatus(data.getGameid(), DownloadStatus.STATUS_FINISHED);
                        notifyStayInstallNumber(mHelper.findStayInstallNumber());
                        notifyWebStatuChange(data.getGameid(), DownloadStatus.STATUS_FINISHED);
                        File file = new File(data.getDownloadpath());
                        if (file.exists()) {
                            UtilsMy.delete(file);
                        }
                    }

                } else if (data.getStatus() == DownloadStatus.STATUS_FINISHED) {
                    //已安装的游戏已被卸载
                    if (!ApkUtil.getInstance().checkInstall(activity, data.getPackagename())) {
                        // A finished record whose package has been removed is reported to the page
                        // as STATUS_NORMAL. Its row is then deleted from the table.
                        notifyWebStatuChange(data.getGameid(), DownloadStatus.STATUS_NORMAL);
                        mHelper.deletTask(data.getGameid());
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        if (web != null) {
            // Pauses the WebView before the activity's own pause. The null check covers a pause
            // that happens before findViews has run.
            web.getWebView().onPause();
        }
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        // Releases the back-to-game entry, clears the page with an empty load and destroys the
        // WebView. It then restarts the float icon service when it was hidden and unregisters the
        // package receiver.
        super.onDestroy();
        ForumUtil.removeBackToGame(context);
        web.loadUrl("");
        web.getWebView().destroy();
        showFloatIcon();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @UiThread
    void showLoding() {
        Log.d(TAG, "showLoding() called.");
        // Despite its name, it hides both the loading panel and the failure panel and shows the
        // WebView. onPageStarted calls it on every navigation.
        loding_layout.setVisibility(View.GONE);
        loding_faile.setVisibility(View.GONE);
        if (web != null) {
            web.setVisibility(View.VISIBLE);
        }
    }

    @UiThread
    void showLodingFailed() {
        Log.d(TAG, "showLodingFailed() called.");
        // Shows the retry panel and hides the WebView. It is used when offline, after a load
        // error, and when a page finishes as the error placeholder or while isError is set.
        loding_faile.setVisibility(View.VISIBLE);
        loding_layout.setVisibility(View.GONE);
        if (web != null) {
            web.setVisibility(View.GONE);
        }
    }

    @UiThread
    void showMain() {
        Log.d(TAG, "showMain() called.");
        // Same visibility result as showLoding. showMainWebview calls it only when the WebView is
        // not already visible.
        loding_faile.setVisibility(View.GONE);
        loding_layout.setVisibility(View.GONE);
        if (web != null) {
            web.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 安装广播
     */
    class InstallChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The package name is the scheme-specific part of the package: URI. Added, removed and
            // replaced actions map to codes 1, 2 and 3 for changeDownloadState.
            String packageName = intent.getData().getSchemeSpecificPart();

            String actionFrom = intent.getAction();
            if (actionFrom.equals(Intent.ACTION_PACKAGE_ADDED)) {
                changeDownloadState(1, packageName);

            } else if (actionFrom.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                changeDownloadState(2, packageName);

            } else if (actionFrom.equals(Intent.ACTION_PACKAGE_REPLACED)) {
                changeDownloadState(3, packageName);

            }
        }
    }

    /**
     * 更改下载状态
     */

    void changeDownloadState(int status, String packageName) {
        // Does nothing before initDownloadFactory has run. After that, every task whose package
        // matches is updated, and any exception is only logged.
        try {
            if (mHelper == null) {
                return;
            }
            List<DownloadtaskData> downloadTasks = mHelper.findAllTask();
            for (DownloadtaskData downloadTask : downloadTasks) {
                if (packageName.equals(downloadTask.getPackagename())) {
                    switch (status) {
                        // Installed: the record becomes finished, the waiting count and the status
                        // go to the page, and the downloaded APK is deleted.
                        case 1:
                            //安装成功
                            if (downloadTask != null) {
                                downloadTask.setStatus(DownloadStatus.STATUS_FINISHED);
                                //根据游戏id更新下载状态
                                mHelper.updateDownloadTaskStatus(downloadTask.getGameid(), DownloadStatus.STATUS_FINISHED);
                                notifyStayInstallNumber(mHelper.findStayInstallNumber());
                                notifyWebStatuChange(downloadTask.getGameid(), DownloadStatus.STATUS_FINISHED);
                            }

                            try {
                                File file = new File(downloadTask.getDownloadpath());
                                if (file.exists()) {
                                    UtilsMy.delete(file);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            break;
                        // A removal while the task was still awaiting install is handled like an
                        // install: the record becomes finished and its APK is deleted. A removal
                        // in any other status deletes the row and reports STATUS_NORMAL to the
                        // page.
                        case 2:
                            //已卸载
                            if (DownloadStatus.STATUS_INSTALAPK == downloadTask.getStatus()) {
                                downloadTask.setStatus(DownloadStatus.STATUS_FINISHED);
                                //根据游戏id更新下载状态
                                mHelper.updateDownloadTaskStatus(downloadTask.getGameid(), DownloadStatus.STATUS_FINISHED);
                                notifyStayInstallNumber(mHelper.findStayInstallNumber());
                                notifyWebStatuChange(downloadTask.getGameid(), DownloadStatus.STATUS_FINISHED);
                                /**
                                 * 删除安装包
                                 */
                                File file = new File(downloadTask.getDownloadpath());
                                if (file.exists()) {
                                    UtilsMy.delete(file);
                                }
                            } else {
                                if (downloadTask != null) {
                                    mHelper.deletTask(downloadTask.getGameid());
                                    notifyWebStatuChange(downloadTask.getGameid(), DownloadStatus.STATUS_NORMAL);
                                }
                            }
                            break;
                        // A replaced package leaves the record unchanged.
                        case 3:
                            break;
                        default:
                            break;

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Retry from the failure panel. isError is cleared first so that onPageFinished stops showing
     * the failure view, and then the current url is loaded again.
     */
    void loding_faile() {
        Log.d(TAG, "loding_faile() called.");
        if (web != null) {
            isError = false;
            lodeWebView(url);
        }
    }


    /**
     * Configures the widget on every call, but only when a network is connected. When offline it
     * only shows the failure panel and leaves the WebView untouched.
     */
    private void lodeWebView(String url) {
        Log.d(TAG, "lodeWebView() called.");
        if (NetWorkUtils.isNetworkConnected(this)) {
            web.setVisibility(View.VISIBLE);
            DisplayMetrics dm = new DisplayMetrics();
            dm = context.getApplicationContext().getResources().getDisplayMetrics();
            float density = dm.density;
            // The progress bar is 3 dp converted to pixels and truncated. For example, density 2.0
            // gives 6 px and density 1.5 gives 4 px.
            int barHeight = (int) (3 * density);
            web.setBarHeight(barHeight);
            web.setClickable(true);
            web.setUseWideViewPort(true);
            web.setSupportZoom(false);
            web.setBuiltInZoomControls(false);
            web.setJavaScriptEnabled(true);
            // Caching is off, so every load fetches fresh content from the server.
            web.setCacheMode(WebSettings.LOAD_NO_CACHE);
            // A new client and a new bridge object are attached on each call, including every
            // retry from the failure panel.
            web.setWebViewClient(new WebViewClientXY(context));
            web.setActivity(activity);
            // The page reaches native code only through this object's @JavascriptInterface
            // methods. It is registered through LJWebView.
            web.addJavascriptInterface(new WebJSPInterfaceMethedBean());
            // Link types 1 to 3 POST the Crc_link_type_val body to the raw link value. getBytes
            // encodes the body with the platform default charset. All other link types do a plain
            // GET of url.
            if (intentdate != null && (intentdate.getLink_type() == 1 || intentdate.getLink_type() == 2 || intentdate.getLink_type() == 3)) {
                postjson = intentdate.getCrc_link_type_val();
                web.postUrl(intentdate.getLink_type_val(), postjson.getBytes());
            } else {
                web.loadUrl(url);
            }
        } else {
            showLodingFailed();
        }
    }

    /**
     * 顶部返回按钮
     */
    void back_imag() {
        // Link types 1 and 2 finish with payResult 0 under result codes 10005 and 10006. Link type
        // 3 shows the payment-failed dialog and does not finish here.
        if (intentdate != null && intentdate.getLink_type() == 1) {
            Intent intent = new Intent();
            intent.putExtra("payResult", 0);
            setResult(10005, intent);
            finish();
            return;
        } else if (intentdate != null && intentdate.getLink_type() == 2) {
            Intent intent = new Intent();
            intent.putExtra("payResult", 0);
            setResult(10006, intent);
            finish();
            return;
        } else if (intentdate != null && intentdate.getLink_type() == 3) {
            payFailed("", "");
            return;
        }
        Log.d(TAG, "back_imag() called.");
        if (urlFirst.equals(url)) {
            finish();
        }
        // With a WebView and a network, the page handles going back itself through papaBackPageUp.
        // Otherwise the screen closes.
        WebView webView = web.getWebView();
        if (webView == null || (!(NetWorkUtils.isNetworkConnected(this)))) {
            finish();
        } else {
            webView.loadUrl("javascript:papaBackPageUp()");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown() called.");
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (intentdate != null && intentdate.getLink_type() == 1) {
                Intent intent = new Intent();
                intent.putExtra("payResult", 0);
                setResult(10005, intent);
                finish();

                return super.onKeyDown(keyCode, event);
            } else if (intentdate != null && intentdate.getLink_type() == 2) {
                Intent intent = new Intent();
                intent.putExtra("payResult", 0);
                setResult(10006, intent);
                finish();

                return super.onKeyDown(keyCode, event);
            } else if (intentdate != null && intentdate.getLink_type() == 3) {
                payFailed("", "");
                return true;
            } else if (inCustomView()) {
                chromeClient.onHideCustomView();
                return true;
            } else {
                if (urlFirst.equals(url)) {
                    finish();
                }

                // The key is consumed only when the page can be asked to go back. Offline or
                // without a WebView, the event falls through to super.onKeyDown.
                WebView webView = web.getWebView();
                if (webView != null && NetWorkUtils.isNetworkConnected(this)) {
                    webView.loadUrl("javascript:papaBackPageUp()");
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void noMethod() {
        //网页能后退则后退，否则关闭
        WebView webView = web.getWebView();
        // Steps back in the WebView history when there is an earlier page. With no history, or no
        // WebView, the activity finishes.
        if (webView != null && webView.canGoBack()) {
            web.goBack();

        } else {
            finish();
        }
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback, WebChromeClient chromeClient) {

        // The new view is recorded before the null check. A null view therefore clears xCustomView
        // and returns, leaving the layout unchanged.
        xCustomView = view;
        if (view == null) {
            return;
        }
        // A null callback keeps the previously stored one.
        if (customViewCallback != null) {
            this.customViewCallback = customViewCallback;
        }
        this.chromeClient = chromeClient;
        // Hides the page and the action bar, puts the video view into the video frame at full
        // size, and forces landscape full screen.
        weblayout.setVisibility(View.GONE);
        actionBarLayout.setVisibility(View.GONE);
        video.removeAllViews();
        video.setVisibility(View.VISIBLE);
        video.addView(view, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setFullScreen();
    }

    @Override
    public void onHideCustomView() {
        // Clearing xCustomView makes inCustomView false again, so the BACK key goes back to normal
        // page handling.
        xCustomView = null;
        quitFullScreen();
    }

    @Override
    public void showMainWebview() {
        // Switches panels only when the WebView is not already visible. Repeat calls then leave
        // the views as they are.
        if (web.getVisibility() != View.VISIBLE) {
            showMain();
        }
    }

    private void setFullScreen() {
        // Adds FLAG_FULLSCREEN. quitFullScreen removes it again.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void quitFullScreen() {
        // Brings back the page and the action bar. It then restores the orientation last requested
        // through setScreenLandOrPort, not the landscape that was forced for the video.
        video.setVisibility(View.GONE);
        weblayout.setVisibility(View.VISIBLE);
        actionBarLayout.setVisibility(View.VISIBLE);
        if (defaultScreenState == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else if (defaultScreenState == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (defaultScreenState == 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Clears FLAG_FULLSCREEN by editing the window attributes directly, then also clears
        // FLAG_LAYOUT_NO_LIMITS.
        attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

    }

    /**
     * 是不是全屏
     */
    public boolean inCustomView() {
        // True while full-screen video is showing. onKeyDown uses it to close the video before
        // navigating.
        return (xCustomView != null);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the WebView back/forward list into the bundle, and onCreate restores it from
        // there.
        web.getWebView().saveState(outState);
    }

    /**
     * The constructor argument is ignored. Every method uses the outer activity's context field
     * instead.
     */
    private class WebViewClientXY extends WebViewClient {
        public WebViewClientXY(Context context) {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Offline, every navigation is blocked with a toast. Online, http, https and file URLs
            // stay in the WebView, and any other scheme is handed to the system as ACTION_VIEW; a
            // missing handler is only logged.
            Log.d(TAG, "shouldOverrideUrlLoading() called.");
            if (NetWorkUtils.isNetworkConnected(context)) {

                if (url.startsWith("http") || url.startsWith("https") || url.startsWith("file://")) {
                    ShareWebActivity.this.url = url;
                    // Each accepted URL is recorded as the current url and passed to
                    // exposeBridgeFor before the load continues.
                    web.exposeBridgeFor(url);
                    return super.shouldOverrideUrlLoading(view, url);

                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } else {
                ToastUtils.getInstance(context).showToastSystem(getString(R.string.net_connect_failed));
            }
            // Returning true tells the WebView not to load the URL itself. This is the result for
            // external schemes and for every navigation made while offline.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Records each http, https or file page URL as the current url, then hides both panels
            // and shows the WebView.
            super.onPageStarted(view, url, favicon);
            Log.d(TAG, "onPageStarted() called." + ShareWebActivity.this.url);
            if (url.startsWith("http") || url.startsWith("https") || url.startsWith("file://")) {
                ShareWebActivity.this.url = url;
            }
            showLoding();
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d(TAG, "onPageFinished() called." + url);
            // A page counts as failed when it is the error placeholder data URL or when isError is
            // set. Otherwise network images are unblocked.
            if (url.equals("data:text/html,chromewebdata") || isError == true) {
                showLodingFailed();
            } else {
                view.getSettings().setBlockNetworkImage(false);
            }

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Marks the error, replaces the broken content with an empty document and switches to
            // the failure panel. The next load happens only after a retry through loding_faile.
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.d(TAG, "onReceivedError() called." + failingUrl);
            isError = true;
            view.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            showLodingFailed();
        }


    }

    /**
     * 跳设置
     */
    void setNetwork() {
        Log.d(TAG, "setNetwork() called.");
        // Opens the general system settings screen and not a network-specific one.
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        context.startActivity(intent);
    }

    public class WebJSPInterfaceMethedBean {
        // 分享链接方法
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
                    // A null or empty json leaves the button as it was. Any other value shows the
                    // button and replaces its click listener.
                    if (json != null && !json.equals("")) {
                        layout_share.setVisibility(View.VISIBLE);
                        // 分享按钮点击事件
                        layout_share.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                // Drops any tap within 2000 ms of the last accepted one. For
                                // example, with taps at 0, 1500 and 2500 ms, the second tap is
                                // ignored (1500 ≤ 2000) and the third is accepted (2500 > 2000).
                                if (System.currentTimeMillis() - lastClick <= 2000) {
                                    return;
                                }
                                lastClick = System.currentTimeMillis();
                            }
                        });

                    }

                }
            });

        }

        @JavascriptInterface
        public void setTitle(final String title) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Resets the bar type to -1, so the title appears in the left title view next
                    // to the back arrow.
                    actionBarType = -1;
                    actionBarTitle = title;
                    refreshActionBar();
                }
            });
        }

        @JavascriptInterface
        public int getNowVersion() {
            // Returns the app's version code synchronously, on the bridge thread.
            return SystemInfoUtils.getInstance(context).getVersionCode();
        }




        @JavascriptInterface
        public void goBackUrl(final String url) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if ("".equals(url)) {
                        finish();
                    } else {
                        ShareWebActivity.this.web.loadUrl(url);
                    }
                }
            });
        }

        @JavascriptInterface
        public String getIMEI() {
            String ret = "";
            ret = MetaUtils.getIMEI(context);
            return ret;
        }

        @JavascriptInterface
        public String getPhoneModle() {
            String ret = "";
            ret = SystemInfoUtils.getInstance(context).getMobileMODEL();
            return ret;
        }

        @JavascriptInterface
        public String getVendor() {
            String ret = "";
            ret = SystemInfoUtils.getInstance(context).getVendor();
            return ret;
        }

        @JavascriptInterface
        public String getAndroidVersion() {
            String ret = "";
            ret = SystemInfoUtils.getInstance(context).getMobileSystenmVersion();
            return ret;
        }

        @JavascriptInterface
        public String getAppversionName() {
            String ret = "";
            ret = SystemInfoUtils.getInstance(context).getVersionName();
            return ret;
        }


        @JavascriptInterface
        public void setScreenLandOrPort(final int screenLandOrPort) {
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
                    if (showOrHide) {
                        layout_title.setVisibility(View.VISIBLE);
                    } else {
                        layout_title.setVisibility(View.GONE);
                    }
                }
            });
        }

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
            String ret = "";
            ret = RequestBeanUtil.getInstance(context).getImei();
            return ret;
        }

        @JavascriptInterface
        public String app_key() {
            String ret = "";
            ret = PPayCenter.getAppKey();
            return ret;
        }

        @JavascriptInterface
        private AccountBean getAccountBean() {
            // Falls back to a new, empty AccountBean, so the result is never null and uid and
            // token can read it directly.
            AccountBean ret = AccountUtil.getInstance(context).getAccountData();
            if (ret == null) {
                ret = new AccountBean();
            }
            return ret;
        }

        @JavascriptInterface
        public void go_game() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (intentdate != null && intentdate.getLink_type() == 1) {
                        Intent intent = new Intent();
                        intent.putExtra("payResult", 0);
                        setResult(10005, intent);
                    } else if (intentdate != null && intentdate.getLink_type() == 2) {
                        Intent intent = new Intent();
                        intent.putExtra("payResult", 0);
                        setResult(10006, intent);
                    } else if (intentdate != null && intentdate.getLink_type() == 3) {
                        payFailed("", "");
                        return;
                    }

                    ((Activity) context).finish();
                }
            });
        }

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
            // Empty text is ignored. Anything else goes to the clipboard through ForumUtil.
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
                    actionBarType = type;
                    actionBarTitle = title;
                    refreshActionBar();
                }
            });
        }

        @JavascriptInterface
        public void tokenFailure() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Dialog dialog = DialogUtils.createTokenFailedDialog((Activity) context);
                    dialog.show();
                }
            });
        }

        @JavascriptInterface
        public void refreshWhenResume(boolean isRefresh) {

            refreshWhenResume = isRefresh;
        }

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
            AccountBean accountBean = AccountUtil.getInstance(context).getAccountData();
            if (accountBean != null) {
                accountBean.setMobile(mobile);
                AccountUtil.getInstance(context).saveAccountData(accountBean);
            }
        }

        @JavascriptInterface
        public void logoutAccount() {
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
                        clearWebViewCache();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @JavascriptInterface
        public void setAccountJumpUrl(String json) {
            // The anonymous TypeToken keeps the List<SdkMainBean> element type for the JSON
            // mapper. The parsed list is stored in PrefUtil.
            List<SdkMainBean> sdkMains = JsonMapper.getInstance().fromJson(json, new TypeToken<List<SdkMainBean>>() {
            }.getType());
            PrefUtil.getInstance(context).setSdkMain(sdkMains);
        }

        @JavascriptInterface
        public void setUserInfo(String account, String password, int uid) {


            Map<String, AccountBean> accountBeanMap = PrefUtil.getInstance(context).getAllAccountHistory();


            if (accountBeanMap != null) {
                // 遍历键的副本，循环中会修改map
                AccountBean current = AccountUtil.getInstance(context).getAccountData();
                for (String key : new ArrayList<String>(accountBeanMap.keySet())) {
                    // Example: the current account is "游客123" and the key is "游客123", so they
                    // match. A call with account "abc" moves the entry to key "abc" and sets its
                    // uid and password. It also sets account_type 1, because "abc" does not
                    // contain 游客.
                    if (key.contains("游客") && current != null && key.equals(current.getAccount())) {
                        AccountBean accountBean = accountBeanMap.get(key);
                        accountBean.setAccount(account);
                        accountBean.setUid(uid);
                        accountBean.setPass(password);
                        if (!account.contains("游客")) {
                            accountBean.setAccount_type(1);
                        }
                        // The entry is removed and put back under the new name. The whole map is
                        // then written back to PrefUtil.
                        accountBeanMap.remove(key);
                        accountBeanMap.put(account, accountBean);
                        PrefUtil.getInstance(context).setAllAccountHistory(accountBeanMap);

                        // The rename is repeated on the current account, the sdcard copy and the
                        // last-account record, so every stored copy carries the same name, uid and
                        // password.
                        AccountBean accountData = AccountUtil.getInstance(context).getAccountData();

                        if (accountData != null) {
                            accountData.setAccount(account);
                            accountData.setUserName(account);
                            accountData.setUid(uid);
                            if (!account.contains("游客")) {
                                accountData.setAccount_type(1);
                            }
                            accountData.setPass(password);
                            AccountUtil.getInstance(context).saveAccountData(accountData);

                        }


                        AccountBean sdcardAccount = AccountUtil.getInstance(context).getAccountFromeSdcard();
                        if (sdcardAccount != null) {
                            sdcardAccount.setAccount(account);
                            sdcardAccount.setUserName(account);
                            sdcardAccount.setUid(uid);
                            if (!account.contains("游客")) {
                                sdcardAccount.setAccount_type(1);
                            }
                            sdcardAccount.setPass(password);
                            AccountUtil.getInstance(context).setAccountToSdcard(sdcardAccount);
                        }

                        AccountBean accountlast = PrefUtil.getInstance(context).getLastAccount();
                        // The last-account record is renamed only while its name still contains
                        // 游客. In this branch it is always set to type 1.
                        if (accountlast != null && accountlast.getAccount().contains("游客")) {
                            accountlast.setAccount(account);
                            accountlast.setUserName(account);
                            accountlast.setUid(uid);
                            accountlast.setAccount_type(1);
                            accountlast.setPass(password);
                            PrefUtil.getInstance(context).setLastAccount(accountlast);
                        }

                        AccountBean accountSdcard = AccountUtil.getInstance(context).getAccountFromeSdcard();
                        if (accountSdcard != null && accountSdcard.getAccount().contains("游客")) {
                            accountSdcard.setAccount(account);
                            accountSdcard.setUserName(account);
                            accountSdcard.setUid(uid);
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

        @JavascriptInterface
        public String getSdkVersion() {
            // Returns the RPC version string, while getSDKVersionCode returns the numeric code.
            return RPCClient.VERSION_2;
        }

        @JavascriptInterface
        public boolean checkNetWork() {
            return NetWorkUtils.isNetworkConnected(context);
        }

        /**
         * 跳转到支付中心
         */
        @JavascriptInterface
        public void intentToPapaPayCenter() {
            // Opens the pay center with the immediate-recharge flag off and an empty order.
            IntentUtil.getInstance(context).intentPapaAppPay(context, false, "");
        }

        /**
         * 跳转到支付中心立即充值
         */
        @JavascriptInterface
        public void intentToPayNowRecharge(String order) {
            // Opens the pay center with the immediate-recharge flag on, passing the order text
            // through unchanged.
            IntentUtil.getInstance(context).intentPapaAppPay(context, true, order);

        }

        /**
         * 根据intent获取界面数据
         */
        @JavascriptInterface
        public void startIntent(final String json, final String extJson) {
            // Posted to the UI thread because intentPapa starts another screen.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    IntentUtil.getInstance(context).intentPapa(context, json, extJson);
                }
            });
        }

        // 重载
        @JavascriptInterface
        public void startIntent(final String json) {
            // Same as the two-argument form, with an empty extJson.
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
                        // Builds an mqqwpa chat URI from the number and opens it. A device without
                        // a handler throws, and the exception is caught and only logged.
                        String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qqNumber + "&version=1";
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @JavascriptInterface
        public boolean checkAppHasInstall(String packagename) {
            boolean ret = false;
            try {

                ret = false;
                PackageInfo info = null;
                PackageManager pm = context.getPackageManager();
                try {
                    info = pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
                } catch (PackageManager.NameNotFoundException e) {

                }
//        判断一个程序是否安装的标准是看是否有启动Activity
                if (info != null && info.activities.length > 0) {
                    ret = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret;

        }


        @JavascriptInterface
        public void startAppByPackagename(String packageName) {
            // Delegates launching the installed package to ApkUtil.open.
            ApkUtil.open(context, packageName);

        }

        @JavascriptInterface
        public void downloadFile(String url, String downloadFile) {
            // Delegates the file download to ApkUtil, outside the download factory and its table.
            ApkUtil.downFileFromWeb(context, url, downloadFile);
        }

        @JavascriptInterface
        public String checkAppInfo(String packageName) {
            // Returns the APK info as JSON. When the lookup throws, apkInfo stays null and that
            // null is what gets serialised.
            String ret = "";
            ApkUtil.APKInfo apkInfo = null;
            try {
                apkInfo = ApkUtil.getInstance().getInstallAPKInfo(context, packageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ret = JsonMapper.getInstance().toJson(apkInfo);
            return ret;
        }


        @JavascriptInterface
        public void showRefresh(final boolean isShow) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isShow) {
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
            List<IntentUtil.MainTabBean> mainTabBeans = IntentUtil.getInstance(context).getMainTabs();
            for (int i = 0; (mainTabBeans != null) && i < mainTabBeans.size(); i++) {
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

            // Passes the paurl to IntentUtil.start to open the target screen.
            IntentUtil.getInstance(context).start(context, paurl);

        }

        @JavascriptInterface
        public void papaInstall(String extral) {
            IntentUtil.getInstance(context).intentPapa(context, "", extral);
        }

        @JavascriptInterface
        public void startPapa(String extral) {
            IntentUtil.getInstance(context).intentPapa(context, "", extral);
        }

        @JavascriptInterface
        public void startPapaFromData(String intentValue, String extral) {
            // Does nothing when intentValue is empty.
            if (StringUtils.isNotEmpty(intentValue)) {
                IntentUtil.getInstance(context).intentPapa(context, intentValue, extral);
            }
        }

        @JavascriptInterface
        public String getAccountJson() {
            String ret = "";
            AccountBean accountBean = AccountUtil.getInstance(context).getAccountData();
            if (accountBean == null) {
                return ret;
            }
            ret = JsonMapper.getInstance().toJson(accountBean);
            return ret;
        }

        @JavascriptInterface
        public String getAccountJson222(String sdhsd) {
            String ret = "";
            AccountBean accountBean = AccountUtil.getInstance(context).getAccountData();
            if (accountBean == null) {
                return ret;
            }
            ret = JsonMapper.getInstance().toJson(accountBean);
            return ret;
        }


        @JavascriptInterface
        public void setAdID(int adID) {
            // Stored in the static PPayCenter.sk_id, so the value is shared across the whole
            // process.
            PPayCenter.sk_id = adID;
        }

        @JavascriptInterface
        public void payResult(int payType, final int payResultCode, final String papaOrder, final String paMoneyRmb) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (intentdate != null && intentdate.getLink_type() == 1) {
                        Intent intent = new Intent();
                        intent.putExtra("payResult", payResultCode);
                        intent.putExtra("papaOrder", papaOrder);
                        setResult(10005, intent);
                        finish();
                    } else if (intentdate != null && intentdate.getLink_type() == 2) {
                        Intent intent = new Intent();
                        intent.putExtra("payResult", payResultCode);
                        intent.putExtra("papaOrder", papaOrder);
                        setResult(10006, intent);
                        finish();
                    } else if (intentdate != null && intentdate.getLink_type() == 3) {
                        if (payResultCode == 1) {
                            paySuccess(papaOrder, paMoneyRmb);
                        } else {
                            payFailed(papaOrder, paMoneyRmb);
                        }

                        return;
                    }
                }
            });
        }

        @JavascriptInterface
        public void changeAccount() {
            // Fires the change-account callback and closes the screen only when a callback is
            // registered. Otherwise nothing happens.
            if (PPayCenter.changeAccountCallBack != null) {
                PPayCenter.changeAccountCallBack.onChangeAccount();
                finish();
            }
        }

        @JavascriptInterface
        public int inquiryGameStatus(String gameid, String packageName) {
            if (factory == null) {
                return -1;
            }
            DownloadtaskData downloadTask = mHelper.findDownloadData(gameid);
            if (downloadTask == null) {
                if (ApkUtil.getInstance().checkInstall(getApplicationContext(), packageName)) {
                    return DownloadStatus.STATUS_FINISHED;
                } else {
                    return -1;
                }
            }
            Log.e("status ", "status 1 =" + downloadTask.getStatus());
            return downloadTask.getStatus();
        }

        @JavascriptInterface
        public int inquiryGameProgress(String gameid) {
            if (factory == null) {
                return 0;
            }
            DownloadtaskData downloadTask = mHelper.findDownloadData(gameid);
            if (downloadTask == null) {
                return 0;
            }
            return downloadTask.getProgress();
        }

        @JavascriptInterface
        public int initDownloadFactory() {
            try {
                String[] PERM_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

                //没有存储权限
                if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // requestPermissions is asynchronous, so setup continues here whatever the
                    // user later answers. Request code 101 is not checked in
                    // onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(activity, PERM_STORAGE, 101);
                }

                // These guards keep repeat calls from opening a second helper or a second writable
                // database.
                if (mHelper == null) {
                    mHelper = new WufunDBHelper(context);
                }
                if (mDatabase == null) {
                    mDatabase = mHelper.getWritableDatabase();
                }

                //将等待安装的游戏修改状态为已安装
                List<DownloadtaskData> dataList = mHelper.findAllTask();
                for (DownloadtaskData data : dataList) {
                    if (data.getStatus() == DownloadStatus.STATUS_INSTALAPK) {
                        if (ApkUtil.getInstance().checkInstall(activity, data.getPackagename())) {
                            mHelper.updateDownloadTaskStatus(data.getGameid(), DownloadStatus.STATUS_FINISHED);
                            notifyStayInstallNumber(mHelper.findStayInstallNumber());
                            notifyWebStatuChange(data.getGameid(), DownloadStatus.STATUS_FINISHED);
                            //待安装-- >已安装
                            File file = new File(data.getDownloadpath());
                            if (file.exists()) {
                                UtilsMy.delete(file);
                            }
                        }

                    }

                }

                // The shared factory is fetched only once. setListener runs again on every call,
                // with a listener bound to this activity.
                if (factory == null) {
                    factory = CommonDownloadFactory.get();
                }
                //监听器,网页端操作web方法，等待安装数目累加web方法，安装成功后数目递减web方法
                CommonDownloadFactory.DownloadListener listener = new CommonDownloadFactory.DownloadListener() {
                    @Override
                    public void onStart(String gameid) {
                        //未下载-- >下载中
                        mHelper.updateDownloadTaskStatus(gameid, DownloadStatus.STATUS_RUNNING);
                        notifyWebStatuChange(gameid, DownloadStatus.STATUS_RUNNING);
                    }

                    @Override
                    public void onWait(String gameid) {
                        //......>等待中
                        mHelper.updateDownloadTaskStatus(gameid, DownloadStatus.STATUS_WAITING);
                        notifyWebStatuChange(gameid, DownloadStatus.STATUS_WAITING);
                    }

                    @Override
                    public void onProgress(String gameid, int progress, String downloadTimeSpeed) {
                        // Progress goes to the page first and then to the table. The speed text is
                        // only forwarded to the page.
                        notifyWebProgressChange(gameid, progress + "", downloadTimeSpeed);
                        //更新数据库
                        mHelper.updateDownloadTaskProgress(gameid, progress);
                    }

                    @Override
                    public void onFinish(String gameid) {
                        // A finished download becomes awaiting install and raises the waiting
                        // count. The installer then opens at once for the stored path.
                        mHelper.updateDownloadTaskStatus(gameid, DownloadStatus.STATUS_INSTALAPK);
                        notifyStayInstallNumber(mHelper.findStayInstallNumber());
                        notifyWebStatuChange(gameid, DownloadStatus.STATUS_INSTALAPK);
                        //弹出安装界面,此时可以取消安装
                        DownloadtaskData data = mHelper.findDownloadData(gameid);
                        if (data != null) {
                            ApkUtil.getInstance().installAPK(activity, data.getDownloadpath(), gameid);
                        }
                    }

                    @Override
                    public void onError(String gameid) {
                        mHelper.updateDownloadTaskStatus(gameid, DownloadStatus.STATUS_FAILED);
                        notifyWebStatuChange(gameid, DownloadStatus.STATUS_FAILED);

                    }

                    @Override
                    public void onStop(String gameid) {
                        mHelper.updateDownloadTaskStatus(gameid, DownloadStatus.STATUS_STOPPED);
                        notifyWebStatuChange(gameid, DownloadStatus.STATUS_STOPPED);
                    }
                };
                factory.setListener(listener);
                return 1;
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }

        }

        @JavascriptInterface
        public int downloadGameByGameIdAndUrl(String gameid, String gameurl, String fileSize, String packagename) {
            if (factory == null) {
                return -1;
            }

            //根据urL获取文件名
            String fileName = gameurl.replace(".apk", "").substring(gameurl.lastIndexOf("/") + 1);
            // The folder is the wufunsdk directory on external storage. The stored downloadpath is
            // that folder plus the name, for example ".../wufunsdk/game".
            String path = EXTERNALSTORAGEDIR_PATH + File.separator + "wufunsdk" + File.separator;

            CommonDownloadTask task = new CommonDownloadTask(gameurl, gameid, fileName, path, Long.parseLong(fileSize));
            DownloadtaskData data = mHelper.findDownloadData(gameid);
            // A gameid seen before has its row overwritten in place, which resets its status to
            // normal before the task is queued again.
            if (data == null) {
                //无任何任务，插入一条新纪录
                ContentValues values = new ContentValues();
                values.put("gameid", gameid);
                values.put("downloadurl", gameurl);
                values.put("downloadpath", path + fileName);
                values.put("status", DownloadStatus.STATUS_NORMAL);
                values.put("packagename", packagename);
                mDatabase.insert("downloadGameTable", null, values);
            } else {

                //数据库更新下载地址
                ContentValues values = new ContentValues();
                values.put("gameid", gameid);
                values.put("downloadurl", gameurl);
                values.put("downloadpath", path + fileName);
                values.put("status", DownloadStatus.STATUS_NORMAL);
                values.put("packagename", packagename);
                mDatabase.update("downloadGameTable", values, "gameid= ? ", new String[]{gameid});
            }
            factory.addTask(task);
            return 1;
        }

        @JavascriptInterface
        public int stopDown(String gameid) {
            if (factory == null) {
                return -1;
            }
            //暂停,网页修改为继续，数据库改为已暂停
            factory.cancelTask(gameid);
            return 1;
        }

        @JavascriptInterface
        public int deletDown(String gameid) {
            if (factory == null) {
                return -1;
            }
            //取消下载，删除apk，数据库删除任务
            factory.cancelTask(gameid);
            DownloadtaskData data = mHelper.findDownloadData(gameid);
            if (data != null) {
                File file = new File(data.getDownloadpath());
                UtilsMy.delete(file);
                mHelper.deletTask(gameid);
                notifyWebStatuChange(gameid, DownloadStatus.STATUS_NORMAL);
            }
            return 1;
        }

        @JavascriptInterface
        public int instalApk(final String gameid) {

            if (factory == null) {
                return -1;
            }

            //取消下载任务后安装
            factory.cancelTask(gameid);

            DownloadtaskData data = mHelper.findDownloadData(gameid);
            if (data != null) {
                ApkUtil.getInstance().installAPK(activity, data.getDownloadpath(), data.getGameid());
            }
            return 1;
        }


        @JavascriptInterface
        public int startGame(String gameId, String packageName) {

            if (factory == null) {
                return -1;
            }

            DownloadtaskData data = mHelper.findDownloadData(gameId);
            if (data != null && ApkUtil.getInstance().checkInstall(activity, data.getPackagename())) {
                ApkUtil.open(activity, data.getPackagename());
            } else if (data == null && ApkUtil.getInstance().checkInstall(activity, packageName)) {
                ApkUtil.open(activity, packageName);
            }

            return 1;
        }

        @JavascriptInterface
        public String findAllGames() {
            if (factory == null) {
                return "";
            }
            List<DownloadtaskData> dataList = mHelper.findAllTask();
            StringBuffer buffer = new StringBuffer();
            if (dataList != null && dataList.size() > 0) {
                for (DownloadtaskData data : dataList) {
                    buffer.append("," + data.getGameid());
                }
                String games = buffer.toString();
                games = games.replaceFirst(",", "");
                return games;

            } else {
                return "";
            }
        }

        @JavascriptInterface
        public int checkNetworkType() {
            if (NetWorkUtils.isNetworkConnected(getApplicationContext())) {
                if (NetWorkUtils.isWifiConnected(getApplicationContext())) {
                    return 1;
                } else if (NetWorkUtils.isMobileConnected(getApplicationContext())) {
                    return 2;
                }
                return 1;
            } else {
                return -1;
            }
        }

        @JavascriptInterface
        public int findStayInstallNumber() {
            // Returns -1 before initDownloadFactory, and otherwise the helper's count of games
            // awaiting install.
            if (mHelper == null) {
                return -1;
            }
            return mHelper.findStayInstallNumber();
        }

        @JavascriptInterface
        public void shareByAndroidNative(final int shareType, final String message) {
            if (shareType == 1) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        new Share2.Builder(activity)
                                .setContentType("text/plain")
                                .setTextContent(message)
                                .setTitle("分享")
                                .build()
                                .shareBySystem();
                    }
                });


            } else if (shareType == 2) {
                // The image is read and saved here on the bridge thread, before the share is
                // posted to the UI thread.
                Uri uri = FileUtil.getFileUri(activity, "image/*", FileUtil.saveBitmap(FileUtil.getImageInputStream(message), "shareImg"));
                if (uri == null) {
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        new Share2.Builder(activity)
                                .setContentType("image/*")
                                .setShareFileUri(uri)
                                .setTitle("分享")
                                .build()
                                .shareBySystem();
                    }
                });
            }

        }

        /**
         * 跳转微信小程序
         * @param appId 应用Id
         * @param wechatAppId 微信appId
         * @param path 路径
         */
        @JavascriptInterface
        public void startWechatApp(final String appId, final String wechatAppId, final String path){
            // Registers appId with the WeChat SDK, then sends a request to launch the release
            // build of the mini program with the given id and path.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    IWXAPI api = WXAPIFactory.createWXAPI(context,appId);
                    api.registerApp(appId);
                    WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                    req.userName = wechatAppId; // 填小程序原始id
                    req.path = path;                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
                    req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
                    api.sendReq(req);
                }
            });

        }

        /**
         * 获取游戏角色信息
         */
        @JavascriptInterface
        public String getLoginRoleData(){
            // Returns the stored role JSON only when it parses and its uid equals the logged-in
            // account's uid. In every other case it returns an empty string.
            String roleInfo = PrefUtil.getInstance(context).getRoleInfo();
            if(StringUtils.isNotEmpty(roleInfo)){
                RoleDataAddRequest request = JsonMapper.getInstance().fromJson(roleInfo,RoleDataAddRequest.class);
                if(request != null && AccountUtil.getInstance(context).getAccountData() != null && request.getUid() == AccountUtil.getInstance(context).getAccountData().getUid()){
                    return roleInfo;
                }
            }
            return "";
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request 102, once the install permission is granted, the first task awaiting install
        // is installed. The break means only one task is handled per result.
        if (requestCode == 102) {
            if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.REQUEST_INSTALL_PACKAGES) == PackageManager.PERMISSION_GRANTED) {
                if (mHelper != null) {
                    List<DownloadtaskData> dataList = mHelper.findAllTask();
                    for (DownloadtaskData data : dataList) {
                        //安装与安装权限都具备,直接安装
                        if (data.getStatus() == DownloadStatus.STATUS_INSTALAPK) {
                            ApkUtil.getInstance().installAPK(activity, data.getDownloadpath(), data.getGameid());
                            break;
                        }

                    }
                }

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 102 installs the first task awaiting install, without checking the permission
        // again. File chooser codes are routed to the matching WebView callback.
        if (requestCode == 102) {
            if (mHelper != null) {
                List<DownloadtaskData> dataList = mHelper.findAllTask();
                for (DownloadtaskData data : dataList) {
                    //安装与安装权限都具备,直接安装
                    if (data.getStatus() == DownloadStatus.STATUS_INSTALAPK) {
                        ApkUtil.getInstance().installAPK(activity, data.getDownloadpath(), data.getGameid());
                        break;
                    }

                }
            }

        } else if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == web.getmUploadMessage())
                return;

            // The callback receives the picked URI, or null when the chooser was cancelled or
            // returned no data. It is then cleared so the next chooser starts fresh.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            web.getmUploadMessage().onReceiveValue(result);
            web.setmUploadMessage(null);

        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            if (null == web.getmUploadMessage5())
                return;
            // Below Lollipop the Android 5 callback is cleared without being answered.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                web.getmUploadMessage5().onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            }
            web.setmUploadMessage5(null);

        }
    }

    /**
     * 游戏状态通知
     */
    void notifyWebStatuChange(final String gameid, final int status) {
        // Injects a call on the UI thread with the gameid quoted and the status as a number. For
        // example, gameid 12 with status 3 injects javascript:papaGameStatusNotify('12',3).
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                web.loadUrl("javascript:papaGameStatusNotify('" + gameid + "'," + status + ")");
            }
        });

    }

    /**
     * 待安装
     */
    void notifyStayInstallNumber(final int number) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Sends the waiting-install count as a bare number, for example
                // javascript:notifyStayInstallNumber(2).
                web.loadUrl("javascript:notifyStayInstallNumber(" + number + ")");
            }
        });
    }

    /**
     * 通知进度
     */
    void notifyWebProgressChange(final String gameid, final String progress, final String downloadTimeSpeed) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                // On KitKat and later, evaluateJavascript runs the call and the result is ignored.
                // Older versions use a javascript: URL. All three values are sent as quoted
                // strings.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    web.getWebView().evaluateJavascript("papaGameProgressNotify('" + gameid + "','" + progress + "','" + downloadTimeSpeed + "')", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {

                        }
                    });
                } else {
                    web.loadUrl("javascript:papaGameProgressNotify('" + gameid + "','" + progress + "','" + downloadTimeSpeed + "')");
                }
            }
        });
    }

    private void paySuccess(String papaOrder, final String moneyRmb) {
        // paySuccess and payFailed open the same confirm-exit dialog with the pay center's
        // callback listener. They differ only in code 5000 or 5001. Back handling and go_game pass
        // an empty order and amount.
        Dialog dialog = DialogUtils.createConfirmExitDialog(this
                , PPayCenter.getCallBackListener(), 5000, papaOrder, moneyRmb, null, "0", null);
        dialog.show();
    }

    private void payFailed(String papaOrder, final String moneyRmb) {
        Dialog dialog = DialogUtils.createConfirmExitDialog(this
                , PPayCenter.getCallBackListener(), 5001, papaOrder, moneyRmb, null, "0", null);
        dialog.show();
    }

    public void clearWebViewCache() {
        // Clears only the WebView's back/forward history.
        web.getWebView().clearHistory();
    }

    public void deleteFile(File file) {

        // Deletes recursively: a file is deleted directly, and a directory is deleted after its
        // children, so its final delete finds it empty. A missing path is only logged.
        Log.i(TAG, "delete file path=" + file.getAbsolutePath());
        if (file.exists()) {

            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    this.deleteFile(files[i]);
                }
            }

            file.delete();
        } else {
            Log.e(TAG, "delete file no exists " + file.getAbsolutePath());
        }
    }
}
