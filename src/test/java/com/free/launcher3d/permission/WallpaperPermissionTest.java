/*
 * Checks that the themes icon only opens the wallpaper picker once storage permission is granted,
 * driving the launcher inside a Robolectric-hosted session. A first click with nothing granted
 * must request WRITE_EXTERNAL_STORAGE. A refused result must show a failure toast and start
 * nothing. A click after both storage permissions are granted must start WallpaperActivity. Every
 * step reads the same started-activity queue on the application's shadow, and each
 * getNextStartedActivity call takes one intent off it in order.
 */
package com.free.launcher3d.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.free.launcher3d.WallpaperActivity;
import com.free.launcher3d.host.LauncherHost;
import com.free.launcher3d.workspace.AppIconWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The home screen's themes icon opens the wallpaper picker once storage may be read. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperPermissionTest {

    @Test
    public void themesIconAsksForStorageThenOpensThePicker() {
        Application app = RuntimeEnvironment.getApplication();
        LauncherHost host = LauncherHost.start();
        // runUntil keeps stepping the host until the first page's labels include Themes; without
        // it the loop below could find no icon, and themes would stay null at the first click.
        host.runUntil(() -> !host.pages().isEmpty() && host.pages().get(0).contains("Themes"));
        AppIconWidget themes = null;
        // Only page 0 is scanned; if several icons carried the label, the last one found would
        // win.
        for (Actor a : host.workspace().getPageChild(0).getChildren()) {
            if (a instanceof AppIconWidget && "Themes".equals(((AppIconWidget) a).getAppInfo().appName)) {
                themes = (AppIconWidget) a;
            }
        }

        // Refused: the system dialog comes back without the permission.
        themes.onClick();
        host.frames(2);
        assertTrue(Arrays.asList(shadowOf(host.launcher).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // The permission request is recorded as a started activity with the request-permissions
        // action; taking it off the queue here leaves the queue empty for the assertNull after the
        // refusal.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
        // Pausing and resuming the launcher while nothing is granted is how the refused result
        // comes back; the resume path is expected to show the failure toast and start nothing.
        host.whileGlThreadRuns(() -> host.controller.pause().resume());
        assertEquals("Request SD card permission failed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Both read and write are granted, although the request above only had to include write.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        themes.onClick();
        host.frames(2);
        assertEquals(WallpaperActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        host.stop();
    }
}
