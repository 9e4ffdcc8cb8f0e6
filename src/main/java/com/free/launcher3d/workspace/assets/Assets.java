package com.free.launcher3d.workspace.assets;

import com.badlogic.gdx.assets.AssetManager;

/**
 * The home screen's asset manager: managed textures and cubemaps reload through it after a GL
 * context loss. LauncherGlScreen.dispose disposes it and sets it to null.
 */
public class Assets {
    public static AssetManager manager = new AssetManager();
}
