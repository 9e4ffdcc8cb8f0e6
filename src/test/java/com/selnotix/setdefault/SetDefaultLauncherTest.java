/*
 * Drives the set-default-launcher flow under Robolectric with another home app as the preferred
 * one. A workspace action opens settings, and clicking the unchecked box starts
 * SetDefaultLauncherActivity, whose go_now button starts DefaultLauncherResolver. That activity
 * finishes at once, after opening Settings' apps dashboard and a guide overlay added through the
 * WindowManager. The test then advances the main looper until the overlay goes, makes this
 * launcher the preferred home, and resumes settings to find the box checked and disabled. Started
 * intents are taken one at a time from the shadow application's queue, so the assertions follow
 * the order in which the app starts activities.
 */
package com.selnotix.setdefault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.free.launcher3d.Launcher;
import com.free.launcher3d.R;
import com.free.launcher3d.defaultlauncher.SetDefaultLauncherActivity;
import com.free.launcher3d.host.LauncherHost;
import com.free.launcher3d.settings.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

/** Set as default launcher from the settings checkbox. */
@RunWith(RobolectricTestRunner.class)
public class SetDefaultLauncherTest {

    /**
     * The HOME filter is used both to make the other home activity resolvable and to set the
     * preferred activity, so the two registrations match.
     */
    static final IntentFilter HOME = new IntentFilter(Intent.ACTION_MAIN);

    static {
        HOME.addCategory(Intent.CATEGORY_HOME);
        HOME.addCategory(Intent.CATEGORY_DEFAULT);
    }

    /**
     * Runs the main looper's tasks due within ms of virtual time without real waiting; for
     * example, idle(5000) runs posts delayed by up to five seconds.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Reads the views added through the WindowManager from Robolectric's shadow, which is where
     * the guide overlay is found.
     */
    static List<View> overlays(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    @Test
    public void guideOpensTheHomeAppSettingsWithItsOverlayAndTheBoxFollowsTheDefault() {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        // Another home app is the default. The Settings app is there with the apps dashboard
        // (test fixture com.android.settings.Settings$AppAndNotificationDashboardActivity).
        ComponentName otherHome = new ComponentName("org.example.home", "org.example.home.Home");
        // Installing the app, adding the filter and setting the preferred entry make the other app
        // the default home, so the box starts unchecked.
        LauncherHost.installApp("org.example.home", "org.example.home.Home", "Other home");
        shadowOf(pm).addIntentFilterForActivity(otherHome, HOME);
        pm.addPreferredActivity(HOME, IntentFilter.MATCH_CATEGORY_EMPTY, null, otherHome);
        LauncherHost.installApp("com.android.settings", "com.android.settings.Settings", "Settings");

        LauncherHost host = LauncherHost.start();
        // With no item and action 9, the workspace starts the activity that is read next as the
        // SettingActivity intent.
        host.launcher.getWorkspace().handleItemAction(null, 9);
        host.frames(2);
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        PreferenceFragment fragment = (PreferenceFragment) settings.get().getFragmentManager().findFragmentByTag("SettingFragment");
        CheckBoxPreference box = (CheckBoxPreference) fragment.findPreference("setting_desk_default_launcher_key");
        // While another app is the default, the box is unchecked and can still be clicked.
        assertFalse(box.isChecked());
        assertTrue(box.isEnabled());

        // The click leaves the box unchecked and starts the prompt activity instead, which is
        // asserted next.
        box.performClick(fragment.getPreferenceScreen());
        assertFalse(box.isChecked());
        Intent prompt = shadowOf(app).getNextStartedActivity();
        assertEquals(SetDefaultLauncherActivity.class.getName(), prompt.getComponent().getClassName());
        ActivityController<SetDefaultLauncherActivity> promptScreen = Robolectric.buildActivity(SetDefaultLauncherActivity.class, prompt).setup();
        // Runs the prompt's looper tasks due within 700 ms before go_now is clicked.
        idle(700);
        promptScreen.get().findViewById(R.id.go_now).performClick();

        Intent resolver = shadowOf(app).getNextStartedActivity();
        assertEquals(DefaultLauncherResolver.class.getName(), resolver.getComponent().getClassName());
        ActivityController<DefaultLauncherResolver> trampoline = Robolectric.buildActivity(DefaultLauncherResolver.class, resolver).setup();
        // The resolver finishes during its own setup, having already started the Settings page
        // read below.
        assertTrue(trampoline.get().isFinishing());

        // API 26+: Settings' apps dashboard, with the guide overlay on top.
        Intent page = shadowOf(app).getNextStartedActivity();
        // Both the dashboard class and the :android:show_fragment extra must match for the page to
        // count as the apps dashboard.
        assertEquals("com.android.settings.Settings$AppAndNotificationDashboardActivity", page.getComponent().getClassName());
        assertEquals("com.android.settings.applications.AppAndNotificationDashboardFragment", page.getStringExtra(":android:show_fragment"));
        View guide = null;
        // Keeps the last overlay that has an R.id.second child. If none has one, guide stays null
        // and the text check below throws.
        for (View v : overlays(app)) {
            if (v.findViewById(R.id.second) != null) {
                guide = v;
            }
        }
        assertEquals(app.getString(R.string.resolver_guide_home), ((TextView) guide.findViewById(R.id.second)).getText().toString());
        assertEquals(app.getString(R.string.resolver_guide_step1, app.getString(R.string.app_name)),
                ((TextView) guide.findViewById(R.id.first)).getText().toString());

        // The guide removes itself within 5 s.
        assertTrue(overlays(app).contains(guide));
        // Five seconds of looper time run the removal that the guide schedules.
        idle(5000);
        assertFalse(overlays(app).contains(guide));

        // The user chose this launcher: back in settings the box shows it, checked and locked.
        pm.clearPackagePreferredActivities("org.example.home");
        // The preferred home moves from the other app to this launcher's Launcher activity.
        pm.addPreferredActivity(HOME, IntentFilter.MATCH_CATEGORY_EMPTY, null, new ComponentName(app, Launcher.class));
        // Pausing and resuming the settings activity makes its fragment show the new default on
        // the same box object read earlier.
        settings.pause().resume();
        assertTrue(box.isChecked());
        assertFalse(box.isEnabled());
        // Cancels the TopActivityWatcher obtained for the app before the launcher host stops.
        TopActivityWatcher.obtain(app).cancel();
        host.stop();
    }
}
