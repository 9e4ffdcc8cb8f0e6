/*
 * Runs the theme and wallpaper store against a local ContentServer that serves files written into
 * a temporary folder, with the store's DownloadManager pointed at it through a system property.
 * Each test first writes the XML lists and images it needs with serve and the config, themes and
 * wallpapers builders. It then starts WallpaperActivity or the launcher and walks pages, lists and
 * detail screens through view lookups and recorded intents. page, list and pager find the current
 * tab's list, while idle and waitFor advance the main looper until a condition holds. After each
 * test the pending downloads are drained before the property is cleared and the server stops.
 */
package com.free.launcher3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.free.launcher.wallpaperstore.mxdownload.DownloadManager;
import com.free.launcher3d.bean.WallpaperThemeBean;
import com.free.launcher3d.host.LauncherHost;
import com.free.launcher3d.services.IconThemeManager;
import com.free.launcher3d.services.ThemeManager;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ThemeWallpaperStoreTest {

    /**
     * The two path prefixes the store requests its lists under; each test serves every file under
     * the prefix it is requested from, which differs from list to list.
     */
    static final String LISTS_A = "example-user/Wallpaper/master/app/src/main/res/xml/";
    static final String LISTS_B = "example-dev/Wallpaper/master/app/src/main/res/xml/";
    /**
     * XML declaration put in front of every served list.
     */
    static final String HEAD = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * A new server over each test's temporary folder; base is its URL and is written into the
     * lists, so every item points back at this server.
     */
    ContentServer server;
    String base;

    @Before
    public void startServer() throws Exception {
        server = new ContentServer(folder.getRoot());
        base = server.baseUrl();
        // Set before any activity starts, so every request of the test goes to this server.
        System.setProperty(DownloadManager.CONTENT_SERVER_PROPERTY, base);
        LauncherHost.shareFilesDir();
        // Storage is granted so the store and detail screens save files without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() throws Exception {
        // Drained while the property and server are still in place, so this test's requests end
        // against its own server.
        drainDownloads();
        System.clearProperty(DownloadManager.CONTENT_SERVER_PROPERTY);
        server.stop();
    }

    /**
     * The launcher's wallpaper action and its tools panel's theme tile open the store: Hot, New,
     * Icons and Clocks themes of the served lists, and the wallpaper tab.
     */
    @Test
    public void theWallpaperActionOpensTheStore() throws Exception {
        // Each list is a config that gives its page count plus numbered page files, here one page
        // each; the icon and clock pages list bare image URLs.
        serve(LISTS_A + "config_theme.xml", config("ThemeConfig", 1));
        serve(LISTS_A + "theme1.xml", themes("Blue", "Red"));
        serve(LISTS_A + "config_new_theme.xml", config("ThemeConfig", 1));
        serve(LISTS_B + "new_theme1.xml", themes("Green"));
        serve(LISTS_A + "config.xml", config("WallpaperConfig", 1));
        serve(LISTS_A + "wallpaper1.xml", wallpapers("sea", "sky", "hill"));
        serve(LISTS_B + "config_icon.xml", config("IconConfig", 1));
        serve(LISTS_B + "theme_icon1.xml", HEAD + "<Icons><Icon>" + base + "/i/round.png</Icon><Icon>" + base + "/i/flat.png</Icon></Icons>");
        serve(LISTS_B + "config_clock.xml", config("ClockConfig", 1));
        serve(LISTS_B + "theme_clock1.xml", HEAD + "<Clocks><Clock>" + base + "/c/analog.jpg</Clock></Clocks>");
        LauncherHost host = LauncherHost.start();
        // The wallpaper action of the home screen's long-press menu.
        host.launcher.getWorkspace().handleItemAction(null, 18);
        host.frames(2);
        Intent intent = shadowOf(host.launcher).getNextStartedActivity();
        assertEquals(WallpaperActivity.class.getName(), intent.getComponent().getClassName());
        // The theme tile of the tools panel that a long press on the home screen opens.
        host.launcher.getWorkspace().ensureLauncherVisible();
        idle();
        List<View> titles = new ArrayList<>();
        collect(host.launcher.getWindow().getDecorView(), TextView.class, titles);
        for (View title : titles) {
            if (title.getId() == R.id.tv_item && ((TextView) title).getText().toString()
                    .equals(host.launcher.getResources().getStringArray(R.array.tools)[1])) {
                ((View) title.getParent()).performClick();
            }
        }
        idle();
        assertEquals(WallpaperActivity.class.getName(), shadowOf(host.launcher).getNextStartedActivity().getComponent().getClassName());
        // The store comes up in the launcher's process, over the paused launcher.
        host.pause();

        // setup runs create, start and resume, so the store's first Hot themes page starts loading
        // at once.
        WallpaperActivity store = Robolectric.buildActivity(WallpaperActivity.class, intent).setup().get();
        // The count is one more than the served entries, as in the 1 + n counts below; here that
        // is Blue and Red.
        RecyclerView hotThemes = page(store, 0, 3);
        // Only the two themes that themes() tags show a flag: the one with a version shows Update
        // and the one with a play package shows Google Play.
        assertEquals(List.of("Update", "Google Play"), texts(hotThemes, R.id.tv_flag));
        // The New themes page, whose config sits under the first prefix and whose page file under
        // the second, holds Green.
        page(store, 1, 2);
        // Icons and Clocks: a tap opens the detail with that item.
        String[] lastItems = {"/i/flat.apk", "/c/analog.apk"};
        int[] counts = {2, 1};
        for (int i = 0; i < 2; i++) {
            RecyclerView items = page(store, 2 + i, counts[i]);
            // The last item of each page is tapped, at position count - 1: flat at 1 and analog at
            // 0.
            items.findViewHolderForAdapterPosition(counts[i] - 1).itemView.findViewById(R.id.iv_item).performClick();
            Intent detail = shadowOf(store).getNextStartedActivity();
            assertEquals(LiveWallpaperDetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals(base + lastItems[i], ((WallpaperThemeBean) detail.getSerializableExtra("WallpaperBean")).getUrLOrigin());
        }

        store.findViewById(R.id.ll_wallpaper).performClick();
        idle();
        // The wallpaper tab's Hot page holds sea, sky and hill plus the extra item, 4 in all.
        page(store, 0, 4);
    }

    /**
     * Hot themes load page by page as the list is scrolled to its end, up to the configured last
     * page; a tap opens the theme's detail screen and marks its update as seen.
     */
    @Test
    public void hotThemesLoadPageByPageAndOpenTheirDetail() throws Exception {
        serve(LISTS_A + "config_theme.xml", config("ThemeConfig", 2));
        // Page one holds eight themes and page two holds two; the config allows two pages, so the
        // second scroll to the end finds nothing more and shows the wallpaper_last toast.
        serve(LISTS_A + "theme1.xml", themes("t1", "t2", "t3", "t4", "t5", "t6", "t7", "t8"));
        serve(LISTS_A + "theme2.xml", themes("u1", "u2"));
        WallpaperActivity store = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
        RecyclerView hotThemes = page(store, 0, 1 + 8);

        scrollToEnd(hotThemes);
        // The first scroll to the end loads page two, which raises the count from 1 + 8 to 1 + 10.
        waitFor(() -> hotThemes.getAdapter().getItemCount() == 1 + 10);
        scrollToEnd(hotThemes);
        assertEquals(store.getString(R.string.wallpaper_last), ShadowToast.getTextOfLatestToast());
        assertEquals(1 + 10, hotThemes.getAdapter().getItemCount());

        hotThemes.scrollToPosition(0);
        idle();
        // Position 1 is t1, the first theme, because position 0 holds the extra item.
        hotThemes.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_item).performClick();
        Intent detail = shadowOf(store).getNextStartedActivity();
        assertEquals(ThemeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("t1", ((WallpaperThemeBean) detail.getSerializableExtra("WallpaperBean")).getTitle());
        // Opening t1 stores its listed version 2 under its package name com.example.t1.
        assertEquals(2, LauncherPrefs.getPrefs(store).getInt("com.example.t1", 0));
    }

    /** The wallpaper tab lists Hot and New wallpapers; a tap opens the wallpaper's detail screen. */
    @Test
    public void hotAndNewWallpapersAreListedAndOpenTheirDetail() throws Exception {
        // Hot uses config.xml and wallpaper1.xml under the first prefix; New uses its config under
        // the second prefix and its page file under the first.
        serve(LISTS_A + "config.xml", config("WallpaperConfig", 1));
        serve(LISTS_A + "wallpaper1.xml", wallpapers("sea", "sky"));
        serve(LISTS_B + "config_new_wallpaper.xml", config("WallpaperConfig", 1));
        serve(LISTS_A + "new_wallpaper1.xml", wallpapers("moon", "sun", "star"));
        WallpaperActivity store = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
        store.findViewById(R.id.ll_wallpaper).performClick();
        idle();
        RecyclerView hot = page(store, 0, 1 + 2);
        // Position 2 is sky, the second entry after the extra item.
        hot.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_item).performClick();
        WallpaperThemeBean sky = (WallpaperThemeBean) shadowOf(store).getNextStartedActivity().getSerializableExtra("WallpaperBean");
        // From the listed base/img/sky.png.xs.jpg, the bean's thumbnail URL ends in .png.s.jpg and
        // its original URL drops the suffix to .png.
        assertEquals(base + "/img/sky.png.s.jpg", sky.getUrLs());
        assertEquals(base + "/img/sky.png", sky.getUrLOrigin());

        RecyclerView fresh = page(store, 1, 1 + 3);
        fresh.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_item).performClick();
        Intent detail = shadowOf(store).getNextStartedActivity();
        assertEquals(WallpaperDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(base + "/img/moon.png", ((WallpaperThemeBean) detail.getSerializableExtra("WallpaperBean")).getUrLOrigin());
    }

    /** A category, whose image the content server gives, opens the wallpapers under its prefix. */
    @Test
    public void aCategoryListsItsPrefixedWallpapers() throws Exception {
        // The category image has its own path on the server, while the category's lists carry the
        // dongwu_ prefix in their names.
        serve("sample-user/Wallpaper/master/app/src/main/assets/wallpaper/classimage/dongwu.jpg", png(4, 4));
        serve(LISTS_A + "dongwu_config.xml", config("WallpaperConfig", 1));
        serve(LISTS_A + "dongwu_wallpaper1.xml", wallpapers("cat", "dog"));
        WallpaperActivity store = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
        store.findViewById(R.id.ll_wallpaper).performClick();
        idle();
        // Page 2 of the wallpaper tab lists categories; position 2 is the one whose prefix the tap
        // passes as dongwu_.
        pager(store).setCurrentItem(2);
        idle();
        RecyclerView categories = list(store);
        android.widget.ImageView image = categories.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_bg);
        // The tap waits until the category's image has arrived from the server and is shown.
        waitFor(() -> image.getDrawable() != null);
        categories.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent intent = shadowOf(store).getNextStartedActivity();
        assertEquals("dongwu_", intent.getStringExtra("prefix"));

        // Built from the tap's intent, the class activity titles itself with the category string
        // and loads dongwu_wallpaper1.xml: the extra item plus cat and dog.
        WallpaperClassActivity category = Robolectric.buildActivity(WallpaperClassActivity.class, intent).setup().get();
        assertEquals(store.getString(R.string.wallpaper_class_dongwu),
                ((TextView) category.findViewById(R.id.toolbar_title)).getText().toString());
        List<View> lists = new ArrayList<>();
        collect(category.findViewById(R.id.mPageMain), RecyclerView.class, lists);
        RecyclerView wallpapers = (RecyclerView) lists.get(0);
        waitFor(() -> wallpapers.getAdapter().getItemCount() == 1 + 2);
        idle();
        // Position 2 is dog.
        wallpapers.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_item).performClick();
        assertEquals(base + "/img/dog.png", ((WallpaperThemeBean) shadowOf(category).getNextStartedActivity()
                .getSerializableExtra("WallpaperBean")).getUrLOrigin());
    }

    /** A list the server fails to give shows the retry view; its tap asks again, from the mirror. */
    @Test
    public void aServerErrorShowsTheRetryView() throws Exception {
        // Only the page file is served and not config_theme.xml, so the first Hot themes request
        // fails and the retry view shows.
        serve(LISTS_A + "theme1.xml", themes("Blue"));
        WallpaperActivity store = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
        View retry = pager(store).getChildAt(0).findViewById(R.id.tv_nodata);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);

        // The retried request uses the mirror path under wallpaper/res/xml, so serving the config
        // there lets the page load Blue.
        serve("wallpaper/res/xml/config_theme.xml", config("ThemeConfig", 1));
        retry.performClick();
        page(store, 0, 2);
        assertEquals(View.GONE, retry.getVisibility());
    }

    /**
     * A theme downloads with its progress, passes its md5 check and is applied: the launcher
     * restarts, and the new process unpacks the theme into its theme files.
     */
    @Test
    public void aThemeDownloadsAndTheLauncherRestartsIntoIt() throws Exception {
        // The zip holds an icon config whose text colour the restarted launcher must read back.
        byte[] zip = zip("assets/icon/config.xml", "{\"type\":0,\"textColors\":\"#FF00FF00\"}");
        serve("zip/Green.zip", zip);
        serve(LISTS_A + "config_theme.xml", config("ThemeConfig", 1));
        // The listed md5 is the zip's real hex digest, so the check passes.
        serve(LISTS_A + "theme1.xml", themes("Green").replace("</apk>", "</apk><md5>" + md5(zip) + "</md5>"));
        // A running launcher is needed to receive the reboot broadcast that applying the theme
        // sends.
        LauncherHost.start();
        ThemeDetailActivity detail = openFirstTheme();

        detail.findViewById(R.id.button_setTheme).performClick();
        // The detail screen finishes once the theme has been applied, and the progress dialog then
        // reads 100%.
        waitFor(detail::isFinishing);
        TextView progress = ShadowDialog.getLatestDialog().findViewById(R.id.tv_progress);
        assertEquals("100%", progress.getText().toString());
        // The running launcher got the "reboot" broadcast and ended its process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        // The new start unpacks the downloaded theme, after which the icon theme config carries
        // the zip's text colour.
        LauncherHost restarted = LauncherHost.start();
        assertEquals("#FF00FF00", ThemeManager.getInstance(IconThemeManager.class).getConfig().getTextColors());
        restarted.stop();
    }

    /**
     * A downloaded theme whose md5 differs from the listed one is not applied. Share sends the
     * theme's first preview.
     */
    @Test
    public void aThemeThatFailsItsMd5CheckIsNotApplied() throws Exception {
        serve("zip/Green.zip", zip("assets/icon/config.xml", "{}"));
        serve("img/Green1.png", png(8, 8));
        serve(LISTS_A + "config_theme.xml", config("ThemeConfig", 1));
        // The listed md5 cannot match the zip, and pre_01 gives the first preview image that Share
        // must send.
        serve(LISTS_A + "theme1.xml", themes("Green").replace("</apk>", "</apk><md5>0123456789abcdef0123456789abcdef</md5><pre_01>"
                + base + "/img/Green1.png</pre_01>"));
        ThemeDetailActivity detail = openFirstTheme();
        // Share is tapped only once the detail screen has a file to share.
        waitFor(() -> detail.shareFile != null);
        detail.findViewById(R.id.shareWallpaper).performClick();
        assertTrue(java.util.Arrays.equals(png(8, 8), shared(detail)));
        detail.findViewById(R.id.button_setTheme).performClick();
        // The failed check closes the progress dialog; the detail stays open and no theme setting
        // is stored.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(detail.isFinishing());
        assertNull(ThemeManager.getThemeSetting(detail));
    }

    /** Opens the store, waits for the Hot themes and taps the first. */
    ThemeDetailActivity openFirstTheme() throws Exception {
        // With one listed theme, the list holds the extra item and that theme, so position 1 is
        // the first theme; the detail screen is built from the store's recorded intent.
        WallpaperActivity store = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
        RecyclerView hotThemes = page(store, 0, 2);
        hotThemes.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_item).performClick();
        return Robolectric.buildActivity(ThemeDetailActivity.class, shadowOf(store).getNextStartedActivity()).setup().get();
    }

    /**
     * A wallpaper downloads, is cropped to the image's own aspect when "scrollable" is chosen and
     * becomes the system wallpaper and the home wallpaper of the next start.
     */
    @Test
    public void aWallpaperIsCroppedAndSetAsSystemAndHomeWallpaper() throws Exception {
        // The image is 800 by 400, twice as wide as tall, so cropping it to its own aspect at
        // screen height gives a width of twice the screen height.
        serve("img/sea.png", png(800, 400));
        serve(LISTS_A + "config.xml", config("WallpaperConfig", 1));
        serve(LISTS_A + "wallpaper1.xml", wallpapers("sea"));
        WallpaperActivity store = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
        store.findViewById(R.id.ll_wallpaper).performClick();
        idle();
        RecyclerView hot = page(store, 0, 2);
        hot.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_item).performClick();
        WallpaperDetailActivity detail = Robolectric.buildActivity(WallpaperDetailActivity.class,
                shadowOf(store).getNextStartedActivity()).setup().get();
        // The detail screen can set or share the wallpaper only after the download, so the test
        // waits for imageLoaded.
        waitFor(() -> detail.imageLoaded);
        // Share sends the downloaded image as a content address that the receiving app can open.
        detail.findViewById(R.id.shareWallpaper).performClick();
        assertTrue(java.util.Arrays.equals(png(800, 400), shared(detail)));

        // Choosing scrollable before setting the wallpaper keeps the image's aspect in the crop
        // and turns on the desk scroll loop preference.
        detail.findViewById(R.id.myViewScrollable).performClick();
        detail.findViewById(R.id.button_setWallPaper).performClick();
        waitFor(detail::isFinishing);
        android.graphics.Bitmap system = shadowOf(WallpaperManager.getInstance(detail)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        int screenHeight = detail.getResources().getDisplayMetrics().heightPixels;
        assertEquals(screenHeight, system.getHeight());
        assertEquals(2 * screenHeight, system.getWidth());
        assertTrue(LauncherPrefs.getPrefs(detail).getBoolean("setting_desk_scroll_loop_enable_key", false));

        // Left for the next start, which the "reboot" broadcast asks the launcher for (see
        // HomeWallpaperTest for that start).
        String[] pending = ThemeManager.getThemeSetting(detail);
        assertEquals("wallpaper", pending[0]);
        assertEquals(pending[1], com.free.launcher3d.utils.Md5Utils.md5File(new File(pending[2])));
        // The first recorded broadcast must carry args set to reboot.
        Intent reboot = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("reboot", reboot.getStringExtra("args"));

        // The store's toolbar button lists it among the local wallpapers, whose tap opens it again.
        store.findViewById(R.id.toolbar_subtitle).performClick();
        WallpaperLocalActivity local = Robolectric.buildActivity(WallpaperLocalActivity.class,
                shadowOf(store).getNextStartedActivity()).setup().get();
        List<View> lists = new ArrayList<>();
        collect(local.getWindow().getDecorView(), RecyclerView.class, lists);
        RecyclerView saved = (RecyclerView) lists.get(0);
        assertEquals(1, saved.getAdapter().getItemCount());
        idle();
        saved.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_item).performClick();
        Intent again = shadowOf(local).getNextStartedActivity();
        assertEquals(WallpaperDetailActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(pending[2], ((WallpaperThemeBean) again.getSerializableExtra("WallpaperBean")).getFile());
    }

    // ---------------------------------------------------------------------------------------

    void serve(String path, String text) throws Exception {
        // Encodes the text as UTF-8 and writes it with the byte overload.
        serve(path, text.getBytes(StandardCharsets.UTF_8));
    }

    void serve(String path, byte[] bytes) throws Exception {
        // The file sits at the request path under the server's root, with parent folders created
        // first; it only has to exist before the store asks for it.
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }

    /**
     * What the share chooser that the activity started last hands on, read through its content
     * address as the receiving app would; a bare path to a private file can't be read.
     */
    public static byte[] shared(android.app.Activity activity) throws Exception {
        // The chooser wraps the share intent in EXTRA_INTENT, and the file's content URI is in
        // EXTRA_STREAM; its bytes are read through the content resolver.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        return activity.getContentResolver().openInputStream((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).readAllBytes();
    }

    static byte[] png(int width, int height) throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        // Writes a black RGB image of the given size as PNG; the tests compare shared bytes with a
        // second call of the same size.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", bytes);
        return bytes.toByteArray();
    }

    static byte[] zip(String name, String text) throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        // A zip holding one entry with the UTF-8 text.
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(bytes)) {
            out.putNextEntry(new java.util.zip.ZipEntry(name));
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        return bytes.toByteArray();
    }

    static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(bytes)) {
            // %02x gives two lowercase hex digits per byte and treats a byte as unsigned, so 0x0a
            // gives 0a and -1 gives ff.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    static String config(String element, int pages) {
        // config("ThemeConfig", 2) yields the header and then Config, ThemeConfig and page 2; the
        // page count bounds how many numbered page files the store asks for.
        return HEAD + "<Config><" + element + "><page>" + pages + "</page></" + element + "></Config>";
    }

    /** Themes with the given titles; the first has a version (Update), the second a play package. */
    String themes(String... titles) {
        StringBuilder xml = new StringBuilder(HEAD + "<Themes>");
        for (int i = 0; i < titles.length; i++) {
            // Each theme gets base/img/title.png as its thumbnail and base/zip/title.zip as its
            // apk; tests add md5 or preview tags by replacing </apk>, which with one theme changes
            // only that theme.
            xml.append("<Theme>\n<title>").append(titles[i]).append("</title><thumbnail>").append(base).append("/img/")
                    .append(titles[i]).append(".png</thumbnail><apk>").append(base).append("/zip/").append(titles[i])
                    .append(".zip</apk>");
            if (i == 0) xml.append("<pkg>com.example.").append(titles[i]).append("</pkg><version>2</version>");
            if (i == 1) xml.append("<playurl>com.example.").append(titles[i]).append("</playurl>");
            xml.append("</Theme>\n");
        }
        return xml.append("</Themes>").toString();
    }

    String wallpapers(String... names) {
        StringBuilder xml = new StringBuilder(HEAD + "<Wallpapers>");
        for (String name : names) {
            // Each entry is base/img/name.png.xs.jpg, from which the store derives the thumbnail
            // and original URLs.
            xml.append("<Wallpaper>").append(base).append("/img/").append(name).append(".png.xs.jpg</Wallpaper>");
        }
        return xml.append("</Wallpapers>").toString();
    }

    /** The list on the current page of the shown tab's pager. */
    static RecyclerView list(WallpaperActivity store) {
        android.support.v4.view.ViewPager pager = pager(store);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The pager keeps neighbouring pages as children too, so the current one is the child
            // whose left edge equals the current item times the pager width; null when none lines
            // up.
            if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                List<View> lists = new ArrayList<>();
                collect(page, RecyclerView.class, lists);
                return (RecyclerView) lists.get(0);
            }
        }
        return null;
    }

    /**
     * Shows that page of the shown tab's pager, waits until its list holds count items, and lets
     * them lay out.
     */
    public static RecyclerView page(WallpaperActivity store, int index, int count) throws InterruptedException {
        // setCurrentItem followed by an idle lets the page lay out before its adapter's count is
        // awaited.
        pager(store).setCurrentItem(index);
        idle();
        RecyclerView list = list(store);
        waitFor(() -> list.getAdapter().getItemCount() == count);
        idle();
        return list;
    }

    /** The pager of the shown tab. */
    static android.support.v4.view.ViewPager pager(WallpaperActivity store) {
        List<View> pagers = new ArrayList<>();
        // Each tab holds a pager under mPageMain, and only the shown one is returned; null when
        // none is shown.
        collect(store.findViewById(R.id.mPageMain), android.support.v4.view.ViewPager.class, pagers);
        for (View pager : pagers) {
            if (pager.isShown()) return (android.support.v4.view.ViewPager) pager;
        }
        return null;
    }

    static List<String> texts(ViewGroup group, int id) {
        List<View> views = new ArrayList<>();
        collect(group, TextView.class, views);
        List<String> texts = new ArrayList<>();
        for (View view : views) {
            // Only visible TextViews with the id count, so hidden flags are left out.
            if (view.getId() == id && view.getVisibility() == View.VISIBLE) texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }

    static void collect(View view, Class<?> type, List<View> out) {
        // Walks depth first, adding a parent before its children.
        if (type.isInstance(view)) out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, out);
        }
    }

    static void scrollToEnd(RecyclerView list) {
        // A scroll of 100000 pixels reaches the end of any list here, and three seconds of looper
        // time let the smooth scroll and the load at the end run.
        list.smoothScrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /**
     * Waits until the downloads this test started have ended: DownloadManager lives on between
     * tests as it would in one process, and a later test asks for the same URLs.
     */
    static void drainDownloads() throws Exception {
        // requests is a private field read by reflection; waiting for it to empty is bounded by
        // waitFor's ten-second limit.
        java.lang.reflect.Field field = DownloadManager.class.getDeclaredField("requests");
        field.setAccessible(true);
        java.util.Map<?, ?> requests = (java.util.Map<?, ?>) field.get(DownloadManager.getInstance());
        waitFor(requests::isEmpty);
    }

    public static void idle() {
        // Advances the main looper's clock by 500 ms, running whatever falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to ten real seconds, each round advancing the looper by 50 ms and sleeping
        // 10 ms so background threads can progress; the final assert fails with "timed out" when
        // the condition still does not hold.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
