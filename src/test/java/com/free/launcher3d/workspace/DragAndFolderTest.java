/*
 * Drives home-screen editing through the libGDX stage's touch input, using the Scene helper. It
 * covers dragging icons between cells and pages, drops that push neighbours away, pages added in
 * edit mode, the drag's delete and uninstall targets, folders, the item menu, the recent-apps
 * popups and tag folders. Each test checks both the scene (parents, cells, labels) and the saved
 * rows that Scene.row reads back. Several tests restart the host to show that the rows rebuild the
 * same layout. tearDown stops whichever host the shared field holds, and Scene.reset runs before
 * and after each test.
 */
package com.free.launcher3d.workspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.EditText;

import com.badlogic.gdx.math.Vector2;
import com.free.launcher3d.LauncherGlScreen;
import com.free.launcher3d.R;
import com.free.launcher3d.bean.AppInfo;
import com.free.launcher3d.host.LauncherHost;
import com.free.launcher3d.iconpick.EditIconActivity;
import com.free.launcher3d.tags.TagView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * Moving, grouping, editing and removing home-screen items, driven through the scene's
 * own input from the start.
 */
@RunWith(RobolectricTestRunner.class)
public class DragAndFolderTest {

    /**
     * Holds the current host; a test that restarts reassigns it, so tearDown stops the last one
     * started.
     */
    private LauncherHost host;

    @Before
    public void setUp() throws Exception {
        Scene.reset();
    }

    @After
    public void tearDown() throws Exception {
        // Null when a test failed before Scene.start returned.
        if (host != null) {
            host.stop();
        }
        Scene.reset();
    }

    /** Puts installed apps on the home screen with the drawer menu's "add to desktop" (15). */
    private void addToDesktop(String... labels) {
        // The drawer opens once for all the labels; two frames after each action let each add
        // finish before the next one starts.
        DrawerPanel drawer = Scene.openDrawer(host);
        for (String label : labels) {
            host.launcher.getWorkspace().handleItemAction(Scene.find(drawer, label), 15);
            host.frames(2);
        }
        Scene.closeDrawer(host);
    }

    /** Long-press, pan and release moves an icon to another cell and to another page. */
    @Test
    public void dragMovesAnIconToAnotherCellAndPageAndItsRowFollows() throws Exception {
        host = Scene.start();
        DragWorkspace workspace = host.workspace();
        // The test needs at least two pages on the workspace.
        CellLayout page0 = (CellLayout) workspace.getChild(0);
        CellLayout page1 = (CellLayout) workspace.getChild(1);
        AppIconWidget themes = Scene.find(page0, "Themes");

        Scene.drag(host, themes, Scene.cell(host, page0, 1, 5));
        AppInfo row = Scene.row(themes.getAppInfo());
        // The row is read as (screen, cellX, cellY): (0, 1, 5) means the icon stayed on page 0 and
        // moved to column 1, row 5.
        assertEquals(Arrays.asList(0, 1, 5), Arrays.asList(row.screen, row.cellX, row.cellY));

        // Held at the right edge, the workspace turns to the next page; the drop lands there.
        Scene.longPress(host, themes);
        // A point 8 units inside the workspace's right edge, at the icon's height, turned into
        // screen coordinates.
        Vector2 edge = Scene.screen(host, workspace, workspace.getWidth() - 8, themes.getY());
        Scene.moveTo(host, edge);
        Scene.wait(host, 400);
        // The 1-unit nudge sends a fresh move event after the hold at the edge.
        Scene.moveTo(host, edge.add(1, 0));
        // runUntil returns true once the condition holds; asserting it makes a page that never
        // turns fail here rather than at the drop.
        assertTrue(host.runUntil(() -> workspace.getCurrentPage() == 1));
        Scene.moveTo(host, Scene.cell(host, page1, 2, 2));
        Scene.release(host);

        // The drop reparents the same widget into page 1's CellLayout.
        assertSame(page1, themes.getParent());
        row = Scene.row(themes.getAppInfo());
        assertEquals(Arrays.asList(1, 2, 2), Arrays.asList(row.screen, row.cellX, row.cellY));
    }

    /** An icon dropped on an occupied cell takes it and pushes the neighbours on, rows saved. */
    @Test
    public void droppingOnAnOccupiedCellPushesTheNeighboursAway() throws Exception {
        host = Scene.start();
        CellLayout page0 = (CellLayout) host.workspace().getChild(0);
        AppIconWidget themes = Scene.find(page0, "Themes");
        AppIconWidget feedback = Scene.find(page0, "Feedback");

        Scene.longPress(host, themes);
        Scene.moveTo(host, Scene.cell(host, page0, 3, 4));
        // The hover over the target cell gives the layout time to move its occupants before the
        // release.
        Scene.wait(host, 600);
        Scene.release(host);
        Scene.wait(host, 300);

        assertSame(themes, page0.getChildAtCell(3, 4));
        assertFalse(feedback.getAppInfo().cellX == 3 && feedback.getAppInfo().cellY == 4);
        // One flag per cell, sized countX by countY; marking each child's full span makes two
        // children sharing a cell fail the test, and a span past the grid throws an index error.
        boolean[][] taken = new boolean[page0.getCountX()][page0.getCountY()];
        for (com.badlogic.gdx.scenes.scene2d.Actor actor : page0.getChildren()) {
            // The cast assumes every child of the page is an AppIconWidget.
            AppInfo info = ((AppIconWidget) actor).getAppInfo();
            AppInfo row = Scene.row(info);
            // Each child's cell in memory must equal its saved row, and the app name is given as
            // the failure message.
            assertEquals(info.appName, Arrays.asList(info.cellX, info.cellY), Arrays.asList(row.cellX, row.cellY));
            for (int x = info.cellX; x < info.cellX + info.spanX; x++) {
                for (int y = info.cellY; y < info.cellY + info.spanY; y++) {
                    assertFalse(info.appName + " overlaps", taken[x][y]);
                    taken[x][y] = true;
                }
            }
        }
    }

    /** In edit mode a tap on the trailing new page adds a page, and its delete button removes it. */
    @Test
    public void anEmptyPageAddedInEditModeIsDeletedByItsButton() throws Exception {
        host = Scene.start();
        DragWorkspace workspace = host.workspace();
        host.launcher.getWorkspace().handleItemAction(null, 19);
        Scene.wait(host, 400);
        // After entering edit mode there must be 3 pages.
        assertEquals(3, workspace.getChildCount());
        // Two leftward swipes, each starting at 80% of the width. Ten drag steps of 40 units make
        // 400 units, and the touch-up lands 400 units left of the start. The first swipe must
        // reach page 1 and the second page 2.
        for (int page = 1; page <= 2; page++) {
            Vector2 from = Scene.screen(host, workspace, workspace.getWidth() * 0.8f, workspace.getHeight() / 2);
            Scene.stage(host).touchDown((int) from.x, (int) from.y, 0, 0);
            for (int i = 1; i <= 10; i++) {
                Scene.stage(host).touchDragged((int) from.x - i * 40, (int) from.y, 0);
                host.frames(1);
            }
            Scene.stage(host).touchUp((int) from.x - 400, (int) from.y, 0, 0);
            // The lambda needs an effectively final value, and page changes on each pass.
            final int expected = page;
            assertTrue(host.runUntil(() -> workspace.getCurrentPage() == expected));
            Scene.wait(host, 500);
        }

        // A tap on the trailing page, page 2, adds a fourth page.
        Scene.tap(host, workspace.getCurrentScreen());
        assertEquals(4, workspace.getChildCount());
        assertTrue(workspace.deleteScreenIcon.isVisible());
        Scene.tap(host, workspace.deleteScreenIcon);
        assertEquals(3, workspace.getChildCount());
        assertEquals(16, Scene.labels(workspace).size());
    }

    /** The top targets that a drag shows remove the item or uninstall its app. */
    @Test
    public void droppingOnTheDeleteTargetRemovesAndOnTheUninstallTargetUninstalls() throws Exception {
        LauncherHost.installApp("org.example.mail", "org.example.mail.Inbox", "Mail");
        host = Scene.start();
        addToDesktop("Mail");
        DragWorkspace workspace = host.workspace();
        // scene2d's y axis points up, so this band lies near the top edge: for a 1080 by 1920
        // workspace it is 1920 - 108 = 1812. The left quarter is the delete target and the right
        // three quarters the uninstall target.
        float band = workspace.getHeight() - workspace.getWidth() * 0.1f;

        AppIconWidget feedback = Scene.find(workspace, "Feedback");
        Scene.drag(host, feedback, Scene.screen(host, workspace, workspace.getWidth() / 4, band));
        assertNull(Scene.find(workspace, "Feedback"));
        // A null row means the item was deleted from storage, not only from the scene.
        assertNull(Scene.row(feedback.getAppInfo()));

        Scene.drag(host, Scene.find(workspace, "Mail"), Scene.screen(host, workspace, workspace.getWidth() * 3 / 4, band));
        Intent uninstall = shadowOf(host.launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:org.example.mail", uninstall.getDataString());
    }

    /** A drawer icon dragged onto the drawer's home target goes on dragging over the home screen. */
    @Test
    public void aDrawerIconDraggedOntoTheHomeTargetLandsOnTheHomeScreen() throws Exception {
        LauncherHost.installApp("org.example.mail", "org.example.mail.Inbox", "Mail");
        host = Scene.start();
        DragWorkspace workspace = host.workspace();
        DrawerPanel drawer = Scene.openDrawer(host);

        Scene.longPress(host, Scene.find(drawer, "Mail"));
        // Reaching the drawer's top band at the left quarter hides the drawer and shows the
        // workspace, and the same gesture goes on over the home page.
        Scene.moveTo(host, Scene.screen(host, drawer, drawer.getWidth() / 4, drawer.getHeight() - drawer.getWidth() * 0.1f));
        assertFalse(drawer.isVisible());
        assertTrue(workspace.isVisible());
        CellLayout page0 = (CellLayout) workspace.getChild(0);
        Scene.moveTo(host, Scene.cell(host, page0, 1, 5));
        Scene.release(host);

        AppIconWidget mail = page0.getChildAtCell(1, 5);
        assertEquals("Mail", mail.getAppInfo().appName);
        AppInfo row = Scene.row(mail.getAppInfo());
        // The container -100 matches the value the later tests expect for items placed on the home
        // screen itself.
        assertEquals(Arrays.asList(-200, -100, 0), Arrays.asList(row.type, row.container, row.screen));
    }

    /**
     * An icon dropped on another makes a folder that opens, takes a new name and more apps,
     * and lets an icon out; the folder is kept.
     */
    @Test
    public void droppingAnIconOnAnotherMakesAFolderThatOpensRenamesAndLetsAnIconOut() throws Exception {
        LauncherHost.installApp("org.example.mail", "org.example.mail.Inbox", "Mail");
        LauncherHost.installApp("org.example.camera", "org.example.camera.Shoot", "Camera");
        LauncherHost.installApp("org.example.notes", "org.example.notes.Notes", "Notes");
        host = Scene.start();
        addToDesktop("Mail", "Camera");
        LauncherGlScreen screen = host.launcher.getWorkspace();
        CellLayout page0 = (CellLayout) host.workspace().getChild(0);
        AppIconWidget camera = Scene.find(page0, "Camera");
        // The cell is read first, because after the drop it holds the folder and Camera has moved
        // inside it.
        int cellX = camera.getAppInfo().cellX;
        int cellY = camera.getAppInfo().cellY;

        Scene.drag(host, Scene.find(page0, "Mail"), Scene.cell(host, page0, cellX, cellY));
        AppIconWidget atCell = page0.getChildAtCell(cellX, cellY);
        assertTrue(atCell instanceof FolderIcon);
        FolderIcon folder = (FolderIcon) atCell;
        FolderGrid grid = folder.folderView.getGrid();
        // The target icon comes first, then the dropped one.
        assertEquals(Arrays.asList("Camera", "Mail"), Scene.labels(grid));
        assertNull(Scene.find(page0, "Mail"));
        // Folder membership is stored as the member's container set to the folder's id.
        assertEquals(folder.getAppInfo().id, Scene.row(camera.getAppInfo()).container);

        Scene.tap(host, folder);
        Scene.wait(host, 200);
        // Once opened, the folder view is attached to the screen's root group.
        assertSame(screen.getRootGroup(), folder.folderView.getParent());

        // Action 20 on the folder opens the rename dialog, the latest dialog the shadow has
        // recorded.
        screen.handleItemAction(folder, 20);
        host.frames(2);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.edt_rename)).setText("Daily");
        rename.findViewById(R.id.btn_ok).performClick();
        host.frames(3);
        // The new name is saved in the folder's own row.
        assertEquals("Daily", Scene.row(folder.getAppInfo()).appName);

        // The add tile after the folder's icons opens the app picker; Back closes it.
        Vector2 add = Scene.screen(host, grid, grid.addIcon.getX() + grid.addIcon.getWidth() / 2,
                grid.addIcon.getY() + grid.addIcon.getHeight() / 2);
        // A touch-down and touch-up at the same point make a tap in stage coordinates, sent
        // straight to the stage.
        Scene.stage(host).touchDown((int) add.x, (int) add.y, 0, 0);
        Scene.stage(host).touchUp((int) add.x, (int) add.y, 0, 0);
        host.frames(2);
        assertTrue(host.runUntil(() -> Scene.find(screen.getRootGroup(), AppSelectionPanel.class) != null));
        // The wait lets the picker finish appearing before one of its icons is tapped.
        Scene.wait(host, 350);
        AppSelectionPanel picker = Scene.find(screen.getRootGroup(), AppSelectionPanel.class);
        Scene.tap(host, Scene.find(picker, "Notes"));
        // Back closes the picker, and the pick made before it is kept in the folder.
        host.launcher.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(host.runUntil(() -> picker.getParent() == null));
        Scene.wait(host, 200);
        assertEquals(Arrays.asList("Camera", "Mail", "Notes"), Scene.labels(grid));

        AppIconWidget inside = Scene.find(grid, "Camera");
        Scene.drag(host, inside, Scene.cell(host, page0, 1, 5));
        assertEquals(Arrays.asList("Mail", "Notes"), Scene.labels(grid));
        AppInfo row = Scene.row(inside.getAppInfo());
        // Out of the folder, the container returns to -100, with the new cell saved.
        assertEquals(Arrays.asList(-100, 1, 5), Arrays.asList(row.container, row.cellX, row.cellY));
        assertSame(page0, Scene.find(page0, "Camera").getParent());

        // A restarted launcher rebuilds the folder, with its name and the apps left in it.
        host.stop();
        // Starting a new host rebuilds the scene from the saved rows alone.
        host = Scene.start();
        page0 = (CellLayout) host.workspace().getChild(0);
        folder = (FolderIcon) page0.getChildAtCell(cellX, cellY);
        assertEquals("Daily", folder.getAppInfo().appName);
        assertEquals(Arrays.asList("Mail", "Notes"), Scene.labels(folder.folderView.getGrid()));
        assertSame(Scene.find(page0, "Camera"), page0.getChildAtCell(1, 5));

        // Four apps whose icon is cached, then one with no cell yet, as a newly picked one: it
        // sorts into the preview's first four, and while its icon is not cached, the preview
        // stays to be drawn again.
        AppInfo cached = Scene.find(page0, "Camera").getAppInfo();
        // The apps list is replaced by four clones at cellX 0 to 3, plus a fifth clone under
        // another package, whose icon is therefore not cached.
        folder.apps.clear();
        for (int i = 0; i < 4; i++) {
            AppInfo copy = cached.clone();
            copy.cellX = i;
            folder.apps.add(copy);
        }
        AppInfo pending = cached.clone();
        pending.packageName = "org.example.pending";
        // A cell of -1, -1 is the mark of a newly picked app with no cell yet.
        pending.cellX = pending.cellY = -1;
        folder.apps.add(pending);
        // The preview is marked dirty and one frame is drawn; because the pending icon is missing,
        // the flag must still be set after that frame.
        folder.dirty = true;
        host.frames(1);
        assertTrue(folder.dirty);
    }

    /** Edit mode (menu 19) adds an app chosen in its bottom panel to a free cell. */
    @Test
    public void editModeAddsAChosenAppToAFreeCell() throws Exception {
        LauncherHost.installApp("org.example.mail", "org.example.mail.Inbox", "Mail");
        host = Scene.start();
        LauncherGlScreen screen = host.launcher.getWorkspace();
        // Action 19 enters edit mode, and the wait lets its bottom panel appear.
        screen.handleItemAction(null, 19);
        Scene.wait(host, 400);
        assertTrue(screen.isEditing());

        WorkspaceEditPanel panel = screen.getBottomPanel();
        // The add entry is found by its string resource label, then the app is chosen in the list
        // it shows.
        Scene.tap(host, Scene.find(panel, host.launcher.getString(R.string.launcher_widget_icon_add)));
        Scene.tap(host, Scene.find(panel, "Mail"));
        Scene.wait(host, 600);

        AppIconWidget mail = Scene.find(host.workspace().getCurrentScreen(), "Mail");
        assertNotNull(mail);
        assertTrue(mail.isVisible());
        AppInfo row = Scene.row(mail.getAppInfo());
        assertEquals(Arrays.asList(-100, 0), Arrays.asList(row.container, row.screen));
        // The cell saved in the row must hold this same widget on the current page.
        assertSame(mail, host.workspace().getCurrentScreen().getChildAtCell(row.cellX, row.cellY));
    }

    /** The item menu's add-to-desktop, app info, uninstall, edit icon and remove actions. */
    @Test
    public void itemMenuActions() throws Exception {
        LauncherHost.installApp("org.example.mail", "org.example.mail.Inbox", "Mail");
        host = Scene.start();
        addToDesktop("Mail");
        assertNotNull(Scene.find(host.workspace(), "Mail"));

        // The icon added is kept: a restarted launcher shows it again.
        host.stop();
        host = Scene.start();
        LauncherGlScreen screen = host.launcher.getWorkspace();
        AppIconWidget mail = Scene.find(host.workspace(), "Mail");
        assertNotNull(mail);

        // Each action runs for two frames and is then checked through the intent it started, taken
        // one at a time from the launcher's shadow.
        screen.handleItemAction(mail, 5);
        host.frames(2);
        Intent info = shadowOf(host.launcher).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals("package:org.example.mail", info.getDataString());

        screen.handleItemAction(mail, 6);
        host.frames(2);
        assertEquals(Intent.ACTION_DELETE, shadowOf(host.launcher).getNextStartedActivity().getAction());

        screen.handleItemAction(mail, 4);
        host.frames(2);
        Intent edit = shadowOf(host.launcher).getNextStartedActivity();
        assertEquals(EditIconActivity.class.getName(), edit.getComponent().getClassName());
        // The item travels as a serialized AppInfo under the "itemInfo" extra.
        assertEquals("org.example.mail", ((AppInfo) edit.getSerializableExtra("itemInfo")).packageName);

        // Removal comes last, because it drops both the widget and its row, which the earlier
        // actions still use.
        screen.handleItemAction(mail, 3);
        host.frames(2);
        assertNull(Scene.find(host.workspace(), "Mail"));
        assertNull(Scene.row(mail.getAppInfo()));
    }

    /** The recently installed and recently opened icons show the apps in install and use order. */
    @Test
    public void recentPopupsListAppsInInstallAndUseOrder() throws Exception {
        LauncherHost.installApp("org.example.mail", "org.example.mail.Inbox", "Mail");
        // The short sleeps keep the install times distinct, so the install order is fixed.
        Thread.sleep(5);
        LauncherHost.installApp("org.example.camera", "org.example.camera.Shoot", "Camera");
        Thread.sleep(5);
        LauncherHost.installApp("org.example.notes", "org.example.notes.Notes", "Notes");
        host = Scene.start();
        LauncherGlScreen screen = host.launcher.getWorkspace();

        Scene.tap(host, Scene.find(host.workspace(), host.launcher.getString(R.string.launcher_widget_recently_installed)));
        Scene.wait(host, 200);
        RecentAppsWidget popup = Scene.find(screen.getRootGroup(), RecentAppsWidget.class);
        assertTrue(popup.isVisible());
        // The first three entries are newest install first: Notes, Camera, Mail.
        assertEquals(Arrays.asList("Notes", "Camera", "Mail"), Scene.labels(popup).subList(0, 3));

        // The tap both starts Camera and counts as a use for the recently opened list.
        Scene.tap(host, Scene.find(popup, "Camera"));
        assertEquals("org.example.camera", shadowOf(host.launcher).getNextStartedActivity().getComponent().getPackageName());
        // A tap beside the icons closes the popup.
        Vector2 beside = Scene.screen(host, popup, 4, 4);
        Scene.stage(host).touchDown((int) beside.x, (int) beside.y, 0, 0);
        Scene.stage(host).touchUp((int) beside.x, (int) beside.y, 0, 0);
        assertTrue(host.runUntil(() -> !popup.isVisible()));

        Scene.tap(host, Scene.find(host.workspace(), host.launcher.getString(R.string.launcher_widget_recently_open)));
        Scene.wait(host, 200);
        assertTrue(popup.isVisible());
        // Camera is the only app opened, so it leads the recently opened list.
        assertEquals("Camera", Scene.labels(popup).get(0));
    }

    /** A tag picked in the tag overlay becomes a named folder in a free cell. */
    @Test
    public void aTagFromTheTagOverlayBecomesANamedFolder() throws Exception {
        host = Scene.start();
        host.launcher.showTagLayout();
        host.frames(2);
        // The first TagView found depth-first in the window's decor view is the one picked.
        TagView tag = findTag(host.launcher.getWindow().getDecorView());
        String name = tag.getText().toString();
        tag.performClick();
        host.frames(3);

        AppIconWidget added = Scene.find(host.workspace().getCurrentScreen(), name);
        assertTrue(added instanceof FolderIcon);
        assertEquals(name, Scene.row(added.getAppInfo()).appName);
        // dismissTagLayout returns false here, since picking the tag has already closed the
        // overlay.
        assertFalse(host.launcher.dismissTagLayout());
    }

    /**
     * Pre-order depth-first search through the view tree, returning null if no TagView is found.
     */
    private static TagView findTag(android.view.View view) {
        if (view instanceof TagView) {
            return (TagView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TagView tag = findTag(group.getChildAt(i));
                if (tag != null) {
                    return tag;
                }
            }
        }
        return null;
    }
}
