/*
 * Wraps a clock configuration so rendering code can fetch the current face texture and push
 * per-frame updates to an actor, all through the configuration's timeFaceInstance. Building one
 * queues a refresh of the launcher's clock listeners, and dispose clears the configuration.
 */
package com.free.launcher3d.clockview;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Disposable;
import com.free.launcher3d.Launcher;
import com.free.launcher3d.bean.ClockConfigBean;

public class ClockFace implements Disposable {

    ClockConfigBean config;
    public ClockFace(ClockConfigBean c) {
        config = c;
        // notify clock listeners on the GL thread
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                Launcher.getInstance().updateClockListeners();
            }
        });
    }

    /**
     * Yields null while there is no configuration or no time face instance yet, so callers must
     * handle a missing texture.
     */
    public TextureRegion getTexture(){
        if (this.config== null) {
            return null;
        }
        if (this.config.timeFaceInstance == null) {
            return null;
        }
        return this.config.timeFaceInstance.getRegion();
    }

    public void resize(int width, int height) {
    }

    public void applyToActor(Actor actor) {
        if (config!= null && config.timeFaceInstance != null) {
            config.timeFaceInstance.update(actor);
        }
    }

    @Override
    public void dispose() {
        if (config != null) {
            config.clear();
        }
    }
}
