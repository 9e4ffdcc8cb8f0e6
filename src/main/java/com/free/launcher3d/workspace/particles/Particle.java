package com.free.launcher3d.workspace.particles;

import com.badlogic.gdx.utils.Pool;

/**
 * One touch particle: position and velocity in stage units (pixels), and its remaining and total
 * life in seconds.
 */
public class Particle implements Pool.Poolable {
    public float x, y;
    public float velocityX, velocityY;
    public float life;
    public float lifetime;

    /**
     * Moves the particle by delta seconds. Returns false once its life has run out.
     */
    public boolean update(float delta) {
        life -= delta;
        x += velocityX * delta;
        y += velocityY * delta;
        return life > 0;
    }

    /**
     * Remaining life as a fraction, 1 when spawned and 0 when dead; used as the alpha.
     */
    public float getAlpha() {
        return life <= 0 ? 0 : life / lifetime;
    }

    @Override
    public void reset() {
        x = y = velocityX = velocityY = life = lifetime = 0;
    }
}
