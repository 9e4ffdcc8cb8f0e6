/*
 * Opens the grid and icon-size dialogs through the workspace's item actions and checks what each
 * writes to LauncherPrefs and how the launcher reacts. A grid change is stored, kills the process
 * and finishes TranslationActivity. A second LauncherHost.start then plays the relaunch, and its
 * home pages or drawer pages must have the stored row and column counts. Bad grid input shows a
 * toast and leaves the dialog open. An icon-size change goes through the BubbleSeekBar, updates
 * both the prefs and LayoutMetrics, and resizes a live icon with no restart.
 */
package com.free.launcher3d.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.widget.EditText;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.free.launcher3d.LauncherPrefs;
import com.free.launcher3d.LayoutMetrics;
import com.free.launcher3d.R;
import com.free.launcher3d.TranslationActivity;
import com.free.launcher3d.bubbleseekbar.BubbleSeekBar;
import com.free.launcher3d.host.LauncherHost;
import com.free.launcher3d.workspace.CellLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** Grid and icon-size dialogs from the home screen's menu (actions 21, 22, 23). */
@RunWith(RobolectricTestRunner.class)
public class GridAndSizeDialogTest {

    /** The menu action that starts TranslationActivity, then that activity and its dialog. */
    static ActivityController<TranslationActivity> openGridDialog(LauncherHost host, int action) {
        // The action is sent with no item; two frames run so it has been handled before the
        // started intent is read.
        host.launcher.getWorkspace().handleItemAction(null, action);
        host.frames(2);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TranslationActivity.class.getName(), intent.getComponent().getClassName());
        // setup drives the activity through create, start and resume, after which its dialog is
        // the one ShadowDialog.getLatestDialog returns.
        return Robolectric.buildActivity(TranslationActivity.class, intent).setup();
    }

    /**
     * Fills both fields and presses OK; the dialog's own checks decide whether anything is stored
     * or refused.
     */
    static void enter(Dialog dialog, String rows, String cols) {
        ((EditText) dialog.findViewById(R.id.edt_row)).setText(rows);
        ((EditText) dialog.findViewById(R.id.edt_col)).setText(cols);
        dialog.findViewById(R.id.btn_ok).performClick();
    }

    static void openDrawer(LauncherHost host) {
        // Waits for the first page to have content, then navigates to index 1, which these tests
        // treat as the drawer, and runs 30 frames for the move.
        host.runUntil(() -> !host.pages().isEmpty() && !host.pages().get(0).isEmpty());
        host.launcher.getWorkspace().navigate(1);
        host.frames(30);
    }

    @Test
    public void homeGridIsStoredAndThePagesComeBackWithIt() {
        LauncherHost host = LauncherHost.start();
        ActivityController<TranslationActivity> screen = openGridDialog(host, 21);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrimaryGridEditDialog);
        // The dialog opens with the current row count from LayoutMetrics already filled in.
        assertEquals(String.valueOf(LayoutMetrics.workspaceRowCount), ((EditText) dialog.findViewById(R.id.edt_row)).getText().toString());
        // Clears earlier kill records, so wasKilled below reflects only this OK press.
        ShadowProcess.clearKilledProcesses();

        enter(dialog, "5", "3");
        // The stored pair is rows then columns: 5 rows and 3 columns become {5, 3}.
        assertArrayEquals(new int[]{5, 3}, LauncherPrefs.getWorkspaceGridSize());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(dialog.isShowing());
        // Idling the main looper runs pending main-thread work before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.get().isFinishing());

        // This second start reads the stored grid, as a relaunch after the kill would.
        LauncherHost again = LauncherHost.start();
        again.runUntil(() -> !again.pages().isEmpty());
        CellLayout page = again.workspace().getPageChild(0);
        // getCountY is the row count and getCountX the column count, matching the 5 and 3 entered.
        assertEquals(5, page.getCountY());
        assertEquals(3, page.getCountX());
        again.stop();
    }

    @Test
    public void gridDialogRejectsEmptyZeroAndUnchangedSizes() {
        LauncherHost host = LauncherHost.start();
        ActivityController<TranslationActivity> screen = openGridDialog(host, 21);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String zero = host.launcher.getString(R.string.launcher_setting_grid_dialog_col_rol_zero);
        ShadowProcess.clearKilledProcesses();

        // An empty field and a zero give the same zero-size toast.
        enter(dialog, "", "4");
        assertEquals(zero, ShadowToast.getTextOfLatestToast());
        enter(dialog, "0", "4");
        assertEquals(zero, ShadowToast.getTextOfLatestToast());
        // Entering exactly the current size is refused with its own toast, so an unchanged grid
        // never triggers a restart.
        enter(dialog, String.valueOf(LayoutMetrics.workspaceRowCount), String.valueOf(LayoutMetrics.workspaceColumnCount));
        assertEquals(host.launcher.getString(R.string.launcher_setting_grid_dialog_col_rol_equal), ShadowToast.getTextOfLatestToast());
        // After all three refusals the dialog is still up and the process was not killed.
        assertTrue(dialog.isShowing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // Cancel closes the dialog, and once the looper runs the activity finishes as well.
        dialog.findViewById(R.id.btn_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.get().isFinishing());
        host.stop();
    }

    @Test
    public void drawerGridIsStoredAndTheDrawerComesBackWithIt() {
        LauncherHost host = LauncherHost.start();
        openGridDialog(host, 22);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GridEditDialog);
        // The drawer dialog opens with the drawer's column count filled in.
        assertEquals(String.valueOf(LayoutMetrics.drawerColumnCount), ((EditText) dialog.findViewById(R.id.edt_col)).getText().toString());
        ShadowProcess.clearKilledProcesses();

        enter(dialog, "2", "3");
        assertArrayEquals(new int[]{2, 3}, LauncherPrefs.getDrawerGridSize());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // Installed before the relaunch so the drawer has at least one icon and a first page to
        // measure.
        LauncherHost.installApp("org.example.mail", "org.example.mail.Inbox", "Mail");
        LauncherHost again = LauncherHost.start();
        openDrawer(again);
        CellLayout page = again.launcher.getWorkspace().getDrawer().getPageChild(0);
        // {2, 3} means 2 rows and 3 columns on the drawer's first page.
        assertEquals(2, page.getCountY());
        assertEquals(3, page.getCountX());
        again.stop();
    }

    @Test
    public void homeIconSizeIsStoredAndTheIconsReLayOut() {
        LauncherHost host = LauncherHost.start();
        host.runUntil(() -> !host.pages().isEmpty() && !host.pages().get(0).isEmpty());
        // Child 1 of the first page is used as the icon, and its width before the change is the
        // baseline.
        Actor icon = host.workspace().getPageChild(0).getChildren().get(1);
        float width = icon.getWidth();

        // Action 23 opens IconSizeDialog here with the home screen showing, and
        // DrawerIconSizeDialog in the drawer test below.
        host.launcher.getWorkspace().handleItemAction(null, 23);
        host.frames(2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof IconSizeDialog);
        ((BubbleSeekBar) dialog.findViewById(R.id.mBubbleSeekBar)).setProgress(60f);
        // Two frames let the new size reach the icon before its width is read.
        host.frames(2);

        // Progress 60 is stored as scale 0.6, the progress divided by 100, in both the prefs and
        // LayoutMetrics.
        assertEquals(0.6f, LauncherPrefs.getWorkspaceIconScale(), 0.001f);
        assertEquals(0.6f, LayoutMetrics.workspaceIconScale, 0.001f);
        // The same actor must now differ from its old width by more than half a unit, so it was
        // resized in place.
        assertNotEquals(width, icon.getWidth(), 0.5f);
        host.stop();
    }

    @Test
    public void drawerIconSizeIsStoredAndTheDrawerReLaysOut() {
        LauncherHost.installApp("org.example.mail", "org.example.mail.Inbox", "Mail");
        LauncherHost host = LauncherHost.start();
        openDrawer(host);
        Actor icon = host.launcher.getWorkspace().getDrawer().getPageChild(0).getChildren().get(0);
        float width = icon.getWidth();

        host.launcher.getWorkspace().handleItemAction(null, 23);
        host.frames(2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DrawerIconSizeDialog);
        ((BubbleSeekBar) dialog.findViewById(R.id.mBubbleSeekBar)).setProgress(90f);
        host.frames(2);

        // Progress 90 gives a drawer scale of 0.9, set through the drawer's own keys.
        assertEquals(0.9f, LauncherPrefs.getDrawerIconScale(), 0.001f);
        assertEquals(0.9f, LayoutMetrics.drawerIconScale, 0.001f);
        assertNotEquals(width, icon.getWidth(), 0.5f);
        host.stop();
    }
}
