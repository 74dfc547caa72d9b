/*
 * Robolectric tests that drive the SDK's web screens by calling their WebViewClient and
 * WebChromeClient callbacks directly, because no real page loads here, and then check which
 * layouts are visible, which URL was loaded last and whether the activity finishes. The static
 * helpers are shared by all tests. loaded plays a page start followed by a full progress report,
 * and noBackMethodInPage plays the console error a page without its back handler produces. idle
 * flushes the main looper between steps, so posted UI work has run before an assertion. Each test
 * opens its screen from the plain host Activity built in setUp.
 */
package com.calrarex.pay.pa.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.calrarex.pay.R;
import com.calrarex.pay.StandIn;
import com.calrarex.pay.core.DialogUtils;
import com.calrarex.pay.core.ForumUtil;
import com.calrarex.pay.core.IntentUtil;
import com.calrarex.pay.pa.http.RPCClient;
import com.calrarex.pay.pa.service.FloatWindowService;
import com.calrarex.pay.widget.LJWebView;
import com.calrarex.pay.widget.photoviewer.ImagePagerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The H5 tab page (CommonWebFragment) and the in-app browsers, driven as the WebView would. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    Application app;
    /**
     * The host Activity the screens are started from; tests read the intents it starts through its
     * shadow.
     */
    Activity game;

    @Before
    public void setUp() throws Exception {
        StandIn.server();
        UserCenterTest.reset();
        app = RuntimeEnvironment.getApplication();
        // setupActivity takes the host through create, start and resume, so it can start other
        // activities.
        game = Robolectric.setupActivity(Activity.class);
    }

    /**
     * Runs every task already due on the main looper without moving its clock forward.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static KeyEvent back() {
        return new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
    }

    /**
     * Accepts either an Activity or a View as root, so ids can be looked up in activities and in
     * fragment views alike; any other root type throws ClassCastException.
     */
    static View find(Object root, int id) {
        return root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
    }

    static WebView webOf(Object root) {
        // The inner WebView comes from the LJWebView under id web; the cast fails if that id holds
        // another view type.
        return ((LJWebView) find(root, R.id.web)).getWebView();
    }

    /** What the WebView reports when the page has no papaBackPageUp(). */
    static void noBackMethodInPage(WebView web) {
        // Goes to the chrome client the screen registered, as the WebView would after the
        // javascript:papaBackPageUp() load that the tests check just before.
        shadowOf(web).getWebChromeClient().onConsoleMessage(new ConsoleMessage(
                "Uncaught ReferenceError: papaBackPageUp is not defined", "", 1, ConsoleMessage.MessageLevel.ERROR));
    }

    static boolean shown(Object root, int id) {
        // isShown is true only when the view and every ancestor are visible and attached, so a
        // hidden parent layout also makes it false.
        return find(root, id).isShown();
    }

    static String text(Object root, int id) {
        return ((TextView) find(root, id)).getText().toString();
    }

    static void loaded(WebView web, String url) {
        // Idling after each callback lets whatever the screen posts from onPageStarted run before
        // progress reaches 100, in the order a real load reports them.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        idle();
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        idle();
    }

    @Test
    public void h5TabShowsLoadingThenThePageAndAFailedStateWithRetry() {
        MGMainActivity main = UserCenterTest.h5Tab(game);
        CommonWebFragment f = (CommonWebFragment) main.getCurrentFragment();
        View root = f.getView();
        WebView web = webOf(root);
        ShadowWebView sw = shadowOf(web);
        String page = RPCClient.PAPA_ACCOUNTROOT + "/static/userCenter/account.html";
        // Before any load callback the loading layout is up, the WebView is hidden and the title
        // shows 账号.
        assertTrue(shown(root, R.id.loding_layout));
        assertFalse(web.isShown());
        assertEquals("账号", text(root, R.id.forum_title_center));

        // A page start followed by progress 100 switches from the loading layout to the WebView.
        loaded(web, page);
        assertTrue(web.isShown());

        // The error is followed by progress 100, as a failing load still completes, and the failed
        // layout is checked only after both.
        sw.getWebViewClient().onReceivedError(web, -2, "down", page);
        sw.getWebChromeClient().onProgressChanged(web, 100);
        idle();
        assertTrue(shown(root, R.id.loding_faile));
        assertEquals("加载失败，再试试吧~", text(root, R.id.failedMessage));
        // With the network up, setNetwork retries the same page; in the offline test the same
        // button starts the settings screen instead.
        root.findViewById(R.id.setNetwork).performClick();
        assertEquals(page, sw.getLastLoadedUrl());
        loaded(web, page);
        assertTrue(web.isShown());
    }

    @Test
    public void h5TabWithoutNetworkOffersSettingsAndRetry() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be put back before the retry at the end.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the device look offline, so the tab shows the failed layout
        // and a toast at once, without loading.
        shadowOf(cm).setActiveNetworkInfo(null);
        MGMainActivity main = UserCenterTest.h5Tab(game);
        View root = main.getCurrentFragment().getView();
        assertTrue(shown(root, R.id.loding_faile));
        assertEquals("网络连接失败，再试试吧~", text(root, R.id.failedMessage));
        assertEquals("网络连接失败，请检查网络设置", ShadowToast.getTextOfLatestToast());
        root.findViewById(R.id.setNetwork).performClick();
        // Offline, setNetwork starts Settings.ACTION_SETTINGS from the main activity.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        // Once online again, relodingimag reloads the account page in the tab's WebView.
        shadowOf(cm).setActiveNetworkInfo(online);
        root.findViewById(R.id.relodingimag).performClick();
        assertEquals(RPCClient.PAPA_ACCOUNTROOT + "/static/userCenter/account.html", shadowOf(webOf(root)).getLastLoadedUrl());
    }

    @Test
    public void h5TabBackKeyGoesBackThroughThePageThenCloses() {
        MGMainActivity main = UserCenterTest.h5Tab(game);
        CommonWebFragment f = (CommonWebFragment) main.getCurrentFragment();
        WebView web = webOf(f.getView());
        ShadowWebView sw = shadowOf(web);
        // A navigation inside the page plus canGoBack set to true make back a page-level action
        // instead of closing.
        sw.getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:1/second.html");
        sw.setCanGoBack(true);
        // onKeyDown consumes back and first asks the page itself by loading
        // javascript:papaBackPageUp().
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back()));
        assertEquals("javascript:papaBackPageUp()", sw.getLastLoadedUrl());
        // When the console reports that function as missing, the screen falls back to one WebView
        // goBack and stays open.
        noBackMethodInPage(web);
        assertEquals(1, sw.getGoBackInvocations());
        assertFalse(main.isFinishing());

        // Starting the fragment's urlFirst puts the tab back on its first page, where back closes
        // the activity; both down and up events are sent and the looper idled before isFinishing
        // is checked.
        sw.getWebViewClient().onPageStarted(web, f.urlFirst, null);
        main.dispatchKeyEvent(back());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(main.isFinishing());
    }

    /**
     * A minimal FileChooserParams as a page's image input would hand to onShowFileChooser: open
     * mode, image types, no capture, no title and no filename hint.
     */
    static class Params extends WebChromeClient.FileChooserParams {
        public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        public int getMode() { return MODE_OPEN; }
        public String[] getAcceptTypes() { return new String[]{"image/*"}; }
        public boolean isCaptureEnabled() { return false; }
        public CharSequence getTitle() { return null; }
        public String getFilenameHint() { return null; }
    }

    /** The platform's WebView provider (none under Robolectric), as far as FileChooserParams.parseResult needs. */
    static Object webViewProvider() throws Exception {
        ClassLoader cl = WebView.class.getClassLoader();
        // Every call on the Statics proxy is answered the way parseFileChooserResult would be:
        // with RESULT_OK it returns a one-element array holding the intent's data, otherwise null;
        // the method name is never checked.
        final Object statics = Proxy.newProxyInstance(cl, new Class[]{Class.forName("android.webkit.WebViewFactoryProvider$Statics")},
                (p, m, a) -> (Integer) a[0] == Activity.RESULT_OK ? new Uri[]{((Intent) a[1]).getData()} : null);
        // The provider proxy answers every method with that Statics object, which is what
        // getStatics() needs.
        return Proxy.newProxyInstance(cl, new Class[]{Class.forName("android.webkit.WebViewFactoryProvider")},
                (p, m, a) -> statics);
    }

    @Test
    public void h5TabFileUploadResultsReachThePage() throws Exception {
        MGMainActivity main = UserCenterTest.h5Tab(game);
        WebView web = webOf(main.getCurrentFragment().getView());
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        final Object[] got = new Object[2];
        // The callback keeps whatever array the screen delivers, so the picked Uri can be checked
        // once the result comes back.
        chrome.onShowFileChooser(web, v -> got[0] = v, new Params());
        ShadowActivity.IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
        // The Uri[] chooser is launched for a result under 13422, a different request code from
        // the 13421 checked later for the single-Uri path.
        assertEquals(13422, req.requestCode);
        Uri picked = Uri.parse("content://media/1");
        // WebViewFactory.sProviderInstance is set by reflection, so FileChooserParams.parseResult,
        // which goes through the provider's statics, finds the proxy instead of a real WebView
        // implementation.
        Field provider = Class.forName("android.webkit.WebViewFactory").getDeclaredField("sProviderInstance");
        provider.setAccessible(true);
        provider.set(null, webViewProvider());
        try {
            shadowOf(main).receiveResult(req.intent, Activity.RESULT_OK, new Intent().setData(picked));
        } finally {
            // Cleared in finally, so a failing receiveResult cannot leave the proxy installed for
            // later tests.
            provider.set(null, null);
        }
        assertEquals(picked, ((Uri[]) got[0])[0]);

        // The three-argument openFileChooser is looked up by reflection on the client's runtime
        // class; getMethod finds it only if that class makes it public.
        Method old = chrome.getClass().getMethod("openFileChooser", ValueCallback.class, String.class, String.class);
        old.setAccessible(true);
        // A null Uri becomes "none", so a cancelled pick differs from no call at all, which would
        // leave got[1] null.
        old.invoke(chrome, (ValueCallback<Uri>) v -> got[1] = v == null ? "none" : v, "image/*", "");
        req = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(13421, req.requestCode);
        // RESULT_CANCELED with no data intent must still answer the callback, with null.
        shadowOf(main).receiveResult(req.intent, Activity.RESULT_CANCELED, null);
        assertEquals("none", got[1]);
    }

    @Test
    public void inAppBrowserHidesTheFloatIconWhileOpenWithTitleBarAndRetry() {
        DialogUtils.goShareWebActivity(game, "127.0.0.1:1/news.html");
        Intent i = shadowOf(game).getNextStartedActivity();
        ActivityController<ShareWebActivity> c = Robolectric.buildActivity(ShareWebActivity.class, i).create();
        ShareWebActivity swa = c.get();
        // Creating the browser stops the floating icon service; destroying it at the end starts
        // the service again.
        assertEquals(FloatWindowService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        WebView web = webOf(swa);
        ShadowWebView sw = shadowOf(web);
        assertEquals("http://127.0.0.1:1/news.html", sw.getLastLoadedUrl());
        // start, resume and visible attach the window, so views in the title bar can report
        // isShown.
        c.start().resume().visible();
        assertTrue(shown(swa, R.id.back_image));
        assertFalse(shown(swa, R.id.backToGame));

        // Here the failed layout appears without any progress callback, and the failed layout
        // itself is the retry target.
        sw.getWebViewClient().onReceivedError(web, -2, "down", "http://127.0.0.1:1/news.html");
        assertTrue(shown(swa, R.id.loding_faile));
        assertEquals("网页加载失败，再试试吧~", text(swa, R.id.failedMessage));
        swa.findViewById(R.id.loding_faile).performClick();
        assertEquals("http://127.0.0.1:1/news.html", sw.getLastLoadedUrl());
        assertTrue(web.isShown());

        // A page start records the current page, so the back image goes through papaBackPageUp;
        // with canGoBack left false, the missing-function error then closes the browser instead of
        // going back.
        sw.getWebViewClient().onPageStarted(web, "http://127.0.0.1:1/news.html", null);
        swa.findViewById(R.id.back_image).performClick();
        assertEquals("javascript:papaBackPageUp()", sw.getLastLoadedUrl());
        noBackMethodInPage(web);
        assertTrue(swa.isFinishing());
        c.pause().stop().destroy();
        assertEquals(FloatWindowService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void inAppBrowserPlaysVideoFullScreenAndBackLeavesIt() {
        IntentUtil.getInstance(game).start(game, "pahttp://http%3A%2F%2F127.0.0.1%3A1%2Fv.html");
        ShareWebActivity swa = Robolectric.buildActivity(ShareWebActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        WebView web = webOf(swa);
        View player = new View(swa);
        final boolean[] hidden = new boolean[1];
        // onShowCustomView is what a page's video player triggers; the callback records when the
        // screen hands the view back.
        shadowOf(web).getWebChromeClient().onShowCustomView(player, () -> hidden[0] = true);
        assertTrue(player.isShown());
        assertFalse(shown(swa, R.id.actionbarLayout));
        // Full screen here means landscape orientation plus FLAG_FULLSCREEN in the window flags,
        // tested by masking.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, swa.getRequestedOrientation());
        assertTrue((swa.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        // While the video view is up, back only leaves full screen: it calls onCustomViewHidden,
        // hides video_view, restores the title bar and clears the flag, and the activity stays
        // open.
        assertTrue(swa.onKeyDown(KeyEvent.KEYCODE_BACK, back()));
        assertTrue(hidden[0]);
        assertFalse(shown(swa, R.id.video_view));
        assertTrue(shown(swa, R.id.actionbarLayout));
        assertEquals(0, swa.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertFalse(swa.isFinishing());
    }

    @Test
    public void directBackBrowserOpensHttpsPagesAndBackCloses() {
        ForumUtil.goShareWebBackDirectActivity(game, "https://127.0.0.1:1/video");
        ShareWebBackDirectActivity swb = Robolectric.buildActivity(ShareWebBackDirectActivity.class,
                shadowOf(game).getNextStartedActivity()).create().get();
        ShadowWebView sw = shadowOf(webOf(swb));
        assertEquals("https://127.0.0.1:1/video", sw.getLastLoadedUrl());
        // An https URL is loaded unchanged, and the title for this page ends with 视频.
        assertTrue(text(swb, R.id.layout_title).endsWith("视频"));
        // Links are followed inside the same WebView, yet back still finishes at once instead of
        // going back through them.
        sw.getWebViewClient().shouldOverrideUrlLoading(webOf(swb), "https://127.0.0.1:1/next");
        assertEquals("https://127.0.0.1:1/next", sw.getLastLoadedUrl());
        swb.onKeyDown(KeyEvent.KEYCODE_BACK, back());
        assertTrue(swb.isFinishing());
    }

    @Test
    public void directBackBrowserResumesItsPageAndClosesFromTheFirstOne() {
        ForumUtil.goShareWebBackDirectActivity(game, "127.0.0.1:1/page");
        ActivityController<ShareWebBackDirectActivity> c = Robolectric.buildActivity(ShareWebBackDirectActivity.class,
                shadowOf(game).getNextStartedActivity()).setup();
        ShadowWebView sw = shadowOf(webOf(c.get()));
        // Pausing and resuming the activity forwards onResume to the WebView.
        c.pause().resume();
        assertTrue(sw.wasOnResumeCalled());
        find(c.get(), R.id.back_image).performClick();
        assertTrue(c.get().isFinishing());
        assertEquals("http://127.0.0.1:1/page", sw.getLastLoadedUrl());
    }

    @Test
    public void imageViewerOpensOnTheImageTapped() {
        // Index 1 of two images is the start position, so the indicator reads 2/2 (index + 1 over
        // the count); moving to item 0 gives 1/2.
        ForumUtil.goImagePagerActivity(game, 1, new String[]{"http://127.0.0.1:1/a.png", "http://127.0.0.1:1/b.png"});
        Intent i = shadowOf(game).getNextStartedActivity();
        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, i).setup().get();
        TextView indicator = (TextView) pager.findViewById(R.id.image_indicator);
        assertEquals("2/2", indicator.getText().toString());
        ViewPager images = (ViewPager) pager.findViewById(R.id.image_pager);
        images.setCurrentItem(0);
        assertEquals("1/2", indicator.getText().toString());
        // Tapping an image closes the viewer.
        images.getChildAt(0).performClick();
        assertTrue(pager.isFinishing());
        assertTrue(pager.isFinishing());
    }
}
