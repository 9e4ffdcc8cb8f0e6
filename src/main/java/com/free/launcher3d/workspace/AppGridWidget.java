/*
 * Shows the installed apps that are not hidden as a vertically scrolling grid of icon actors
 * inside a page layer. refreshApps copies the shared app list, drops each entry that has a
 * matching hidden record in the app database, and rebuilds the container's children at computed
 * cell positions. One gesture listener on the container hit-tests taps and long presses. A tap on
 * an icon runs its click, a tap anywhere else shows the drawer and closes the search panel, and a
 * long press on an icon opens the actor menu.
 */
package com.free.launcher3d.workspace;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import org.xutils.ex.DbException;
import com.free.launcher3d.Launcher;
import com.free.launcher3d.LayoutMetrics;
import com.free.launcher3d.bean.AppInfo;
import com.free.launcher3d.bean.HideBean;
import com.free.launcher3d.utils.AppListStore;
import com.free.launcher3d.utils.DbHelper;

import java.util.ArrayList;
import java.util.List;

public class AppGridWidget extends WidgetGroup {
    PageLayer scrollPane;
    /**
     * Icons per row; refreshApps uses it for the column, row and container height math.
     */
    int columns = 5;
    FocusedGroup container;

    public AppGridWidget() {
        container = new FocusedGroup();
        scrollPane = new PageLayer(container);
        scrollPane.setTransform(true);
        scrollPane.setScrollingDisabled(true, false);
        scrollPane.setFlickScroll(true);
        addActor(scrollPane);
        container.addListener(new ActorGestureListener() {
            @Override
            public boolean longPress(Actor actor, float x, float y) {
                // x and y arrive in the container's own coordinates because the listener is
                // attached to it, so the hit test needs no conversion.
                final Actor hit = container.hit(x, y, true);
                if (hit != null && hit instanceof AppIconWidget) {
                    // The menu work is posted to the Android UI thread; hit is final so the
                    // runnable can read it.
                    Launcher.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Vector2 pos=new Vector2(hit.getX(),hit.getY());
                            // Converts the icon's lower-left corner from container space to stage
                            // space, so the menu position includes the current scroll offset.
                            container.localToStageCoordinates(pos);
                            // Records the pressed icon in the static focus field of FocusedGroup
                            // before the menu opens.
                            FocusedGroup.focusActor = hit;
                            Launcher.getInstance().showMenuForActor(hit, 5, pos.x, pos.y);
                        }
                    });

                    // Returning true consumes the long press; a miss returns false so the gesture
                    // is not claimed.
                    return true;
                }

                return false;
            }

            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                super.tap(event, x, y, count, button);
                Actor actor = container.hit(x, y, true);
                // Any hit that is not an icon, including empty space between cells, falls to the
                // else branch.
                if (actor != null && actor instanceof AppIconWidget && container.getChildren().size > 0) {
                    AppIconWidget actor2 = (AppIconWidget) actor;
                    actor2.onClick();
                } else {
                    Launcher.getInstance().getWorkspace().showDrawer();
                    Launcher.getInstance().getWorkspace().closeSearchPanel();
                }
            }
        });
    }

    public void refreshApps() {
        // Nothing is rebuilt until the shared app list has been loaded, so the current grid stays
        // as it is.
        if (AppListStore.allApps == null)
            return;

        scrollPane.resetScroll();

        List<AppInfo> allApps = new ArrayList<>();
        // Works on a copy so removing hidden apps never changes the shared list, and the loop
        // walks the original, so the list being iterated is never modified.
        allApps.addAll(AppListStore.allApps);
        for (AppInfo info : AppListStore.allApps) {
            HideBean contains = null;
            try {
                // One query per app looks for a hidden record matching both package and class
                // name; if the query throws, contains stays null and the app is kept.
                contains = DbHelper.AppDatabase.selector(HideBean.class).where("packageName", "=", info.packageName).and("className", "=", info.className).findFirst();
            } catch (DbException e) {
                e.printStackTrace();
            }
            if (contains != null) {
                allApps.remove(info);
            }
        }

        container.clearChildren();

        // All sizes scale with screen width. With width 1000 the padding is 20, a cell is 140 by
        // 220, the gap is 50, and startX = (1000 - 700 - 200) / 2 = 50, which centres the five
        // columns.
        float padding = LayoutMetrics.screenWidth * 0.02f;
        float cellWidth = LayoutMetrics.screenWidth * 0.14f;
        float cellHeight = LayoutMetrics.screenWidth * 0.22f;
        float gap = LayoutMetrics.screenWidth * 0.05f;

        float effectiveContentWidth = LayoutMetrics.screenWidth;
        float startX = (effectiveContentWidth - columns * cellWidth - (columns - 1) * gap) / 2f;

        // Rounded up so a partial last row still gets height: 12 apps give 3 rows and a content
        // height of 3 * 220 + 20 = 680 at width 1000.
        int rows = (int) Math.ceil((float) allApps.size() / columns);
        float containerHeight = rows * cellHeight + padding;

        // Never shorter than the widget, so a short list still fills the viewport and rows are
        // placed from the top down.
        container.setBounds(0, 0, getWidth(), Math.max(containerHeight, getHeight()));

        for (int i = 0; i < allApps.size(); i++) {
            final AppInfo appInfo = allApps.get(i);
            AppIconActor2 holder = new AppIconActor2();
            holder.paddingTop2=0;
            holder.paddingBottom2=0;
            holder.animateEnabled=true;
            holder.labelHeightRatio=0.28f;
            holder.bind(appInfo);
            int row = i / columns;
            float col = i % columns;

            float x = col * cellWidth + startX + col * gap;
            // y grows upward, so rows count down from the top edge: with height 680, row 0 sits at
            // y 440 and row 2 at y 0. Index 7 lands in row 1, column 2, at x = 280 + 50 + 100 =
            // 430.
            float y = container.getHeight() - row * cellHeight - cellHeight - padding;
            holder.setBounds(x, y, cellWidth, cellHeight);
            container.addActor(holder);
        }

        scrollPane.invalidate();
        // Clears only the local copy; the shared list is untouched.
        allApps.clear();
    }

    public void refreshContainer() {
        if (container != null)
            container.clearFocus();
    }

    @Override
    public void layout() {
        super.layout();
        // The page layer always fills the whole widget.
        scrollPane.setBounds(0, 0, getWidth(), getHeight());
    }
}
