/*
 * Drives the first-run guide dialogs through a started launcher and checks that they appear only
 * once. The welcome guide ignores Back and closes on its go button, which leads to two step
 * dialogs chained by their next buttons. The first opening of the drawer then shows a third guide.
 * A second start follows, with the count of shown dialogs taken beforehand, and it must add no
 * dialog even when the drawer opens.
 */
package com.free.launcher3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;

import com.free.launcher3d.host.LauncherHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The first-run guides: on the first start and the first drawer opening, and not again. */
@RunWith(RobolectricTestRunner.class)
public class GuidesTest {

    /**
     * Waits until the first home page has items, then moves the workspace one step to the drawer
     * and runs 30 frames so the drawer's guide can come up.
     */
    static void openDrawer(LauncherHost host) {
        host.runUntil(() -> !host.pages().isEmpty() && !host.pages().get(0).isEmpty());
        host.launcher.getWorkspace().navigate(1);
        host.frames(30);
    }

    @Test
    public void guidesShowOnTheFirstRunOnly() {
        LauncherHost host = LauncherHost.start();
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof GuideDalog);
        assertTrue(guide.isShowing());
        // Back is sent straight to the dialog, and the guide must still be showing afterwards.
        guide.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(guide.isShowing());

        guide.findViewById(R.id.btn_go).performClick();
        assertFalse(guide.isShowing());
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first instanceof UserGuideDalog);
        first.findViewById(R.id.tv_next).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second instanceof UserGuideDalog2);
        second.findViewById(R.id.tv_next).performClick();
        assertFalse(second.isShowing());

        openDrawer(host);
        Dialog drawerGuide = ShadowDialog.getLatestDialog();
        assertTrue(drawerGuide instanceof UserGuideDalog3);
        drawerGuide.findViewById(R.id.tv_next).performClick();
        assertFalse(drawerGuide.isShowing());
        host.stop();

        // Counted after the first run, so the second start is judged only by the dialogs it adds.
        int shown = ShadowDialog.getShownDialogs().size();
        LauncherHost again = LauncherHost.start();
        openDrawer(again);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        again.stop();
    }
}
