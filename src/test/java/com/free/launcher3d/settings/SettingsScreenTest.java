/*
 * Opens the launcher's SettingActivity the way the home screen's menu does, then checks what its
 * preference entries do. The entries covered are the scroll effect and speed, the ripple and icon
 * switches, the version summary, the pro entry's store link and the exit entry. openSettings fires
 * workspace action 9, takes the started intent from the application's shadow and builds the
 * activity from that intent. fragment looks up the preference fragment by its tag, and find walks
 * a view tree for the first view of a given type. Each test starts its own LauncherHost and stops
 * it at the end.
 */
package com.free.launcher3d.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;
import android.preference.CheckBoxPreference;
import android.preference.DialogPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.free.launcher3d.host.LauncherHost;
import com.free.launcher3d.utils.IconRenderer;
import com.free.launcher3d.workspace.DragWorkspace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The settings screen the home screen's menu opens (action 9), and its entries. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    /**
     * Package id the pro entry builds its market link from; the store test compares the link
     * against it character for character.
     */
    static final String PRO = "com.phone.launcher.android_live_HD_wallpaper_efficiency_customize_apsu_pro";

    static ActivityController<SettingActivity> openSettings(LauncherHost host) {
        // A null item with action 9 is the menu's settings action; two frames let it start the
        // activity before the queue is read.
        host.launcher.getWorkspace().handleItemAction(null, 9);
        host.frames(2);
        // Taking the intent off the queue here means that any later getNextStartedActivity in a
        // test sees only what the settings screen itself starts.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Checking the component first makes a wrong action fail here, rather than as a cast or
        // null error later.
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, so the preference fragment exists when fragment()
        // looks it up.
        return Robolectric.buildActivity(SettingActivity.class, intent).setup();
    }

    static PreferenceFragment fragment(ActivityController<SettingActivity> settings) {
        // The tag must match the one SettingActivity adds the fragment with; otherwise this
        // returns null and the first findPreference throws.
        return (PreferenceFragment) settings.get().getFragmentManager().findFragmentByTag("SettingFragment");
    }

    /**
     * Pre-order depth-first search: the view itself is tested first, then each child in index
     * order, and null comes back if nothing matches. For a view that is not a ViewGroup, the loop
     * condition fails at once.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void scrollAndWallpaperSettingsReachTheHomeScreenOnReturn() {
        LauncherHost host = LauncherHost.start();
        ActivityController<SettingActivity> settings = openSettings(host);
        PreferenceFragment f = fragment(settings);

        ((ListPreference) f.findPreference("setting_desk_scroll_effect_key")).setValue("10008");
        DialogPreference speed = (DialogPreference) f.findPreference("setting_desk_scroll_speed_key");
        // performClick is what creates the dialog; getDialog would return null before it.
        speed.performClick(f.getPreferenceScreen());
        // The seek bar lives inside the dialog's decor view; progress 40 is what speedPercent must
        // hold after returning to the home screen.
        find(speed.getDialog().getWindow().getDecorView(), SeekBar.class).setProgress(40);
        speed.getDialog().dismiss();
        f.findPreference("setting_desk_ripple_enable_key").performClick(f.getPreferenceScreen());
        CheckBoxPreference iconEnable = (CheckBoxPreference) f.findPreference("setting_desk_icon_enable_key");
        // The icon entry depends on the icon-enable checkbox: it is disabled while the box is
        // unchecked and enabled once a click checks it.
        assertFalse(f.findPreference("setting_desk_icon_key").isEnabled());
        iconEnable.performClick(f.getPreferenceScreen());
        assertTrue(f.findPreference("setting_desk_icon_key").isEnabled());
        assertEquals("v1.0", f.findPreference("setting_desk_version_key").getSummary().toString());
        assertNotNull(f.findPreference("setting_desk_scroll_loop_enable_key"));

        // Back on the home screen: leaving settings copies the wallpaper flags, and the
        // launcher's onResume applies the scroll settings to the workspace and the drawer.
        settings.pause().stop();
        assertTrue(IconRenderer.drawGlow);
        // The launcher's pause and resume run while the GL thread runs, because its onResume
        // applies the values to the scene's workspace and drawer.
        host.whileGlThreadRuns(() -> host.controller.pause().resume());
        host.frames(2);
        // The home pages and the drawer are both DragWorkspace, and each must have taken the same
        // effect and speed.
        for (DragWorkspace pages : new DragWorkspace[]{host.workspace(), host.launcher.getWorkspace().getDrawer()}) {
            assertEquals(10008, pages.getIndicatorCount());
            assertEquals(40, pages.speedPercent);
        }
        host.stop();
    }

    @Test
    public void proEntryOpensTheStoreOrSaysThereIsNone() {
        Application app = RuntimeEnvironment.getApplication();
        LauncherHost host = LauncherHost.start();
        ActivityController<SettingActivity> settings = openSettings(host);
        PreferenceFragment f = fragment(settings);

        // No app handles the market scheme yet, so the click starts nothing and shows a toast
        // instead.
        f.findPreference("setting_desk_luncher_pro").performClick(f.getPreferenceScreen());
        assertEquals("You have not installed the app market!", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        // Installing the package alone is not enough: the package manager only resolves market
        // URIs once an activity has a VIEW filter with the DEFAULT category and the market scheme.
        LauncherHost.installApp("org.example.market", "org.example.market.Details", "Market");
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(
                new ComponentName("org.example.market", "org.example.market.Details"), market);
        f.findPreference("setting_desk_luncher_pro").performClick(f.getPreferenceScreen());
        Intent store = shadowOf(app).getNextStartedActivity();
        // The link is the market scheme's details path with PRO as the id.
        assertEquals("market://details?id=" + PRO, store.getDataString());
        host.stop();
    }

    @Test
    public void exitEntryRestartsTheLauncherProcess() {
        LauncherHost host = LauncherHost.start();
        ActivityController<SettingActivity> settings = openSettings(host);
        PreferenceFragment f = fragment(settings);
        // The shadow's record of killed processes is static; clearing it makes wasKilled reflect
        // only this click.
        ShadowProcess.clearKilledProcesses();

        f.findPreference("setting_desk_exit_launcher_key").performClick(f.getPreferenceScreen());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // The exit entry both kills the process and finishes the settings activity.
        assertTrue(settings.get().isFinishing());
        host.stop();
    }
}
