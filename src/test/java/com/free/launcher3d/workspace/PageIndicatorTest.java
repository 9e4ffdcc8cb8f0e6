/*
 * Starts the launcher with one extra app so the home screen has two pages, swipes across its stage
 * and checks that the top indicator's segment count and index follow the page the workspace
 * settles on.
 */
package com.free.launcher3d.workspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.free.launcher3d.host.LauncherHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The strip at the top of the home screen that marks the current page. */
@RunWith(RobolectricTestRunner.class)
public class PageIndicatorTest {

    private LauncherHost host;

    @After
    public void stop() {
        if (host != null) {
            host.stop();
        }
    }

    @Test
    public void indicatorFollowsThePageASwipeMovesTo() {
        LauncherHost.installApp("org.example.notes", "org.example.notes.Notes", "Notes");
        host = LauncherHost.start();
        assertTrue(host.runUntil(() -> host.workspace().getChildCount() == 2));
        SegmentBar indicator = host.launcher.getWorkspace().getOverlay();

        swipe(-1);
        assertTrue(indicator.visible);
        assertTrue(host.runUntil(() -> host.workspace().getCurrentPage() == 1));
        assertEquals(2, indicator.segmentCount);
        assertEquals(1, indicator.segmentIndex);

        swipe(1);
        assertTrue(host.runUntil(() -> host.workspace().getCurrentPage() == 0));
        assertEquals(0, indicator.segmentIndex);
    }

    /** A finger drawn across most of the screen, leftward (-1) or rightward (1), then lifted. */
    private void swipe(int direction) {
        Stage stage = host.launcher.getWorkspace().getStage2();
        int width = Gdx.graphics.getWidth();
        int y = Gdx.graphics.getHeight() / 2;
        // A leftward swipe starts at 9/10 of the width and moves 16 steps of width/20, 4/5 of the
        // width in all, e.g. 900 to 100 on a width of 1000; a rightward one runs 100 to 900.
        int x = direction < 0 ? width * 9 / 10 : width / 10;
        stage.touchDown(x, y, 0, 0);
        for (int i = 0; i < 16; i++) {
            x += direction * width / 20;
            stage.touchDragged(x, y, 0);
            // One frame per drag step lets the workspace see the finger move over time.
            host.frames(1);
        }
        stage.touchUp(x, y, 0, 0);
    }
}
