/*
 * An image that acts as a drop target. When an icon still owned by the drawer (container -100 vs
 * -101 marks workspace vs drawer) is dragged onto it, it switches from drawer to workspace and
 * swaps the drag info for a workspace copy marked -100. Otherwise, entering tints the target red
 * and greys the dragged view, and leaving resets both to white. On drop, workspace items and items
 * dragged from a FolderView are passed to the parent DragWorkspace and then to the workspace item
 * action 3. draw paints the drawable at a quarter of the image width, centred along the top.
 */
package com.free.launcher3d.workspace;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.free.launcher3d.Launcher;
import com.free.launcher3d.bean.AppInfo;
import com.free.launcher3d.drag.DragAndDropTarget;

/***
 * An image that acts as a drag-and-drop target.
 */
public class DropTargetImage extends Image implements DragAndDropTarget
{
    public DropTargetImage(Drawable newDrawable)
    {
        super(newDrawable);
    }

    /**
     * The drop area is this actor's own rectangle in its parent's coordinates.
     */
    @Override public void fillDropBounds(Rectangle out) {
        out.set(getX(),getY(),getWidth(),getHeight());
    }


    /**
     * The drawer first loses its drag sources, is hidden and restores the dragged icon. The
     * workspace is then reset to full scale and opacity, shown, re-registered as a drag source and
     * armed for swapping. Finally the drag info is replaced by an icon-only copy with container
     * -100, so acceptDrop and finishDrop treat it as a workspace item. If cloning fails, the old
     * drag info stays.
     */
    private void moveItemToWorkspace(DragItem item, AppInfo info )
    {
        DragWorkspace workspace =Launcher.getInstance().getWorkspace().getWorkspace(); ;
        DragWorkspace drawerPanel = Launcher.getInstance().getWorkspace().getDrawer();
        drawerPanel.unregisterDragSources();
        drawerPanel.setVisible(false);
        drawerPanel.restoreIcon((AppIconWidget) item.dragInfo);
        if (Launcher.getInstance().getWorkspace().searchBar!= null)Launcher.getInstance().getWorkspace().searchBar.setVisible(false);
        workspace.onWidgetChanged(item.dragView);
        workspace.setScale(1,1);
        workspace.getColor().a = 1;
        workspace.setVisible(true);
        workspace.registerDragSources();
        workspace.armSwap();

        try
        {
            AppIconWidget aInfoIcon = new  AppIconWidget();
            aInfoIcon.bindIconOnly(info.clone());
            item.dragInfo = aInfoIcon;
            aInfoIcon.getAppInfo().container = -100;
        } catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }
    }
    @Override public void onDragEnter(DragItem item)
    {
        if (item.dragView!= null)
        {
            AppIconWidget aIcon = (AppIconWidget) item.dragInfo;
            // Drawer items return right after the move, so they are never tinted on this entry.
            if (aIcon != null && aIcon.getAppInfo() != null && aIcon.getAppInfo().container == -101)
            {
                // need to move the Item to the desktop for now
                moveItemToWorkspace(item, aIcon.getAppInfo());
                return;
            }
        }
       System.out.print("onDragEnter");

        AppIconWidget view  = item.dragView;
        view.getColor().set(Color.GRAY);
        view.getColor().a = 0.5f;

        getColor().set(Color.RED);
    }

    @Override public boolean isDropEnabled() {
        return true;
    }

    @Override public void onDragOver(DragItem item)
    {
        System.out.print("onDragOver");
    }

    @Override public void onDragExit(DragItem item)
    {
        System.out.print("onDragExit");
        // Setting WHITE also restores alpha to 1, undoing the half-transparent grey set on entry.
        getColor().set(Color.WHITE);
        item.dragView.getColor().set(Color.WHITE);

    }

    @Override public void onDrop(DragItem item)
    {
        finishDrop(item);
    }

    @Override public void draw(Batch batch, float parentAlpha)
    {
        validate();

        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);


        final float x = getX();
        final float y = getY();
        float scaleX = getScaleX();
        float scaleY = getScaleY();
        if (getDrawable() != null)
        {
            // The drawn width is a quarter of the image width, and the height keeps the preferred
            // aspect ratio. Example: image 80 wide with a 40x40 preference gives w 20, h 20 and a
            // horizontal offset of 30, with the top edge matching the image's top.
            float ratio = getPrefWidth()/ getPrefHeight();
            float w = getImageWidth() * 0.25f;
            float h = w / ratio;
            float dRatio = (getImageWidth() - w)/2f;
            float dHeight = getImageHeight();
            getDrawable().draw(batch, x + getImageX() + dRatio , y+ (getImageHeight()-h) * scaleY, w * scaleX, h * scaleY);
        }

    }

    /**
     * Refuses drawer items, so they have to go through the move in onDragEnter before a drop here
     * can count.
     */
    @Override public boolean acceptDrop(DragItem item)
    {

        if(item.dragView!= null)
        {
            AppIconWidget aIcon = (AppIconWidget) item.dragInfo;
            if (aIcon != null && aIcon.getAppInfo() != null && aIcon.getAppInfo().container == -101)
            {
                // need to move the Item to the desktop for now
                return false;

            }

        }

        return true;
    }

    public void finishDrop(DragItem item)
    {

        if (item.dragView!= null) {
            // The dragged view is made fully transparent on every drop, even when nothing else
            // happens.
            item.dragView.getColor().a = 0;
            AppIconWidget aIcon = (AppIconWidget) item.dragInfo;
            // && binds tighter than ||, so this reads: a workspace icon (container -100), or any
            // item whose source is a FolderView.
            if (aIcon != null && aIcon.getAppInfo() != null && aIcon.getAppInfo().container == -100
                    || (item.dragSource != null && item.dragSource instanceof FolderView) ) {
                ((DragWorkspace) getParent()).finishDrop(item);
                Launcher.getInstance().getWorkspace().handleItemAction(aIcon,3);
            }
        }
    }

    @Override public boolean remove() {
        return super.remove();
    }

}
