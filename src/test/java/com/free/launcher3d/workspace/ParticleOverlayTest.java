/*
 * Starts the launcher, feeds touches straight to the libGDX input processor and checks how the
 * theme's particle widget answers. With the default theme (style 0), one emitter of its effect
 * follows the finger. A style 1 theme, built with HomeWallpaperTest.pendingTheme, has no effect
 * and instead uses a touch handler that spawns point particles.
 */
package com.free.launcher3d.workspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.free.launcher3d.host.LauncherHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ParticleOverlayTest {

    /** The default theme's particle effect (style 0) plays where a finger touches the home screen and follows it. */
    @Test
    public void touchesOnTheHomeScreenMoveTheThemeParticleEffect() {
        LauncherHost host = LauncherHost.start();
        assertTrue(host.runUntil(() -> host.launcher.getWorkspace().getBgEffect() != null));
        ParticleWidget particles = host.launcher.getWorkspace().getBgEffect();
        assertNull(particles.touchHandler);
        assertEquals(0, particles.effect.getEmitters().size);

        InputProcessor input = Gdx.input.getInputProcessor();
        int height = Gdx.graphics.getHeight();
        // Input y counts down from the top while the emitter's y counts up from the bottom, so
        // height - 300 lands the emitter at y 300; on a height of 800 the touch is at 500.
        input.touchDown(200, height - 300, 0, 0);
        host.frames(1);
        assertEquals(1, particles.effect.getEmitters().size);
        assertEquals(200, particles.effect.getEmitters().first().getX(), 1);
        assertEquals(300, particles.effect.getEmitters().first().getY(), 1);
        input.touchDragged(260, height - 300, 0);
        host.frames(5);
        assertEquals(260, particles.effect.getEmitters().first().getX(), 1);
        input.touchUp(260, height - 300, 0, 0);
        host.frames(1);
        host.stop();
    }

    /** A theme of particle style 1 sprays point particles from the touch and its drag. */
    @Test
    public void aPointParticleThemeSpraysFromTheTouch() throws Exception {
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // The theme holds a config of style 1 and a 4x4 PNG as the particle image, and is applied
        // when the next launcher starts.
        HomeWallpaperTest.pendingTheme("assets/particles/config.xml", "{\"style\":1}", "assets/particles/particle.png", png.toByteArray());
        LauncherHost host = LauncherHost.start();
        assertTrue(host.runUntil(() -> host.launcher.getWorkspace().getBgEffect() != null));
        ParticleWidget particles = host.launcher.getWorkspace().getBgEffect();
        assertNull(particles.effect);

        InputProcessor input = Gdx.input.getInputProcessor();
        input.touchDown(200, 300, 0, 0);
        host.frames(1);
        int spawned = particles.touchHandler.getParticles().size;
        assertEquals(10, spawned);
        // The pause lets real time pass between touch and drag, since the drag is asserted to add
        // particles beyond the touch's ten.
        Thread.sleep(120);
        input.touchDragged(400, 300, 0);
        host.frames(1);
        assertTrue(particles.touchHandler.getParticles().size > spawned);
        input.touchUp(400, 300, 0, 0);
        host.stop();
    }
}
