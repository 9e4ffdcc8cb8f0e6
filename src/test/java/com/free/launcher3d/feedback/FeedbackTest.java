/*
 * Exercises the feedback screen from end to end. Before each test, startServer writes a one-line
 * cities file, starts an ApiServer on it and publishes the server's base URL in the system
 * property that UserUseCase reads, and stopServer undoes both. Each test starts the launcher,
 * opens the screen through openFeedback (tap the Feedback icon, then build the started activity)
 * and submits the form with send. The server's feedback() list then shows which requests arrived.
 */
package com.free.launcher3d.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.free.launcher3d.R;
import com.free.launcher3d.api.UserUseCase;
import com.free.launcher3d.host.LauncherHost;
import com.free.launcher3d.workspace.AppIconWidget;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import apiserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Feedback from the home screen's feedback icon to the feedback service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /**
     * Gives each test a new directory for the server's cities file; JUnit deletes it after the
     * test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Created anew before every test, so feedback() holds only the bodies this test's requests
     * posted.
     */
    ApiServer server;

    @Before
    public void startServer() throws Exception {
        File cities = folder.newFile("cities.csv");
        Files.write(cities.toPath(), "2988507,Paris,FR,48.85,2.35,2138551,18,800,Clear,clear sky,01d\n".getBytes());
        server = new ApiServer(cities);
        // Set before any test starts the launcher, so requests from this test go to this server
        // and not to one from an earlier test.
        System.setProperty(UserUseCase.API_SERVER_PROPERTY, server.baseUrl());
    }

    @After
    public void stopServer() {
        // Cleared first, so nothing after this test sees the address of a server that is about to
        // stop.
        System.clearProperty(UserUseCase.API_SERVER_PROPERTY);
        server.stop();
    }

    /** Taps the home screen's feedback icon (widget 10015) and opens the screen it starts. */
    static ActivityController<FeedBackActivity> openFeedback(LauncherHost host) {
        // Frames run (for at most 15 s) until page 0 lists a Feedback icon; the loop below is the
        // real check, since assertNotNull fails if the icon never showed up.
        host.runUntil(() -> host.pages().size() > 0 && host.pages().get(0).contains("Feedback"));
        AppIconWidget feedback = null;
        // Scans only page 0; if two icons were labelled Feedback, the last one found is tapped.
        for (Actor a : host.workspace().getPageChild(0).getChildren()) {
            if (a instanceof AppIconWidget && "Feedback".equals(((AppIconWidget) a).getAppInfo().appName)) {
                feedback = (AppIconWidget) a;
            }
        }
        assertNotNull(feedback);
        feedback.onClick();
        host.frames(2);
        // Robolectric records started activities instead of running them, so the intent is read
        // from the application's shadow and the screen is built from it through setup.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FeedBackActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FeedBackActivity.class, intent).setup();
    }

    /**
     * Overwrites both fields on each call, so one screen can be sent to again and again, as the
     * second test does.
     */
    static void send(FeedBackActivity screen, String text, String email) {
        ((EditText) screen.findViewById(R.id.editText)).setText(text);
        ((EditText) screen.findViewById(R.id.editText2)).setText(email);
        screen.findViewById(R.id.button2).performClick();
    }

    @Test
    public void feedbackWithTextAndEmailReachesTheService() {
        LauncherHost host = LauncherHost.start();
        FeedBackActivity screen = openFeedback(host).get();

        send(screen, "Icons are too small", "me@example.org");
        // The request completes off the main thread, so frames keep running until the success
        // toast shows; runUntil returns false after 15 s, which fails the assertion.
        assertTrue(host.runUntil(() -> "Feedback success!".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, server.feedback().size());
        JsonObject sent = new JsonParser().parse(server.feedback().get(0)).getAsJsonObject();
        assertEquals("Icons are too small", sent.get("feedback").getAsString());
        assertEquals("me@example.org", sent.get("email").getAsString());
        host.stop();
    }

    @Test
    public void emptyFieldsAndAnUnreachableServiceShowTheirToasts() {
        LauncherHost host = LauncherHost.start();
        FeedBackActivity screen = openFeedback(host).get();

        // Checks happen before any request: no text shows one toast, no email shows another, and
        // the server records nothing.
        send(screen, "", "me@example.org");
        assertEquals(screen.getString(R.string.launcher_feedback_edit_empty), ShadowToast.getTextOfLatestToast());
        send(screen, "Icons are too small", "");
        assertEquals(screen.getString(R.string.launcher_feedback_edit_empty_email), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.feedback().size());

        // With the server gone, the same valid form can't be delivered, and the screen reports
        // that as its failure toast.
        server.stop();
        send(screen, "Icons are too small", "me@example.org");
        assertTrue(host.runUntil(() -> "Feedback failure!".equals(ShadowToast.getTextOfLatestToast())));
        host.stop();
    }
}
