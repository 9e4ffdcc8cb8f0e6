package com.free.launcher3d;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.free.launcher3d.host.LauncherHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Starts the launcher under Robolectric, its host here, as the host does: the application, the
 * Launcher through onResume, then libGDX's create, resize and render frames. Prints the home
 * screen's pages and icons and saves a screenshot of the activity's views as
 * target/launcher-start.png. Run by the README's start command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherStart {

    @Test
    public void start() throws Exception {
        LauncherHost.installApp("org.example.mail", "org.example.mail.Inbox", "Mail");
        LauncherHost.installApp("org.example.camera", "org.example.camera.Shoot", "Camera");
        LauncherHost.installApp("org.example.notes", "org.example.notes.Notes", "Notes");
        LauncherHost host = LauncherHost.start();
        host.runUntil(() -> !host.pages().isEmpty() && !host.pages().get(0).isEmpty());
        host.frames(30);
        List<List<String>> pages = host.pages();
        System.out.println("Launcher started: " + pages.size() + " home-screen pages");
        for (int i = 0; i < pages.size(); i++) {
            System.out.println("  page " + i + ": " + pages.get(i));
        }

        View root = host.launcher.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File file = new File("target/launcher-start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
        host.stop();
    }
}
