/*
 * Robolectric tests that feed link strings to IntentUtil.start from a plain host Activity and
 * inspect the Intent it starts, or check that none starts. setUp points the SDK at the
 * StandInServer, drops the cached PrefUtil and zeroes PPayCenter.sk_id. go() pairs start with
 * getNextStartedActivity, which removes the intent it returns, so each assertion sees only what
 * its own link started. Cases cover main-screen tabs, the companion app installed or missing, a
 * bundled asset install, QQ links, and pahttp and http links.
 */
package com.calrarex.pay.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.os.Looper;
import android.view.ViewGroup;

import com.calrarex.pay.R;
import com.calrarex.pay.StandIn;
import com.calrarex.pay.pa.activity.MGMainActivity;
import com.calrarex.pay.pa.activity.ShareWebActivity;
import com.calrarex.pay.pa.business.PPayCenter;
import com.calrarex.pay.pa.dto.AccountBean;
import com.calrarex.pay.pa.dto.AccountUtil;
import com.calrarex.pay.standin.StandInServer;
import com.calrarex.pay.widget.LJWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Deep links through IntentUtil.start, as ads, pages and tabs pass them. */
@RunWith(RobolectricTestRunner.class)
public class IntentUtilTest {

    /**
     * Package name of the companion app; installing a PackageInfo under this name makes the SDK
     * treat the app as present.
     */
    static final String PAPA = "com.join.mgps.activity";

    StandInServer server;
    Application app;
    Activity game;

    @Before
    public void setUp() throws Exception {
        // server() also rewrites the meta-data URLs, so it runs before anything in the test reads
        // them.
        server = StandIn.server();
        app = RuntimeEnvironment.getApplication();
        // Clears PrefUtil's cached instance by reflection so the next getInstance builds one for
        // this test's app.
        Field f = PrefUtil.class.getDeclaredField("prefUtil");
        f.setAccessible(true);
        f.set(null, null);
        game = Robolectric.setupActivity(Activity.class);
        // Zeroed before each test because several cases assert that start() resets it to 0.
        PPayCenter.sk_id = 0;
    }

    /**
     * Answers null when the link starts no activity.
     */
    Intent go(String link) {
        IntentUtil.getInstance(game).start(game, link);
        return shadowOf(game).getNextStartedActivity();
    }

    /**
     * Type 2 saves an account whose name starts with the guest prefix, which triggers the
     * completion check below; uid 42 is looked for later in the V3 payload.
     */
    void login(int type) {
        AccountBean a = new AccountBean();
        a.setAccount(type == 2 ? "游客123" : "player");
        a.setAccount_type(type);
        a.setUid(42);
        AccountUtil.getInstance(app).saveAccountData(a);
    }

    @Test
    public void mainLinkOpensTheUserCenterOnTheTabAskedFor() {
        // Set to a nonzero value first, so the assertion below proves that the main link resets
        // it.
        PPayCenter.sk_id = 5;
        // content=account maps to key "1", and an MGMainActivity built from that intent selects
        // tab index 1.
        Intent i = go("pacontent://main?content=account");
        assertEquals("1", i.getStringExtra("key"));
        assertEquals(0, PPayCenter.sk_id);
        MGMainActivity main = Robolectric.buildActivity(MGMainActivity.class, i).setup().get();
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.mg_main_tabs);
        assertTrue(tabs.getChildAt(1).isSelected());

        assertEquals("2", go("pacontent://main?content=forum").getStringExtra("key"));
        // typeIcon=forum decides the tab even when content is unknown; an unknown content with no
        // typeIcon falls back to key "0".
        assertEquals("2", go("pacontent://main?content=x&typeIcon=forum").getStringExtra("key"));
        assertEquals("0", go("pacontent://main?content=nothing").getStringExtra("key"));
        // The main intent carries exactly FLAG_ACTIVITY_CLEAR_TOP and no other flags.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, go("pacontent://main?typeIcon=none").getFlags());
        // An unknown host starts nothing.
        assertNull(go("pacontent://unknown?content=1"));
    }

    @Test
    public void companionAppInstalledGetsItsIntentExceptGuestsAskedToComplete() {
        PackageInfo p = new PackageInfo();
        p.packageName = PAPA;
        shadowOf(app.getPackageManager()).installPackage(p);
        login(1);
        // The content JSON travels unchanged as intentDataJson; extral, the uid and the host
        // package name go into intentDataJsonV3.
        Intent i = go("pacontent://startPapaFromData?content={\"link_type\":3,\"jump_type\":7}&extral=ext1");
        assertEquals("com.papa.intent.activity.view.action", i.getAction());
        assertEquals(PAPA, i.getPackage());
        assertTrue(i.getStringExtra("intentDataJson").contains("\"jump_type\":7"));
        String v3 = i.getStringExtra("intentDataJsonV3");
        assertTrue(v3, v3.contains("ext1") && v3.contains("\"uid\":42") && v3.contains(app.getPackageName()));
        // The launch toast is posted to the main looper, so the looper is idled before the toast
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("正在启动"));

        // startPapa without content gets a default jump_type of 1.
        assertTrue(go("pacontent://startPapa?extral=e").getStringExtra("intentDataJson").contains("\"jump_type\":1"));

        // With a guest account, completAccount=1 blocks the launch and shows a dialog, while
        // completAccount=0 launches anyway.
        login(2);
        assertNull(go("pacontent://startPapaFromData?content={\"jump_type\":7}&completAccount=1"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(PAPA, go("pacontent://startPapaFromData?content={\"jump_type\":7}&completAccount=0").getPackage());
    }

    @Test
    public void companionAppMissingOpensItsDownloadPageWhenOneIsSet() {
        // Reads the live package meta-data, where StandIn.server() already moved PA_APP_URL onto
        // this server's port.
        android.os.Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
        String page = meta.getString("PA_APP_URL");
        // Without PA_APP_URL, startPapa starts nothing; the value is put back before the next
        // step.
        meta.remove("PA_APP_URL");
        assertNull(go("pacontent://startPapa"));
        meta.putString("PA_APP_URL", page);
        // With the URL set, papaInstall opens ShareWebActivity on the download page carried in the
        // IntentDateBean.
        Intent i = go("pacontent://papaInstall?extral=e");
        assertEquals(ShareWebActivity.class.getName(), i.getComponent().getClassName());
        IntentDateBean bean = (IntentDateBean) i.getSerializableExtra("key_intentdate");
        assertEquals(server.baseUrl() + "/static/download.html", bean.getLink_type_val());
    }

    /**
     * Builds a one-entry zip in memory. It is called twice to nest papa.apk inside
     * assets/papadata.zip inside the apk file.
     */
    static byte[] zip(String name, byte[] data) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream z = new ZipOutputStream(bytes);
        z.putNextEntry(new ZipEntry(name));
        z.write(data);
        z.close();
        return bytes.toByteArray();
    }

    /** The host game bundling the companion app (assets/papadata.zip). */
    @Test
    public void companionAppMissingWithTheBundledAssetInstallsItAndCountsTheAd() throws Exception {
        File apk = new File(app.getCacheDir(), "assets.apk");
        FileOutputStream out = new FileOutputStream(apk);
        out.write(zip("assets/papadata.zip", zip("papa.apk", "APK".getBytes())));
        out.close();
        // A fresh AssetManager is loaded with that file through the reflective addAssetPath, so
        // getAssets() exposes assets/papadata.zip.
        final AssetManager assets = AssetManager.class.newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        // The wrapper hands out those assets and returns itself as the application context, so the
        // SDK finds the bundled file; started activities are still recorded on game.
        Context host = new ContextWrapper(game) {
            public AssetManager getAssets() { return assets; }
            public Context getApplicationContext() { return this; }
        };
        PPayCenter.sk_id = 7;
        // Counter snapshot, so the check below requires exactly one new installApp statistic.
        int before = server.count("statistic:installApp");
        IntentUtil.getInstance(host).start(host, "pacontent://papaInstall?extral=e");
        assertEquals(0, PPayCenter.sk_id);
        // The install intent and the statistic both arrive asynchronously, so each is polled for
        // up to 5 s.
        assertTrue(StandIn.idleUntil(() -> shadowOf(game).peekNextStartedActivity() != null, 5000));
        Intent install = shadowOf(game).getNextStartedActivity();
        // Installing shows up as an ACTION_VIEW intent with the package-archive MIME type.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(StandIn.idleUntil(() -> server.count("statistic:installApp") == before + 1, 5000));
    }

    @Test
    public void qqPahttpAndHttpLinks() {
        // startQQ builds an mqqwpa chat URI with the number as uin; an empty number starts
        // nothing.
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=10086&version=1",
                go("pacontent://startQQ?content=10086").getDataString());
        Intent g = go("pacontent://startQQGroup?content=abcKey");
        assertTrue(g.getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr?url="));
        // The group key is appended inside a URL-encoded url parameter, so "&k=" appears encoded
        // as %26k%3D.
        assertTrue(g.getDataString().endsWith("%26k%3DabcKey"));
        assertNull(go("pacontent://startQQ?content="));

        // A pahttp link carries a fully percent-encoded URL, which is decoded once and opened in
        // ShareWebActivity; its web view then loads that URL.
        Intent i = go("pahttp://http%3A%2F%2F127.0.0.1%3A1%2Fpage%3Fa%3D1");
        IntentDateBean bean = (IntentDateBean) i.getSerializableExtra(ShareWebActivity.KEY_INTENTDATE);
        assertEquals("http://127.0.0.1:1/page?a=1", bean.getLink_type_val());
        ShareWebActivity web = Robolectric.buildActivity(ShareWebActivity.class, i).create().get();
        assertEquals("http://127.0.0.1:1/page?a=1", shadowOf(((LJWebView)
                web.findViewById(R.id.web)).getWebView()).getLastLoadedUrl());

        // A plain http link becomes an ACTION_VIEW intent with the query decoded, so %E5%95%8A
        // becomes 啊. Other schemes, such as ftp, start nothing.
        Intent b = go("http://127.0.0.1:1/x?q=%E5%95%8A&b=2");
        assertEquals(Intent.ACTION_VIEW, b.getAction());
        assertEquals("http://127.0.0.1:1/x?q=啊&b=2", b.getDataString());
        assertNull(go("ftp://x"));
    }
}
