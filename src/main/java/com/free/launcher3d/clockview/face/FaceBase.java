/*
 * Common state for clock faces: the bitmap source, a texture attribute, a name and a material id.
 * Disposing frees the source and drops both references, leaving name and materialId unchanged.
 */
package com.free.launcher3d.clockview.face;

import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.utils.Disposable;
import com.free.launcher3d.clockview.source.BitmapSource;

public abstract class FaceBase implements Disposable {
    public BitmapSource source;
    public TextureAttribute textureAttribute;
    public String name;
    public String materialId;

    @Override
    public void dispose() {
        if (source != null) {
            source.dispose();
        }
        source = null;
        textureAttribute = null;
    }
}
