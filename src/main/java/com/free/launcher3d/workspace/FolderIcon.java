/*
 * Draws a launcher folder as one desktop icon and manages the list of apps inside it.
 * renderPreview composes an offscreen texture from a background image plus up to four member icons
 * in a 2x2 grid, and draw shows that texture each frame. The shared apps list and the dirty flag
 * tie the parts together: every mutator changes apps, mirrors the change in folderView and sets
 * dirty, and renderPreview clears dirty only once the shown icons are cached. animateOpen and
 * animateClose grow and shrink folderView between the icon's center and the full screen, and
 * onClick chooses between opening the folder and handing it to the edit panel.
 */
package com.free.launcher3d.workspace;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.free.launcher3d.Launcher;
import com.free.launcher3d.LauncherGlScreen;
import com.free.launcher3d.LauncherModel;
import com.free.launcher3d.allapp.SideBar;
import com.free.launcher3d.bean.AppInfo;
import com.free.launcher3d.services.IconThemeManager;
import com.free.launcher3d.services.ThemeManager;
import com.free.launcher3d.utils.DbHelper;
import com.free.launcher3d.utils.IconCache;
import com.free.launcher3d.utils.IconRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FolderIcon extends AppIconWidget {

    /**
     * Expanded view of the folder's contents; every change to apps is mirrored here so both stay
     * in step.
     */
    public FolderView folderView;

    /**
     * Members of the folder; renderPreview sorts this list in place by cell position, so its order
     * changes after any redraw.
     */
    public ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
    /**
     * Offscreen target for the preview, created once at the icon size of the first render and
     * disposed in clear.
     */
    FrameBuffer frameBuffer;
    TextureRegion region;
    /**
     * Set by every change to apps; while true, draw rebuilds the preview each frame.
     */
    public boolean dirty = true;
    float lastWidth = 0;
    float lastHeight = 0;
    SpriteBatch spriteBatch;
    /**
     * Orthographic projection mapping icon pixels to the framebuffer; nulled in clear and
     * recreated on the next render.
     */
    Matrix4 projection = new Matrix4();

    public FolderIcon() {
        super();
        init();
    }

    @Override
    void init() {
        folderView = new FolderView(this);
    }

    boolean pending = false;

    /**
     * Rebuilds the preview only when dirty or not yet built, and returns silently when the icon
     * has no size or no folder background can be found. The caller's batch is ended before the
     * framebuffer is bound and begun again at the end, because only one batch may draw at a time.
     */
    public void renderPreview(final Batch batch, float alpha) {
        if (dirty || iconDrawable == null) {
            if (iconWidth <= 0 || iconHeight <= 0)
                return;
            // The background is looked up in the icon cache first and, if absent, taken from the
            // icon theme and cached under the same key, so the theme is read only once.
            Drawable d = IconCache.getInstance().getCachedDrawable("icon_folder.png");
            if (d == null) {
                //加载主题
                IconThemeManager iconThemeManager = ThemeManager.getInstance(IconThemeManager.class);
                if (iconThemeManager != null) {
                    android.graphics.drawable.Drawable drawable = iconThemeManager.getIconDrawable("icon_folder");
                    if (drawable != null && drawable instanceof BitmapDrawable) {
                        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                        Bitmap bitmap = bitmapDrawable.getBitmap();
                        d = IconCache.getInstance().cacheBitmapDrawable("icon_folder.png", bitmap);
                        bitmapDrawable.setCallback(null);
                    }
                }
            }
            if (d == null)
                return;
            lastWidth = iconWidth;
            lastHeight = iconHeight;
            batch.flush();
            batch.end();
            //开始处理文件夹背景
            if (frameBuffer == null) {
                frameBuffer = new FrameBuffer(
                        Pixmap.Format.RGBA8888,
                        (int) iconWidth,
                        (int) iconHeight, false);
            }
            if (projection == null)
                projection = new Matrix4();
            if (spriteBatch == null) {
                spriteBatch = new SpriteBatch();
                projection.setToOrtho2D(0, 0, (int) iconWidth, (int) iconHeight);
                spriteBatch.setProjectionMatrix(projection);
            } else {
                projection.setToOrtho2D(0, 0, iconWidth, iconHeight);
                spriteBatch.setProjectionMatrix(projection);
            }
            // The framebuffer is cleared to fully transparent so areas the background leaves
            // uncovered stay see-through.
            frameBuffer.begin();
            Gdx.gl.glClearColor(0, 0, 0, 0);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            spriteBatch.begin();
            // Passing -1 stops the SpriteBatch from applying its own blend mode, so the separate
            // function on the next line stays in force: colors blend by source alpha, while alpha
            // is added so overlapping translucent icons do not thin the result.
            spriteBatch.setBlendFunction(-1, -1);
            Gdx.gl20.glBlendFuncSeparate(Gdx.gl.GL_SRC_ALPHA, Gdx.gl.GL_ONE_MINUS_SRC_ALPHA, Gdx.gl.GL_ONE, Gdx.gl.GL_ONE);
            if (d != null) {
                TextureRegionDrawable baseBg = (TextureRegionDrawable) d;
                if (baseBg != null)
                    baseBg.draw(spriteBatch, 0, 0, iconWidth / 2, iconHeight / 2, iconWidth, iconHeight, 1, 1, 0f);
            }
            // Worked layout for a 100 px icon: padding 10, cellW (100 - 30) / 2 = 35, so slots 0
            // to 3 start at (10,55), (55,55), (10,10) and (55,10); y grows upward, so slot 0 is
            // top-left.
            float padding = (iconWidth * 0.10f);
            // Sorts the shared list in place, so the four shown are the first four by cell
            // position. Their icons are checked after the sort.
            Collections.sort(apps, LauncherGlScreen.byCellPosition);
            boolean isIconLoadCompleted = allIconsLoaded();
            //计算前四个app的坐标
            for (int i = 0; i < apps.size(); i++) {
                if (i > 3)
                    break;
                float cellW = (iconWidth - (3 * padding)) / 2;
                TextureRegionDrawable appDrawable = (TextureRegionDrawable) IconCache.getInstance().getCachedDrawable(apps.get(i));
                // A member whose icon is not cached yet is drawn with the default launcher image;
                // allIconsLoaded then keeps dirty set so the real icon replaces it on a later
                // frame.
                if (appDrawable == null) {
                    appDrawable = (TextureRegionDrawable) IconCache.getInstance().loadPathDrawable("ic_launcher.png");
                }
                float xx, yy;
                switch (i) {
                    case 0:
                        appDrawable.draw(spriteBatch, padding, padding * 2 + cellW, 0, 0, cellW, cellW, 1, 1, 0f);
                        break;
                    case 1:
                        xx = padding * 2 + cellW;
                        yy = padding * 2 + cellW;
                        appDrawable.draw(spriteBatch, xx, yy, 0, 0, cellW, cellW, 1, 1, 0f);
                        break;
                    case 2:
                        appDrawable.draw(spriteBatch, padding, padding, 0, 0, cellW, cellW, 1, 1, 0f);
                        break;
                    case 3:
                        appDrawable.draw(spriteBatch, padding * 2 + cellW, padding, 0, 0, cellW, cellW, 1, 1, 0f);
                        break;
                }
            }
            spriteBatch.flush();
            spriteBatch.end();
            frameBuffer.end();
            // Restores normal alpha blending on the private batch after rendering the preview.
            spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            if (iconDrawable == null)
                iconDrawable = new TextureRegionDrawable();
            if (region == null) {
                // The negative height flips the color buffer vertically, because framebuffer
                // textures are stored upside down relative to screen drawing; the region is built
                // once and reused.
                region = new TextureRegion(frameBuffer.getColorBufferTexture(), 0, frameBuffer.getHeight(), frameBuffer.getWidth(), -frameBuffer.getHeight());
            }
            iconDrawable.setRegion(region);
            // Keeping dirty true while icons are missing makes draw retry the preview each frame
            // until every shown icon is cached.
            if (isIconLoadCompleted)
                dirty = false;
            batch.begin();
        }
    }

    @Override
    public void bind(AppInfo info) {
        appInfo = info;
        setOrigin(getWidth() / 2, getHeight() / 2);
        setScale(0, 0);
        addAction(Actions.scaleTo(1, 1, 0.35f));
        if (labelEnabled && !info.isWidget()) {
            IconCache.getInstance().loadAppIcon(appInfo, new IconCache.IconCallback() {
                @Override
                public void onIconLoaded(Drawable icon) {
                    labelDrawable = (TextureRegionDrawable) icon;
                    folderView.setNameButton(labelDrawable);
                    invalidate();
                }
            });
        }
    }

    /**
     * Cancels any running open animation so the two do not fight, then shrinks and fades
     * folderView back into this icon over 0.15 s before running onFinished.
     */
    public void animateClose(final Runnable onFinished) {
        if (folderView != null)
            if (folderView.getActions().size > 0)
                folderView.clearActions();
        DragWorkspace.sEditMode = false;
        // In edit mode, the method returns before the animation, so onFinished is never run.
        if (DragWorkspace.editMode)
            return;
        float centerX = getX() + getWidth() / 2f;
        float centerY = getY() + getHeight() / 2f;
        // The offset moves the view's screen-centered origin onto the icon center; for example, a
        // 1080x1920 screen with the icon center at (200,300) gives moveTo(-340,-660), putting the
        // center at (540-340, 960-660) = (200,300).
        folderView.setOrigin(Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() / 2);
        folderView.setScale(1, 1);
        folderView.setPosition(0, 0);
        folderView.getColor().a = 1;
        folderView.addAction(Actions.sequence(
                Actions.parallel(Actions.alpha(0f, .15f),
                        Actions.moveTo(-Gdx.graphics.getWidth() / 2 + centerX,
                                -Gdx.graphics.getHeight() / 2 + centerY, .15f),
                        Actions.scaleTo(0, 0, .15f)),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {

                        onFinished.run();
                        folderView.resetScroll();
                    }
                })));
    }


    @Override
    public void setAppName(String name) {
        if (name.equals(appInfo.appName))
            return;
        // The key is built from the old name before it is overwritten, so the stale label can be
        // evicted from the cache once the new one arrives.
        final String cacheKey = appInfo.packageName + "|" + appInfo.className + "|TEXT" + appInfo.appName;
        appInfo.appName = name;
        labelDrawable = null;
        IconCache.getInstance().loadAppIcon(appInfo, new IconCache.IconCallback() {
            @Override
            public void onIconLoaded(Drawable icon) {
                labelDrawable = (TextureRegionDrawable) icon;
                folderView.setNameButton(labelDrawable);
                IconCache.getInstance().removeDrawable(cacheKey);
                try {
                    DbHelper.AppDatabase.saveOrUpdate(appInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                invalidate();
            }
        });
    }

    /**
     * Reconciles the folder with a full list by package and class name: apps missing from the list
     * are removed, and apps new to the folder are cloned, reset as folder members and added.
     * Matching is a nested scan, so cost grows with the product of both sizes, and a null list
     * leaves everything, including dirty, unchanged.
     */
    public void updateApps(List<AppInfo> apps) {
        if (apps == null) {
            return;
        }
        List<AppInfo> newApps = new ArrayList<>();
        List<AppInfo> removeApps = new ArrayList<>();

        // 找出新增的应用
        for (AppInfo newApp : apps) {
            boolean isExist = false;
            for (AppInfo currentApp : this.apps) {
                if (currentApp.packageName.equals(newApp.packageName) && currentApp.className.equals(newApp.className)) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                newApps.add(newApp);
            }
        }

        // 找出需要移除的应用
        for (AppInfo currentApp : this.apps) {
            boolean isExist = false;
            for (AppInfo newApp : apps) {
                if (newApp.packageName.equals(currentApp.packageName) && newApp.className.equals(currentApp.className)) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                removeApps.add(currentApp);
            }
        }
        // 移除已删除的应用
        this.apps.removeAll(removeApps);
        folderView.removeApps(removeApps);
        // 添加新增的应用
        for (AppInfo newApp : newApps) {
            AppInfo cloneApp = null;
            try {
                cloneApp = newApp.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            // Each clone is reset to a 1x1 member with no cell of its own and is linked to this
            // folder through container and screen, as in addApp; unlike addApp, nothing is saved
            // here.
            cloneApp.type = -200;
            cloneApp.screen = getAppInfo().screen;
            cloneApp.container = getAppInfo().id;
            cloneApp.cellX = -1;
            cloneApp.cellY = -1;
            cloneApp.spanX = 1;
            cloneApp.spanY = 1;
            cloneApp.minSpanX = 1;
            cloneApp.minSpanY = 1;
            cloneApp.isSelect = false;
            this.apps.add(cloneApp);
            folderView.addApp(cloneApp);
        }
        dirty = true;
    }

    /**
     * Removes by the entries' equals and forces a preview redraw.
     */
    public void removeApps(List<AppInfo> apps) {
        this.apps.removeAll(apps);
        folderView.removeApps(apps);
        dirty = true;
    }

    /**
     * Checks only the first four entries, the ones the preview shows, so it must run after the
     * sort; an empty folder counts as loaded.
     */
    boolean allIconsLoaded() {
        boolean isIconLoadCompleted = true;
        if (apps.size() > 0) {
            for (int i = 0; i < Math.min(apps.size(), 4); i++) {
                if (IconCache.getInstance().getCachedDrawable(apps.get(i)) == null) {
                    isIconLoadCompleted = false;
                    break;
                }
            }
        } else {
            isIconLoadCompleted = true;
        }
        return isIconLoadCompleted;
    }

    /**
     * Entries with no package name are skipped, so a null pkg always yields false.
     */
    public boolean containsPackage(String pkg) {
        for (AppInfo i : apps) {
            if (i.packageName == null || pkg == null) {
                continue;
            }
            if (i.packageName.equals(pkg)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick() {

        // A delete-button tap in edit mode is passed to the workspace instead of opening the
        // folder.
        if (DragWorkspace.editMode && hovered) {
            Launcher.getInstance().getWorkspace().handleItemAction(this, 3);
            hovered = false;
            return;
        }
        if (!DragWorkspace.editMode) {
            animateOpen();
            Launcher.getInstance().getWorkspace().loadLayoutSize(false);
        }
        if (DragWorkspace.editMode) {
            WorkspaceEditPanel bottomPanel = Launcher.getInstance().getWorkspace().getBottomPanel();
            if (bottomPanel.isPageFull()) {
                // The toast is posted through the launcher's postRunnable instead of being shown
                // from this draw-loop code.
                Launcher.getInstance().postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Launcher.getInstance(),
                                Launcher.getInstance().getResources().getString(com.free.launcher3d.R.string.launcher_glicon_arrange_only_ten_icon)
                                , Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                //自定义模式
                if (getParent() instanceof CellLayout) {
                    CellLayout cellLayout = (CellLayout) getParent();
                    // The cell layout is told to free the occupied cells before the actor is
                    // detached.
                    cellLayout.unmarkChild(this);
                }
                remove();
                bottomPanel.addPendingIcon(appInfo, this);
            }
        }
    }

    /**
     * Every app is accepted; no per-app check is made.
     */
    public boolean acceptsApp(AppInfo info) {
        return true;
    }

    @Override
    public void clear() {
        super.clear();
        if (frameBuffer != null) {
            frameBuffer.dispose();
            frameBuffer = null;
        }
        if (spriteBatch != null) {
            spriteBatch.dispose();
            spriteBatch = null;
        }
        if (region != null) {
            if (region.getTexture() != null) {
                region.getTexture().dispose();
            }
            region = null;
        }
        if (folderView != null) {
            folderView.remove();
            folderView.clear();
        }
        projection = null;
    }

    /**
     * Mirror of animateClose: folderView starts at scale 0 and alpha 0 at the icon center, grows
     * to full screen over 0.15 s, and is attached to the workspace root group on every call.
     */
    public void animateOpen() {
        if (folderView != null)
            if (folderView.getActions().size > 0)
                folderView.clearActions();
        DragWorkspace.sEditMode = true;
        float centerX = getX() + getWidth() / 2f;
        float centerY = getY() + getHeight() / 2f;
        folderView.setOrigin(Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() / 2);
        folderView.setScale(0, 0);
        folderView.getColor().a = 0;
        folderView.setPosition(-Gdx.graphics.getWidth() / 2 + centerX,
                -Gdx.graphics.getHeight() / 2 + centerY);
        folderView.addAction(Actions.sequence(
                Actions.parallel(Actions.alpha(1f, .15f),
                        Actions.moveTo(0, 0, .15f),
                        Actions.scaleTo(1, 1, .15f))));
        Launcher.getInstance().getWorkspace().getRootGroup().addActor(folderView);
    }

    /**
     * Mutates the given object itself into a 1x1 folder member tied to this folder, then adds it
     * to both lists and saves it through the model.
     */
    public void addApp(AppInfo cloneApp) {
        cloneApp.type = -200;
        cloneApp.screen = getAppInfo().screen;
        cloneApp.container = getAppInfo().id;
        cloneApp.cellX = -1;
        cloneApp.cellY = -1;
        cloneApp.spanX = 1;
        cloneApp.spanY = 1;
        cloneApp.minSpanX = 1;
        cloneApp.minSpanY = 1;
        cloneApp.isSelect = false;
        apps.add(cloneApp);
        folderView.addApp(cloneApp);
        LauncherModel.saveOrUpdateApp(cloneApp);
        dirty = true;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        renderPreview(batch, parentAlpha);
        validate();
        batch.setColor(getColor().r, getColor().g, getColor().b, getColor().a * parentAlpha);
        float parentX = getX();
        float parentY = getY();
        batch.flush();
        batch.setBlendFunction(-1, -1);
        Gdx.gl20.glBlendFuncSeparate(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA, GL20.GL_ONE, GL20.GL_DST_ALPHA);
        //绘制ICON
        if (iconDrawable != null) {
            // Wobble adds 0.05 per frame to wobbleTime; sin(wobbleTime) * 20 is used both as an x
            // shift in pixels and as a rotation in degrees, so both swing between -20 and 20.
            if (isWobbling) {
                wobbleTime += 0.05f;
                float wobbleOffset = MathUtils.sin(wobbleTime) * 20f;
                iconDrawable.draw(batch, parentX + wobbleOffset + iconX, parentY + iconY,
                        iconWidth / 2, iconHeight / 2,
                        iconWidth, iconHeight,
                        getScaleX() + ((isFolder ? 0.2f : 0)),
                        getScaleY() + ((isFolder ? 0.2f : 0)),
                        wobbleOffset);
            } else {
                IconThemeManager iconThemeManager = ThemeManager.getInstance(IconThemeManager.class);
                // With square icons and a theme icon model, the preview is drawn through the
                // model's tilt renderer using the stage camera instead of the batch, so the batch
                // is ended around that call.
                if (IconRenderer.useSquareIcons &&
                        iconThemeManager != null &&
                        iconThemeManager.getIconModel() != null &&
                        iconDrawable.getRegion() != null) {
                    wobbleTime += Gdx.graphics.getDeltaTime();
                    batch.flush();
                    batch.end();
                    iconThemeManager.getIconModel().setTexture(iconDrawable.getRegion());
                    Stage s = getStage();
                    // A folder not attached to a stage borrows the camera of the workspace's
                    // second stage.
                    if (s == null)
                        s = Launcher.getInstance().getWorkspace().getStage2();
                    iconThemeManager.getIconModel().renderTilt(wobbleTime, batch, s.getCamera(),
                            parentX + iconX + iconWidth / 2, parentY + iconY + iconHeight / 2,
                            iconWidth, iconHeight, (getScaleX() + ((isFolder ? 0.2f : 0))),
                            getScaleY() + ((isFolder ? 0.2f : 0)), getColor().a * parentAlpha);
                    batch.begin();
                } else {
                    iconDrawable.draw(batch, parentX + iconX, parentY + iconY,
                            iconWidth / 2, iconHeight / 2,
                            iconWidth, iconHeight,
                            getScaleX() + ((isFolder ? 0.2f : 0)),
                            getScaleY() + ((isFolder ? 0.2f : 0)),
                            getRotation());
                }
            }
        }
        batch.flush();
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        //绘制标题
        if (labelVisible && labelDrawable != null) {
            // While a sidebar letter is selected, the label turns red only if the app's sort
            // letter matches it; otherwise it keeps the actor color set before the icon was drawn.
            if (SideBarWidget.selectedIndex != -1) {
                //匹配字母
                if (getAppInfo() != null && !TextUtils.isEmpty(getAppInfo().getSortLetters()) && getAppInfo().getSortLetters().toUpperCase().charAt(0) == SideBar.letters[SideBarWidget.selectedIndex].charAt(0)) {
                    batch.setColor(Color.RED.r, Color.RED.g, Color.RED.b, getColor().a * parentAlpha);
                }
            } else {
                batch.setColor(IconRenderer.white.r, IconRenderer.white.g, IconRenderer.white.b, IconRenderer.white.a * parentAlpha);
            }
            labelDrawable.draw(batch, parentX + labelX, parentY + labelY,
                    labelWidth / 2, labelHeight / 2,
                    labelWidth, labelHeight,
                    getScaleX(), getScaleY(),
                    getRotation()
            );
            // Restores the actor color so the red or white tint does not leak into the delete
            // badge.
            batch.setColor(getColor().r, getColor().g, getColor().b, getColor().a * parentAlpha);
        }
        if (DragWorkspace.editMode) {
            Drawable butonBg = IconCache.getInstance().loadPathDrawable("preview_del_btn.png");
            if (butonBg != null && butonBg instanceof TextureRegionDrawable) {
                // The badge is 60% of the icon width and offset by 60% of its size; with a 100 px
                // icon it is 60 px wide and starts at 64, so 24 px hang past the top-right corner.
                float delSize = iconWidth * 0.6f;
                ((TextureRegionDrawable) butonBg).draw(batch, parentX + iconX + iconWidth - delSize * 0.6f, parentY + iconY + iconHeight - delSize * 0.6f,
                        delSize / 2,
                        delSize / 2,
                        delSize, delSize, getScaleX(), getScaleY(), getRotation());
            }
        }
    }

    /**
     * Adds the app as it stands, with no field reset or save, and lets folderView place it.
     */
    public void appendApp(AppInfo info) {
        this.apps.add(info);
        folderView.placeApp(info);
        dirty = true;
    }

    /**
     * Matches by package and class name; an entry or argument with either name missing never
     * matches.
     */
    public boolean containsApp(AppInfo info) {
        for (int i = 0; i < apps.size(); i++) {
            AppInfo app = apps.get(i);
            if (app.packageName == null || info.packageName == null || app.className == null || info.className == null) {
                continue;
            }
            if (app.packageName.equals(info.packageName) && app.className.equals(info.className)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void layout() {
        super.layout();
    }

    @Override
    public boolean remove() {
        return super.remove();
    }
}
