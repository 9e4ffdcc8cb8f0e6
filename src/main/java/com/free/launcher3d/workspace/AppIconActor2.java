/*
 * Draws one app icon with a label image below it, built on the icon widget base class, for use in
 * grids and selection pages. Icon and label drawables arrive asynchronously through IconCache
 * callbacks, and each callback invalidates so layout recomputes positions from whatever drawables
 * exist at that moment. layout fits a square icon above a label whose height is a fixed fraction
 * of the width, and draw reads those positions every frame. draw takes one of three icon paths
 * (wobbling 2D, a 3D tilt through the icon theme's model, or a plain 2D draw) and then adds the
 * label and the selection mark.
 */
package com.free.launcher3d.workspace;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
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
 * App icon with a label below it, an optional selection mark and an optional
 * tilt rendering through the icon theme's model.
 */
public class AppIconActor2 extends AppIconWidget {

    /**
     * Layout insets: paddingTop2 is taken off both sides of the width and from the top, and
     * paddingBottom2 is the gap between label and icon.
     */
    public float paddingTop2, paddingBottom2;

    // When true, the icon may be drawn through the icon theme's tilt model
    public boolean animateEnabled = true;

    // Selected state for creating a folder
    public boolean selected = false;          // Toggled when user selects multiple apps
    /**
     * When set, the label is tinted black; this overrides the red sort-letter tint because it is
     * applied afterwards.
     */
    public boolean dimmed = false;


    // Assigns icon and label drawables and scales the actor in
    public void bindIcons(AppInfo app, final TextureRegionDrawable icon, final TextureRegionDrawable label) {
        appInfo = app;
        iconDrawable = icon;
        labelDrawable = label;
        // Starts at zero scale and grows to full size over 0.25 seconds around the current origin.
        setScale(0, 0);
        addAction(Actions.scaleTo(1, 1, 0.25f));
        invalidate();
    }

    @Override
    public void onClick() {
        // Inside a WorkspaceGroup a click toggles selection instead of launching; the panel is
        // found two parents up and must be an AppSelectionPanel, or the cast throws.
        if (getParent() != null && getParent() instanceof WorkspaceGroup) {

            WorkspaceGroup parent = (WorkspaceGroup) getParent();
            AppSelectionPanel page = (AppSelectionPanel) parent.getParent().getParent();
            // selected mirrors whether the panel holds this app, so each add is paired with a
            // later remove.
            if (selected) {
                page.removeApp(appInfo);
                selected = false;
            } else {
                page.addApp(appInfo);
                selected = true;
            }
        } else {
            super.onClick();
        }
    }

    // Loads icon and label drawables from IconCache based on the provided app info
    public void loadIcons(AppInfo app) {
        appInfo = app;
        // Icon and label are separate requests that may complete in either order; each callback
        // invalidates so layout reruns with the drawables present then.
        IconCache.getInstance().loadAppIconPlain(app, new IconCache.IconCallback() {
            @Override
            public void onIconLoaded(final Drawable drawable) {
                // The cache must return a TextureRegionDrawable here, otherwise the cast throws.
                iconDrawable = (TextureRegionDrawable) drawable;
                invalidate();
            }
        });

        if (labelEnabled) {
            IconCache.getInstance().loadAppIcon(app, new IconCache.IconCallback() {
                @Override
                public void onIconLoaded(final Drawable drawable) {
                    labelDrawable = (TextureRegionDrawable) drawable;
                    invalidate();
                }
            });
        }
    }

    // Custom draw method that renders the icon, label, and optional selection/wiggle effects
    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Makes sure layout has run, so the icon and label positions used below match the current
        // size and drawables.
        validate();
        // The batch colour carries the actor tint times the parent alpha for everything drawn
        // below until it is changed.
        batch.setColor(getColor().r, getColor().g, getColor().b, getColor().a * parentAlpha);

        float x = getX();
        float y = getY();

        // For appInfo.type -201 a folder image is drawn first, underneath the app icon, in the
        // same icon rectangle.
        if (appInfo != null && appInfo.type == -201) {
            Drawable srcFolderDrawable = IconCache.getInstance().getCachedDrawable("icon_folder.png");
            // On a cache miss the folder image is taken from the icon theme's bitmap and stored
            // under the same key, so later frames hit the cache; a theme drawable that is not a
            // bitmap leaves nothing drawn.
            if (srcFolderDrawable == null) {
                IconThemeManager iconTheme = ThemeManager.getInstance(IconThemeManager.class);
                if (iconTheme != null) {
                    android.graphics.drawable.Drawable folderDrawable = iconTheme.getIconDrawable("icon_folder");
                    if (folderDrawable != null && folderDrawable instanceof BitmapDrawable) {
                        Bitmap folderBitmap = ((BitmapDrawable) folderDrawable).getBitmap();
                        srcFolderDrawable = IconCache.getInstance().cacheBitmapDrawable("icon_folder.png", folderBitmap);
                        // Detaches the Android drawable's callback once its bitmap has been handed
                        // to the cache.
                        folderDrawable.setCallback(null);
                    }
                }

            }

            TextureRegionDrawable folderDrawable = (TextureRegionDrawable) srcFolderDrawable;
            if (folderDrawable != null) {
                folderDrawable.draw(batch, x + iconX, y + iconY, iconWidth / 2, iconHeight / 2, iconWidth, iconHeight, getScaleX(), getScaleY(), getRotation());
            }
        }
        if (iconDrawable != null) {
            if (isWobbling) {

                // The phase advances by a fixed step per frame, not per second, so the wobble
                // speed follows the frame rate.
                wobbleTime += 0.05f;
                // The offset swings between -20 and 20 and is used both as a horizontal shift and
                // as the rotation in degrees.
                float wobbleOffset = MathUtils.sin(wobbleTime) * 20F;

                iconDrawable.draw(batch, iconX + (x + wobbleOffset), iconY + y, iconWidth / 2, iconHeight / 2, iconWidth, iconHeight, getScaleX(), getScaleY(), wobbleOffset);
            } else {
                IconThemeManager iconThemeManager = ThemeManager.getInstance(IconThemeManager.class);
                // The tilt path needs square icons, an icon theme with an icon model, animateEnabled
                // and a texture region.
                if (IconRenderer.useSquareIcons && iconThemeManager != null && iconThemeManager.getIconModel() != null && animateEnabled && iconDrawable.getRegion() != null) {
                    // Render icon with 3D tilt animation using the theme's icon model
                    wobbleTime += Gdx.graphics.getDeltaTime();
                    // In this path wobbleTime advances by real seconds. The tilt model draws
                    // outside the sprite batch, so pending sprites are flushed and the batch is
                    // ended first, then restarted once the model has drawn.
                    batch.flush();
                    batch.end();
                    iconThemeManager.getIconModel().setTexture(iconDrawable.getRegion());
                    Stage stage = getStage();
                    // An actor that is not yet on a stage borrows the workspace stage camera.
                    if (stage == null) {
                        stage = Launcher.getInstance().getWorkspace().getStage2();
                    }
                    // The model gets the icon centre rather than its corner, plus the same scale
                    // and effective alpha as the 2D paths.
                    iconThemeManager.getIconModel().renderTilt(wobbleTime, batch, stage.getCamera(), iconX + x + iconWidth / 2, iconY + y + iconHeight / 2, iconWidth, iconHeight, getScaleX(), getScaleY(), getColor().a * parentAlpha);
                    batch.begin();
                } else {
                    // Standard 2D draw with rotation and scale
                    iconDrawable.draw(batch, x + iconX, y + iconY, iconWidth / 2, iconHeight / 2, iconWidth, iconHeight, getScaleX(), getScaleY(), getRotation());
                }
            }

            // Optionally draw label if enabled and visible
            if (labelVisible && labelDrawable != null) {
                // -1 means no sidebar letter is selected; otherwise labels whose sort letters
                // start with that letter, compared in upper case, are tinted red.
                if (SideBarWidget.selectedIndex != -1) {
                    if (getAppInfo() != null && !TextUtils.isEmpty(getAppInfo().getSortLetters()) && (getAppInfo().getSortLetters().toUpperCase().charAt(0) == SideBar.letters[SideBarWidget.selectedIndex].charAt(0))) {
                        batch.setColor(Color.RED.r, Color.RED.g, Color.RED.b, getColor().a * parentAlpha);
                    }
                }

                if (dimmed) {
                    batch.setColor(Color.BLACK.r, Color.BLACK.g, Color.BLACK.b, getColor().a * parentAlpha);
                }
                labelDrawable.draw(batch, x + labelX, y + labelY, labelWidth / 2, labelHeight / 2, labelWidth, labelHeight, getScaleX(), getScaleY(), getRotation());
            }

            // Optionally draw a selection indicator (e.g., for folder creation)
            if (selected) {
                // The mark is drawn in white so it does not pick up the red or black label tint
                // set above.
                batch.setColor(Color.WHITE.r, Color.WHITE.g, Color.WHITE.b, getColor().a * parentAlpha);
                Drawable drawable = IconCache.getInstance().loadPathDrawable("folder_select.png");
                if (drawable != null && drawable instanceof TextureRegionDrawable) {
                    // The mark is 30% of the icon width and placed so 80% of it overlaps the
                    // icon's top-right corner: with iconWidth 100 it is 30 wide and spans from 76
                    // to 106 past the icon's left edge.
                    float selectSize = iconWidth * 0.3f;
                    TextureRegionDrawable selectDrawable = (TextureRegionDrawable) drawable;
                    selectDrawable.draw(batch, x + iconX + iconWidth - selectSize * 0.8f, y + iconY + iconHeight - selectSize * 0.8f, selectSize / 2, selectSize / 2, selectSize, selectSize, getScaleX(), getScaleY(), getRotation());
                }
            }
        }
    }

    // Binds app info and loads icon (with scale animation).
    @Override
    public void bindWithScale(AppInfo app) {
        appInfo = app;
        IconCache.getInstance().loadAppIconPlain(app, new IconCache.IconCallback() {
            @Override
            public void onIconLoaded(Drawable drawable) {
                iconDrawable = (TextureRegionDrawable) drawable;

                // Configure scale + run scale-in animation
                setOrigin(getWidth() / 2, getHeight() / 2);
                // The scale-in starts only once the icon has arrived and grows around the actor
                // centre over 0.25 seconds; afterwards the scale is pinned at exactly 1 and layout
                // is invalidated.
                setScale(0, 0);

                addAction(Actions.sequence(
                        Actions.scaleTo(1, 1, 0.25f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                setScale(1, 1);
                                invalidate(); // Recompute layout after animation
                            }
                        })
                ));
            }
        });

        // Load label (optional)
        if (labelEnabled) {
            IconCache.getInstance().loadAppIcon(app, new IconCache.IconCallback() {
                @Override
                public void onIconLoaded(Drawable drawable) {
                    labelDrawable = (TextureRegionDrawable) drawable;
                    invalidate();
                }
            });
        }
    }


    @Override
    public void layout() {
        // Worked with w 140, h 220, both paddings 0 and labelHeightRatio 0.28: labelHeight is
        // 39.2, iconSize is min(140, 180.8) = 140, and start is (220 - 140 - 39.2) / 2 = 20.4, so
        // the label sits at y 20.4 and the icon at y 59.6, x 0.
        float w = getWidth();
        float h = getHeight();

        // Label height based on ratio
        float labelHeight = labelHeightRatio * w;

        // Icon size fits inside paddings
        float iconSize = Math.min(
                w - paddingTop2 * 2,
                h - paddingTop2 - paddingBottom2 - labelHeight
        );

        float labelWidth = 0;
        if (labelDrawable != null) {
            // Label width keeps the label image's aspect ratio at the fixed label height; with no
            // label yet it stays 0 and labelX becomes w / 2.
            float ratio = labelDrawable.getMinWidth() / labelDrawable.getMinHeight();
            labelWidth = ratio * labelHeight;
        }

        // Leftover vertical space is split evenly above and below; y grows upward, so the label
        // lies below the icon.
        float start = (h - paddingTop2 - iconSize - paddingBottom2 - labelHeight) / 2;

        // Icon fills upper area
        iconWidth = iconSize;
        iconHeight = iconSize;

        iconX = (w - iconSize) / 2;
        iconY = start + labelHeight + paddingBottom2;

        // Label sits at start
        this.labelWidth = labelWidth;
        this.labelHeight = labelHeight;


        // A label wider than the actor overhangs equally on both sides: an aspect ratio of 4 gives
        // width 156.8 against 140, so labelX is -8.4.
        if(labelWidth>w){
            this.labelX=-(labelWidth-w)/2;
        }else {
            this.labelX = (w - labelWidth) / 2;
        }
        this.labelY = start;
    }
}
