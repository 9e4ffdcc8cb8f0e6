/*
 * Checks that the application Robolectric creates is both LauncherApplication's instance and
 * xUtils' app, and that a database opened from a default DaoConfig is open before it is closed
 * again.
 */
package com.free.launcher3d;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xutils.DbManager;
import org.xutils.x;

@RunWith(RobolectricTestRunner.class)
public class LauncherApplicationTest {

    @Test
    public void applicationStartsAndOpensTheDatabase() throws Exception {
        LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();
        assertSame(app, LauncherApplication.getInstance());
        assertSame(app, x.app());

        DbManager db = x.getDb(new DbManager.DaoConfig());
        assertTrue(db.getDatabase().isOpen());
        db.close();
    }
}
