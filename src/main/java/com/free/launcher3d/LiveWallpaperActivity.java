/*
 * Starts a libGDX application that renders LiveWallpaperApp inside an ordinary activity, created
 * once in onCreate.
 */
package com.free.launcher3d;

import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.free.launcher3d.live.wallpaper.LiveWallpaperApp;

public class LiveWallpaperActivity extends AndroidApplication {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize(new LiveWallpaperApp());
    }
}
