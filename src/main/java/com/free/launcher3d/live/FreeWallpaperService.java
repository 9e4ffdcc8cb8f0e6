/*
 * Runs the same scene as a system live wallpaper: when the service creates its libGDX application,
 * it starts a LiveWallpaperApp built with the no-argument constructor under a default
 * configuration.
 */
package com.free.launcher3d.live;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;
import com.free.launcher3d.live.wallpaper.LiveWallpaperApp;

public class FreeWallpaperService extends AndroidLiveWallpaperService {
    @Override
    public void onCreateApplication() {
        super.onCreateApplication();
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        initialize(new LiveWallpaperApp(), config);
    }
}
