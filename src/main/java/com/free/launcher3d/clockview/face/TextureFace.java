/*
 * Face with an empty update hook and a null region, which subclasses override to supply a texture
 * region updated each frame.
 */
package com.free.launcher3d.clockview.face;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class TextureFace extends FaceBase {

    public void update(Actor actor) {
    }

    public TextureRegion getRegion() {
        return null;
    }
}
