package com.free.launcher3d.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.free.launcher3d.Launcher;
import com.free.launcher3d.workspace.AppIconWidget;
import com.free.launcher3d.workspace.CellLayout;
import com.free.launcher3d.workspace.DragWorkspace;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import glstub.GLStandIn;

/**
 * Runs the launcher the way its host does: the application, the Launcher activity through
 * onResume, then libGDX's surface callbacks (create, resize) and render frames on the GL
 * stand-in, with the main looper's time passing between frames.
 */
public final class LauncherHost {

    public final ActivityController<Launcher> controller;
    public final Launcher launcher;
    private final AndroidGraphics graphics;
    private final GL10 gl10 = GLStandIn.gl10();

    private LauncherHost(ActivityController<Launcher> controller) {
        this.controller = controller;
        this.launcher = controller.get();
        this.graphics = (AndroidGraphics) launcher.getGraphics();
    }

    /**
     * A new process on a new install: the Launcher of an earlier test in this JVM would otherwise
     * count as an older instance of the same process, which Launcher.onCreate tears down.
     */
    public static LauncherHost start() {
        try {
            java.lang.reflect.Field instance = Launcher.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            // The theme managers of an earlier process are gone too.
            java.lang.reflect.Field themeManagers = com.free.launcher3d.services.ThemeManager.class.getDeclaredField("instances");
            themeManagers.setAccessible(true);
            ((java.util.Map<?, ?>) themeManagers.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        freshInstall();
        shareFilesDir();
        LauncherHost host = new LauncherHost(Robolectric.buildActivity(Launcher.class).setup());
        host.graphics.onSurfaceCreated(host.gl10, new EGLConfig() {
        });
        host.graphics.setGL20(GLStandIn.gl20());
        Gdx.gl = Gdx.gl20 = host.graphics.getGL20();
        android.util.DisplayMetrics metrics = host.launcher.getResources().getDisplayMetrics();
        host.graphics.onSurfaceChanged(host.gl10, metrics.widthPixels, metrics.heightPixels);
        host.frames(3);
        return host;
    }

    /** A new install once per test: see freshInstall(Application). */
    public static void freshInstall() {
        freshInstall(org.robolectric.RuntimeEnvironment.getApplication());
    }

    /** The files and external storage directories of earlier tests in this JVM. */
    private static final List<java.io.File> earlierFilesDirs = new ArrayList<>();
    private static final List<java.io.File> earlierExternalDirs = new ArrayList<>();

    /**
     * Classes keep paths under the files directory in static fields, taken when the class is
     * first loaded (the theme directories of services/, AppDirs on external storage). Each test
     * has its own directories, and classes are not loaded again in a new test as in a new
     * process: the directories of earlier tests become links to this test's, so such paths lead
     * to this test's files.
     */
    public static void shareFilesDir() {
        shareDir(earlierFilesDirs, org.robolectric.RuntimeEnvironment.getApplication().getFilesDir());
        shareDir(earlierExternalDirs, android.os.Environment.getExternalStorageDirectory());
        // FileProvider keeps the folders it hands out per process, and its provider came up with
        // an earlier test's: a new one is set up with this test's.
        try {
            java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        android.content.pm.ProviderInfo provider = new android.content.pm.ProviderInfo();
        provider.authority = "com.free.launcher3d.fileprovider";
        provider.grantUriPermissions = true;
        Robolectric.buildContentProvider(android.support.v4.content.FileProvider.class).create(provider);
    }

    private static void shareDir(List<java.io.File> earlierDirs, java.io.File current) {
        if (earlierDirs.contains(current)) {
            return;
        }
        try {
            for (java.io.File earlier : earlierDirs) {
                delete(earlier.toPath());
                java.nio.file.Files.createSymbolicLink(earlier.toPath(), current.toPath());
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        earlierDirs.add(current);
    }

    private static void delete(java.nio.file.Path path) throws java.io.IOException {
        if (java.nio.file.Files.isDirectory(path, java.nio.file.LinkOption.NOFOLLOW_LINKS)) {
            try (java.util.stream.Stream<java.nio.file.Path> children = java.nio.file.Files.list(path)) {
                for (java.nio.file.Path child : (Iterable<java.nio.file.Path>) children::iterator) {
                    delete(child);
                }
            }
        }
        java.nio.file.Files.deleteIfExists(path);
    }

    /** n frames: the main looper runs what is due in 16 ms, then libGDX renders one frame. */
    public void frames(int n) {
        for (int i = 0; i < n; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            graphics.onDrawFrame(gl10);
        }
    }

    /** Frames until the condition holds (background threads get time too); false on time-out. */
    public boolean runUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            frames(1);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return true;
    }

    public DragWorkspace workspace() {
        return launcher.getWorkspace().getWorkspace();
    }

    /** The labels of the icons on each home-screen page. */
    public List<List<String>> pages() {
        List<List<String>> pages = new ArrayList<>();
        DragWorkspace workspace = workspace();
        for (int p = 0; workspace != null && p < workspace.getChildCount(); p++) {
            List<String> icons = new ArrayList<>();
            Actor page = workspace.getChild(p);
            if (page instanceof CellLayout) {
                for (Actor actor : ((CellLayout) page).getChildren()) {
                    if (actor instanceof AppIconWidget && ((AppIconWidget) actor).getAppInfo() != null) {
                        icons.add(String.valueOf(((AppIconWidget) actor).getAppInfo().appName));
                    }
                }
            }
            pages.add(icons);
        }
        return pages;
    }

    /** Installs an app with one launcher activity in Robolectric's package manager. */
    public static void installApp(String packageName, String activity, String label) {
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.firstInstallTime = System.currentTimeMillis();
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(context.getPackageManager());
        pm.installPackage(info);
        android.content.ComponentName component = new android.content.ComponentName(packageName, activity);
        android.content.pm.ActivityInfo activityInfo = pm.addActivityIfNotPresent(component);
        activityInfo.nonLocalizedLabel = label;
        android.content.IntentFilter filter = new android.content.IntentFilter(android.content.Intent.ACTION_MAIN);
        filter.addCategory(android.content.Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(component, filter);
    }

    /**
     * Pause, stop and destroy. libGDX's pause waits for its GL thread to take the pause in a
     * frame, so frames run on a second thread meanwhile, as the GL thread would.
     */
    public void stop() {
        whileGlThreadRuns(() -> controller.pause().stop().destroy());
        freshInstall(null);
    }

    /**
     * The launcher goes to the background (pause, stop), whileAway runs, and the launcher comes
     * back to the front (restart, resume).
     */
    public void background(Runnable whileAway) {
        whileGlThreadRuns(() -> controller.pause().stop());
        whileAway.run();
        controller.restart().resume();
    }

    /**
     * Pause, as the system pauses the activity when another one comes up; frames run on a second
     * thread meanwhile, as in stop().
     */
    public void pause() {
        whileGlThreadRuns(() -> controller.pause());
    }


    /** The application of the test that last started the launcher. */
    private static android.app.Application installedFor;

    /**
     * Robolectric gives each test a new application with empty files and preferences, but
     * xUtils keeps the first application (x.Ext.app, which x.Ext.init sets only once) and
     * DbHelper's database for the whole JVM. The host hands xUtils the test's application, and
     * the first start in a test begins with an empty database, as after a fresh install (a later
     * start in the same test is a restart and keeps it). stop() clears the application again, so
     * that the next test's application is the one xUtils takes.
     */
    private static void freshInstall(android.app.Application application) {
        try {
            java.lang.reflect.Field app = org.xutils.x.Ext.class.getDeclaredField("app");
            app.setAccessible(true);
            app.set(null, application);
            if (application != null && application != installedFor) {
                installedFor = application;
                com.free.launcher3d.utils.DbHelper.AppDatabase.dropDb();
            }
        } catch (ReflectiveOperationException | org.xutils.ex.DbException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the action (e.g. the activity's pause and resume) while frames run on a second thread,
     * as libGDX's GL thread would.
     */
    public void whileGlThreadRuns(Runnable action) {
        final java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
        Thread glThread = new Thread(() -> {
            while (!done.get()) {
                graphics.onDrawFrame(gl10);
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "GL stand-in thread");
        glThread.start();
        try {
            action.run();
        } finally {
            done.set(true);
            try {
                glThread.join();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Resume after pause(), then one frame. */
    public void resume() {
        controller.resume();
        frames(1);
    }

    /**
     * A finger held still on the actor's local point (x, y) until libGDX's long-press fires (1.1 s
     * in ActorGestureListener), then lifted; a few frames follow.
     */
    public void longPress(Actor actor, float x, float y) {
        com.badlogic.gdx.math.Vector2 p = touchDown(actor, x, y);
        long end = System.currentTimeMillis() + 1300;
        runUntil(() -> System.currentTimeMillis() > end);
        actor.getStage().touchUp((int) p.x, (int) p.y, 0, 0);
        frames(3);
    }

    /** A short tap on the actor's local point (x, y); a few frames follow. */
    public void tap(Actor actor, float x, float y) {
        com.badlogic.gdx.math.Vector2 p = touchDown(actor, x, y);
        frames(1);
        actor.getStage().touchUp((int) p.x, (int) p.y, 0, 0);
        frames(3);
    }

    /** A finger down on the actor's local point (x, y); returns that point on the screen. */
    private com.badlogic.gdx.math.Vector2 touchDown(Actor actor, float x, float y) {
        com.badlogic.gdx.math.Vector2 p = actor.getStage().stageToScreenCoordinates(
                actor.localToStageCoordinates(new com.badlogic.gdx.math.Vector2(x, y)));
        actor.getStage().touchDown((int) p.x, (int) p.y, 0, 0);
        return p;
    }
}
