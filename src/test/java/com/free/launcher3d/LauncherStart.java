package com.free.launcher3d;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the program under Robolectric, its host here, the way the host does: the application
 * first. Run by the README's start command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherStart {

    @Test
    public void start() {
        LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();
        System.out.println("Started " + app.getClass().getName() + " ("
                + app.getPackageName() + "), database dir " + app.getDatabasePath("x").getParent());
    }
}
