/*
 * Tests replacing an app's icon with one from an icon pack installed as another app.
 * installIconPack builds the pack's resources with aapt and registers the pack in Robolectric's
 * package manager with a pick-icon activity and those resources. Both tests install Mail and the
 * pack before LauncherHost.start, so the launcher's first load already sees them.
 * editIconFromDrawer opens the drawer, finds Mail there and sends menu action 7, which starts
 * EditIconActivity. One test picks the pack's icon straight from the editor and checks it after a
 * restart; the other goes through IconPickerActivity and hands its result back to the editor.
 * removeSavedIcon deletes the saved file afterwards.
 */
package com.free.launcher3d.iconpick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.free.launcher3d.R;
import com.free.launcher3d.bean.AppInfo;
import com.free.launcher3d.host.LauncherHost;
import com.free.launcher3d.services.IconThemeManager;
import com.free.launcher3d.utils.IconRenderer;
import com.free.launcher3d.workspace.AppIconWidget;
import com.free.launcher3d.workspace.DragWorkspace;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

/** Icon editing from the drawer's menu (code 7) with an icon pack installed as another app. */
@RunWith(RobolectricTestRunner.class)
public class IconPickTest {

    /**
     * The pack's package name, which is also its folder under the temporary folder and the prefix
     * of its pick activity's class name.
     */
    static final String PACK = "org.example.icons";
    /** A 4x4 red PNG: the pack's drawable "mail_icon". */
    static final String RED_PNG = "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAYAAACp8Z5+AAAAEklEQVR4nGP4z8DwHxkzkC4AADxAH+HggXe0AAAAAElFTkSuQmCC";

    /**
     * Holds the pack's sources and built package; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * An ADW-format icon pack app: aapt builds its resources (xml/appfilter mapping the Mail app
     * to drawable/mail_icon), and Robolectric's package manager holds it with that resource
     * package and a pick-icon activity.
     */
    void installIconPack() throws Exception {
        // The folder is laid out as aapt expects it: a manifest with the pack's package name, and
        // a res tree with xml/appfilter and drawable/mail_icon.
        File dir = folder.newFolder(PACK);
        write(new File(dir, "AndroidManifest.xml"), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + PACK + "\"/>");
        write(new File(dir, "res/xml/appfilter.xml"), "<resources><item component=\"ComponentInfo{org.example.mail/org.example.mail.Inbox}\" drawable=\"mail_icon\"/></resources>");
        File png = new File(dir, "res/drawable/mail_icon.png");
        png.getParentFile().mkdirs();
        Files.write(png.toPath(), Base64.getDecoder().decode(RED_PNG));
        File apk = new File(dir, "pack.apk");
        // Needs aapt on the PATH and framework resources at that fixed path; -I links against the
        // framework, -F names the output package, and -f lets an existing output be replaced.
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", dir + "/AndroidManifest.xml", "-S", dir + "/res",
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
        // A build error gives a nonzero exit code and stops the test here, before anything is
        // installed.
        assertEquals(0, aapt.waitFor());

        // installApp gives the pack a main launcher activity; the filter added below registers the
        // pick-icon action on that same activity.
        LauncherHost.installApp(PACK, PACK + ".Pick", "Red icons");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(
                new ComponentName(PACK, PACK + ".Pick"), new IntentFilter("org.adw.launcher.icons.ACTION_PICK_ICON"));
        // An AssetManager over the built package becomes the pack's Resources, stored under its
        // package name, so the pack's appfilter and drawable are read from the aapt output.
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        Resources base = RuntimeEnvironment.getApplication().getResources();
        ShadowPackageManager.resources.put(PACK, new Resources(assets, base.getDisplayMetrics(), base.getConfiguration()));
    }

    /** The icon theme's folder outlives the test's application (IconThemeManager.iconDir). */
    @After
    public void removeSavedIcon() {
        // getIconFile takes the app's package name plus ".png", the same name the tests check
        // after saving.
        IconThemeManager.getIconFile("org.example.mail.png").delete();
    }

    /**
     * Creates any missing parent folders first, then writes the text as UTF-8.
     */
    static void write(File f, String s) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), s.getBytes(StandardCharsets.UTF_8));
    }

    /** Opens the drawer, finds the app's icon there and picks "edit icon" (7) from its menu. */
    static ActivityController<EditIconActivity> editIconFromDrawer(LauncherHost host, String label) {
        // A non-empty page 0 marks the end of the first load; navigate(1) then brings up the
        // drawer, and 30 frames give it time to fill.
        host.runUntil(() -> !host.pages().isEmpty() && !host.pages().get(0).isEmpty());
        host.launcher.getWorkspace().navigate(1);
        host.frames(30);
        AppIconWidget icon = null;
        DragWorkspace drawer = host.launcher.getWorkspace().getDrawer();
        // Searches every drawer page; if two icons share the label, the last one found is used.
        for (int p = 0; p < drawer.getChildCount(); p++) {
            for (Actor a : drawer.getPageChild(p).getChildren()) {
                if (a instanceof AppIconWidget && label.equals(((AppIconWidget) a).getAppInfo().appName)) {
                    icon = (AppIconWidget) a;
                }
            }
        }
        assertNotNull(label + " in the drawer", icon);
        // The editor is not started by the shadow itself: its intent is read from the
        // application's shadow and the activity is built from it.
        host.launcher.getWorkspace().handleItemAction(icon, 7);
        host.frames(2);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EditIconActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(EditIconActivity.class, intent).setup();
    }

    /**
     * An AppInfo for Mail as IconRenderer.loadIcon takes it; only these four fields are set, with
     * their values as they stand.
     */
    static AppInfo mail() {
        AppInfo info = new AppInfo();
        info.type = -200;
        info.formWhereLoadIcon = -1;
        info.packageName = "org.example.mail";
        info.className = "org.example.mail.Inbox";
        return info;
    }

    @Test
    public void packIconReplacesTheAppIconAndSurvivesARestart() throws Exception {
        LauncherHost.installApp("org.example.mail", "org.example.mail.Inbox", "Mail");
        installIconPack();
        LauncherHost host = LauncherHost.start();
        ActivityController<EditIconActivity> edit = editIconFromDrawer(host, "Mail");

        RecyclerView packIcons = edit.get().findViewById(R.id.iconRecyclerView);
        RecyclerView packs = edit.get().findViewById(R.id.iconPackRecyclerView);
        // The pack shows up once, and its appfilter's single entry gives exactly one icon; a click
        // on it must save that icon and close the editor.
        assertEquals(1, packs.getAdapter().getItemCount());
        assertEquals(1, packIcons.getAdapter().getItemCount());
        packIcons.getChildAt(0).performClick();

        assertTrue(edit.get().isFinishing());
        assertTrue(IconThemeManager.getIconFile("org.example.mail.png").exists());
        // Stopping and starting again acts as a process restart; only the saved file under the
        // icon theme folder carries the choice over.
        host.stop();

        LauncherHost again = LauncherHost.start();
        // The pack's 4 px drawable, scaled to xhdpi, not the app's own icon composed at icon size.
        Bitmap icon = new IconRenderer().loadIcon(again.launcher, mail());
        // xhdpi has a density of 2.0, so the 4 px drawable comes out at 4 × 2 = 8 px; any other
        // width means the pack's icon was not used.
        assertEquals(8, icon.getWidth());
        again.stop();
    }

    @Test
    public void iconPickedFromThePackPageIsSaved() throws Exception {
        LauncherHost.installApp("org.example.mail", "org.example.mail.Inbox", "Mail");
        installIconPack();
        LauncherHost host = LauncherHost.start();
        ActivityController<EditIconActivity> edit = editIconFromDrawer(host, "Mail");

        RecyclerView packs = edit.get().findViewById(R.id.iconPackRecyclerView);
        // A tap on the pack row starts the picker for a result; Robolectric only records it, so
        // the test builds IconPickerActivity from that request itself.
        packs.getChildAt(0).performClick();
        Intent pick = shadowOf(edit.get()).getNextStartedActivityForResult().intent;
        ActivityController<IconPickerActivity> picker = Robolectric.buildActivity(IconPickerActivity.class, pick).setup();
        RecyclerView categories = picker.get().findViewById(R.id.categoryRecyclerView);
        // Categories load in the background; the single category's second child is its icon grid,
        // which fills later and holds the one icon.
        assertTrue(host.runUntil(() -> categories.getChildCount() == 1));
        RecyclerView grid = (RecyclerView) ((android.view.ViewGroup) categories.getChildAt(0)).getChildAt(1);
        assertTrue(host.runUntil(() -> grid.getChildCount() == 1));
        grid.getChildAt(0).performClick();

        assertTrue(picker.get().isFinishing());
        // The picker returns the drawable's name under "resource"; handing it to the editor with
        // the original request makes the editor save the icon and finish.
        assertEquals("mail_icon", shadowOf(picker.get()).getResultIntent().getStringExtra("resource"));
        shadowOf(edit.get()).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker.get()).getResultIntent());
        assertTrue(edit.get().isFinishing());
        assertTrue(IconThemeManager.getIconFile("org.example.mail.png").exists());
        host.stop();
    }
}
