/*
 * Draws an app icon actor in three layers: the icon, an optional label and, in edit mode, a delete
 * badge. Binding stores the app info and, for non-widget apps with labels enabled, loads a
 * drawable from IconCache asynchronously into `labelDrawable`. Drawing flushes the batch and
 * switches to a custom blend mode for the icon, then restores standard alpha blending for the
 * label and badge. If no icon drawable is set, a themed folder image is drawn instead; it is
 * cached after its first load. In the non-wobbling case, square icons may be drawn through the
 * theme's 3D icon model.
 */
package com.free.launcher3d.workspace;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.free.launcher3d.Launcher;
import com.free.launcher3d.allapp.SideBar;
import com.free.launcher3d.bean.AppInfo;
import com.free.launcher3d.services.IconThemeManager;
import com.free.launcher3d.services.ThemeManager;
import com.free.launcher3d.utils.IconCache;
import com.free.launcher3d.utils.IconRenderer;

/**
 * 基于scene2d的图标actor控件
 */
public class AppIconActor extends AppIconWidget {

    /**
     * Runs `init()` after the parent constructor has finished, so subclasses that override the
     * hook see a fully built widget.
     */
    public AppIconActor() {
        super();
        init();
    }

    public AppIconActor(TextureRegionDrawable drawable) {
        super(drawable);
        init();
    }

    /**
     * 初始化操作，子类可重写
     */
    @Override
    void init() {

    }

    @Override
    public void bind(AppInfo appInfo) {
        this.appInfo = appInfo;

        // Scales about the centre from 0 to 1 over 0.35 s, so each `bind` plays a pop-in;
        // `bindIconOnly` skips this animation.
        setOrigin(getWidth() / 2, getHeight() / 2);
        setScale(0);
        addAction(Actions.scaleTo(1f, 1f, 0.35f));
        if (labelEnabled) {
            if (!appInfo.isWidget()) {
                IconCache.getInstance().loadAppIcon(appInfo, new IconCache.IconCallback() {
                    @Override
                    public void onIconLoaded(Drawable drawable) {
                        // The callback result is cast, so IconCache must deliver a
                        // TextureRegionDrawable here; `invalidate` then asks for a new layout with
                        // it.
                        labelDrawable = (TextureRegionDrawable) drawable;
                        invalidate();
                    }
                });
            }
        }
    }

    @Override
    public void bindIconOnly(AppInfo appInfo) {
        this.appInfo = appInfo;

        if (labelEnabled) {
            if (!appInfo.isWidget()) {
                IconCache.getInstance().loadAppIcon(appInfo, new IconCache.IconCallback() {
                    @Override
                    public void onIconLoaded(Drawable drawable) {
                        labelDrawable = (TextureRegionDrawable) drawable;
                        invalidate();
                    }
                });
            }
        }
    }

    @Override
    public void layout() {
        super.layout();
    }

    @Override
    public void clear() {
        super.clear();
        // With `iconDrawable` null, later `draw` calls fall back to the folder image.
        iconDrawable = null;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Runs any pending layout first, so the icon and label bounds read below are current.
        validate();

        batch.setColor(this.getColor().r, this.getColor().g, this.getColor().b, this.getColor().a * parentAlpha);
        float x = getX();
        float y = getY();
        // Pending sprites are drawn with the previous blend state before it is changed.
        batch.flush();

        // -1 keeps the batch from overriding the blend function set below
        batch.setBlendFunction(-1, -1);
        // Colour uses premultiplied blending (src + dst·(1−srcA)), while alpha uses src +
        // dst·dstA.
        Gdx.gl20.glBlendFuncSeparate(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA, GL20.GL_ONE, GL20.GL_DST_ALPHA);

        if (iconDrawable == null) {
            // The folder image is cached under this key; on a miss, it is built once from the icon
            // theme's bitmap.
            Drawable tmpDrawable = IconCache.getInstance().getCachedDrawable("icon_folder.png");

            if (tmpDrawable == null) {
                IconThemeManager themeManager = ThemeManager.getInstance(IconThemeManager.class);
                if (themeManager != null) {
                    android.graphics.drawable.Drawable drawable = themeManager.getIconDrawable("icon_folder");
                    if (drawable != null && drawable instanceof BitmapDrawable) {
                        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                        Bitmap bitmap = bitmapDrawable.getBitmap();
                        tmpDrawable = IconCache.getInstance().cacheBitmapDrawable("icon_folder.png", bitmap);
                        // Detaches the Android drawable from any view callback once its bitmap has
                        // been copied into the cache.
                        bitmapDrawable.setCallback(null);
                        invalidate();
                    }
                }
            }

            if (tmpDrawable != null) {
                TextureRegionDrawable drawable = (TextureRegionDrawable) tmpDrawable;
                if (drawable != null)
                    drawable.draw(batch, x + iconX, y + iconY,
                            iconWidth / 2, iconHeight / 2, iconWidth, iconHeight,
                            getScaleX() + (isFolder ? 0.2f : 0), getScaleY() + (isFolder ? 0.2f : 0), getRotation());
            }
        }

        if (iconDrawable != null) {
            // 如果在抖动中
            if (isWobbling) {
                // The phase advances a fixed 0.05 rad per frame, so the wobble speed follows the
                // frame rate.
                wobbleTime += 0.05f;
                // The same value, which lies between −20 and 20, is used both as an x offset in
                // pixels and as a rotation in degrees. At a phase of π/2 the icon is 20 px right
                // and turned 20°.
                float add = MathUtils.sin(wobbleTime) * 20f;
                iconDrawable.draw(batch, x + add + iconX, y + iconY,
                        iconWidth / 2, iconHeight / 2, iconWidth, iconHeight,
                        getScaleX() + (isFolder ? 0.2f : 0), getScaleY() + (isFolder ? 0.2f : 0), add);
            } else {
                IconThemeManager themeManager = ThemeManager.getInstance(IconThemeManager.class);
                if (IconRenderer.useSquareIcons && iconDrawable.getRegion() != null
                        && themeManager != null && themeManager.getIconModel() != null) {
                    // In the 3D path, the phase advances by the frame time in seconds and drives
                    // the tilt animation.
                    wobbleTime += Gdx.graphics.getDeltaTime();
                    batch.flush();
                    // The batch is ended while the model renders and begun again afterwards, so
                    // the caller still gets an active batch.
                    batch.end();
                    themeManager.getIconModel().setTexture(iconDrawable.getRegion());
                    Stage stage = getStage();
                    if (stage == null) {
                        // An actor that is not on a stage borrows the workspace's secondary stage
                        // camera.
                        stage = Launcher.getInstance().getWorkspace().getStage2();
                    }
                    // The model takes the icon's centre, unlike `Drawable.draw`, which takes its
                    // lower-left corner.
                    themeManager.getIconModel().renderTilt(wobbleTime, batch, stage.getCamera(),
                            x + iconX + iconWidth / 2, y + iconY + iconHeight / 2, iconWidth, iconHeight,
                            getScaleX() + (isFolder ? 0.2f : 0), getScaleY() + (isFolder ? 0.2f : 0), getColor().a * parentAlpha);
                    batch.begin();
                } else {
                    iconDrawable.draw(batch, x + iconX, y + iconY,
                            iconWidth / 2, iconHeight / 2, iconWidth, iconHeight,
                            getScaleX() + (isFolder ? 0.2f : 0), getScaleY() + (isFolder ? 0.2f : 0), getRotation());
                }

            }

        }
        batch.flush();

        // Label and badge use ordinary non-premultiplied blending.
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

        //@brief: 是否显示图标文字
        if (labelVisible && labelDrawable != null) {
            // Tints the label red when a sidebar letter is selected (−1 means none) and the
            // upper-cased first sort letter matches it; for example, "abc" matches the letter "A".
            if (SideBarWidget.selectedIndex != -1 &&
                    this.getAppInfo() != null &&
                    !TextUtils.isEmpty(this.getAppInfo().getSortLetters()) &&
                    this.getAppInfo().getSortLetters().toUpperCase().charAt(0) == SideBar.letters[SideBarWidget.selectedIndex].charAt(0)) {
                batch.setColor(Color.RED.r, Color.RED.g, Color.RED.b, getColor().a * parentAlpha);
            }

            labelDrawable.draw(batch, x + labelX, y + labelY, labelWidth / 2, labelHeight / 2,
                    labelWidth, labelHeight, getScaleX(), getScaleY(), getRotation());
            // Resets the tint so that the red does not carry over to the badge or to later actors.
            batch.setColor(this.getColor().r, this.getColor().g, this.getColor().b, this.getColor().a * parentAlpha);
        }

        if (DragWorkspace.editMode) {
            Drawable closeDrawable = IconCache.getInstance().loadPathDrawable("preview_del_btn.png");
            if (closeDrawable != null && closeDrawable instanceof TextureRegionDrawable) {
                // The badge is 0.6 × the icon width and is pulled in by 0.6 × its own size from
                // the top-right corner. With an icon width of 100, the badge is 60 and starts 64
                // in, so it overhangs the icon edge by 24.
                float ivWidth = iconWidth * 0.6f;
                ((TextureRegionDrawable) closeDrawable).draw(batch, x + iconX + iconWidth - (ivWidth * 0.6f), y + iconY + iconHeight - (ivWidth * 0.6f), ivWidth / 2, ivWidth / 2, ivWidth, ivWidth, getScaleX(), getScaleY(), getRotation());
            }
        }

    }


    @Override
    public boolean remove() {
        return super.remove();
    }
}
