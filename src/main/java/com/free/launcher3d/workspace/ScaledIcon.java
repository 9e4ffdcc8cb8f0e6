package com.free.launcher3d.workspace;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.free.launcher3d.bean.AppInfo;

/**
 * Holds an icon drawable with its position and bounds, fits the drawable into the bounds
 * and draws it with a wobble rotation.
 */
public class ScaledIcon {

    // --- Icon visual content ---
    TextureRegionDrawable drawable;           // Main icon image

    // --- Optional app metadata ---
    AppInfo appInfo;                          // Associated app info (may be null)

    // --- Positional + layout info ---
    protected float posX, posY;               // Current on-screen position
    /**
     * Set only by setBounds. setPosition moves the icon without refitting it.
     */
    protected float boundsWidth, boundsHeight;// Bounds of icon

    // --- Drawable scaling fit info ---
    float drawWidth = 0, drawHeight = 0;      // Final drawable size (fit into bounds)
    float offsetX = 0, offsetY = 0;           // Drawable offset inside bounds

    // --- Animation state value (e.g., for wiggle) ---
    float wobblePhase = 0;

    // ===============================
    // Constructor
    // ===============================

    public ScaledIcon(TextureRegionDrawable drawable) {
        this.drawable = drawable;
    }

    // ===============================
    // Public Setters
    // ===============================

    public void setPosition(float x, float y) {
        this.posX = x;
        this.posY = y;
    }

    /**
     * Changing the size refits the drawable. Moving alone uses setPosition.
     */
    public void setBounds(float x, float y, float width, float height) {
        this.posX = x;
        this.posY = y;
        this.boundsWidth = width;
        this.boundsHeight = height;
        fitDrawable(); // Recalculate fit
    }

    // ===============================
    // Draw Method
    // ===============================

    public void draw(Batch batch, float parentAlpha) {
        // The phase advances by a fixed step per draw call, so the wobble speed depends on frame
        // rate.
        wobblePhase += 0.1f;


            float x = getPosX();
            float y = getPosY();

            // The same value swings the icon up to 20 units sideways and is also passed as the
            // rotation in degrees.
            float wobbleOffset = MathUtils.sin(wobblePhase) * 20F;

            if(drawable != null) {
                float finalX = x + wobbleOffset + offsetX;
                float finalY = y + offsetY;

                float originX = drawWidth / 2;
                float originY = drawHeight / 2;

                float scaleX = 1f;
                float scaleY = 1f;

                drawable.draw(
                        batch,
                        finalX,
                        finalY,
                        originX,
                        originY,
                        drawWidth,
                        drawHeight,
                        scaleX,
                        scaleY,
                        wobbleOffset
                );
            }

    }

    // ===============================
    // Size and Fit Calculations
    // ===============================

    public float getDrawableWidth() {
        return drawable != null ? drawable.getMinWidth() : 0;
    }

    public float getDrawableHeight() {
        return drawable != null ? drawable.getMinHeight() : 0;
    }

    /**
     * Scales the drawable to fit the bounds, keeping its aspect ratio, and centres it. Example: a
     * 100x50 drawable in 80x80 bounds gives a scale of min(0.8, 1.6) = 0.8, a 80x40 drawn size and
     * offsets 0 and 20.
     */
    public void fitDrawable() {
        float drawableWidth = getDrawableWidth();
        float drawableHeight = getDrawableHeight();
        float maxWidth = getBoundsWidth();
        float maxHeight = getBoundsHeight();

        float scaleX = maxWidth / drawableWidth;
        float scaleY = maxHeight / drawableHeight;
        float finalScale = Math.min(scaleX, scaleY);

        drawWidth = drawableWidth * finalScale;
        drawHeight = drawableHeight * finalScale;

        offsetX = (maxWidth - drawWidth) / 2f;
        offsetY = (maxHeight - drawHeight) / 2f;
    }

    // ===============================
    // Getters
    // ===============================

    public float getPosX() {
        return posX;
    }

    public float getPosY() {
        return posY;
    }

    /**
     * After release, draw skips the image because the drawable is null.
     */
    public void release() {
        drawable = null;
        appInfo = null;
    }

    public float getBoundsWidth() {
        return boundsWidth;
    }

    public float getBoundsHeight() {
        return boundsHeight;
    }
}
