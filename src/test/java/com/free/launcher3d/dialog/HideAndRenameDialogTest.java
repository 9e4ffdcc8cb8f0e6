/*
 * Exercises the hide-app password flow and folder renaming through the workspace's item actions.
 * Each test checks LauncherPrefs or the app database, then the screen after a second
 * LauncherHost.start that plays a relaunch. Action 11 opens the new-password dialog when no
 * password is stored and the password dialog once one is. A correct entry opens an
 * AppSelectionPanel in hide mode. The static finders search the actor tree, by page for home or
 * drawer icons and recursively for icons in nested groups; IconEditDialogTest also uses find.
 */
package com.free.launcher3d.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Process;
import android.widget.EditText;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.free.launcher3d.LauncherPrefs;
import com.free.launcher3d.R;
import com.free.launcher3d.host.LauncherHost;
import com.free.launcher3d.workspace.AppIconActor2;
import com.free.launcher3d.workspace.AppIconWidget;
import com.free.launcher3d.workspace.AppSelectionPanel;
import com.free.launcher3d.workspace.DragWorkspace;
import com.free.launcher3d.workspace.FolderIcon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** Hiding apps behind a password (action 11) and renaming a folder (action 20). */
@RunWith(RobolectricTestRunner.class)
public class HideAndRenameDialogTest {

    /**
     * Scans every page in order and returns the first AppIconWidget whose appName equals the
     * label, or null; it serves both the home pages and the drawer, as both are DragWorkspace.
     */
    static AppIconWidget find(DragWorkspace pages, String label) {
        for (int p = 0; p < pages.getChildCount(); p++) {
            for (Actor a : pages.getPageChild(p).getChildren()) {
                if (a instanceof AppIconWidget && label.equals(((AppIconWidget) a).getAppInfo().appName)) {
                    return (AppIconWidget) a;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search: a matching direct child wins, otherwise the first nested Group that
     * holds the label is searched again to return its match.
     */
    static AppIconActor2 findIn(Group group, String label) {
        for (Actor a : group.getChildren()) {
            if (a instanceof AppIconActor2 && label.equals(((AppIconActor2) a).getAppInfo().appName)) {
                return (AppIconActor2) a;
            }
            if (a instanceof Group && findIn((Group) a, label) != null) {
                return findIn((Group) a, label);
            }
        }
        return null;
    }

    static AppSelectionPanel hidePanel(LauncherHost host) {
        // Thirty frames give the panel time to join the root group; null means no panel was
        // opened.
        host.frames(30);
        for (Actor a : host.launcher.getWorkspace().getRootGroup().getChildren()) {
            if (a instanceof AppSelectionPanel) {
                return (AppSelectionPanel) a;
            }
        }
        return null;
    }

    static Dialog menuDialog(LauncherHost host, Actor actor, int action) {
        // The actor may be null, as for the password action, or the item acted on, as for the
        // folder rename.
        host.launcher.getWorkspace().handleItemAction(actor, action);
        host.frames(2);
        return ShadowDialog.getLatestDialog();
    }

    static void openDrawer(LauncherHost host) {
        host.runUntil(() -> !host.pages().isEmpty() && !host.pages().get(0).isEmpty());
        host.launcher.getWorkspace().navigate(1);
        host.frames(30);
    }

    static void enter(Dialog dialog, int field, String text) {
        ((EditText) dialog.findViewById(field)).setText(text);
    }

    @Test
    public void appsHiddenBehindThePasswordLeaveTheDrawer() {
        LauncherHost.installApp("org.example.mail", "org.example.mail.Inbox", "Mail");
        LauncherHost host = LauncherHost.start();
        host.runUntil(() -> !host.pages().isEmpty() && !host.pages().get(0).isEmpty());

        Dialog newPassword = menuDialog(host, null, 11);
        assertTrue(newPassword instanceof HideAppInputPswdDialog);
        enter(newPassword, R.id.edt_pswd, "1234");
        enter(newPassword, R.id.edt_pswd2, "1234");
        newPassword.findViewById(R.id.btn_ok).performClick();
        // Matching entries store the password as typed.
        assertEquals("1234", LauncherPrefs.getHidePassword());
        AppSelectionPanel panel = hidePanel(host);
        // hideMode marks the panel as choosing apps to hide rather than some other selection.
        assertTrue(panel.hideMode);

        // Mail is ticked in the panel; closing the panel stores it and restarts the launcher.
        AppIconActor2 mail = findIn(panel, "Mail");
        // Ticks Mail in the panel; nothing is stored until the panel closes.
        mail.onClick();
        // Cleared just before closing, so the kill waited for next is the one the close causes.
        ShadowProcess.clearKilledProcesses();
        host.launcher.getWorkspace().closeDrawerOverlay();
        // runUntil is used because the store and the kill may land some frames after the close.
        assertTrue(host.runUntil(() -> ShadowProcess.wasKilled(Process.myPid())));

        LauncherHost again = LauncherHost.start();
        openDrawer(again);
        // After the relaunch Mail is on no drawer page.
        assertNull(find(again.launcher.getWorkspace().getDrawer(), "Mail"));
        again.stop();
    }

    @Test
    public void passwordsThatDoNotMatchAreRefused() {
        LauncherHost host = LauncherHost.start();
        host.runUntil(() -> !host.pages().isEmpty() && !host.pages().get(0).isEmpty());
        String error = host.launcher.getString(R.string.setting_apk_hide_input_pswd_error);

        Dialog newPassword = menuDialog(host, null, 11);
        enter(newPassword, R.id.edt_pswd, "1234");
        enter(newPassword, R.id.edt_pswd2, "4321");
        newPassword.findViewById(R.id.btn_ok).performClick();
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        // A mismatch shows the error toast and keeps the dialog open; it is dismissed by hand
        // before the next action opens another.
        assertTrue(newPassword.isShowing());
        newPassword.dismiss();

        LauncherPrefs.setHidePassword("1234");
        // Resets the toast record, so the error checked below can only come from the wrong
        // password.
        ShadowToast.reset();
        Dialog password = menuDialog(host, null, 11);
        // With a password stored, action 11 asks for it instead of setting a new one.
        assertTrue(password instanceof HideAppPswdDialog);
        enter(password, R.id.edt_pswd, "0000");
        password.findViewById(R.id.btn_ok).performClick();
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertTrue(password.isShowing());
        // A wrong password opens no selection panel.
        assertNull(hidePanel(host));
        host.stop();
    }

    @Test
    public void renamedFolderKeepsItsNameAfterARestart() {
        LauncherHost host = LauncherHost.start();
        // Waits until page 0 shows "Social", so the folder is laid out before find runs.
        host.runUntil(() -> !host.pages().isEmpty() && host.pages().get(0).contains("Social"));
        // find matches by appName, and the folder is found as an AppIconWidget, which the cast
        // narrows to FolderIcon.
        FolderIcon social = (FolderIcon) find(host.workspace(), "Social");

        Dialog rename = menuDialog(host, social, 20);
        assertTrue(rename instanceof FolderEditNameDialog);
        ((EditText) rename.findViewById(R.id.edt_rename)).setText("Friends");
        rename.findViewById(R.id.btn_ok).performClick();
        host.frames(5);
        // The new label is on page 0 within five frames.
        assertTrue(host.pages().get(0).contains("Friends"));
        // the folder saves its new name once the new label is drawn
        assertTrue(host.runUntil(() -> {
            try {
                // Polls the app table for a row named Friends; a DbException counts as not yet, so
                // runUntil keeps trying.
                return com.free.launcher3d.utils.DbHelper.AppDatabase.selector(com.free.launcher3d.bean.AppInfo.class)
                        .where("appName", "=", "Friends").findFirst() != null;
            } catch (org.xutils.ex.DbException e) {
                return false;
            }
        }));
        host.stop();

        // A fresh start builds its pages from stored rows, so Friends on page 0 shows the name was
        // saved.
        LauncherHost again = LauncherHost.start();
        again.runUntil(() -> !again.pages().isEmpty() && again.pages().get(0).contains("Friends"));
        assertTrue(again.pages().get(0).contains("Friends"));
        again.stop();
    }
}
