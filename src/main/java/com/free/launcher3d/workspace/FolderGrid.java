/*
 * Lays out a folder's app icons in a grid and puts an "add" button in the cell just after the last
 * icon. The grid's column count comes from LayoutMetrics.layoutVersion, and rows are counted down
 * from the top of the actor. The add button is not a scene child: layout() positions it,
 * drawChildren() draws it after the icons and may create it lazily, and hitChild() hit-tests it.
 * setLayoutBounds() and clearDirtyFlags() set the height to fit the icons plus the add cell, plus
 * one more cell while the enclosing FolderView holds a dragged icon.
 */
package com.free.launcher3d.workspace;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.free.launcher3d.LayoutMetrics;
import com.free.launcher3d.services.IconThemeManager;
import com.free.launcher3d.services.ThemeManager;
import com.free.launcher3d.utils.IconCache;
import com.free.launcher3d.utils.IconRenderer;

public class FolderGrid extends CellLayout {
	
	/**
	 * When false, no add button is created, drawn or hit, and the height follows getCountY()
	 * instead of the child count.
	 */
	public boolean addEnabled = true;
	/**
	 * Margins returned by getGridLeft/Right/Top/Bottom; layout() resets both to zero, so cells
	 * start at the actor's edges.
	 */
	float contentWidth = 0, contentHeight = 0;
	/**
	 * Scratch vector reused by hitChild so that a hit test allocates nothing.
	 */
	Vector2 tmp = new Vector2();
	
	@Override
	public float getExtraSpaceX() {
		return LayoutMetrics.previewCellWidth - LayoutMetrics.previewLabelSize;
	}
	
/**
 * Hit-tests only the add button, converting the point from this grid's coordinates into the
 * button's own. It returns null when the button is disabled, not yet created or missed; icon
 * children are not checked here.
 */
public Actor hitChild(float x, float y, boolean touchable) {
		
		if (addEnabled && addIcon != null) {
			Vector2 point = tmp;
			Actor child = addIcon;
			child.parentToLocalCoordinates(point.set(x, y));
			Actor actor = child.hit(point.x, point.y, touchable);
			if (actor != null) return actor;
		}
		
		return null;
	}
	
	/**
	 * Resets occupancy to an empty cellCountX by cellCountY grid, then sets the height to the rows
	 * needed. With layoutVersion 3, a count of 5 gives ceil(6/3)=2 rows, or ceil(7/3)=3 while the
	 * FolderView holds a dragged icon.
	 */
	public void setLayoutBounds(int count, int cellCountX, int cellCountY) {

		countX = cellCountX;
		countY = cellCountY;
		occupied = new boolean[cellCountX][cellCountY];
		tempOccupied = new boolean[cellCountX][cellCountY];
		rectPool.clear();
		
		if (addEnabled) {
			int addingExtraCell = (getParent() != null && 
					getParent().getParent() != null && ((FolderView) getParent().getParent()).draggedIcon != null) ? 1 : 0;
			int rows = (int) Math.ceil((float) (count + 1 + addingExtraCell) / LayoutMetrics.layoutVersion);
			this.setBounds(getX(), getY(), getCellWidth() * 3, getCellHeight() * rows);
		} else {
			this.setBounds(getX(), getY(), getCellWidth() * 3, getCellHeight() * getCountY());
		}
		
	}
	
	/**
	 * Only attaches the icon as a child and always returns false. The cell arguments and animate
	 * flag are ignored; layout() places the icon from its own cell info.
	 */
	public boolean addIcon(AppIconWidget icon, int cellX, int cellY, boolean animate) {
		this.addActor(icon);
		return false;
	}
	
	@Override
	public float getGridLeft() {
		return contentWidth;
	}
	
	@Override
	public float getGridRight() {
		return contentWidth;
	}

	@Override
	public float getGridTop() {
		return contentHeight;
	}

	@Override
	public float getGridBottom() {
		return contentHeight;
	}

	@Override
	public float getCellWidth() {
		// Three equal columns; the setBounds calls re-set width to getCellWidth() * 3, which keeps
		// the current width.
		return getWidth() / 3;
	}
	
	@Override
	public float getCellHeight() {
		return LayoutMetrics.previewRowHeight;	
	}
	
	@Override
	public float getCellPaddingLeft() {
		return LayoutMetrics.previewCellLeftPadding;
	}
	
	@Override
	public float getCellPaddingRight() {
		return LayoutMetrics.previewCellRightPadding;
	}
	
	@Override
	public float getCellPaddingTop() {
		return LayoutMetrics.previewCellTopPadding;
	}

	@Override
	public float getCellPaddingBottom() {
		return LayoutMetrics.previewCellBottomPadding;
	}
	
	@Override
	public void layout() {
		
		final int size = getChildren().size;
		
		
		if (size > 0) {
			
			float cellWidth = getCellWidth();
			float cellHeight = getCellHeight();
			float left = 0;
			float bottom = 0;
			contentWidth = left;
			contentHeight = bottom;
			float layoutHeight = getScreenHeight();
			
			for (int i = 0; i < size; i++) {
				AppIconWidget child = (AppIconWidget) getChildren().get(i);
				LayoutParams cell = child.getCellInfo();
				if (cell != null) {
					
					// An icon outside the grid is queued for removal and layout stops at once, so
					// later icons and the add button keep their old bounds.
					if (isOutOfBounds(cell.cellX, cell.cellY, cell.spanX, cell.spanY)) {
						pendingRemovals.add(child);
						return;
					} else {
						computeChildBounds(cell);
						child.setBounds(cell.boundsX, cell.boundsY, cell.boundsWidth, cell.boundsHeight);
					}
				}
			}
			
			if (addEnabled) {
				if (addIcon == null) {
					IconThemeManager themeManager = ThemeManager.getInstance(IconThemeManager.class);
					if (themeManager != null) {
						// Once the icon renderer is ready, the packaged asset is loaded by path;
						// before that, the theme's folder-add file is used.
						if (IconRenderer.isReady)
							addIcon = new DrawableLayoutImage((TextureRegionDrawable) IconCache.getInstance().loadPathDrawable("icon_folder_add.png"));
						else
							addIcon = new DrawableLayoutImage((TextureRegionDrawable) IconCache.getInstance().loadFileDrawable(themeManager.getFolderAddIcon()));
					}
				}
				
				if (addIcon != null) {
			
					// the add icon takes the cell right after the last child
					final int numChildren = getChildren().size;
					final int numColumns = LayoutMetrics.layoutVersion;
					
					// The children are only icons, so numChildren indexes the cell after the last
					// one. With 3 columns and 4 icons this gives col 1 and row 1: the button sits
					// one cell width plus left padding from the left, and two cell heights below
					// the top.
					int col = numChildren%numColumns;
					int row = numChildren/numColumns;
					// This holds the vertical position, not x: rows count down from the grid's top
					// while y grows upward, and the setBounds call below passes it as y.
					float iconX = layoutHeight - bottom - (row+1)*cellHeight;
					float iconY = left + col*cellWidth + getCellPaddingLeft();
					float iconWidth = cellWidth - getCellPaddingLeft() - getCellPaddingRight();
					float iconHeight = cellHeight - getCellPaddingTop() - getCellPaddingBottom();
	
					addIcon.setBounds(iconY, iconX + getCellPaddingBottom(), iconWidth, iconHeight);
				}
			}
				
		} else if (addEnabled) {
			
			// With no icons the button lands in the top-left cell; only the theme's file drawable
			// is used on this path.
			float cellWidth = getCellWidth();
			float cellHeight = getCellHeight();
			float left = 0;
			float bottom = 0;
			contentWidth = left;
			contentHeight = bottom;
			float layoutHeight = getScreenHeight();
			
			if (addIcon == null) {
				IconThemeManager themeManager = ThemeManager.getInstance(IconThemeManager.class);
				if (themeManager != null)
					addIcon = new DrawableLayoutImage((TextureRegionDrawable) IconCache.getInstance().loadFileDrawable(themeManager.getFolderAddIcon()));
			}
			
			if (addIcon != null) {
		
				final int numChildren = getChildren().size;
				final int numColumns = LayoutMetrics.layoutVersion;
				
				int col = numChildren%numColumns;
				int row = numChildren/numColumns;
				float iconX = layoutHeight - bottom - (row+1)*cellHeight;
				float iconY = left + col*cellWidth + getCellPaddingLeft();
				float iconWidth = cellWidth - getCellPaddingLeft() - getCellPaddingRight();
				float iconHeight = cellHeight - getCellPaddingTop() - getCellPaddingBottom();

				addIcon.setBounds(iconY, iconX + getCellPaddingBottom(), iconWidth, iconHeight);
			}
		}

	}
	
	@Override
	public float getScreenHeight() {
		// Rows are placed from this actor's own height, so the height set by setLayoutBounds or
		// clearDirtyFlags decides where the top row falls.
		return getHeight();
	}

	@Override
	public void clear() {
		super.clear();
		// super.clear() does not reach the add button because it is not a child. It is cleared and
		// dropped here so the next layout or draw builds a fresh one.
		if (addIcon != null) addIcon.clear();
		addIcon = null;
	}

	/**
	 * Computes the same row count as setLayoutBounds. When the parent is a PageLayer inside a
	 * FolderView, it also passes the count to that view and has it lay out its edit button before
	 * this grid is resized.
	 */
	public void clearDirtyFlags() {
		if (addEnabled) {
			int addingExtraCell = (getParent() != null && 
					getParent().getParent() != null && ((FolderView) getParent().getParent()).draggedIcon != null) ? 1 : 0;
			int rows = (int) Math.ceil((float) (getChildren().size + 1 + addingExtraCell) / LayoutMetrics.layoutVersion);
			
			if (getParent() != null && getParent() instanceof PageLayer && getParent().getParent() != null && getParent().getParent() instanceof FolderView) {
				FolderView folderView = (FolderView) getParent().getParent();
				folderView.setRowCount(rows);
				folderView.layoutEditButton();
			}
			
			this.setBounds(getX(), getY(), getCellWidth() * 3, getCellHeight() * rows);
		} else {
			this.setBounds(getX(), getY(), getCellWidth() * 3, getCellHeight() * getCountY());
		}
	}

	public int commitLayout() {
		// Reports the column count set by setLayoutBounds.
		return getCountX();
	}
	
	/**
	 * Hides only the drawing of the add button; hitChild does not read this flag.
	 */
	public boolean addIconHidden = false;
	/**
	 * Add button kept outside the children list; null until layout or drawChildren creates it.
	 */
	DrawableLayoutImage addIcon;
	
	@Override
	public void drawChildren(Batch batch, float parentAlpha) {
		// Visible icons are drawn in child order, and the add button is drawn after them so it
		// appears on top.
		for (int i = 0; i < getChildren().size; i++) { 
    		if (getChildren().get(i).isVisible()) getChildren().get(i).draw(batch, parentAlpha);
    	} 
		
		// create the add icon from the theme while no cached folder-add drawable exists
		if (addEnabled && addIcon == null &&
				IconCache.getInstance().getCachedDrawable("icon_folder_add.png") == null) {
			IconThemeManager themeManager = ThemeManager.getInstance(IconThemeManager.class);
			if (themeManager != null) {
				addIcon = new DrawableLayoutImage((TextureRegionDrawable) IconCache.getInstance().loadFileDrawable(themeManager.getFolderAddIcon()));
				// Marks layout dirty so that the new button gets its cell bounds on the next
				// layout pass.
				invalidate();
			}
		}
		
		if (addEnabled && addIcon != null && !addIconHidden)
			addIcon.draw(batch, parentAlpha);
	}
}
