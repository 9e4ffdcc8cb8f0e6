/*
 * Theme manager for the home-screen wallpaper. loadTheme reads a JSON config from assets/wallpaper
 * under the themes directory and sets IconRenderer's static flags from its type. Type 1 builds a
 * 3D model wallpaper and type 2 builds a video renderer, each created on the render thread through
 * Gdx.app.postRunnable. For type 2 the loader also registers itself as a workspace listener so its
 * Renderer callbacks reach the video. dispose releases whichever wallpaper exists and unregisters
 * the listener.
 */
package com.free.launcher3d.services;

import com.badlogic.gdx.Gdx;
import com.free.launcher3d.LauncherPrefs;
import com.free.launcher3d.Launcher;
import com.free.launcher3d.Renderer;
import com.free.launcher3d.bean.WallpaperConfigBean;
import com.free.launcher3d.live.wallpaper.VideoRenderer;
import com.free.launcher3d.utils.IconRenderer;
import com.free.launcher3d.workspace.wallpaper.ModelWallpaper;
import com.google.gson.Gson;

import java.io.File;

public class WallpaperLoader extends ThemeManager<WallpaperConfigBean> implements Renderer {
    public static final File wallpaperDir;

    static {
        // The directory is resolved once, when the class is initialized, from the themes
        // directory.
        wallpaperDir = new File(getThemesDir(), "assets" + File.separator + "wallpaper");
    }

    ModelWallpaper modelWallpaper = null;
    VideoRenderer liveWallpaper = null;

    public static File getWallpaperFile(String s) {
        return new File(wallpaperDir, s);
    }

    public static void resetWallpaperDir() {
        ThemeManager.deleteIfExists(wallpaperDir);
    }

    /**
     * Writes the default config as JSON text, even though the file is named config.xml. Passing
     * false overwrites the file instead of appending to it, and type 0 selects neither the model
     * nor the video path in loadTheme.
     */
    public static void writeDefaultConfig() {
        File wallpaperFile = WallpaperLoader.getWallpaperFile("config.xml");
        Gdx.files.absolute(wallpaperFile.getAbsolutePath()).writeString("{\n" +
                "    \"name\": \"默认壁纸\", \n" +
                "    \"code\": \"1\", \n" +
                "    \"type\": \"0\",   \n" +
                "    \"z_size\": \"0.03\",\n" +
                "\t\"scaleEx\": \"1.2\",\n" +
                "\t\"enableTouchRotateY\": \"1\",\n" +
                "\t\"enableAccelerometer\": \"1\"\n" +
                "}", false);
    }

    @Override
    public void onStart() {
        if (liveWallpaper != null) {
            liveWallpaper.pause();
        }
    }

    @Override
    public void onSizeChanged(int width, int height) {
        if (liveWallpaper != null) {
            liveWallpaper.resize(width, height);
        }
    }

    @Override
    public void onStop() {
        if (liveWallpaper != null) {
            liveWallpaper.play();
        }
    }

    @Override
    protected void loadTheme() {
        File wallpaperFile = WallpaperLoader.getWallpaperFile("config.xml");
        if (wallpaperFile.exists()) {
            String string = Gdx.files.absolute(wallpaperFile.getAbsolutePath()).readString();
            config = new Gson().fromJson(string, WallpaperConfigBean.class);
            // type 1: 3D model wallpaper, type 2: video wallpaper
            IconRenderer.useShadow = config.getType() == 1;
            IconRenderer.useTintFilter = config.getType() == 2;

            // For type 0, glow is taken from the config only when it is currently off, and the new
            // value is written to prefs with a synchronous commit. Once glow is on, this path
            // never turns it off.
            if (config.getType() == 0) {
                if (!IconRenderer.drawGlow) {
                    IconRenderer.drawGlow = config.isEnableRipples();
                    LauncherPrefs.getPrefs(Launcher.getInstance().getApplicationContext()).edit()
                            .putBoolean("setting_desk_ripple_enable_key", IconRenderer.drawGlow)
                            .commit();
                }
            }

            if (IconRenderer.useShadow) {
                // The runnable executes later on the render thread, and the null check keeps
                // repeated loads from rebuilding an existing model wallpaper.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (modelWallpaper == null) {
                            modelWallpaper = new ModelWallpaper(config, wallpaperDir.getAbsolutePath(), "default_wallpaper.g3dj");
                            modelWallpaper.scaleEx = config.getScaleEx();
                            modelWallpaper.enableTouchRotateY = config.getEnableTouchRotateY() == 1;
                            modelWallpaper.enableAccelerometer = config.getEnableAccelerometer() == 1;
                        }
                    }
                });
            }

            if (IconRenderer.useTintFilter) {
                // Registering as a workspace listener routes onStart, onStop and onSizeChanged to
                // this loader. The renderer is sized to the current screen before the video file
                // is loaded.
                Launcher.getInstance().getWorkspace().addListener2(this);
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        liveWallpaper = new VideoRenderer();
                        liveWallpaper.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
                        liveWallpaper.loadVideo(Gdx.files.absolute(getWallpaperFile("default_wallpaper.mp4").getAbsolutePath()));
                    }
                });
            }
        }
    }

    /**
     * Both wallpapers are nulled after being disposed, so the getters return null and a later
     * loadTheme rebuilds them. The listener is removed whether or not it was added.
     */
    @Override
    public void dispose() {
        super.dispose();

        if (modelWallpaper != null) {
            modelWallpaper.dispose();
        }
        modelWallpaper = null;

        if (liveWallpaper != null) {
            liveWallpaper.dispose();
        }
        liveWallpaper = null;
        Launcher.getInstance().getWorkspace().removeListener(this);
    }

    /**
     * Returns null until the posted runnable has run, or after dispose.
     */
    public ModelWallpaper getModelWallpaper() {
        return modelWallpaper;
    }

    public VideoRenderer getLiveWallpaper() {
        return liveWallpaper;
    }

}
