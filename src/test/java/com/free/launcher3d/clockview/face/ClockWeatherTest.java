/*
 * Drives the launcher through LauncherHost against a local weather server built from a city file,
 * and checks the clock block's face. The face must show the temperature and weather for the stored
 * city code, the current date and minute, and a texture, and a tap on the block must open
 * WeatherActivity. The second test checks that a time tick and network broadcasts refresh the
 * face. The setup calls LauncherHost.freshInstall and points UserUseCase at the server through a
 * system property before each test calls LauncherHost.start. The static helpers find the face
 * among the launcher's clock listeners and the block among the first page's children.
 */
package com.free.launcher3d.clockview.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.free.launcher3d.ClockChangeListener;
import com.free.launcher3d.LauncherPrefs;
import com.free.launcher3d.WeatherActivity;
import com.free.launcher3d.api.UserUseCase;
import com.free.launcher3d.clockview.ClockFace2;
import com.free.launcher3d.host.LauncherHost;
import com.free.launcher3d.utils.DbHelper;
import com.free.launcher3d.workspace.CellLayout;
import com.free.launcher3d.workspace.ResizableWidgetActor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.Calendar;

import apiserver.ApiServer;

/**
 * The clock and weather block (widgetId 10001) on the first page and its background refresh,
 * its face fed with the time and the weather from the weather stand-in. The cities are those of
 * stubs/apiserver/cities.csv: 2988507 Paris FR, 18 °C, clear sky; 4717560 Paris US, 24 °C, few
 * clouds.
 */
@RunWith(RobolectricTestRunner.class)
public class ClockWeatherTest {

    /**
     * Created for each test and stopped in the after method; its baseUrl is where the launcher's
     * weather requests go.
     */
    ApiServer server;

    @Before
    public void startWeatherServer() throws Exception {
        LauncherHost.freshInstall();
        server = new ApiServer(new File("stubs/apiserver/cities.csv"));
        // Set once the server is up, so its URL is known; cleared again in stopWeatherServer so
        // later tests in the same JVM do not inherit it.
        System.setProperty(UserUseCase.API_SERVER_PROPERTY, server.baseUrl());
    }

    @After
    public void stopWeatherServer() {
        System.clearProperty(UserUseCase.API_SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void clockBlockShowsTheTimeAndTheWeatherAndATapOpensTheWeatherPage() {
        // City 2988507 gives 18 °C, so the face reaching "18°C" marks the first fetch as done.
        LauncherPrefs.setWeatherCityCode("2988507");
        LauncherHost host = LauncherHost.start();
        // face returns null until a BitmapFace is registered as a clock listener, so the null
        // check must come first in the condition.
        assertTrue(host.runUntil(() -> face(host) != null && "18°C".equals(face(host).temperature)));

        ClockFace2 face = face(host);
        assertEquals("clear sky", face.weather);
        Calendar now = Calendar.getInstance();
        assertEquals(now.get(Calendar.YEAR), face.year);
        // Calendar months count from 0 and the face's month counts from 1: in March, MONTH is 2
        // and the face holds 3.
        assertEquals(now.get(Calendar.MONTH) + 1, face.month);
        assertEquals(now.get(Calendar.DAY_OF_MONTH), face.day);
        // Allows the minute to roll over between the face's update and this read, even across the
        // hour: at 10:00 with the face at 59, (0 - 59 + 60) % 60 is 1 and passes, while a face two
        // minutes behind fails.
        assertTrue((now.get(Calendar.MINUTE) - face.minute + 60) % 60 <= 1);
        // drawn by the block into the face's texture
        assertTrue(host.runUntil(() -> bitmapFace(host).texture != null));

        Actor block = clockBlock(host);
        // Taps the centre in the block's own coordinates, so the hit lands inside it whatever its
        // size.
        host.tap(block, block.getWidth() / 2, block.getHeight() / 2);
        Intent weather = shadowOf(host.launcher).getNextStartedActivity();
        assertEquals(WeatherActivity.class.getName(), weather.getComponent().getClassName());
        host.stop();
    }

    @Test
    public void clockTicksAndNetworkChangesRefreshTheBlock() {
        LauncherPrefs.setWeatherCityCode("2988507");
        LauncherHost host = LauncherHost.start();
        assertTrue(host.runUntil(() -> face(host) != null && "18°C".equals(face(host).temperature)));

        // Frames run before the capture, so the face compared below is the one in place after the
        // fetch.
        host.frames(10);
        ClockFace2 before = face(host);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        host.frames(3);
        // assertNotSame compares references, so the tick must hand the listener a new ClockFace2
        // object rather than change the old one.
        assertNotSame(before, face(host));

        // another city: a lost network leaves the weather, a Wi-Fi connection fetches it again
        LauncherPrefs.setWeatherCityCode("4717560");
        RuntimeEnvironment.getApplication().sendBroadcast(network(NetworkInfo.State.DISCONNECTED));
        // Half a second of wall-clock frames gives any fetch started by the disconnect time to
        // land; 18°C staying afterwards shows none replaced it.
        long end = System.currentTimeMillis() + 500;
        host.runUntil(() -> System.currentTimeMillis() > end);
        assertEquals("18°C", face(host).temperature);
        RuntimeEnvironment.getApplication().sendBroadcast(network(NetworkInfo.State.CONNECTED));
        // City 4717560 gives 24 °C, so this value can only come from a fetch made after the city
        // change and the reconnect.
        assertTrue(host.runUntil(() -> "24°C".equals(face(host).temperature)));
        assertEquals("few clouds", face(host).weather);
        host.stop();
    }

    static Intent network(NetworkInfo.State state) {
        // A Wi-Fi NetworkInfo with subtype 0, marked available, in the given state, put in the
        // extra that connectivity receivers read.
        NetworkInfo info = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state);
        return new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info);
    }

    /** The time and weather that the clock's face last got, or null. */
    static ClockFace2 face(LauncherHost host) {
        // Null when no BitmapFace listener exists yet; otherwise the ClockFace2 that this listener
        // holds.
        BitmapFace face = bitmapFace(host);
        return face != null ? face.owner : null;
    }

    static BitmapFace bitmapFace(LauncherHost host) {
        // Returns the first BitmapFace in the launcher's listener list; listeners of other types
        // are skipped.
        for (ClockChangeListener listener : host.launcher.clockListeners) {
            if (listener instanceof BitmapFace) {
                return (BitmapFace) listener;
            }
        }
        return null;
    }

    static Actor clockBlock(LauncherHost host) {
        // Only page 0 is searched, and its first ResizableWidgetActor is taken as the clock block.
        for (Actor actor : ((CellLayout) host.workspace().getChild(0)).getChildren()) {
            if (actor instanceof ResizableWidgetActor) {
                return actor;
            }
        }
        throw new AssertionError("no clock block");
    }
}
