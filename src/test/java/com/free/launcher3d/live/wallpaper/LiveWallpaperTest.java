/*
 * Tests the live wallpaper path from the wallpaper store to the wallpaper service. Before each
 * test a ContentServer serves files from the temporary folder, its address goes in the property
 * that DownloadManager reads, and both storage permissions are granted. firstListed serves a
 * one-page config, starts and pauses the launcher, opens WallpaperActivity and taps the first Live
 * entry to get the detail screen's intent. Each test puts its files in place with serve before the
 * screen asks for them. It then checks either the download, share, set and playback, or the error
 * view and its retry. The polling and paging helpers come from ThemeWallpaperStoreTest.
 */
package com.free.launcher3d.live.wallpaper;

import static com.free.launcher3d.ThemeWallpaperStoreTest.idle;
import static com.free.launcher3d.ThemeWallpaperStoreTest.page;
import static com.free.launcher3d.ThemeWallpaperStoreTest.shared;
import static com.free.launcher3d.ThemeWallpaperStoreTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.free.launcher.wallpaperstore.mxdownload.DownloadManager;
import com.free.launcher3d.LauncherPrefs;
import com.free.launcher3d.LiveWallpaperDetailActivity;
import com.free.launcher3d.R;
import com.free.launcher3d.WallpaperActivity;
import com.free.launcher3d.host.LauncherHost;
import com.free.launcher3d.live.FreeWallpaperFragment;
import com.free.launcher3d.live.FreeWallpaperService;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.microedition.khronos.egl.EGLConfig;

import glstub.GLStandIn;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperTest {

    /**
     * The folder under the server's root where the store's list and config files are placed with
     * serve.
     */
    static final String LISTS_B = "example-dev/Wallpaper/master/app/src/main/res/xml/";

    /**
     * Serves as the content server's root, so whatever serve writes here can be downloaded.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    ContentServer server;

    @Before
    public void startServer() throws Exception {
        // shareFilesDir links the files folders of earlier tests to this test's, as LauncherHost
        // explains, since this test does not always go through LauncherHost.start first.
        server = new ContentServer(folder.getRoot());
        System.setProperty(DownloadManager.CONTENT_SERVER_PROPERTY, server.baseUrl());
        com.free.launcher3d.host.LauncherHost.shareFilesDir();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() {
        // Cleared before the server stops, so later tests don't reach this server's address.
        System.clearProperty(DownloadManager.CONTENT_SERVER_PROPERTY);
        server.stop();
    }

    /**
     * The live wallpaper that the store's Live tab lists downloads, previews in the fragment, and
     * "set" asks the system for FreeWallpaperService with the path stored; the service plays that
     * file.
     */
    @Test
    public void aLiveWallpaperDownloadsAndIsSetAsTheSystemLiveWallpaper() throws Exception {
        // The list names only the .jpg preview, yet the detail screen downloads the .mp4 at the
        // same path: the file the fragment gets in "param1" holds the text served as sea.mp4.
        serve(LISTS_B + "wallpaper_live1.xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Wallpapers><Wallpaper>"
                + server.baseUrl() + "/v/sea.jpg</Wallpaper></Wallpapers>");
        serve("v/sea.mp4", "not really a video");
        LiveWallpaperDetailActivity detail = Robolectric.buildActivity(LiveWallpaperDetailActivity.class, firstListed()).setup().get();
        // The fragment is added only once the download is done, so the test polls for it before
        // reading its arguments.
        waitFor(() -> detail.getSupportFragmentManager().findFragmentById(R.id.live_containt) != null);
        assertTrue(detail.getSupportFragmentManager().findFragmentById(R.id.live_containt) instanceof FreeWallpaperFragment);
        File video = new File(detail.getSupportFragmentManager().findFragmentById(R.id.live_containt).getArguments().getString("param1"));
        assertEquals("not really a video", new String(Files.readAllBytes(video.toPath()), StandardCharsets.UTF_8));

        // Share sends the preview image as a content address that the receiving app can open.
        serve("v/sea.jpg", "a preview");
        detail.findViewById(R.id.shareWallpaper).performClick();
        // The share activity is started only after the preview is loaded, so the test waits for it
        // before reading what was shared.
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals("a preview", new String(shared(detail), StandardCharsets.UTF_8));

        // Setting stores the video's path in the launcher's prefs and asks the system to change
        // the live wallpaper to FreeWallpaperService; Robolectric only records that request, so
        // the test runs the service itself.
        detail.findViewById(R.id.button_setWallPaper).performClick();
        assertEquals(video.getAbsolutePath(), LauncherPrefs.getPrefs(detail).getString("LiveWallPaperPath", null));
        Intent change = shadowOf(detail).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, change.getAction());
        assertEquals(new ComponentName(detail, FreeWallpaperService.class),
                change.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

        // The system starts the service and its engine; the video decoder can't run here, so
        // Robolectric's player prepares the file at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The engine is created and given its surface by hand, as the system would do it; its
        // application listener must have read the path stored above.
        FreeWallpaperService service = Robolectric.buildService(FreeWallpaperService.class).create().get();
        android.service.wallpaper.WallpaperService.Engine engine = service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        LiveWallpaperApp app = (LiveWallpaperApp) service.getLiveWallpaper().getApplicationListener();
        assertEquals(video.getAbsolutePath(), app.wallpaperPath);
        // As in LauncherHost.start, the libGDX surface callbacks run on GLStandIn's GL classes,
        // here with a 720 × 1280 surface.
        AndroidGraphics graphics = (AndroidGraphics) service.getLiveWallpaper().getGraphics();
        graphics.onSurfaceCreated(GLStandIn.gl10(), new EGLConfig() {
        });
        graphics.setGL20(GLStandIn.gl20());
        Gdx.gl = Gdx.gl20 = graphics.getGL20();
        graphics.onSurfaceChanged(GLStandIn.gl10(), 720, 1280);
        // Each poll renders one frame, since the video renderer gets ready only as frames run.
        waitFor(() -> {
            graphics.onDrawFrame(GLStandIn.gl10());
            return app.videoRenderer.isReady();
        });
    }

    /** A failed download shows the error view, whose tap tries again. */
    @Test
    public void aFailedDownloadShowsTheErrorView() throws Exception {
        // The listed gone.jpg has no gone.mp4 beside it yet, so the download fails and
        // linearNetError shows.
        serve(LISTS_B + "wallpaper_live1.xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Wallpapers><Wallpaper>"
                + server.baseUrl() + "/v/gone.jpg</Wallpaper></Wallpapers>");
        LiveWallpaperDetailActivity detail = Robolectric.buildActivity(LiveWallpaperDetailActivity.class, firstListed()).setup().get();
        View error = detail.findViewById(R.id.linearNetError);
        waitFor(() -> error.getVisibility() == View.VISIBLE);

        // Once the video is served, a tap on the error view retries; the fragment then appears and
        // the error view is made invisible.
        serve("v/gone.mp4", "video");
        error.performClick();
        waitFor(() -> detail.getSupportFragmentManager().findFragmentById(R.id.live_containt) != null);
        assertEquals(View.INVISIBLE, error.getVisibility());
    }

    /** From the launcher's start, the store's Live tab lists the served wallpaper; a tap opens it. */
    Intent firstListed() throws Exception {
        // A config with one page, so the store lists just the entry served in the test's list
        // file.
        serve(LISTS_B + "config_live.xml", "<Config><WallpaperConfig><page>1</page></WallpaperConfig></Config>");
        // The launcher is started and then paused, as when the store comes up on top of it.
        LauncherHost.start().pause();
        WallpaperActivity store = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
        store.findViewById(R.id.ll_wallpaper).performClick();
        // idle lets the store's list loading finish before page looks up the Live tab's list.
        idle();
        RecyclerView live = page(store, 3, 1);
        // Tapping the first entry's image starts the detail screen, which is only recorded, so its
        // intent is returned for the test to build.
        live.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_item).performClick();
        Intent detail = shadowOf(store).getNextStartedActivity();
        assertEquals(LiveWallpaperDetailActivity.class.getName(), detail.getComponent().getClassName());
        return detail;
    }

    /**
     * Writes the text as UTF-8 under the server root at the given path, creating folders as
     * needed.
     */
    void serve(String path, String text) throws Exception {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
