/*
 * Hosts the launcher's 3D home screen as a libGDX application. create builds one PerspectiveStage
 * whose root holds the workspace pages, the bottom edit panel, the app drawer, the T9 search
 * panel, a popup layer and a side bar. render then draws the wallpaper, the stage, the page
 * indicator and an optional particle layer each frame. Most public methods are called from the
 * Android side and re-post their work to the GL thread with Gdx.app.postRunnable; anything that
 * needs Android UI (activities, dialogs, toasts) hops back with Launcher.runOnUiThread. The
 * visibility of the drawer and search panel, plus the static DragWorkspace.editMode flag, decide
 * what navigate, openDrawer and the returnToWorkspace methods do. loadAppsIntoWorkspace fills the
 * pages from a flat AppInfo list.
 */
package com.free.launcher3d;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Back;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Cubemap;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import org.xutils.ex.DbException;
import com.free.launcher3d.anim.AnimationManager;
import com.free.launcher3d.bean.AppClassBean;
import com.free.launcher3d.bean.AppInfo;
import com.free.launcher3d.bean.HideBean;
import com.free.launcher3d.dialog.DrawerIconSizeDialog;
import com.free.launcher3d.drag.DragController;
import com.free.launcher3d.dialog.FolderEditNameDialog;
import com.free.launcher3d.dialog.HideAppInputPswdDialog;
import com.free.launcher3d.dialog.HideAppPswdDialog;
import com.free.launcher3d.dialog.IconSizeDialog;
import com.free.launcher3d.paging.PagedGestureView;
import com.free.launcher3d.glview.PerspectiveStage;
import com.free.launcher3d.iconpick.EditIconActivity;
import com.free.launcher3d.permission.PermissionLauncher;
import com.free.launcher3d.settings.SettingActivity;
import com.free.launcher3d.services.ParticleThemeManager;
import com.free.launcher3d.services.ThemeManager;
import com.free.launcher3d.utils.AppClassLoader;
import com.free.launcher3d.utils.DbHelper;
import com.free.launcher3d.utils.DpUtils;
import com.free.launcher3d.utils.IconCache;
import com.free.launcher3d.utils.IconRenderer;
import com.free.launcher3d.utils.MeshBatch;
import com.free.launcher3d.utils.ResourceRegistry;
import com.free.launcher3d.workspace.CellLayout;
import com.free.launcher3d.workspace.DragWorkspace;
import com.free.launcher3d.workspace.AppIconWidget;
import com.free.launcher3d.workspace.AppSelectionPanel;
import com.free.launcher3d.workspace.DrawerPanel;
import com.free.launcher3d.workspace.FolderIcon;
import com.free.launcher3d.workspace.FolderView;
import com.free.launcher3d.workspace.GLWidgetSystemIcon;
import com.free.launcher3d.workspace.ParticleWidget;
import com.free.launcher3d.workspace.RecentAppsWidget;
import com.free.launcher3d.workspace.ResizableWidgetActor;
import com.free.launcher3d.workspace.SegmentBar;
import com.free.launcher3d.workspace.SideBarWidget;
import com.free.launcher3d.workspace.T9Keypad;
import com.free.launcher3d.workspace.TransitionGroup;
import com.free.launcher3d.workspace.WallpaperBackground;
import com.free.launcher3d.workspace.WorkspaceEditPanel;
import com.free.launcher3d.workspace.assets.Assets;
import com.free.launcher3d.workspace.a.BaseModel3d;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import rx.Subscriber;

/**
 * Also serves as the workspace's page listener (registered in create), so swipes hide and re-show
 * the page indicator and update its segment count through onPageMoved.
 */
public class LauncherGlScreen implements ApplicationListener, PagedGestureView.PageListener {
    public boolean created = false;
    private ShaderProgram shader;
    public MeshBatch meshBatch;
    private PerspectiveStage glStage;
    DragWorkspace workspace;
    SegmentBar overlay;
    Batch batch;
    WorkspaceEditPanel bottomPanel;
    TransitionGroup rootGroup;
    public int currentPage = 0;
    /**
     * Both values are recomputed in layoutSize. bottomHeight is also the distance the bottom panel
     * travels when it slides below the screen.
     */
    float margin = 0f, bottomHeight = 0f;
    boolean ready = false;
    List<AppInfo> apps = new ArrayList<AppInfo>();
    /**
     * Set by setInsets and consumed by the next render, which re-runs layoutSize on the GL thread
     * with the new insets.
     */
    boolean layoutPending = false;
    DrawerPanel drawer;
    T9Keypad searchPanel;
    /**
     * Popup layer used by showActorPopup and hideActorPopup. Those methods do nothing while this
     * is still null, i.e. before create.
     */
    RecentAppsWidget dragLayer = null;
    /**
     * Renderers in this list are told about resize, pause and resume, and are disposed in dispose.
     */
    public List<com.free.launcher3d.Renderer> listeners = new ArrayList<com.free.launcher3d.Renderer>();
    public DragController manager;
    WallpaperBackground wallpaper;
    public SideBarWidget searchBar;
    /**
     * Created lazily in render the first time the particle theme has a config, then reused for
     * every later frame.
     */
    ParticleWidget bgEffect;

    /**
     * Filled in layoutSize. For a 1080-pixel-wide screen the height is 0.1 * 1080 * 1.9117647 ≈
     * 206.5, starting at y = extraBottomSpace.
     */
    public static Rectangle workspaceBounds = new Rectangle();

    /**
     * Orders items by screen, then by row (cellY), then by column (cellX). For example, (screen 0,
     * row 1, col 3) sorts before (screen 0, row 2, col 0), and both sort before anything on screen
     * 1.
     */
    public final static Comparator<AppInfo> byScreenPosition = new Comparator() {
        public final int compare(Object a, Object b) {
            AppInfo first = (AppInfo) a;
            AppInfo second = (AppInfo) b;
            if (first.screen == second.screen) {
                if (first.cellY == second.cellY) {
                    return first.cellX - second.cellX;
                }
                return first.cellY - second.cellY;
            }
            return first.screen - second.screen;
        }
    };

    /**
     * Same row-then-column order as byScreenPosition but ignores the screen, so it only makes
     * sense for items that share one grid.
     */
    public final static Comparator<AppInfo> byCellPosition = new Comparator() {
        public final int compare(Object a, Object b) {
            AppInfo first = (AppInfo) a;
            AppInfo second = (AppInfo) b;
            if (first.cellY == second.cellY) {
                return first.cellX - second.cellX;
            }
            return first.cellY - second.cellY;
        }
    };


    /**
     * Set to true every time edit mode is left, by returnToWorkspace and resetWorkspace. Nothing
     * in this class reads or clears it.
     */
    public static boolean needsRefresh = false;

    /**
     * Read by ConnectivityReceiver, which passes clock ticks and network changes on only while
     * this is true.
     */
    public boolean shouldRefresh = true;

    /**
     * Dispatches a numeric menu action for an actor. The whole switch runs on the GL thread; cases
     * that open activities, dialogs or toasts post a second time to the UI thread. Several code
     * pairs behave identically: 4/7, 5/8, 9/16 and 10/17. A code with no case does nothing.
     */
    public void handleItemAction(final Actor actor, final int action) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                switch (action) {
                    // Codes 0 to 2 only switch what the bottom edit panel shows.
                    case 0:
                        bottomPanel.loadAppList();
                        break;
                    case 1:
                        bottomPanel.showEffectMenu();
                        break;
                    case 2:
                        bottomPanel.showWidgetMenu();
                        break;
                    // Removal order matters here. First the model record is deleted, then any
                    // system widget id is released, then the grid cells are freed. Next the
                    // folder's children are deleted from the model, the actor is detached and
                    // cleared, and finally the workspace's drag references are dropped so they no
                    // longer point at the removed actor.
                    case 3:
                        if (actor instanceof AppIconWidget) {
                            // remove from launcher
                            if (actor == null) return;
                            AppIconWidget icon = (AppIconWidget) actor;
                            LauncherModel.deleteApp(icon.getAppInfo());
                            if (icon instanceof GLWidgetSystemIcon) {
                                Launcher.getInstance().removeAppWidget(icon.getAppInfo().appWidgetId);
                            }
                            // Only a CellLayout parent tracks occupied cells. releaseChild frees
                            // those cells so later drops can use them.
                            if (icon.getParent() instanceof CellLayout) {
                                CellLayout grid = (CellLayout) icon.getParent();
                                grid.releaseChild(icon);
                            }
                            // A folder's contained apps have their own model records. Each one is
                            // deleted as well, so none stay behind after the folder is gone.
                            if (icon instanceof FolderIcon) {
                                FolderIcon folder = (FolderIcon) icon;
                                for (AppInfo info : folder.apps) {
                                    LauncherModel.deleteApp(info);
                                }
                            }
                            icon.remove();
                            icon.clear();
                            if (workspace != null) {
                                workspace.candidateActor = null;
                                workspace.dragActor = null;

                            }
                        }
                        break;
                    // Opens the icon editor with the item's AppInfo under the "itemInfo" extra.
                    // The cast assumes the actor is an AppIconWidget; any other actor throws on
                    // the UI thread.
                    case 4: {
                        Launcher.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppInfo info = ((AppIconWidget) actor).getAppInfo();
                                Intent intent = new Intent(Launcher.getInstance(), EditIconActivity.class);
                                intent.putExtra("itemInfo", info);
                                Launcher.getInstance().startIntentSafely(intent);
                            }
                        });
                    }
                    break;
                    case 7: {
                        Launcher.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppInfo info = ((AppIconWidget) actor).getAppInfo();
                                Intent intent = new Intent(Launcher.getInstance(), EditIconActivity.class);
                                intent.putExtra("itemInfo", info);
                                Launcher.getInstance().startIntentSafely(intent);
                            }
                        });
                    }
                    break;
                    // Opens the system app-details page through a "package:" URI. It returns
                    // quietly when the info or package name is missing. startActivitySafely turns
                    // a missing settings screen into a toast.
                    case 5: {
                        if (actor instanceof AppIconWidget) {
                            if (actor == null) return;
                            AppInfo ai = ((AppIconWidget) actor).getAppInfo();
                            if (ai == null || TextUtils.isEmpty(ai.packageName)) return;
                            //跳转到系统设置应用详情
                            Uri packageURI = Uri.parse("package:" + ai.packageName);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            startActivitySafely(intent);
                        }
                    }
                    break;
                    case 8: {
                        if (actor instanceof AppIconWidget) {
                            if (actor == null) return;
                            AppInfo ai = ((AppIconWidget) actor).getAppInfo();
                            if (ai == null || TextUtils.isEmpty(ai.packageName)) return;
                            //跳转到系统设置应用详情
                            Uri packageURI = Uri.parse("package:" + ai.packageName);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            startActivitySafely(intent);
                        }
                    }
                    break;
                    case 6: {
                        if (actor instanceof AppIconWidget) {
                            if (actor == null) return;
                            AppInfo ai = ((AppIconWidget) actor).getAppInfo();
                            if (ai == null || TextUtils.isEmpty(ai.packageName)) return;
                            Uri packageURI = Uri.parse("package:" + ai.packageName);
                            // ACTION_DELETE with a package URI asks the system to show its
                            // uninstall screen for that package.
                            Intent intent = new Intent(Intent.ACTION_DELETE, packageURI);
                            startActivitySafely(intent);
                        }
                    }
                    break;
                    case 9: {
                        Launcher.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(Launcher.getInstance(), SettingActivity.class);
                                Launcher.getInstance().startIntentSafely(intent);
                            }
                        });
                    }
                    break;
                    case 16: {
                        Launcher.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(Launcher.getInstance(), SettingActivity.class);
                                Launcher.getInstance().startIntentSafely(intent);
                            }
                        });
                    }
                    break;
                    case 10: {
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        // NEW_TASK and RESET_TASK_IF_NEEDED start system settings in its own task
                        // rather than on top of the launcher's.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        startActivitySafely(intent);
                    }
                    break;
                    case 17: {
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        startActivitySafely(intent);
                    }
                    break;
                    case 21: {
                        Launcher.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Both codes open the same activity. The extra's key chooses which
                                // grid dialog it shows; the value is always "opendialog".
                                Intent intent = new Intent(Launcher.getInstance(), TranslationActivity.class);
                                intent.putExtra("WorkSpaceGridEditDialog", "opendialog");
                                Launcher.getInstance().startIntentSafely(intent);
                            }
                        });
                    }
                    break;
                    case 22: {
                        Launcher.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(Launcher.getInstance(), TranslationActivity.class);
                                intent.putExtra("DrawerGridEditDialog", "opendialog");
                                Launcher.getInstance().startIntentSafely(intent);
                            }
                        });
                    }
                    break;
                    case 26: {
                        Launcher.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Launcher.getInstance().pickAppWidget();
                            }
                        });
                    }
                    break;
                    case 11: {//设置隐藏应用
                        // With no stored password, the dialog for entering a new one is shown;
                        // otherwise the password-check dialog is shown.
                        String pwd = LauncherPrefs.getHidePassword();
                        if (TextUtils.isEmpty(pwd)) {
                            Launcher.getInstance().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //输入密码
                                    new HideAppInputPswdDialog(Launcher.getInstance()).show();
                                }
                            });
                        } else {
                            Launcher.getInstance().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //输入密码
                                    new HideAppPswdDialog(Launcher.getInstance()).show();
                                }
                            });
                        }
                    }
                    break;
                    case 12: {
                        SharedPreferences.Editor editor = LauncherPrefs.getPrefs(Launcher.getInstance()).edit();
                        // commit writes the drawer order synchronously, so the value is already
                        // stored when cancelReorder(true) runs on the next line.
                        editor.putInt("Setting_drawer_sequence", 1).commit();
                        drawer.cancelReorder(true);
                        Launcher.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(Launcher.getInstance(), Launcher.getInstance().getResources().getString(R.string.launcher_edge_az_search_close), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    break;
                    case 13: {
                        SharedPreferences.Editor editor = LauncherPrefs.getPrefs(Launcher.getInstance()).edit();
                        editor.putInt("Setting_drawer_sequence", 0).commit();
                        drawer.cancelReorder(true);
                        Launcher.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(Launcher.getInstance(), Launcher.getInstance().getResources().getString(R.string.launcher_edge_az_search_close), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    break;

                    case 14: {
                        SharedPreferences.Editor editor = LauncherPrefs.getPrefs(Launcher.getInstance()).edit();
                        editor.putInt("Setting_drawer_sequence", 2).commit();
                        drawer.cancelReorder(true);
                        Launcher.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(Launcher.getInstance(), Launcher.getInstance().getResources().getString(R.string.launcher_edge_az_search_close), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    break;
                    case 24: {
                        SharedPreferences.Editor editor = LauncherPrefs.getPrefs(Launcher.getInstance()).edit();
                        // Value 3 is the one navigate and closeSearchPanel check before showing
                        // searchBar. Matching that, this case shows the "open" message while codes
                        // 12, 13 and 14 show the "close" one.
                        editor.putInt("Setting_drawer_sequence", 3).commit();
                        drawer.cancelReorder(true);
                        Launcher.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(Launcher.getInstance(), Launcher.getInstance().getResources().getString(R.string.launcher_edge_az_search_open), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    break;
                    case 15: {
                        try {
                            if (actor instanceof AppIconWidget) {
                                // The AppInfo is cloned so that setting container to -100 does not
                                // change the info the icon is still bound to. If cloning fails,
                                // the error is logged and no toast is shown.
                                AppInfo ai = ((AppIconWidget) actor).getAppInfo().clone();
                                ai.container = -100;
                                WorkspaceEditPanel.showIconAddToast(ai);
                            }
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                    case 18: {
                        PermissionLauncher.launchWallpaperAfterPermission();
                    }
                    break;
                    case 19: {
                        // When the drawer is up, the workspace is animated back first and the
                        // launcher's openDrawer runs only after that animation completes. The
                        // isEditing check is made at that later moment.
                        if (isDrawerVisible()) {
                            animateToWorkspace(new Runnable() {
                                @Override
                                public void run() {
                                    if (!LauncherGlScreen.this.isEditing()) {
                                        Launcher.getInstance().getWorkspace().openDrawer();
                                    }
                                }
                            });
                        } else {
                            if (!LauncherGlScreen.this.isEditing()) {
                                Launcher.getInstance().getWorkspace().openDrawer();
                            }
                        }
                    }
                    break;
                    case 20: {
                        Launcher.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                FolderEditNameDialog dialog = new FolderEditNameDialog(Launcher.getInstance());
                                // Code 20 requires a FolderIcon and code 28 an AppIconWidget; the
                                // same rename dialog gets either a folder or a single item.
                                dialog.setFolder((FolderIcon) actor);
                                dialog.show();
                            }
                        });
                    }
                    break;
                    case 28: {
                        Launcher.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                FolderEditNameDialog dialog = new FolderEditNameDialog(Launcher.getInstance());
                                dialog.setItem((AppIconWidget) actor);
                                dialog.show();
                            }
                        });
                    }
                    break;
                    case 27: {
                        // Scrolls the drawer to the chosen app and dismisses the search panel, so
                        // the user lands on the app in the drawer.
                        drawer.scrollToApp(((AppIconWidget) actor).getAppInfo());
                        searchPanel.dismiss();
                    }
                    break;
                    case 23: {//调整图标大小
                        Launcher.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Drawer visibility is read on the UI thread when the runnable
                                // runs, which picks between the drawer and workspace icon-size
                                // dialogs.
                                if (isDrawerVisible()) {
                                    new DrawerIconSizeDialog(Launcher.getInstance()).show();
                                } else {
                                    new IconSizeDialog(Launcher.getInstance()).show();
                                }
                            }
                        });
                    }
                    break;
                    case 25: {
                        //调节大小
                        if (actor instanceof GLWidgetSystemIcon) {
                            GLWidgetSystemIcon widget = (GLWidgetSystemIcon) actor;
                            // Turns on resize mode and makes the widget the workspace's drag
                            // actor. clearWorkspaceSelection turns the flag off and drops it
                            // again.
                            widget.resizeMode = true;
                            getWorkspace().dragActor = widget;
                        }
                    }
                    break;
                }
            }
        });
    }

    /**
     * Runs task on the GL thread. With requestRendering a frame is requested as well, for when
     * rendering is not continuous.
     */
    public void postTask(boolean requestRendering, Runnable task) {
        Gdx.app.postRunnable(task);
        if (requestRendering) Gdx.graphics.requestRendering();
    }

    /**
     * Runs on the UI thread. Only ActivityNotFoundException is caught and turned into a toast; any
     * other exception from startIntentSafely propagates.
     */
    public void startActivitySafely(final Intent intent) {
        Launcher.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Launcher.getInstance().startIntentSafely(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(Launcher.getInstance(), Launcher.getInstance().getResources().getString(R.string.activity_not_found), Toast.LENGTH_SHORT).show();

                }
            }
        });
    }

    /**
     * Set by loadAppsIntoWorkspace on the calling thread before its work is posted. navigate
     * refuses to open the drawer until it is true.
     */
    boolean dataReady = false;
    /**
     * Guards refreshAppClassGroups so a second request is ignored while a class load is still in
     * flight. Each terminal callback clears it again.
     */
    boolean loadingClasses = false;
    boolean classesLoaded = false;

    /**
     * On the GL thread, this does nothing while a load is running or when preferences say grouping
     * is not needed. Otherwise it classifies a snapshot of the launcher's app list. For each
     * workspace FolderIcon and each returned bean whose class type is a substring of the folder's
     * packageName, it adds that bean's app, if the app is installed and not already inside. After
     * the first result it marks grouping as not needed, so the merge happens once.
     */
    public void refreshAppClassGroups() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (loadingClasses) return;
                if (LauncherPrefs.isClassAppNeeded()) {
                    loadingClasses = true;

                    // The loader works on a copy, so later changes to the launcher's list do not
                    // affect the running classification.
                    List<AppInfo> appList = new ArrayList<>();
                    appList.addAll(Launcher.getInstance().getAppList());
                    try {
                        AppClassLoader.loadAppClasses(appList).subscribe(new Subscriber<List<AppClassBean>>() {
                            @Override
                            public void onError(Throwable throwable) {
                                loadingClasses = false;
                            }

                            @Override
                            public void onNext(final List<AppClassBean> appClassBeans) {
                                loadingClasses = false;

                                if (appClassBeans != null && appClassBeans.size() > 0) {
                                    // The folder changes are posted as a separate GL task, so
                                    // scene-graph edits happen on the render thread whichever
                                    // thread delivers onNext.
                                    Gdx.app.postRunnable(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (workspace == null) return;
                                            for (int i = 0; i < workspace.getChildCount(); i++) {
                                                CellLayout grid = (CellLayout) workspace.getChild(i);
                                                for (int j = 0; j < grid.getChildren().size; j++) {
                                                    if (grid.getChildren().get(j) instanceof FolderIcon) {
                                                        FolderIcon folderIcon = (FolderIcon) grid.getChildren().get(j);
                                                        AppInfo info = folderIcon.getAppInfo();
                                                        if (info == null) continue;
                                                        for (AppClassBean bean : appClassBeans) {
                                                            //合并分组图标
                                                            if (info.packageName != null &&
                                                                    bean.getClassType() != null &&
                                                                    info.packageName.contains(bean.getClassType())) {
                                                                // containsPackage keeps an app from being added
                                                                // twice when several beans name the same package.
                                                                if (!folderIcon.containsPackage(bean.getPackageName())) {
                                                                    //加入到该标签中
                                                                    AppInfo appInfo = findAppByPackage(bean.getPackageName());
                                                                    if (appInfo != null) {
                                                                        folderIcon.addApp(appInfo);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    });
                                }
                                // This runs after every onNext, including one with an empty list,
                                // so an empty result also stops future grouping attempts.
                                LauncherPrefs.setClassAppNotNeeded();
                            }

                            @Override
                            public void onCompleted() {
                                loadingClasses = false;
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public WallpaperBackground getWallpaper() {
        return wallpaper;
    }

    public DragController getDragController() {
        return manager;
    }

    /**
     * Sizes every top-level actor to the screen. LayoutMetrics.computeLayout runs first so the
     * later steps read fresh metrics. For 1080x1920 with no bottom inset: margin = 54 and
     * bottomHeight = 460.8. The side bar is 86.4 wide at x = 993.6, and 1632 tall centred at y =
     * 144.
     */
    void layoutSize(int width, int height) {
        wallpaper.setSize(width, height);
        LayoutMetrics.computeLayout(width, height);

        drawer.setBounds(0, 0, width, height);
        searchPanel.setBounds(0, 0, width, height);

        workspace.setBounds(0, 0, width, height);

        // With the origin at the top centre, the 0.76 scale applied when entering edit mode
        // shrinks the pages toward the top middle of the screen.
        workspace.setOriginX(width / 2);
        workspace.setOriginY(height);

        margin = width * 0.05f;
        bottomHeight = height * 0.24000001f - LayoutMetrics.extraBottomSpace;
        bottomPanel.setBounds(0, LayoutMetrics.extraBottomSpace, width, bottomHeight);

        layoutOverlay(width, height);

        workspaceBounds.set(0, LayoutMetrics.extraBottomSpace, width, 0.1f * width * 1.9117647f);

        float panelW = width * 0.08f;
        float panelH = height * 0.85f;
        searchBar.setBounds(width - panelW, (height - panelH) / 2f, panelW, panelH);
    }

    public void setInsets(int l, int t, int r, int b) {
        // Calls with a top inset of zero or less are ignored entirely. Left and right insets are
        // never used. Only fields change here; the actors are resized at the next render on the GL
        // thread.
        if (t <= 0) return;
        layoutPending = true;
        LayoutMetrics.extraTopSpace = t;
        LayoutMetrics.extraBottomSpace = b;
    }

    /**
     * Builds a full-screen app picker bound to the folder, loads its apps and animates it into
     * rootGroup. Unlike openDrawerOverlay, it does not post, so it runs on the caller's thread.
     */
    public void addFolderOverlay(FolderView folderView) {
        AppSelectionPanel panel = new AppSelectionPanel(folderView);
        panel.setBounds(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        panel.reloadApps();
        panel.animateIn(rootGroup);
    }

    public boolean isBottomPanelOpen() {
        return bottomPanel != null && bottomPanel.busy;
    }

    /**
     * Closes only the first FolderView found among rootGroup's children. It returns true right
     * away, while the removal and layout reload are deferred through folder.runOnModel. False
     * means there was no folder to close.
     */
    public boolean closeTopPanel() {
        if (rootGroup == null) return false;
        if (rootGroup.getChildren() == null) return false;
        for (int i = 0; i < rootGroup.getChildren().size; i++) {
            Actor actor = rootGroup.getChildren().get(i);
            if (actor instanceof FolderView) {
                final FolderView folder = (FolderView) actor;
                folder.runOnModel(new Runnable() {
                    @Override
                    public void run() {
                        folder.remove();
                        loadLayoutSize(true);
                    }
                });
                return true;
            }
        }

        return false;
    }

    /**
     * Hides the first visible RecentAppsWidget in rootGroup and reports whether one was hidden.
     * Hidden popups are skipped.
     */
    public boolean dismissPanel() {
        if (rootGroup == null) return false;
        if (rootGroup.getChildren() == null) return false;
        for (int i = 0; i < rootGroup.getChildren().size; i++) {
            Actor actor = rootGroup.getChildren().get(i);
            if (actor instanceof RecentAppsWidget) {
                RecentAppsWidget widget = (RecentAppsWidget) actor;
                if (widget.isVisible()) {
                    widget.hide();
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Starts the exit animation of the first AppSelectionPanel and returns true. The panel's
     * removal is left to animateOut.
     */
    public boolean closeDrawerOverlay() {
        if (rootGroup == null) return false;
        if (rootGroup.getChildren() == null) return false;
        for (int i = 0; i < rootGroup.getChildren().size; i++) {
            Actor actor = rootGroup.getChildren().get(i);
            if (actor instanceof AppSelectionPanel) {
                AppSelectionPanel panel = (AppSelectionPanel) actor;
                panel.animateOut();
                return true;
            }
        }

        return false;
    }

    public void openDrawerOverlay() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                AppSelectionPanel panel = new AppSelectionPanel(drawer);
                panel.setBounds(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
                panel.reloadApps();
                panel.animateIn(rootGroup);
            }
        });
    }


    /**
     * Undoes a resize selection. System widgets get resizeMode cleared and placeholders get
     * resizing cleared; in both cases the drag actor is dropped. It returns true only when there
     * was a drag actor, so callers can treat that as a handled back press.
     */
    public boolean clearWorkspaceSelection() {
        if (workspace != null && workspace.dragActor != null) {
            if (workspace.dragActor instanceof GLWidgetSystemIcon) {//系统的
                if (workspace.dragActor != null) {
                    GLWidgetSystemIcon widget = (GLWidgetSystemIcon) workspace.dragActor;
                    widget.resizeMode = false;
                }
            } else if (workspace.dragActor instanceof ResizableWidgetActor) {//占位的
                if (workspace.dragActor != null) {
                    ResizableWidgetActor widget = (ResizableWidgetActor) workspace.dragActor;
                    widget.resizing = false;
                }
            }
            workspace.dragActor = null;
            return true;
        }
        return false;
    }

    /**
     * The arguments are not used; the size comes from LayoutMetrics. The indicator is a strip 0.5%
     * of the screen width tall at the very top: for 1080x1920 it is 5.4 high at y = 1914.6.
     */
    public void layoutOverlay(int width, int height) {
        overlay.setBounds(
                0,
                LayoutMetrics.screenHeight - (LayoutMetrics.screenWidth * 0.005f),
                LayoutMetrics.screenWidth, LayoutMetrics.screenWidth * 0.005f);
    }

    /**
     * Must run on the GL thread before render or resize. Asset managers are attached before any
     * texture or cubemap is made, and screen metrics are stored before any widget is built. The
     * icon cache and themes are cleared so nothing built earlier is reused with this GL context.
     */
    @Override
    public void create() {
        created = true;
        Texture.setAssetManager(Assets.manager);
        Cubemap.setAssetManager(Assets.manager);
        LayoutMetrics.screenWidth = Gdx.graphics.getWidth();
        LayoutMetrics.screenHeight = Gdx.graphics.getHeight();
        IconRenderer.init();
        IconRenderer.drawOutline = LauncherPrefs.getPrefs(Launcher.getInstance().getApplicationContext()).getBoolean("setting_desk_scroll_loop_enable_key", false);
        IconRenderer.drawGlow = LauncherPrefs.getPrefs(Launcher.getInstance().getApplicationContext()).getBoolean("setting_desk_ripple_enable_key", false);
        IconRenderer.isReady = LauncherPrefs.getPrefs(Launcher.getInstance().getApplicationContext()).getBoolean("launcher_theme_default", false);

        wallpaper = new WallpaperBackground();
        // With pedantic off, libGDX shaders do not throw when a uniform or attribute is set that
        // the program does not use.
        ShaderProgram.pedantic = false;

        manager = new DragController(Launcher.getInstance());

        IconCache.getInstance().clearCache();
        ThemeManager.disposeAll();

        rootGroup = new TransitionGroup();

        shader = new ShaderProgram(vertexShader, fragmentShader);
        // One MeshBatch with a capacity of 1000 and the custom shader draws the whole perspective
        // stage.
        meshBatch = new MeshBatch(1000, shader);
        glStage = new PerspectiveStage(rootGroup, meshBatch);

        if (LayoutMetrics.initialized) {
            // Once layout metrics exist, frames are drawn only on request. Stage actions then
            // request rendering themselves so that animations still advance.
            Gdx.graphics.setContinuousRendering(false);
            glStage.setActionsRequestRendering(true);
        }


        // The skin is static and built only once; dispose frees it and resets it to null so the
        // next create reloads it.
        if (skin == null) skin = new Skin(Gdx.files.internal("uiskin.json"));

        batch = new SpriteBatch();
        workspace = new DragWorkspace();
        overlay = new SegmentBar();
        bottomPanel = new WorkspaceEditPanel();

        bottomPanel.setVisible(false);
        drawer = new DrawerPanel();
        drawer.setVisible(false);
        searchPanel = new T9Keypad();
        searchPanel.setVisible(false);

        workspace.setDragEnabled(true);
        workspace.setPageListener(this);

        // Children are drawn in insertion order and hit-tested in reverse. So the drawer, the
        // search panel, the popup layer and the side bar draw over the workspace and get touches
        // first.
        glStage.getRoot().addActor(workspace);
        glStage.getRoot().addActor(bottomPanel);
        glStage.getRoot().addActor(drawer);
        glStage.getRoot().addActor(searchPanel);

        dragLayer = new RecentAppsWidget();
        dragLayer.setVisible(false);
        glStage.getRoot().addActor(dragLayer);

        // the search bar
        searchBar = new SideBarWidget();
        searchBar.setVisible(false);
        glStage.getRoot().addActor(searchBar);


        Gdx.input.setInputProcessor(glStage);


        // Makes AnimationManager the tween accessor for every Actor, so the numeric tween types
        // used by navigate and animateToWorkspace are resolved there.
        Tween.registerAccessor(Actor.class, new AnimationManager());
    }

    public void refreshDrawer() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (drawer != null) drawer.cancelReorder(true);
            }
        });
    }

    /**
     * The indicator is hidden while a page scroll is in progress. The layout reload happens only
     * on the plain workspace, not in edit mode, the drawer or search.
     */
    @Override
    public void onPageSelected(int page) {
        if (!isEditing() && !isDrawerVisible() && !isSearchPanelVisible()) {
            loadLayoutSize(true);
        }

        // The page indicator is hidden here and shown again in onScrollEnded.
        overlay.setVisible(false);
    }

    @Override
    public void onScrollEnded() {
        if (!isEditing()) {
            loadLayoutSize(false);
        }

        overlay.setVisible(true);
    }

    public void addListener2(com.free.launcher3d.Renderer renderer) {
        if (listeners != null) listeners.add(renderer);
    }

    public void removeListener(com.free.launcher3d.Renderer renderer) {
        if (listeners != null) listeners.remove(renderer);
    }


    /**
     * Releases the stage, caches, renderers, skin, particle layer, themes, the shared asset
     * manager and the wallpaper framebuffer. The renderers are iterated over a copy, so one that
     * removes itself through removeListener during dispose does not break the loop.
     */
    @Override
    public void dispose() {

        glStage.dispose();
        IconCache.getInstance().clearCache();
        ResourceRegistry.getInstance().release();
        for (com.free.launcher3d.Renderer renderer : new ArrayList<com.free.launcher3d.Renderer>(listeners)) {
            renderer.dispose();
        }

        listeners.clear();

        if (skin != null) skin.dispose();
        skin = null;

        if (bgEffect != null) bgEffect.dispose();
        ThemeManager.disposeAll();

        if (Assets.manager != null) Assets.manager.dispose();
        // render checks for null before updating, so clearing the field keeps a late frame from
        // using the disposed manager.
        Assets.manager = null;

        if (WallpaperBackground.frameBuffer != null) {
            WallpaperBackground.frameBuffer.dispose();
            WallpaperBackground.frameBuffer = null;
        }
    }

    /**
     * dir 1 moves up: from the drawer it opens the search panel; from the workspace it opens the
     * drawer. Any other value moves down: it leaves search for the drawer, reports a home press on
     * the plain workspace, and exits edit mode or the drawer. Drag state is reset first in both
     * cases, so no drag carries over into the new view.
     */
    public void navigate(final int dir) {

        workspace.resetDragState();
        drawer.resetDragState();

        if (dir == 1) {
            if (isDrawerVisible()) {
                openSearchPanel();
                Launcher.getInstance().getWorkspace().openDrawerAt2();
                return;
            } else {
                // The drawer is not opened while editing or before loadAppsIntoWorkspace has
                // supplied data.
                if (isDrawerVisible() || isEditing() || !dataReady)
                    return;
                try {
                    final CellLayout page = workspace.getCurrentScreen();
                    if (page == null) return;
                    page.setZ(0f);
                    page.getColor().a = 1f;
                    // The current page tweens for 0.1 s. On completion it gets full alpha and zero
                    // Z again, then the whole workspace is hidden.
                    Timeline.createParallel()
                            .beginParallel()
                            .push(Tween.to(page, 7, 0.10f)
                                    .target(-500f))
                            .push(Tween.to(page, 5, 0.10f)
                                    .target(0f))
                            .end()
                            .start(AnimationManager.tweenManager)
                            .setCallback(new TweenCallback() {
                                @Override
                                public void onEvent(int i, BaseTween<?> baseTween) {
                                    if (i == TweenCallback.COMPLETE) {
                                        page.getColor().a = 1f;
                                        page.setZ(0f);
                                        page.clearActions();
                                        workspace.setVisible(false);
                                    }
                                }
                            });

                    // The drawer starts one screen height below and fully transparent, and is made
                    // visible at once so it draws during its 0.2 s entry tweens.
                    drawer.setY(-LayoutMetrics.screenHeight);
                    drawer.getColor().a = 0f;
                    Timeline.createParallel()
                            .beginParallel()
                            .push(Tween.to(drawer, 1, 0.2f)
                                    .target(0f, 0f))
                            .push(Tween.to(drawer, 5, 0.2f)
                                    .target(1f))
                            .end()
                            .start(AnimationManager.tweenManager)
                            .setCallback(new TweenCallback() {
                                @Override
                                public void onEvent(int i, BaseTween<?> baseTween) {
                                    if (i == TweenCallback.COMPLETE) {
                                        drawer.getColor().a = 1f;
                                        drawer.setY(0f);
                                        drawer.setVisible(true);
                                        drawer.clearActions();
                                    }

                                }
                            });
                    drawer.setVisible(true);

                    drawer.rebuildPages(true, Launcher.getInstance().getAppList());
                    onPageMoved(drawer.getChildCount(), drawer.getCurrentPage());

                    loadLayoutSize(false);
                    // The side bar only shows when the drawer order preference is 3, which is also
                    // the default when unset.
                    if (LauncherPrefs.getPrefs(Launcher.getInstance()).getInt("Setting_drawer_sequence", 3) == 3) {
                        searchBar.setVisible(true);
                    } else {
                        searchBar.setVisible(false);
                    }

                    Launcher.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The guide dialog is shown once; after that the preference stops it
                            // from appearing again.
                            if (LauncherPrefs.isGuide3Needed()) {
                                new UserGuideDalog3(Launcher.getInstance()).show();
                                LauncherPrefs.setGuide3Shown();
                            }
                        }
                    });

                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // From search the drawer is shown again and the search panel closed, and nothing else
            // happens for this press.
            if (isSearchPanelVisible()) {
                showDrawer();
                closeSearchPanel();
                return;
            }
            if (!isDrawerVisible() && !isEditing()) {
                Launcher.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DpUtils.onHomePressed(Launcher.getInstance());
                    }
                });
            }
            if (isEditing())
                returnToWorkspace(true);
            if (isDrawerVisible())
                returnToWorkspace();
        }
    }

    @Override
    public void pause() {
        paused = true;
        IconCache.getInstance().resume();
        for (com.free.launcher3d.Renderer renderer : listeners) {
            renderer.onStart();
        }
    }

    @Override
    public void render() {
        // Frames are skipped while the launcher is paused or while interactive is false.
        if (Launcher.paused || !interactive) return;
        if (Assets.manager != null) {
            Assets.manager.update();
        }
        // The wallpaper image and the theme models load through BaseModel3d's own manager.
        BaseModel3d.assets.update();

        // Tweens advance by the frame's delta before the stage acts, so tweened values are current
        // when drawn.
        if (AnimationManager.tweenManager != null) AnimationManager.tweenManager.update(Gdx.graphics.getDeltaTime());

        if (layoutPending) {
            layoutPending = false;
            layoutSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        }

        // Order of drawing: clear, wallpaper as background, stage, page indicator over it, then
        // the particle layer on top.
        Gdx.gl.glClearColor(0f, 0f, 0f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);


        wallpaper.render(batch, glStage.getViewport().getCamera(), 1.0f);
        glStage.act(Gdx.graphics.getDeltaTime());
        glStage.draw();
        overlay.draw(batch, glStage.getViewport().getCamera(), 1.0f);
        ParticleThemeManager mgr = ThemeManager.getInstance(ParticleThemeManager.class);
        if (mgr != null && mgr.getConfig() != null) {
            if (bgEffect == null) {
                // The style is read only when the widget is first built; a later style change in
                // the theme config does not replace it.
                bgEffect = new ParticleWidget(
                        mgr.getConfig().getStyle() == 0);
            }
            bgEffect.draw(batch, glStage.getViewport().getCamera(), 1.0f);
        }

    }

    @Override
    public void resize(int width, int height) {
        // The viewport is updated before layoutSize, so actor bounds are computed against the new
        // camera. Renderers are notified last.
        glStage.getViewport().update(width, height);
        layoutSize(width, height);
        for (com.free.launcher3d.Renderer renderer : listeners) {
            renderer.onSizeChanged(width, height);
        }
    }

    @Override
    public void resume() {
        paused = false;
        // After the GL context is recreated, libGDX reloads managed cubemaps for this app.
        Cubemap.invalidateAllCubemaps(Gdx.app);
        IconCache.getInstance().pause();
        for (com.free.launcher3d.Renderer renderer : listeners) {
            renderer.onStop();
        }
    }

    /**
     * Only acts when topDownAnim is true; otherwise the call does nothing. It shows the actor in
     * the popup layer with a different sort mode from showActorPopup.
     */
    public void hideActorPopup(final Actor actor, final boolean topDownAnim) {
        if (topDownAnim) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (dragLayer == null) return;
                    dragLayer.setSortMode(10005);
                    dragLayer.show(actor);
                }
            });
        }
    }

    public void showActorPopup(final Actor actor, final boolean topDownAnim) {
        if (topDownAnim) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (dragLayer == null) return;
                    dragLayer.setSortMode(10004);
                    dragLayer.show(actor);
                }
            });
        }
    }

    /**
     * Brings the workspace back from the drawer. The current page is reset to the start values set
     * here and tweened for 0.2 s with a Back.OUT overshoot toward targets 0 and 1. Meanwhile the
     * drawer fades over 0.05 s and is then hidden with its Y and alpha reset for the next opening.
     * then runs only when the page tween completes; if there is no current page, nothing happens,
     * then included.
     */
    public void animateToWorkspace(final Runnable then) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                workspace.setVisible(true);

                final CellLayout page = workspace.getCurrentScreen();
                if (page == null) return;

                page.setZ(-500f);
                page.getColor().a = 0f;
                Timeline.createParallel()
                        .beginParallel()
                        .push(Tween.to(page, 7, 0.2f)
                                .ease(Back.OUT)
                                .target(0f))
                        .push(Tween.to(page, 5, 0.2f)
                                .ease(Back.OUT)
                                .target(1f))
                        .end()
                        .start(AnimationManager.tweenManager)
                        .setCallback(new TweenCallback() {
                            @Override
                            public void onEvent(int i, BaseTween<?> baseTween) {
                                if (i == TweenCallback.COMPLETE) {
                                    page.getColor().a = 1f;
                                    page.setZ(0f);
                                    page.clearActions();
                                    if (then != null) then.run();

                                }
                            }
                        });


                drawer.setY(0f);
                drawer.getColor().a = 1f;

                Tween.to(drawer, 5, 0.05f)
                        .target(0f)
                        .start(AnimationManager.tweenManager)
                        .setCallback(new TweenCallback() {
                            @Override
                            public void onEvent(int i, BaseTween<?> baseTween) {
                                if (i == TweenCallback.COMPLETE) {
                                    drawer.getColor().a = 1f;
                                    drawer.setY(0f);
                                    drawer.setVisible(false);
                                    drawer.clearActions();
                                    // The indicator is switched back to the workspace's page
                                    // counts once the drawer is gone.
                                    onPageMoved(workspace.getChildCount(), workspace.getCurrentPage());
                                }

                            }
                        });


                loadLayoutSize(true);
                searchBar.setVisible(false);

            }
        });
    }

    /**
     * Two posts in sequence: the first frame checks state and commits any pending arrangement, the
     * next frame tears down the edit view. If the user sits on the trailing blank page (for
     * example page 3 of 4), it first scrolls to page 2 so that removing the blank page leaves a
     * valid current page. Math.max keeps the target at 0 for a single page.
     */
    public void returnToWorkspace(final boolean animating) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // Only acts while editing; when not animating, a bottom panel in one of its sub-modes
                // takes the step back itself (tryExitMode).
                if (!DragWorkspace.editMode) return;
                if (!animating && bottomPanel.tryExitMode()) return;


                if (bottomPanel.isArranging()) {
                    bottomPanel.commitPending();
                }
                workspace.resetDragState();
                drawer.resetDragState();
                currentPage = 0;

                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (workspace.hasNewScreen() &&
                                workspace.getCurrentPage() == workspace.getChildCount() - 1) {
                            workspace.scrollToPage(Math.max(0, workspace.getChildCount() - 2));
                            Gdx.graphics.requestRendering();
                        }
                        Launcher.getInstance().setSystemUiHidden(true);

                        workspace.hideDeleteZone();
                        workspace.removeNewScreen();
                        LauncherGlScreen.needsRefresh = true;

                        // Edit mode is only switched off after the 0.2 s scale back to 1 ends, so
                        // isEditing stays true during the animation.
                        workspace.addAction(Actions.sequence(Actions.scaleTo(1, 1, 0.2f),
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        workspace.setEditMode(false);
                                        workspace.refreshPages();
                                        layoutOverlay(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
                                    }
                                })
                        ));

                        onPageMoved(workspace.getChildCount(), workspace.getCurrentPage());

                        bottomPanel.setPosition(0, LayoutMetrics.extraBottomSpace);
                        // The panel slides from its resting y = extraBottomSpace to -(bottomHeight
                        // + extraBottomSpace), entirely below the screen, and only then is hidden
                        // and emptied.
                        bottomPanel.addAction(Actions.sequence(
                                Actions.moveTo(0, -(bottomHeight + LayoutMetrics.extraBottomSpace), 0.2f),
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        bottomPanel.setVisible(false);
                                        bottomPanel.clearItems();

                                    }
                                })
                        ));

                        loadLayoutSize(true);
                        searchBar.setVisible(false);

                    }
                });

            }
        });
    }

    /**
     * Same exit as returnToWorkspace(boolean), except then runs after edit mode is off and the
     * pages are refreshed. On either early return, then never runs.
     */
    public void returnToWorkspace(final boolean animating, final Runnable then) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (!DragWorkspace.editMode) return;
                if (!animating && bottomPanel.tryExitMode()) return;


                if (bottomPanel.isArranging()) {
                    bottomPanel.commitPending();
                }
                workspace.resetDragState();
                drawer.resetDragState();
                currentPage = 0;

                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (workspace.hasNewScreen() &&
                                workspace.getCurrentPage() == workspace.getChildCount() - 1) {
                            workspace.scrollToPage(Math.max(0, workspace.getChildCount() - 2));
                            Gdx.graphics.requestRendering();
                        }
                        Launcher.getInstance().setSystemUiHidden(true);

                        workspace.hideDeleteZone();
                        workspace.removeNewScreen();
                        LauncherGlScreen.needsRefresh = true;

                        workspace.addAction(Actions.sequence(Actions.scaleTo(1, 1, 0.2f),
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        workspace.setEditMode(false);
                                        workspace.refreshPages();
                                        layoutOverlay(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
                                        if (then != null) then.run();
                                    }
                                })
                        ));

                        onPageMoved(workspace.getChildCount(), workspace.getCurrentPage());

                        bottomPanel.setPosition(0, LayoutMetrics.extraBottomSpace);
                        bottomPanel.addAction(Actions.sequence(
                                Actions.moveTo(0, -(bottomHeight + LayoutMetrics.extraBottomSpace), 0.2f),
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        bottomPanel.setVisible(false);
                                        bottomPanel.clearItems();

                                    }
                                })
                        ));

                        loadLayoutSize(true);
                        searchBar.setVisible(false);

                    }
                });

            }
        });
    }


    /**
     * Appends empty pages until the item's page index exists; for an item in a folder, the
     * folder's page index is used instead. Example: item.screen = 2 with one page present adds
     * pages 1 and 2, each tagged with its index.
     */
    private void ensureScreens(AppInfo item) {
        if (!LauncherModel.isInFolderItem(item)) {
            int maxScreen = item.screen + 1;
            for (int s = 0; s < maxScreen; s++) {
                if (s >= workspace.getChildCount()) {
                    CellLayout newScreen = new CellLayout(LayoutMetrics.workspaceRowCount, LayoutMetrics.workspaceColumnCount);
                    newScreen.setBounds(0, 0, LayoutMetrics.screenWidth, LayoutMetrics.screenHeight);
                    newScreen.currentScreen = s;
                    workspace.addChild(newScreen);
                }
            }
        } else if (LauncherModel.isInFolderItem(item)) {
            AppInfo folder = LauncherModel.getFolder(item);
            int maxScreen = folder.screen + 1;
            for (int s = 0; s < maxScreen; s++) {
                if (s >= workspace.getChildCount()) {
                    CellLayout newScreen = new CellLayout(LayoutMetrics.workspaceRowCount, LayoutMetrics.workspaceColumnCount);
                    newScreen.setBounds(0, 0, LayoutMetrics.screenWidth, LayoutMetrics.screenHeight);
                    newScreen.currentScreen = s;
                    workspace.addChild(newScreen);
                }
            }
        }
    }

    /**
     * Puts the item's container on its page. A folder member targets its folder's page and the
     * folder's own AppInfo. Items outside folders are only placed when their type is -201.
     * findFolderAt prevents a second view for a folder that already has one, so a folder with many
     * members is created once.
     */
    private void placeApp(AppInfo item) {//放置各种item到具体应用的容器
        CellLayout screen = null;
        AppInfo folderItem = null;
        if (LauncherModel.isInFolderItem(item)) {
            folderItem = LauncherModel.getFolder(item);
            int scr = folderItem.screen;
            screen = workspace.getPageChild(scr);
        }
        if (screen == null && item.type != -201) return;
        if (screen == null) {
            int scr = item.screen;
            screen = workspace.getPageChild(scr);
        } else {
            item = folderItem;
        }
        if (screen.findFolderAt(item) == null) {
            screen.attachActor(screen.addItemView(item));
        }
    }

    /**
     * On the GL thread, this resets the static mode flags and tears down overlays in rootGroup:
     * folder views are removed, visible popups hidden without animation, and selection panels
     * dismissed. It then snaps both pagers, drops any resize selection, hides search, and forces
     * workspace and drawer back to their idle state without animation.
     */
    public void reloadWorkspace(final boolean reloadAll) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                DragWorkspace.sEditMode = false;
                TransitionGroup.debugMode = false;
                WallpaperBackground.enabled = true;

                if (rootGroup == null) return;
                if (rootGroup.getChildren() == null) return;
                rootGroup.reset();
                for (int i = 0; i < rootGroup.getChildren().size; i++) {
                    Actor actor = rootGroup.getChildren().get(i);
                    if (actor instanceof FolderView) {
                        actor.remove();
                    } else if (actor instanceof RecentAppsWidget) {
                        RecentAppsWidget widget = (RecentAppsWidget) actor;
                        if (widget.isVisible()) {
                            widget.hideNow();
                        }
                    } else if (actor instanceof AppSelectionPanel) {
                        AppSelectionPanel panel = (AppSelectionPanel) actor;
                        panel.dismiss();
                    }
                }
                if (workspace != null) workspace.snapToPage(reloadAll);
                if (drawer != null) drawer.snapToPage(true);
                clearWorkspaceSelection();

                if (searchPanel != null) {
                    searchPanel.hide();
                }

                resetWorkspace(reloadAll);
                resetDrawerState(reloadAll);

            }
        });
    }

    /**
     * Reads the static edit flag but reports false before create has built the workspace.
     */
    public boolean isEditing() {
        if (workspace == null) return false;
        return DragWorkspace.editMode;
    }

    public ParticleWidget getBgEffect() {
        return this.bgEffect;
    }

    /**
     * Standard sprite vertex shader. Alpha is scaled by 255/254 as in libGDX's default SpriteBatch
     * shader, because packed vertex colors hold at most 254 in the alpha byte.
     */
    public static String vertexShader = "attribute vec4 a_position;\n"
            + "attribute vec4 a_color;\n"
            + "attribute vec2 a_texCoord0;\n"
            + "uniform mat4 u_projTrans;\n"
            + "varying vec4 v_color;\n"
            + "varying vec2 v_texCoords;\n"
            + "\n"
            + "void main()\n"
            + "{\n"
            + "   v_color = a_color;\n"
            + "   v_color.a = v_color.a * (255.0/254.0);\n"
            + "   v_texCoords = a_texCoord0;\n"
            + "   gl_Position =  u_projTrans * a_position;\n"
            + "}\n";

    /**
     * Each fragment is the texture sample tinted by the vertex color, with low precision for the
     * color on GL ES.
     */
    public static String fragmentShader = "#ifdef GL_ES\n"
            + "#define LOWP lowp\n"
            + "precision mediump float;\n"
            + "#else\n"
            + "#define LOWP \n"
            + "#endif\n"

            + "varying LOWP vec4 v_color;\n"
            + "varying vec2 v_texCoords;\n"
            + "uniform sampler2D u_texture;\n"
            + "void main()\n"
            + "{\n"
            + "  gl_FragColor = v_color * texture2D(u_texture, v_texCoords);\n"
            + "}";

    /**
     * Cleared while removeAppItems walks the pages and restored in its finally block; render draws
     * nothing while it is false.
     */
    boolean interactive = true;
    public static boolean paused;

    public static Skin skin;

    /**
     * Despite its name, this refreshes icons rather than removing them. Across every workspace and
     * drawer page, it refreshes icons whose info matches: type -200 by package and class name,
     * type -202 by widgetId. Other types match nothing. Placeholders and system widgets are
     * skipped before the cast to AppIconWidget.
     */
    public void removeAppItems(final AppInfo info) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (info == null) return;
                if (workspace == null || drawer == null) return;
                interactive = false;

                try {
                    for (int i = 0; i < workspace.getChildCount(); i++) {
                        CellLayout grid = (CellLayout) workspace.getChild(i);
                        for (int j = 0; j < grid.getChildren().size; j++) {
                            if (grid.getChildren().get(j) instanceof ResizableWidgetActor ||
                                    grid.getChildren().get(j) instanceof GLWidgetSystemIcon)
                                continue;
                            AppIconWidget icon = (AppIconWidget) grid.getChildren().get(j);
                            AppInfo info2 = icon.getAppInfo();
                            if (info2 == null) continue;
                            if (info.type == -200) {
                                if (info.packageName != null && info.packageName.equals(info2.packageName)
                                        && info.className != null && info.className.equals(info2.className)) {
                                    icon.refreshIcon();
                                }
                            } else if (info.type == -202) {
                                if (info.widgetId == info2.widgetId) {
                                    icon.refreshIcon();
                                }
                            }
                        }
                    }

                    for (int i = 0; i < drawer.getChildCount(); i++) {
                        CellLayout grid = (CellLayout) drawer.getChild(i);
                        for (int j = 0; j < grid.getChildren().size; j++) {
                            if (grid.getChildren().get(j) instanceof ResizableWidgetActor ||
                                    grid.getChildren().get(j) instanceof GLWidgetSystemIcon)
                                continue;
                            AppIconWidget icon = (AppIconWidget) grid.getChildren().get(j);
                            AppInfo info2 = icon.getAppInfo();
                            if (info2 == null) continue;
                            if (info.type == -200) {
                                if (info.packageName != null && info.packageName.equals(info2.packageName)
                                        && info.className != null && info.className.equals(info2.className)) {
                                    icon.refreshIcon();
                                }
                            } else if (info.type == -202) {
                                if (info.widgetId == info2.widgetId) {
                                    icon.refreshIcon();
                                }
                            }
                        }
                    }
                } finally {
                    interactive = true;
                }
            }
        });
    }

    /**
     * The drawer is always rebuilt. Workspace icons are removed only for removals, and open search
     * results are refreshed with the changed package names.
     */
    public void notifyPackagesChanged(final List<String> packageNames, final boolean removed) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (drawer != null) drawer.cancelReorder(true);
                if (workspace != null && removed) workspace.removePackages(packageNames);
                if (isSearchPanelVisible()) {
                    searchPanel.showResults(packageNames);
                }
            }
        });
    }

    public void onDataLoaded(List<AppInfo> appList) {
    }

    public void onAppListChanged(List<AppInfo> appList) {
    }

    /**
     * Unlike the boolean overloads, this leaves the drawer (animateToWorkspace), not edit mode.
     */
    public void returnToWorkspace() {
        animateToWorkspace(null);
    }

    /**
     * Works like action 19 but passes page on as the mode for openDrawerAt. From the drawer, the
     * workspace animation completes first.
     */
    public void openPage(final int page) {
        if (isDrawerVisible()) {
            animateToWorkspace(new Runnable() {
                @Override
                public void run() {
                    if (!isEditing())
                        Launcher.getInstance().getWorkspace().openDrawerAt(page);


                }
            });
        } else {
            if (!isEditing())
                Launcher.getInstance().getWorkspace().openDrawerAt(page);

        }


    }

    public void reloadWallpaper() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (wallpaper != null) {
                    wallpaper.onPause();
                }
            }
        });
    }

    public boolean isSearchPanelVisible() {
        return searchPanel != null && searchPanel.isVisible();
    }

    /**
     * Undoes openSearchPanel on the GL thread: clears sEditMode and hides the panel. The side bar
     * returns only when the drawer is visible and the drawer order preference is 3.
     */
    public void closeSearchPanel() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (!isSearchPanelVisible()) return;
                isDrawerVisible();
                DragWorkspace.sEditMode = false;

                if (searchPanel != null) {
                    searchPanel.hide();
                }
                if (LauncherPrefs.getPrefs(Launcher.getInstance()).getInt("Setting_drawer_sequence", 3) == 3 && drawer != null && drawer.isVisible()) {
                    searchBar.setVisible(true);
                }
            }
        });
    }

    /**
     * Unlike closeSearchPanel, this runs on the caller's thread. It sets sEditMode true, which
     * closeSearchPanel and reloadWorkspace clear again.
     */
    public void openSearchPanel() {
        if (isSearchPanelVisible()) return;
        isDrawerVisible();


        DragWorkspace.sEditMode = true;

        if (searchPanel != null) {
            searchPanel.show();
        }
        searchBar.setVisible(false);
    }

    @Override
    public void onPageMoved(int page, int total) {
        overlay.setSegments(page, total);
    }

    public void loadLayoutSize(final boolean bonjour) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                float icz = Gdx.graphics.getWidth();
                String pos = LauncherPrefs.getPanelPosition();
                if (!TextUtils.isEmpty(pos)) {
                    String[] split = pos.split(",");
                    float left = Float.parseFloat(split[0]);
                    float top = Float.parseFloat(split[1]);
                } else {
                    float height = Gdx.graphics.getHeight();
                }
            }
        });
    }

    /**
     * Sets dataReady at once, then on the GL thread replaces the cached list and empties the
     * workspace. For each item it creates the missing pages, places the container, then attaches
     * the item by type: folder members go into the FolderIcon that placeApp made, -200 and -202
     * items become icons (a -202 with widgetId 10001 becomes a ResizableWidgetActor), and -203 is
     * restored by the launcher. Class grouping runs last because it merges into folders that must
     * already exist.
     */
    public void loadAppsIntoWorkspace(final List<AppInfo> appList) {
        dataReady = true;
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                apps.clear();
                apps.addAll(appList);
                workspace.clearChildren2();

                for (int i = 0; i < apps.size(); i++) {
                    AppInfo item = apps.get(i);
                    ensureScreens(item);
                    placeApp(item);
                    if (LauncherModel.isInFolderItem(item)) {
                        AppInfo folderItem = LauncherModel.getFolder(item);
                        int scr = folderItem.screen;
                        CellLayout grid = workspace.getPageChild(scr);
                        FolderIcon folderIcon = grid.findFolderAt(folderItem);
                        folderIcon.appendApp(item);
                    } else if (item.type == -200) {//usr app
                        CellLayout screen = workspace.getPageChild(item.screen);
                        AppIconWidget icon = new AppIconWidget();//图标
                        icon.bind(item);
                        screen.addActor(icon);
                    } else if (item.type == -202) {//widget
                        CellLayout screen = workspace.getPageChild(item.screen);
                        if (item.widgetId == 10001) {//占位
                            ResizableWidgetActor widgetPlaceholder = new ResizableWidgetActor();
                            widgetPlaceholder.bind(item);
                            screen.addActor(widgetPlaceholder);
                        } else {
                            AppIconWidget icon = new AppIconWidget();//图标
                            icon.bind(item);
                            screen.addActor(icon);
                        }
                    } else if (item.type == -203) { //widget
                        CellLayout screen = workspace.getPageChild(item.screen);
                        Launcher.getInstance().restoreWidget(item, screen);
                    }
                }

                refreshAppClassGroups();
                classesLoaded = true;
            }
        });
    }

    /**
     * Linear search of a snapshot of the launcher's app list by exact package name. It returns the
     * first match, or null when none matches or pn is null.
     */
    private AppInfo findAppByPackage(String pn) {
        List<AppInfo> cachedList = new ArrayList<AppInfo>();
        cachedList.addAll(Launcher.getInstance().getAppList());
        for (AppInfo info : cachedList) {
            if (info.packageName != null &&
                    pn != null &&
                    info.packageName.equals(pn)) return info;
        }
        return null;
    }

    /**
     * Runs on the caller's thread and rewrites the stored hidden apps only on a change. It returns
     * when nothing is stored and the new list is null or empty, and when the sizes match and every
     * new app has a stored row. Old {A,B} and new {A,C} counts as a change because C is missing;
     * so does old {A}, new {A,B}, on size alone. A failed lookup also counts as a change.
     */
    public void saveHiddenApps(List<AppInfo> mHiddenApps) {
        try {
            List<HideBean> oldhiddenapps = DbHelper.AppDatabase.selector(HideBean.class).findAll();
            if ((oldhiddenapps == null && mHiddenApps == null)
                    || (oldhiddenapps == null && mHiddenApps.size() <= 0)) {//没有隐藏的应用
                return;
            }
            boolean hasChanges = false;
            if (mHiddenApps != null && oldhiddenapps != null && mHiddenApps.size() == oldhiddenapps.size()) {
                //判断是否有变化
                for (AppInfo info : mHiddenApps) {
                    HideBean bean = null;
                    try {
                        bean = DbHelper.AppDatabase.selector(HideBean.class)
                                .where("packageName", "=", info.packageName)
                                .and("className", "=", info.className).findFirst();
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    if (bean == null) {
                        hasChanges = true;
                        break;
                    }
                }
                //没有变化
                if (!hasChanges){
                    return;
                }
            }

            // All old rows are deleted before the new ones are saved, so the table holds exactly
            // the new list. An empty new list just clears it, without a restart.
            if (oldhiddenapps != null && oldhiddenapps.size() > 0) {
                DbHelper.AppDatabase.delete(oldhiddenapps);
                oldhiddenapps.clear();
            }
            if (mHiddenApps != null && mHiddenApps.size() > 0) {
                List<HideBean> beans = new ArrayList<>();
                for (AppInfo info : mHiddenApps) {
                    HideBean bean = new HideBean();
                    bean.appName = info.appName;
                    bean.packageName = info.packageName;
                    bean.className = info.className;
                    beans.add(bean);
                }
                DbHelper.AppDatabase.save(beans);

                List<AppInfo> allUsrApps = DbHelper.AppDatabase.selector(AppInfo.class).findAll();
                if (allUsrApps != null) {
                    for (AppInfo info : allUsrApps) {
                        HideBean bean = null;
                        try {
                            bean = DbHelper.AppDatabase.selector(HideBean.class)
                                    .where("packageName", "=", info.packageName)
                                    .and("className", "=", info.className).findFirst();
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        // Saved workspace records for apps that are now hidden are deleted, and
                        // the launcher is restarted so it reloads without them.
                        if (bean != null) {//隐藏应用是不应该存在的
                            DbHelper.AppDatabase.delete(info);
                        }
                    }
                }

                Launcher.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Launcher.getInstance().restartLauncher();
                    }
                });
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * On the plain workspace only, this asks the launcher to show its bottom panel if it is not
     * already shown.
     */
    public void ensureLauncherVisible() {
        if (!isDrawerVisible() && !isSearchPanelVisible()) {
            Launcher.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!Launcher.getInstance().isBottomPanelShown()) {
                        Launcher.getInstance().showBottomPanel(true);
                    }
                }
            });
        }
    }

    /**
     * Marks every workspace grid and icon for redraw. For folders it also invalidates the inner
     * folder grid and sets dirty, so the folder icon is rebuilt.
     */
    public void invalidateWorkspace() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < workspace.getChildCount(); i++) {
                    CellLayout grid = workspace.getPageChild(i);
                    grid.invalidate();
                    for (int j = 0; j < grid.getChildren().size; j++) {
                        if (grid.getChildren().get(j) instanceof FolderIcon) {
                            FolderIcon folder = (FolderIcon) grid.getChildren().get(j);
                            folder.folderView.getGrid().invalidate();
                            folder.dirty = true;
                        }
                        ((AppIconWidget) grid.getChildren().get(j)).invalidate();
                    }
                }
            }
        });
    }

    /**
     * Same as invalidateWorkspace but for drawer pages, and without setting a folder's dirty flag.
     */
    public void invalidateDrawer() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < drawer.getChildCount(); i++) {
                    CellLayout grid = drawer.getPageChild(i);
                    grid.invalidate();
                    for (int j = 0; j < grid.getChildren().size; j++) {
                        if (grid.getChildren().get(j) instanceof FolderIcon) {
                            ((FolderIcon) grid.getChildren().get(j)).folderView.getGrid().invalidate();
                        }
                        ((AppIconWidget) grid.getChildren().get(j)).invalidate();
                    }
                }
            }
        });
    }

    /**
     * Returns false, posting nothing, when the workspace is missing or hidden, in the drawer or
     * edit mode, or already on page 0. True means the scroll to page 0 was posted, so the caller
     * can treat the press as handled.
     */
    public boolean goToFirstScreen() {
        if (workspace == null ||
                !workspace.isVisible() ||
                isDrawerVisible() || isEditing()
                || workspace.getCurrentPage() == 0
                ) {
            return false;
        }

        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                workspace.animateToPage(0);
            }
        });
        return true;
    }

    public void updateDrawerApps(final List<AppInfo> apps) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (drawer != null) {
                    drawer.onAppsUpdated(apps);
                }
            }
        });
    }

    /**
     * Returns a page sized to the screen that is not yet attached to the workspace and, unlike
     * pages from ensureScreens, has no currentScreen index set.
     */
    public CellLayout createScreen() {
        CellLayout screen = new CellLayout(LayoutMetrics.workspaceRowCount, LayoutMetrics.workspaceColumnCount);
        screen.setBounds(0, 0, LayoutMetrics.screenWidth, LayoutMetrics.screenHeight);
        return screen;
    }

    public TransitionGroup getRootGroup() {
        return rootGroup;
    }


    public DragWorkspace getWorkspace() {
        return workspace;
    }

    public SegmentBar getOverlay() {
        return overlay;
    }

    public WorkspaceEditPanel getBottomPanel() {
        return bottomPanel;
    }

    public DrawerPanel getDrawer() {
        return drawer;
    }

    public Stage getStage2() {
        return glStage;
    }

    public boolean isDrawerVisible() {
        return drawer != null && drawer.isVisible();
    }

    /**
     * Immediate version of the state animateToWorkspace ends in. The current page is shown with
     * full alpha and zero Z, and the drawer is hidden with its Y and alpha reset. It does nothing
     * when any needed actor is missing or there is no current page.
     */
    public void resetDrawerState(final boolean transition) {

        if (workspace == null || drawer == null || searchBar == null) return;

        workspace.setVisible(true);
        final CellLayout page = workspace.getCurrentScreen();
        if (page == null) return;
        page.getColor().a = 1f;
        page.setZ(0);
        page.clearActions();
        drawer.getColor().a = 1f;
        drawer.setY(0f);
        drawer.setVisible(false);
        drawer.clearActions();
        onPageMoved(workspace.getChildCount(), workspace.getCurrentPage());
        loadLayoutSize(true);
        searchBar.setVisible(false);
    }


    /**
     * Non-animated counterpart of returnToWorkspace. It commits pending arrangement and resets
     * drag state. Only when transition is false does it step back from the trailing blank page. It
     * then sets the scale directly to 1, turns edit mode off and parks the bottom panel below the
     * screen, hidden and empty.
     */
    public void resetWorkspace(final boolean transition) {
        if (workspace == null || bottomPanel == null || drawer == null || searchBar == null) return;

        if (bottomPanel.isArranging()) {
            bottomPanel.commitPending();
        }

        workspace.resetDragState();
        drawer.resetDragState();
        currentPage = 0;
        if (!transition &&
                workspace.hasNewScreen() &&
                workspace.getCurrentPage() == workspace.getChildCount() - 1) {
            workspace.scrollToPage(Math.max(0, workspace.getChildCount() - 2));
            Gdx.graphics.requestRendering();
        }
        workspace.setScale(1, 1);
        Launcher.getInstance().setSystemUiHidden(true);

        workspace.hideDeleteZone();
        workspace.removeNewScreen();
        LauncherGlScreen.needsRefresh = true;
        workspace.setEditMode(false);
        workspace.refreshPages();
        layoutOverlay(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        onPageMoved(workspace.getChildCount(), workspace.getCurrentPage());

        bottomPanel.setPosition(0, -(bottomHeight + LayoutMetrics.extraBottomSpace));
        bottomPanel.setVisible(false);
        bottomPanel.clearItems();
        loadLayoutSize(true);
        searchBar.setVisible(false);
    }

    /**
     * Enters workspace edit mode; nothing happens if it is already on. A blank trailing page is
     * appended. The pages shrink to 0.76 around the top-centre origin over 0.2 s, and edit mode is
     * switched on only after that scale ends. The bottom panel slides up from below the screen to
     * its resting height in mode 101.
     */
    public void openDrawer() {
        if (DragWorkspace.editMode) return;
        workspace.resetDragState();
        drawer.resetDragState();

        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {

                Launcher.getInstance().setSystemUiHidden(false);
                workspace.addNewScreen();

                workspace.addAction(Actions.sequence(Actions.scaleTo(0.76f, 0.76f, 0.2f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                workspace.setEditMode(true);
                            }
                        })));

                bottomPanel.setPosition(0, -(bottomHeight + LayoutMetrics.extraBottomSpace));
                bottomPanel.addAction(
                        Actions.moveTo(0, LayoutMetrics.extraBottomSpace, 0.2f));
                bottomPanel.setVisible(true);
                bottomPanel.setMode(101);

                workspace.showDeleteZone();


                loadLayoutSize(false);

                searchBar.setVisible(false);

            }
        });
    }

    /**
     * Same entry into edit mode as openDrawer, except the bottom panel opens in the given mode
     * instead of 101.
     */
    public void openDrawerAt(final int mode) {
        if (DragWorkspace.editMode) return;
        workspace.resetDragState();
        drawer.resetDragState();

        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {

                Launcher.getInstance().setSystemUiHidden(false);
                workspace.addNewScreen();

                workspace.addAction(Actions.sequence(Actions.scaleTo(0.76f, 0.76f, 0.2f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                workspace.setEditMode(true);
                            }
                        })));

                bottomPanel.setPosition(0, -(bottomHeight + LayoutMetrics.extraBottomSpace));
                bottomPanel.addAction(
                        Actions.moveTo(0, LayoutMetrics.extraBottomSpace, 0.2f));
                bottomPanel.setVisible(true);
                bottomPanel.setMode(mode);

                workspace.showDeleteZone();


                loadLayoutSize(false);

                searchBar.setVisible(false);

            }
        });
    }

    public void openDrawerAt2() {
    }

    /**
     * Only makes the drawer visible again, with no animation. navigate uses it when leaving
     * search, where the drawer's position and alpha are already in place.
     */
    public void showDrawer() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                drawer.setVisible(true);
            }
        });
    }

}
