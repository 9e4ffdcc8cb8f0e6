/*
 * A CellLayout whose margins, cell size and padding all come from the drawer values in
 * LayoutMetrics rather than from constructor arguments, so every drawer page built by DrawerPanel
 * gets the same grid. Each getter reads the static value on every call, so a changed metric
 * applies at the next layout. Row and column counts are passed straight through to CellLayout.
 */
package com.free.launcher3d.workspace;

import com.free.launcher3d.LayoutMetrics;

/***
 * Customized page layout.
 */
public class PageLayoutMetrics extends CellLayout
{
    public PageLayoutMetrics(int rows, int columns) {
        super(rows, columns);
    }

    /**
     * Extra horizontal space is the drawer cell width minus the label size.
     */
    @Override public float getExtraSpaceX() {
        return LayoutMetrics.drawerCellWidth - LayoutMetrics.drawerLabelSize;
    }

    @Override public float getGridLeft() {
        return LayoutMetrics.drawerLeftMargin;
    }

    @Override public float getGridRight() {
        return LayoutMetrics.drawerRightMargin;
    }

    /**
     * The top and bottom margins add the screen's extra top and bottom space. The bottom one is
     * the same offset DrawerPanel uses to place its buttons.
     */
    @Override public float getGridTop() {
        return LayoutMetrics.drawerTopMargin + LayoutMetrics.extraTopSpace;
    }

    @Override public float getGridBottom() {
        return LayoutMetrics.drawerBottomMargin + LayoutMetrics.extraBottomSpace;
    }

    @Override public float getCellWidth() {
        return LayoutMetrics.drawerGridWidth;
    }

    @Override public float getCellHeight() {
        return LayoutMetrics.drawerGridHeight;
    }

    @Override public float getCellPaddingLeft() {
        return LayoutMetrics.drawerCellLeftPadding;
    }

    @Override public float getCellPaddingRight() {
        return LayoutMetrics.drawerCellRightPadding;
    }

    @Override public float getCellPaddingTop() {
        return LayoutMetrics.drawerCellTopPadding;
    }

    @Override public float getCellPaddingBottom() {
        return LayoutMetrics.drawerCellBottomPadding;
    }
}
