/*
 * Robolectric test of WufunDBHelper's download table. It inserts three rows directly, changes
 * status and progress through the helper, then checks the single lookup, the status count,
 * deletion and the full list against those rows.
 */
package com.calrarex.pay.db;

import android.content.ContentValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class WufunDBHelperTest {

    @Test
    public void downloadTableQueries() {
        WufunDBHelper helper = new WufunDBHelper(RuntimeEnvironment.getApplication());
        for (String id : new String[]{"g1", "g2", "g3"}) {
            ContentValues values = new ContentValues();
            values.put("gameid", id);
            values.put("downloadurl", "http://h/" + id + ".apk");
            values.put("downloadpath", "/sd/wufunsdk/" + id);
            values.put("status", 0);
            values.put("packagename", "pkg." + id);
            helper.getWritableDatabase().insert(WufunDBHelper.TABLE_NAME, null, values);
        }
        // findStayInstallNumber counts rows with status 11, so it answers 2 here and 1 after g1 is
        // deleted.
        helper.updateDownloadTaskStatus("g1", 11);
        helper.updateDownloadTaskStatus("g3", 11);
        // Progress is updated only for g2; the lookup below also checks that the inserted columns
        // come back unchanged.
        helper.updateDownloadTaskProgress("g2", 40);

        assertEquals(2, helper.findStayInstallNumber());
        DownloadtaskData g2 = helper.findDownloadData("g2");
        assertEquals(40, g2.getProgress());
        assertEquals("/sd/wufunsdk/g2", g2.getDownloadpath());
        assertEquals("pkg.g2", g2.getPackagename());
        assertEquals("g2", g2.getGameid());
        // An unknown game id gives null, not an empty record.
        assertNull(helper.findDownloadData("nope"));

        helper.deletTask("g1");
        List<DownloadtaskData> all = helper.findAllTask();
        // After g1 is deleted, g2 and g3 remain; the test expects them in insertion order.
        assertEquals(2, all.size());
        assertEquals("g2", all.get(0).getGameid());
        assertEquals("http://h/g3.apk", all.get(1).getDownloadurl());
        assertEquals(11, all.get(1).getStatus());
        assertEquals(1, helper.findStayInstallNumber());
    }
}
