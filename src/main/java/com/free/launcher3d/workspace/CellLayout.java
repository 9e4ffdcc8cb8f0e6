/*
 * Lays out launcher items on a countX × countY grid inside a libGDX scene2d group and rearranges
 * them while an item is dragged. Two occupancy grids indexed [column][row] are kept: occupied
 * holds committed cells and tempOccupied holds a working plan. findSpotWithMode drives a drag: it
 * derives a push direction, records every child's cells in an ItemConfiguration, and clears the
 * drop area by pushing, moving as a group or relocating each overlapped item, shrinking the span
 * when that fails; it then compares this plan with one that uses only empty cells. The chosen plan
 * is written into each child's temporary cells and animated, and commitLayout copies it into the
 * committed cells, the items' AppInfo and the store through LauncherModel. The remaining code
 * converts cells to pixels, lays out and draws the children with an edit-mode background, and
 * renders the icons into a frame-buffer snapshot.
 */
package com.free.launcher3d.workspace;

import android.graphics.Rect;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.free.launcher3d.LauncherModel;
import com.free.launcher3d.LayoutMetrics;
import com.free.launcher3d.bean.AppInfo;
import com.free.launcher3d.paging.PagedGestureView;
import com.free.launcher3d.utils.AnimationEffect;
import com.free.launcher3d.utils.IconCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

/**
 * Every child is cast to AppIconWidget in the loops below, so any other actor type added here
 * would throw a ClassCastException during layout, drawing or reordering.
 */
public class CellLayout extends WidgetGroup {

    /**
     * Static, so all pages share one list; layout() fills it and empties it within the same call.
     */
    public static final List<Actor> pendingRemovals = new ArrayList<>();
    TextureRegion snapshot;
    /**
     * Row count; with the no-argument constructor the defaults stay but occupied and tempOccupied
     * are left null, so the grid methods cannot run on such an instance.
     */
    int countY = 5;
    int countX = 3;
    public int currentScreen = 0;
    /**
     * Holds a direction vector rather than a cell: computeDropDirection writes into it and
     * tryPlaceAt receives it as the push direction.
     */
    private int[] lastDropCell = new int[2];
    /**
     * Caches that direction between calls of findSpotWithMode; an x value of -100 means no
     * direction is cached.
     */
    int[] previousTarget = new int[2];
    /**
     * Output of findClosestVacant for tryPlaceInRect and tryMoveGroup; (-1,-1) means no place
     * fits.
     */
    int[] resultCell = new int[2];
    /**
     * Holds the drop area inside tryPlaceAt and is handed to the three placement strategies as
     * rect.
     */
    private Rect tmpRect = new Rect();
    private boolean dragging = false;
    public boolean editMode = false;
    /**
     * Scratch for cellToPoint inside findSpotForSpan; overwritten on every scanned cell.
     */
    private final int[] tmpPosition = new int[2];
    /**
     * Shared by distanceToCell and by findClosestVacant as toDirection's output, so a value must
     * be read before the next call of either.
     */
    private final int[] tmpVector = new int[2];


    /**
     * Scratch list of overlapped children, filled by collectOverlapping and tryPlaceAt and read by
     * the strategies right after.
     */
    private ArrayList<AppIconWidget> overlappingViews = new ArrayList<>();


    /**
     * Keyed by LayoutParams, so each child has at most one running move animation;
     * animateChildToCell replaces the old one.
     */
    private HashMap<LayoutParams, CompletionAction> runningAnimations = new HashMap<>();

    /**
     * Pool of Rect objects lent to findSpotForSpan; ensureRectPool fills it with countX * countY
     * rects, one for every cell the scan can visit.
     */
    protected final Stack<Rect> rectPool = new Stack<>();

    Rectangle tmpBounds = new Rectangle();

    /**
     * Returned by getCellPosition itself, so each call overwrites the array a previous caller got.
     */
    float cellPosition[] = new float[2];


    /**
     * Created lazily by getSnapshot at the layout's size and disposed by clear and clearSnapshot.
     */
    public FrameBuffer frameBuffer = null;
    /**
     * False forces getSnapshot to render the icons again; clear and clearSnapshot reset it.
     */
    public boolean snapshotValid = false;
    /**
     * Reset to identity before drawing into the frame buffer so the page's own transform is not
     * applied twice.
     */
    Matrix4 identityMatrix = new Matrix4();
    boolean reorderEnabled=true;
    /**
     * Depth offset that computeTransform translates this page by.
     */
    float z = 0f;

    /**
     * Committed occupancy, indexed [column][row]; addActor marks it and commitLayout overwrites it
     * from tempOccupied.
     */
    boolean occupied[][];
    /**
     * Working occupancy for a drag plan; the reorder methods clear and mark cells here without
     * touching occupied until commitLayout.
     */
    boolean[][] tempOccupied;


    public CellLayout() {

    }

    /**
     * Note the argument order: rows first, then columns, while both grids are allocated as
     * [columns][rows].
     */
    public CellLayout(int maxY, int maxX) {
        super();
        countY = maxY;
        countX = maxX;
        occupied = new boolean[countX][countY];
        tempOccupied = new boolean[countX][countY];
        // The -100 sentinel tells findSpotWithMode that no push direction has been cached yet.
        previousTarget[0] = -100;
        previousTarget[1] = -100;

    }


    /**
     * Collects every child other than widget whose committed cells intersect the region starting
     * at (cellX, cellY) with spanX columns and spanY rows. outputRegion, if
     * given, grows to cover that region and every overlapping child.
     */
    private void collectOverlapping(int cellX, int cellY, int spanX, int spanY, AppIconWidget widget, Rect outputRegion, ArrayList<AppIconWidget> overlapping) {
        if (outputRegion != null) {
            outputRegion.set(cellX, cellY, cellX + spanX, cellY + spanY);
        }
        overlapping.clear();
        // Rects are half-open, so cell (1,1) with span 2×1 becomes Rect(1,1,3,2); Rect.intersects
        // needs shared area, so items that only touch an edge do not count.
        Rect intersectRect = new Rect(cellX, cellY, spanX + cellX, spanY + cellY);
        Rect childRect = new Rect();
        int childCount = getChildren().size;
        for (int i = 0; i < childCount; i++) {
            AppIconWidget childView = (AppIconWidget) getChildren().get(i);
            // widget is skipped so the dragged item never counts as overlapping itself.
            if (childView != widget) {
                LayoutParams childLp = childView.getCellInfo();
                childRect.set(childLp.cellX, childLp.cellY, childLp.cellX + childLp.spanX, childLp.cellY + childLp.spanY);
                if (Rect.intersects(intersectRect, childRect)) {
                    overlappingViews.add(childView);
                    if (outputRegion != null) {
                        outputRegion.union(childRect);
                    }
                }
            }
        }
    }


    /**
     * Sets a block of cells to value, clipped at the right and bottom of the grid: from column 2
     * with 3 columns on a 4-wide grid only columns 2 and 3 change. A negative start changes
     * nothing.
     */
    private void markOccupied(int cellX, int cellY, int spanX, int spanY, boolean[][] occupiedCells, boolean value) {
        // The loop bounds clip at countX and countY, but nothing checks spans of zero or less:
        // such a block changes no cell.
        if (cellX >= 0 && cellY >= 0) {

            for (int x = cellX; x < cellX + spanX && x < countX; x++) {
                for (int y = cellY; y < cellY + spanY && y < countY; y++) {
                    occupiedCells[x][y] = value;
                }

            }
        }
    }

    /**
     * The Rect is in cell units, so width and height are the spans: Rect(1,2,3,4) sets columns 1–2
     * of rows 2–3.
     */
    private void markRect(Rect rect, boolean[][] occupiedCells, boolean value) {
        markOccupied(rect.left, rect.top, rect.width(), rect.height(), occupiedCells, value);
    }


    /**
     * Writes the plan's cells and spans into each child's tmpCellX, tmpCellY and spans, then
     * rebuilds tempOccupied from the plan plus the drop area; children missing from the plan keep
     * their old temporary cells and add nothing to the grid.
     */
    private void applyConfiguration(ItemConfiguration cfg, AppIconWidget exclude) {

        // Cleared first so cells freed by the plan do not stay marked from an earlier drag step.
        for (int i = 0; i < countX; i++) {
            for (int j = 0; j < countY; j++) {
                tempOccupied[i][j] = false;
            }
        }

        int cc = getChildren().size;
        for (int i = 0; i < cc; i++) {
            AppIconWidget child = (AppIconWidget) getChildren().get(i);
            if (child == exclude) {
                continue;
            }
            LayoutParams lp = child.getCellInfo();
            CellRect cellRect = cfg.positions.get(child);
            if (cellRect != null) {
                lp.tmpCellX = cellRect.cellX;
                lp.tmpCellY = cellRect.cellY;
                lp.spanX = cellRect.spanX;
                lp.spanY = cellRect.spanY;
                markOccupied(cellRect.cellX, cellRect.cellY, cellRect.spanX, cellRect.spanY, tempOccupied, true);
            }
        }

        // The drop area is reserved last so the dragged item's target counts as taken even though
        // exclude itself was skipped.
        markOccupied(cfg.dropCellX, cfg.dropCellY, cfg.dropSpanX, cfg.dropSpanY, tempOccupied, true);
    }


    // Only visits the children; the positions are not applied here.
    private void applyPositions(ItemConfiguration cfg, AppIconWidget exclude, int type) {

        int cc = getChildren().size;


        for (int i = 0; i < cc; i++) {
            AppIconWidget child = (AppIconWidget) getChildren().get(i);
            if (child == exclude) {
                continue;
            }
            CellRect rect = cfg.positions.get(child);
            child.getCellInfo();
        }
    }


    /**
     * Slides each planned child to its temporary cell and rebuilds tempOccupied from the plan;
     * occupyDropArea adds the drop area. occupied is untouched until commitLayout.
     */
    private void commitConfiguration(ItemConfiguration cfg, AppIconWidget exclude, boolean occupyDropArea) {

        // Alias only: the plan is built directly into tempOccupied.
        boolean[][] layoutOccupied = tempOccupied;

        for (int i = 0; i < countX; i++) {
            for (int j = 0; j < countY; j++) {
                layoutOccupied[i][j] = false;
            }
        }

        int cc = getChildren().size;

        for (int i = 0; i < cc; i++) {
            AppIconWidget child = (AppIconWidget) getChildren().get(i);

            if (child == exclude) {
                continue;
            }
            CellRect cellRect = cfg.positions.get(child);
            if (cellRect != null) {
                // canReorder false makes animateChildToCell write the temporary cell; the move is
                // only visible while useTmpCoords is true, which findSpotWithMode sets before
                // calling this. The spans passed are zero and not read there.
                animateChildToCell(child, cellRect.cellX, cellRect.cellY, 0, 0, false, false);
                markOccupied(cellRect.cellX, cellRect.cellY, cellRect.spanX, cellRect.spanY, layoutOccupied, true);
            }
        }


        // findSpotWithMode passes true only in mode 1, so in modes 0 and 2 the drop area stays
        // free in tempOccupied.
        if (occupyDropArea) {
            markOccupied(cfg.dropCellX, cfg.dropCellY, cfg.dropSpanX, cfg.dropSpanY, layoutOccupied, true);
        }
    }


    /**
     * Records every child with its own new CellRect, so the strategies can shift copies freely;
     * LayoutParams change only when applyConfiguration writes the plan back. tmpCoord picks the
     * temporary cells instead of the committed ones.
     */
    private void saveItemPositions(ItemConfiguration cfg, boolean tmpCoord) {

        int cc = getChildren().size;

        for (int i = 0; i < cc; i++) {
            AppIconWidget appView = (AppIconWidget) getChildren().get(i);
            LayoutParams lp = appView.getCellInfo();
            cfg.addItem(appView, (tmpCoord ? new CellRect(lp.tmpCellX, lp.tmpCellY, lp.spanX, lp.spanY) : new CellRect(lp.cellX, lp.cellY, lp.spanX, lp.spanY)));

        }
    }


    /**
     * Returns every borrowed Rect to rectPool, leaving rectStack empty.
     */
    private void recycleRects(Stack<Rect> rectStack) {

        while (!rectStack.isEmpty()) {
            Rect rect = rectStack.pop();
            rectPool.push(rect);
        }
    }


    /**
     * Starts a plan from the committed state: both grids must be countX × countY.
     */
    private void resetOccupied(boolean[][] layout) {


        for (int i = 0; i < countX; i++) {
            for (int j = 0; j < countY; j++) {
                layout[i][j] = occupied[i][j];
            }

        }


    }


    /**
     * Makes room for a spanX × spanY block at (cellX, cellY) by moving the items it overlaps: first a straight
     * push, then moving them as one block, then relocating each alone. Any overlapped item with
     * canReorder false fails it at once. exclude's planned cell is moved to the drop cell so it
     * never counts as overlapping.
     */
    private boolean tryPlaceAt(int cellX, int cellY, int spanX, int spanY, int[] pos, AppIconWidget exclude, ItemConfiguration cfg) {
        // A negative anchor comes from a failed search upstream, so there is nothing to place.
        if (cellX < 0 || cellY < 0) {
            return false;
        }
        overlappingViews.clear();

        Rect rect = tmpRect;
        int right = cellX + spanX;
        int bottom = cellY + spanY;

        rect.set(cellX, cellY, right, bottom);

        // Moving exclude's planned cell onto the drop cell keeps it inside the drop area, so the
        // intersection test below cannot collect it and later searches treat its cells as the drop
        // area.
        if (exclude != null) {
            CellRect cellRect = cfg.positions.get(exclude);
            if (cellRect != null) {
                cellRect.cellX = cellX;
                cellRect.cellY = cellY;
            }
        }


        // A separate copy of the drop area, since tmpRect is handed to the strategies and dropRect
        // must stay fixed for the intersection tests.
        Rect dropRect = new Rect(cellX, cellY, right, bottom);

        Rect itemRect = new Rect();


        //遍历全部child
        for (AppIconWidget appView : cfg.positions.keySet()) {
            if (appView == exclude) {
                continue;
            }

            CellRect cellRect = cfg.positions.get(appView);
            LayoutParams lp = appView.getCellInfo();
            // Uses the planned cells in cfg, not the LayoutParams, so earlier moves within the
            // same plan are taken into account.
            itemRect.set(cellRect.cellX, cellRect.cellY, cellRect.cellX + cellRect.spanX, cellRect.cellY + cellRect.spanY);

            //判断交集
            if (Rect.intersects(dropRect, itemRect)) {

                // One pinned item blocks this drop area outright; findSpanConfiguration then
                // retries with a smaller span.
                if (!lp.canReorder) {
                    return false;
                }
                overlappingViews.add(appView);
            }
        }


        // Cheapest first: a straight push keeps relative order, a group move keeps the overlapped
        // items together, and single relocation is the last resort. Each strategy works on cfg and
        // tempOccupied.
        if (tryPushDirections(overlappingViews, tmpRect, pos, exclude, cfg)) {

            return true;
        }

        if (tryMoveGroup(overlappingViews, tmpRect, pos, exclude, cfg)) {

            return true;
        }


        // A failure here leaves cfg partly moved; findSpanConfiguration rebuilds cfg from the
        // LayoutParams through saveItemPositions before any retry.
        for (AppIconWidget appView : overlappingViews) {
            if (!tryPlaceInRect(appView, tmpRect, pos, cfg)) {
                return false;
            }
        }

        return true;
    }


    /**
     * Frees the item's own cells, blocks the drop area, then moves the item to the nearest vacant
     * block, preferring the side that direction points to on equal distance; the item's cells are
     * re-marked at the new place, or at the old one when nothing fits.
     */
    private boolean tryPlaceInRect(AppIconWidget appView, Rect cellRect, int[] direction, ItemConfiguration cfg) {
        CellRect cellR = cfg.positions.get(appView);


        markOccupied(cellR.cellX, cellR.cellY, cellR.spanX, cellR.spanY, tempOccupied, false);
        markRect(cellRect, tempOccupied, true);
        findClosestVacant(cellR.cellX, cellR.cellY, cellR.spanX, cellR.spanY, direction, tempOccupied, null, resultCell);

        boolean avalible = false;
        if (resultCell[0] >= 0 && resultCell[1] >= 0) {
            cellR.cellX = resultCell[0];
            cellR.cellY = resultCell[1];
            avalible = true;
        }

        markOccupied(cellR.cellX, cellR.cellY, cellR.spanX, cellR.spanY, tempOccupied, true);

        return avalible;
    }

    /**
     * Tries up to four axis-aligned pushes. A diagonal such as (1,1) tries (1,0), (0,1), (-1,0)
     * and (0,-1); an axis direction such as (1,0) tries (1,0), (-1,0), (0,1) and (0,-1). dir is
     * restored when every try fails, but on success it keeps the direction that worked, which the
     * caller's array then holds.
     */
    private boolean tryPushDirections(ArrayList<AppIconWidget> views, Rect rect, int dir[], AppIconWidget ignoreView, ItemConfiguration cfg) {
        if (Math.abs(dir[0]) + Math.abs(dir[1]) > 1) {
            int temp = dir[1];
            dir[1] = 0;
            if (tryPushInDirection(views, rect, dir, ignoreView, cfg)) {
                return true;
            }
            dir[1] = temp;
            temp = dir[0];
            dir[0] = 0;

            if (tryPushInDirection(views, rect, dir, ignoreView, cfg)) {
                return true;
            }

            dir[0] = temp;
            dir[0] *= -1;
            dir[1] *= -1;
            temp = dir[1];
            dir[1] = 0;
            if (tryPushInDirection(views, rect, dir, ignoreView, cfg)) {
                return true;
            }
            dir[1] = temp;
            temp = dir[0];
            dir[0] = 0;

            if (tryPushInDirection(views, rect, dir, ignoreView, cfg)) {
                return true;
            }

            dir[0] = temp;
            dir[0] *= -1;
            dir[1] *= -1;
        } else {
            if (tryPushInDirection(views, rect, dir, ignoreView, cfg)) {
                return true;
            }
            dir[0] *= -1;
            dir[1] *= -1;
            if (tryPushInDirection(views, rect, dir, ignoreView, cfg)) {
                return true;
            }
            dir[0] *= -1;
            dir[1] *= -1;
            int temp = dir[1];
            dir[1] = dir[0];
            dir[0] = temp;
            if (tryPushInDirection(views, rect, dir, ignoreView, cfg)) {
                return true;
            }
            dir[0] *= -1;
            dir[1] *= -1;
            if (tryPushInDirection(views, rect, dir, ignoreView, cfg)) {
                return true;
            }
            dir[0] *= -1;
            dir[1] *= -1;
            temp = dir[1];
            dir[1] = dir[0];
            dir[0] = temp;
        }

        return false;
    }

    /**
     * spanX and spanY are the span and width and height the grid size, as findLastFreeCell
     * passes them. The first hit in row-major order is returned.
     */
    static boolean findEmptyCell(int[] pos, int spanX, int spanY, int width, int height, boolean occupied[][]) {

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Each anchor is checked over its whole block; a block reaching past the edge
                // fails, so with width 3 and spanX 2 anchor column 2 is rejected because column 3
                // does not exist.
                boolean isFree = !occupied[x][y];
                for (int checkX = x; checkX < x + spanX && x < width && isFree; checkX++) {
                    for (int checkY = y; checkY < y + spanY && y < height; checkY++) {
                        if (isFree && checkX < width && checkY < height && !occupied[checkX][checkY]) {
                            isFree = true;
                        } else {
                            isFree = false;
                        }
                        if (!isFree) {
                            break;

                        }
                    }

                    if (isFree) {
                        continue;
                    }
                    break;
                }

                if (isFree) {
                    pos[0] = x;
                    pos[1] = y;
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Scans every anchor where a width × height block fits and keeps the one closest to (refX,
     * refY) in cell units; on equal distance the anchor whose direction from the reference best
     * matches direction wins. pos is (-1,-1) when no anchor is free.
     */
    private int[] findClosestVacant(int refX, int refY, int width, int height, int[] direction, boolean[][] occupiedMask, boolean[][] ignoreOccupied, int[] result) {


        int[] pos;
        if (result != null) {
            pos = result;
        } else {
            pos = new int[2];
        }
        int columns = countX;
        int rows = countY;
        // Limits anchors so the block stays inside the grid: 4 columns and width 2 give anchors 0,
        // 1 and 2.
        int height_offset = height - 1;
        int width_offset = width - 1;

        float bestDistance = Float.MAX_VALUE;
        int bestDirectionScore = -2147483648;
        for (int y = 0; y < rows - height_offset; y++) {
            for (int x = 0; x < columns - width_offset; x++) {
                /**
                 * 四维判断
                 */
                boolean jump = false;

                // With ignoreOccupied null any occupied cell blocks the anchor; otherwise
                // ignoreOccupied is the group's shape relative to its top-left, and an occupied
                // cell blocks only where that shape has a part, so gaps in the group may sit on
                // other items.
                for (int w = 0; (w < width) && !jump; w++) {
                    for (int h = 0; (h < height) && !jump; h++) {
                        jump = (occupiedMask[x + w][y + h])
                                && ((ignoreOccupied == null) || (ignoreOccupied[w][h]));
                    }
                }
                if (jump) {
                    continue;
                }

                /**
                 * 计算距离和权重
                 */
                int deltaX = x - refX;
                int deltaY = y - refY;
                // Euclidean distance between anchors, in cells: moving 2 right and 1 down gives
                // sqrt(5) ≈ 2.24.
                float distance = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);

                int[] curDirection = tmpVector;
                toDirection(deltaX, deltaY, curDirection);

                // Dot product of the wanted and actual direction: wanting (1,0), an anchor to the
                // right scores 1 and one to the left scores -1.
                int curDirectionScore = direction[0] * curDirection[0] + direction[1] * curDirection[1];

                // A strictly shorter distance always wins; the direction score only breaks exact
                // ties, and among equal ties the first anchor in row-major order stays.
                if (Float.compare(distance, bestDistance) < 0
                        || (Float.compare(distance, bestDistance) == 0 && curDirectionScore > bestDirectionScore)) {
                    pos[0] = x;
                    pos[1] = y;
                    bestDistance = distance;
                    bestDirectionScore = curDirectionScore;
                }
            }
        }
        // bestDistance only stays at its start value when no anchor was free.
        if (bestDistance == Float.MAX_VALUE) {
            pos[0] = -1;
            pos[1] = -1;
        }
        return pos;
    }

    /**
     * Reduces a delta to a unit step per axis: an axis counts when the angle is within 60° of it,
     * so 30° to 60° gives a diagonal. dx=2, dy=1 is 26.6° and gives (1,0); dx=dy=1 gives (1,1).
     * dx=0 gives (0, sign dy), and dx=dy=0 makes the angle NaN, so the result is (0,0).
     */
    private void toDirection(float dx, float dy, int[] result) {

        double angle = Math.atan(dy / dx);
        result[0] = 0;
        result[1] = 0;
        if (Math.abs(Math.cos(angle)) > 0.5) {
            result[0] = (int) Math.signum(dx);
        }
        if (Math.abs(Math.sin(angle)) > 0.5) {
            result[1] = (int) Math.signum(dy);
        }
    }


    /**
     * x and y are a pixel point in the y-down space of cellToRect. The direction points from that
     * point toward the centre of the items under the nearest cell block, which is the way to push
     * them out of the way.
     */
    private void computeDropDirection(int x, int y, int spanX, int spanY, AppIconWidget exclude, int[] direction) {
        int[] pos = new int[2];
        findFreeCellNear(x, y, spanX, spanY, pos);

        Rect dropRect = new Rect();
        cellToRect(pos[0], pos[1], spanX, spanY, dropRect);

        dropRect.offset(x - dropRect.centerX(), y - dropRect.centerY());

        Rect overlapBounds = new Rect();
        collectOverlapping(pos[0], pos[1], spanX, spanY, exclude, overlapBounds, overlappingViews);

        int w = overlapBounds.width();
        int h = overlapBounds.height();

        cellToRect(overlapBounds.left, overlapBounds.top, overlapBounds.width(), overlapBounds.height(), overlapBounds);

        // Dividing by the span scales the offset to the dragged item's size: point (300,400),
        // overlap centre (500,400) and spanX 1 give deltaX 200, deltaY 0, hence direction (1,0).
        int deltaX = (overlapBounds.centerX() - x) / spanX;
        int deltaY = (overlapBounds.centerY() - y) / spanY;

        // When the overlap or the item fills a whole row or column, pushing along that axis cannot
        // help, so that component is dropped.
        if(w == countX || spanX == countX) deltaX = 0;
        if(h == countY || spanY == countY) deltaY = 0;

        // With nothing to go on, pushing right is the default.
        if(deltaX == 0 && deltaY == 0) {
            direction[0] = 1;
            direction[1] = 0;
        } else {
            toDirection(deltaX, deltaY, direction);
        }

    }


    /**
     * Pushes the overlapping group one cell at a time until it clears rect. Direction codes are 0
     * left, 1 up, 2 right and 3 down. The step count pushDistance is how far the group's far edge must travel
     * past rect: pushing left with group bounds right = 4 and rect.left = 2 gives pushDistance = 2.
     */
    private boolean tryPushInDirection(ArrayList<AppIconWidget> views, Rect rect, int[] dir, AppIconWidget ignoreView, ItemConfiguration cfg) {

        // The Reorderer works on a clone of views, so items it absorbs during the push do not grow
        // the caller's list.
        Reorderer reorderer = new Reorderer(views, cfg);
        Rect previousRect = reorderer.getBounds();
        boolean done = false;
        int pushDistance;
        int direction;


        if (dir[0] < 0) {
            pushDistance = previousRect.right - rect.left;
            direction = 0;
        } else if (dir[0] > 0) {
            pushDistance = rect.right - previousRect.left;
            direction = 2;
        } else if (dir[1] < 0) {
            pushDistance = previousRect.bottom - rect.top;
            direction = 1;
        } else {
            pushDistance = rect.bottom - previousRect.top;
            direction = 3;
        }

        // pushDistance <= 0 means the group already lies wholly on the far side of rect in this direction, so
        // pushing this way cannot help.
        if (pushDistance <= 0) {
            return false;
        }

        // The group's own cells are freed so it is not blocked by itself while moving.
        for (AppIconWidget appView : views) {
            CellRect appR = cfg.positions.get(appView);
            markOccupied(appR.cellX, appR.cellY, appR.spanX, appR.spanY, tempOccupied, false);
        }


        // Snapshot of every planned position, so a failed push can be undone in one step.
        cfg.saveOriginals();
        // Sorts cfg.itemOrder so items nearest the group's leading side come first; an item
        // absorbed early can then pull in the item behind it within the same pass.
        reorderer.sortBy(direction);
        boolean hitMustMove = false;


        // Each pass absorbs every item touching the group's leading edge and then moves the whole
        // group one cell; a pinned item stops the loop after that move.
        while (pushDistance > 0 && !hitMustMove) {
            for (AppIconWidget v : cfg.itemOrder) {
                if (reorderer.cells.contains(v)) {
                    continue;
                }
                if (v == ignoreView) {
                    continue;
                }
                // touchesEdge reads the group's edges as they are after earlier additions in this
                // pass.
                if (!reorderer.touchesEdge(v, direction)) {
                    continue;
                }
                LayoutParams lp = v.getCellInfo();
                if (!lp.canReorder) {
                    hitMustMove = true;
                    break;
                }
                reorderer.addItem(v);
                CellRect cellRect = cfg.positions.get(v);
                markOccupied(cellRect.cellX, cellRect.cellY, cellRect.spanX, cellRect.spanY, tempOccupied, false);
            }
            pushDistance--;
            reorderer.moveAll(direction, 1);
        }
        Rect finalBounds = reorderer.getBounds();
        // A pinned item or a group pushed past any grid border undoes the whole push for all
        // items, including ones absorbed on the way.
        if (hitMustMove || finalBounds.left < 0 || finalBounds.right > countX || finalBounds.top < 0 || finalBounds.bottom > countY) {
            cfg.restoreOriginals();
        } else {
            done = true;
        }

        // Re-marks the group's cells at their final positions, which after a rollback are the
        // original ones.
        for (AppIconWidget v : reorderer.cells) {
            CellRect cellRect = cfg.positions.get(v);
            markOccupied(cellRect.cellX, cellRect.cellY, cellRect.spanX, cellRect.spanY, tempOccupied, true);
        }

        return done;

    }


    /**
     * Converts a pixel size to a cell span from the screen size and grid margins: a 1080 px wide
     * screen with 40 px margins and 4 columns gives 250 px cells, so w = 300 needs ceil(1.2) = 2
     * columns.
     */
    public static int[] getSpanForSize(int w, int h, int[] span) {
        int oldWidth = 0;
        int oldHeight = 0;

        int newWidth = Gdx.graphics.getWidth();
        int newHeight = Gdx.graphics.getHeight();

        int cellWidth = (int) ((newWidth - oldWidth - LayoutMetrics.workspaceGridLeft - LayoutMetrics.workspaceGridRight) / LayoutMetrics.workspaceColumnCount);
        int cellHeight = (int) ((newHeight - oldHeight - LayoutMetrics.workspaceGridTop - LayoutMetrics.workspaceGridBottom) / LayoutMetrics.workspaceRowCount);

        int hSpan = (int) Math.ceil((float) w / cellWidth);
        int vSpan = (int) Math.ceil((float) h / cellHeight);

        // Only the span array branch clamps each value into 1..count; the new array is returned
        // unclamped, so a zero or huge size passes through.
        if (span == null) {
            return new int[]{hSpan, vSpan};
        } else {
            span[0] = Math.min(Math.max(hSpan, 1), LayoutMetrics.workspaceColumnCount);
            span[1] = Math.min(Math.max(vSpan, 1), LayoutMetrics.workspaceRowCount);
            return span;
        }
    }


    /**
     * Moves all overlapped items as one rigid block to the nearest place where their combined
     * shape fits, keeping their layout relative to each other.
     */
    private boolean tryMoveGroup(ArrayList<AppIconWidget> views, Rect rect, int dir[], AppIconWidget ignoreView, ItemConfiguration cfg) {


        int count = views.size();

        // Nothing overlaps, so the drop area is already free.
        if (count == 0) {
            return true;
        }

        Rect union = null;


        for (AppIconWidget child : views) {
            CellRect cellRect = cfg.positions.get(child);
            if (union == null) {
                union = new Rect(cellRect.cellX, cellRect.cellY, cellRect.cellX + cellRect.spanX, cellRect.cellY + cellRect.spanY);
            } else {
                union.union(cellRect.cellX, cellRect.cellY, cellRect.cellX + cellRect.spanX, cellRect.cellY + cellRect.spanY);
            }
        }

        for (AppIconWidget child : views) {
            CellRect cellRect = cfg.positions.get(child);
            markOccupied(cellRect.cellX, cellRect.cellY, cellRect.spanX, cellRect.spanY, tempOccupied, false);
        }

        // groupOccupied is the group's shape relative to the union's top-left, which
        // findClosestVacant uses to let gaps inside the union sit on other items.
        int[] dim = new int[]{union.width(), union.height()};
        boolean[][] groupOccupied = new boolean[dim[0]][dim[1]];
        int top = union.top;
        int left = union.left;


        for (AppIconWidget child : views) {
            CellRect cellRect = cfg.positions.get(child);
            markOccupied(cellRect.cellX - left, cellRect.cellY - top, cellRect.spanX, cellRect.spanY, groupOccupied, true);
        }

        // Blocks the drop area so the group cannot land back on it.
        markRect(rect, tempOccupied, true);

        findClosestVacant(union.left, union.top, union.width(), union.height(), dir, tempOccupied, groupOccupied, resultCell);


        boolean success = false;
        if (resultCell[0] >= 0 && resultCell[1] >= 0) {
            success = true;
            // Shifts every member by the same offset: union at (2,1) and result (0,1) move each
            // member two columns left.
            int resultX = resultCell[0] - union.left;
            int resultY = resultCell[1] - union.top;
            for (AppIconWidget child : views) {
                CellRect cellRect = cfg.positions.get(child);
                cellRect.cellX += resultX;
                cellRect.cellY += resultY;
            }
        }


        for (AppIconWidget child : views) {
            CellRect cellRect = cfg.positions.get(child);
            markOccupied(cellRect.cellX, cellRect.cellY, cellRect.spanX, cellRect.spanY, tempOccupied, true);
        }

        return success;

    }

    /**
     * Clears isWobbling on every child once a drag step is finished.
     */
    private void clearDirtyFlags() {
        int cc = getChildren().size;
        for (int i = 0; i < cc; i++) {
            AppIconWidget appView = (AppIconWidget) getChildren().get(i);
            appView.isWobbling = false;
        }
    }


    /**
     * Makes the temporary plan permanent: tempOccupied becomes occupied and each child's temporary
     * cells become its committed cells and its AppInfo position.
     */
    private void commitLayout() {


        for (int i = 0; i < countX; i++) {
            for (int j = 0; j < countY; j++) {
                occupied[i][j] = tempOccupied[i][j];
            }

        }
        int cc = getChildren().size;

        for (int i = 0; i < cc; i++) {
            AppIconWidget child = (AppIconWidget) getChildren().get(i);
            LayoutParams lp = child.getCellInfo();
            AppInfo item = child.getAppInfo();
            // Children without AppInfo keep their LayoutParams unchanged, not even the committed
            // cells.
            if (item == null) {
                continue;
            }
            // Flags items whose stored cells or spans differ from the plan before they are
            // overwritten.
            if (item.cellX != lp.tmpCellX || item.cellY != lp.tmpCellY || item.spanX != lp.spanX || item.spanY != lp.spanY) {
                item.requiresDbUpdate = true;
            }
            item.cellX = (lp.cellX = lp.tmpCellX);
            item.cellY = (lp.cellY = lp.tmpCellY);
            item.spanX = lp.spanX;
            item.spanY = lp.spanY;
        }

        // Persists every item of this layout through updateItemInfos.
        updateItemInfos(this);
    }

    /**
     * Fills the pool only when empty; findSpotForSpan pops at most one Rect per scanned anchor,
     * never more than countX * countY.
     */
    private void ensureRectPool() {
        if (rectPool.isEmpty()) {
            for (int i = 0; i < countX * countY; i++) {
                rectPool.push(new Rect());
            }
        }
    }


    /**
     * Horizontal room left in a cell beside the label, from the shared layout metrics.
     */
    public float getExtraSpaceX() {
        return LayoutMetrics.workspaceCellWidth - LayoutMetrics.workspaceLabelSize;
    }


    /**
     * Pixel distance from (x, y) to the centre of cell pos, in the y-down space cellToPoint
     * uses.
     */
    public float distanceToCell(float x, float y, int pos[]) {

        // tmpVector is overwritten here, so the cell's centre is gone once this returns.
        cellToPoint(pos[0], pos[1], tmpVector);
        return (float) Math.sqrt(Math.pow(x - tmpVector[0], 2D) + Math.pow(y - tmpVector[1], 2D));
    }

    /**
     * Lazily creates the frame buffer at the layout's current size and renders the icons into it
     * only when snapshotValid is false; a later size change keeps the old buffer until clear or
     * clearSnapshot disposes it.
     */
    public TextureRegion getSnapshot(boolean redraw, Batch batch,float parentAlpha) {
        if (frameBuffer == null) {
            frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, (int) getWidth(), (int) getHeight(), false);
            // The region starts at the buffer's height with a negative height, flipping it
            // vertically because frame-buffer textures are stored upside down.
            snapshot = new TextureRegion(frameBuffer.getColorBufferTexture(), 0, frameBuffer.getHeight(), frameBuffer.getWidth(), -frameBuffer.getHeight());
            snapshot.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }

        Gdx.app.debug("-----debug----","snapCompleted:"+snapshotValid);

        if (!snapshotValid) {

            // The snapshot is always drawn at full alpha; parentAlpha is not used for it.
            renderToSnapshot(redraw,batch,1f);
            snapshotValid = true;
        }


        return snapshot;
    }

    /**
     * Builds the plan that uses only empty cells: findSpot grows the span from minimum toward
     * maximum around the pixel point, and the other items keep their committed cells.
     */
    ItemConfiguration computeSpotConfiguration(int cellX, int cellY, int minSpanX, int minSpanY, int spanX, int spanY, AppIconWidget ignoreView, ItemConfiguration cfg) {
        int[] pos = new int[2];
        int[] span = new int[2];
        findSpot(cellX, cellY, minSpanX, minSpanY, spanX, spanY, null, pos, span);

        if (pos[0] >= 0 && pos[1] >= 0) {
            saveItemPositions(cfg, false);
            cfg.dropCellX = pos[0];
            cfg.dropCellY = pos[1];
            cfg.dropSpanX = span[0];
            cfg.dropSpanY = span[1];
            cfg.valid = true;
        } else {
            cfg.valid = false;
        }

        return cfg;
    }

    /**
     * Recursively shrinks the wanted span until tryPlaceAt can make room; spanX and spanY here are
     * the minimum and maxSpanX and maxSpanY the size being tried. With min 1×1 and max 2×2 the
     * tries are 2×2, 1×2 and 1×1: width is shrunk while shrinkX is set or height is already at its
     * minimum, then height, alternating.
     */
    ItemConfiguration findSpanConfiguration(int cellX, int cellY, int spanX, int spanY, int maxSpanX, int maxSpanY, int[] direction, AppIconWidget ignoreView, boolean shrinkX, ItemConfiguration cfg) {

        saveItemPositions(cfg, false);

        // Each try starts from the committed grid, so moves of a failed try do not leak into the
        // next.
        resetOccupied(tempOccupied);
        int cell[] = new int[2];
        // The anchor is the cell nearest the pixel point regardless of occupancy; making room
        // there is tryPlaceAt's job.
        cell = findFreeCellNear(cellX, cellY, maxSpanX, maxSpanY, cell);
        boolean success = tryPlaceAt(cell[0], cell[1], maxSpanX, maxSpanY, direction, ignoreView, cfg);

        if (!success) {

            if (maxSpanX > spanX && (spanY == maxSpanY || shrinkX)) {
                return findSpanConfiguration(cellX, cellY, spanX, spanY, maxSpanX - 1, maxSpanY, direction, ignoreView, false, cfg);
            }
            if (maxSpanY > spanY) {
                return findSpanConfiguration(cellX, cellY, spanX, spanY, maxSpanX, maxSpanY - 1, direction, ignoreView, true, cfg);
            }
            cfg.valid = false;

        } else {


            cfg.valid = true;
            cfg.dropCellX = cell[0];
            cfg.dropCellY = cell[1];
            cfg.dropSpanX = maxSpanX;
            cfg.dropSpanY = maxSpanY;

        }
        return cfg;
    }


    /**
     * Creates a 1×1 FolderIcon item named after the package, adds it to the grid and stores it at
     * once.
     */
    public FolderIcon addAppShortcut(String packageName, int container, int screen, int cellX, int cellY) {

        FolderIcon appView = new FolderIcon();
        AppInfo appInfo = new AppInfo();
        appInfo.appName = packageName;
        appInfo.type = -201;
        appInfo.screen = screen;
        appInfo.container = container;
        appInfo.cellX = cellX;
        appInfo.cellY = cellY;
        appInfo.spanX = 1;
        appInfo.spanY = 1;
        appInfo.minSpanX = 1;
        appInfo.minSpanY = 1;
        appView.bind(appInfo);
        addActor(appView);
        LauncherModel.saveOrUpdateApp(appInfo);
        return appView;
    }

    /**
     * Matches on AppInfo cells, not LayoutParams, so during a drag preview it reports committed
     * positions; the first child in child order that covers the cell wins.
     */
    public AppIconWidget getChildAtCell(int cellX, int cellY) {
        AppIconWidget result = null;
        int cc = getChildren().size;
        for (int i = 0; i < cc; i++) {
            AppIconWidget widget = (AppIconWidget) getChildren().get(i);
            AppInfo appInfo = widget.getAppInfo();
            boolean isMatch = appInfo.cellX <= cellX && cellX <
                    (appInfo.cellX + appInfo.spanX) && appInfo.cellY <= cellY
                    && cellY < (appInfo.cellY + appInfo.spanY);
            if (isMatch) {
                result = widget;
                break;
            }

        }

        return result;
    }


    /**
     * The cached drawable is cast to TextureRegionDrawable, so the icon cache must return that
     * type for this item.
     */
    public AppIconWidget createAppView(AppInfo item) {

        AppIconWidget appView = new AppIconWidget((TextureRegionDrawable) IconCache.getInstance().getCachedDrawable(item));

        appView.bind(item);
        return appView;
    }

    /**
     * 单元格转窗口矩阵
     *
     * @param cellX
     * @param cellY
     * @param rect
     */
    void cellToRect(int cellX, int cellY, int spanX, int spanY, Rect rect) {
        // cellX and cellY are the cell, spanX and spanY the span. y is measured down from the top edge: with
        // height 1000, no margins or padding and 100 px rows, cell (0,0) runs from top 0 to bottom
        // 100.
        float padLeft = getGridLeft();
        float padTop = getGridTop();
        float cellWidth = getCellWidth();
        float cellHeight = getCellHeight();
        float iconPadLeft = getCellPaddingLeft();
        float iconPadTop = getCellPaddingTop();
        float iconPadRight = getCellPaddingRight();
        float iconPadBottom = getCellPaddingBottom();
        // A single cell is inset by the cell padding on all four sides; a larger span uses its
        // full width and is inset only vertically.
        if (spanX == 1 && spanY == 1) {
            float yUpBottom = getHeight() - padTop - (float) (cellY + 1) * cellHeight;
            int left = (int) (padLeft + (float) cellX * cellWidth + iconPadLeft);
            // Converts the y-up bottom to y measured down from the top edge of this layout.
            int bottom = (int) getHeight() - (int) (yUpBottom + iconPadBottom);
            rect.set(left, bottom - (int) (cellHeight - iconPadTop - iconPadBottom), left + (int) ((cellWidth - iconPadLeft) - iconPadRight), bottom);
        } else {
            int left = (int) (padLeft + (float) cellX * cellWidth);
            int yUpBottom = (int) ((getHeight() - padTop - (float) (cellY + 1) * cellHeight) - (float) (spanY - 1) * cellHeight + iconPadBottom);
            int bottom = (int) getHeight() - yUpBottom;
            rect.set(left, bottom - (int) (cellHeight * (float) spanY - iconPadTop - iconPadBottom), (int) (cellWidth * (float) spanX) + left, bottom);
        }
    }


    /**
     * Unlike cellToRect, fills a y-up Rectangle (x, y, width, height) and measures from the screen
     * height, inset by the padding on every side for any span.
     */
    public void cellToRectF(int cellX, int cellY, int spanX, int spanY, Rectangle rect) {
        float cellWidth = getCellWidth();
        float cellHeight = getCellHeight();
        float padLeft = getGridLeft();
        float padTop = getGridTop();
        rect.set(padLeft + (float) cellX * cellWidth + getCellPaddingLeft(), getScreenHeight() - padTop - (float) (cellY + 1) * cellHeight - (float) (spanY - 1) * cellHeight + getCellPaddingBottom(), cellWidth * (float) spanX - getCellPaddingLeft() - getCellPaddingRight(), cellHeight * (float) spanY - getCellPaddingTop() - getCellPaddingBottom());
    }

    /**
     * Gives the pixel centre of a cell block, y down from the top. With height 1000, no margins or
     * padding and 100 px cells, cell (0,0) gives (50, 50).
     */
    void cellToCenterPoint(int x, int y, int spanX, int spanY, int[] out) {
        float padLeft = getGridLeft();
        float padTop = getGridTop();
        float cellWidth = getCellWidth();
        float cellHeight = getCellHeight();
        float iconPadLeft = getCellPaddingLeft();
        float iconPadTop = getCellPaddingTop();
        float iconPadRight = getCellPaddingRight();
        float iconPadBottom = getCellPaddingBottom();
        float centerX, centerY;

        if (spanX == 1 && spanY == 1) {
            centerX = padLeft + (float) x * cellWidth + iconPadLeft;
            centerY = getHeight() - padTop - (float) (y + 1) * cellHeight;
            float contentHeight = cellHeight - iconPadTop - iconPadBottom;
            int screenH = (int) getHeight();
            out[0] = (int) (centerX + (cellWidth - iconPadLeft - iconPadRight) / 2.0F);
            out[1] = (int) ((float) screenH - (centerY + iconPadTop) - contentHeight + contentHeight / 2.0F);
        } else {
            centerX = padLeft + (float) x * cellWidth;
            centerY = (getHeight() - padTop - (float) (y + 1) * cellHeight - (float) (spanY - 1) * cellHeight) + iconPadTop;
            float contentHeight = cellHeight * (float) spanY - iconPadTop - iconPadBottom;
            int screenH = (int) getHeight();
            out[0] = (int) (centerX + ((float) spanX * cellWidth) / 2.0F);
            out[1] = (int) ((float) screenH - centerY - contentHeight + contentHeight / 2.0F);
        }
    }

    /**
     * The one-cell centre that findSpotForSpan and distanceToCell measure distances to.
     */
    void cellToPoint(int x, int y, int[] out) {
        cellToCenterPoint(x, y, 1, 1, out);
    }

    /**
     * Like draw, but paints the wallpaper texture first so the page has its own background.
     */
    public void drawWithBackground(Batch batch, float parentAlpha) {
        validate();
        if (isTransform()) applyTransform(batch, computeTransform());
        Color c = getColor();
        batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);
        WallpaperBackground.drawTexture(batch, parentAlpha);

        // In edit mode the children are replaced by the centred add-screen icon; the panel behind
        // it appears only when the pager is in edit mode too.
        if (editMode) {
            if (PagedGestureView.editMode) {
                Drawable panelBg = IconCache.getInstance().loadPathDrawable("new_edit_bg.png");
                if (panelBg != null) {
                    // The panel covers the grid area plus a margin of 2% of the width on each
                    // side: a 1000 px wide page gets 20 px. The coordinates are y-up, so bgY
                    // starts from the bottom margin.
                    float padding = getWidth() * 0.02f;
                    float backgroundWidth = getWidth();
                    float backgroundHeight = getHeight();
                    float bgWidth = backgroundWidth - getGridLeft() - getGridRight();
                    float bgHeight = backgroundHeight - getGridTop() - getGridBottom();
                    float bgX = getGridLeft() - padding;
                    float bgY = getGridBottom() - padding;
                    float drawWidth = bgWidth + padding * 2;
                    float drawHeight = bgHeight + padding * 2;
                    panelBg.draw(batch, bgX, bgY, drawWidth, drawHeight);
                }
            }
            Drawable addIcon = IconCache.getInstance().loadPathDrawable("icon_addscreen.png");
            if(addIcon != null){
                float adW = addIcon.getMinWidth();
                float adH = addIcon.getMinHeight();
                float x = (getWidth() - adW) / 2f;
                float y = (getHeight() - adH) / 2f;
                addIcon.draw(batch, x, y, adW, adH);
            }
        } else {
            drawChildren(batch, parentAlpha);
        }

        if (isTransform()) resetTransform(batch);
    }

    /**
     * The transform from computeTransform, including the z offset and any extra effect transform,
     * is applied around the drawing and removed again.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        validate();
        if (isTransform()) applyTransform(batch, computeTransform());
        Color c = getColor();
        batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);

        if (editMode) {
            if (PagedGestureView.editMode) {
                Drawable panelBg = IconCache.getInstance().loadPathDrawable("new_edit_bg.png");
                if (panelBg != null) {
                    float padding = getWidth() * 0.02f;
                    float backgroundWidth = getWidth();
                    float backgroundHeight = getHeight();
                    float bgWidth = backgroundWidth - getGridLeft() - getGridRight();
                    float bgHeight = backgroundHeight - getGridTop() - getGridBottom();
                    float bgX = getGridLeft() - padding;
                    float bgY = getGridBottom() - padding;
                    float drawWidth = bgWidth + padding * 2;
                    float drawHeight = bgHeight + padding * 2;
                    panelBg.draw(batch, bgX, bgY, drawWidth, drawHeight);
                }
            }
            Drawable addIcon = IconCache.getInstance().loadPathDrawable("icon_addscreen.png");
            if(addIcon != null){
                float adW = addIcon.getMinWidth();
                float adH = addIcon.getMinHeight();
                float x = (getWidth() - adW) / 2f;
                float y = (getHeight() - adH) / 2f;
                addIcon.draw(batch, x, y, adW, adH);
            }
        } else {
            drawChildren(batch, parentAlpha);
        }

        if (isTransform()) resetTransform(batch);
    }

    /**
     * m is multiplied in place with this layout's transform, so the caller's matrix holds the
     * combined transform afterwards.
     */
    public void drawWithMatrix(Matrix4 m, Batch batch, float alpha) {
        validate();
        Matrix4 matrix = m;
        if (isTransform()) {
            matrix.mul(computeTransform());
            applyTransform(batch, matrix);
        }

        Color c = getColor();
        batch.setColor(c.r, c.g, c.b, c.a * alpha);
        if (editMode) {
            if (PagedGestureView.editMode) {
                // 绘制编辑模式背景
                Drawable panelBg = IconCache.getInstance().loadPathDrawable("new_edit_bg.png");
                if (panelBg != null) {
                    float padding = getWidth() * 0.02f;
                    float backgroundWidth = getWidth();
                    float backgroundHeight = getHeight();
                    float bgWidth = backgroundWidth - getGridLeft() - getGridRight();
                    float bgHeight = backgroundHeight - getGridTop() - getGridBottom();
                    float bgX = getGridLeft() - padding;
                    float bgY = getGridBottom() - padding;

                    float drawWidth = bgWidth + padding * 2;
                    float drawHeight = bgHeight + padding * 2;

                    panelBg.draw(batch, bgX, bgY, drawWidth, drawHeight);
                }
            }
            Drawable addIcon = IconCache.getInstance().loadPathDrawable("icon_addscreen.png");
            if(addIcon != null){
                float adW = addIcon.getMinWidth();
                float adH = addIcon.getMinHeight();
                float x = (getWidth() - adW) / 2f;
                float y = (getHeight() - adH) / 2f;
                addIcon.draw(batch, x, y, adW, adH);
            }
        } else {
            drawChildren(batch, alpha);
        }

        if (isTransform()) resetTransform(batch);
    }

    /**
     * Moves an actor here from another parent without going through this class's addActor, so its
     * LayoutParams are not refreshed from AppInfo, occupied is not marked and layout() is not run.
     */
    public void attachActor(Actor view) {
        if (view.getParent() != null) {

            if (view.getParent() == this) {
                return;
            }
            view.getParent().removeActor(view, false);
        }
        super.addActor(view);
    }

    /**
     * Recomputes bounds only when the params are dirty; animateChildToCell clears dirty during a
     * move so layout keeps the animated bounds.
     */
    public void computeChildBounds(LayoutParams layoutParams) {
        layoutParams.computeBounds(getWidth(), getHeight(), getCellWidth(), getCellHeight(), getGridLeft(), getGridTop(), getCellPaddingLeft(), getCellPaddingRight(), getCellPaddingTop(), getCellPaddingBottom());
    }

    /**
     * Clears each item's update flag and saves every item through LauncherModel, except when this
     * layout is a PageLayoutMetrics.
     */
    void updateItemInfos(CellLayout cellLayout) {
        int count = cellLayout.getChildren().size;
        for (int i = 0; i < count; i++) {
            AppIconWidget appView = (AppIconWidget) cellLayout.getChildren().get(i);
            AppInfo appInfo = appView.getAppInfo();
            if (appInfo == null) {
                continue;
            }
            appInfo.requiresDbUpdate = false;
            if (!(this instanceof PageLayoutMetrics)) {
                LauncherModel.saveOrUpdateApp(appInfo);
            }
        }

    }

    public void markChildOccupied(AppIconWidget view) {
        markChildOccupiedIn(view, occupied);
    }

    /**
     * A null child is ignored; cells are taken from the committed LayoutParams.
     */
    public void markChildOccupiedIn(AppIconWidget child, boolean[][] occupiedCells) {
        if (child == null) {
            return;
        }
        LayoutParams info = child.getCellInfo();
        markOccupied(info.cellX, info.cellY, info.spanX, info.spanY, occupiedCells, true);
    }

    void setDragging(boolean isDragging) {
        dragging = isDragging;
    }

    /**
     * Returns true when the cell nearest the pixel point would overlap at least one child other
     * than view; pos receives that cell either way.
     */
    boolean findVacantPlace(int cellX, int cellY, int spanX, int spanY, AppIconWidget view, int[] pos) {
        int[] cell = findFreeCellNear(cellX, cellY, spanX, spanY, pos);

        collectOverlapping(cell[0], cell[1], spanX, spanY, view, null, overlappingViews);

        return !overlappingViews.isEmpty();
    }

    /**
     * Moves child to a cell with a 0.15 s slide of its bounds. canReorder true writes the
     * committed cell in LayoutParams and AppInfo; false writes only the temporary cell, which
     * shows only while useTmpCoords is set. spanX and spanY are not read.
     */
    public boolean animateChildToCell(final AppIconWidget child, int cellX, int cellY, int spanX, int spanY, boolean canReorder, boolean temp) {

        boolean occupiedCells[][] = occupied;
        if (!canReorder) {
            occupiedCells = tempOccupied;
        }
        // A detached child has no layout to move within.
        if (child.getParent() == null) {
            return false;
        }

        final LayoutParams lp = child.getCellInfo();
        AppInfo appInfo = child.getAppInfo();
        float oldBoundsX;
        float boundsX;
        float oldBoundsY;
        float boundsY;


        // An earlier move of the same child is finished, cancelled and dropped, so its callback
        // will not mark the child dirty; the new move starts from the bounds the child has now.
        if (runningAnimations.containsKey(lp)) {
            runningAnimations.get(lp).finish();
            runningAnimations.get(lp).cancel();
            runningAnimations.remove(lp);
        }
        oldBoundsX = lp.boundsX;
        oldBoundsY = lp.boundsY;


        // Flips single cells only, so it ignores spans larger than one cell.
        if (temp) {
            occupiedCells[lp.cellX][lp.cellY] = false;
            occupiedCells[cellX][cellY] = true;
        }

        // dirty must be true here, otherwise computeChildBounds would leave the old bounds and no
        // target could be found.
        lp.dirty = true;
        if (canReorder) {
            appInfo.cellX = cellX;
            lp.cellX = cellX;
            appInfo.cellY = cellY;
            lp.cellY = cellY;
        } else {
            lp.tmpCellX = cellX;
            lp.tmpCellY = cellY;
        }

        computeChildBounds(lp);
        // Keeping dirty false stops layout() from recomputing these bounds, so the animated values
        // are what it applies to the actor.
        lp.dirty = false;
        boundsX = lp.boundsX;
        boundsY = lp.boundsY;


        // The target is saved aside and the current bounds restored, so the animation starts where
        // the child is drawn now.
        lp.boundsX = oldBoundsX;
        lp.boundsY = oldBoundsY;

        boolean newPos = boundsX != oldBoundsX || boundsY != oldBoundsY;
        // Target equals current position: no animation, and dirty is set again so layout can
        // recompute bounds later.
        if (!newPos) {
            lp.dirty = true;
            return true;
        }

        final float finalBoundsX = boundsX;
        final float finalBoundsY = boundsY;
        final float finalX = oldBoundsX;
        final float finalY = oldBoundsY;

        CompletionAction animation = new CompletionAction() {
            @Override
            public void onComplete(boolean cancelled) {
                // Only a normal finish hands the bounds back to layout; a cancelled move leaves
                // that to the move replacing it.
                if (!cancelled) {
                    lp.dirty = true;
                    invalidate();
                }
                // The map may already hold a newer move for the same child, which must stay.
                if (runningAnimations.get(lp) == this) {
                    runningAnimations.remove(lp);
                }
            }

            @Override
            protected void update(float percent) {
                super.update(percent);
                // Linear blend: from 100 to 300 at percent 0.25 gives 150; the result is truncated
                // to whole pixels.
                lp.boundsX = (int) (finalX * (1f - percent) + finalBoundsX * percent);
                lp.boundsY = (int) (finalY * (1f - percent) + finalBoundsY * percent);
                invalidate();
            }
        };
        animation.setDuration(0.15f);
        runningAnimations.put(lp, animation);
        child.addAction(animation);

        return true;
    }

    /**
     * Searches the committed grid with no current-cell preference and nothing excluded.
     */
    public boolean findFreeCell(int pos[], int spanX, int spanY) {
        return findFreeCellInGrid(pos, spanX, spanY, -1, -1, null, occupied);
    }

    /**
     * Finds a free spanX × spanY anchor in grid, first near the current cell and then over the
     * whole grid; excludeView's cells count as free during the search and are marked again
     * afterwards.
     */
    boolean findFreeCellInGrid(int[] pos, int spanX, int spanY, int currentCellX, int currentCellY, AppIconWidget excludeView, boolean[][] grid) {

        boolean found = false;
        clearChildOccupied(excludeView, grid);

        // At most two passes: a window around (currentCellX, currentCellY), then the whole grid.
        // Without a current cell the first pass already covers the whole grid and the loop stops.
        for (int maxPosLevel = 2; maxPosLevel > 0; maxPosLevel--) {
            int startX = 0;
            if (currentCellX >= 0) {
                startX = Math.max(0, currentCellX - (spanX - 1));
            }
            int endX = countX - (spanX - 1);
            if (currentCellX >= 0) {
                // The window keeps anchors whose block could still contain the current cell: span
                // 1 at column 2 allows column 2 only, span 2 at column 2 allows columns 1 and 2.
                endX = Math.min(endX, currentCellX + (spanX - 1) + (spanX == 1 ? 1 : 0));
            }
            int startY = 0;
            if (currentCellY >= 0) {
                startY = Math.max(0, currentCellY - (spanY - 1));
            }

            int endY = countY - (spanY - 1);
            if (currentCellY >= 0) {
                endY = Math.min(endY, currentCellY + (spanY - 1) + (spanY == 1 ? 1 : 0));
            }

            for (int y = startY; y < endY && !found; y++) {
                for (int x = startX; x < endX && !found; x++) {
                    boolean isHit = false;
                    for (int occX = 0; occX < spanX && !isHit; occX++) {
                        for (int occY = 0; occY < spanY; occY++) {
                            if (grid[x + occX][y + occY]) {
                                isHit = true;
                                break;
                            }
                        }
                    }
                    if (isHit) {
                        continue;
                    }
                    // pos may be null when the caller only needs to know whether space exists.
                    if (pos != null) {
                        pos[0] = x;
                        pos[1] = y;
                    }
                    found = true;

                }

            }

            if (currentCellX == -1 && currentCellY == -1) {
                break;
            }
            // After a failed near pass the window is dropped; after a successful one the loops
            // below do nothing because found is set.
            currentCellX = currentCellY = -1;

        }
        markChildOccupiedIn(excludeView, grid);
        return found;
    }

    /**
     * Gives the y-up bottom-left of the cell content, the same corner LayoutParams.computeBounds
     * produces: with height 1000, no top margin, 100 px rows and no padding, row 0 starts at y
     * 900.
     */
    public float[] getCellPosition(int cellX, int cellY, int spanX, int spanY) {

        float x = getGridLeft();
        float y = getGridTop();
        float cellWidth = getCellWidth();
        float cellHeight = getCellHeight();
        float iconPaddingLeft = getCellPaddingLeft();
        float iconPaddingTop = getCellPaddingTop();
        float iconPaddingRight = getCellPaddingRight();
        float iconPaddingBottom = getCellPaddingBottom();
        float cx;
        float cy;

        if (spanX == 1 && spanY == 1) {
            cy = getHeight() - y - (cellY + 1) * cellHeight;
            cx = x + cellX * cellWidth + iconPaddingLeft;
            cy += iconPaddingTop;
            cellPosition[0] = cx;
            cellPosition[1] = cy;
        } else {
            cx = x + cellX * cellWidth;
            cy = getHeight() - y - (cellY + 1) * cellHeight - cellHeight * (spanY - 1) + iconPaddingTop;
            cellPosition[0] = cx;
            cellPosition[1] = cy;
        }

        return cellPosition;
    }

    /**
     * Scans every anchor and picks the one whose cell centre is nearest the pixel point (cellX,
     * cellY) shifted back by half the extra span. With useEmpty the anchor's minimum block must be
     * free, and the span is grown up to spanX × spanY; without it any anchor qualifies and the
     * span is reported as (-1,-1). ignoreView's cells count as free during the scan.
     */
    int[] findSpotForSpan(int cellX, int cellY, int minSpanX, int minSpanY, int spanX, int spanY, AppIconWidget ignoreView, boolean useEmpty, int[] pos, int[] span, boolean occupied[][]) {
        int sx = minSpanX;
        int sy = minSpanY;
        ensureRectPool();
        clearChildOccupied(ignoreView, occupied);

        // Moves the reference from the block's centre to its first cell: 200 px cells, spanX 2 and
        // x 500 give 400.
        int xCenterOffset = (int) (cellX - getCellWidth() * (spanX - 1) / 2f);
        int yCenterOffset = (int) (cellY - getCellHeight() * (spanY - 1) / 2f);

        int[] bestXY = pos != null ? pos : new int[2];
        double bestDistance = Double.MAX_VALUE;

        Rect bestRect = new Rect( -1, -1, -1, -1);
        Stack<Rect> validRegions = new Stack<>();

        // Invalid spans return before any anchor is scanned, leaving bestXY as it was.
        if (minSpanX <= 0 || minSpanY <= 0 || spanX <= 0 || spanY <= 0 || spanX < minSpanX || spanY < minSpanY) {
            return bestXY;
        }

        for (int y = 0; y < countY - (minSpanY - 1); y++) {
            for (int x = 0; x < countX - (minSpanX - 1); x++) {
                sx = minSpanX;
                sy = minSpanY;

                if (useEmpty) {
                    boolean failed = false;
                    for (int i = 0; i < minSpanX; i++) {
                        for (int j = 0; j < minSpanY; j++) {
                            if (occupied[x + i][y + j]) {
                                failed = true;
                                break;
                            }
                        }

                        if (failed) {
                            break;
                        }
                    }

                    if (failed) {
                        continue;
                    }

                    // Grow the span alternately to the right and downwards while the cells stay free
                    boolean hitMaxX = sx >= spanX;
                    boolean hitMaxY = sy >= spanY;
                    boolean incX = true;

                    // Grows alternately by one column and one row while the new strip is free:
                    // with 1×1 minimum, 2×2 maximum and a free 2×2 area, the span becomes 2×1 and
                    // then 2×2.
                    while (!hitMaxX || !hitMaxY) {
                        if (incX && !hitMaxX) {
                            for (int j = 0; j < sy; j++) {
                                if (x + sx > countX - 1 || occupied[x + sx][y + j]) {
                                    hitMaxX = true;
                                }
                            }
                            if (!hitMaxX) {
                                sx++;
                            }
                        } else if (!hitMaxY) {
                            for (int i = 0; i < sx; i++) {
                                if (y + sy > countY - 1 || occupied[x + i][y + sy]) {
                                    hitMaxY = true;
                                }
                            }
                            if (!hitMaxY) {
                                sy++;
                            }
                        }

                        // Reaching the maximum also stops growth on that axis.
                        hitMaxX |= sx >= spanX;
                        hitMaxY |= sy >= spanY;
                        incX = !incX;
                    }
                } else {
                    // Without useEmpty no span is measured; -1 marks it as unknown.
                    sx = -1;
                    sy = -1;
                }
                int[] cellXY = tmpPosition;
                cellToPoint(x, y, cellXY);
                // Borrowed from the pool filled by ensureRectPool and handed back by recycleRects
                // at the end.
                Rect candidateRect = rectPool.pop();
                int right = x + sx;
                int bottom = y + sy;
                candidateRect.set(x, y, right, bottom);
                // A candidate already inside an earlier candidate region does not win on distance
                // alone.
                boolean regionNearBorder = false;
                for (Rect r : validRegions) {
                    if (r.contains(candidateRect)) {
                        regionNearBorder = true;
                        break;
                    }

                }

                validRegions.push(candidateRect);
                double distance = Math.sqrt(Math.pow(cellXY[0] - xCenterOffset, 2D) + Math.pow(cellXY[1] - yCenterOffset, 2D));

                // A candidate wins by being at least as close, so later anchors take
                // equal-distance ties, or by containing the best region found so far, which
                // favours the larger free area.
                if ((distance <= bestDistance && !regionNearBorder) || candidateRect.contains(bestRect)) {
                    bestXY[0] = x;
                    bestXY[1] = y;
                    if (span != null) {
                        span[0] = sx;
                        span[1] = sy;
                    }
                    bestRect.set(candidateRect);
                    bestDistance = distance;
                }

            }


        }


        markChildOccupiedIn(ignoreView, occupied);

        // The distance stays at its start value only when no anchor was accepted.
        if (bestDistance == Double.MAX_VALUE) {
            bestXY[0] = -1;
            bestXY[1] = -1;
        }
        recycleRects(validRegions);
        return bestXY;

    }

    /**
     * Searches the committed grid for empty cells, growing the span between the minimum and
     * maximum.
     */
    int[] findSpot(int cellX, int cellY, int minSpanX, int minSpanY, int spanX, int spanY, AppIconWidget exclude, int[] pos, int[] span) {
        return findSpotForSpan(cellX, cellY, minSpanX, minSpanY, spanX, spanY, exclude, true, pos, span, occupied);
    }

    /**
     * Finds where a dragged item of spanX × spanY, at least minSpanX × minSpanY, lands near the point (cellX, cellY), moving
     * other items if needed. Mode 0 shows the result as a temporary preview, modes 1 and 2 commit
     * it, and mode 3 only computes it. Position and span are (-1,-1) when nothing fits.
     */
    int[] findSpotWithMode(int cellX, int cellY, int minSpanX, int minSpanY, int spanX, int spanY, AppIconWidget exclude, int[] pos, int[] span, int mode) {
        // Starts with the nearest cell; the result is overwritten once a plan is chosen, or set to
        // (-1,-1).
        int[] resultPos = findFreeCellNear(cellX, cellY, spanX, spanY, pos);
        int[] resultSpan;
        if (span == null) {
            resultSpan = new int[2];
        } else {
            resultSpan = span;
        }

        // Mode 0, any unknown mode, or no cached direction compute a fresh push direction and
        // cache it; modes 1, 2 and 3 reuse the cached one, and modes 1 and 2 also clear the cache
        // so the next drag starts fresh.
        if ((mode != 1 && mode != 2 && mode != 3) || previousTarget[0] == -100) {
            computeDropDirection(cellX, cellY, spanX, spanY, exclude, lastDropCell);
            previousTarget[0] = lastDropCell[0];
            previousTarget[1] = lastDropCell[1];
        } else {
            lastDropCell[0] = previousTarget[0];
            lastDropCell[1] = previousTarget[1];

            if (mode == 1 || mode == 2) {
                previousTarget[0] = -100;
                previousTarget[1] = -100;
            }
        }

        // Two plans are compared: one that moves other items and may shrink the span, and one that
        // uses only empty cells.
        ItemConfiguration spanConfig = findSpanConfiguration(cellX, cellY, minSpanX, minSpanY, spanX, spanY, lastDropCell, exclude, true, new ItemConfiguration());

        ItemConfiguration spotConfig = null;
        spotConfig = computeSpotConfiguration(cellX, cellY, minSpanX, minSpanY, spanX, spanY, exclude, new ItemConfiguration());
        boolean spanValid = spanConfig.valid;
        boolean spotValid = spotConfig.valid;
        ItemConfiguration bestConfig = null;
        //选择最好的结果(结果大优)，设置添加站位信息
        if (spanValid && spanConfig.getDropArea() >= spotConfig.getDropArea()) {
            bestConfig = spanConfig;
        } else if (spotValid) {
            bestConfig = spotConfig;
        }


        // From here children are placed by their temporary cells, so the plan becomes visible as
        // soon as it is applied.
        setUseTmpCoords(true);

        boolean found = false;
        if (bestConfig != null) {
            resultPos[0] = bestConfig.dropCellX;
            resultPos[1] = bestConfig.dropCellY;
            resultSpan[0] = bestConfig.dropSpanX;
            resultSpan[1] = bestConfig.dropSpanY;

            // Mode 3 only reports the result and leaves layouts and grids untouched.
            if (mode == 0 || mode == 1 || mode == 2) {
                applyConfiguration(bestConfig, exclude);
                setDragging(true);
                commitConfiguration(bestConfig, exclude, mode == 1);
                // Mode 0 keeps the plan as a preview; modes 1 and 2 make it permanent and end the
                // drag state.
                if (mode != 1 && mode != 2) {
                    applyPositions(spanConfig, exclude, 0);
                } else {
                    commitLayout();
                    clearDirtyFlags();
                    setDragging(false);

                }
            }
            found = true;
        } else {

            // Both position and span are reported as (-1,-1) when nothing fits.
            resultSpan[0] = (resultSpan[1] = -1);
            resultPos[0] = (resultPos[1] = -1);
        }

        // Temporary coordinates are switched off after mode 1 or a failure; modes 0, 2 and 3 leave
        // them on, which after a mode-2 commit shows the same cells because commitLayout made them
        // equal.
        if (mode == 1 || !found) {
            setUseTmpCoords(false);
        }

        return resultPos;
    }

    /**
     * Keeps the span fixed by passing it as both minimum and maximum.
     */
    int[] findSpotSimple(int cellX, int cellY, int spanX, int spanY, AppIconWidget exclude, boolean useEmpty, int[] pos) {
        return findSpotForSpan(cellX, cellY, spanX, spanY, spanX, spanY, exclude, useEmpty, pos, null, occupied);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
    }


    /**
     * Copies the item's stored cells into its LayoutParams, creating them if absent, and reserves
     * those cells in occupied; the widget must already be bound to an AppInfo.
     */
    @Override
    public void addActor(Actor view) {
        if (view instanceof AppIconWidget) {

            AppIconWidget appView = (AppIconWidget) view;
            AppInfo appInfo = appView.getAppInfo();
            LayoutParams lp = appView.getCellInfo();

            if (lp == null) {
                lp = new LayoutParams();
                appView.setCellInfo(lp);

            }
            lp.cellX = appInfo.cellX;
            lp.cellY = appInfo.cellY;
            lp.spanX = appInfo.spanX;
            lp.spanY = appInfo.spanY;

            // Marks the bounds for recomputation so the layout() below places the child at its
            // cells.
            lp.dirty = true;
            markChildOccupied(appView);
        }

        // layout() runs on every add, so an item whose cells lie off the grid is removed right
        // away.
        super.addActor(view);
        layout();
    }
    @Override
    public void applyTransform(Batch batch, Matrix4 transform) {
        super.applyTransform(batch, transform);
    }
    @Override
    public void resetTransform(Batch batch) {
        super.resetTransform(batch);
    }
    public float getGridLeft() {
        return LayoutMetrics.workspaceGridLeft;
    }

    /**
     * Draws the visible children into the frame buffer without the page transform and returns the
     * snapshot region; it does nothing before getSnapshot has created the buffer. The batch must
     * be drawing on entry and is drawing again on return.
     */
    public TextureRegion renderToSnapshot(boolean redraw, Batch batch, float alpha){
        if (frameBuffer == null) {
            return snapshot;
        }

        // The batch is ended so its pending draws go to the screen before the frame buffer becomes
        // the target.
        batch.flush();
        batch.end();

        identityMatrix.idt();

        batch.setTransformMatrix(identityMatrix);

        frameBuffer.begin();

        // Cleared to transparent so empty cells stay see-through in the snapshot.
        Gdx.gl.glClearColor(0f, 0f, 0f, 0f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        batch.begin();
        // -1 tells the batch not to set its own blend function, keeping the separate one set next:
        // colours blend by source alpha while alpha values add up, so overlapping translucent
        // pixels do not thin out the snapshot's alpha.
        batch.setBlendFunction(-1, -1);
        Gdx.gl20.glBlendFuncSeparate(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA,
                GL20.GL_ONE, GL20.GL_ONE);
        int childCount = getChildren().size;
        for (int i = 0; i < childCount; i++) {
            AppIconWidget view = (AppIconWidget) getChildren().get(i);

            if (view.isVisible()) {
                // Folders draw completely; other items draw only their icon, leaving out the rest
                // that their draw method would add.
                if (view instanceof FolderIcon) {
                    view.draw(batch, alpha);
                } else {
                    view.drawIcon(batch,alpha);
                }
            }
        }
        batch.flush();
        batch.end();

        if (frameBuffer != null) frameBuffer.end();


        batch.begin();


        // Restores the usual blend function; the transform matrix stays identity.
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        return snapshot;
    }

    /**
     * Unlike addFolder, the item is not saved to the store here.
     */
    public FolderIcon addItemView(AppInfo info) {
        FolderIcon appView = new FolderIcon();
        appView.bind(info);
        addActor(appView);
        return appView;
    }


    /**
     * In pager edit mode the panel background is drawn under the children; the children are drawn
     * in child order, later ones on top.
     */
    public void drawChildren(Batch batch, float alpha) {
        if(PagedGestureView.editMode){
            // 绘制编辑模式背景
            Drawable panelBg = IconCache.getInstance().loadPathDrawable("new_edit_bg.png");
            if (panelBg != null) {
                float padding = getWidth() * 0.02f;
                float backgroundWidth = getWidth();
                float backgroundHeight = getHeight();
                float bgWidth = backgroundWidth - getGridLeft() - getGridRight();
                float bgHeight = backgroundHeight - getGridTop() - getGridBottom();
                float bgX = getGridLeft() - padding;
                float bgY = getGridBottom() - padding;
                float drawWidth = bgWidth + padding * 2;
                float drawHeight = bgHeight + padding * 2;
                panelBg.draw(batch, bgX, bgY, drawWidth, drawHeight);
            }
        }

        for (int i = 0; i < getChildren().size; i++) {
            AppIconWidget view = (AppIconWidget) getChildren().get(i);
            if (view.isVisible()) {
                view.draw(batch, alpha);
            }
        }
    }
    /**
     * Frees the child's committed cells, keeping the child in the layout.
     */
    public void unmarkChild(AppIconWidget child) {
        releaseChild(child);
    }

    /**
     * Frees cells in the given grid using the child's committed cells; a null child is ignored.
     */
    public void clearChildOccupied(AppIconWidget child, boolean[][] occupiedCells) {
        if (child == null) {
            return;
        }
        LayoutParams info = child.getCellInfo();
        markOccupied(info.cellX, info.cellY, info.spanX, info.spanY, occupiedCells, false);
    }

    /**
     * Switches every child between committed and temporary cells for bounds computation; it takes
     * effect on the next recompute of dirty bounds.
     */
    public void setUseTmpCoords(boolean status) {
        int childCount = getChildren().size;
        for (int i = 0; i < childCount; i++) {
            AppIconWidget appView = (AppIconWidget) getChildren().get(i);
            LayoutParams lp = appView.getCellInfo();
            lp.useTmpCoords = status;
        }
    }

    /**
     * No bounds check: a cell outside the grid throws ArrayIndexOutOfBoundsException.
     */
    public boolean isOccupied(int cellX, int cellY) {
        return occupied[cellX][cellY];
    }

    /**
     * Checks only the right and bottom edges: on 4 columns, cellX 3 with spanX 2 ends in column 4
     * and is out; negative cells are not caught.
     */
    public boolean isOutOfBounds(int cellX, int cellY, int spanX, int spanY) {
        return cellX >= countX || spanX + cellX - 1 >= countX || cellY >= countY || spanY + cellY - 1 >= countY;
    }

    /**
     * Searches the committed grid with findEmptyCell.
     */
    public boolean findLastFreeCell(int[] pos, int spanX, int spanY) {
        return findEmptyCell(pos, spanX, spanY, countX, countY, occupied);
    }

    /**
     * (cellX, cellY) is a pixel point; occupancy is ignored, so this returns the nearest anchor
     * cell even when it is taken.
     */
    int[] findFreeCellNear(int cellX, int cellY, int spanX, int spanY, int[] pos) {
        return findSpotSimple(cellX, cellY, spanX, spanY, null, false, pos);
    }


    public float getGridRight() {
        return LayoutMetrics.workspaceGridRight;
    }

    /**
     * Creates a 1×1 folder item, adds it to the grid and stores it at once.
     */
    public FolderIcon addFolder(int container, int screen, int cellX, int cellY) {

        FolderIcon appView = new FolderIcon();
        AppInfo appInfo = new AppInfo();
        appInfo.type = -201;
        appInfo.screen = screen;
        appInfo.container = container;
        appInfo.cellX = cellX;
        appInfo.cellY = cellY;
        appInfo.spanX = 1;
        appInfo.spanY = 1;
        appInfo.minSpanX = 1;
        appInfo.minSpanY = 1;
        appInfo.appName = "文件夹";
        appView.bind(appInfo);
        addActor(appView);
        LauncherModel.saveOrUpdateApp(appInfo);

        return appView;
    }


    /**
     * Looks up by the item's cell, so it finds whatever folder covers that cell, not necessarily
     * the one holding info.
     */
    public FolderIcon findFolderAt(AppInfo info) {
        AppIconWidget appView = getChildAtCell(info.cellX, info.cellY);
        if (appView != null && appView instanceof FolderIcon) {
            return (FolderIcon) appView;
        }
        return null;
    }
    public void releaseChild(AppIconWidget child) {
        clearChildOccupied(child, occupied);
    }

    public void setReorderEnabled(boolean enabled) {
        reorderEnabled = enabled;
    }

    /**
     * Besides removing all children, disposes the snapshot buffer and its texture so the next
     * getSnapshot creates them again.
     */
    @Override
    public void clear() {
        super.clear();
        snapshotValid = false;
        if (frameBuffer != null) {
            frameBuffer.dispose();
            frameBuffer = null;
        }
        if (snapshot != null) {
            snapshot.getTexture().dispose();
            snapshot = null;
        }
    }

    /**
     * The top margin includes the extra top space, which shifts every cell down.
     */
    public float getGridTop() {
        return LayoutMetrics.workspaceGridTop + LayoutMetrics.extraTopSpace;
    }

    /**
     * Items of type -202 and -203 are matched by widget id; others match a folder containing the
     * item or a shortcut with the same package and class. The first match in child order is
     * returned.
     */
    public Actor findViewForItem(AppInfo info) {
        int childCount = getChildren().size;
        for (int i = 0; i < childCount; i++) {
            AppIconWidget appView = (AppIconWidget) getChildren().get(i);
            AppInfo itemInfo = appView.getAppInfo();
            if (itemInfo != null) {
                // Widgets are matched by id, everything else by folder content or component
                if (info.type != -202 && info.type != -203) {
                    if (appView instanceof FolderIcon) {
                        if (((FolderIcon) appView).containsApp(info)) {
                            return appView;
                        }
                    } else if (itemInfo.packageName != null && info.packageName != null && itemInfo.className != null
                            && info.className != null && itemInfo.packageName.equals(info.packageName)
                            && itemInfo.className.equals(info.className)) {
                        return appView;
                    }
                } else if (itemInfo.widgetId == info.widgetId) {
                    return appView;
                }
            }
        }
        return null;
    }

    /**
     * The bottom margin includes the extra bottom space, which the edit panel starts from.
     */
    public float getGridBottom() {
        return LayoutMetrics.workspaceGridBottom + LayoutMetrics.extraBottomSpace;
    }
    public float getCellWidth() {
        return LayoutMetrics.workspaceColumnWidth;
    }
    public float getCellHeight() {
        return LayoutMetrics.workspaceRowHeight;
    }

    @Override
    public float getPrefHeight() {
        return getHeight();
    }

    @Override
    public float getPrefWidth() {
        return getWidth();
    }

    public float getCellPaddingLeft() {
        return LayoutMetrics.workspaceCellLeftPadding;
    }

    public float getCellPaddingRight() {
        return LayoutMetrics.workspaceCellRightPadding;
    }

    public float getCellPaddingTop() {
        return LayoutMetrics.workspaceCellTopPadding;
    }

    public float getCellPaddingBottom() {
        return LayoutMetrics.workspaceCellBottomPadding;
    }

    public int getCountY() {
        return countY;
    }

    public float getZ() {
        return z;
    }

    public void setZ(float z) {
        this.z = z;
    }


    /**
     * Applies each child's cell bounds to its actor; children whose cells reach past the grid are
     * queued and removed after the loop, since removing while iterating would shift the indexes.
     */
    @Override
    public void layout() {
        int childCount = getChildren().size;
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                AppIconWidget appView = (AppIconWidget) getChildren().get(i);
                LayoutParams lp = appView.getCellInfo();
                if (lp != null) {
                    if (isOutOfBounds(lp.cellX, lp.cellY, lp.spanX, lp.spanY)) {
                        pendingRemovals.add(appView);
                        continue;
                    }
                    // The bounds are only recomputed for dirty params, so a running move animation
                    // keeps its interpolated position.
                    computeChildBounds(lp);
                    appView.setBounds(lp.boundsX, lp.boundsY, lp.boundsWidth, lp.boundsHeight);
                }
            }
        }
        for (Actor view : pendingRemovals) {
            view.remove();
        }

        pendingRemovals.clear();
    }



    public int getCountX() {
        return countX;
    }

    boolean isDragging() {
        return dragging;
    }

    public float getScreenHeight() {
        return  LayoutMetrics.screenHeight;
    }
    /**
     * Counts children, not cells, so on a 3 × 5 grid it reports full at 15 children even if some
     * span several cells.
     */
    public boolean isFull() {
        return getChildren().size >= countY * countX;
    }
    /**
     * Same disposal as clear() without removing children; the next getSnapshot rebuilds buffer and
     * snapshot.
     */
    public void clearSnapshot(){
        snapshotValid = false;
        if(frameBuffer != null){
            frameBuffer.dispose();
            frameBuffer = null;
        }
        if(snapshot != null){
            if(snapshot.getTexture() != null){
                snapshot.getTexture().dispose();
            }
            snapshot.setTexture(null);
            snapshot = null;
        }
    }

    /**
     * After an abandoned drag, slides every child whose temporary cell differs back to its
     * committed cell and ends the drag state; does nothing when no drag is active.
     */
    public void settleChildren() {
        if (isDragging()) {
            int cc = getChildren().size;
            for (int i = 0; i < cc; i++) {
                AppIconWidget child = (AppIconWidget) getChildren().get(i);
                LayoutParams lp = child.getCellInfo();
                if (lp.tmpCellX != lp.cellX ||
                        lp.tmpCellY != lp.cellY) {
                    lp.tmpCellX = lp.cellX;
                    lp.tmpCellY = lp.cellY;
                    animateChildToCell(child, lp.cellX, lp.cellY, 150, 0, false, false);
                }
            }
            clearDirtyFlags();
            setDragging(false);
        }
    }

    public void settle() {
        settleChildren();
    }

    public void notifyDataChanged() {

    }




    /**
     * Per-child placement: committed cells, temporary cells for a drag plan, spans and the
     * computed pixel bounds.
     */
    public static class LayoutParams {
        /**
         * Bounds are in the y-up space of the actor, with boundsY the bottom edge.
         */
        float boundsX;
        float boundsY;
        float boundsWidth;
        float boundsHeight;

        /**
         * While false, computeBounds keeps the current bounds; animateChildToCell uses this to own
         * the bounds during a move.
         */
        public boolean dirty = true;
        /**
         * A child with false here is never moved by tryPlaceAt or tryPushInDirection; any plan
         * that needs to move it fails.
         */
        public boolean canReorder = true;
        public int cellX;
        public int cellY;
        public int spanX = 1;
        public int spanY = 1;
        /**
         * Plan position written by applyConfiguration and animateChildToCell, promoted to cellX
         * and cellY by commitLayout.
         */
        public int tmpCellX;
        public int tmpCellY;
        public boolean useTmpCoords;


        /**
         * Computes bounds from the cell chosen by useTmpCoords. With height 1000, no offsets, 100
         * px cells and 10 px padding, cell (1,0) gives x 110, y 910, size 80×80; larger spans keep
         * the full width and are inset only vertically.
         */
        public void computeBounds(float width, float height, float cellWidth, float cellHeight, float offsetX, float offsetY, float paddingLeft, float paddingRight, float paddingTop, float paddingBottom) {
            if (dirty) {
                int localSpanX = spanX;
                int localSpanY = spanY;
                int cellX = useTmpCoords ? tmpCellX : this.cellX;
                int cellY = useTmpCoords ? tmpCellY : this.cellY;
                if (localSpanX == 1 && localSpanY == 1) {
                    boundsX = offsetX + cellX * cellWidth + paddingLeft;
                    boundsY = height - offsetY - (cellY + 1) * cellHeight + paddingTop;
                    boundsWidth = cellWidth - paddingLeft - paddingRight;
                    boundsHeight = cellHeight - paddingTop - paddingBottom;
                } else {
                    boundsX = offsetX + cellX * cellWidth;
                    boundsY = height - offsetY - (cellY + 1) * cellHeight - (localSpanY - 1) * cellHeight + paddingTop;
                    boundsWidth = cellWidth * spanX;
                    boundsHeight = cellHeight * spanY - paddingTop - paddingBottom;
                }
            }
        }

        @Override
        public String toString() {
            return "(" + cellX + ", " + cellY + ")";
        }

    }

    /**
     * A TemporalAction that reports its end through onComplete, passing whether cancel was called
     * first.
     */
    public static class CompletionAction extends TemporalAction {

        boolean cancelled = false;

        public void onComplete(boolean wasCancelled) {

        }

        public void cancel() {
            cancelled = true;
        }

        /**
         * onComplete runs on the update in which the action reports itself complete, so subclasses
         * that override update must call super.update.
         */
        @Override
        protected void update(float percent) {
            if (isComplete()) {
                onComplete(cancelled);
            }
        }
    }
    /**
     * Adds the z depth offset and, when the effect is enabled, the shared extra transform after
     * the group's usual transform, so every draw path that uses computeTransform sees both.
     */
    @Override
    public Matrix4 computeTransform() {
        Matrix4 computedTransform = super.computeTransform();
        if(getZ()!=0f) computedTransform.translate(0,0,getZ());
        if (AnimationEffect.useExtraTransform) {
            computedTransform.mul(AnimationEffect.extraTransform);
        }
        return computedTransform;
    }

    /**
     * A candidate arrangement: a planned CellRect per child, the drop area and whether the plan is
     * usable.
     */
    private class ItemConfiguration {
        HashMap<AppIconWidget, CellRect> positions = new HashMap<>();
        /**
         * Backup of positions filled by saveOriginals; each entry is created by addItem, so every
         * planned child has one.
         */
        private HashMap<AppIconWidget, CellRect> originalPositions = new HashMap<>();
        /**
         * Order in which tryPushInDirection considers items; sortBy reorders it.
         */
        ArrayList<AppIconWidget> itemOrder = new ArrayList<>();
        boolean valid = false;
        int dropCellX;
        int dropCellY;
        int dropSpanX;
        int dropSpanY;


        /**
         * Copies every current position into its backup entry in place, so later changes to
         * positions do not affect the backup.
         */
        void saveOriginals() {
            for (AppIconWidget child : positions.keySet()) {
                CellRect c = positions.get(child);
                c.copyTo(originalPositions.get(child));
            }
        }


        void addItem(AppIconWidget view, CellRect r) {
            positions.put(view, r);
            originalPositions.put(view, new CellRect());
            itemOrder.add(view);
        }


        /**
         * Writes the backups back into the same CellRect objects, so references held elsewhere see
         * the rollback.
         */
        void restoreOriginals() {
            for (AppIconWidget child : originalPositions.keySet()) {
                CellRect c = originalPositions.get(child);
                c.copyTo(positions.get(child));
            }
        }


        /**
         * Drop area in cells, used to compare plans: 2×2 gives 4.
         */
        int getDropArea() {
            return dropSpanX * dropSpanY;
        }

    }

    /**
     * Mutable cell block in cell units, so the strategies can shift positions in place.
     */
    private class CellRect {
        public CellRect() {
        }

        public CellRect(int cellX, int cellY, int spanX, int spanY) {
            this.cellX = cellX;
            this.cellY = cellY;
            this.spanX = spanX;
            this.spanY = spanY;
        }

        int cellX;
        int cellY;
        int spanX;
        int spanY;

        public void copyTo(CellRect r) {
            r.cellX = cellX;
            r.cellY = cellY;
            r.spanX = spanX;
            r.spanY = spanY;
        }

        @Override
        public String toString() {
            return "(" + cellX + ", " + cellY + ": " + spanX + ", " + spanY + ")";
        }

    }

    /**
     * Tracks a growing group of items pushed together, with per-row and per-column edges used to
     * find items directly in its way.
     */
    private class Reorderer {

        ArrayList<AppIconWidget> cells;
        ItemConfiguration config;
        boolean leftDirty;
        boolean rightDirty;
        boolean bottomDirty;
        boolean topDirty;
        boolean boundsDirty;
        Rect boundingRect = new Rect();
        /**
         * Left and right edges are kept per row and top and bottom edges per column; -1 means the
         * group has no cell in that row or column.
         */
        int[] leftEdges = new int[countY];
        int[] rightEdges = new int[countY];
        int[] topEdges = new int[countX];
        int[] bottomEdges = new int[countX];
        ItemComparator comparator = new ItemComparator();


        public Reorderer(ArrayList<AppIconWidget> views, ItemConfiguration cfg) {
            cells = (ArrayList<AppIconWidget>) views.clone();
            config = cfg;
            resetEdgeCache();
        }


        /**
         * Marks every edge set and the bounds for refill after the group or its positions change.
         */
        void resetEdgeCache() {
            for (int i = 0; i < countX; i++) {
                topEdges[i] = bottomEdges[i] = -1;
            }
            for (int i = 0; i < countY; i++) {
                leftEdges[i] = rightEdges[i] = -1;
            }


            leftDirty = true;
            rightDirty = true;
            bottomDirty = true;
            topDirty = true;
            boundsDirty = true;
        }


        /**
         * Shifts every member by delta cells using the codes 0 left, 1 up, 2 right and anything
         * else down.
         */
        void moveAll(int direction, int delta) {
            for (AppIconWidget child : cells) {
                CellRect c = config.positions.get(child);
                switch (direction) {
                    case 0:
                        c.cellX -= delta;
                        break;
                    case 1:
                        c.cellY -= delta;
                        break;
                    case 2:
                        c.cellX += delta;
                        break;
                    default:
                        c.cellY += delta;
                        break;
                }
            }
            resetEdgeCache();
        }

        /**
         * Stores per row (left, right) or per column (top, bottom) the group's outermost cell
         * edge: the smallest left or top, the largest right or bottom. Rows or columns past the
         * array end are skipped.
         */
        void fillEdges(int direction, int[] edges) {
            int childCount = cells.size();

            for (int i = 0; i < childCount; i++) {
                AppIconWidget child = cells.get(i);
                CellRect c = config.positions.get(child);

                switch (direction) {
                    case 0:
                        int left = c.cellX;
                        for (int j = c.cellY; j < c.cellY + c.spanY; j++) {
                            if (j < edges.length && left < edges[j] || j < edges.length && edges[j] < 0) {
                                edges[j] = left;
                            }
                        }
                        break;
                    case 1:
                        int top = c.cellY;
                        for (int j = c.cellX; j < c.cellX + c.spanX; j++) {
                            if (j < edges.length && top < edges[j] || j < edges.length && edges[j] < 0) {
                                edges[j] = top;
                            }
                        }
                        break;
                    case 2:
                        int right = c.cellX + c.spanX;
                        for (int j = c.cellY; j < c.cellY + c.spanY; j++) {
                            if (j < edges.length && right > edges[j]) {
                                edges[j] = right;
                            }
                        }
                        break;
                    case 3:
                        int bottom = c.cellY + c.spanY;
                        for (int j = c.cellX; j < c.cellX + c.spanX; j++) {
                            if (j < edges.length && bottom > edges[j]) {
                                edges[j] = bottom;
                            }
                        }
                        break;

                }

            }
        }

        public void addItem(AppIconWidget child) {
            cells.add(child);
            resetEdgeCache();
        }


        /**
         * An item touches the group when one of its edges meets the group's leading edge in some
         * shared row or column: pushing left, a group whose leftmost cell in row 2 is column 3
         * touches an item in column 2 of that row.
         */
        boolean touchesEdge(AppIconWidget child, int direction) {
            CellRect c = config.positions.get(child);
            int[] edges = getEdges(direction);
            boolean touching = false;

            switch (direction) {
                case 0:
                    for (int j = c.cellY; j < c.cellY + c.spanY; j++) {
                        if (j >= edges.length || edges[j] != c.cellX + c.spanX) {
                            continue;
                        }
                        touching = true;
                        break;
                    }
                    break;
                case 1:
                    for (int j = c.cellX; j < c.cellX + c.spanX; j++) {
                        if (j >= edges.length || edges[j] != c.cellY + c.spanY) {
                            continue;
                        }
                        touching = true;
                        break;
                    }
                    break;

                case 2:
                    for (int j = c.cellY; j < c.cellY + c.spanY; j++) {
                        if (j >= edges.length || edges[j] != c.cellX) {
                            continue;
                        }
                        touching = true;
                        break;
                    }
                    break;
                case 3:
                    for (int j = c.cellX; j < c.cellX + c.spanX; j++) {
                        if (j >= edges.length || edges[j] != c.cellY) {
                            continue;
                        }
                        touching = true;
                        break;
                    }
                    break;

            }

            return touching;
        }

        /**
         * Codes 0, 2 and 1 give left, right and top edges; any other code gives bottom edges.
         */
        public int[] getEdges(int direction) {
            switch (direction) {
                case 0:
                    return getLeftEdges();
                case 2:
                    return getRightEdges();
                case 1:
                    return getTopEdges();
            }
            return getBottomEdges();
        }

        /**
         * Union of all members' planned cells, in cell units; the returned Rect is reused on each
         * call.
         */
        public Rect getBounds() {
            if (boundsDirty) {
                boolean firstChild = true;

                for (AppIconWidget child : cells) {
                    CellRect c = config.positions.get(child);
                    if (firstChild) {
                        boundingRect.set(c.cellX, c.cellY, c.cellX + c.spanX, c.cellY + c.spanY);
                        firstChild = false;
                    } else {
                        boundingRect.union(c.cellX, c.cellY, c.cellX + c.spanX, c.cellY + c.spanY);
                    }

                }
            }

            return boundingRect;
        }

        /**
         * Sorts the configuration's shared item order, affecting later passes as well.
         */
        public void sortBy(int direction) {
            comparator.sortMode = direction;
            Collections.sort(config.itemOrder, comparator);
        }

        public int[] getLeftEdges() {
            if (leftDirty) {
                fillEdges(0, leftEdges);
            }
            return leftEdges;
        }


        public int[] getRightEdges() {
            if (rightDirty) {
                fillEdges(2, rightEdges);
            }
            return rightEdges;
        }


        public int[] getTopEdges() {
            if (topDirty) {
                fillEdges(1, topEdges);
            }
            return topEdges;
        }


        public int[] getBottomEdges() {
            if (bottomDirty) {
                fillEdges(3, bottomEdges);
            }
            return bottomEdges;
        }

        class ItemComparator implements Comparator {
            int sortMode = 0;

            public int compareItems(AppIconWidget lhs, AppIconWidget rhs) {
                CellRect c1 = config.positions.get(lhs);
                CellRect c2 = config.positions.get(rhs);

                switch (sortMode) {
                    case 0:
                        // Pushing left puts items with the largest right edge first, pushing up
                        // the largest bottom edge; pushing right or down puts the smallest left or
                        // top edge first, so items nearest the group come first.
                        return (c2.cellX + c2.spanX) - (c1.cellX + c1.spanX);
                    case 1:
                        return (c2.cellY + c2.spanY) - (c1.cellY + c1.spanY);
                    case 2:
                        return c1.cellX - c2.cellX;
                    default:
                        return c1.cellY - c2.cellY;
                }

            }

            @Override
            public int compare(Object lhs, Object rhs) {
                return compareItems((AppIconWidget) lhs, (AppIconWidget) rhs);
            }
        }
    }

}
