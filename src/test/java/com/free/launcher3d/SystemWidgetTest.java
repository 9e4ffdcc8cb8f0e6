/*
 * Takes an Android app widget from the pick request through the size dialog onto the first page,
 * and back again after a restart. It also checks that saved widgets whose provider is missing or
 * whose id is unbound are dropped on load. The system side is driven through Robolectric's
 * AppWidgetManager shadow: installProvider registers the clock provider, and each test binds the
 * id the host allocates before answering the pick. freshInstall resets the database and the
 * AppWidgetHelper singleton before each test, and widget scans the pages for the placed widget
 * actor.
 */
package com.free.launcher3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.Spinner;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.free.launcher3d.bean.AppInfo;
import com.free.launcher3d.compat.AppWidgetHelper;
import com.free.launcher3d.dialog.SystemWidgetSizeDialog;
import com.free.launcher3d.host.LauncherHost;
import com.free.launcher3d.utils.DbHelper;
import com.free.launcher3d.workspace.CellLayout;
import com.free.launcher3d.workspace.GLWidgetSystemIcon;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** An Android widget picked, sized, placed on the home screen and restored on load. */
@RunWith(RobolectricTestRunner.class)
public class SystemWidgetTest {

    /**
     * The provider that each pick answer binds its id to.
     */
    static final ComponentName CLOCK = new ComponentName("org.example.clock", "org.example.clock.ClockWidget");

    /**
     * The widget manager of the current test's application, fetched in freshInstall after the
     * reset.
     */
    AppWidgetManager widgets;

    /**
     * A new process: the database and AppWidgetHelper (which keeps the first context it gets) are
     * statics that would otherwise outlive an earlier test's application.
     */
    @Before
    public void freshInstall() throws Exception {
        LauncherHost.freshInstall();
        // The field is static, so reading and setting it with a null target works; nulling it
        // makes the next getInstance build a helper for this test.
        java.lang.reflect.Field helper = AppWidgetHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
        widgets = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void pickedWidgetIsSizedPlacedAndStillThereAfterARestart() {
        installProvider();
        LauncherHost host = LauncherHost.start();
        host.runUntil(() -> !host.pages().isEmpty() && !host.pages().get(0).isEmpty());
        // The host's next allocated id will be 7, so the pick intent and the placed widget can be
        // checked against a known id.
        shadowOf(host.launcher.appWidgetHost).setAppWidgetIdToAllocate(7);

        // Action 26 with no actor starts the widget pick for a result, with request code 156, as
        // asserted next.
        host.launcher.getWorkspace().handleItemAction(null, 26);
        host.frames(3);
        ShadowActivity.IntentForResult pick = shadowOf(host.launcher).getNextStartedActivityForResult();
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, pick.intent.getAction());
        assertEquals(156, pick.requestCode);
        assertEquals(7, pick.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        // the picker binds the id to the chosen provider and answers
        shadowOf(widgets).bindAppWidgetId(7, CLOCK);
        shadowOf(host.launcher).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
        host.frames(3);

        Dialog size = ShadowDialog.getLatestDialog();
        assertTrue(size instanceof SystemWidgetSizeDialog);
        Spinner spanX = size.findViewById(R.id.mSpinner_x);
        Spinner spanY = size.findViewById(R.id.mSpinner_y);
        // The dialog proposes 4 by 2; selecting positions 1 and 0 gives 2 by 1, as asserted later,
        // so the spinners list spans from 1 upward.
        assertEquals("4", spanX.getSelectedItem());
        assertEquals("2", spanY.getSelectedItem());
        spanX.setSelection(1);
        spanY.setSelection(0);
        host.frames(3);
        size.findViewById(R.id.btn_ok).performClick();
        host.frames(10);

        // The placed actor keeps the chosen spans and hosts the view for id 7.
        GLWidgetSystemIcon widget = widget(host);
        assertEquals(2, widget.getAppInfo().spanX);
        assertEquals(1, widget.getAppInfo().spanY);
        assertEquals(7, ((AppWidgetHostView) widget.getWidgetView()).getAppWidgetId());
        host.stop();

        // The second start reads the widget back from the database; it may take frames to appear,
        // hence the wait.
        LauncherHost again = LauncherHost.start();
        again.runUntil(() -> widget(again) != null);
        GLWidgetSystemIcon restored = widget(again);
        assertEquals(2, restored.getAppInfo().spanX);
        assertEquals(1, restored.getAppInfo().spanY);
        assertEquals(7, ((AppWidgetHostView) restored.getWidgetView()).getAppWidgetId());
        again.stop();
    }

    @Test
    public void widgetsThatCannotBePlacedOrRestoredAreDropped() throws Exception {
        installProvider();
        // saved widgets whose provider is gone, and whose id is no longer bound
        DbHelper.AppDatabase.saveOrUpdate(savedWidget(new ComponentName("org.example.gone", "org.example.gone.Widget"), 8));
        DbHelper.AppDatabase.saveOrUpdate(savedWidget(CLOCK, 9));
        LauncherHost host = LauncherHost.start();
        host.runUntil(() -> !host.pages().isEmpty() && !host.pages().get(0).isEmpty());
        host.frames(10);
        assertNull(widget(host));
        // No row of that type may remain, so the dropped widgets are deleted from the database as
        // well as left off the pages.
        assertEquals(0, DbHelper.AppDatabase.selector(AppInfo.class).where("type", "=", -203).count());

        // the default 4 x 2 finds no free block on the first page
        shadowOf(host.launcher.appWidgetHost).setAppWidgetIdToAllocate(7);
        // pickAppWidget goes straight to the pick request; accepting the default size with btn_ok
        // then fails to place the widget and shows the error toast.
        host.launcher.pickAppWidget();
        Intent pick = shadowOf(host.launcher).getNextStartedActivityForResult().intent;
        shadowOf(widgets).bindAppWidgetId(7, CLOCK);
        shadowOf(host.launcher).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
        host.frames(3);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        host.frames(10);
        assertEquals("add AppWidget error", ShadowToast.getTextOfLatestToast());
        assertNull(widget(host));
        host.stop();
    }

    /**
     * Registers the clock provider in the shadow manager, with a minimum size of 200 by 100.
     */
    void installProvider() {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = CLOCK;
        info.label = "Clock";
        info.minWidth = 200;
        info.minHeight = 100;
        shadowOf(widgets).addInstalledProvider(info);
    }

    /**
     * Builds a saved widget row for the given provider and id on page 0, at cell (0, 2) with span
     * 2 by 1.
     */
    static AppInfo savedWidget(ComponentName provider, int appWidgetId) {
        AppInfo info = new AppInfo();
        info.type = -203;
        info.packageName = provider.getPackageName();
        info.className = provider.getClassName();
        info.appWidgetId = appWidgetId;
        info.screen = 0;
        info.cellX = 0;
        info.cellY = 2;
        info.spanX = 2;
        info.spanY = 1;
        return info;
    }

    /**
     * Returns the first GLWidgetSystemIcon found on any page, or null when there is none; these
     * tests place at most one.
     */
    static GLWidgetSystemIcon widget(LauncherHost host) {
        for (int p = 0; p < host.workspace().getChildCount(); p++) {
            for (Actor actor : ((CellLayout) host.workspace().getChild(p)).getChildren()) {
                if (actor instanceof GLWidgetSystemIcon) {
                    return (GLWidgetSystemIcon) actor;
                }
            }
        }
        return null;
    }
}
