package com.free.launcher3d.workspace.a;

import static org.junit.Assert.assertTrue;

import com.free.launcher3d.host.LauncherHost;
import com.free.launcher3d.services.ClockThemeManager;
import com.free.launcher3d.services.IconThemeManager;
import com.free.launcher3d.services.ThemeManager;
import com.free.launcher3d.workspace.HomeWallpaperTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThemeModelTest {

    /** A theme with a 3D icon (icon type 1) and a 3D clock (clock type 1) loads both models and draws them on the home screen. */
    @Test
    public void a3dIconAndClockThemeDrawsItsModels() throws Exception {
        HomeWallpaperTest.pendingTheme(
                "assets/icon/config.xml", "{\"type\":1}", "assets/icon/icon.g3dj", HomeWallpaperTest.MODEL,
                "assets/clock/config.xml", "{\"type\":1,\"isNewClock\":1}", "assets/clock/clock.g3dj", HomeWallpaperTest.MODEL);
        LauncherHost.installApp("org.example.mail", "org.example.mail.Inbox", "Mail");
        LauncherHost host = LauncherHost.start();
        assertTrue(host.runUntil(() -> !host.pages().isEmpty() && !host.pages().get(0).isEmpty()));
        IconThemeManager icons = ThemeManager.getInstance(IconThemeManager.class);
        ClockThemeManager clocks = ThemeManager.getInstance(ClockThemeManager.class);
        assertTrue(host.runUntil(() -> icons.getIconModel() != null && clocks.getClockModel() != null));
        // LauncherGlScreen is to update this asset manager each frame; finishing its queue here
        // stands in for those updates.
        BaseModel3d.assets.finishLoading();
        assertTrue(host.runUntil(() -> icons.getIconModel().instances.size == 1));
        assertTrue(host.runUntil(() -> clocks.getClockModel().instances.size == 1));
        host.stop();
    }
}
