/*
 * Pairs an OES texture with an untyped video texture object, set directly or through the
 * two-argument constructor.
 */
package com.badlogic.gdx;

import com.badlogic.gdx.graphics.OESTexture;

public class GdxSurfaceTexture {
    public OESTexture texture;
    public Object videoTexture;

    public GdxSurfaceTexture() {
    }

    public GdxSurfaceTexture(OESTexture texture,Object videoTexture){
        this.texture = texture;
        this.videoTexture = videoTexture;
    }
}
