package com.free.launcher3d.workspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.backends.android.AndroidInput;
import com.badlogic.gdx.graphics.Texture;
import com.free.launcher3d.l.RippleEffect;
import com.free.launcher3d.LauncherPrefs;
import com.free.launcher3d.host.LauncherHost;
import com.free.launcher3d.services.ThemeManager;
import com.free.launcher3d.services.WallpaperLoader;
import com.free.launcher3d.utils.Md5Utils;
import com.free.launcher3d.workspace.a.BaseModel3d;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class HomeWallpaperTest {

    /** A g3dj model of one textured triangle. */
    public static final String MODEL = "{\"version\":[0,1],\"id\":\"\",\"meshes\":[{\"attributes\":[\"POSITION\",\"TEXCOORD0\"],"
            + "\"vertices\":[0,0,0,0,0, 1,0,0,1,0, 0,1,0,0,1],\"parts\":[{\"id\":\"p\",\"type\":\"TRIANGLES\",\"indices\":[0,1,2]}]}],"
            + "\"materials\":[{\"id\":\"Material #11\"}],"
            + "\"nodes\":[{\"id\":\"n\",\"parts\":[{\"meshpartid\":\"p\",\"materialid\":\"Material #11\"}]}],\"animations\":[]}";

    /** The default theme is unpacked from assets.apk and its image is drawn behind the pages. */
    @Test
    public void theDefaultThemeWallpaperIsTheHomeBackground() {
        LauncherHost host = LauncherHost.start();
        WallpaperLoader loader = ThemeManager.getInstance(WallpaperLoader.class);
        assertEquals(0, loader.getConfig().getType());
        File image = WallpaperLoader.getWallpaperFile("default_wallpaper.jpg");
        assertTrue(image.isFile());

        // LauncherGlScreen is to update this asset manager each frame; finishing its queue here
        // stands in for those updates.
        BaseModel3d.assets.finishLoading();
        host.frames(1);
        assertSame(BaseModel3d.assets.get(image.getAbsolutePath(), Texture.class), WallpaperBackground.getTexture());
        assertNull(loader.getModelWallpaper());
        host.stop();
    }

    /** With ripples on, the wallpaper is drawn through the ripple, which a touch on the home screen disturbs. */
    @Test
    public void withRipplesOnATouchRipplesTheWallpaper() throws Exception {
        LauncherPrefs.getPrefs(RuntimeEnvironment.getApplication()).edit().putBoolean("setting_desk_ripple_enable_key", true).commit();
        LauncherHost host = LauncherHost.start();
        BaseModel3d.assets.finishLoading();
        host.frames(1);
        RippleEffect ripple = host.launcher.getWorkspace().getWallpaper().renderer;
        assertNotNull(ripple);
        assertEquals(0, disturbance(ripple), 0);
        Gdx.input.getInputProcessor().touchDown(300, 400, 0, 0);
        assertTrue(disturbance(ripple) > 0);
        Gdx.input.getInputProcessor().touchUp(300, 400, 0, 0);
        host.frames(1);
        host.stop();
    }

    /** How far the ripple's water surface is from rest. */
    static float disturbance(RippleEffect ripple) throws Exception {
        Field field = RippleEffect.class.getDeclaredField("heights");
        field.setAccessible(true);
        float sum = 0;
        for (float[] column : (float[][]) field.get(ripple)) {
            for (float height : column) {
                sum += Math.abs(height);
            }
        }
        return sum;
    }

    /** A wallpaper set from the store ("wallpaper" change) is the home background after the restart. */
    @Test
    public void aWallpaperSetFromTheStoreIsTheHomeBackgroundAfterTheRestart() throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop.jpg");
        ImageIO.write(new BufferedImage(90, 160, BufferedImage.TYPE_INT_RGB), "jpg", image);
        ThemeManager.saveThemeSetting(RuntimeEnvironment.getApplication(), "wallpaper", Md5Utils.md5File(image), image.getAbsolutePath());
        LauncherHost host = LauncherHost.start();
        BaseModel3d.assets.finishLoading();
        host.frames(1);
        Texture texture = WallpaperBackground.getTexture();
        assertEquals(90, texture.getWidth());
        assertEquals(160, texture.getHeight());
        host.stop();
    }

    /** With the wallpaper scrolling with the pages, a finger held still does not pan it. */
    @Test
    public void aFingerHeldStillDoesNotPanTheWallpaper() throws Exception {
        LauncherPrefs.getPrefs(RuntimeEnvironment.getApplication()).edit().putBoolean("setting_desk_scroll_loop_enable_key", true).commit();
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "wide.jpg");
        ImageIO.write(new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB), "jpg", image);
        ThemeManager.saveThemeSetting(RuntimeEnvironment.getApplication(), "wallpaper", Md5Utils.md5File(image), image.getAbsolutePath());
        // The asset manager outlives a test, as a process would not: an earlier test's image goes.
        BaseModel3d.assets.clear();
        LauncherHost host = LauncherHost.start();
        BaseModel3d.assets.finishLoading();
        host.frames(1);
        float start = WallpaperBackground.uvRect.x;
        View view = ((AndroidGraphics) host.launcher.getGraphics()).getView();
        ((AndroidInput) Gdx.input).onTouch(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 400, 0));
        host.frames(10);
        assertEquals(start, WallpaperBackground.uvRect.x, 0);
        ((AndroidInput) Gdx.input).onTouch(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 400, 0));
        host.frames(1);
        host.stop();
    }

    /** A theme whose wallpaper is a model (type 1) or a video (type 2) is drawn through a frame buffer. */
    @Test
    public void aModelOrVideoWallpaperThemeTakesItsOwnPath() throws Exception {
        pendingTheme("assets/wallpaper/config.xml", "{\"type\":1,\"scaleEx\":1.2,\"enableTouchRotateY\":1}",
                "assets/wallpaper/default_wallpaper.g3dj", MODEL);
        LauncherHost host = LauncherHost.start();
        WallpaperLoader loader = ThemeManager.getInstance(WallpaperLoader.class);
        assertTrue(host.runUntil(() -> loader.getModelWallpaper() != null));
        assertEquals(1.2f, loader.getModelWallpaper().scaleEx, 0);
        BaseModel3d.assets.finishLoading();
        host.frames(2);
        assertTrue(BaseModel3d.assets.isLoaded(WallpaperLoader.getWallpaperFile("default_wallpaper.g3dj").getAbsolutePath()));
        assertSame(WallpaperBackground.frameBuffer.getColorBufferTexture(), WallpaperBackground.getTexture());
        host.stop();

        pendingTheme("assets/wallpaper/config.xml", "{\"type\":2}", "assets/wallpaper/default_wallpaper.mp4", "video");
        // The video decoder can't run here: Robolectric's player prepares the file at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(
                WallpaperLoader.getWallpaperFile("default_wallpaper.mp4").getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        LauncherHost videoHost = LauncherHost.start();
        WallpaperLoader videoLoader = ThemeManager.getInstance(WallpaperLoader.class);
        assertTrue(videoHost.runUntil(() -> videoLoader.getLiveWallpaper() != null && videoLoader.getLiveWallpaper().isReady()));
        assertNull(videoLoader.getModelWallpaper());
        assertNotNull(WallpaperBackground.frameBuffer);
        videoHost.stop();
    }

    /**
     * Zips the entries (name, then text or bytes, ...) as a theme and leaves it as the change to
     * apply at the next start.
     */
    public static File pendingTheme(Object... entries) throws IOException {
        File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "theme" + System.nanoTime() + ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry((String) entries[i]));
                out.write(entries[i + 1] instanceof String
                        ? ((String) entries[i + 1]).getBytes(StandardCharsets.UTF_8) : (byte[]) entries[i + 1]);
                out.closeEntry();
            }
        }
        ThemeManager.saveThemeSetting(RuntimeEnvironment.getApplication(), "clearAll", Md5Utils.md5File(zip), zip.getAbsolutePath());
        return zip;
    }
}
