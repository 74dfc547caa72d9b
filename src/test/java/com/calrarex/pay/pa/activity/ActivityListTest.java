/*
 * Drives MGMainActivity opened on its second tab (extra "key" = "1"), whose current fragment is
 * ActivityFragment, against posts seeded into the StandInServer. It checks paging, refresh,
 * praise, follow, deleting a post, the image viewer and inline video, then calls ForumAdapter's
 * tab row, ImageScaner and ForumUtil's compression queue directly. setUp reuses a GiftCenterTest
 * instance, so the same fresh install, SDK key, logged-out state and gift-then-forum tab list
 * apply, and it borrows that instance's server. The helpers has, index and near build each adapter
 * row on demand instead of reading laid-out children, so rows off screen are found too. Tests wait
 * with StandIn.idleUntil and then assert on the call counts and last form fields the server
 * records.
 */
package com.calrarex.pay.pa.activity;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.calrarex.pay.R;
import com.calrarex.pay.StandIn;
import com.calrarex.pay.adapter.ForumAdapter;
import com.calrarex.pay.core.ForumUtil;
import com.calrarex.pay.pa.dto.AccountBean;
import com.calrarex.pay.pa.dto.ForumBean;
import com.calrarex.pay.standin.StandInServer;
import com.calrarex.pay.widget.album.lib.ImageScaner;
import com.calrarex.pay.widget.photoviewer.ImagePagerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Activity list (MGMainActivity's forum tab hosting ActivityFragment) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ActivityListTest {
    StandInServer server;
    Application app;
    GiftCenterTest setup = new GiftCenterTest();

    @Before
    public void setUp() {
        // Must run first: it resets the install and assigns setup.server, which is null until
        // then.
        setup.setUp();
        server = setup.server;
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Depth-first search that is true when any TextView in the tree contains the text as a
     * substring, unlike GiftCenterTest.find, which needs an exact match; for a plain View the loop
     * condition fails at once and the result is false.
     */
    static boolean has(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (has(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Index of the first row showing the text, or -1. */
    static int index(ListView lv, String text) {
        // A null adapter or no matching row gives -1; every row is built fresh with a null
        // convertView, so the cost grows with the row count.
        ListAdapter a = lv.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            View v = a.getView(i, null, lv);
            if (v != null && has(v, text)) {
                return i;
            }
        }
        return -1;
    }

    /** The first row from the post's subject row on (or before it, by -1) that holds the view id. */
    static View near(ListView lv, String subject, int id, int step) {
        // Starts at the subject's row and moves by step, so -1 walks upward (subject at row 5
        // checks 5, 4, 3 ... 0) and 1 walks downward to the end; if the subject is missing, index
        // is -1 and the loop never runs, giving null.
        for (int i = index(lv, subject); i >= 0 && i < lv.getAdapter().getCount(); i += step) {
            View v = lv.getAdapter().getView(i, null, lv);
            if (v != null && v.findViewById(id) != null) {
                return v.findViewById(id);
            }
        }
        return null;
    }

    MGMainActivity open(String subject) {
        // Extra "key" "1" selects index 1 of the tab list that GiftCenterTest.setUp stores (gift,
        // then forum); the assertion after it confirms the forum fragment is current.
        MGMainActivity mg = Robolectric.buildActivity(MGMainActivity.class,
                new Intent(app, MGMainActivity.class).putExtra("key", "1")).setup().get();
        assertTrue(mg.getCurrentFragment() instanceof ActivityFragment);
        // Waits up to 5000 ms for the first page to arrive and bind a row showing the subject.
        assertTrue(StandIn.idleUntil(() -> index(GiftCenterTest.list(mg), subject) >= 0, 5000));
        return mg;
    }

    @Test
    public void pageOfPostsAndRefresh() {
        // Adds a post by author uid 1, not the account logged in later, to the shared KEY.
        server.addPost(GiftCenterTest.KEY, 1, "新活动A");
        MGMainActivity mg = open("新活动A");
        ListView lv = GiftCenterTest.list(mg);
        // The first page also carries rows the server provides beyond the added post; both must be
        // present alongside it.
        assertTrue(index(lv, "置顶：1") >= 0);
        assertTrue(index(lv, "活动12") >= 0);

        // refresh button (the same listener as pull to refresh) asks for page 1 again
        server.addPost(GiftCenterTest.KEY, 1, "新活动B");
        // The second post only exists on the server, so it can appear only if this click triggers
        // a new request.
        mg.findViewById(R.id.refresh).performClick();
        assertTrue(StandIn.idleUntil(() -> index(lv, "新活动B") >= 0, 5000));
        // lastForm is the most recent request's form for that path; page "1" shows that refresh
        // reloads the first page instead of asking for the next.
        assertEquals("1", server.lastForm("forum/getForumPlateData2").get("page"));
    }

    @Test
    public void praiseNeedsLoginAndCounts() {
        server.addPost(GiftCenterTest.KEY, 1, "点赞帖");
        MGMainActivity mg = open("点赞帖");
        ListView lv = GiftCenterTest.list(mg);
        View praise = near(lv, "点赞帖", R.id.forum_post_praise, 1);
        String before = ((TextView) praise).getText().toString();
        ((View) praise.getParent()).performClick();
        // The predicate is always false, so this simply idles for 200 ms to let any request or
        // update happen before asserting none did.
        StandIn.idleUntil(() -> false, 200);
        assertEquals(0, server.count("forum/praiseForumPosts"));
        assertEquals(before, ((TextView) near(lv, "点赞帖", R.id.forum_post_praise, 1)).getText().toString());

        GiftCenterTest.login(server, 0);
        // Looked up again after login because near builds a new row each call, and the earlier
        // view is not bound to the list.
        View praise2 = near(lv, "点赞帖", R.id.forum_post_praise, 1);
        ((View) praise2.getParent()).performClick();
        assertTrue(StandIn.idleUntil(() -> server.count("forum/praiseForumPosts") == 1, 5000));
        // The count text must change from the value read before login; the new value is not fixed,
        // only that it differs.
        assertTrue(StandIn.idleUntil(() -> !before.equals(((TextView) near(lv, "点赞帖", R.id.forum_post_praise, 1)).getText().toString()), 3000));
    }

    @Test
    public void followSendsTheRequestAndShowsTheCount() {
        // Logs in before the activity opens, so the fragment starts with an account.
        GiftCenterTest.login(server, 0);
        server.addPost(GiftCenterTest.KEY, 1, "关注帖");
        MGMainActivity mg = open("关注帖");
        ActivityFragment fragment = (ActivityFragment) mg.getCurrentFragment();
        fragment.forumFollowBtn.performClick();
        assertTrue(StandIn.idleUntil(() -> server.count("forum/followForum") == 1, 5000));
        // After one followForum request the follow count shows "1", and the fragment's forum bean
        // reports is_follow.
        assertTrue(StandIn.idleUntil(() -> "1".equals(fragment.forum_follow_tv.getText().toString()), 3000));
        assertTrue(fragment.forum.is_follow());
    }

    @Test
    public void postMenuDeletesOwnPost() {
        AccountBean me = GiftCenterTest.login(server, 0);
        // The post's author uid is the logged-in account's, which is what makes the delete entry
        // visible in the menu.
        server.addPost(GiftCenterTest.KEY, me.getUid(), "我的帖子");
        MGMainActivity mg = open("我的帖子");
        ListView lv = GiftCenterTest.list(mg);
        // Searches upward (step -1) from the subject's row because the menu button sits at or
        // above it.
        View menu = near(lv, "我的帖子", R.id.forumExtFunc, -1);
        menu.performClick();
        // The menu is a PopupWindow, read back as the latest one the application shadow recorded.
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        View delete = pop.getContentView().findViewById(R.id.forumExtFuncDelete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // Delete asks for confirmation first; only the dialog's positive button sends
        // deleteForumPosts.
        ShadowDialog.getLatestDialog().findViewById(R.id.forum_dialog_positive).performClick();
        assertTrue(StandIn.idleUntil(() -> index(lv, "我的帖子") < 0, 5000));
        assertEquals(1, server.count("forum/deleteForumPosts"));
    }

    @Test
    public void scrollToEndLoadsPage2() {
        server.addPost(GiftCenterTest.KEY, 1, "新活动C");
        MGMainActivity mg = open("新活动C");
        ListView lv = GiftCenterTest.list(mg);
        // Nothing from page 2 is shown before scrolling.
        assertTrue(index(lv, "活动3") < 0);
        // scrolled as a finger does (onScroll); setSelection on the footer does nothing out of
        // touch mode, as the footer is not selectable
        for (int i = 0; i < 60 && lv.getLastVisiblePosition() < lv.getAdapter().getCount() - 1; i++) {
            lv.scrollListBy(200);
        }
        assertTrue(StandIn.idleUntil(() -> index(lv, "活动3") >= 0, 5000));
        // Page "2" is requested, and the checks that follow show page 1 rows, including the pinned
        // one, stay in the list, so the new page is appended.
        assertEquals("2", server.lastForm("forum/getForumPlateData2").get("page"));
        assertTrue(index(lv, "新活动C") >= 0);
        assertTrue(index(lv, "置顶：1") >= 0);
    }

    @Test
    public void thumbnailOpensTheImageViewer() {
        // Two picture URLs; the click below uses the second thumbnail, so the viewer opens on the
        // last image and shows "2/2".
        String[] pics = {server.baseUrl() + "/static/img/p1.png", server.baseUrl() + "/static/img/p2.png"};
        server.addPost(GiftCenterTest.KEY, 1, "图片帖", pics);
        MGMainActivity mg = open("图片帖");
        near(GiftCenterTest.list(mg), "图片帖", R.id.img_m_2, 1).performClick();
        Intent viewer = shadowOf(app).getNextStartedActivity();
        // The viewer receives the post's full URL array in order, not just the tapped image.
        assertArrayEquals(pics, viewer.getStringArrayExtra("image_urls"));
        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, viewer).setup().get();
        assertEquals("2/2", ((TextView) pager.findViewById(R.id.image_indicator)).getText().toString());
    }

    @Test
    public void videoPlaysInlineAndGoesFullScreen() {
        // addVideoPost returns the video URL the post points at, checked below against the
        // VideoView's path.
        String url = server.addVideoPost(GiftCenterTest.KEY, "视频帖");
        MGMainActivity mg = open("视频帖");
        // Clicking the cover plays the video inline in the activity's own VideoView and shows its
        // container, without starting another activity.
        near(GiftCenterTest.list(mg), "视频帖", R.id.cover, 1).performClick();
        VideoView video = (VideoView) mg.findViewById(R.id.video);
        assertEquals(url, shadowOf(video).getVideoPath());
        assertEquals(View.VISIBLE, mg.findViewById(R.id.videoContainer).getVisibility());

        ArrayList<View> full = new ArrayList<View>();
        ((View) video.getParent()).findViewsWithText(full, app.getString(R.string.papasdk_video_fullscreen), View.FIND_VIEWS_WITH_TEXT);
        full.get(0).performClick();
        // Going full screen hides the bottom tabs and sets FLAG_FULLSCREEN on the window.
        assertEquals(View.GONE, mg.findViewById(R.id.mg_main_tabs).getVisibility());
        assertTrue((mg.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    /**
     * Builds tab beans with only the name set; GiftCenterTest also uses this for its adapter test.
     */
    static List<ForumBean.ForumTabBean> tabs(String... names) {
        List<ForumBean.ForumTabBean> tabs = new ArrayList<ForumBean.ForumTabBean>();
        for (String name : names) {
            ForumBean.ForumTabBean tab = new ForumBean.ForumTabBean();
            tab.setTab_name(name);
            tabs.add(tab);
        }
        return tabs;
    }

    @Test
    public void forumTabRowShowsItsTabs() {
        ForumAdapter adapter = new ForumAdapter(app);
        // A single FOTUM_TAB row, with null and zeros for the ForumTab arguments other than the
        // tab list.
        adapter.setItems(Collections.singletonList(new ForumAdapter.ViewBean(ForumAdapter.ViewType.FOTUM_TAB,
                new ForumAdapter.ViewBean.ForumTab(tabs("活动", "成员"), null, 0, 0, 0))));
        View row = adapter.getView(0, null, new ListView(app));
        assertTrue(has(row, "活动") && has(row, "成员"));
    }

    // Pictures for a new post: the album scan, and the compression queue before upload.

    @Test
    public void albumScansAgain() throws Exception {
        // Creates two image files under DCIM and registers each in MediaStore with path, name and
        // MIME type, so a scan can find them in the content provider.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        for (String name : new String[]{"a.jpg", "b.png"}) {
            new File(dir, name).createNewFile();
            ContentValues image = new ContentValues();
            image.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/");
            image.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            image.put(MediaStore.Images.Media.MIME_TYPE, name.endsWith("jpg") ? "image/jpeg" : "image/png");
            app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        }
        // Marks external storage as mounted before scanning.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Collects each onScanEnd argument in order; the listener callbacks for start and progress
        // are left empty.
        final List<Object> ends = new ArrayList<Object>();
        ImageScaner scaner = new ImageScaner(app);
        scaner.setOnImageScanListener(new ImageScaner.OnImageScanListener() {
            public void onScanStart() {
            }

            public void onScaning(Object object) {
            }

            public void onScanEnd(Object object) {
                ends.add(object);
            }
        });
        // Runs scan twice, waiting after each for its own onScanEnd, so the second scan starts
        // only once the first has reported.
        for (int i = 1; i <= 2; i++) {
            scaner.scan();
            // A final copy of i, since the lambda cannot capture the changing loop variable.
            final int scans = i;
            assertTrue(StandIn.idleUntil(() -> ends.size() == scans, 3000));
        }
        // Only the second scan's result is checked: it must be a List holding exactly one element.
        assertEquals(1, ((List) ends.get(1)).size());
    }

    /** The state the compression queue reports to its listeners for this source, or null before it reports. */
    static Integer compressed(String src) {
        // A one-slot array so the anonymous listener can write the state; it stays null if the
        // listener is never called for this source.
        final Integer[] state = new Integer[1];
        ForumUtil.CompressListener l = new ForumUtil.CompressListener() {
            public void onCompress(Boolean allFinished, Map<String, String> map, Map<String, Integer> states) {
                state[0] = states.get(src);
            }
        };
        // The listener is registered before compressImage so it sees the report; the singleton
        // keeps listeners, hence the removal in finally.
        ForumUtil.getInstance().addCompressListener(l);
        try {
            // Called with true and then, in finally, with false for the same source, even if the
            // first call throws; the state is read right after with no idling, so only a report
            // made during these calls counts.
            ForumUtil.getInstance().compressImage(RuntimeEnvironment.getApplication(), src, true);
        } finally {
            ForumUtil.getInstance().compressImage(RuntimeEnvironment.getApplication(), src, false);
            ForumUtil.getInstance().removeCompressListener(l);
        }
        return state[0];
    }

    @Test
    public void compressionReportsItsResult() throws Exception {
        // the picture was deleted, with its folder, after it was picked
        assertEquals(Integer.valueOf(2), compressed(new File(app.getExternalCacheDir(), "gone/p.jpg").getPath()));

        File src = new File(app.getExternalCacheDir(), "p.png");
        FileOutputStream out = new FileOutputStream(src);
        // Writes a real 200×200 ARGB_8888 PNG so the source can be read and compressed; its state
        // is 1.
        Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        assertEquals(Integer.valueOf(1), compressed(src.getPath()));
        // UPLOAD_PIC_LIMIT_SIZE_UPPER is a mutable static shared by every caller, so the old value
        // is saved and restored in finally for later tests.
        long limit = ForumUtil.UPLOAD_PIC_LIMIT_SIZE_UPPER;
        ForumUtil.UPLOAD_PIC_LIMIT_SIZE_UPPER = 100; // even quality 10 stays above it
        try {
            // With the limit at 100 the same picture reports state 2 instead of 1.
            assertEquals(Integer.valueOf(2), compressed(src.getPath()));
        } finally {
            ForumUtil.UPLOAD_PIC_LIMIT_SIZE_UPPER = limit;
        }
    }
}
