/*
 * Runs the home-screen activity, which hosts a libGDX workspace view inside a root layout together
 * with ordinary Android views such as the bottom panel, tag layout and pop-up menu. LauncherModel
 * reports app changes through callbacks. While the activity is in the background, each callback
 * queues itself into a shared list that onResume replays under a lock on Launcher.class. System
 * app widgets are added in stages: the picker, an optional configure activity, then a size dialog,
 * all joined through onActivityResult. The placed widget is saved to the model before its actor is
 * attached on the GL thread. Restarting means killing the process, and that waits for onResume
 * when it is requested in the background.
 */
package com.free.launcher3d;

import android.Manifest;
import android.app.ActivityOptions;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.free.launcher3d.bean.AppInfo;
import com.free.launcher3d.clockview.ClockFace2;
import com.free.launcher3d.dialog.SystemWidgetSizeDialog;
import com.free.launcher3d.network.ConnectivityReceiver;
import com.free.launcher3d.popwindows.MenuPopWindows;
import com.free.launcher3d.popwindows.PopItem;
import com.free.launcher3d.popwindows.PopWindowLayout;
import com.free.launcher3d.popwindows.ScreenUtils;
import com.free.launcher3d.receivers.ThemeChangedReceiver;
import com.free.launcher3d.services.ThemeManager;
import com.free.launcher3d.settings.ScrollSettings;
import com.free.launcher3d.systemwidgets.SystemWidgetHost;
import com.free.launcher3d.utils.IconCache;
import com.free.launcher3d.view.BottomPanelLayout;
import com.free.launcher3d.view.TagLayout;
import com.free.launcher3d.weather.OpenWeatherMapManage;
import com.free.launcher3d.compat.AppWidgetHelper;
import com.free.launcher3d.workspace.CellLayout;
import com.free.launcher3d.workspace.DragWorkspace;
import com.free.launcher3d.workspace.GLWidgetSystemIcon;
import com.free.launcher3d.workspace.TransitionGroup;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Only one live instance is kept in the static field instance, so other classes reach the activity
 * through getInstance rather than through a passed reference.
 */
public class Launcher extends PatchedAndroidApplication implements LauncherModel.LauncherCallback, PermeateRootLayout.InsetsListener {


    public static Canvas measureCanvas = new Canvas();
    /**
     * When true, onCreate calls setSystemUiHidden(false), which applies the immersive flags that
     * hide both system bars.
     */
    public static boolean sHideStatusBar = false;
    public static boolean sShowStatusBar;

    /**
     * Set in onCreate after super.onCreate. A second onCreate that finds it already set tears the
     * old activity down and restarts instead of building a second workspace.
     */
    static Launcher instance;


    /**
     * Static mirror of the pause state: set in onPause and cleared at the start of onResume.
     */
    public static boolean paused = false;

    LauncherGlScreen workspace;

    FrameLayout workspaceContainer;
    PermeateRootLayout rootLayout;
    View gdxView;

    MenuPopWindows menuPopWindows;
    OpenWeatherMapManage weatherManager;
    BottomPanelLayout bottomPanel;
    /**
     * True on API level 21 and above.
     */
    public final boolean hasLollipop = Build.VERSION.SDK_INT >= 21;
    private AppUsageTracker intentHandler;
    /**
     * Cleared in onResume once the first resume has run.
     */
    boolean firstResume = true;
    public ThemeChangedReceiver themeChangedReceiver = new ThemeChangedReceiver();

    Handler handler;
    public LauncherModel model;
    RxPermissions permissions;

    /**
     * Registered in onCreate and unregistered in onPause. onResume registers it again 300 ms
     * later, but only on the branch where the model has already loaded.
     */
    ConnectivityReceiver visibilityTracker = new ConnectivityReceiver();

    /**
     * Guards loadModelOnce. onCreate resets it, so the first onResume schedules the load.
     */
    boolean modelLoaded = false;
    /**
     * Set by restartLauncher while in the background. The next onResume clears it and kills the
     * process.
     */
    boolean restartPending = false;

    public AppWidgetHelper widgetInfoProvider;
    public SystemWidgetHost appWidgetHost;

    TagLayout tagLayout;
    /**
     * True between onPause and onResume. While it is set, queueRunnable defers work, onKeyDown
     * ignores keys and restartLauncher only records the request.
     */
    public boolean inBackground = false;
    /**
     * Fallback list that getAppList returns only when no model exists.
     */
    List<AppInfo> appList = new ArrayList<>();
    /**
     * One-shot action run by onActivityResult for request 10060 with RESULT_OK, then cleared. Any
     * other result leaves it in place.
     */
    Runnable resultCallback;
    /** The data of the result that resultCallback handles, while it runs. */
    Intent resultData;
    /**
     * Widget list held while the activity is paused, until deferredWidgetAdder runs from the
     * pending queue.
     */
    private ArrayList<Object> pendingWidgets;
    /**
     * Queued by setPendingWidgets. When replayed, it passes the held list back through
     * setPendingWidgets and then drops the reference.
     */
    private Runnable deferredWidgetAdder = new Runnable() {
        @Override
        public void run() {
            setPendingWidgets(pendingWidgets);
            pendingWidgets = null;
        }
    };

    /**
     * Receivers of the ClockFace2 snapshots built in updateClockListeners. addClockListener keeps
     * them free of duplicates.
     */
    public ArrayList<ClockChangeListener> clockListeners = new ArrayList<>();
    /**
     * Work deferred while in the background. Access goes through the Launcher.class lock in
     * queueRunnable and onResume, and onLoadStarted empties it.
     */
    private ArrayList<Runnable> pendingRunnables = new ArrayList<>();


    /**
     * Scans every installed provider and compares its component with cn, returning the first match
     * or null. restoreWidget uses it to check that a saved widget's provider is still installed.
     */
    static AppWidgetProviderInfo findWidgetProviderInfo(Context context, ComponentName cn) {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        final List<AppWidgetProviderInfo> widgets = widgetManager.getInstalledProviders();
        for (AppWidgetProviderInfo info : widgets) {
            if (info.provider.equals(cn)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Places a bound widget on the current screen. The span comes from the provider's minimum size
     * unless the intent carries spanX and spanY. A free cell is found for that span, the AppInfo
     * is saved through LauncherModel, and then the actor is built on the GL thread. Every failure
     * shows the same error toast.
     */
    private void addAppWidget(Intent data, final int appWidgetId, final AppWidgetHostView hostView, AppWidgetProviderInfo appWidgetInfo) {
        if (appWidgetInfo == null) {
            appWidgetInfo = widgetInfoProvider.getWidgetInfo(appWidgetId);
        }

        if (appWidgetInfo != null && workspace != null) {
            int spanX = 1;
            int spanY = 1;

            int[] spans = new int[2];
            int[] cells = new int[2];
            CellLayout.getSpanForSize(appWidgetInfo.minWidth, appWidgetInfo.minHeight, spans);
            // Extras override the computed span as a pair. For example, if getSpanForSize gave
            // {2,1} but data has spanX=3 and spanY=2, spans becomes {3,2}. If only one of the two
            // extras is present, the computed span is kept.
            if (data != null && data.hasExtra("spanX") && data.hasExtra("spanY")) {
                spanX = data.getIntExtra("spanX", 1);
                spanY = data.getIntExtra("spanY", 1);
                spans[0] = spanX;
                spans[1] = spanY;
            }
            // Without a drag workspace there is no screen to put the widget on, so the add is
            // dropped before any cell is searched.
            if (workspace.getWorkspace() == null) {
                Toast.makeText(this, "add AppWidget error", Toast.LENGTH_SHORT).show();
                return;
            }
            final CellLayout container = workspace.getWorkspace().getCurrentScreen();
            if (container != null) {
                // findFreeCell writes the chosen cell position into cells. A false result means
                // the span does not fit anywhere on this screen.
                if (!container.findFreeCell(cells, spans[0], spans[1])) {
                    // no enough room for this widget, pop a Toast and return
                    if (appWidgetId != -1) {
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                appWidgetHost.deleteAppWidgetId(appWidgetId);
                                return null;
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
                    }
                    Toast.makeText(this, "add AppWidget error", Toast.LENGTH_SHORT).show();
                    return;
                }

                final AppInfo appInfo = new AppInfo();
                appInfo.appName = appWidgetInfo.label;
                appInfo.cellX = cells[0];
                appInfo.cellY = cells[1];
                appInfo.spanX = spans[0];
                appInfo.spanY = spans[1];
                appInfo.minSpanX = spans[0];
                appInfo.minSpanY = spans[1];
                appInfo.screen = container.currentScreen;
                appInfo.type = -203;
                appInfo.appWidgetId = appWidgetId;
                appInfo.packageName = appWidgetInfo.provider.getPackageName();
                appInfo.className = appWidgetInfo.provider.getClassName();
                // The record is saved on the calling thread first; the actor is built in a
                // runnable posted to the libGDX thread, where the CellLayout is changed.
                LauncherModel.saveOrUpdateApp(appInfo);
                Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    GLWidgetSystemIcon actor = new GLWidgetSystemIcon();
                    actor.bindWidget(appInfo, hostView);
                    container.addActor(actor);
                    container.attachActor(actor);
                }
                });

            } else {
                Toast.makeText(this, "add AppWidget error", Toast.LENGTH_SHORT).show();
            }
        } else {

            Toast.makeText(this, "add AppWidget error", Toast.LENGTH_SHORT).show();
        }
    }

    // While paused, the runnable is queued for onResume; isLast drops earlier copies of it first.
    private boolean queueRunnable(Runnable r, boolean isLast) {
        synchronized (Launcher.class) {
            if (inBackground) {
                if (isLast) {
                    while (pendingRunnables.remove(r)) {
                    }
                }
                pendingRunnables.add(r);
                return true;
            } else {
                return false;
            }
        }
    }

    public static Launcher getInstance() {
        return instance;
    }

    /**
     * Returns true when r was queued, meaning the caller must stop. Callers pass a runnable that
     * calls the same method again, so the replay in onResume re-enters it with inBackground false
     * and it runs normally.
     */
    private boolean deferIfPaused(Runnable r) {
        return queueRunnable(r, false);
    }


    /**
     * Entry point from the size dialog's callback. It reads the widget id from the result extras,
     * builds the host view for the bound provider and hands both to addAppWidget.
     */
    private void addWidgetFromIntent(final Intent data) {

        if (data == null) {
            return;
        }

        Bundle extras = data.getExtras();
        // The default of -1 marks a result that carries no widget id, which is rejected with a
        // toast.
        int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        if (appWidgetId == -1) {
            Toast.makeText(this, "add AppWidget error", Toast.LENGTH_SHORT).show();
            return;
        }

        AppWidgetProviderInfo appWidgetInfo = widgetInfoProvider.getWidgetInfo(appWidgetId);
        SystemWidgetHost appWidgetHost = getAppWidgetHost();
        final AppWidgetHostView hostView = appWidgetHost.createView(this, appWidgetId, appWidgetInfo);
        addAppWidget(data, appWidgetId, hostView, appWidgetInfo);
    }

    public FrameLayout getRootLayout() {
        return rootLayout;
    }

    /**
     * Moves to the UI thread and from there to the AsyncTask pool, so the host deletes the id away
     * from both the UI thread and the caller's thread.
     */
    public void removeAppWidget(final int appWidgetId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        appWidgetHost.deleteAppWidgetId(appWidgetId);
                        return null;
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
            }
        });
    }

    /**
     * Coordinates are truncated to whole pixels, and nothing happens before onCreate has built the
     * menu.
     */
    public void updateMenuPosition(int mGravity, float x, float y) {

        if (menuPopWindows != null)
            menuPopWindows.show(mGravity, this.rootLayout, (int) x, (int) y);
    }

    @Override
    public void onWindowInsetsChanged(int l, int t, int r, int b) {
        System.out.print("top=" + t);

        if (this.workspace != null)
            this.workspace.setInsets(l, t, r, b);

        if (rootLayout != null) {
            for (int j = 0; j < rootLayout.getChildCount(); ++j) {
                View v = rootLayout.getChildAt(j);
                if (v != null) {
                    if (v instanceof PermeateRootLayout.InsetsListener) {
                        ((PermeateRootLayout.InsetsListener) v).onWindowInsetsChanged(l, t, r, b);
                    }
                }
            }

        }

    }

    public void dispatchIntent(Intent intent) {
        if (intent != null)
            this.intentHandler.handleIntent(intent);
    }

    /**
     * Shows the pop-up menu anchored to a scene2d actor. The anchor is kept by the menu, so a
     * later item click is passed to the workspace together with that actor.
     */
    public void showMenuForActor(Actor actor, int mGravity, float x, float y) {

        if (this.menuPopWindows != null)
            this.menuPopWindows.showAt(mGravity, actor, this.rootLayout, (int) x, (int) y);

    }

    /**
     * Rebuilds a saved widget in the UI thread. It checks first that the provider component is
     * still installed, then that the id is still bound to a provider. If either check fails, the
     * saved record is deleted so it will not be restored again. A null host view also releases the
     * id.
     */
    public void restoreWidget(final AppInfo info, final CellLayout container) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppWidgetProviderInfo appWidgetInfo = findWidgetProviderInfo(getInstance().getApplicationContext(), new ComponentName(info.packageName, info.className));
                if (appWidgetInfo == null) {
                    LauncherModel.deleteApp(info);
                    return;
                }
                appWidgetInfo = widgetInfoProvider.getWidgetInfo(info.appWidgetId);
                if (appWidgetInfo == null) {
                    Toast.makeText(Launcher.this, "add AppWidget error", Toast.LENGTH_SHORT).show();
                    LauncherModel.deleteApp(info);
                    return;
                }
                SystemWidgetHost appWidgetHost = getAppWidgetHost();
                final AppWidgetHostView hostView = appWidgetHost.createView(Launcher.this, info.appWidgetId, appWidgetInfo);
                if (hostView == null) {
                    Launcher.getInstance().appWidgetHost.deleteAppWidgetId(info.appWidgetId);
                    LauncherModel.deleteApp(info);
                    return;

                }

                // The actor is created on the libGDX thread. The null checks run there because the
                // post only happens after the UI-thread checks.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (container != null && info != null && hostView != null) {
                            GLWidgetSystemIcon actor = new GLWidgetSystemIcon();
                            actor.bindWidget(info, hostView);
                            container.addActor(actor);
                            container.attachActor(actor);
                        }
                    }
                });

            }
        });

    }

    /**
     * Adding the same listener twice leaves one entry, so it gets one snapshot per update.
     */
    public void addClockListener(ClockChangeListener l) {
        if (clockListeners != null && !clockListeners.contains(l)) {
            clockListeners.add(l);
        }
    }

    /**
     * Does nothing before onCreate has built the RxPermissions helper. Otherwise the subscriber
     * receives one Boolean for the whole group of permissions asked for.
     */
    public void requestStoragePermission(Consumer<Boolean> subscriber) {
        if (permissions == null)
            return;

        permissions.request(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        ).subscribe(
                subscriber);
    }


    /**
     * Used together with an activity started for request 10060. While the action runs,
     * getResultData returns that result's intent.
     */
    public void setPendingResultAction(Runnable runnable) {
        this.resultCallback = runnable;
    }

    public Intent getResultData() {
        return resultData;
    }

    /**
     * Because queueRunnable is called with isLast set, repeated calls while paused leave one
     * queued adder and the latest list. The list is only stored when the adder was queued, that is
     * while in the background.
     */
    public void setPendingWidgets(ArrayList<Object> widgets) {
        if (queueRunnable(deferredWidgetAdder, true)) {
            pendingWidgets = widgets;
            return;
        }
    }

    @Override
    public void onAppsLoaded(final List<AppInfo> apps) {
        if (deferIfPaused(new Runnable() {
            @Override
            public void run() {
                onAppsLoaded(apps);
            }
        }))
            return;

        if (workspace != null)
            workspace.loadAppsIntoWorkspace(apps);
    }

    @Override
    public void onPackagesChanged(final List<String> packages, final boolean userWasPresent) {
        if (deferIfPaused(new Runnable() {
            @Override
            public void run() {
                onPackagesChanged(packages, userWasPresent);
            }
        }))
            return;

        if (workspace != null)
            workspace.notifyPackagesChanged(packages, userWasPresent);
    }

    @Override
    public void onLoadCompleted() {

    }

    /**
     * Returns to the plain workspace: the GL screen reloads, closing the drawer when asked, then
     * an open bottom panel slides away and the menu closes. It is called on every resume, on each
     * new intent with the drawer closed, and from the home key.
     */
    public void setWorkspaceState(boolean closeDrawer) {
        if (workspace != null)
            workspace.reloadWorkspace(closeDrawer);

        if (isBottomPanelShown()) {
            showBottomPanel(false);
        }

        hideMenu();
    }

    public void toggleBottomPanel(final boolean show, final Runnable onComplete) {
        setBottomPanelShown(show, true, onComplete);

    }

    /**
     * Inflates the panel on first use and pads it by the current extra top and bottom space each
     * time. The animated show only adds the panel when it has no parent, so repeated calls cannot
     * attach it twice. The non-animated show adds it without that check. TransitionGroup.debugMode
     * is switched on and off together with the panel.
     */
    public void setBottomPanelShown(boolean show, boolean animated, final Runnable onComplete) {
        if (rootLayout == null)
            return;

        if (bottomPanel == null) {
            bottomPanel = BottomPanelLayout.inflate(this, rootLayout);
        }

        bottomPanel.setPadding(0, (int) LayoutMetrics.extraTopSpace, 0, (int) LayoutMetrics.extraBottomSpace);
        bottomPanel.clearAnimation();
        if (show) {
            TransitionGroup.debugMode = true;

            if (animated) {
                if (bottomPanel.getParent() == null) {

                    rootLayout.setVisibility(View.VISIBLE);
                    rootLayout.addView(bottomPanel);
                    bottomPanel.show(onComplete);
                }
            } else {
                bottomPanel.setAlpha(1.0f);
                rootLayout.addView(bottomPanel);


            }
        } else {
            TransitionGroup.debugMode = false;

            if (animated) {
                bottomPanel.hide(onComplete);
            } else if (bottomPanel!=null && rootLayout!=null){
                rootLayout.removeView(bottomPanel);
            }
        }
    }


    /**
     * The intent is ignored. Only the wallpaper is reloaded.
     */
    public void onWorkspaceRefresh(Intent intent) {

        if (workspace != null)
            workspace.reloadWallpaper();
    }

    public void removeClockListener(ClockChangeListener l) {
        if (clockListeners != null && clockListeners.contains(l)) {
            clockListeners.remove(l);
        }
    }

    public void requestPhonePermission(Consumer<Boolean> subscriber) {

        if (permissions == null)
            return;

        permissions.request(
                Manifest.permission.CALL_PHONE
        ).subscribe(
                subscriber);
    }


    @Override
    public void onAllAppsLoaded(final List<AppInfo> apps) {
        if (deferIfPaused(new Runnable() {
            @Override
            public void run() {
                onAllAppsLoaded(apps);
            }
        }))
            return;

        if (this.workspace != null) {
            workspace.onDataLoaded(apps);
        }

    }

    /**
     * The flag meanings are inverted from the name. true sets only the layout flags, so the bars
     * stay visible over content drawn behind them. false adds the hide flags with
     * IMMERSIVE_STICKY, so both bars stay hidden until the user swipes them in.
     */
    public void setSystemUiHidden(boolean value) {
        if (value) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int flags = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                    rootLayout.setSystemUiVisibility(flags);
                }
            });
        } else {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int flags = View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

                    rootLayout.setSystemUiVisibility(flags);

                }
            });
        }
    }

    public LauncherGlScreen getWorkspace() {
        return workspace;
    }

    /**
     * "args" set to "reboot" restarts at once. "argsEx" holds a theme setting that ThemeManager
     * stores, and then the default-theme flag is cleared. commit writes the flag to disk before
     * returning, so it is not lost in the process kill that follows.
     */
    public void handleIntentExtras(Intent intent) {
        if (intent != null && intent.hasExtra("args")) {
            String value = intent.getStringExtra("args");
            switch (value) {
                case "reboot":
                    restartLauncher();
                    break;
            }
        }

        if (intent != null && intent.hasExtra("argsEx")) {
            String value = intent.getStringExtra("argsEx");
            ThemeManager.saveThemeSettingIfValid(this.getApplicationContext(), value);
            SharedPreferences preferences = LauncherPrefs.getPrefs(getApplicationContext());
            Editor editor = preferences.edit();
            editor.putBoolean("launcher_theme_default", false);
            editor.commit();

            // A new Handler on the current thread's looper, not the handler field, so the delay of
            // 500 ms before the restart is not cancelled when onPause clears that field's
            // callbacks.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    restartLauncher();
                }
            }, 500);

        }
    }

    public void requestSmsPermission(Consumer<Boolean> subscriber) {
        if (permissions == null)
            return;

        permissions.request(
                Manifest.permission.SEND_SMS
        ).subscribe(
                subscriber);
    }

    @Override
    public void onAppsRemoved(final List<AppInfo> apps) {

        if (deferIfPaused(new Runnable() {
            @Override
            public void run() {
                onAppsRemoved(apps);
            }
        }))
            return;

        if (workspace != null)
            workspace.updateDrawerApps(apps);
    }

    public void showBottomPanel(boolean show) {
        setBottomPanelShown(show, true, null);
    }

    public FrameLayout getWorkspaceContainer() {
        return workspaceContainer;
    }

    public void requestContactsPermission(Consumer<Boolean> subscriber) {
        if (permissions == null)
            return;

        permissions.request(
                Manifest.permission.READ_CALL_LOG,
                Manifest.permission.READ_SMS,
                Manifest.permission.READ_CONTACTS
        ).subscribe(
                subscriber);
    }

    @Override
    public void onAppsUpdated(final List<AppInfo> apps) {
        if (deferIfPaused(new Runnable() {
            @Override
            public void run() {
                onAppsUpdated(apps);
            }
        }))
            return;

        if (workspace != null)
            workspace.updateDrawerApps(apps);
    }

    /**
     * On API 22 and above, zoom enter and exit animations are attached through ActivityOptions.
     * FLAG_ACTIVITY_NEW_TASK is added to the caller's own intent object. Only
     * ActivityNotFoundException is caught: it shows a toast and returns false.
     */
    public boolean startIntentSafely(Intent intent) {

        if (intent == null)
            return false;

        Bundle extra = null;


        try {
            if (Build.VERSION.SDK_INT >= 22) {
                extra = ActivityOptions.makeCustomAnimation(Launcher.this, R.anim.zoom_launcher_enter, R.anim.zoom_exit).toBundle();
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (extra != null) {
                startActivity(intent, extra);
            } else {
                startActivity(intent);
            }

            return true;
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    public AppUsageTracker getIntentHandler() {
        return intentHandler;
    }

    /**
     * Opens the system page of this launcher's app details, where its permissions are listed and
     * can be granted.
     */
    public void showPermissions() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
        startIntentSafely(intent);
    }

    public void hideMenu() {
        if (this.menuPopWindows != null)
            this.menuPopWindows.hide();
    }

    /**
     * No menu anchor is reported while the search panel is visible, even if the menu still holds
     * one.
     */
    public Actor getMenuActor() {

        if (menuPopWindows == null || getWorkspace().isSearchPanelVisible()) {
            return null;
        }

        return menuPopWindows.anchor;

    }

    /**
     * The flag is set before loading starts, so a second call, such as a later delayed post from
     * onResume, does not load the apps again.
     */
    public void loadModelOnce() {

        if (modelLoaded == false) {
            modelLoaded = true;
            model.loadApps();
        }
    }


    /**
     * In the background, the restart is only recorded, and onResume performs it. In the
     * foreground, the process is killed at once.
     */
    public void restartLauncher() {
        if (inBackground) {
            restartPending = true;
            return;
        }

        killProcess();
    }

    /**
     * The GL view is detached from its parent before the process is killed.
     */
    public void killProcess() {

        removeGdxView();

        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void refreshWorkspace() {
        onWorkspaceRefresh(null);
    }

    /**
     * Each listener gets its own new ClockFace2 filled from one Calendar reading. In 12-hour mode,
     * an hour reading of 0 is shown as 12. When there is no weather manager or no temperature yet,
     * the weather text is empty and the temperature shows "-°C". The description is only used once
     * a temperature exists.
     */
    public void updateClockListeners() {
        if (this.getWorkspace() != null) {

            if (this.clockListeners.size() > 0) {
                for (int i = 0; i < this.clockListeners.size(); ++i) {
                    ClockFace2 clockFace2 = new ClockFace2();
                    Calendar calendar = Calendar.getInstance();

                    clockFace2.hour = DateFormat.is24HourFormat(Launcher.getInstance().getApplicationContext()) ? calendar.get(11) : (calendar.get(10) == 0 ? 12 : calendar.get(10));
                    clockFace2.minute = calendar.get(12);
                    clockFace2.second = calendar.get(13);
                    clockFace2.year = calendar.get(1);
                    clockFace2.month = calendar.get(2) + 1;
                    clockFace2.day = calendar.get(5);
                    clockFace2.dayOfWeek = calendar.get(7);

                    clockFace2.weather = weatherManager == null || weatherManager.temperature == null ? "" : weatherManager.weatherDescription;
                    clockFace2.temperature = weatherManager == null || weatherManager.temperature == null ? "-°C" : weatherManager.temperature;


                    clockListeners.get(i).setClockFace(clockFace2);
                }
            }
        }

    }

    @Override
    public void onLoadStarted() {
        pendingRunnables.clear();
    }

    /**
     * The model's list wins whenever a model exists. The local appList is returned only before
     * onCreate has created one.
     */
    public List<AppInfo> getAppList() {
        if (this.model != null)
            return model.getApps();
        return appList;
    }

    @Override
    public void onLocaleChanged() {
        restartLauncher();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == 10060) {
                resultData = data;
                if (resultCallback != null) {
                    resultCallback.run();
                }
                resultCallback = null;
                resultData = null;
            }

            else

                if (requestCode == 156) {

                        if (data == null)
                            return;
                        // INVALID_APPWIDGET_ID is the default, so a result without an id is
                        // ignored here.
                        int appWidgetId = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {

                            AppWidgetProviderInfo appWidgetInfo = widgetInfoProvider.getWidgetInfo(appWidgetId);
                            if (appWidgetInfo.configure != null) {
                                widgetInfoProvider.configureWidget(appWidgetInfo, appWidgetId, this, appWidgetHost, 157);
                            }
                            else
                                onActivityResult(157, resultCode, data);
                        }

                } else if (requestCode == 157) {
                    final SystemWidgetSizeDialog dialog = new SystemWidgetSizeDialog(this);
                    dialog.setIntentAndCallback(data, new Runnable() {

                                @Override
                                public void run() {
                                    addWidgetFromIntent(data);
                            }
                        });
                    dialog.show();
                }

        } else if ((requestCode == 156 || requestCode == 157) && data != null) {
            int appWidgetId = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                removeAppWidget(appWidgetId);
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    /**
     * Order matters here: model, widget host and receivers are set up before the views, the GL
     * view is created from the screen, and the window flags are set after setContentView. The
     * first refresh and the launch intent come last, once everything they touch exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // an older instance is still around: tear it down and restart the process
        if (instance != null) {
            instance.removeGdxView();

            instance.finish();
            instance.overridePendingTransition(0,0);
            instance = null;
            // This instance is not yet in the background, so restartLauncher kills the process
            // right away.
            restartLauncher();
            Log.d("kill", "kill");
            return;
        }

        super.onCreate(savedInstanceState);
        instance = this;

        Window w = getWindow();


        w.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        clockListeners.clear();

        IconCache.getInstance();
        model = new LauncherModel();
        model.setCallback(this);
        widgetInfoProvider = AppWidgetHelper.getInstance(this);
        // The host is created with the id 1024 and starts listening at once, so widget views
        // created later by this host get their updates.
        appWidgetHost = new SystemWidgetHost(this, 1024);
        appWidgetHost.startListening();

        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        // Package broadcasts carry a package: data URI, and without this scheme the filter would
        // not match them.
        packageFilter.addDataScheme("package");
        registerReceiver(model, packageFilter);
        registerReceiver(themeChangedReceiver, new IntentFilter("com.free.launcher3d.receivers.WallPaperChangedReceiver"));

        // Forces the first onResume to schedule loadModelOnce.
        modelLoaded = false;

        this.weatherManager = new OpenWeatherMapManage(getApplicationContext());
        this.intentHandler = new AppUsageTracker(this);

        handler = new Handler(Looper.getMainLooper());
        workspaceContainer = new FrameLayout(this);

        rootLayout = new PermeateRootLayout(this);
        rootLayout.setFitsSystemWindows(true);
        rootLayout.setInsetsListener(this);
        rootLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        workspace = new LauncherGlScreen();
        // initializeForView builds the libGDX rendering view for the LauncherGlScreen. That view
        // is later placed in the root layout above workspaceContainer.
        gdxView = initializeForView(workspace);
        workspaceContainer.setVisibility(View.GONE);

        // The container is measured and laid out to the full screen size, then moved down by one
        // screen height. For example, on a screen 1920 pixels tall, its top sits at 1920, just
        // below the visible area, and it also starts GONE.
        int measureWidth = View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenWidth(this), View.MeasureSpec.EXACTLY);
        int measureHeight = View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenHeight(this), View.MeasureSpec.EXACTLY);
        workspaceContainer.measure(measureWidth, measureHeight);
        workspaceContainer.layout(0, 0, ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this));
        workspaceContainer.offsetTopAndBottom(ScreenUtils.getScreenHeight(this));
        rootLayout.addView(workspaceContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Added after the container, so the GL view is drawn on top of it in the FrameLayout.
        rootLayout.addView(gdxView, createLayoutParams());
        setContentView(rootLayout, createLayoutParams());
        permissions = new RxPermissions(this);

        if (Build.VERSION.SDK_INT >= 19) {
            w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }


        // On API 21 and above, the translucent flags set just before are cleared again.
        // Transparent bar colors with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS let the GL view draw under
        // both bars instead.
        if (Build.VERSION.SDK_INT >= 21) {
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            w.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(Color.TRANSPARENT);
            w.setNavigationBarColor(Color.TRANSPARENT);
        }

        // ask for the legacy menu key through hidden window APIs
        try {
            // Below API 22, a flag field is read reflectively. From API 22 on, a non-public Window
            // method is called instead. Every reflective failure is only printed, and the activity
            // carries on without the menu key request.
            if (android.os.Build.VERSION.SDK_INT < 22) {
                int k = WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY").getInt(null);
                getWindow().addFlags(k);
            } else {
                Method method = Window.class.getDeclaredMethod("setNeedsMenuKey", int.class);
                method.setAccessible(true);
                int k = WindowManager.LayoutParams.class.getField("NEEDS_MENU_SET_TRUE").getInt(null);
                method.invoke(getWindow(), k);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        menuPopWindows = new MenuPopWindows(rootLayout.getContext());
        // A click hands the menu's anchor actor and the item position to the workspace, which
        // performs the action before the menu closes.
        menuPopWindows.setItemClickListener(new PopWindowLayout.OnItemClickListener() {
            @Override
            public void onItemClick(PopItem item) {

                Launcher.this.getWorkspace().handleItemAction(Launcher.this.menuPopWindows.anchor, item.getPosition());
                menuPopWindows.hide();
            }
        });

        // On first launch the guide dialog is shown. Both branches end in the same wallpaper
        // reload, since refreshWorkspace just calls onWorkspaceRefresh(null).
        if (LauncherPrefs.isFirstLaunch()) {
            GuideDalog dialog = new GuideDalog(this);
            dialog.show();
            refreshWorkspace();
        } else {
            onWorkspaceRefresh(null);
        }

        if (sHideStatusBar) {
                Launcher.getInstance().setSystemUiHidden(false);
        }

        // Extras on the launching intent are handled the same way as those arriving later through
        // onNewIntent.
        handleIntentExtras(getIntent());
        visibilityTracker.register(this);
    }

    /**
     * The GL view is detached first and queued handler work is cancelled. Both receivers are
     * unregistered under the model check because onCreate registered them together. A
     * NullPointerException from stopListening is swallowed before the host reference is cleared.
     */
    @Override
    public void onDestroy() {

        this.removeGdxView();

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;

        if (model != null) {
            model.release();
            unregisterReceiver(model);
            unregisterReceiver(themeChangedReceiver);
        }

        clockListeners.clear();
        try {
            appWidgetHost.stopListening();
        } catch (NullPointerException ex) {
        }
        appWidgetHost = null;

        if (bottomPanel != null) {
            bottomPanel.destroyAd();
        }

        if (weatherManager != null) {
            weatherManager.destroy();
        }

        super.onDestroy();


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (inBackground) {
            return false;
        }

        if (this.workspace != null && workspace.created == false) {
            return false;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {

            if (keyCode == KeyEvent.KEYCODE_BACK && menuPopWindows != null && menuPopWindows.isShowing()) {
                menuPopWindows.hide();
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_BACK && this.workspace.closeDrawerOverlay()) {
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_BACK && this.workspace.clearWorkspaceSelection()) {
                return true;
            }


            if (keyCode == KeyEvent.KEYCODE_BACK && dismissTagLayout()) {

                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_BACK && isBottomPanelShown()) {
                showBottomPanel(false);
                return true;

            }

            if (keyCode == KeyEvent.KEYCODE_BACK && this.workspace.closeTopPanel()) {
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_BACK && this.workspace.dismissPanel()) {
                return true;
            }


            if (keyCode == KeyEvent.KEYCODE_BACK && workspace.isSearchPanelVisible()) {
                this.workspace.closeSearchPanel();
                this.workspace.showDrawer();
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_BACK && this.workspace.isEditing()) {
                this.workspace.returnToWorkspace(false);
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_BACK && this.workspace.isDrawerVisible()) {
                this.workspace.returnToWorkspace();
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }

            // Home first tries to go to the first screen. If the workspace reports it could not,
            // the whole state is reset instead.
            if (keyCode == KeyEvent.KEYCODE_HOME) {

                if (this.workspace.goToFirstScreen())
                    return true;

                this.setWorkspaceState(false);
                return true;

            }
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.setWorkspaceState(true);
        handleIntentExtras(intent);
    }

    @Override
    public void onPause() {
        handler.removeCallbacksAndMessages(null);
        visibilityTracker.unregister(this);
        paused = true;
        this.inBackground = true;
        if (clockListeners.size() > 0) {
            for (int i = 0; i < clockListeners.size(); ++i) {
                clockListeners.get(i).onStart();
            }
        }

        if (bottomPanel != null) {
            bottomPanel.pauseAd();
        }
        super.onPause();
    }

    @Override
    public void onResume() {

        paused = false;
        if (modelLoaded==false) {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadModelOnce();
                }
            }, 100);
        } else {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (visibilityTracker != null) {
                        visibilityTracker.register(Launcher.this);
                    }
                }
            }, 300);
        }

        this.inBackground = false;
        super.onResume();

        if (restartPending) {
            restartPending = false;
            killProcess();
        }

        setWorkspaceState(false);
        updateClockListeners();

        // Scroll settings and the edit-mode exit run on the libGDX thread, where the GL screen's
        // state lives. Editing is left only while its bottom panel is closed.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (workspace!=null)
                    ScrollSettings.applyScrollSettings(getApplicationContext());

                if (workspace != null &&  workspace.isEditing() && !workspace.isBottomPanelOpen()) {
                    workspace.returnToWorkspace(true);
                }

                if (workspace != null && workspace.bottomPanel != null) {
                    workspace.bottomPanel.busy = false;
                }

            }
        });


        firstResume = false;
        // The replay holds the Launcher.class lock, which is re-entrant, and inBackground is
        // already false. A replayed callback therefore runs directly, and queueRunnable never adds
        // to the list while it is being iterated.
        synchronized (Launcher.class) {
            if (pendingRunnables!=null && pendingRunnables.size() > 0) {
                for (int i = 0; i < pendingRunnables.size(); ++i) {
                    pendingRunnables.get(i).run();
                }
                pendingRunnables.clear();
            }
        }

        if (clockListeners.size() > 0) {
            for (int i = 0; i < clockListeners.size(); ++i) {
                clockListeners.get(i).onStop();
            }
        }

        if (bottomPanel != null) {
            bottomPanel.resumeAd();
        }

        if (weatherManager!=null)
            weatherManager.resume();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * A panel counts as shown while it is attached to any parent, so an animated hide still
     * reports shown until the panel is removed.
     */
    public boolean isBottomPanelShown() {

        if (this.rootLayout == null)
            return false;
        return bottomPanel!=null && bottomPanel.getParent()!=null;
    }

    /**
     * Same work as showTagLayout, posted to the UI thread for callers on other threads such as the
     * GL thread.
     */
    public void showTagLayoutOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DragWorkspace.sEditMode = true;

                if (tagLayout != null) {
                    if (tagLayout.getParent() != null)
                        ((ViewGroup) tagLayout.getParent()).removeView(tagLayout);

                    tagLayout = null;
                }

                tagLayout = TagLayout.inflate(getRootLayout());
                tagLayout.setAlpha(0);
                getRootLayout().addView(tagLayout);
                tagLayout.animate().alpha(1.0f).setDuration(250).start();

            }});

    }

    /**
     * Turns on DragWorkspace edit mode and always inflates a fresh tag layout, removing any
     * earlier one from its parent. The new layout starts transparent and fades in over 250 ms.
     */
    public void showTagLayout() {
        DragWorkspace.sEditMode = true;

        if (tagLayout != null) {
            if (tagLayout.getParent() != null)
                ((ViewGroup) tagLayout.getParent()).removeView(tagLayout);

            tagLayout = null;
        }

        tagLayout = TagLayout.inflate(getRootLayout());
        tagLayout.setAlpha(0);
        getRootLayout().addView(tagLayout);
        tagLayout.animate().alpha(1.0f).setDuration(250).start();
    }

    /**
     * Hides the first TagLayout found among the root layout's direct children and reports whether
     * one was found. The back key uses the result to decide whether it consumed the press.
     */
    public boolean dismissTagLayout() {
        if (this.rootLayout != null) {
            for (int i = 0; i < this.rootLayout.getChildCount(); ++i) {
                View v = this.rootLayout.getChildAt(i);
                if (v!=null && v instanceof TagLayout) {
                    ((TagLayout)v).hide();
                    return true;

                }
            }
        }

        return false;
    }

    public SystemWidgetHost getAppWidgetHost() {
        return appWidgetHost;
    }

    /**
     * The id is allocated before the picker opens, and onActivityResult receives it with request
     * code 156. A cancelled pick deletes that id again through removeAppWidget.
     */
    public void pickAppWidget() {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                getAppWidgetHost().allocateAppWidgetId());
        startActivityForResult(intent, 156);
    }

    public void onBackgroundReset() {

    }

    /**
     * Does nothing when the GL view was never created or is already detached, so it can be called
     * from onCreate, killProcess and onDestroy in any order.
     */
    public void removeGdxView() {
        if (gdxView!=null && gdxView.getParent()!=null)
            ((ViewGroup)(gdxView.getParent())).removeView(gdxView);
    }

    /**
     * Starting and stopping weather updates does nothing before the weather manager exists or
     * after it is gone.
     */
    public void startWeatherUpdates() {
        if (weatherManager != null)
            weatherManager.startUpdates();
    }

    public void stopWeatherUpdates() {
        if (weatherManager != null)
            weatherManager.stopUpdates();
    }
}
