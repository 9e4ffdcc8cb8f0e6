/*
 * Turns a row of icon grid pages into both the drag source and a drop target for launcher icons. A
 * long press starts a drag through the shared DragController. Each onDragOver call then maps the
 * pointer to a grid cell and drives the dropState machine (idle, merge hover, folder hover,
 * reordered). It also drives four libGDX Timer tasks: two hover highlights, a delayed reorder and
 * an edge page turn. A drop is resolved in acceptDrop, onDrop, finishDrop or onDragStop. Each
 * tries a merge into a new folder, then adding to an existing folder, then a free spot, then falls
 * back to the icon's stored cell. The icon then animates into place and may be saved through
 * LauncherModel. The shared fields targetCell, dragPosition, currentScreen and dropState carry
 * state between these callbacks and the timer tasks. The swapReady and swapArmed flags allow one
 * merge and one folder add per drag.
 */
package com.free.launcher3d.workspace;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Timer;
import com.free.launcher3d.Launcher;
import com.free.launcher3d.LauncherModel;
import com.free.launcher3d.bean.AppInfo;
import com.free.launcher3d.drag.DragAndDropTarget;
import com.free.launcher3d.drag.DragController;
import com.free.launcher3d.drag.DragSource;
import com.free.launcher3d.paging.PagedGestureView;
import com.free.launcher3d.utils.AnimationEffect;
import com.free.launcher3d.utils.IconCache;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class DragWorkspace extends PagedGestureView implements DragSource, DragAndDropTarget {

	/**
	 * Page-turn timer. onDragOver schedules it when the drag sits past a page edge. Every drop
	 * path cancels it first and clears suppressDrop at the same time.
	 */
	private final DropTask dropTask = new DropTask();
	/**
	 * Delay in seconds, as Timer.schedule expects. It is shared by both hover tasks, the page-turn
	 * task and the re-enable timer that DropTask starts after turning a page.
	 */
	float hoverDelay = 0.08F;
	/**
	 * Set by DropTask.run while a page turn is under way and cleared hoverDelay later, or whenever
	 * dropTask is cancelled. While it is true, onDragOver returns at once and drops skip the merge
	 * attempt.
	 */
	boolean suppressDrop = false;

	/**
	 * Delayed shove of neighbouring icons. It is scheduled from onDragOver only in states 0 or 3,
	 * and reorderDelay seconds must pass before it runs.
	 */
	private final ReorderTask reorderTask = new ReorderTask();
	float reorderDelay = 0.5F;

	/**
	 * Written only by isMergeTarget, as 0.55 times the layout's extra horizontal space.
	 * canDropOnIcon, tryMergeIcons and tryAddToFolder read whatever value was stored last. Until
	 * the first isMergeTarget call it is 0, so any positive distance fails those checks.
	 */
	private float dropThreshold;
	/**
	 * Index 0 holds the drag x. Index 1 holds a top-based y: height minus the icon's bottom minus
	 * half the drag view height. For example, a height of 800, y 300, offsetY 50 and a view height
	 * of 100 give 800 - 250 - 50 = 500.
	 */
	private float[] dragPosition = new float[2];

	/**
	 * Page the drag is currently over. setCurrentScreen sets it during a drag, and it is null
	 * after onDragExit. The drop methods reassign it from currentPage before use.
	 */
	private CellLayout currentScreen = null;
	/**
	 * Cell the last reorder was computed for. onDragOver schedules a new reorder only when the
	 * hovered cell differs from it. setDragCancelReorder resets both values to -1.
	 */
	private int lastCellX = -1;
	private int lastCellY = -1;
	
	public static boolean sEditMode;
	/**
	 * Extra page appended by addNewScreen. A non-null value means it exists. The edge page turn
	 * never targets it, and notifyPage hides the delete button while it is shown.
	 */
	CellLayout newScreen;
	
    /**
     * Changed only through setDropState, so the cancel side effects for each transition always
     * run.
     */
    private int dropState = 0;
    
    /**
     * Gates every LauncherModel.saveOrUpdateApp call here, and is also returned by isDropEnabled.
     */
    public boolean persistChanges = true;
    
    /**
     * Long-pressing an icon starts a drag only once setDragEnabled(true) has been called.
     */
    boolean dragEnabled = false;
    
    /**
     * Shared output buffer for the cell searches, often replaced by the array they return.
     * ReorderTask and DropTask read it later from timer callbacks, so they see whatever the latest
     * drag step stored.
     */
    private int[] targetCell = new int[2];
    /**
     * Last cell passed to setHoverCell. Moving to a different cell drops dropState back to 0,
     * which cancels both hovers.
     */
    private int hoverX = -1;
    private int hoverY = -1;
    /**
     * Icons whose isFolder flag a hover task may have set. The matching cancel method clears that
     * flag on each listed icon and empties the list.
     */
    ArrayList<AppIconWidget> primaryHovered = new ArrayList<AppIconWidget>();
    ArrayList<AppIconWidget> secondaryHovered = new ArrayList<AppIconWidget>();

    private final PrimaryHoverTask primaryHoverTask = new PrimaryHoverTask();
    private final SecondaryHoverTask secondaryHoverTask = new SecondaryHoverTask();
    
    /**
     * swapReady permits one merge: tryMergeIcons clears it when it attempts one, and isMergeTarget
     * refuses external drags without it. swapArmed permits one folder add and is cleared by
     * tryAddToFolder. Both are set again by onLongPressActor or armSwap.
     */
    private boolean swapReady = false;
    private boolean swapArmed = false;

    /**
     * Image chosen by isHomeScreen, which is only an instanceof check and so can run during field
     * initialisation. It is added as a drop target only for the length of a drag.
     */
    DropTargetImage primaryIcon = new DropTargetImage(IconCache
			.getInstance().loadPathDrawable(
					isHomeScreen() ? "icon_home.png" : "icon_delete.png"));
	
	/**
	 * Scratch vector reused by getEdgeScrollPage for both edge conversions.
	 */
	Vector2 tmpVector2 = new Vector2();
	
    DragTargetImage uninstallIcon = new DragTargetImage(IconCache
			.getInstance().loadPathDrawable("icon_uninstall.png"));
    
    /**
     * Button that deletes the current page. Its visibility is set by notifyPage and
     * onBackgroundTap, and its presence by showDeleteZone and hideDeleteZone.
     */
    DeleteScreenButton deleteScreenIcon = new DeleteScreenButton(IconCache
			.getInstance().loadPathDrawable("screen_delete.png"));
    
    AnimationEffect dragEffect;
    
    /**
     * The task's own cancel clears the flag on its pending icon. The loop then clears any other
     * icons left in the list, so none stays highlighted after the hover ends.
     */
    private void cancelSecondaryHover() {
        if(secondaryHoverTask.isScheduled()) {
        	secondaryHoverTask.cancel();
        }
        if(secondaryHovered != null && secondaryHovered.size() > 0) {
        	for(AppIconWidget icon : secondaryHovered) {
        		icon.isFolder = false;
        	}
        	secondaryHovered.clear();
        }
    }
    
    /**
     * Same teardown as cancelSecondaryHover, but for merge-hover highlights.
     */
    private void cancelPrimaryHover() {
        if(primaryHoverTask.isScheduled()) {
        	primaryHoverTask.cancel();
        }
        if(primaryHovered != null && primaryHovered.size() > 0) {
        	for(AppIconWidget icon : primaryHovered) {
        		icon.isFolder = false;
        	}
        	primaryHovered.clear();
        }
    }
	
	/**
	 * Needs Launcher.getInstance().getWorkspace() and its DragController to exist already, because
	 * the drag listener is registered here during construction.
	 */
	public DragWorkspace() {
		super();
		
		// Kept hidden until notifyPage or onBackgroundTap decides the current page may be deleted.
		deleteScreenIcon.setVisible(false);

		deleteScreenIcon.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				deleteCurrentScreen();
			}
		});
		
		dragEffect = new AnimationEffect();
		
		// This listener hears every drag on the shared controller, not only drags started here.
		// The drop-target images therefore show for any drag.
		Launcher.getInstance().getWorkspace().getDragController().addDragListener(new DragController.DragListener() {
			@Override
			public void onDragStart(DragSource source, Object info,
					int dragAction) {
				DragWorkspace.super.addActor(primaryIcon);
				DragWorkspace.super.addActor(uninstallIcon);
				
				if (!Launcher.sHideStatusBar) {
					Launcher.getInstance().setSystemUiHidden(false);
				}
				
				// In edit mode the delete-page button is taken away during a drag and put back in
				// onDragEnd, so it never overlaps the drop-target strip.
				if (PagedGestureView.editMode) {
					hideDeleteZone();
				}
			}

			@Override
			public void onDragEnd() {
				primaryIcon.remove();
				uninstallIcon.remove();
				if (!Launcher.sHideStatusBar && !PagedGestureView.editMode) {
					Launcher.getInstance().setSystemUiHidden(true);
				}
				
				if(PagedGestureView.editMode) {
					showDeleteZone();
				}
				// Removes the targets added by registerDragSources. Those targets therefore stay
				// registered only between a long press and the end of the drag.
				unregisterDragSources();
			}
		});
	}
	
	/**
	 * Removes every icon on the current page from the model and from its grid, including apps
	 * inside folders and hosted widgets. It then removes the page itself and moves one page back.
	 */
	private void deleteCurrentScreen() {
		// Children are copied first because icon.remove() changes the child array the loop would
		// otherwise be indexing. Every child is cast to AppIconWidget.
		List<AppIconWidget> widgets = new ArrayList<AppIconWidget>();
		CellLayout workspace = (CellLayout) getChild(currentPage);
		for (int i=0; i<workspace.getChildren().size; i++) {
			widgets.add((AppIconWidget) workspace.getChildren().get(i));
		}
		
		for (AppIconWidget icon : widgets) {
			AppInfo info = icon.getAppInfo();
			if (info != null) {
				LauncherModel.deleteApp(info);
				
				if(icon instanceof GLWidgetSystemIcon) {
					Launcher.getInstance().removeAppWidget(
							icon.getAppInfo().appWidgetId);
				}
				
				// Clears the icon's cells in its grid's occupancy before the actor goes away.
				if (icon.getParent() instanceof CellLayout) {
					((CellLayout) icon.getParent()).unmarkChild(icon);
				}
				
				if (icon instanceof FolderIcon) {
					FolderIcon folderIcon = (FolderIcon) icon;
					for (AppInfo appInfo : folderIcon.apps) {
						LauncherModel.deleteApp(appInfo);
					}
				}
				
				icon.remove();
				icon.clear();
				// Clears the superclass drag references so no field still points at a removed
				// icon.
				candidateActor = null;
				dragActor = null;
			}
		}
		// Decremented before the page is removed. For example, deleting page 3 of 5 leaves
		// currentPage at 2 and lets notifyPage update the button for that page.
		currentPage--;
		notifyPage(currentPage);
		
		workspace.remove();
		workspace.clear();
		invalidate();
		deleteScreenIcon.setVisible(false);
	}
	
	/**
	 * Returns the neighbouring page index when the drag x has crossed a trap edge, or -100 when no
	 * turn should happen. onDragOver compares against -100.
	 */
	private int getEdgeScrollPage(CellLayout workspace, float[] dragPosition) {
		int pageCount = getChildCount();
		float trapLeft, trapRight, trapAmount = 0;
		// Outside edit mode the edges are moved inward by 7.6% of the screen width, for example
		// 1080 * 0.076 ≈ 82 px. In edit mode they are the view's own bounds.
		if (!editMode) {
			trapAmount = Gdx.graphics.getWidth() * 0.1f * 0.76f;
		}
		// Edge points are mapped into the parent's coordinates before being compared with the drag
		// x.
		tmpVector2.set(getX() + trapAmount, getY());
		tmpVector2 = localToParentCoordinates(tmpVector2);
		trapLeft = tmpVector2.x;
		tmpVector2.set(getX() + getWidth() - trapAmount, getY());
		tmpVector2 = localToParentCoordinates(tmpVector2);
		trapRight = tmpVector2.x;
		int incPage = 0;
		// No turn happens with only one page, or when pushing past the first or last page. For
		// example, on page 2 of 4 with x left of trapLeft, clamp(1, 0, 3) gives 1.
		if (pageCount <= 1) {
			incPage = -100;
		} else if (currentPage == 0 && dragPosition[0] < trapLeft) {
			incPage = -100;
		} else if (currentPage == pageCount - 1 && dragPosition[0] > trapRight) {
			incPage = -100;
		} else if (dragPosition[0] < trapLeft) {
			incPage = -1;
			incPage = MathUtils.clamp(currentPage + incPage, 0, pageCount - 1);
			if (incPage != currentPage)
				return incPage;
		} else if (dragPosition[0] > trapRight) {
			incPage = 1;
			incPage = MathUtils.clamp(currentPage + incPage, 0, pageCount - 1);
			if (incPage != currentPage)
				return incPage;
		}
		return -100;
	}
	
	/**
	 * Only from idle (state 0) can a hover start. A merge hover is checked first and enters state
	 * 1; a folder hover enters state 2. Each schedules a task that flags the icon after
	 * hoverDelay. A state is left when its condition stops holding.
	 */
	private void updateHoverState(AppInfo appInfo, CellLayout layout,
			int[] cell, float distance, AppIconWidget targetActor, AppIconWidget dragActor) {
		// Called first on purpose: it also refreshes dropThreshold, which canDropOnIcon reads
		// right after.
		boolean result = isMergeTarget(appInfo, layout,
				cell, distance, false, dragActor);
		if (dropState == 0 && result && !primaryHoverTask.isScheduled()) {
			// isMergeTarget returns true only when a child occupies the cell, so pendingActor is
			// not null here. The same holds for canDropOnIcon below.
			AppIconWidget pendingActor = layout.getChildAtCell(
					cell[0], cell[1]);
			primaryHovered.add(pendingActor);
			primaryHoverTask.setPendingIcon(pendingActor);
			Timer.schedule(primaryHoverTask, hoverDelay);
			setDropState(1);
			return;
		}
		boolean folderResult = canDropOnIcon(appInfo, layout, cell,
				distance, dragActor);
		if (folderResult && dropState == 0 && !secondaryHoverTask.isScheduled()) {
			AppIconWidget pendingActor = layout.getChildAtCell(
					cell[0], cell[1]);
			secondaryHovered.add(pendingActor);
			secondaryHoverTask.setPendingIcon(pendingActor);
			Timer.schedule(secondaryHoverTask, hoverDelay);
			setDropState(2);
			return;
		}
		// Falls back to idle when the condition for the current hover no longer holds.
		// setDropState(0) then cancels both hover tasks.
		if(dropState == 2 && !folderResult) setDropState(0);
		if(dropState == 1 && !result) setDropState(0);
	}
	
	/**
	 * Drop handling used by finishDrop for external sources. Both timers are cancelled first so
	 * neither page turns nor reorders after the icon lands.
	 */
	private void dropIconOnScreen(int[] layout, Object info,
			CellLayout workspace, boolean isExternal, DragItem dragItem) {
		if (dropTask.isScheduled()) {
			suppressDrop = false;
			dropTask.cancel();
		}
		if (reorderTask.isScheduled()) {
			reorderTask.cancel();
		}
		Object dragInfo = dragItem.dragInfo;
		if (dragInfo instanceof AppIconWidget) {
			currentScreen = (CellLayout) getChild(currentPage);
			if (currentScreen == null) {
				clearDropPreview();
				return;
			}
			AppIconWidget dragActor = (AppIconWidget) dragInfo;
			AppIconWidget layoutView = dragItem.dragView;

			float dragLeft = dragItem.x;
			float dragBottom = dragItem.y - dragItem.offsetY;
			// Same top-based y as in onDragOver, so dragPosition stays in one coordinate form.
			float dragTop = getHeight() - dragBottom
					- (layoutView.getHeight() / 2F);
			dragPosition[0] = dragLeft;
			dragPosition[1] = dragTop;
			AppInfo appInfo = dragActor.getAppInfo();
			// With the target just set to -1,-1, the success branch is not taken. The icon keeps
			// the cell held in its LayoutParams.
			targetCell = new int[]{-1,-1};
			boolean success = (targetCell[0] >= 0) && (targetCell[1] >= 0);
			float finalOffsetX, finalOffsetY;
			if (success) {
				CellLayout.LayoutParams lp = dragActor.getCellInfo();
				if (lp == null) {
					lp = new CellLayout.LayoutParams();
					dragActor.setCellInfo(lp);
				}
				appInfo.cellX = targetCell[0];
				appInfo.cellY = targetCell[1];
				appInfo.screen = currentScreen.currentScreen;
				appInfo.container = -100;

				appInfo.isLockedToGrid = true;

				lp.cellX = lp.tmpCellX = targetCell[0];
				lp.cellY = lp.tmpCellY = targetCell[1];
				lp.spanX = appInfo.spanX;
				lp.spanY = appInfo.spanY;
				lp.dirty = true;
				
				if (appInfo.isBack) {
					appInfo.isBack = false;
					appInfo.screen = currentScreen.currentScreen;
					dragActor.remove();
					dragActor.setVisible(false);
					currentScreen.attachActor(dragActor);
					currentScreen.layout();
					dragActor.layout();
				}
			} else {
				// Layout params are created on demand, so the cell read below is whatever a fresh
				// LayoutParams holds when the icon had none.
				CellLayout.LayoutParams lp = dragActor.getCellInfo();
				if (lp == null) {
					lp = new CellLayout.LayoutParams();
					dragActor.setCellInfo(lp);
				}
				targetCell[0] = lp.cellX;
				targetCell[1] = lp.cellY;
				appInfo.screen = currentScreen.currentScreen;
				appInfo.container = -100;
				currentScreen.markChildOccupied(dragActor);

				// Icons flagged isBack are put back through appInfo.restore(). They snap straight
				// to their cell without the slide animation, and the method returns early.
				if (appInfo.isBack) {
					appInfo.isBack = false;
					appInfo.restore();
					if(dragActor != null) {
						if(dragActor.getParent() != null) {
							((CellLayout) dragActor.getParent()).markChildOccupied(dragActor);
							((CellLayout) dragActor.getParent()).settleChildren();
							float[] actorPositions = ((CellLayout) dragActor.getParent())
									.getCellPosition(appInfo.cellX,
											appInfo.cellY, appInfo.spanX,
											appInfo.spanY);
							dragActor.setPosition(actorPositions[0],
									actorPositions[1]);
						}
						dragActor.setVisible(true);
					}
					clearDropPreview();
	        		return;
				}
			}

			// An icon without a parent is attached to the current screen while hidden. It is laid
			// out and then shown once the animation has its start point.
			if (dragActor.getParent() == null) {
				dragActor.setVisible(false);
				currentScreen.addActor(dragActor);
				currentScreen.layout();
				dragActor.layout();
			}
			// The slide starts at the icon's drop corner (x - offsetX, y - offsetY) and ends at
			// the cell position.
			finalOffsetX = dragItem.x - dragItem.offsetX;
			finalOffsetY = dragItem.y - dragItem.offsetY;
			final float[] cellPos = currentScreen.getCellPosition(
					appInfo.cellX, appInfo.cellY, appInfo.spanX,
					appInfo.spanY);

			final float offsetX = finalOffsetX;
			final float offsetY = finalOffsetY;

			final float targetX = cellPos[0];
			final float targetY = cellPos[1];

			// dirty is cleared while the bounds are driven by hand and set back in onComplete.
			final CellLayout.LayoutParams params = dragActor.getCellInfo();
			params.dirty = false;
			dragActor.setVisible(true);
			// Each step interpolates linearly between start and target. For example, a start of
			// 100, a target of 300 and percentage 0.5 give 200. The parent grid is invalidated so
			// it redraws at the new bounds.
			final CellLayout.CompletionAction action = new CellLayout.CompletionAction() {
				@Override
				protected void update(float percentage) {
					super.update(percentage);
					if (params != null) {
						params.boundsX = (int) ((targetX * percentage) + (offsetX * (1 - percentage)));
						params.boundsY = (int) ((targetY * percentage) + (offsetY * (1 - percentage)));
					}
					Group parent = dragActor.getParent();
					if (parent != null && parent instanceof CellLayout) {
						((CellLayout) parent).invalidate();
					}
				}

				@Override
				public void onComplete(boolean wasSpringing) {
					if (params != null) {
						params.dirty = true;
					}
					Group parent = dragActor.getParent();
					if (parent != null && parent instanceof CellLayout) {
						((CellLayout) parent).invalidate();
					}
				}
			};
			action.setDuration(0.15f);
			dragActor.addAction(action);
			// A drag that came out of an open folder closes that view and takes the app out of the
			// folder.
			if (dragItem.dragSource instanceof FolderView) {
				FolderView folderView = (FolderView) dragItem.dragSource;
				folderView.remove();
				folderView.removeApp(appInfo);
			}
			clearDropPreview();
		}
	}
	
	/**
	 * Returns the free cell the grid finds nearest the point. The result is written into cell and
	 * also returned.
	 */
	private int[] computeDropCell(int x, int y, int spanX, int spanY,
			CellLayout target, int[] cell) {
		return target.findFreeCellNear(x, y, spanX, spanY, cell);
	}
	
	/**
	 * Drop handling used by onDrop for external sources. In order, it tries a merge into a new
	 * folder, then an add to an existing folder, then a free spot. Otherwise it falls back to the
	 * stored cell and saves the result when persistChanges is set.
	 */
	private void moveIconToCell(int[] layout, Object info,
			CellLayout workspace, boolean isExternal, DragItem dragItem) {
		if (dropTask.isScheduled()) {
			suppressDrop = false;
			dropTask.cancel();
		}
		if (reorderTask.isScheduled()) {
			reorderTask.cancel();
		}
		Object dragInfo = dragItem.dragInfo;
		if (dragInfo instanceof AppIconWidget) {
			currentScreen = (CellLayout) getChild(currentPage);
			if(currentScreen == null) {
				clearDropPreview();
				return;
			}
			AppIconWidget dragActor = (AppIconWidget) dragInfo;
			AppIconWidget layoutView = dragItem.dragView;

			float dragLeft = dragItem.x;
			float dragBottom = dragItem.y - dragItem.offsetY;
			float dragTop = getHeight() - dragBottom
					- (layoutView.getHeight() / 2F);
			dragPosition[0] = dragLeft;
			dragPosition[1] = dragTop;
			AppInfo appInfo = dragActor.getAppInfo();
			targetCell = computeDropCell((int) dragPosition[0],
					(int) dragPosition[1], appInfo.spanX, appInfo.spanY,
					currentScreen, targetCell);
			float dist = currentScreen
					.distanceToCell(dragPosition[0], dragPosition[1],
							targetCell);
			boolean result = false;
			// Merging is skipped while a page turn is settling, but the folder add below is still
			// tried.
			if(!suppressDrop) {
				result = tryMergeIcons(dragActor,
						-100,
						currentScreen, targetCell, dist, false, layoutView,
						null);
			}
			if (result) {
				if (dragItem.dragSource instanceof FolderView) {
					FolderView folderView = (FolderView) dragItem.dragSource;
					folderView.remove();
					folderView.removeApp(appInfo);
				}
				return;
			}
			// Reached only when no merge happened. tryAddToFolder consumes swapArmed even when the
			// target is not a folder.
			result = tryAddToFolder(dragActor
					, currentScreen, targetCell, dist, false);
			if (result) {
				if (dragItem.dragSource instanceof FolderView) {
					FolderView folderView = (FolderView) dragItem.dragSource;
					folderView.remove();
					// When the app's container differs from the source folder's id, it leaves that
					// folder. When it matches, it is added back to the folder.
					if(appInfo.container != folderView.getFolderInfo().id) {
						folderView.removeApp(appInfo);
					}
					else {
						folderView.addAppToFolder(appInfo);
					}
				}
				return;
			}
			int minX = appInfo.spanX, minY = appInfo.spanY;

			if (appInfo.minSpanX > 0 && appInfo.minSpanY > 0) {
				minX = appInfo.spanX;
				minY = appInfo.spanY;
			}

			int[] resultSpan = new int[2];
			// A negative entry in the returned cell means the grid found no spot, which selects
			// the fallback branch below.
			targetCell = currentScreen.findSpotWithMode(
					(int) dragPosition[0], (int) dragPosition[1],
					minX, minY, appInfo.spanX,
					appInfo.spanY,
					dragActor, targetCell, resultSpan,
					1);
			boolean success = (targetCell[0] >= 0) && (targetCell[1] >= 0);
			float finalOffsetX, finalOffsetY;
			if (success) {
				CellLayout.LayoutParams lp = dragActor.getCellInfo();
				if (lp == null) {
					lp = new CellLayout.LayoutParams();
					dragActor.setCellInfo(lp);
				}
				appInfo.cellX = targetCell[0];
				appInfo.cellY = targetCell[1];
				appInfo.screen = currentScreen.currentScreen;
				appInfo.container = -100;

				appInfo.isLockedToGrid = true;

				lp.cellX = lp.tmpCellX = targetCell[0];
				lp.cellY = lp.tmpCellY = targetCell[1];
				lp.spanX = appInfo.spanX;
				lp.spanY = appInfo.spanY;
				lp.dirty = true;
				
				if (appInfo.isBack) {
					appInfo.isBack = false;
					appInfo.screen = currentScreen.currentScreen;
					dragActor.remove();
					dragActor.setVisible(false);
					currentScreen.attachActor(dragActor);
					currentScreen.layout();
					dragActor.layout();
				}
			} else {
				CellLayout.LayoutParams lp = dragActor.getCellInfo();
				if (lp == null) {
					lp = new CellLayout.LayoutParams();
					dragActor.setCellInfo(lp);
				}
				targetCell[0] = lp.cellX;
				targetCell[1] = lp.cellY;
				appInfo.screen = currentScreen.currentScreen;
				appInfo.container = -100;
				currentScreen.markChildOccupied(dragActor);

				// The restored position is saved before the icon is snapped into place, so the
				// model matches the grid.
				if (appInfo.isBack) {
					appInfo.isBack = false;
					appInfo.restore();
					if(persistChanges) LauncherModel.saveOrUpdateApp(appInfo);
					((CellLayout) dragActor.getParent()).markChildOccupied(dragActor);
					((CellLayout) dragActor.getParent()).settleChildren();
					float[] actorPositions = ((CellLayout) dragActor.getParent())
							.getCellPosition(appInfo.cellX,
									appInfo.cellY, appInfo.spanX,
									appInfo.spanY);
					dragActor.setPosition(actorPositions[0],
							actorPositions[1]);
					dragActor.setVisible(true);
					clearDropPreview();
	        		return;
				}
			}
			// Saved before the actor is reparented or animated. When persistChanges is false,
			// nothing reaches LauncherModel.
			if(persistChanges) LauncherModel.saveOrUpdateApp(appInfo);
			if (dragActor.getParent() == null) {
				dragActor.setVisible(false);
				currentScreen.addActor(dragActor);
				currentScreen.layout();
				dragActor.layout();
			}
			finalOffsetX = dragItem.x - dragItem.offsetX;
			finalOffsetY = dragItem.y - dragItem.offsetY;

			final float[] cellPos = currentScreen.getCellPosition(
					appInfo.cellX, appInfo.cellY, appInfo.spanX,
					appInfo.spanY);

			final float offsetX = finalOffsetX;
			final float offsetY = finalOffsetY;

			final float targetX = cellPos[0];
			final float targetY = cellPos[1];

			final CellLayout.LayoutParams params = dragActor.getCellInfo();
			params.dirty = false;
			dragActor.setVisible(true);
			final CellLayout.CompletionAction action = new CellLayout.CompletionAction() {
				@Override
				protected void update(float percentage) {
					super.update(percentage);
					if (params != null) {
						params.boundsX = (int) ((targetX * percentage) + (offsetX * (1 - percentage)));
						params.boundsY = (int) ((targetY * percentage) + (offsetY * (1 - percentage)));
					}
					Group parent = dragActor.getParent();
					if (parent != null && parent instanceof CellLayout) {
						((CellLayout) parent).invalidate();
					}
				}

				@Override
				public void onComplete(boolean wasSpringing) {
					if (params != null) {
						params.dirty = true;
					}
					Group parent = dragActor.getParent();
					if (parent != null && parent instanceof CellLayout) {
						((CellLayout) parent).invalidate();
					}
				}
			};
			action.setDuration(0.15f);
			dragActor.addAction(action);
			if (dragItem.dragSource instanceof FolderView) {
				FolderView folderView = (FolderView) dragItem.dragSource;
				folderView.remove();
				folderView.removeApp(appInfo);
			}
			clearDropPreview();
		}
	}
	
	/**
	 * The flag only decides whether a pending reorder is cancelled. The last cell is always
	 * forgotten, so the next hover may schedule a reorder even on the same cell.
	 */
	private void setDragCancelReorder(boolean cancel) {
		if (cancel) {
			reorderTask.cancel();
		}
		lastCellX = -1;
		lastCellY = -1;
	}
	
	public CellLayout getCurrentScreen() {
		return (CellLayout) getChild(currentPage);
	}
	
	public boolean hasNewScreen() {
		return newScreen != null;
	}
	
	/**
	 * Creates the extra page only once. Its index equals the child count before it is added, for
	 * example 4 when 4 pages exist, so it becomes the last page.
	 */
	public void addNewScreen() {
		notifyPage(currentPage);
		
		if (newScreen == null) {
			newScreen = Launcher.getInstance().getWorkspace().createScreen();
			newScreen.editMode = true;
			newScreen.currentScreen = getChildCount();
			addChild(newScreen);
			refreshPages();
		}
	}
	
	/**
	 * Clears the page after taking it out and drops the reference, so hasNewScreen reports false
	 * and addNewScreen can build a fresh one.
	 */
	public void removeNewScreen() {
		if (newScreen != null) {
			removeChild(newScreen);
			newScreen.clear();
			newScreen = null;
		}
	}

	/**
	 * Acts only when the current page is the extra new screen. It inserts a fresh page at index
	 * pageCount - 1 and renumbers both pages. For example, with 5 pages it creates page 4 and
	 * moves the new screen to 5. It returns the inserted page, or null.
	 */
	@Override
	public CellLayout onBackgroundTap() {
		CellLayout currentLayout = getCurrentScreen();
		if (newScreen != null && newScreen == currentLayout) {
			int pageCount = getChildCount();
			for (int i=0; i<pageCount; i++) {
				CellLayout cellLayout = (CellLayout) getChild(i);
				if (newScreen != null && cellLayout == newScreen) {
					CellLayout pasteScreen = Launcher.getInstance().getWorkspace().createScreen();
					addChildAt(pageCount-1, pasteScreen);
					newScreen.currentScreen = pageCount;
					pasteScreen.currentScreen = pageCount - 1;
					notifyPage(pageCount);
					deleteScreenIcon.setVisible(true);
					return pasteScreen;
				}
			}
		}
		return null;
	}

	/**
	 * The whole view accepts drops, so the controller treats any point inside it as over this
	 * target.
	 */
	@Override
	public void fillDropBounds(Rectangle outBounds) {
		outBounds.set(0, 0, getWidth(), getHeight());
	}

	@Override
	public void onDragStop(Actor dragActor,
			DragItem dragItem, boolean overTarget, boolean success) {
		// Only drags that started in this view and were not taken by a drop target are handled.
		// The icon is animated back to its stored cell.
		if(!success && dragItem.dragSource == this) {
			if (dropTask.isScheduled()) {
				suppressDrop = false;
				dropTask.cancel();
			}
			if (reorderTask.isScheduled()) {
				reorderTask.cancel();
			}
			Object dragInfo = dragItem.dragInfo;
			if (dragInfo instanceof AppIconWidget) {
				currentScreen = (CellLayout) getChild(currentPage);
				if(currentScreen == null) {
					clearDropPreview();
					return;
				}
				AppIconWidget dragActor2 = (AppIconWidget) dragInfo;
				AppIconWidget layoutView = dragItem.dragView;

				float dragLeft = dragItem.x;
				float dragBottom = dragItem.y - dragItem.offsetY;
				float dragTop = getHeight() - dragBottom
						- (layoutView.getHeight() / 2F);
				dragPosition[0] = dragLeft;
				dragPosition[1] = dragTop;
				AppInfo appInfo = dragActor2.getAppInfo();
				// The icon goes back to the cell recorded in its AppInfo, not to any cell the drag
				// hovered over.
				targetCell[0] = appInfo.cellX;
				targetCell[1] = appInfo.cellY;
				float finalOffsetX, finalOffsetY;
				// onLongPressActor cleared this icon's cells when the drag began, so every ending
				// path has to mark them again.
				currentScreen.markChildOccupied(dragActor2);

				if (appInfo.isBack) {
					appInfo.isBack = false;
					appInfo.restore();
					if(persistChanges) LauncherModel.saveOrUpdateApp(appInfo);
					if(dragActor2 != null) {
						if(dragActor2.getParent() != null) {
							((CellLayout) dragActor2.getParent()).markChildOccupied(dragActor2);
							((CellLayout) dragActor2.getParent()).settleChildren();
							float[] actorPositions = ((CellLayout) dragActor2.getParent())
									.getCellPosition(appInfo.cellX,
											appInfo.cellY, appInfo.spanX,
											appInfo.spanY);
							dragActor2.setPosition(actorPositions[0],
									actorPositions[1]);
						}
						dragActor2.setVisible(true);
					}
					clearDropPreview();
	        		return;
				}

				finalOffsetX = dragItem.x - dragItem.offsetX;
				finalOffsetY = dragItem.y - dragItem.offsetY;
				final float[] cellPos = currentScreen.getCellPosition(
						appInfo.cellX, appInfo.cellY, appInfo.spanX,
						appInfo.spanY);

				final float offsetX = finalOffsetX;
				final float offsetY = finalOffsetY;

				final float targetX = cellPos[0];
				final float targetY = cellPos[1];

				final CellLayout.LayoutParams params = dragActor2.getCellInfo();
				params.dirty = false;
				dragActor2.setVisible(true);
				final CellLayout.CompletionAction action = new CellLayout.CompletionAction() {
					@Override
					protected void update(float percentage) {
						super.update(percentage);
						if (params != null) {
							params.boundsX = (int) ((targetX * percentage) + (offsetX * (1 - percentage)));
							params.boundsY = (int) ((targetY * percentage) + (offsetY * (1 - percentage)));
						}
						Group parent = dragActor2.getParent();
						if (parent != null && parent instanceof CellLayout) {
							((CellLayout) parent).invalidate();
						}
					}

					@Override
					public void onComplete(boolean wasSpringing) {
						if (params != null) {
							params.dirty = true;
						}
						Group parent = dragActor2.getParent();
						if (parent != null && parent instanceof CellLayout) {
							((CellLayout) parent).invalidate();
						}
					}
				};
				action.setDuration(0.15f);
				dragActor2.addAction(action);
				if(persistChanges) LauncherModel.saveOrUpdateApp(appInfo);
				clearDropPreview();
			}
		}
	}

	/**
	 * Empty hook that onDragOver calls right after the hovered page changes.
	 */
	void onScreenChanged(CellLayout layout) {
	}

	/**
	 * Does nothing until setDragEnabled(true). The drop targets are registered before startDrag so
	 * they exist for the drag's first move.
	 */
	@Override
	protected void onLongPressActor(AppIconWidget dragActor, float x, float y) {
		if (!dragEnabled) return;
		registerDragSources();
		CellLayout cellLayout = ((CellLayout) dragActor.getParent());
		// Frees the icon's own cells for the whole drag, so the cell searches can choose its
		// original spot.
		cellLayout.unmarkChild(dragActor);
		Launcher.getInstance().getWorkspace().getDragController().startDrag(dragActor, this,
				dragActor.getAppInfo(), 0, x, y);
		
		// Gives this drag one merge and one folder add.
		swapReady = true;
        swapArmed = true;
        
        // Widget types are put into their resize flags and kept as candidateActor.
        if(dragActor instanceof GLWidgetSystemIcon) {
        	GLWidgetSystemIcon widgetIcon = (GLWidgetSystemIcon) dragActor;
        	widgetIcon.resizeMode = true;
        	candidateActor = widgetIcon;
        }
        else if(dragActor instanceof ResizableWidgetActor) {
        	ResizableWidgetActor resizableActor = (ResizableWidgetActor) dragActor;
        	resizableActor.resizing = true;
        	candidateActor = resizableActor;
        }
	}
	
	/**
	 * True only when the hovered cell holds a child of type -201 that accepts the dragged app.
	 * Such a child must be a FolderIcon, or the cast fails.
	 */
	boolean canDropOnIcon(AppInfo title, CellLayout layout, int[] targetCell,
            float distance, AppIconWidget dragActor) {
    	// Compares against the threshold stored by the latest isMergeTarget call.
    	if(distance > dropThreshold) return false;
    	
    	if(dragActor instanceof FolderIcon) return false;
    	
    	AppIconWidget targetChild = layout.getChildAtCell(targetCell[0], targetCell[1]);
    	
    	if(targetChild != null) {
        	CellLayout.LayoutParams cellInfo = targetChild.getCellInfo();
    		// A child drawn at a temporary cell different from its real one has been shoved by a
    		// reorder. It is not offered as a target.
    		if (cellInfo.useTmpCoords && (cellInfo.tmpCellX != cellInfo.cellX
    				|| cellInfo.tmpCellY != cellInfo.cellY)) {
    			return false;
    		}
    	}
    	
    	return (targetChild != null && targetChild.getAppInfo().type == -201 
    			&& ((FolderIcon) targetChild).acceptsApp(title));
    }
    
	/**
	 * Decides whether dropping here would merge two icons into a new folder, without changing any
	 * state. Both icons must span exactly 1x1, and the target must not be the dragged icon itself.
	 */
	boolean isMergeTarget(
    		AppInfo title, CellLayout layout, int[] targetCell,
            float distance, boolean external, AppIconWidget dragActor) {
    	// For example, an extra horizontal space of 40 gives a threshold of 22, so the pointer
    	// must be within 22 units of the cell.
    	dropThreshold = layout.getExtraSpaceX() * .55f;
    	if(distance > dropThreshold) return false;
    	
    	if(dragActor instanceof FolderIcon) return false;
    	
    	AppIconWidget targetChild = layout.getChildAtCell(targetCell[0], targetCell[1]);
    	
    	if(targetChild != null) {
        	CellLayout.LayoutParams cellInfo = targetChild.getCellInfo();
    		if (cellInfo.useTmpCoords && (cellInfo.tmpCellX != cellInfo.cellX
    				|| cellInfo.tmpCellY != cellInfo.cellY)) {
    			return false;
    		}
    	}
    	
    	boolean hasChime = false;
        if (targetChild != null && (dragActor == null || targetChild != dragActor)) {
        	// External drags can merge only while a swap is still available.
        	if(external && !swapReady) return false;
        	boolean targetSingle = targetChild.getAppInfo().spanX == 1;
            targetSingle = targetSingle && targetChild.getAppInfo().spanY == 1;
            
            boolean draggedSingle = title.spanX == 1;
            draggedSingle = draggedSingle && title.spanY == 1;

            hasChime = targetSingle && draggedSingle;
        }
        return hasChime;
    }
    
	/**
	 * Performs the merge: both single-cell icons are removed, and a folder is created at the
	 * target cell holding both apps. Returns false when the distance, the icon kinds, the -202
	 * type or the spent swapReady flag forbid it.
	 */
	boolean tryMergeIcons(AppIconWidget dragActor,
    		int fromScreen, CellLayout cellLayout, int[] target,
            float distance, boolean external, AppIconWidget dragImage,
            Runnable postAnimationRunnable) {
    	if(distance > dropThreshold) return false;
    	
    	if(dragActor instanceof FolderIcon) return false;
    	
    	AppIconWidget targetChild = cellLayout.getChildAtCell(target[0], target[1]);
    	
    	if(targetChild instanceof FolderIcon) return false;
    	
    	if(dragActor.getAppInfo().type == -202 ||
    			(targetChild != null
    			&& targetChild.getAppInfo().type == -202)) {
    		return false;
    	}
    	
    	AppInfo appInfo = dragActor.getAppInfo();
    	// Dropping onto the icon's own original cell on the same grid must not merge it with
    	// itself.
    	boolean sameCoords = false;
    	if(appInfo != null) {
    		CellLayout screen = (CellLayout) dragActor.getParent();
    		sameCoords = appInfo.cellX == target[0] && appInfo.cellY == target[1]
    				&& screen == cellLayout;
    	}
    	
    	if(targetChild != null && !sameCoords && swapReady) {
    		// Cleared before the span check, so a failed attempt with a larger icon still uses up
    		// this drag's merge.
    		swapReady = false;
        	final int screen = target == null ? appInfo.screen : cellLayout.currentScreen;
            boolean targetSingle = targetChild.getAppInfo().spanX == 1;
            targetSingle = targetSingle && targetChild.getAppInfo().spanY == 1;
            
            boolean draggedSingle = dragActor.getAppInfo().spanX == 1;
            draggedSingle = draggedSingle && dragActor.getAppInfo().spanY == 1;

            if(targetSingle && draggedSingle) {
            	final AppInfo draggedInfo = dragActor.getAppInfo();
            	final AppInfo targetInfo = targetChild.getAppInfo();
            	
            	// Both actors leave the grid before addFolder creates the folder in the same cell.
            	targetChild.remove();
            	dragActor.remove();
            	
            	final FolderIcon folderIcon = cellLayout.addFolder(
                        fromScreen, screen, target[0], target[1]);
            	// The apps' grid cells are set to -1 before they go into the folder.
            	targetInfo.cellX = -1;
            	targetInfo.cellY = -1;
            	
            	draggedInfo.cellX = -1;
            	draggedInfo.cellY = -1;
            	
            	folderIcon.addApp(targetInfo);
            	folderIcon.addApp(draggedInfo);
            	
			    clearDropPreview();
			    
			    return true;
            }
            return false;
        }
    	return false;
    }
    
	/**
	 * Adds the dragged app to an existing folder at the target cell when the folder accepts it.
	 * The dragged actor is removed and its cell cleared.
	 */
	boolean tryAddToFolder(AppIconWidget dragActor,
    		CellLayout cellLayout, int[] substitutedTarget,
            float dist, boolean external) {
    	if(dist > dropThreshold) return false;
    	
    	if(dragActor instanceof FolderIcon) return false;
    	
    	AppInfo itemInfo = dragActor.getAppInfo();
    	
    	AppIconWidget targetChild = cellLayout.getChildAtCell(
    			substitutedTarget[0], substitutedTarget[1]);
    	
    	if (dragActor.getAppInfo().type == -202
    			|| (targetChild != null
    			&& targetChild.getAppInfo().type == -202)) {
    		return false;
    	}
    	
    	// The arming is consumed here, before the target kind is checked, so only one attempt per
    	// drag gets past this point.
    	if (swapArmed) {
    		swapArmed = false;
    	}
    	else return false;
    	
    	if (targetChild instanceof FolderIcon) {
    		FolderIcon folderIcon = (FolderIcon) targetChild;
    		if (folderIcon.acceptsApp(itemInfo)) {
    			dragActor.remove();
    			itemInfo.cellX = -1;
    			itemInfo.cellY = -1;
    			folderIcon.addApp(itemInfo);
    			
				clearDropPreview();
				return true;
    		}
    	}
    	return false;
    }
    
    @Override
    public void draw(Batch batch, float delta) {
    	// In edit mode the effect draws the pages. Otherwise a running page transition may draw
    	// everything itself, and the normal group draw is skipped when it returns true.
    	if (sEditMode) {
    		dragEffect.drawEditMode(this, batch, delta);
    	}
    	else {
    		if(dragEffect.drawTransition(this, batch, delta)) {
    			return;
    		}
    		super.draw(batch, delta);
    	}
	}
    
    /**
     * Draws the wallpaper and then the children directly, without the edit-mode or transition
     * effect.
     */
    public void drawWithBackground(Batch batch, float parentAlpha) {
    	WallpaperBackground.drawTexture(batch, parentAlpha);
    	drawChildren(batch, parentAlpha);
	}

	@Override
	public void onDragEnter(DragItem dragItem) {
	}

	/**
	 * Runs on each drag move. It updates the hovered page and cell, drives the hover state, may
	 * schedule a reorder and may schedule an edge page turn. Icons shoved by a previous step are
	 * settled when no reorder applies.
	 */
	@Override
	public void onDragOver(DragItem dragItem) {
		// A pending page turn is cancelled on every call and rescheduled below if the drag is
		// still at an edge. It therefore fires only after hoverDelay passes with no further call.
		if(dropTask.isScheduled()) {
			dropTask.cancel();
			suppressDrop = false;
		}
		
		// Ignores moves while a page turn started by DropTask is settling.
		if(suppressDrop) return;
		
		if(dragItem == null) return;
		Object dragInfo = dragItem.dragInfo;
		if (dragInfo instanceof AppIconWidget) {
			// Switching pages runs setCurrentScreen, which settles the old page and cancels its
			// reorder.
			CellLayout widgets = (CellLayout) getChild(currentPage);
			boolean changed = (currentScreen != widgets);
			if (changed) {
				setCurrentScreen(widgets);
				onScreenChanged(widgets);
			}
			if(currentScreen == null) {
				return;
			}
			AppIconWidget dragActor = (AppIconWidget) dragInfo;
			AppIconWidget layoutView = dragItem.dragView;

			float dragLeft = dragItem.x;
			float dragBottom = dragItem.y - dragItem.offsetY;
			float dragTop = getHeight() - dragBottom
					- (layoutView.getHeight() / 2F);
			dragPosition[0] = dragLeft;
			dragPosition[1] = dragTop;
			AppInfo appInfo = dragActor.getAppInfo();
			targetCell = computeDropCell((int) dragPosition[0],
					(int) dragPosition[1], appInfo.spanX, appInfo.spanY,
					currentScreen, targetCell);
			// A new cell resets dropState to 0 before the hover checks below run.
			setHoverCell(targetCell[0], targetCell[1]);
			float dist = currentScreen.distanceToCell(dragPosition[0],
							dragPosition[1], targetCell);
			AppIconWidget targetActor = currentScreen.getChildAtCell(targetCell[0], targetCell[1]);
			updateHoverState(appInfo, currentScreen
					, targetCell, dist, targetActor, dragActor);
			
			int minX = appInfo.spanX, minY = appInfo.spanY;

			if (appInfo.minSpanX > 0 && appInfo.minSpanY > 0) {
				minX = appInfo.spanX;
				minY = appInfo.spanY;
			}

			// A change reported here means the grid would have to shove icons. The reorder is
			// scheduled only from states 0 or 3, with none pending, and for a cell other than the
			// one last reordered.
			boolean hasChange = currentScreen.findVacantPlace(
                    (int) dragPosition[0], (int) dragPosition[1], appInfo.spanX,
                    appInfo.spanY, dragActor, targetCell);
			
			if (hasChange) {
				if ((dropState == 0 || dropState == 3)  && !reorderTask.isScheduled()
						&& (lastCellX != targetCell[0] || lastCellY != targetCell[1])) {
					reorderTask.setReorderParams(dragPosition, minX, minY,
                            appInfo.spanX, appInfo.spanY, layoutView, dragActor);
					Timer.schedule(reorderTask, reorderDelay);
				}
			}
			// The page turn needs idle or reordered state and no other pending task. It never
			// moves onto the extra new screen.
			int targetPage = getEdgeScrollPage(currentScreen, dragPosition);
			if (!suppressDrop && (dropState == 0 || dropState == 3) && !reorderTask.isScheduled()
					&& targetPage != -100 && !dropTask.isScheduled()
					&& !primaryHoverTask.isScheduled()
					&& !secondaryHoverTask.isScheduled()
					&& getChild(targetPage) != newScreen) {
				dropTask.setDropParams(appInfo, targetPage);
				Timer.schedule(dropTask, hoverDelay);
			}
			
			// While hovering a merge or folder target, or when nothing needs shoving, neighbours
			// are settled back to their own cells.
			if (dropState == 1 || dropState == 2 || !hasChange) {
				if(currentScreen != null) {
					currentScreen.settleChildren();
				}
			}
		}
	}
	
	/**
	 * A finished snap resets the effect, so the next transition starts fresh.
	 */
	@Override
	public void snapToPage(boolean animated) {
		super.snapToPage(animated);
		if (dragEffect != null) {
			dragEffect.reset();
		}
	}
	
	/**
	 * Children are cleared first, then the effect's resources are released.
	 */
	@Override
	public void clear() {
		super.clear();
		dragEffect.release();
	}
	
	@Override
	protected void notifyPageSelected(int page) {
		super.notifyPageSelected(page);
	}
	
    /**
     * Only an actual change of cell resets the state, so repeated calls for the same cell keep a
     * running hover.
     */
    void setHoverCell(int x, int y) {
        if ((x != hoverX) || (y != hoverY)) {
            hoverX = x;
            hoverY = y;
            setDropState(0);
        }
    }
    
	@Override
	public boolean isDropEnabled() {
		return persistChanges;
	}
	
	@Override
	protected void notifyScrollEnd() {
		super.notifyScrollEnd();
	}
	
	/**
	 * In edit mode the delete-page button is hidden on page 0, on the extra new screen as the last
	 * page, and while a drag is in progress. It is shown on every other page.
	 */
	@Override
	protected void notifyPage(int page) {
		super.notifyPage(page);
		if (editMode) {
			if((newScreen != null && page == getChildCount() - 1)
					|| Launcher.getInstance().getWorkspace().getDragController()
					.isDragging() || page == 0) {
				deleteScreenIcon.setVisible(false);
			}
			else {
				deleteScreenIcon.setVisible(true);
			}
		}
	}
	
	/**
	 * The old page settles its children and leaves the dragging state before the new one enters
	 * it. The reorder is cancelled and the hover cell reset so no timer acts on the wrong page.
	 */
	void setCurrentScreen(CellLayout newScreen) {
        if (currentScreen != null) {
            currentScreen.settleChildren();
        }
        this.currentScreen = newScreen;
        if (currentScreen != null) {
            currentScreen.setDragging(true);
        }
        setDragCancelReorder(true);
        setHoverCell(-1, -1);
    }
	
	/**
	 * Clearing the page makes the next onDragOver treat the current page as newly entered.
	 */
	@Override
	public void onDragExit(DragItem dragItem) {
		setCurrentScreen(null);
	}
	
	/**
	 * Drags that started here are always accepted. External drags are resolved early: a merge or
	 * folder add happens right here and sets skipNextDrop. Otherwise the drop is accepted only if
	 * the grid finds a spot. dragInfo must be an AppIconWidget, since it is cast without a check.
	 */
	@Override
	public boolean acceptDrop(DragItem dragItem) {
		CellLayout widgets = (CellLayout) getChild(currentPage);
		
		if (dragItem.dragSource != this) {
			if (widgets == null) {
				return false;
			}
			
			currentScreen = widgets;
			Object dragInfo = dragItem.dragInfo;
			AppIconWidget dragActor = (AppIconWidget) dragInfo;
			AppIconWidget layoutView = dragItem.dragView;

			float dragLeft = dragItem.x;
			float dragBottom = dragItem.y - dragItem.offsetY;
			float dragTop = getHeight() - dragBottom
					- (layoutView.getHeight() / 2F);
			dragPosition[0] = dragLeft;
			dragPosition[1] = dragTop;
			AppInfo appInfo = dragActor.getAppInfo();
			int minX = appInfo.spanX, minY = appInfo.spanY;

			if (appInfo.minSpanX > 0 && appInfo.minSpanY > 0) {
				minX = appInfo.spanX;
				minY = appInfo.spanY;
			}
			// Both the nearest-cell search and the spot search use the span read into minX and
			// minY.
			targetCell = computeDropCell((int) dragPosition[0],
					(int) dragPosition[1], minX, minY,
					widgets, targetCell);
			float dist = widgets.distanceToCell(dragPosition[0],
							dragPosition[1], targetCell);
			boolean result = false;
			if(!suppressDrop) {
				result = tryMergeIcons(dragActor,
						-100,
						currentScreen, targetCell, dist, false, layoutView,
						null);
			}
			// The merge is already done, so skipNextDrop tells the following onDrop or finishDrop
			// not to place the icon again.
			if (result) {
				skipNextDrop = true;
				if (dragItem.dragSource instanceof FolderView) {
					FolderView folderView = (FolderView) dragItem.dragSource;
					folderView.remove();
					folderView.removeApp(appInfo);
				}
				return true;
			}
			result = tryAddToFolder(dragActor, currentScreen, targetCell, dist, false);
			if (result) {
				skipNextDrop = true;
				if (dragItem.dragSource instanceof FolderView) {
					FolderView folderView = (FolderView) dragItem.dragSource;
					folderView.remove();
					if(appInfo.container != folderView.getFolderInfo().id) {
						folderView.removeApp(appInfo);
					}
					else {
						folderView.addAppToFolder(appInfo);
					}
				}
				return true;
			}
			int[] resultSpan = new int[2];
			
			// Searches with no actor to exclude; only the returned cell decides acceptance.
			targetCell = widgets.findSpotWithMode(
					(int) dragPosition[0], (int) dragPosition[1],
					minX, minY, appInfo.spanX,
					appInfo.spanY,
					null, targetCell, resultSpan,
					3); 
			boolean success = targetCell[0] >= 0 && targetCell[1] >= 0;
			if(!success) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Set by acceptDrop when it has already merged an external drag, and cleared by the next
	 * onDrop or finishDrop for an external source.
	 */
	boolean skipNextDrop = false;
	
	/**
	 * External sources are handed to moveIconToCell unless acceptDrop already consumed the drop.
	 * The drag's own icons go through merge, folder add and spot search here, and the result is
	 * saved when persistChanges is set.
	 */
	@Override
	public void onDrop(DragItem dragItem) {
		if (dragItem.dragSource != this) {
			if (skipNextDrop) {
				clearDropPreview();
				skipNextDrop = false;
				return;
			}
			moveIconToCell(
					new int[]{(int) dragPosition[0], (int) dragPosition[1]}, dragItem.dragInfo, currentScreen, false, dragItem);
			return;
		}
		if (dropTask.isScheduled()) {
			suppressDrop = false;
			dropTask.cancel();
		}
		if (reorderTask.isScheduled()) {
			reorderTask.cancel();
		}
		Object dragInfo = dragItem.dragInfo;
		if (dragInfo instanceof AppIconWidget) {
			currentScreen = (CellLayout) getChild(currentPage);
			if (currentScreen == null) {
				clearDropPreview();
				return;
			}
			AppIconWidget dragActor = (AppIconWidget) dragInfo;
			AppIconWidget layoutView = dragItem.dragView;

			float dragLeft = dragItem.x;
			float dragBottom = dragItem.y - dragItem.offsetY;
			float dragTop = getHeight() - dragBottom
					- (layoutView.getHeight() / 2F);
			dragPosition[0] = dragLeft;
			dragPosition[1] = dragTop;
			AppInfo appInfo = dragActor.getAppInfo();
			targetCell = computeDropCell((int) dragPosition[0],
					(int) dragPosition[1], appInfo.spanX, appInfo.spanY,
					currentScreen, targetCell);
			float dist = currentScreen
					.distanceToCell(dragPosition[0], dragPosition[1],
							targetCell);
			// The merge is skipped while a page turn settles, but the folder add below is still
			// tried.
			if (!suppressDrop && tryMergeIcons(dragActor,
					-100,
					currentScreen, targetCell, dist, false, layoutView,
					null)) {
				return;
			}
			if (tryAddToFolder(dragActor
					, currentScreen, targetCell, dist, false)) {
				return;
			}
			int minX = appInfo.spanX, minY = appInfo.spanY;

			if (appInfo.minSpanX > 0 && appInfo.minSpanY > 0) {
				minX = appInfo.spanX;
				minY = appInfo.spanY;
			}

			int[] resultSpan = new int[2];
			targetCell = currentScreen.findSpotWithMode(
					(int) dragPosition[0], (int) dragPosition[1],
					minX, minY, appInfo.spanX,
					appInfo.spanY,
					dragActor, targetCell, resultSpan,
					1);
			boolean success = (targetCell[0] >= 0) && (targetCell[1] >= 0);
			float finalOffsetX, finalOffsetY;
			if (success) {
				CellLayout.LayoutParams lp = dragActor.getCellInfo();
				if (lp == null) {
					lp = new CellLayout.LayoutParams();
					dragActor.setCellInfo(lp);
				}
				appInfo.cellX = targetCell[0];
				appInfo.cellY = targetCell[1];
				appInfo.isLockedToGrid = true;

				lp.cellX = lp.tmpCellX = targetCell[0];
				lp.cellY = lp.tmpCellY = targetCell[1];
				lp.spanX = appInfo.spanX;
				lp.spanY = appInfo.spanY;
				lp.dirty = true;
				
				// An isBack icon that found a new spot is attached to the current page with its
				// screen index updated.
				if (appInfo.isBack) {
					appInfo.isBack = false;
					appInfo.screen = currentScreen.currentScreen;
					dragActor.remove();
					dragActor.setVisible(false);
					currentScreen.attachActor(dragActor);
				}
			} else {
				CellLayout.LayoutParams lp = dragActor.getCellInfo();
				if (lp == null) {
					lp = new CellLayout.LayoutParams();
					dragActor.setCellInfo(lp);
				}
				targetCell[0] = lp.cellX;
				targetCell[1] = lp.cellY;
				currentScreen.markChildOccupied(dragActor);

				// With no spot found, an isBack icon is restored and saved, then snapped straight
				// back without the animation.
				if (appInfo.isBack) {
					appInfo.isBack = false;
					appInfo.restore();
					if(persistChanges) LauncherModel.saveOrUpdateApp(appInfo);
					((CellLayout) dragActor.getParent()).markChildOccupied(dragActor);
					((CellLayout) dragActor.getParent()).settleChildren();
					float[] actorPositions = ((CellLayout) dragActor.getParent())
							.getCellPosition(appInfo.cellX,
									appInfo.cellY, appInfo.spanX,
									appInfo.spanY);
					dragActor.setPosition(actorPositions[0],
							actorPositions[1]);
					dragActor.setVisible(true);
					clearDropPreview();
	        		return;
				}
			}

			finalOffsetX = dragItem.x - dragItem.offsetX;
			finalOffsetY = dragItem.y - dragItem.offsetY;
			final float[] cellPos = currentScreen.getCellPosition(
					appInfo.cellX, appInfo.cellY, appInfo.spanX,
					appInfo.spanY);

			final float offsetX = finalOffsetX;
			final float offsetY = finalOffsetY;

			final float targetX = cellPos[0];
			final float targetY = cellPos[1];

			final CellLayout.LayoutParams params = dragActor.getCellInfo();
			params.dirty = false;
			dragActor.setVisible(true);
			final CellLayout.CompletionAction action = new CellLayout.CompletionAction() {
				@Override
				protected void update(float percentage) {
					super.update(percentage);
					if (params != null) {
						params.boundsX = (int) ((targetX * percentage) + (offsetX * (1 - percentage)));
						params.boundsY = (int) ((targetY * percentage) + (offsetY * (1 - percentage)));
					}
					Group parent = dragActor.getParent();
					if (parent != null && parent instanceof CellLayout) {
						((CellLayout) parent).invalidate();
					}
				}

				@Override
				public void onComplete(boolean wasSpringing) {
					if (params != null) {
						params.dirty = true;
					}
					Group parent = dragActor.getParent();
					if (parent != null && parent instanceof CellLayout) {
						((CellLayout) parent).invalidate();
					}
				}
			};
			action.setDuration(0.15f);
			dragActor.addAction(action);
			// Saved after the animation starts. The action only moves bounds, so the cell written
			// above is what gets stored.
			if(persistChanges) LauncherModel.saveOrUpdateApp(appInfo);
			clearDropPreview();
		}
	}
	
	/**
	 * External sources go to dropIconOnScreen unless acceptDrop already consumed the drop. The
	 * drag's own icon slides back to the cell in its LayoutParams, and no save happens.
	 */
	public void finishDrop(DragItem dragItem) {
		if (dragItem.dragSource != this) {
			if (skipNextDrop) {
				clearDropPreview();
				skipNextDrop = false;
				return;
			}
			dropIconOnScreen(
					new int[]{(int) dragPosition[0], (int) dragPosition[1]}, dragItem.dragInfo, currentScreen, false, dragItem);
			return;
		}
		if (dropTask.isScheduled()) {
			suppressDrop = false;
			dropTask.cancel();
		}
		if (reorderTask.isScheduled()) {
			reorderTask.cancel();
		}
		Object dragInfo = dragItem.dragInfo;
		if (dragInfo instanceof AppIconWidget) {
			currentScreen = (CellLayout) getChild(currentPage);
			if (currentScreen == null) {
				clearDropPreview();
				return;
			}
			AppIconWidget dragActor = (AppIconWidget) dragInfo;
			AppIconWidget layoutView = dragItem.dragView;

			float dragLeft = dragItem.x;
			float dragBottom = dragItem.y - dragItem.offsetY;
			float dragTop = getHeight() - dragBottom
					- (layoutView.getHeight() / 2F);
			dragPosition[0] = dragLeft;
			dragPosition[1] = dragTop;
			AppInfo appInfo = dragActor.getAppInfo();
			// With the target set to -1,-1, the fallback branch below always runs.
			targetCell = new int[]{-1, -1};
			
			boolean success = (targetCell[0] >= 0) && (targetCell[1] >= 0);
			float finalOffsetX, finalOffsetY;
			if (!success) {
				CellLayout.LayoutParams lp = dragActor.getCellInfo();
				if (lp == null) {
					lp = new CellLayout.LayoutParams();
					dragActor.setCellInfo(lp);
				}
				targetCell[0] = lp.cellX;
				targetCell[1] = lp.cellY;
				currentScreen.markChildOccupied(dragActor);

				// An isBack icon is restored and snapped into place without animation, and nothing
				// is saved on this path.
				if (appInfo.isBack) {
					appInfo.isBack = false;
					appInfo.restore();
					((CellLayout) dragActor.getParent()).markChildOccupied(dragActor);
					((CellLayout) dragActor.getParent()).settleChildren();
					float[] actorPositions = ((CellLayout) dragActor.getParent())
							.getCellPosition(appInfo.cellX,
									appInfo.cellY, appInfo.spanX,
									appInfo.spanY);
					dragActor.setPosition(actorPositions[0],
							actorPositions[1]);
					dragActor.setVisible(true);
					clearDropPreview();
	        		return;
				}
			}

			finalOffsetX = dragItem.x - dragItem.offsetX;
			finalOffsetY = dragItem.y - dragItem.offsetY;
			final float[] cellPos = currentScreen.getCellPosition(
					appInfo.cellX, appInfo.cellY, appInfo.spanX,
					appInfo.spanY);

			final float offsetX = finalOffsetX;
			final float offsetY = finalOffsetY;

			final float targetX = cellPos[0];
			final float targetY = cellPos[1];

			final CellLayout.LayoutParams params = dragActor.getCellInfo();
			params.dirty = false;
			dragActor.setVisible(true);
			final CellLayout.CompletionAction action = new CellLayout.CompletionAction() {
				@Override
				protected void update(float percentage) {
					super.update(percentage);
					if (params != null) {
						params.boundsX = (int) ((targetX * percentage) + (offsetX * (1 - percentage)));
						params.boundsY = (int) ((targetY * percentage) + (offsetY * (1 - percentage)));
					}
					Group parent = dragActor.getParent();
					if (parent != null && parent instanceof CellLayout) {
						((CellLayout) parent).invalidate();
					}
				}

				@Override
				public void onComplete(boolean wasSpringing) {
					if (params != null) {
						params.dirty = true;
					}
					Group parent = dragActor.getParent();
					if (parent != null && parent instanceof CellLayout) {
						((CellLayout) parent).invalidate();
					}
				}
			};
			action.setDuration(0.15f);
			dragActor.addAction(action);
			clearDropPreview();
		}
	}
	
    /**
     * Selects which drawable primaryIcon shows.
     */
    public boolean isHomeScreen() {
    	return (this instanceof DrawerPanel);
    }
    
    /**
     * this must implement WidgetCallback at runtime, or the cast throws. It adds this view and
     * both drop-target images to the controller's targets.
     */
    public void registerDragSources() {
    	Launcher.getInstance().getWorkspace().getDragController().setWidgetCallback((WidgetCallback) this);
    	Launcher.getInstance().getWorkspace().getDragController().addDropTarget((DragAndDropTarget) this);
    	Launcher.getInstance().getWorkspace().getDragController().addDropTarget(primaryIcon);
    	Launcher.getInstance().getWorkspace().getDragController().addDropTarget(uninstallIcon);
	}
	
	public void unregisterDragSources() {
		Launcher.getInstance().getWorkspace().getDragController().removeDropTarget(this);
		Launcher.getInstance().getWorkspace().getDragController().removeDropTarget(primaryIcon);
		Launcher.getInstance().getWorkspace().getDragController().removeDropTarget(uninstallIcon);
	}
	
	/**
	 * Adds the button only when it has no parent, so repeated calls do not add it twice.
	 */
	public void showDeleteZone() {
		if (deleteScreenIcon.getParent() == null) {
			super.addActor(deleteScreenIcon);
		}
	}
	
	public void hideDeleteZone() {
		if (deleteScreenIcon.getParent() != null) {
			deleteScreenIcon.remove();
		}
	}
	
	/**
	 * Removes and clears the pinned preview actor if there is one, then ends both hovers and their
	 * highlights.
	 */
	public void clearDropPreview() {
		if(pinnedActor != null) {
			pinnedActor.remove();
			pinnedActor.clear();
			pinnedActor = null;
		}
		cancelPrimaryHover();
		cancelSecondaryHover();
	}
	
	/**
	 * Drops what a drag may have left pending here: the page-turn and reorder timers, both hovers
	 * and the pinned preview.
	 */
	public void resetDragState() {
		if (dropTask.isScheduled()) {
			suppressDrop = false;
			dropTask.cancel();
		}
		if (reorderTask.isScheduled()) {
			reorderTask.cancel();
		}
		clearDropPreview();
	}
	
	public void setDragEnabled(boolean enabled) {
		dragEnabled = enabled;
	}
	
	/**
	 * Allows one more merge and one more folder add, just as a long press does.
	 */
	public void armSwap() {
		swapReady = true;
        swapArmed = true;
	}
	
	/**
	 * Shows the candidate and marks its cells occupied in its grid again. A null candidate only
	 * ends the hovers.
	 */
	public void restoreIcon(AppIconWidget candidate) {
        if(candidate != null) {
			CellLayout child = ((CellLayout) candidate.getParent());
	    	candidate.setVisible(true);
	    	if(child != null) {
		    	child.markChildOccupied(candidate);
	    	}
        }
        cancelPrimaryHover();
        cancelSecondaryHover();
	}

	/**
	 * Removes every icon on every page whose package is listed, and also removes matching apps
	 * from folders. The HashSet gives constant-time lookups.
	 */
	public void removePackages(List<String> packages) {
		HashSet<String> packageSet = new HashSet<String>();
		packageSet.addAll(packages);
		
		int childCount = getChildCount();
		for (int i=0; i<childCount; i++) {
			CellLayout workspace = ((CellLayout)getChild(i));
			// Iterates over a copy of the child array because icons are removed inside the loop.
			for (Actor widget : workspace.getChildren().toArray()) {
				if (widget instanceof FolderIcon) {
					FolderIcon folderIcon = (FolderIcon) widget;
					ArrayList<AppInfo> removableApps = new ArrayList<AppInfo>();
					// Folders are pruned only when both their view and their app list exist.
					if(folderIcon.folderView != null && folderIcon.apps != null) {
						for (AppInfo info : folderIcon.apps) {
							if (packageSet.contains(info.packageName)) {
								removableApps.add(info);
							}
						}
						folderIcon.removeApps(removableApps);
					}
				}
				else {
					// Every child that is not a folder is cast to AppIconWidget. Matching icons
					// are removed, cleared and evicted from the icon cache.
					AppIconWidget iconWidget = (AppIconWidget) widget;
					if (iconWidget.getAppInfo() != null && packageSet.contains(
							iconWidget.getAppInfo().packageName)) {
						iconWidget.remove();
						iconWidget.clear();
						IconCache.getInstance().evictAppIcon(iconWidget.getAppInfo());
					}
				}
			}
		}
	}
	
	/**
	 * Fires after hoverDelay for a merge hover (state 1). It cancels any pending reorder so icons
	 * do not shift under the merge target, then flags the pending icon.
	 */
	public class PrimaryHoverTask extends Timer.Task {
		AppIconWidget pendingIcon;
		
		public void setPendingIcon(AppIconWidget pendingIcon) {
			this.pendingIcon = pendingIcon;
		}
		
		/**
		 * Besides stopping the timer, it unflags the pending icon and drops it from
		 * primaryHovered, so a cancel always removes the highlight it set.
		 */
		@Override
		public synchronized void cancel() {
			super.cancel();
			if (pendingIcon != null) {
				pendingIcon.isFolder = false;
				if(primaryHovered.contains(pendingIcon)) primaryHovered.remove(pendingIcon);
				pendingIcon = null;
			}
		}
		
		@Override
		public void run() {
			if(reorderTask.isScheduled()) {
				reorderTask.cancel();
			}
			if(pendingIcon != null) {
				pendingIcon.isFolder = true;
			}
		}
	}

	/**
	 * Folder-hover twin of PrimaryHoverTask (state 2). It also stops a pending reorder before
	 * flagging the pending icon.
	 */
	public class SecondaryHoverTask extends Timer.Task {
		AppIconWidget pendingIcon;
		
		public void setPendingIcon(AppIconWidget pendingIcon) {
			this.pendingIcon = pendingIcon;
		}
		
		@Override
		public synchronized void cancel() {
			super.cancel();
			if (pendingIcon != null) {
				pendingIcon.isFolder = false;
				if(secondaryHovered.contains(pendingIcon)) secondaryHovered.remove(pendingIcon);
				pendingIcon = null;
			}
		}
		
		@Override
		public void run() {
			if(reorderTask.isScheduled()) {
				reorderTask.cancel();
			}
			if(pendingIcon != null) {
				pendingIcon.isFolder = true;
			}
		}
	}
	
	/**
	 * Runs reorderDelay seconds after onDragOver found that icons would have to move. It shoves
	 * them into place and enters state 3 on success.
	 */
	public class ReorderTask extends Timer.Task {
		AppIconWidget targetIcon;
		AppIconWidget draggedIcon;
		float[] dragPos;
		int origSpanX;
		int origSpanY;
		int spanX;
		int spanY;

		/**
		 * targetIcon receives the dragged actor passed to findSpotWithMode, and draggedIcon
		 * receives the drag view. p is the shared dragPosition array, so it always holds the
		 * latest move.
		 */
		public void setReorderParams(float[] p, int origSpanXX, int origSpanYY,
				int spanXX, int spanYY, AppIconWidget dragView,
				AppIconWidget dragIcon) {
			dragPos = p;
			origSpanX = origSpanXX;
			origSpanY = origSpanYY;
			spanX = spanXX;
			spanY = spanYY;
			targetIcon = dragIcon;
			draggedIcon = dragView;
		}

		/**
		 * Recomputes the nearest cell from the latest position and records it as the last
		 * reordered cell. It then asks the grid to rearrange around it.
		 */
		@Override
		public void run() {
			int[] resultSpan = new int[2];
			targetCell = computeDropCell((int) dragPosition[0],
					(int) dragPosition[1], spanX, spanY,
					currentScreen, targetCell);
			lastCellX = targetCell[0];
			lastCellY = targetCell[1];
			
			targetCell = currentScreen.findSpotWithMode(
					(int) dragPosition[0], (int) dragPosition[1],
					origSpanX, origSpanY, spanX,
					spanY, targetIcon, targetCell,
					resultSpan, 0);
			// Success enters state 3, which still allows later reorders and page turns. Failure
			// settles every icon back.
			boolean success = targetCell[0] >= 0 && targetCell[1] >= 0;
			if (success) {
				setDropState(3);
			} else {
				currentScreen.settleChildren();
			}
		}
	}
	
	/**
	 * Turns to a neighbouring page after the drag has rested at an edge for hoverDelay. Drops are
	 * then blocked until hoverDelay later.
	 */
	public class DropTask extends Timer.Task {
		AppInfo info;
		int targetScreen;
		
		public void setDropParams(AppInfo info, int targetScreen) {
			this.info = info;
			this.targetScreen = targetScreen;
		}
		
		@Override
		public void run() {
			suppressDrop = true;
			// A fresh drag records the cell it hovered last. An isBack icon keeps its fields.
			// backup() is then called before screen is changed to the target page.
			if (!info.isBack) {
				info.cellX = targetCell[0];
				info.cellY = targetCell[1];
			}
			info.backup();
			info.screen = targetScreen;
			animateToPage(targetScreen);
			
			// Re-enables merges and drag handling hoverDelay seconds after the turn begins, for
			// example 0.08 s.
			Timer.schedule(new Timer.Task() {
				@Override
				public void run() {
					suppressDrop = false;
				}
			}, hoverDelay);
		}
	}
	
	@Override
	public void layout() {
		super.layout();
		
		// The drop-target strip is 20% of the width tall and runs along the top. For example, a
		// width of 1080 gives a 216 px strip with two 540 px halves and a delete button at x 432.
		float actualIconSize = getWidth() * (0.20f);
		primaryIcon.setBounds(0, getHeight()-actualIconSize, getWidth() / 2,
				actualIconSize);
		uninstallIcon.setBounds(getWidth() / 2, getHeight()-actualIconSize, getWidth() / 2,
				actualIconSize);
		
		deleteScreenIcon.setBounds((getWidth() - actualIconSize) / 2,
				getHeight()-actualIconSize,
				actualIconSize, actualIconSize);
	}

    // 0: idle, 1: hovering over a merge target, 2: hovering over a folder, 3: reordered
    void setDropState(int state) {
        // Setting the current state again does nothing. State 0 ends both hovers and forgets the
        // last cell but leaves a pending reorder. States 1 and 2 cancel the reorder and the other
        // hover. State 3 ends both hovers.
        if (state != dropState) {
            if (state == 0) {
            	setDragCancelReorder(false);
            	cancelPrimaryHover();
            	cancelSecondaryHover();
            }
            else if (state == 2) {
            	setDragCancelReorder(true);
            	cancelPrimaryHover();
            }
            else if(state == 1) {
            	cancelSecondaryHover();
            	setDragCancelReorder(true);
            }
            else if(state == 3) {
            	cancelSecondaryHover();
            	cancelPrimaryHover();
            }
            dropState = state;
        }
    }
	
}
