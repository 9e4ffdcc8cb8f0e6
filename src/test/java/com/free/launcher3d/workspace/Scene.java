package com.free.launcher3d.workspace;

import android.view.KeyEvent;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.free.launcher3d.bean.AppInfo;
import com.free.launcher3d.bean.HideBean;
import com.free.launcher3d.host.LauncherHost;
import com.free.launcher3d.paging.PagedGestureView;
import com.free.launcher3d.utils.DbHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Touches on the running home screen through its stage, as a finger gives them, and lookups of
 * what the scene shows.
 */
final class Scene {

    private Scene() {
    }

    /**
     * The app's database outlives a test in this JVM (DbHelper keeps it open in a static field),
     * unlike its preferences: each test starts, and leaves, with no home-screen or hidden rows.
     * The edit-mode flags are static as well.
     */
    static void reset() throws Exception {
        DbHelper.AppDatabase.delete(AppInfo.class);
        DbHelper.AppDatabase.delete(HideBean.class);
        PagedGestureView.editMode = false;
        DragWorkspace.sEditMode = false;
    }

    /** Starts the launcher and waits until the home screen holds its items. */
    static LauncherHost start() {
        LauncherHost host = LauncherHost.start();
        host.runUntil(() -> !host.pages().isEmpty() && !host.pages().get(0).isEmpty());
        return host;
    }

    /** A swipe up on the home screen opens the drawer; returns once its animation has ended. */
    static DrawerPanel openDrawer(LauncherHost host) {
        DragWorkspace workspace = host.workspace();
        Vector2 from = screen(host, workspace, workspace.getWidth() / 2, workspace.getHeight() / 2);
        stage(host).touchDown((int) from.x, (int) from.y, 0, 0);
        for (int i = 1; i <= 10; i++) {
            stage(host).touchDragged((int) from.x, (int) from.y - i * 30, 0);
            host.frames(1);
        }
        stage(host).touchUp((int) from.x, (int) from.y - 300, 0, 0);
        DrawerPanel drawer = host.launcher.getWorkspace().getDrawer();
        if (!host.runUntil(() -> !workspace.isVisible() && drawer.isVisible() && drawer.getY() == 0)) {
            throw new AssertionError("the drawer did not open");
        }
        return drawer;
    }

    /** Back closes the drawer; returns once the home screen shows again. */
    static void closeDrawer(LauncherHost host) {
        host.launcher.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        if (!host.runUntil(() -> host.workspace().isVisible() && !host.launcher.getWorkspace().isDrawerVisible())) {
            throw new AssertionError("the drawer did not close");
        }
    }

    /** Frames for ms of real time: libGDX timers and tweens run on real time. */
    static void wait(LauncherHost host, long ms) {
        long end = System.currentTimeMillis() + ms;
        host.runUntil(() -> System.currentTimeMillis() >= end);
    }

    static Stage stage(LauncherHost host) {
        return host.launcher.getWorkspace().getStage2();
    }

    /** Screen point (y down) of a point given in the actor's coordinates. */
    static Vector2 screen(LauncherHost host, Actor actor, float x, float y) {
        return stage(host).stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(x, y)));
    }

    static Vector2 centre(LauncherHost host, Actor actor) {
        return screen(host, actor, actor.getWidth() / 2, actor.getHeight() / 2);
    }

    /** Screen point of the centre of a cell, where a drop lands in that cell. */
    static Vector2 cell(LauncherHost host, CellLayout page, int cellX, int cellY) {
        int[] point = new int[2];
        page.cellToPoint(cellX, cellY, point);
        return screen(host, page, point[0], page.getHeight() - point[1]);
    }

    static void tap(LauncherHost host, Actor actor) {
        host.tap(actor, actor.getWidth() / 2, actor.getHeight() / 2);
    }

    /** Presses on the actor until its long press has started a drag. */
    static void longPress(LauncherHost host, Actor actor) {
        Vector2 p = centre(host, actor);
        stage(host).touchDown((int) p.x, (int) p.y, 0, 0);
        if (!host.runUntil(() -> host.launcher.getWorkspace().getDragController().isDragging())) {
            throw new AssertionError("no drag after a long press on " + actor);
        }
        last = p;
    }

    private static Vector2 last;

    /** Moves the finger in steps to the screen point, then holds it still for a moment. */
    static void moveTo(LauncherHost host, Vector2 to) {
        for (int i = 1; i <= 10; i++) {
            stage(host).touchDragged((int) (last.x + (to.x - last.x) * i / 10), (int) (last.y + (to.y - last.y) * i / 10), 0);
            host.frames(1);
        }
        last = new Vector2(to);
        wait(host, 300);
    }

    static void release(LauncherHost host) {
        stage(host).touchUp((int) last.x, (int) last.y, 0, 0);
        host.frames(10);
    }

    /** Long-press on the actor, move to the point, release. */
    static void drag(LauncherHost host, Actor actor, Vector2 to) {
        longPress(host, actor);
        moveTo(host, to);
        release(host);
    }

    /** The first icon with this label inside the group, at any depth. */
    static AppIconWidget find(Group group, String label) {
        for (Actor actor : group.getChildren()) {
            if (actor instanceof AppIconWidget && ((AppIconWidget) actor).getAppInfo() != null
                    && label.equals(((AppIconWidget) actor).getAppInfo().appName)) {
                return (AppIconWidget) actor;
            }
            if (actor instanceof Group) {
                AppIconWidget found = find((Group) actor, label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static <T extends Actor> T find(Group group, Class<T> type) {
        for (Actor actor : group.getChildren()) {
            if (type.isInstance(actor)) {
                return type.cast(actor);
            }
            if (actor instanceof Group) {
                T found = find((Group) actor, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The labels of the icons inside the group, in drawing order, at any depth. */
    static List<String> labels(Group group) {
        List<String> labels = new ArrayList<>();
        for (Actor actor : group.getChildren()) {
            if (actor instanceof AppIconWidget && ((AppIconWidget) actor).getAppInfo() != null) {
                labels.add(((AppIconWidget) actor).getAppInfo().appName);
            } else if (actor instanceof Group) {
                labels.addAll(labels((Group) actor));
            }
        }
        return labels;
    }

    static AppInfo row(AppInfo info) throws Exception {
        return DbHelper.AppDatabase.selector(AppInfo.class).where("id", "=", info.id).findFirst();
    }
}
