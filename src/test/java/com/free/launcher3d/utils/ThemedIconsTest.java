/*
 * Checks that IconRenderer.loadIcon yields a bitmap for an installed app found in the drawer and
 * for a home-screen item that has its own icon among the assets. item searches every page of a
 * DragWorkspace for the first AppIconWidget with a matching app name and returns its AppInfo, or
 * null.
 */
package com.free.launcher3d.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.free.launcher3d.bean.AppInfo;
import com.free.launcher3d.host.LauncherHost;
import com.free.launcher3d.workspace.AppIconWidget;
import com.free.launcher3d.workspace.DragWorkspace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The icons the home screen and the drawer load for their items. */
@RunWith(RobolectricTestRunner.class)
public class ThemedIconsTest {

    /**
     * Pages are walked in index order and each page's children in order; the first match is
     * returned.
     */
    static AppInfo item(DragWorkspace pages, String label) {
        for (int p = 0; p < pages.getChildCount(); p++) {
            for (Actor a : pages.getPageChild(p).getChildren()) {
                if (a instanceof AppIconWidget && label.equals(((AppIconWidget) a).getAppInfo().appName)) {
                    return ((AppIconWidget) a).getAppInfo();
                }
            }
        }
        return null;
    }

    @Test
    public void installedAppsAndHomeScreenItemsGetTheirIcons() {
        // Installed before start, so the app is part of what the drawer loads.
        LauncherHost.installApp("org.example.mail", "org.example.mail.Inbox", "Mail");
        LauncherHost host = LauncherHost.start();
        host.runUntil(() -> !host.pages().isEmpty() && host.pages().get(0).contains("Feedback"));
        // Navigating and then stepping 30 frames gives the drawer time to fill before item()
        // searches it.
        host.launcher.getWorkspace().navigate(1);
        host.frames(30);

        // An installed app: its own icon, drawn at the icon size.
        AppInfo mail = item(host.launcher.getWorkspace().getDrawer(), "Mail");
        Bitmap icon = new IconRenderer().loadIcon(host.launcher, mail);
        assertNotNull(icon);
        // The bitmap width must equal getIconSize truncated to an int.
        assertEquals((int) IconRenderer.getIconSize(), icon.getWidth());
        // A home-screen item with an icon of its own among the assets.
        assertNotNull(new IconRenderer().loadIcon(host.launcher, item(host.workspace(), "Feedback")));
        host.stop();
    }
}
