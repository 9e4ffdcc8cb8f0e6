/*
 * Tests AppInfo in two ways: storing it through DbHelper.AppDatabase and reading it back, and
 * copying it in memory. The first test builds an app from a bare ResolveInfo and saves it with a
 * grid position and a blob. It then finds the app again by package name. The second test checks
 * that backup and restore return the grid fields, and that a clone is a separate object.
 */
package com.free.launcher3d.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.free.launcher3d.utils.DbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppInfoTest {

    /**
     * Builds a ResolveInfo from plain strings: the package name goes into both applicationInfo and
     * activityInfo, and the label is set as nonLocalizedLabel.
     */
    static ResolveInfo resolveInfo(String pkg, String cls, String label) {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.applicationInfo = new ApplicationInfo();
        ri.activityInfo.applicationInfo.packageName = pkg;
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = cls;
        ri.nonLocalizedLabel = label;
        return ri;
    }

    @Test
    public void anAppFromResolveInfoIsSavedAndReadBack() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        AppInfo app = new AppInfo(pm, resolveInfo("org.example.mail", "org.example.mail.Inbox", "Mail"));
        assertEquals(new ComponentName("org.example.mail", "org.example.mail.Inbox"), app.intent.getComponent());
        app.screen = 2;
        app.cellX = 3;
        app.cellY = 1;
        // The three-byte blob checks that a byte-array field survives storage, which the length
        // check below confirms.
        app.mBLOB = new byte[]{1, 2, 3};
        // saveBindingId must give the app a stored id, checked as a positive number below.
        DbHelper.AppDatabase.saveBindingId(app);
        assertTrue(app.id > 0);

        AppInfo read = DbHelper.AppDatabase.selector(AppInfo.class)
                .where("packageName", "=", "org.example.mail").findFirst();
        assertNotNull(read);
        assertEquals("Mail", read.appName);
        assertEquals("org.example.mail.Inbox", read.className);
        assertEquals(2, read.screen);
        assertEquals(3, read.cellX);
        assertEquals(3, read.mBLOB.length);
        // initIntent is called on the read-back copy before its componentName is compared with the
        // original.
        read.initIntent();
        assertEquals(app.componentName, read.componentName);
    }

    @Test
    public void backupRestoreAndCloneKeepItemsApart() throws Exception {
        AppInfo app = new AppInfo();
        app.appName = "Zebra";
        app.screen = 1;
        app.cellX = 2;
        // backup records screen 1 and cellX 2. The later changes to 4 and 0 are undone by restore.
        app.backup();
        assertTrue(app.isBack);
        app.screen = 4;
        app.cellX = 0;
        app.restore();
        assertEquals(1, app.screen);
        assertEquals(2, app.cellX);

        // initT9Data runs before clone so the copy carries sort letters, "Z" from "Zebra", and
        // match keywords.
        app.initT9Data();
        AppInfo copy = app.clone();
        // Changing the copy's cellX to 3 must leave the original at 2.
        copy.cellX = 3;
        assertEquals(2, app.cellX);
        assertEquals("Z", copy.getSortLetters());
        // The keyword lists must be different instances, so the two items do not share match data.
        assertNotSame(app.getMatchKeywords(), copy.getMatchKeywords());
        assertFalse(copy.isWidget());
    }
}
