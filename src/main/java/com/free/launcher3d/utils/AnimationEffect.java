package com.free.launcher3d.utils;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Matrix4;
import com.free.launcher3d.workspace.DragWorkspace;
import com.free.launcher3d.workspace.TransitionGroup;

/**
 * Draws the root group and the workspace while something covers them, and holds the extra
 * transform that every CellLayout multiplies into its own (CellLayout.computeTransform) while
 * useExtraTransform is set. No whole-scene transition is started anywhere in the tree, so
 * drawEffect and drawTransition never take over a frame.
 */
public class AnimationEffect {
    public static boolean useExtraTransform = false;
    public static final Matrix4 extraTransform = new Matrix4();

    /**
     * Drops the extra transform, so pages draw with their own transform only.
     */
    public void reset() {
        useExtraTransform = false;
        extraTransform.idt();
    }

    public void clear() {
        reset();
    }

    public void release() {
        reset();
    }

    /**
     * While the bottom panel covers the scene: the wallpaper, then the whole group.
     */
    public void drawDirect(TransitionGroup group, Batch batch, float parentAlpha) {
        group.drawWithOverlay(batch, parentAlpha);
    }

    /**
     * Returns true when it has drawn the group itself; the group then skips its own draw.
     */
    public boolean drawEffect(TransitionGroup group, Batch batch, float parentAlpha) {
        return false;
    }

    /**
     * While a folder, the recent-apps panel, the search panel or the tag layout is open: the
     * wallpaper and the workspace's children.
     */
    public void drawEditMode(DragWorkspace workspace, Batch batch, float parentAlpha) {
        workspace.drawWithBackground(batch, parentAlpha);
    }

    /**
     * Returns true when it has drawn the workspace itself; the workspace then skips its own draw.
     */
    public boolean drawTransition(DragWorkspace workspace, Batch batch, float parentAlpha) {
        return false;
    }
}
