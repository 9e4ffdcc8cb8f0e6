package com.free.launcher3d.utils;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

/**
 * The home screen's batch: a SpriteBatch of the given size drawing with the screen's own shader.
 */
public class MeshBatch extends SpriteBatch {

    public MeshBatch(int size, ShaderProgram shader) {
        super(size, shader);
    }
}
