/*
 * Draws a touch-driven particle effect in one of two modes fixed at construction. With
 * useParticles, it loads a libGDX ParticleEffect from the theme's particle.p, then moves or
 * restarts it as touches arrive. Otherwise, touches go to a TouchHandler whose particles a
 * ParticleRenderer draws with the theme's particle.png texture. draw, the touch methods and
 * dispose all branch on the same flag, and only the chosen mode's fields are created while the
 * other mode's stay null. Every touch method returns false, so the event is not consumed.
 */
package com.free.launcher3d.workspace;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.utils.Array;
import com.free.launcher3d.services.ParticleThemeManager;
import com.free.launcher3d.services.ThemeManager;
import com.free.launcher3d.workspace.particles.ParticleRenderer;
import com.free.launcher3d.workspace.particles.TouchHandler;

import java.io.File;

public class ParticleWidget
{
    boolean useParticles = false;
    /**
     * The tint's alpha is multiplied by the parent alpha on each draw.
     */
    Color tint = new Color(1, 1, 1, 1);
    protected ParticleEffect effect;
    protected Array<ParticleEmitter> emitters;
    TouchHandler touchHandler;
    ParticleRenderer renderer;
    Texture texture;

    public ParticleWidget(boolean useParticles)
    {
        this.useParticles = useParticles;

        ParticleThemeManager particleThemeManager = ThemeManager.getInstance(ParticleThemeManager.class);
        if (this.useParticles)
        {

            effect = new ParticleEffect();
            File file = particleThemeManager.getParticleFile("particle.p");
            effect.load(Gdx.files.absolute(file.getAbsolutePath()), Gdx.files.absolute(file.getParent()));
            effect.setPosition(Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() / 2);
            // The loaded emitters are copied out and the effect's own list is emptied. The effect
            // therefore draws nothing until the first touchDown installs an emitter through
            // resetEmitters.
            emitters = new Array<>(effect.getEmitters());
            effect.getEmitters().clear();

        } else
        {
            touchHandler = new TouchHandler(10);
            renderer = new ParticleRenderer(touchHandler);
            touchHandler.spawnRate = 10;
            touchHandler.spawnCount = 10;
            texture = new Texture(Gdx.files.absolute(particleThemeManager.getParticleFile("particle.png").getAbsolutePath() ));
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            this.renderer.pointSize = 30.0f;
            renderer.color = Color.WHITE;
        }
    }

    private Color getTint()
    {
        return tint;
    }

    /**
     * Only the first saved emitter is ever played. Each touch puts it back alone into the effect
     * and resets the effect so it starts again at the new position.
     */
    protected void resetEmitters()
    {
        ParticleEmitter emitter = emitters.get(0);
        effect.getEmitters().clear();
        effect.getEmitters().add(emitter);
        effect.reset();
    }

    public void draw(Batch batch, Camera camera, float parentAlpha)
    {
        if (useParticles)
        {
            // Each mode calls begin and end on the batch itself, so the caller's batch must not
            // already be between begin and end.
            batch.setColor(getTint().r,getTint().g,getTint().b, getTint().a*parentAlpha);

            batch.setProjectionMatrix(camera.combined);
            batch.begin();
            // After touchUp calls allowCompletion, the effect reaches complete once its particles
            // die out and stops being drawn until the next touch.
            if (!effect.isComplete())
            {
                effect.draw(batch, Gdx.graphics.getDeltaTime());
            }
            batch.end();
        } else
        {

            batch.setColor(getTint().r,getTint().g,getTint().b, getTint().a*parentAlpha);
            batch.setProjectionMatrix(camera.combined);
            batch.begin();
            // The texture is bound before the renderer receives the current particle list and
            // renders it with the camera.
            if (texture != null)texture.bind();
            renderer.update(touchHandler.getParticles());
            renderer.render(camera);
            batch.end();
        }
    }

    public boolean touchDown(float screenX, float screenY, int pointer, int button)
    {
        if (useParticles)
        {
            if (effect != null)
            {
                resetEmitters();
                effect.setPosition(screenX, screenY);
            }
        } else
        {
            if (touchHandler != null)
            {
                touchHandler.touchDown((int) screenX, (int) screenY, pointer, button);
            }
        }
        return false;
    }
    public void dispose()
    {
        // All saved emitters are put back into the effect before it is disposed, so effect.dispose
        // covers every emitter loaded from the file, not only the one last installed.
        if (effect != null && emitters != null)
        {
            effect.getEmitters().clear();
            effect.getEmitters().addAll(emitters);
        }
        if (effect != null)effect.dispose();
        if (emitters != null)emitters.clear();
        if (texture != null)texture.dispose();
        if (renderer != null)renderer.dispose();
    }

    public boolean touchDragged(float screenX, float screenY, int pointer, int button) {
        if (useParticles)
        {
            if (effect != null)
            {
                effect.setPosition(screenX, screenY);
            }
        } else
        {
            if (touchHandler != null)
            {
                touchHandler.drag((int) screenX, (int) screenY, pointer, button);
            }
        }
        return false;
    }

    public boolean touchUp(float screenX, float screenY, int pointer, int button)
    {
        if (useParticles)
        {
            if (effect != null)
            {
                effect.allowCompletion();
            }
        } else
        {
            if (touchHandler != null)
            {
                touchHandler.touchUp((int) screenX, (int) screenY, pointer, button);
            }
        }
        return false;
    }
}
