/*
 * Wraps a WebView with a thin progress bar and decides, per URL, whether the page gets the bridge
 * object. Every navigation entry point (loadUrl, postUrl, goBack) first calls exposeBridgeFor with
 * the target URL. That call adds the bridge under JS_NAME when the URL's origin matches a server
 * root, and removes it otherwise. An inner chrome client drives the progress bar and reports page
 * events to the FindMethod listener. It also hands file-chooser requests to the activity given by
 * setActivity, keeping their callbacks in fields that the getters expose for delivering the
 * result.
 */
package com.calrarex.pay.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.calrarex.pay.pa.http.RPCClient;

import java.util.Locale;

/**
 * A WebView with a thin progress bar on top. The SDK's own pages (on the origin of one of its server
 * roots) reach the bridge object under {@link #JS_NAME}; other pages load without it.
 */
public class LJWebView extends FrameLayout {

    public static final String JS_NAME = "papa";

    /**
     * Request codes passed to startActivityForResult; the activity's result handling tells the two
     * callback kinds apart by them.
     */
    private static final int FILECHOOSER_RESULTCODE = 13421;
    private static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 13422;

    private ProgressBar progressBar;
    private WebView webView;
    private Activity activity;
    private FindMethod methodListener;
    /**
     * Pending file-chooser callbacks: the single-URI form of the older chooser hook and the
     * URI-array form of onShowFileChooser. At most one of each is held, and a new request first
     * answers the previous one with null.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadMessage5;
    /**
     * Set by addJavascriptInterface, and only attached to the WebView by exposeBridgeFor.
     */
    private Object bridge;

    public interface FindMethod {
        /**
         * 页面没有papaBackPageUp方法
         */
        void noMethod();

        void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback, WebChromeClient chromeClient);

        void onHideCustomView();

        /**
         * 页面加载完成
         */
        void showMainWebview();
    }

    public LJWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setBackgroundColor(Color.TRANSPARENT);
        // Three density-independent pixels tall, and laid over the top edge of the page because
        // both children sit in the same frame.
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (3 * getResources().getDisplayMetrics().density)));
        webView.setWebChromeClient(new LJWebChromeClient());
    }

    public WebView getWebView() {
        return webView;
    }

    public void loadUrl(String url) {
        // Runs before the load because the WebView applies added or removed JavaScript interfaces
        // to the next page it loads.
        exposeBridgeFor(url);
        webView.loadUrl(url);
    }

    public void postUrl(String url, byte[] postData) {
        exposeBridgeFor(url);
        webView.postUrl(url, postData);
    }

    public void setBarHeight(int height) {
        // The height is in pixels; the cast holds because the bar was added with this frame's own
        // LayoutParams.
        LayoutParams lp = (LayoutParams) progressBar.getLayoutParams();
        lp.height = height;
        progressBar.setLayoutParams(lp);
    }

    public void setUseWideViewPort(boolean use) {
        webView.getSettings().setUseWideViewPort(use);
    }

    public void setSupportZoom(boolean support) {
        webView.getSettings().setSupportZoom(support);
    }

    public void setBuiltInZoomControls(boolean enabled) {
        webView.getSettings().setBuiltInZoomControls(enabled);
    }

    public void setJavaScriptEnabled(boolean enabled) {
        webView.getSettings().setJavaScriptEnabled(enabled);
    }

    public void setCacheMode(int mode) {
        webView.getSettings().setCacheMode(mode);
    }

    public void setWebViewClient(WebViewClient client) {
        webView.setWebViewClient(client);
    }

    public void addJavascriptInterface(Object object) {
        // Only stores the object; nothing reaches a page until the next exposeBridgeFor, so call
        // this before loading.
        bridge = object;
    }

    /** Call before the view goes to url: the bridge is injected for the SDK's own pages only. */
    public void exposeBridgeFor(String url) {
        // A javascript: URL runs in the page already shown, so the bridge is left as that page has
        // it.
        if (url != null && url.startsWith("javascript:")) {
            return;
        }
        // With no bridge set, or for a URL from any other origin, any interface under JS_NAME is
        // taken off.
        if (bridge != null && isSdkPage(url)) {
            webView.addJavascriptInterface(bridge, JS_NAME);
        } else {
            webView.removeJavascriptInterface(JS_NAME);
        }
    }

    /** Back one page, with the bridge as that page is to have it. */
    public void goBack() {
        WebBackForwardList list = webView.copyBackForwardList();
        // Index 0 is the oldest entry, so only a positive index has a page to go back to. The
        // bridge is set from that page's URL before the WebView moves there.
        if (list.getCurrentIndex() > 0) {
            exposeBridgeFor(list.getItemAtIndex(list.getCurrentIndex() - 1).getUrl());
        }
        webView.goBack();
    }

    static boolean isSdkPage(String url) {
        // A null or unparsable URL gives a null origin and so never matches.
        String origin = origin(url);
        String[] roots = {RPCClient.PAPA_ACCOUNTROOT, RPCClient.PAPA_SDK_ROOT, RPCClient.PAPA_FORUM_ROOT_ROOT,
                RPCClient.PAPAPAYROOT, RPCClient.PAPA_ROOT_URL_LB, RPCClient.PAPA_POINT_ROOT};
        for (String root : roots) {
            // Whole origins are compared, so a page on a subdomain or on another port of a root is
            // not an SDK page.
            if (origin != null && origin.equals(origin(root))) {
                return true;
            }
        }
        return false;
    }

    private static String origin(String url) {
        Uri uri = url == null ? null : Uri.parse(url);
        if (uri == null || uri.getScheme() == null || uri.getHost() == null) {
            return null;
        }
        return uri.getScheme().toLowerCase(Locale.US) + "://" + uri.getHost().toLowerCase(Locale.US) + ":" + uri.getPort();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setMethodListenter(FindMethod listener) {
        this.methodListener = listener;
    }

    public ValueCallback<Uri> getmUploadMessage() {
        return mUploadMessage;
    }

    public void setmUploadMessage(ValueCallback<Uri> mUploadMessage) {
        this.mUploadMessage = mUploadMessage;
    }

    public ValueCallback<Uri[]> getmUploadMessage5() {
        return mUploadMessage5;
    }

    public void setmUploadMessage5(ValueCallback<Uri[]> mUploadMessage5) {
        this.mUploadMessage5 = mUploadMessage5;
    }

    private class LJWebChromeClient extends WebChromeClient {

        private CustomViewCallback customViewCallback;

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
            // Fires on every progress report of 100 or more, not once per page, so showMainWebview
            // can be called repeatedly.
            if (newProgress >= 100) {
                progressBar.setVisibility(View.GONE);
                if (methodListener != null) {
                    methodListener.showMainWebview();
                }
            } else if (progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // javascript:papaBackPageUp() 在没有此方法的页面上抛出 ReferenceError
            String msg = consoleMessage.message();
            // Calling papaBackPageUp through a javascript: URL on a page that lacks it logs an
            // error naming it, and that error is turned into noMethod. Returning true marks the
            // message as handled.
            if (msg != null && msg.contains("papaBackPageUp") && consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                if (methodListener != null) {
                    methodListener.noMethod();
                }
                return true;
            }
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // A second custom view arriving while one is shown ends the first through its own
            // callback before the new one is kept.
            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
            }
            customViewCallback = callback;
            if (methodListener != null) {
                methodListener.onShowCustomView(view, callback, this);
            }
        }

        @Override
        public void onHideCustomView() {
            // Tells the page the view is gone and drops the callback, so a later onShowCustomView
            // does not end it a second time.
            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
                customViewCallback = null;
            }
            if (methodListener != null) {
                methodListener.onHideCustomView();
            }
        }

        // Android 4.1-4.4 (hidden API, called by name)
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            // Answers any earlier request with null so that upload ends before the new callback
            // replaces it.
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType(acceptType == null || acceptType.isEmpty() ? "*/*" : acceptType);
            // If no chooser could be started, the page is answered with null at once instead of
            // waiting for a result that never comes.
            if (!startChooser(Intent.createChooser(i, "选择文件"), FILECHOOSER_RESULTCODE)) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            if (mUploadMessage5 != null) {
                mUploadMessage5.onReceiveValue(null);
            }
            mUploadMessage5 = filePathCallback;
            if (!startChooser(fileChooserParams.createIntent(), FILECHOOSER_RESULTCODE_FOR_ANDROID_5)) {
                mUploadMessage5.onReceiveValue(null);
                mUploadMessage5 = null;
            }
            // True claims the request, so the callback must always be answered, as done above when
            // starting fails.
            return true;
        }

        private boolean startChooser(Intent intent, int requestCode) {
            // With no activity set there is no chooser, and the caller then answers the page with
            // null.
            if (activity == null) {
                return false;
            }
            try {
                activity.startActivityForResult(intent, requestCode);
                return true;
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        }
    }
}
