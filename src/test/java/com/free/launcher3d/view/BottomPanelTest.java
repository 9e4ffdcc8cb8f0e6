/*
 * Exercises the quick-tools panel. A long-press on the home page's empty area opens it, and its
 * tiles show the titles from R.array.tools, which are also stored as Shortcuticon rows. Tapping a
 * tile closes the panel and runs the tool against the system services that Robolectric shadows:
 * ringer, brightness settings, airplane broadcast, Bluetooth, vibrator and location settings.
 * runTool reopens the panel for each tool. titles reads the shown labels in RecyclerView child
 * order, and tile maps a title back to its view through that order.
 */
package com.free.launcher3d.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.free.launcher3d.R;
import com.free.launcher3d.bean.Shortcuticon;
import com.free.launcher3d.host.LauncherHost;
import com.free.launcher3d.utils.DbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The bottom quick-tools panel from the home screen's background long-press. */
@RunWith(RobolectricTestRunner.class)
public class BottomPanelTest {

    /**
     * A new process: the database and the tools' helper (which keeps the first context it gets)
     * are statics that would otherwise outlive an earlier test's application.
     */
    @Before
    public void freshInstall() throws Exception {
        LauncherHost.freshInstall();
        // Clearing the instance makes the next use create a helper bound to this test's
        // application.
        ShorcutIconUtils.instance = null;
    }

    @Test
    public void backgroundLongPressOpensThePanelAndATileRunsItsTool() throws Exception {
        LauncherHost host = LauncherHost.start();
        // Waits until page 0 holds at least one item, so the page is laid out before its width is
        // used for the press point.
        host.runUntil(() -> !host.pages().isEmpty() && !host.pages().get(0).isEmpty());
        Actor page = host.workspace().getChild(0);

        // the free row under the clock block
        host.longPress(page, page.getWidth() / 2, 740);
        host.frames(20);

        assertTrue(host.launcher.isBottomPanelShown());
        List<String> tools = Arrays.asList(host.launcher.getResources().getStringArray(R.array.tools));
        assertEquals(tools, titles(host));
        // The rows are sorted by location so that index i lines up with the i-th tile; the
        // index-20 check needs at least 21 tools.
        List<Shortcuticon> stored = DbHelper.AppDatabase.selector(Shortcuticon.class).orderBy("location").findAll();
        assertEquals(tools.size(), stored.size());
        assertEquals(tools.get(20), stored.get(20).getTitle());

        tile(host, "Silent").performClick();
        host.frames(30);
        // The panel closes before the tool's effect is checked, as runTool's description says.
        assertFalse(host.launcher.isBottomPanelShown());
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        host.stop();
    }

    @Test
    public void toggleTilesActOnTheSystemAndShowTheNewState() {
        Application app = RuntimeEnvironment.getApplication();
        LauncherHost host = LauncherHost.start();
        host.runUntil(() -> !host.pages().isEmpty() && !host.pages().get(0).isEmpty());

        // The state is fresh for each test, so each toggle starts off and a single tap switches it
        // on.
        runTool(host, "Auto brightness");
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
                Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        runTool(host, "Airplane mode");
        // Only the last broadcast is taken, so broadcasts sent earlier in the test do not matter.
        Intent airplane = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_AIRPLANE_MODE_CHANGED, airplane.getAction());
        // The "state" extra true means airplane mode was switched on.
        assertTrue(airplane.getBooleanExtra("state", false));
        runTool(host, "Bluetooth");
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        runTool(host, "Vibrate");
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());
        runTool(host, "New folder");
        host.frames(20);
        // OR over every child of the root layout: tags ends up true if any one of them is a
        // TagLayout.
        boolean tags = false;
        for (int i = 0; i < host.launcher.getRootLayout().getChildCount(); i++) {
            tags |= host.launcher.getRootLayout().getChildAt(i) instanceof TagLayout;
        }
        assertTrue(tags);
        // The tag overlay is closed before the next tool, so the panel opened by runTool is not
        // left under it.
        host.launcher.dismissTagLayout();
        host.frames(20);
        runTool(host, "GPS");
        // GPS does not toggle anything; it opens the system location settings, read here from the
        // launcher activity's shadow.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(host.launcher).getNextStartedActivity().getAction());

        // shown again, the switched-on tools have white titles
        host.launcher.showBottomPanel(true);
        host.frames(20);
        for (String on : new String[] {"Auto brightness", "Airplane mode", "Bluetooth"}) {
            // The first argument is the failure message, naming the tool whose title colour is
            // wrong.
            assertEquals(on, Color.WHITE, ((TextView) tile(host, on).findViewById(R.id.tv_item)).getCurrentTextColor());
        }

        // dragging the brightness bar sets the brightness and turns the automatic mode off
        SeekBar bar = host.launcher.getRootLayout().findViewById(R.id.seekbar_screen_light);
        long now = SystemClock.uptimeMillis();
        // The ACTION_DOWN at (10, 10) puts a touch on the bar before setProgress, so the change is
        // handled as during a drag; both the brightness value and the switch to manual mode are
        // then checked.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        bar.setProgress(100);
        assertEquals(100, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        host.stop();
    }

    /** Opens the panel as the background long-press does, taps the tile; the tool runs once the panel has closed. */
    static void runTool(LauncherHost host, String title) {
        // The panel is shown again on every call, because running a tool closes it.
        host.launcher.showBottomPanel(true);
        host.frames(20);
        tile(host, title).performClick();
        host.frames(30);
    }

    static List<String> titles(LauncherHost host) {
        RecyclerView tiles = host.launcher.getRootLayout().findViewById(R.id.recy);
        List<String> titles = new ArrayList<>();
        // getChildCount counts only the tile views currently attached, so comparing against the
        // full tools array assumes every tile is laid out.
        for (int i = 0; i < tiles.getChildCount(); i++) {
            titles.add(((TextView) tiles.getChildAt(i).findViewById(R.id.tv_item)).getText().toString());
        }
        return titles;
    }

    static View tile(LauncherHost host, String title) {
        RecyclerView tiles = host.launcher.getRootLayout().findViewById(R.id.recy);
        // A title that is not shown gives indexOf -1, and getChildAt then returns null; if two
        // tiles share a title, the first one wins.
        return tiles.getChildAt(titles(host).indexOf(title));
    }
}
