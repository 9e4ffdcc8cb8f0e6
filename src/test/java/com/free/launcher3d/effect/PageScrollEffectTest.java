/*
 * Goes through each scroll-effect tile of the edit panel: id -1 with no effect, then seven effect
 * classes. For each it clicks the tile, leaves edit mode, and checks the stored preference, the
 * effect type of both the home and drawer managers, and the effect's class. It then wraps the
 * effect in a counting proxy and scrolls the home pages, so a nonzero count shows the chosen
 * effect drew the scroll. The kinds and ids arrays are read in step and must keep the same order
 * and length.
 */
package com.free.launcher3d.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.free.launcher3d.LauncherGlScreen;
import com.free.launcher3d.LauncherPrefs;
import com.free.launcher3d.host.LauncherHost;
import com.free.launcher3d.paging.PagedGestureView;
import com.free.launcher3d.utils.ScrollEffect;
import com.free.launcher3d.workspace.AppIconActor2;
import com.free.launcher3d.workspace.DragWorkspace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class PageScrollEffectTest {

    /** Each effect tile of the edit panel is stored, and the next page scroll is drawn by it. */
    @Test
    public void theEffectChosenInEditModeDrawsThePageScroll() throws Exception {
        LauncherHost host = LauncherHost.start();
        LauncherGlScreen screen = host.launcher.getWorkspace();
        // Two pages are needed, as each round scrolls between page 0 and page 1.
        assertTrue(host.runUntil(() -> host.pages().size() > 1));
        Class<?>[] kinds = {null, WheelEffect.class, ClothPageEffect.class, CubeRotateEffect.class,
                FadeRotateEffect.class, SlideRotateEffect.class, PageFlipEffect.class, PageTurnEffect.class};
        int[] ids = {-1, 10006, 10016, 10007, 10008, 10009, 10010, 10011};
        for (int i = 0; i < ids.length; i++) {
            final int id = ids[i];
            // The call with 107 is expected to reach edit mode with the tiles in the bottom panel,
            // which the next condition waits for.
            screen.openDrawerAt(107);
            assertTrue(host.runUntil(() -> DragWorkspace.editMode && tile(screen, id) != null));
            // Calls clicked directly on every ClickListener of the tile, with no event and zero
            // coordinates, instead of sending a touch.
            for (EventListener listener : tile(screen, id).getListeners()) {
                if (listener instanceof ClickListener) {
                    ((ClickListener) listener).clicked(null, 0, 0);
                }
            }
            host.frames(2);
            screen.returnToWorkspace(true);
            assertTrue(host.runUntil(() -> !screen.isEditing()));

            // The preference holds the id as a string, for example "10016" for ClothPageEffect.
            assertEquals(String.valueOf(id), LauncherPrefs.getPrefs(host.launcher).getString("setting_desk_scroll_effect_key", null));
            ScrollEffectManager manager = manager(host.workspace());
            assertEquals(id, manager.getEffectType());
            // The drawer's manager must take the same id.
            assertEquals(id, manager(screen.getDrawer()).getEffectType());
            AtomicInteger drawn = new AtomicInteger();
            if (kinds[i] == null) {
                // Id -1 leaves no effect object, so there is nothing to count.
                assertNull(manager.effect);
            } else {
                assertEquals(kinds[i], manager.effect.getClass());
                // The proxy is put in before the scroll, so each drawItem call during it is
                // counted.
                manager.effect = counting(manager.effect, drawn);
            }

            int from = host.workspace().getCurrentPage();
            // 1 - from swaps between pages 0 and 1: from 0 it goes to 1, and from 1 back to 0.
            host.workspace().animateToPage(1 - from);
            // One frame starts the scroll, so isFinished is not read before the animation has
            // begun.
            host.frames(1);
            assertTrue(host.runUntil(() -> host.workspace().getScroller().isFinished()));
            assertEquals(1 - from, host.workspace().getCurrentPage());
            if (kinds[i] != null) {
                assertNotEquals(0, drawn.get());
            }
        }
        host.stop();
    }

    static AppIconActor2 tile(LauncherGlScreen screen, int widgetId) {
        for (Actor actor : screen.getBottomPanel().getChildren()) {
            if (actor instanceof AppIconActor2 && ((AppIconActor2) actor).getAppInfo().widgetId == widgetId) {
                return (AppIconActor2) actor;
            }
        }
        return null;
    }

    static ScrollEffectManager manager(PagedGestureView view) throws Exception {
        // The field is read by reflection with access checks turned off; it holds the view's
        // ScrollEffectManager.
        Field field = PagedGestureView.class.getDeclaredField("pageIndicator");
        field.setAccessible(true);
        return (ScrollEffectManager) field.get(view);
    }

    /** The effect itself, counting its drawItem calls. */
    static ScrollEffect counting(ScrollEffect effect, AtomicInteger drawn) {
        // A dynamic proxy on the ScrollEffect interface forwards each call to the real effect,
        // counting drawItem calls before forwarding.
        return (ScrollEffect) Proxy.newProxyInstance(ScrollEffect.class.getClassLoader(), new Class<?>[]{ScrollEffect.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("drawItem")) {
                        drawn.incrementAndGet();
                    }
                    // Returns the real effect's result; an exception it throws comes back wrapped
                    // in InvocationTargetException.
                    return method.invoke(effect, args);
                });
    }
}
