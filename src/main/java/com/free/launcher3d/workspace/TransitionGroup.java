package com.free.launcher3d.workspace;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.free.launcher3d.utils.AnimationEffect;

/**
 * TransitionGroup moves a ScaledIcon linearly from a start to an end position over a short
 * duration, and lets an AnimationEffect draw the group.
 */
public class TransitionGroup extends WidgetGroup {

    // Callback interface to notify start and end of transition
    public interface TransitionListener {
        void onStart(ScaledIcon item);
        void onEnd(ScaledIcon item);
    }

    // When set, only the effect draws this group
    public static boolean debugMode = false;

    // Internal state
    boolean running = false;
    TransitionListener listener;
    ScaledIcon item;

    float duration = 0.20F;   // Duration in seconds
    float elapsed = 0;        // Time since animation start

    Vector2 startPos;         // Start position in screen space
    Vector2 endPos;           // Target position in screen space

    public AnimationEffect effect = new AnimationEffect();

    public TransitionGroup() {

    }


    // Reset the effect state
    public void reset() {

        // Only the effect is reset. A running transition keeps going.
        if (effect != null) {
            effect.reset();
        }
    }

    // Draws the wallpaper background, then the children
    public void drawWithOverlay(Batch batch, float parentAlpha) {

        WallpaperBackground.drawTexture(batch, parentAlpha);

        super.draw(batch, parentAlpha);

    }

    // Initiates a new transition animation for a given actor
    public void start(
            ScaledIcon item,
            Vector2 fromCenterInStageCoords,
            Vector2 toCenter,
            TransitionListener listener) {

        this.item = item;
        this.listener = listener;
        this.elapsed = 0;

        // The vectors are kept by reference, so changing them after start changes the path.
        this.startPos = fromCenterInStageCoords;
        this.endPos = toCenter;
        if (item != null) {
            item.setPosition(fromCenterInStageCoords.x, fromCenterInStageCoords.y);
        }

        // Trigger listener callback
        if (this.listener != null) {
            // onStart runs synchronously, before the transition is marked running.
            this.listener.onStart(item);
        }

        running = true;
    }

    @Override
    public void act(float delta) {
        super.act(delta);

    }

    @Override
    public void clear() {
        super.clear();
        // Clearing the group also clears the effect state.
        effect.clear();
    }

    // Render the transition effect between draw operations
    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (debugMode) {
            if (effect != null) {
                effect.drawDirect(this, batch, parentAlpha);
            }
            return;
        }


        // While the effect draws the group, the children and the moving item are skipped and
        // elapsed does not advance, so the transition pauses.
        if (effect != null && effect.drawEffect(this, batch, parentAlpha)) {
            return;
        }
        super.draw(batch, parentAlpha);

        if (running && item != null) {
            // Progress is driven from draw with the frame delta, not from act.
            elapsed += Gdx.graphics.getDeltaTime();

            // Clamped to 1. With elapsed 0.216 s progress is 1, so the last frame draws
            // at endPos.
            float rawProgress = Math.min(1f, elapsed / duration);
            rawProgress = Interpolation.linear.apply(rawProgress);

            float dx = endPos.x - startPos.x;
            float dy = endPos.y - startPos.y;

            float x = startPos.x + dx * rawProgress;
            float y = startPos.y + dy * rawProgress;

            item.setPosition(x, y);
            item.draw(batch, parentAlpha);

            // If animation completed
            if (Math.min(elapsed, duration) >= duration) {
                if (listener != null) {
                    listener.onEnd(item);
                }
                item.release();
                this.item = null;
                this.listener = null;
                running = false;
            }
        }



    }

    @Override
    public void layout() {
        super.layout();
    }
}
