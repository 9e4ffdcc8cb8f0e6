/*
 * Exercises the home screen of a started launcher that has a phone app and a notes app installed.
 * Taps go to scene2d actors through the stage as touches, and the results are read back as started
 * intents, toasts, popup entries and killed processes. Each test calls start, which installs both
 * apps, starts the host and waits until the Phone icon has its drawable; the After method stops
 * whatever host was started. Helpers find icons by label across the pages of a PagedGestureView,
 * list drawer labels and popup entries, and pop Robolectric's queue of started activities.
 */
package com.free.launcher3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.free.launcher3d.feedback.FeedBackActivity;
import com.free.launcher3d.host.LauncherHost;
import com.free.launcher3d.paging.PagedGestureView;
import com.free.launcher3d.utils.IconCache;
import com.free.launcher3d.workspace.AppIconWidget;
import com.free.launcher3d.workspace.CellLayout;
import com.free.launcher3d.workspace.RecentAppsWidget;
import com.free.launcher3d.workspace.ResizableWidgetActor;
import com.free.launcher3d.workspace.WallpaperBackground;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home screen from the launcher's start, with a phone app and one other app installed. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * Set by start; it stays null in a test that never starts, and stop checks for that.
     */
    private LauncherHost host;

    private void start() {
        LauncherHost.installApp("com.android.dialer", "com.android.dialer.DialtactsActivity", "Phone");
        LauncherHost.installApp("org.example.notes", "org.example.notes.Notes", "Notes");
        host = LauncherHost.start();
        // Waiting for the drawable as well as the icon makes every test begin with the Phone icon
        // both placed and drawn.
        assertTrue(host.runUntil(() -> icon(host.workspace(), "Phone") != null
                && icon(host.workspace(), "Phone").getIconDrawable() != null));
    }

    @After
    public void stop() {
        if (host != null) {
            host.stop();
        }
    }

    @Test
    public void installedAppsShowAsIconsOnPagesWithTheSeededItems() {
        start();
        List<List<String>> pages = host.pages();
        // Only the page count is exact; containsAll checks that the named items are present, not
        // that nothing else is.
        assertEquals(2, pages.size());
        assertTrue(pages.get(0).containsAll(strings(R.string.launcher_widget_recently_installed,
                R.string.launcher_widget_recently_open, R.string.launcher_widget_theme, R.string.launcher_widget_feedback,
                R.string.launcher_widget_browser, R.string.launcher_widget_all, R.string.appclass_shejiao,
                R.string.appclass_sheying, R.string.appclass_gouwu, R.string.appclass_xinwenzhazhi)));
        assertTrue(pages.get(1).containsAll(strings(R.string.appclass_yule, R.string.appclass_gongju,
                R.string.appclass_shangwubangong, R.string.appclass_meitiyinyue, R.string.appclass_shenghuoyushishang)));
        boolean clock = false;
        // Scans the first page's direct children; the OR keeps the flag set once any
        // ResizableWidgetActor is found.
        for (Actor actor : ((CellLayout) host.workspace().getChild(0)).getChildren()) {
            clock |= actor instanceof ResizableWidgetActor;
        }
        assertTrue(clock);

        // The phone app sits in the dock row with its own icon; the other app is in the drawer's list.
        AppIconWidget phone = icon(host.workspace(), "Phone");
        // Column 0, row 5 is the cell the dock row asserts for Phone.
        assertEquals(0, phone.getAppInfo().cellX);
        assertEquals(5, phone.getAppInfo().cellY);
        AppIconWidget allApps = icon(host.workspace(), host.launcher.getString(R.string.launcher_widget_all));
        assertTrue(host.runUntil(() -> phone.getIconDrawable() != null && allApps.getIconDrawable() != null));
        // Compared by identity with the cached default ic_launcher.png, so the phone must show a
        // drawable other than that default image.
        assertNotSame(IconCache.getInstance().loadPathDrawable("ic_launcher.png"), phone.getIconDrawable());
        // icon returns null when no page holds the label, which is how an absent home icon is
        // checked.
        assertNull(icon(host.workspace(), "Notes"));
        assertTrue(host.launcher.getAppList().stream().anyMatch(app -> "Notes".equals(app.appName)));

        // The wallpaper image behind the pages finishes loading.
        assertTrue(host.runUntil(() -> WallpaperBackground.getTexture() != null));
    }

    @Test
    public void tappingAnAppIconStartsTheAppAndCountsTheLaunch() {
        start();
        AppIconWidget phone = icon(host.workspace(), "Phone");
        tap(phone);
        assertEquals(new ComponentName("com.android.dialer", "com.android.dialer.DialtactsActivity"),
                nextStarted().getComponent());
        // One tap gives a usage count of 1 for the phone's intent in the intent handler.
        assertEquals(1, host.launcher.getIntentHandler().getUsageCount(phone.getAppInfo().intent));

        // "Recently opened" lists the most used app first: Phone before Notes, which sorts first by name.
        tap(icon(host.workspace(), host.launcher.getString(R.string.launcher_widget_recently_open)));
        // The popup may list nothing in its first frames, so the test waits for an entry before
        // reading the order.
        assertTrue(host.runUntil(() -> !popupApps().isEmpty()));
        assertEquals("Phone", popupApps().get(0));
    }

    @Test
    public void anAppThatCannotBeStartedShowsActivityNotFound() {
        start();
        // With checkActivities on, Robolectric refuses an intent that resolves to no activity, so
        // once the dialer package is removed the tap's start fails instead of being recorded.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(host.launcher.getPackageManager()).removePackage("com.android.dialer");
        tap(icon(host.workspace(), "Phone"));
        // No start is recorded, and the launcher's activity_not_found text is the latest toast.
        assertNull(nextStarted());
        assertEquals(host.launcher.getString(R.string.activity_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fakeIconsStartWhatTheyName() {
        start();
        // Storage is granted up front so these icons start their targets directly;
        // permissionRequestsReachTheSystem covers the theme icon without the grant.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        tap(icon(host.workspace(), host.launcher.getString(R.string.launcher_widget_feedback)));
        assertEquals(FeedBackActivity.class.getName(), nextStarted().getComponent().getClassName());
        tap(icon(host.workspace(), host.launcher.getString(R.string.launcher_widget_browser)));
        // The browser icon is checked by the browser category of its intent rather than by a named
        // component.
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_APP_BROWSER));
        tap(icon(host.workspace(), host.launcher.getString(R.string.launcher_widget_theme)));
        assertEquals(WallpaperActivity.class.getName(), nextStarted().getComponent().getClassName());
        tap(icon(host.workspace(), host.launcher.getString(R.string.launcher_widget_recently_installed)));
        // Recently installed opens a popup that must list both installed apps.
        assertTrue(host.runUntil(() -> popupApps().containsAll(Arrays.asList("Phone", "Notes"))));
    }

    @Test
    public void backAndHomeCloseWhatIsOpen() {
        start();
        openDrawer();
        assertTrue(labels(host.launcher.getWorkspace().getDrawer()).contains("Notes"));
        // onKeyDown returns true when Back is consumed; the drawer then closes over later frames.
        assertTrue(host.launcher.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(host.runUntil(() -> !host.launcher.getWorkspace().isDrawerVisible()));
        // Back on the bare home screen is taken too: the launcher never finishes.
        assertTrue(host.launcher.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(host.launcher.isFinishing());

        // Home from another page goes to the first.
        host.workspace().scrollToPage(1);
        // scrollToPage animates, so the test polls until page 1 is current before sending Home.
        assertTrue(host.runUntil(() -> host.workspace().getCurrentPage() == 1));
        assertTrue(host.launcher.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));
        // The return to page 0 counts as done only when the scroller has also finished.
        assertTrue(host.runUntil(() -> host.workspace().getCurrentPage() == 0 && host.workspace().getScroller().isFinished()));

        // Home pressed while the launcher is in front arrives as a new intent and closes the drawer.
        openDrawer();
        // A MAIN intent with the HOME category delivered through newIntent is what Home does while
        // the launcher is already in front.
        host.controller.newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        assertTrue(host.runUntil(() -> !host.launcher.getWorkspace().isDrawerVisible()));
    }

    @Test
    public void packagesInstalledOrRemovedAfterStartAppearOrDisappear() {
        start();
        // The package is taken out of the package manager before the broadcast, so the launcher's
        // reload no longer finds it; the wait covers both the home icon and the app list entry.
        shadowOf(host.launcher.getPackageManager()).removePackage("com.android.dialer");
        host.launcher.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.android.dialer")));
        assertTrue(host.runUntil(() -> icon(host.workspace(), "Phone") == null
                && host.launcher.getAppList().stream().noneMatch(app -> "Phone".equals(app.appName))));

        LauncherHost.installApp("org.example.mail", "org.example.mail.Inbox", "Mail");
        // After the added broadcast, Mail must appear among the drawer's labels while the removed
        // Phone stays out of them.
        host.launcher.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.mail")));
        assertTrue(host.runUntil(() -> labels(host.launcher.getWorkspace().getDrawer()).contains("Mail")));
        assertFalse(labels(host.launcher.getWorkspace().getDrawer()).contains("Phone"));
    }

    @Test
    public void packageChangesAndRestartsWhileAwayWaitForTheReturn() {
        start();
        // Install, broadcast and a main-looper idle all happen while the launcher is in the
        // background; Mail must then be in the drawer once the test is back.
        host.background(() -> {
            LauncherHost.installApp("org.example.mail", "org.example.mail.Inbox", "Mail");
            host.launcher.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.mail")));
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        assertTrue(host.runUntil(() -> labels(host.launcher.getWorkspace().getDrawer()).contains("Mail")));

        // A reboot intent received while in the background must not end the process inside the
        // block; the kill is checked only after the return.
        host.background(() -> {
            host.controller.newIntent(new Intent(Intent.ACTION_MAIN).putExtra("args", "reboot"));
            assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        });
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void rebootAndThemeIntentsRestartTheLauncher() {
        start();
        // argsEx carries a comma list that is saved under LauncherSettingChageTheme, and the
        // launcher_theme_default flag is cleared; the process is killed only after frames have
        // run, here 32.
        host.controller.newIntent(new Intent(Intent.ACTION_MAIN).putExtra("argsEx", "theme,icons,wallpaper"));
        assertEquals("theme,icons,wallpaper", LauncherPrefs.getPrefs(host.launcher).getString("LauncherSettingChageTheme", null));
        assertFalse(LauncherPrefs.getPrefs(host.launcher).getBoolean("launcher_theme_default", true));
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        host.frames(32);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        // Clearing the killed-process record lets the reboot's kill be seen on its own; reboot
        // kills at once, with no frames.
        ShadowProcess.clearKilledProcesses();
        host.controller.newIntent(new Intent(Intent.ACTION_MAIN).putExtra("args", "reboot"));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void permissionRequestsReachTheSystem() {
        start();
        tap(icon(host.workspace(), host.launcher.getString(R.string.launcher_widget_theme)));
        // With storage not granted in this test, the theme icon asks for permissions, and the
        // request must include WRITE_EXTERNAL_STORAGE.
        assertNotNull(shadowOf(host.launcher).getLastRequestedPermission());
        assertTrue(Arrays.asList(shadowOf(host.launcher).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // Nothing is opened before the answer.
        Intent next = nextStarted();
        // Passes when nothing was started or when whatever was started is not the wallpaper
        // screen.
        assertTrue(next == null || next.getComponent() == null
                || !WallpaperActivity.class.getName().equals(next.getComponent().getClassName()));
    }

    /** Taps "All apps" and waits until the drawer has come in and the pages have gone. */
    private void openDrawer() {
        tap(icon(host.workspace(), host.launcher.getString(R.string.launcher_widget_all)));
        // Alpha 1 means the drawer has fully faded in, and the hidden workspace means the pages
        // are gone, so later taps do not land mid-transition.
        assertTrue(host.runUntil(() -> host.launcher.getWorkspace().isDrawerVisible()
                && host.launcher.getWorkspace().getDrawer().getColor().a == 1f && !host.workspace().isVisible()));
    }

    /**
     * Resolves resource ids to strings in argument order for the containsAll checks against page
     * labels.
     */
    private List<String> strings(int... ids) {
        List<String> list = new ArrayList<>();
        for (int id : ids) {
            list.add(host.launcher.getString(id));
        }
        return list;
    }

    /** Taps the actor as a finger would: down and up at its centre, through the stage. */
    private void tap(Actor actor) {
        // The actor's centre goes from local to stage coordinates and then to screen coordinates,
        // because Stage.touchDown takes screen coordinates and converts them back itself.
        Stage stage = host.launcher.getWorkspace().getStage2();
        Vector2 at = stage.stageToScreenCoordinates(
                actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
        stage.touchDown((int) at.x, (int) at.y, 0, 0);
        stage.touchUp((int) at.x, (int) at.y, 0, 0);
        // Two frames let the stage's listeners act on the tap before the caller checks the result.
        host.frames(2);
    }

    /**
     * Pops the oldest start Robolectric recorded, or returns null when none is left, so each call
     * consumes one start.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Scans each page's direct children in page order and returns the first AppIconWidget whose
     * app name equals the label, skipping icons without app info; it returns null when none
     * matches.
     */
    private static AppIconWidget icon(PagedGestureView view, String label) {
        for (int p = 0; p < view.getChildCount(); p++) {
            for (Actor actor : ((Group) view.getChild(p)).getChildren()) {
                if (actor instanceof AppIconWidget && ((AppIconWidget) actor).getAppInfo() != null
                        && label.equals(((AppIconWidget) actor).getAppInfo().appName)) {
                    return (AppIconWidget) actor;
                }
            }
        }
        return null;
    }

    /**
     * Collects the app names of all icons on all pages, in page order and then child order,
     * skipping icons without app info.
     */
    private static List<String> labels(PagedGestureView view) {
        List<String> labels = new ArrayList<>();
        for (int p = 0; p < view.getChildCount(); p++) {
            for (Actor actor : ((Group) view.getChild(p)).getChildren()) {
                if (actor instanceof AppIconWidget && ((AppIconWidget) actor).getAppInfo() != null) {
                    labels.add(((AppIconWidget) actor).getAppInfo().appName);
                }
            }
        }
        return labels;
    }

    /** The apps listed by the visible recently installed / opened popup, in its order. */
    private List<String> popupApps() {
        // Only visible RecentAppsWidget children of the root group count, so a hidden popup adds
        // nothing; their AppIconWidget children give the order.
        List<String> apps = new ArrayList<>();
        for (Actor actor : host.launcher.getWorkspace().getRootGroup().getChildren()) {
            if (actor instanceof RecentAppsWidget && actor.isVisible()) {
                for (Actor item : ((Group) actor).getChildren()) {
                    if (item instanceof AppIconWidget) {
                        apps.add(((AppIconWidget) item).getAppInfo().appName);
                    }
                }
            }
        }
        return apps;
    }
}
