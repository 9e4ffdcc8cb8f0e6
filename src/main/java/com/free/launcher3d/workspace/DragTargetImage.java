/*
 * A scene2d image that serves as a drop target for dragged app icons. It reports its own bounds as
 * the drop area. While a drag hovers over it, it tints itself red and dims the dragged icon, and
 * it restores white when the drag exits. acceptDrop decides by the item's AppInfo type, container
 * and drag source. handleDrop then restores the icon, asks the parent DragWorkspace to finish the
 * drop and passes the dragged widget to the workspace's item action.
 */
package com.free.launcher3d.workspace;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.free.launcher3d.Launcher;
import com.free.launcher3d.drag.DragAndDropTarget;
import com.free.launcher3d.bean.AppInfo;

public class DragTargetImage extends Image implements DragAndDropTarget {
    public DragTargetImage(Drawable drawable) {
        super(drawable);
    }

    @Override
    public void fillDropBounds(Rectangle outRect) {
        // Uses the actor's position in its parent and its unscaled size, so scale does not change
        // the drop area.
        outRect.set(getX(), getY(), getWidth(), getHeight());
    }

    @Override
    public void onDrop(DragItem item) {
        handleDrop(item);
    }

    @Override
    public void onDragEnter(DragItem item) {
        System.out.print("onDragEnter");
        AppIconWidget source = item.dragView;
        // The colour is set to gray before alpha is lowered, because set(Color.GRAY) also
        // overwrites alpha with 1.
        source.getColor().set(Color.GRAY);
        source.getColor().a = 0.5f;
        this.getColor().set(Color.RED);
    }

    @Override
    public boolean isDropEnabled() {
        return true;
    }

    @Override
    public void onDragOver(DragItem item) {
        System.out.print("onDragOver");
    }

    @Override
    public void onDragExit(DragItem item) {
        System.out.print("onDragExit");
        // Undoes both tints from onDragEnter, including the dragged icon's 0.5 alpha, since white
        // carries alpha 1.
        this.getColor().set(Color.WHITE);
        item.dragView.getColor().set(Color.WHITE);
    }

    public void draw(Batch batch, float parentAlpha) {
        // Brings layout up to date so that getImageX and getImageWidth below are current.
        validate();

        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

        float x = getX();
        float y = getY();
        float scaleX = getScaleX();
        float scaleY = getScaleY();

        if (getDrawable() != null) {
            // draw at a quarter of the image width, centered horizontally and aligned to the top
            final float r = getPrefWidth() / getPrefHeight();
            final float w = getImageWidth() * 1 / 4;
            final float h = w / r;
            getDrawable().draw(batch,
                    x + getImageX() + (getImageWidth() - w) / 2,
                    y + (getImageHeight() - h) * scaleY,
                    w * scaleX, h * scaleY);
        }

    }

    @Override
    public boolean acceptDrop(DragItem item) {
        if (item.dragView != null) {
            // dragInfo must be an AppIconWidget, or this cast throws ClassCastException.
            AppInfo ai = ((AppIconWidget) item.dragInfo).getAppInfo();
            // Items whose type is neither -202 nor -203 are accepted here only when dragged out of
            // a FolderView.
            if (ai != null && ai.type != -202 && ai.type != -203) {
                if (item.dragSource != null
                        && item.dragSource instanceof FolderView) {
                    return true;
                }
            }
            // Otherwise, container -101 or -100 is accepted whatever the source.
            if (ai.container == -101
                    || ai.container == -100) {
                return true;
            }
        }

        return false;
    }

    public void handleDrop(DragItem item) {
        if (item.dragView != null) {
            AppIconWidget source = item.dragView;
            // 还原
            source.getColor().set(Color.WHITE);

            // The workspace action receives dragInfo, not the dragView whose colour was just
            // restored.
            AppIconWidget view = (AppIconWidget) item.dragInfo;

            if (view.getAppInfo().container == -100
                    || (item.dragSource != null && item.dragSource instanceof FolderView)) {
                // The parent must be a DragWorkspace. finishDrop runs before the workspace acts on
                // the item.
                final DragWorkspace ws = (DragWorkspace) getParent();
                ws.finishDrop(item);
                Launcher.getInstance().getWorkspace().handleItemAction(view, 6);
            } else if (view.getAppInfo().container == -101) {
                final DragWorkspace ws = (DragWorkspace) getParent();
                ws.finishDrop(item);
                Launcher.getInstance().getWorkspace().handleItemAction(view, 6);
            }

        }
    }


    @Override
    public boolean remove() {
        return super.remove();
    }
}
