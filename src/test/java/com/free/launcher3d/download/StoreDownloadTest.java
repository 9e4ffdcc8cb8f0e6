/*
 * Serves theme lists from a temporary folder through ContentServer, which DownloadManager is
 * pointed at by a system property, and runs ThemeConfigLoader and ThemeLoader against it. The
 * config file gives the page count, and theme1.xml holds two themes the loader must parse. No
 * theme2.xml is written, so page 2 fails. Results come back through listener callbacks, so waitFor
 * polls a condition while idling the main looper, for up to ten seconds.
 */
package com.free.launcher3d.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.free.launcher.wallpaperstore.mxdownload.DownloadManager;
import com.free.launcher3d.bean.ConfigBean;
import com.free.launcher3d.bean.WallpaperThemeBean;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class StoreDownloadTest {

    /**
     * Relative path under the server root; the same path appears in the raw-file URL the loader
     * downloads from.
     */
    static final String LISTS = "example-user/Wallpaper/master/app/src/main/res/xml/";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    ContentServer server;

    @Before
    public void startServer() throws Exception {
        File lists = new File(folder.getRoot(), LISTS);
        lists.mkdirs();
        // The config gives prefix t_, page count 2 and version 3.
        write(new File(lists, "config_theme.xml"), "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<Config><ThemeConfig><prefix>t_</prefix><page>2</page><version>3</version></ThemeConfig></Config>");
        write(new File(lists, "theme1.xml"), "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Themes>"
                + "<Theme>\n<title>Blue</title><author>me</author><md5>abc</md5><apk>http://127.0.0.1/blue.zip</apk></Theme>\n"
                + "<Theme><title>Red</title><author>you</author><md5>def</md5><apk>http://127.0.0.1/red.zip</apk></Theme>\n"
                + "</Themes>");
        server = new ContentServer(folder.getRoot());
        // Set before any loader runs, so downloads reach the local server; cleared in stopServer.
        System.setProperty(DownloadManager.CONTENT_SERVER_PROPERTY, server.baseUrl());
    }

    @After
    public void stopServer() {
        System.clearProperty(DownloadManager.CONTENT_SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void themeConfigThenFirstPageComeFromTheServer() {
        final AtomicReference<ConfigBean> config = new AtomicReference<>();
        // Only onConfigLoaded records a result; a cancel or a failure leaves config null, and
        // waitFor then times out.
        new ThemeConfigLoader(new ConfigListener() {
            public void onConfigLoaded(ConfigBean bean) {
                config.set(bean);
            }

            public void onConfigCancelled() {
            }

            public void onConfigFailed() {
            }
        }).loadThemeConfig();
        waitFor(() -> config.get() != null);
        // The page count 2 comes from the <page> element.
        assertEquals(2, config.get().getPage());

        final AtomicReference<List<WallpaperThemeBean>> themes = new AtomicReference<>();
        // Page 1 is read from theme1.xml.
        new ThemeLoader(new ThemeListener() {
            public void onThemesLoaded(List<WallpaperThemeBean> beans) {
                themes.set(beans);
            }

            public void onThemesFailed() {
            }
        }).loadThemePage(1);
        waitFor(() -> themes.get() != null);
        assertEquals(2, themes.get().size());
        assertEquals("Blue", themes.get().get(0).getTitle());
        // Red's elements follow <Theme> with no line break between them.
        assertEquals("Red", themes.get().get(1).getTitle());
        // getUrLOrigin returns the text of the theme's <apk> element.
        assertEquals("http://127.0.0.1/red.zip", themes.get().get(1).getUrLOrigin());
        // The loader removes its finished download by URL.
        assertNull(DownloadManager.getInstance().findDownloadInfo(
                "https://raw.githubusercontent.com/" + LISTS + "theme1.xml"));
    }

    @Test
    public void aMissingPageReachesTheFailurePath() {
        final boolean[] failed = {false};
        ThemeLoader loader = new ThemeLoader(new ThemeListener() {
            public void onThemesLoaded(List<WallpaperThemeBean> beans) {
            }

            public void onThemesFailed() {
                failed[0] = true;
            }
        });
        // Page 2 has no file on the server, so its download fails.
        loader.loadThemePage(2);
        waitFor(() -> failed[0]);
        // A failure sends the next try to the mirror.
        assertTrue(!loader.useGithub);
    }

    static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Polls every 10 ms until the condition holds or 10 000 ms pass, running main-looper work each
     * round so callbacks posted there are delivered; the final assert reports a timeout.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure that keeps the cause.
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
