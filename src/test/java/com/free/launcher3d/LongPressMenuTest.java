/*
 * Checks the long-press menu shown over the libGDX view. A press on a home icon, on a drawer icon
 * or on an empty spot of a drawer page each fills MenuPopWindows with its own rows. The menu's
 * anchor field holds the pressed icon, or null for the background. The static helpers read the
 * menu's content view as rows whose last child is the label, and clicking a row is how an item
 * runs its action. Each test starts from freshInstall.
 */
package com.free.launcher3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.free.launcher3d.host.LauncherHost;
import com.free.launcher3d.popwindows.MenuPopWindows;
import com.free.launcher3d.utils.DbHelper;
import com.free.launcher3d.workspace.AppIconWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The long-press menu over the GL view, for the place pressed; an item runs its action. */
@RunWith(RobolectricTestRunner.class)
public class LongPressMenuTest {

    /**
     * The database is a static of the process, so it outlives the earlier tests' runs while the
     * preferences start afresh; a fresh install has both empty.
     */
    @Before
    public void freshInstall() throws Exception {
        // Runs before each test, so each start seeds the pages anew and Browser is on the first
        // page again.
        LauncherHost.freshInstall();
    }

    @Test
    public void iconLongPressShowsItsMenuAndRemoveTakesTheIconAway() {
        LauncherHost host = LauncherHost.start();
        // Waits until seeding has put Browser on the first page before looking it up.
        host.runUntil(() -> !host.pages().isEmpty() && host.pages().get(0).contains("Browser"));
        Actor browser = icon((Group) host.workspace().getChild(0), "Browser");

        // The press lands at the icon's centre, given in the actor's own coordinates.
        host.longPress(browser, browser.getWidth() / 2, browser.getHeight() / 2);

        MenuPopWindows menu = host.launcher.menuPopWindows;
        assertTrue(menu.isShowing());
        assertEquals("Browser", ((AppIconWidget) menu.anchor).getAppInfo().appName);
        // A home-screen icon offers a single row, Remove.
        assertEquals(Arrays.asList("Remove"), labels(menu));

        row(menu, "Remove").performClick();
        // A few frames let the removal reach the pages before the menu and page one are checked.
        host.frames(3);
        assertFalse(menu.isShowing());
        assertFalse(host.pages().get(0).contains("Browser"));
        host.frames(10);
        host.stop();
    }

    @Test
    public void drawerIconAndDrawerBackgroundHaveTheirOwnMenus() {
        LauncherHost.installApp("org.example.mail", "org.example.mail.Inbox", "Mail");
        LauncherHost host = LauncherHost.start();
        host.runUntil(() -> !host.pages().isEmpty() && !host.pages().get(0).isEmpty());
        // navigate(1) brings in the drawer; 20 more frames let its pages lay out before icons are
        // read from the first drawer page.
        host.launcher.getWorkspace().navigate(1);
        host.runUntil(() -> host.launcher.getWorkspace().isDrawerVisible());
        host.frames(20);
        Group drawerPage = (Group) host.launcher.getWorkspace().getDrawer().getChild(0);
        Actor mail = icon(drawerPage, "Mail");
        MenuPopWindows menu = host.launcher.menuPopWindows;

        host.longPress(mail, mail.getWidth() / 2, mail.getHeight() / 2);
        assertEquals("Mail", ((AppIconWidget) menu.anchor).getAppInfo().appName);
        assertEquals(Arrays.asList("Add to home screen", "Change icon", "App info", "Uninstall"), labels(menu));
        row(menu, "App info").performClick();
        host.frames(3);
        Intent info = shadowOf(host.launcher).getNextStartedActivity();
        // App info opens the system details screen with the app's package as a package: URI.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals("package:org.example.mail", info.getDataString());

        // an empty spot of the drawer page
        host.longPress(drawerPage, drawerPage.getWidth() / 2, drawerPage.getHeight() / 3);
        assertTrue(menu.isShowing());
        assertNull(menu.anchor);
        assertEquals(Arrays.asList("Sort by usage", "Sort by install time", "Sort by name", "Sort A-Z with side bar",
                "Hidden apps", "App drawer grid", "Icon size", "Launcher settings", "System settings"), labels(menu));
        row(menu, "System settings").performClick();
        host.frames(3);
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(host.launcher).getNextStartedActivity().getAction());
        host.stop();
    }

    /**
     * Returns the first direct child icon with the label. It fails the test when there is none
     * rather than returning null, and it expects every icon to have app info.
     */
    static Actor icon(Group page, String label) {
        for (Actor actor : page.getChildren()) {
            if (actor instanceof AppIconWidget && label.equals(((AppIconWidget) actor).getAppInfo().appName)) {
                return actor;
            }
        }
        throw new AssertionError("no icon " + label);
    }

    /** The menu's rows, each an icon and a label. */
    static List<String> labels(MenuPopWindows menu) {
        List<String> labels = new ArrayList<>();
        ViewGroup rows = (ViewGroup) menu.getContentView();
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            // The label is each row's last child, placed after the icon.
            labels.add(((TextView) row.getChildAt(row.getChildCount() - 1)).getText().toString());
        }
        return labels;
    }

    static ViewGroup row(MenuPopWindows menu, String label) {
        ViewGroup rows = (ViewGroup) menu.getContentView();
        // Rows and labels share indices, so the label's position picks its row.
        return (ViewGroup) rows.getChildAt(labels(menu).indexOf(label));
    }
}
