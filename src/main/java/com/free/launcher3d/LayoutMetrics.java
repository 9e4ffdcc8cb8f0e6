/*
 * Holds screen-wide layout numbers in static fields and fills them in computeLayout from the
 * screen size and the settings in LauncherPrefs. The workspace, drawer and preview grids are
 * derived the same way. Margins come from screen width, and the space left is divided by the
 * column and row counts. Cell paddings come from a shared spaceWidth shrunk by an icon scale, and
 * icon and label sizes come from the cell width. The workspace and drawer use stored settings,
 * while the preview uses a fixed 4x6 grid with no adjustments. extraTopSpace and extraBottomSpace
 * are read but never assigned in this class, so they must hold their final values before the call.
 */
package com.free.launcher3d;

import com.free.launcher3d.bubbleseekbar.BubbleSeekBarUtils;

public class LayoutMetrics {
    /**
     * Starting counts, replaced by stored or resource values on each computeLayout call.
     */
    public static int workspaceRowCount = 6;
    public static int workspaceColumnCount = 4;
    public static int drawerRowCount = 5;
    public static int drawerColumnCount = 4;
    public static int defaultDrawerRowCount = 5;
    public static int defaultDrawerColumnCount = 4;
    public static int layoutVersion = 3;
    public static boolean enableAnimation = true;

    public static boolean isTablet;
    public static boolean isCompactMode;
    /**
     * Subtracted from the usable height of all three grids. It stays 0 unless assigned before
     * computeLayout.
     */
    public static float extraTopSpace;
    public static float extraBottomSpace;

    public static float screenWidth;
    public static float screenHeight;

    public static float workspaceGridTop;

    public static float workspaceGridLeft;

    public static float workspaceGridRight;

    public static float workspaceGridBottom;

    public static float workspaceCellTopPadding;

    public static float workspaceCellLeftPadding;

    public static float workspaceCellRightPadding;

    public static float workspaceCellBottomPadding;

    public static float workspaceColumnWidth;

    public static float workspaceRowHeight;

    public static float workspaceCellWidth;

    public static float workspaceCellHeight;

    public static float workspaceIconSize;

    public static float workspaceLabelSize;

    public static float workspaceTextBottom;

    public static float drawerTopMargin;

    public static float drawerLeftMargin;

    public static float drawerRightMargin;

    public static float drawerBottomMargin;

    public static float drawerGridWidth;

    public static float drawerGridHeight;

    public static float drawerCellTopPadding;

    public static float drawerCellLeftPadding;

    public static float drawerCellRightPadding;

    public static float drawerCellBottomPadding;

    public static float drawerCellWidth;

    public static float drawerCellHeight;

    public static float drawerIconSize;

    public static float drawerLabelSize;

    public static float drawerTextBottom;

    public static float previewTopMargin;

    public static float previewLeftMargin;

    public static float previewRightMargin;

    public static float previewBottomMargin;

    public static float previewColumnWidth;

    public static float previewRowHeight;

    public static float previewCellTopPadding;

    public static float previewCellLeftPadding;

    public static float previewCellRightPadding;

    public static float previewCellBottomPadding;

    public static float previewCellWidth;

    public static float previewCellHeight;

    public static float previewIconSize;

    public static float previewLabelSize;

    public static float previewTextBottom;

    /**
     * Copies of the preferences, refreshed on each computeLayout call. The padding and scale
     * values are fractions multiplied into the geometry below.
     */
    public static float workspaceIconScale;

    public static float workspaceHorizontalPadding;

    public static float workspaceVerticalPadding;

    public static float workspaceTextPadding;

    public static float drawerIconScale;

    public static float drawerHorizontalPadding;

    public static float drawerVerticalPadding;

    public static float drawerTextPadding;

    public static float workspaceTextScale;

    public static float drawerTextScale;

    public static boolean initialized;

    /**
     * Grid counts are read first because the column and row divisions depend on them. The math is
     * float, so a stored count of 0 yields infinite or NaN sizes rather than an exception.
     */
    public static void computeLayout(float screenWidth, float screenHeight) {
        final int[] gridSize = LauncherPrefs.getWorkspaceGridSize();
        workspaceRowCount = gridSize[0];
        workspaceColumnCount = gridSize[1];
        final int[] drawerSize = LauncherPrefs.getDrawerGridSize();
        drawerRowCount = drawerSize[0];
        drawerColumnCount = drawerSize[1];

        workspaceIconScale = LauncherPrefs.getWorkspaceIconScale();
        workspaceHorizontalPadding = LauncherPrefs.getWorkspaceHPadding();
        workspaceVerticalPadding = LauncherPrefs.getWorkspaceVPadding();
        workspaceTextPadding = LauncherPrefs.getWorkspaceTextPadding();
        drawerIconScale = LauncherPrefs.getDrawerIconScale();
        drawerHorizontalPadding = LauncherPrefs.getDrawerHPadding();
        drawerVerticalPadding = LauncherPrefs.getDrawerVPadding();
        drawerTextPadding = LauncherPrefs.getDrawerTextPadding();
        workspaceTextScale = LauncherPrefs.getWorkspaceTextScale();
        drawerTextScale = LauncherPrefs.getDrawerTextScale();


        layoutVersion = 3;

        LayoutMetrics.screenWidth = screenWidth;
        LayoutMetrics.screenHeight = screenHeight;
        // Each side margin is 1% of width plus half the stored padding fraction times the width.
        // At width 1080 and padding 0, that is 10.8 per side.
        workspaceGridLeft = 0.01f * screenWidth + workspaceHorizontalPadding * 0.5f * screenWidth;
        workspaceGridRight = 0.01f * screenWidth + workspaceHorizontalPadding * 0.5f * screenWidth;
        // The top and bottom margins scale with screen width, not height.
        workspaceGridTop = 0.02f * screenWidth + workspaceVerticalPadding * 0.5f * screenWidth;
        workspaceGridBottom = 0.02f * screenWidth + workspaceVerticalPadding * 0.5f * screenWidth;
        // spaceWidth is 4.8% of the width (51.84 at 1080) and is the largest cell padding on any
        // side.
        float spaceWidth = 0.048f * screenWidth;
        // Example: (1080 - 10.8 - 10.8) / 4 = 264.6 per column.
        workspaceColumnWidth = (screenWidth - workspaceGridLeft - workspaceGridRight)
                / workspaceColumnCount;
        workspaceRowHeight = (screenHeight - workspaceGridTop - workspaceGridBottom - extraTopSpace
                - extraBottomSpace)
                / workspaceRowCount;

        // Padding shrinks as the scale grows. Scale 0 keeps 51.84, 0.5 leaves 25.92 and 1 leaves
        // 0. A scale above 1 gives negative padding and a cell wider than its column.
        workspaceCellTopPadding = spaceWidth - workspaceIconScale * spaceWidth;
        workspaceCellLeftPadding = spaceWidth - workspaceIconScale * spaceWidth;
        workspaceCellRightPadding = spaceWidth - workspaceIconScale * spaceWidth;
        workspaceCellBottomPadding = spaceWidth - workspaceIconScale * spaceWidth;
        // With scale 0, the cell width is 264.6 - 2 * 51.84 = 160.92.
        workspaceCellWidth = workspaceColumnWidth
                - workspaceCellLeftPadding - workspaceCellRightPadding;
        workspaceCellHeight = workspaceRowHeight
                - workspaceCellTopPadding - workspaceCellBottomPadding;
        // The base size is the cell width but never less than 72 dp in pixels. The icon is 1.3
        // times the base and the label 0.35 times. If 160.92 exceeds 72 dp, the icon is 209.196
        // and the label 56.322.
        float workspaceSize = Math.max(BubbleSeekBarUtils.dpToPx(72), workspaceCellWidth);
        workspaceIconSize = workspaceSize + workspaceSize * 0.3f;
        workspaceLabelSize = workspaceSize * 0.35f;
        // The offset is 2% of the label plus 20% of the label times the text padding setting,
        // since 0.25 * 0.8 = 0.2.
        workspaceTextBottom = workspaceLabelSize * 0.02f + workspaceLabelSize * 0.25f * 0.8f * workspaceTextPadding;

        drawerLeftMargin = 0.01f * screenWidth + drawerHorizontalPadding * 0.5f * screenWidth;
        drawerRightMargin = 0.01f * screenWidth + drawerHorizontalPadding * 0.5f * screenWidth;
        drawerTopMargin = 0.02f * screenWidth + drawerVerticalPadding * 0.5f * screenWidth;
        // The drawer reserves 15% of the width at the bottom but only 2% at the top, leaving a
        // band below the grid.
        drawerBottomMargin = 0.15f * screenWidth + drawerVerticalPadding * 0.5f * screenWidth;
        drawerGridWidth = (screenWidth - drawerLeftMargin - drawerRightMargin) / drawerColumnCount;
        drawerGridHeight = (screenHeight - drawerTopMargin - drawerBottomMargin - extraTopSpace
                - extraBottomSpace) / drawerRowCount;

        drawerCellTopPadding = spaceWidth - drawerIconScale * spaceWidth;
        drawerCellLeftPadding = spaceWidth - drawerIconScale * spaceWidth;
        drawerCellRightPadding = spaceWidth - drawerIconScale * spaceWidth;
        drawerCellBottomPadding = spaceWidth - drawerIconScale * spaceWidth;
        drawerCellWidth = drawerGridWidth - drawerCellLeftPadding - drawerCellRightPadding;
        drawerCellHeight = drawerGridHeight - drawerCellTopPadding - drawerCellBottomPadding;
        // Drawer icon and label sizes copy the workspace ones, so drawerIconScale changes only the
        // drawer cell paddings.
        drawerIconSize = workspaceIconSize;
        drawerLabelSize = workspaceLabelSize;
        drawerTextBottom = drawerLabelSize * 0.02f + drawerLabelSize * 0.25f * 0.8f * drawerTextPadding;

        // These are the workspace formulas with every user adjustment fixed at 0, so the preview
        // depends only on the screen size.
        previewTopMargin = 0.02f * screenWidth + 0.0f * 0.5f * screenWidth;
        previewLeftMargin = 0.01f * screenWidth + 0.0f * 0.5f * screenWidth;
        previewRightMargin = 0.01f * screenWidth + 0.0f * 0.5f * screenWidth;
        previewBottomMargin = 0.02f * screenWidth + 0.0f * 0.5f * screenWidth;
        // Uses a fixed 4 columns and 6 rows whatever the stored workspace grid is.
        previewColumnWidth = (screenWidth - previewLeftMargin - previewRightMargin) / 4f;
        previewRowHeight = (screenHeight - previewTopMargin - previewBottomMargin
        		- extraTopSpace - extraBottomSpace) / 6f;

        previewCellTopPadding = spaceWidth - 0.0f * spaceWidth;
        previewCellLeftPadding = spaceWidth - 0.0f * spaceWidth;
        previewCellRightPadding = spaceWidth - 0.0f * spaceWidth;
        previewCellBottomPadding = spaceWidth - 0.0f * spaceWidth;
        previewCellWidth = previewColumnWidth - previewCellLeftPadding - previewCellRightPadding;
        previewCellHeight = previewRowHeight - previewCellTopPadding - previewCellBottomPadding;
        float previewSize = Math.max(BubbleSeekBarUtils.dpToPx(72), previewCellWidth);
        previewIconSize = previewSize + previewSize * 0.3f;
        previewLabelSize = previewSize * 0.35f;
        previewTextBottom = previewLabelSize * 0.02f + previewLabelSize * 0.25f * 0.8f * 0.0f;

        // Set only after every field above has been written.
        initialized = true;
    }
}
