/*
 * Lays out an app icon widget with its label always shown. The icon is a square that fits both the
 * width and the height left after the bottom inset and a label whose height is a fixed ratio of
 * the width. The icon and label are centred vertically as one block, label underneath. setBounds
 * reruns layout, so this geometry follows every size change.
 */
package com.free.launcher3d.workspace;

import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

/**
 * desktop icon
 */
public class DrawableLayoutImage extends AppIconWidget
{

    public DrawableLayoutImage(TextureRegionDrawable drawable)
    {
        super(drawable);
        invalidate();
    }

    @Override public void layout() {
        labelVisible = true;
        final float width = getWidth();
        final float height = getHeight();
        float bottomInset = getBottomInset();
        float labelHeight = labelHeightRatio * width; // keep to ratio of icon
        float topInset = 0;
        float borderWidth = 0;
        float spacing = 0;
        float availableHeight = height - topInset;
        // Example: width 100, height 120, bottomInset 5, labelHeightRatio 0.2 gives labelHeight
        // 20, so iconSize is min(100, 120-5-20) = 95 and labelY is (120-95-5-20)/2 = 0.
        float iconSize = Math.min(width - borderWidth, availableHeight - bottomInset - labelHeight);
        // Label width keeps the label drawable's aspect ratio at the computed label height, and is
        // 0 when there is no label drawable.
        float labelWidth = labelDrawable != null ?
            labelDrawable.getMinWidth() / labelDrawable.getMinHeight()
                * labelHeight : 0 ;// keep ratio
        // label and icon are centered vertically as one block, label below icon
        float labelY = (availableHeight - iconSize - bottomInset - labelHeight) / 2;
        // update
        this.iconWidth = iconSize;
        this.iconHeight = iconSize;
        this.iconX = (width - iconSize) / 2f;
        this.iconY = labelY + labelHeight + bottomInset + spacing;
        this.labelWidth = labelWidth;
        this.labelHeight = labelHeight;

        // A label wider than the widget gets a negative labelX, which splits the overhang equally
        // between the left and right edges.
        if (labelWidth > width)
        {
            // let it extend beyond area
            labelX = -(labelWidth - width) / 2f;
        } else
        {
            // center horizontally
            labelX = (width - labelWidth) / 2;
        }
        this.labelY = labelY;
    }

    @Override public void setBounds(float x, float y, float width, float height) {
        super.setBounds(x, y, width, height);
        layout();
    }


}
