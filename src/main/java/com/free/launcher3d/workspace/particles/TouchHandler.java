package com.free.launcher3d.workspace.particles;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.TimeUtils;

/**
 * Turns touches into particles: a burst of spawnCount particles where a finger goes down, and
 * while it drags, up to spawnRate more bursts a second spread along its path. The particles fly
 * apart and fade; ParticleRenderer moves them each frame and drops the dead ones. Needs no GL.
 */
public class TouchHandler {
    /**
     * Particles per burst.
     */
    public int spawnCount = 10;
    /**
     * Bursts per second, at most, while a finger drags.
     */
    public int spawnRate = 10;

    final int maxPointers;
    final boolean[] down;
    final float[] lastX;
    final float[] lastY;
    final long[] lastSpawnTime;

    final Array<Particle> particles = new Array<Particle>(false, 64);
    final Pool<Particle> pool = new Pool<Particle>() {
        @Override
        protected Particle newObject() {
            return new Particle();
        }
    };

    /**
     * @param maxPointers the number of fingers followed; touches of higher pointers are ignored
     */
    public TouchHandler(int maxPointers) {
        this.maxPointers = maxPointers;
        down = new boolean[maxPointers];
        lastX = new float[maxPointers];
        lastY = new float[maxPointers];
        lastSpawnTime = new long[maxPointers];
    }

    public void touchDown(int x, int y, int pointer, int button) {
        if (pointer >= maxPointers) {
            return;
        }
        down[pointer] = true;
        lastX[pointer] = x;
        lastY[pointer] = y;
        lastSpawnTime[pointer] = TimeUtils.millis();
        spawn(x, y, x, y, spawnCount);
    }

    public void drag(int x, int y, int pointer, int button) {
        if (pointer >= maxPointers || !down[pointer] || spawnRate <= 0) {
            return;
        }
        long now = TimeUtils.millis();
        if (now - lastSpawnTime[pointer] < 1000 / spawnRate) {
            return;
        }
        spawn(lastX[pointer], lastY[pointer], x, y, spawnCount);
        lastX[pointer] = x;
        lastY[pointer] = y;
        lastSpawnTime[pointer] = now;
    }

    public void touchUp(int x, int y, int pointer, int button) {
        if (pointer >= maxPointers) {
            return;
        }
        down[pointer] = false;
    }

    /**
     * The live particles, in no particular order.
     */
    public Array<Particle> getParticles() {
        return particles;
    }

    /**
     * Spawns count particles spread evenly along the segment from (x1, y1) to (x2, y2), each
     * flying off in a random direction at 40 to 160 pixels a second and living 0.5 to 1 second.
     */
    void spawn(float x1, float y1, float x2, float y2, int count) {
        for (int i = 0; i < count; i++) {
            float t = count > 1 ? i / (float) (count - 1) : 1;
            Particle particle = pool.obtain();
            particle.x = x1 + (x2 - x1) * t;
            particle.y = y1 + (y2 - y1) * t;
            float angle = MathUtils.random(MathUtils.PI2);
            float speed = MathUtils.random(40f, 160f);
            particle.velocityX = MathUtils.cos(angle) * speed;
            particle.velocityY = MathUtils.sin(angle) * speed;
            particle.lifetime = MathUtils.random(0.5f, 1f);
            particle.life = particle.lifetime;
            particles.add(particle);
        }
    }
}
