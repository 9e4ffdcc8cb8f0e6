/*
 * Turns touches into pooled particle bursts and forwards touch positions to the scene. Touch and
 * drag events call spawnEffect, which takes an effect from a pool built on the template loaded at
 * construction. drawEffects draws each live effect every frame and returns finished ones to the
 * pool.
 */
package com.free.launcher3d.live.wallpaper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;

public class ParticleTouchHandler extends InputAdapter {
    private Array<ParticleEffectPool.PooledEffect> activeEffects = new Array<>();
    private boolean continuous = false;
    protected LiveWallpaperApp scene;

    protected ParticleEffect effect;

    ParticleEffectPool effectPool;



    public ParticleTouchHandler(LiveWallpaperApp origin){
        this.scene = origin;
        effect = new ParticleEffect();
        effect.load(Gdx.files.internal("particle/dragfire.p"), Gdx.files.internal("particle"));
        effect.setPosition(Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() / 2);

        // The pool starts empty and keeps at most 150 freed effects for reuse; obtaining beyond
        // that creates new effects.
        int maxTotal = 150;
        int start = 0;
        effectPool = new ParticleEffectPool(effect, start, maxTotal);

        // turn off additive blending on the first emitter
        effect.getEmitters().get(0).setAdditive(false);

    }

    public void release(){

        scene = null;
        effect.dispose();
        for(ParticleEffectPool.PooledEffect effect: activeEffects){
            effect.dispose();
        }
        activeEffects.clear();

    }
    /**
     * Both branches obtain an effect and set every emitter's continuous flag to the current mode;
     * with false, emitters run once so the effect can complete.
     */
    public void spawnEffect(float x, float y){
        if(!continuous) {
            activeEffects.add(effectPool.obtain());
            for (int i = 0; i < activeEffects.get(activeEffects.size - 1).getEmitters().size; i++) {
                activeEffects.get(activeEffects.size - 1).getEmitters().get(i).setContinuous(false);
            }
        }
        else {
            if (continuous) {
                activeEffects.add(effectPool.obtain());
                for (int i = 0; i < activeEffects.get(activeEffects.size - 1).getEmitters().size; i++) {
                    activeEffects.get(activeEffects.size - 1).getEmitters().get(i).setContinuous(true);
                }
            }
        }
        // Touch y counts down from the top, while particle y counts up, so y is flipped: on a
        // 1920-px-tall screen, a touch at 100 lands at 1820.
        activeEffects.get(activeEffects.size - 1).setPosition(x, Gdx.graphics.getHeight() - y);

    }
    /**
     * This method begins and ends the batch itself, so the caller must not have it open.
     */
    public void drawEffects(PolygonSpriteBatch uiBatch) {
        uiBatch.begin();
        float delta = Gdx.graphics.getDeltaTime();
        for (int i = 0; i < activeEffects.size; i++) {
            ParticleEffectPool.PooledEffect effect = activeEffects.get(i);
            effect.draw(uiBatch, delta);
            if (effect.isComplete()) {
                // The index steps back so the element shifted into this slot is not skipped; reset
                // and free then return the effect to the pool.
                activeEffects.removeIndex(i--);
                effect.reset();
                effect.free();

            }
        }
        uiBatch.end();
    }

    @Override
    public boolean keyDown(int keycode) {

        return super.keyDown(keycode);
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {

        float x = (float) screenX;
        float y = (float) screenY;



        spawnEffect(x,y);
        scene.onTouch(x, y);

        // Returning false leaves the event unhandled, so other input processors still receive it.
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        // Only the first pointer leaves a trail while dragging.
        if(pointer>0) return  false;

        spawnEffect(screenX,screenY);
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {

        scene.onTouchUp((float) screenX, (float) screenY);

        return false;
    }
}
