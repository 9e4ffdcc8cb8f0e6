/*
 * Runs the launcher under Robolectric with test apps installed, then drives the app drawer through
 * taps, menu codes passed to handleItemAction, key events and dialogs. It checks drawer labels,
 * pages, stored prefs and database rows. Each test installs its apps before Scene.start, and keeps
 * the running launcher in host so tearDown can stop it even after a failed assertion. The
 * hidden-apps test stops one host and starts another on the same storage to see what survives the
 * restart.
 */
package com.free.launcher3d.workspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.EditText;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.free.launcher3d.LauncherGlScreen;
import com.free.launcher3d.LauncherModel;
import com.free.launcher3d.LauncherPrefs;
import com.free.launcher3d.R;
import com.free.launcher3d.allapp.SideBar;
import com.free.launcher3d.bean.AppInfo;
import com.free.launcher3d.host.LauncherHost;
import com.free.launcher3d.utils.AppClassLoader;
import com.free.launcher3d.utils.DbHelper;
import com.free.launcher3d.utils.IconCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app drawer with its sort orders and side bar, T9 search, hidden apps and category
 * folders, from the running home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    private LauncherHost host;

    @Before
    public void setUp() throws Exception {
        // Reset runs both here and after each test, so no test begins with scene state another
        // test left behind.
        Scene.reset();
    }

    @After
    public void tearDown() throws Exception {
        // Only the category test sets this property; clearing it keeps later tests from loading
        // that test's temporary class file.
        System.clearProperty(AppClassLoader.APP_CLASS_FILE_PROPERTY);
        if (host != null) {
            host.stop();
        }
        Scene.reset();
    }

    /** Mail, Camera and 笔记 (pinyin "biji"), installed in that order. */
    private static void installApps() throws InterruptedException {
        LauncherHost.installApp("org.example.mail", "org.example.mail.Inbox", "Mail");
        // The pauses separate the installs in time, so an order that follows installation (menu
        // code 13 gives Mail, Camera, 笔记) has no ties among these three.
        Thread.sleep(5);
        LauncherHost.installApp("org.example.camera", "org.example.camera.Shoot", "Camera");
        Thread.sleep(5);
        LauncherHost.installApp("org.example.notes", "org.example.notes.Notes", "笔记");
    }

    /** Twenty apps whose labels start with A, and Zebra, which then sorts onto the second page. */
    private static void installSecondPage() {
        for (int i = 0; i < 20; i++) {
            // %02d pads the index to two digits, giving App00 to App19, so text order matches
            // numeric order and App00, App01 lead the drawer.
            LauncherHost.installApp("org.example.a" + i, "org.example.a" + i + ".Main", String.format("App%02d", i));
        }
        LauncherHost.installApp("org.example.zebra", "org.example.zebra.Main", "Zebra");
    }

    private static List<String> only(List<String> labels, String... kept) {
        // Works on a copy so the caller's list is untouched; retainAll keeps list order, so
        // only([App00, 笔记, Camera, Mail], "Mail", "Camera") gives [Camera, Mail].
        List<String> result = new ArrayList<>(labels);
        result.retainAll(Arrays.asList(kept));
        return result;
    }

    /** Menu codes 12, 13, 14 and 24: the drawer lists every app in each chosen order. */
    @Test
    public void drawerListsEveryAppInEachChosenOrder() throws Exception {
        installApps();
        installSecondPage();
        host = Scene.start();
        LauncherGlScreen screen = host.launcher.getWorkspace();
        DrawerPanel drawer = Scene.openDrawer(host);

        List<String> labels = Scene.labels(drawer);
        assertEquals(25, labels.size());
        assertEquals(Arrays.asList("App00", "App01"), labels.subList(0, 2));
        // 笔记 sorts by its pinyin biji, under B, so it comes before Camera in the default order;
        // Zebra, last, is the app pushed onto page 1.
        assertEquals(Arrays.asList("笔记", "Camera", "Mail", "Zebra"), only(labels, "Mail", "Camera", "笔记", "Zebra"));
        // Each shows its app's own icon, not the stand-in for an icon that failed to load.
        Drawable failed = IconCache.getInstance().loadPathDrawable("ic_launcher.png");
        // Polls through runUntil because an icon may still be null on early frames; it passes once
        // every icon on every page holds a drawable other than the fallback.
        assertTrue(host.runUntil(() -> {
            for (int p = 0; p < drawer.getChildCount(); p++) {
                for (Actor icon : ((CellLayout) drawer.getChild(p)).getChildren()) {
                    Drawable loaded = ((AppIconWidget) icon).iconDrawable;
                    if (loaded == null || loaded == failed) {
                        return false;
                    }
                }
            }
            return true;
        }));

        // The A-Z side bar shows with the letter order and scrolls the drawer to a letter. Letter i
        // is drawn i rows down from one row above the bar's top.
        assertTrue(screen.searchBar.isVisible());
        int z = Arrays.asList(SideBar.letters).indexOf("Z");
        // With n letters the row height is h/n, and the centre of letter z's row sits (n - z +
        // 0.5) rows above the bar's bottom; z = 0 gives half a row above the top.
        Vector2 letter = Scene.screen(host, screen.searchBar, screen.searchBar.getWidth() / 2,
                screen.searchBar.getHeight() * (SideBar.letters.length - z + 0.5f) / SideBar.letters.length);
        // The touch goes straight to the stage as a down and an up at that point; Zebra is the
        // only Z app and sits on page 1, so the drawer must scroll there.
        Scene.stage(host).touchDown((int) letter.x, (int) letter.y, 0, 0);
        Scene.stage(host).touchUp((int) letter.x, (int) letter.y, 0, 0);
        assertTrue(host.runUntil(() -> drawer.getCurrentPage() == 1));

        // Gives Mail two launches and Camera one, made last; under menu code 14 Camera then leads,
        // then Mail, then 笔记, which was never tapped.
        Scene.tap(host, Scene.find(drawer, "Mail"));
        Scene.tap(host, Scene.find(drawer, "Mail"));
        Scene.tap(host, Scene.find(drawer, "Camera"));

        // Each pair is a menu code and the value it must store under Setting_drawer_sequence, e.g.
        // code 12 stores 1.
        int[][] orders = {{12, 1}, {13, 0}, {14, 2}, {24, 3}};
        List<List<String>> seen = new ArrayList<>();
        for (int[] order : orders) {
            screen.handleItemAction(null, order[0]);
            host.frames(2);
            assertEquals(order[1], LauncherPrefs.getPrefs(host.launcher).getInt("Setting_drawer_sequence", -1));
            assertEquals(25, Scene.labels(drawer).size());
            assertEquals(order[0] == 24, screen.searchBar.isVisible());
            // Keeps just Mail, Camera and 笔记, whose launches differ, so each entry of seen is one
            // order's ranking of them.
            seen.add(only(Scene.labels(drawer), "Mail", "Camera", "笔记"));
        }
        assertEquals(Arrays.asList(
                Arrays.asList("笔记", "Camera", "Mail"),
                Arrays.asList("Mail", "Camera", "笔记"),
                Arrays.asList("Camera", "Mail", "笔记"),
                Arrays.asList("笔记", "Camera", "Mail")), seen);
    }

    /** T9 digits narrow the results to the matching labels; a result shows its drawer page (27). */
    @Test
    public void t9DigitsNarrowTheResultsAndAResultScrollsTheDrawerToIt() throws Exception {
        installApps();
        installSecondPage();
        host = Scene.start();
        LauncherGlScreen screen = host.launcher.getWorkspace();
        DrawerPanel drawer = Scene.openDrawer(host);
        Scene.tap(host, drawer.searchButton);
        assertTrue(screen.isSearchPanelVisible());
        T9Keypad keypad = Scene.find(screen.getRootGroup(), T9Keypad.class);
        assertEquals(25, Scene.labels(keypad.resultList).size());

        // On the phone keypad 2-4-5 spells b-i-j at the start of biji and a-i-l inside Mail, so a
        // match need not begin the label; Camera and Zebra fall out.
        for (Actor key : new Actor[]{keypad.key2, keypad.key4, keypad.key5}) {
            Scene.tap(host, key);
        }
        assertEquals(Arrays.asList("笔记", "Mail"), Scene.labels(keypad.resultList));

        // Three deletes clear the three digits, then 9-3-2 spells z-e-b, which only Zebra matches.
        for (Actor key : new Actor[]{keypad.deleteKey, keypad.deleteKey, keypad.deleteKey, keypad.key9, keypad.key3, keypad.key2}) {
            Scene.tap(host, key);
        }
        assertEquals(Arrays.asList("Zebra"), Scene.labels(keypad.resultList));

        // Code 27 on a result closes the search panel and turns the drawer to the page holding
        // that app.
        screen.handleItemAction(Scene.find(keypad.resultList, "Zebra"), 27);
        assertTrue(host.runUntil(() -> drawer.getCurrentPage() == 1 && !screen.isSearchPanelVisible()));
        assertNotNull(Scene.find((CellLayout) drawer.getChild(1), "Zebra"));
    }

    /** Apps hidden behind a password leave drawer and home; a wrong password is refused. */
    @Test
    public void hiddenAppsLeaveDrawerAndHomeBehindAPassword() throws Exception {
        installApps();
        host = Scene.start();
        LauncherGlScreen screen = host.launcher.getWorkspace();
        Scene.openDrawer(host);
        // Code 15 on a drawer icon places that app on the home screen, so its later absence there
        // comes from hiding.
        screen.handleItemAction(Scene.find(screen.getDrawer(), "Mail"), 15);
        host.frames(2);
        assertNotNull(Scene.find(host.workspace(), "Mail"));

        // Code 11 opens the hidden-apps password dialog; with no password saved it asks for one
        // twice.
        screen.handleItemAction(null, 11);
        host.frames(2);
        Dialog setPassword = ShadowDialog.getLatestDialog();
        ((EditText) setPassword.findViewById(R.id.edt_pswd)).setText("1234");
        ((EditText) setPassword.findViewById(R.id.edt_pswd2)).setText("4321");
        setPassword.findViewById(R.id.btn_ok).performClick();
        // Entries that differ are refused and the dialog stays open; the matching second entry
        // below closes it.
        assertTrue(setPassword.isShowing());
        ((EditText) setPassword.findViewById(R.id.edt_pswd2)).setText("1234");
        setPassword.findViewById(R.id.btn_ok).performClick();
        assertFalse(setPassword.isShowing());
        choose(screen, "Mail");
        assertEquals(1, DbHelper.AppDatabase.selector(com.free.launcher3d.bean.HideBean.class).count());

        // saveHiddenApps restarts the launcher: a new one starts on the same storage.
        host.stop();
        host = Scene.start();
        screen = host.launcher.getWorkspace();
        assertNull(Scene.find(host.workspace(), "Mail"));
        assertEquals(Arrays.asList("笔记", "Camera"), only(Scene.labels(Scene.openDrawer(host)), "Mail", "Camera", "笔记"));

        // With a password now saved the dialog checks one field; a wrong entry shows the error
        // toast and keeps the dialog open.
        screen.handleItemAction(null, 11);
        host.frames(2);
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.edt_pswd)).setText("0000");
        password.findViewById(R.id.btn_ok).performClick();
        assertTrue(password.isShowing());
        assertEquals(host.launcher.getString(R.string.setting_apk_hide_input_pswd_error), ShadowToast.getTextOfLatestToast());
        ((EditText) password.findViewById(R.id.edt_pswd)).setText("1234");
        password.findViewById(R.id.btn_ok).performClick();
        assertFalse(password.isShowing());
        // Choosing Mail again toggles it back, deleting its HideBean row, and it returns to the
        // drawer once the drawer is reopened.
        choose(screen, "Mail");
        assertEquals(0, DbHelper.AppDatabase.selector(com.free.launcher3d.bean.HideBean.class).count());
        Scene.closeDrawer(host);
        assertNotNull(Scene.find(Scene.openDrawer(host), "Mail"));
    }

    /** Taps the app in the hidden-apps panel, which toggles it, then closes the panel with Back. */
    private void choose(LauncherGlScreen screen, String label) {
        // Waits for the selection panel to join the root group, then lets 350 ms of host time pass
        // before tapping into it.
        assertTrue(host.runUntil(() -> Scene.find(screen.getRootGroup(), AppSelectionPanel.class) != null));
        Scene.wait(host, 350);
        AppSelectionPanel panel = Scene.find(screen.getRootGroup(), AppSelectionPanel.class);
        Scene.tap(host, Scene.find(panel, label));
        // Back goes through the launcher's onKeyDown as on a device; the wait below holds until
        // the panel is detached, so the caller sees it gone.
        host.launcher.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(host.runUntil(() -> panel.getParent() == null));
    }

    /** Two apps whose labels start with no letter sort as equals, as a sort's comparator must. */
    @Test
    public void appsWithoutALetterSortAsEquals() {
        AppInfo digits = new AppInfo();
        digits.setSortLetters("#");
        AppInfo symbols = new AppInfo();
        symbols.setSortLetters("#");
        // Equal keys must compare as 0, or sorts such as Collections.sort may throw for breaking
        // the comparator contract.
        assertEquals(0, LauncherModel.sortLetterComparator.compare(digits, symbols));
    }

    /** The category folders fill with the apps of their category, from the category file. */
    @Test
    public void categoryFoldersFillWithTheAppsOfTheirCategory() throws Exception {
        File classes = File.createTempFile("appclasses", ".json");
        classes.deleteOnExit();
        // Mail and Camera are installed below; org.example.absent is not, so the tools folder must
        // stay empty.
        Files.write(classes.toPath(), ("[{\"packageName\":\"org.example.mail\",\"classType\":\"communication\"},"
                + "{\"packageName\":\"org.example.camera\",\"classType\":\"photography\"},"
                + "{\"packageName\":\"org.example.absent\",\"classType\":\"tools\"}]").getBytes(StandardCharsets.UTF_8));
        System.setProperty(AppClassLoader.APP_CLASS_FILE_PROPERTY, classes.getPath());
        installApps();
        host = Scene.start();

        FolderIcon social = (FolderIcon) Scene.find(host.workspace(), host.launcher.getString(R.string.appclass_shejiao));
        FolderIcon photo = (FolderIcon) Scene.find(host.workspace(), host.launcher.getString(R.string.appclass_sheying));
        FolderIcon tools = (FolderIcon) Scene.find(host.workspace(), host.launcher.getString(R.string.appclass_gongju));
        // Filling happens over frames, so the test waits for one app in each of the two folders,
        // then 100 ms more before reading the grids.
        assertTrue(host.runUntil(() -> social.apps.size() == 1 && photo.apps.size() == 1));
        Scene.wait(host, 100);
        assertEquals(Arrays.asList("Mail"), Scene.labels(social.folderView.getGrid()));
        assertEquals(Arrays.asList("Camera"), Scene.labels(photo.folderView.getGrid()));
        assertEquals(0, tools.apps.size());
        List<AppInfo> members = DbHelper.AppDatabase.selector(AppInfo.class).where("container", "=", social.getAppInfo().id).findAll();
        assertEquals("org.example.mail", members.get(0).packageName);
        assertFalse(LauncherPrefs.isClassAppNeeded());
    }
}
