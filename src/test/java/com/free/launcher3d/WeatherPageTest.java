/*
 * Tests the weather page that the launcher opens from its home-screen widget. Each test runs
 * against a local ApiServer loaded from a CSV of cities, with a fixed starting city. Setup points
 * the launcher at that server, starts it and waits for the first temperature, and teardown undoes
 * those steps. One test checks the page's web view URL, the reload after a city change, and where
 * the city field and cancel button lead. The other drives the city search list and follows the
 * picked city back to the home-screen weather. Both tests get the page's intent from
 * openedFromClockBlock and read list rows through rows.
 */
package com.free.launcher3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.free.launcher3d.api.UserUseCase;
import com.free.launcher3d.host.LauncherHost;
import com.free.launcher3d.utils.DbHelper;
import com.free.launcher3d.workspace.CellLayout;
import com.free.launcher3d.workspace.ResizableWidgetActor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apiserver.ApiServer;

/**
 * The weather page that a tap on the clock block opens, and its city search against the weather
 * stand-in (cities of stubs/apiserver/cities.csv: Paris FR 2988507, 18 °C; Paris US 4717560,
 * 24 °C; Parsons US).
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherPageTest {

    ApiServer server;
    LauncherHost host;

    @Before
    public void startLauncherWithWeather() throws Exception {
        LauncherHost.freshInstall();
        server = new ApiServer(new File("stubs/apiserver/cities.csv"));
        // The property is set before LauncherHost.start() so the launcher sends its requests to
        // this server's baseUrl.
        System.setProperty(UserUseCase.API_SERVER_PROPERTY, server.baseUrl());
        // The city code is stored before start so the first fetch is for 2988507, which the CSV
        // gives as 18 °C, the value the next line waits for.
        LauncherPrefs.setWeatherCityCode("2988507");
        host = LauncherHost.start();
        // runUntil reports whether the condition came true, so asserting it fails the setup if the
        // pages or the first temperature never arrive.
        assertTrue(host.runUntil(() -> !host.pages().isEmpty() && "18°C".equals(host.launcher.weatherManager.temperature)));
    }

    @After
    public void stop() {
        host.stop();
        // The property is cleared so this server's address does not carry over to later tests in
        // the same JVM.
        System.clearProperty(UserUseCase.API_SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void weatherPageShowsTheChosenCityAndLeadsToTheCitySearchAndTheClock() {
        LauncherHost.installApp("com.android.deskclock", "com.android.deskclock.DeskClock", "Clock");
        ActivityController<WeatherActivity> page = Robolectric.buildActivity(WeatherActivity.class, openedFromClockBlock()).setup();
        WebView web = page.get().findViewById(R.id.search_result_list);
        // The page's WebView has the id search_result_list, and its URL ends with the stored city
        // code.
        assertEquals("https://openweathermap.org/city/2988507", shadowOf(web).getLastLoadedUrl());

        // a city chosen meanwhile is loaded when the page comes back
        LauncherPrefs.setWeatherCityCode("4717560");
        // A pause and resume cycle alone must pick up the new code, because the page is not
        // recreated.
        page.pause().resume();
        assertEquals("https://openweathermap.org/city/4717560", shadowOf(web).getLastLoadedUrl());

        page.get().findViewById(R.id.city_input).performClick();
        // getNextStartedActivity removes the intent it returns, so each check sees only the
        // activity started by the click just before it.
        assertEquals(CityEditorActivity.class.getName(), shadowOf(page.get()).getNextStartedActivity().getComponent().getClassName());
        page.get().findViewById(R.id.cancel).performClick();
        assertEquals("com.android.deskclock.DeskClock", shadowOf(page.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void citySearchListsMatchesAndThePickedCityRefreshesTheWeather() {
        WeatherActivity page = Robolectric.buildActivity(WeatherActivity.class, openedFromClockBlock()).setup().get();
        page.findViewById(R.id.city_input).performClick();
        CityEditorActivity editor = Robolectric.buildActivity(CityEditorActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        TextView input = editor.findViewById(R.id.city_input);
        ListView results = editor.findViewById(R.id.search_result_list);

        input.setText("zz");
        // "Searching…" appears at once, before any reply from the server.
        assertEquals(Arrays.asList("Searching…"), rows(results));
        // "zz" matches no city in the CSV, so the list ends with the not-found row.
        assertTrue(host.runUntil(() -> rows(results).equals(Arrays.asList("No matching city found."))));

        input.setText("par");
        // "par" matches three CSV cities, shown as name-country in this order.
        assertTrue(host.runUntil(() -> rows(results).equals(Arrays.asList("Paris-FR", "Paris-US", "Parsons-US"))));
        // Index 1 is Paris-US, whose code 4717560 must end up in the prefs.
        shadowOf(results).performItemClick(1);
        assertEquals("4717560", LauncherPrefs.getWeatherCityCode());
        assertTrue(editor.isFinishing());

        // back on the home screen the weather is that of the new city
        host.pause();
        // The host's pause and resume make the launcher fetch the weather again, now for 4717560,
        // which the CSV gives as 24 °C.
        host.resume();
        assertTrue(host.runUntil(() -> "24°C".equals(host.launcher.weatherManager.temperature)));
        assertEquals("few clouds", host.launcher.weatherManager.weatherDescription);
    }

    /** The intent that a tap on the clock block starts. */
    Intent openedFromClockBlock() {
        // Every ResizableWidgetActor on the first workspace page is tapped at its centre.
        for (Actor actor : ((CellLayout) host.workspace().getChild(0)).getChildren()) {
            if (actor instanceof ResizableWidgetActor) {
                host.tap(actor, actor.getWidth() / 2, actor.getHeight() / 2);
            }
        }
        // Returns the next activity started by the launcher, or null if the taps started none.
        return shadowOf(host.launcher).getNextStartedActivity();
    }

    static List<String> rows(ListView list) {
        // populateItems makes the ListView build its child views from the adapter, so
        // getChildCount and getChildAt return rows.
        shadowOf(list).populateItems();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.city_item_name);
            // Rows without a city_item_name child are read as a TextView themselves.
            rows.add((name != null ? name : (TextView) list.getChildAt(i)).getText().toString());
        }
        return rows;
    }
}
