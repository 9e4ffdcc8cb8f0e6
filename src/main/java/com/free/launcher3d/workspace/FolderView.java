/*
 * Shows a folder's app icons in a vertically scrolling grid centred on a full-screen group, and
 * lets the user open, reorder or drag them out. One gesture listener routes input: pans go to the
 * drag controller while a drag is active and to the scroll pane otherwise, a long press on an icon
 * starts a drag, and a tap opens an icon or closes the panel. While dragging, onDragOver maps the
 * pointer to a cell and, after a short delay, ReorderTask shifts icons toward the hole kept in
 * dragStartCell. Leaving the extended folder area hands the drag to the workspace, and a failed
 * drop puts the icon back into the hole. resizeGrid and relayoutItems rebuild the grid after each
 * change and store changed cells through LauncherModel.
 */
package com.free.launcher3d.workspace;

import android.util.Log;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.SnapshotArray;
import com.badlogic.gdx.utils.Timer;
import com.free.launcher3d.LayoutMetrics;
import com.free.launcher3d.Launcher;
import com.free.launcher3d.LauncherModel;
import com.free.launcher3d.bean.AppInfo;
import com.free.launcher3d.dialog.FolderEditNameDialog;
import com.free.launcher3d.drag.DragAndDropTarget;
import com.free.launcher3d.drag.DragController;
import com.free.launcher3d.drag.DragSource;
import com.free.launcher3d.utils.IconCache;
import com.free.launcher3d.utils.StageGestureListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as drag listener, drag source, drop target and widget callback on the workspace's single
 * DragController; it is added as a listener in the constructor and removed again in clear().
 */
public class FolderView extends WidgetGroup implements DragController.DragListener, DragSource, DragAndDropTarget,WidgetCallback {

	public boolean acceptsDrops = true;//默认可以接受拖放实例

	/**
	 * Static scratch vector, so it is shared by every FolderView; only onDragOver uses it.
	 */
	static Vector2 tempVector = new Vector2();

	private AppInfo draggedInfo;

	public AppIconWidget draggedIcon;

	protected AppIconWidget placeholder;

	final Vector2 tempPoint = new Vector2();// 临时坐标点
	final Vector2 tempOrigin = new Vector2();// 临时原点坐标

	/**
	 * onTouchDown resets this to 0 and the first pan sets it to 1; while it is 1, onLongPress and
	 * onTap ignore the gesture.
	 */
	protected int dragState = 0; // 手势状态（0=空闲，1=滑动中）
	private int[] dragStartCell = new int[2];// 拖拽起始的cell
	private       boolean                   dragging       = false;          // 是否正在拖拽文件夹内的图标
	private       boolean                   dropPending    = false;
	/**
	 * Row-major list of grid icons that getItems rebuilds only when itemsDirty is set.
	 */
	private       SnapshotArray<Actor>      cachedItems    = new SnapshotArray<Actor>();
	/**
	 * Must be set whenever the grid's children change, or getItems keeps returning the stale
	 * cached list.
	 */
	boolean itemsDirty     = false;
	/**
	 * Set by a long press and cleared on touch up, so the tap that ends a long press does not also
	 * open the icon.
	 */
	boolean pressed        = false;
	private int[] lastCell  = new int[2];      // 记录上次拖拽进入区域的cell坐标
	/**
	 * Cell that findFreeCellNear returns for the current drag position; ReorderTask shifts icons
	 * toward it.
	 */
	private int[] hoverCell = new int[2];
	private int idleState   = 0;
	private int activeState = 1;
	private int hoverState  = idleState;
	/**
	 * Centre of the dragged icon in scrollPane coordinates, before the scroll offset is added.
	 */
	final     float[]             localPos      = new float[2];

	/**
	 * Latched to true by isOutsideFolder; startDrag and resetState clear it.
	 */
	boolean outOfBounds   = false;
	float scrollOffset = 0f;

	float scrollStep = 0.0f;
	// 拖拽图标离开mGridView图标的扩展矩形范围，如果mGridView不包含图标的扩展矩形则判定这个的图标拖出了文件夹
	Rectangle dragBounds = new Rectangle();
	/**
	 * Copy of dragBounds that the contains test runs on; drawBackground draws the folder
	 * background over dragBounds itself.
	 */
	Rectangle folderBounds = new Rectangle();
	
	/**
	 * Seconds the pointer must rest on a new cell before icons shift; every change of cell
	 * restarts this wait.
	 */
	float reorderDelay = 0.25f;
	/**
	 * One reusable task; it is cancelled before each reschedule so that at most one reorder is
	 * pending.
	 */
	private final ReorderTask reorderTask   = new ReorderTask();

	FolderIcon folder;
	StageGestureListener gestureListener;
	FolderGrid cellGrid;//显示应用图标的grid
	PageLayer scrollPane;
	
	Image nameButton;
	// 延迟执行的图标重排任务
	public class ReorderTask extends Timer.Task {
		 

		@Override
		public void run() {
			// dragStartCell is passed as "in" and updated in place, so after every reorder it
			// names the current hole. onDrop relies on that to put the icon back into the
			// free cell rather than its first position.
			shiftItems(dragStartCell, hoverCell);
 
		}
	}
	/**
	 * Builds the gesture routing, wraps the grid in a vertical PageLayer and centres it at 80% of
	 * screen width and three rows high, e.g. with a 1080 px screen gw = 864 and the pane starts at
	 * x = 108.
	 */
	public FolderView(FolderIcon folder) {
		this.folder = folder;

		Launcher.getInstance().getWorkspace().getDragController().addDragListener((DragController.DragListener) this);


		gestureListener = new StageGestureListener() {
			@Override
			public void onPan(InputEvent event, float x, float y, float deltaX, float deltaY) {
				// While an icon is being dragged, pans move the dragged icon rather than scroll;
				// deltaX is negated on the way to the controller.
				if (Launcher.getInstance().getWorkspace().getDragController().isDragging()) {
					// 正在拖拽图标时,把滑动手势交给拖拽控制器处理
					Launcher.getInstance().getWorkspace().getDragController().pan(event, x, y, -deltaX, deltaY);
					return;
				} else {
					if (dragState != 1) {
						dragState = 1;

					}
				}
				if (dragState == 1) {
					// Deltas go through stageToLocalOffset so the pane's position is taken out,
					// while the touch point itself goes through a plain point conversion.
					stageToLocalOffset(scrollPane, tempPoint.set(deltaX, deltaY));
					float adx = tempPoint.x;
					float ady = tempPoint.y;
					scrollPane.stageToLocalCoordinates(tempPoint.set(x, y));

					scrollPane.pan(event, tempPoint.x, tempPoint.y, adx, ady);
				}

			}

			@Override
			public void onFling(InputEvent event, float x, float y, int pointer) {
				if (Launcher.getInstance().getWorkspace().getDragController().isDragging()) {
					return;
				}
				if  (dragState == 1) {
					//拖动状态下才处理动量事件
					stageToLocalOffset(scrollPane, tempPoint.set(x, y));

					// x and y are converted as a direction vector, like the pan deltas, not as a
					// position.
					scrollPane.fling(event, tempPoint.x, tempPoint.y, pointer);
				}
			}

			@Override
			public void onTouchDown(InputEvent event, float x, float y, int pointer, int button) {
				// Each new touch starts in state 0, so until the gesture pans it can still become
				// a long press or a tap.
				scrollPane.stageToLocalCoordinates(tempPoint.set(event.getStageX(), event.getStageY()));

				scrollPane.touchDown(event, tempPoint.x, tempPoint.y, pointer, button);
				dragState = 0;
			}

			@Override
			public boolean onLongPress(Actor actor, float x, float y) {
				// 文件夹内图标进入拖动过程
				if (dragState == 1) {
					return true;
				}
				pressed = true;

				scrollPane.stageToLocalCoordinates(tempPoint.set(x, y));
				float ax = tempPoint.x;
				float ay = tempPoint.y;
				// The incoming actor is replaced by a hit test in pane coordinates; only an
				// AppIconWidget starts a drag, and both branches return false.
				actor = scrollPane.hit(ax, ay, true);
				if (actor != null && actor instanceof AppIconWidget) {

					startDrag(actor, x, y);
					return false;
				}

				return false;
			}

			@Override
			public void onTouchUp(InputEvent event, float x, float y, int pointer, int button) {

				pressed = false;
				// During a drag the release goes to the drag controller, which ends the drag;
				// otherwise the pane gets it in its own coordinates.
				if (Launcher.getInstance().getWorkspace().getDragController().isDragging()) {
					dragState = 0;
					Launcher.getInstance().getWorkspace().getDragController().touchUp(event, x, y, pointer, button);
				} else {

					scrollPane.stageToLocalCoordinates(tempPoint.set(event.getStageX(), event.getStageY()));
					scrollPane.touchUp(event, tempPoint.x, tempPoint.y, pointer, button);
				}
			}

			@Override
			public void onTap(InputEvent event, float x, float y, int count, int button) {
				if(dragState == 1)return;
				if (pressed) return;
				scrollPane.stageToLocalCoordinates(tempPoint.set(x, y));
				float ax = tempPoint.x;
				float ay = tempPoint.y;
				Actor actor = scrollPane.hit(ax, ay, true);

				if (actor != null && actor instanceof AppIconWidget) {
					// 点击到图标
					((AppIconWidget) actor).onClick();
				} else if (acceptsDrops){
					// With drops enabled, a tap on a grid child that is not an icon opens the
					// folder overlay; a tap anywhere else closes the top panel.
					if (cellGrid.hitChild(ax, ay, true)!=null){//点击到folderGrid
						Launcher.getInstance().getWorkspace().addFolderOverlay(FolderView.this);
					}else{
						Launcher.getInstance().getWorkspace().closeTopPanel();
					}
				}
				else {
					Launcher.getInstance().getWorkspace().closeTopPanel();
				}

			}

			@Override
			public boolean handle(Event e) {
				return super.handle(e);
			}
		};
		addListener(gestureListener);
		cellGrid = new FolderGrid();
		//使用pane滚动gridwidgetgroup
		scrollPane = new PageLayer(true, cellGrid);
		scrollPane.getStyle().vScrollKnob = IconCache.getInstance().loadPathDrawable("gl_scroll_indicator.9.png");
		scrollPane.setTransform(true);

		scrollPane.setScrollingDisabled(true, false);
		scrollPane.setFlickScroll(true);
		scrollPane.setOverscroll(false, true);


		addActor(scrollPane);

		// This group covers the whole screen, so touches outside the grid still reach
		// gestureListener; that is how a tap outside closes the panel.
		setBounds(0, 0, LayoutMetrics.screenWidth, LayoutMetrics.screenHeight);

		float gw = LayoutMetrics.screenWidth * 0.8f;
		float gh = LayoutMetrics.previewRowHeight * 3;
		scrollPane.setBounds((LayoutMetrics.screenWidth - gw) / 2, (LayoutMetrics.screenHeight - gh) / 2, gw, gh);

		cellGrid.setBounds(0, 0, gw, gh);



		// Argument order matches resizeGrid: zero items, layoutVersion columns, one row.
		cellGrid.setLayoutBounds(0, LayoutMetrics.layoutVersion, 1);
	}

	/**
	 * The start cell is recorded before the icon leaves the grid and folder.apps. If the drop
	 * fails, onDrop adds both back.
	 */
	private void startDrag(Actor actor, float x, float y) {
		outOfBounds = false;
		// While addIconHidden is set, drawBackground draws the edit background around the folder.
		cellGrid.addIconHidden = true;
		// Makes this view a drop target before the controller starts the drag, so the drop can
		// return here.
		registerListeners();

		// actor's actually AppIconWidget
		draggedIcon = (AppIconWidget) actor;
		draggedInfo = draggedIcon.getAppInfo();

		dragStartCell[0] = draggedInfo.cellX;
		dragStartCell[1] = draggedInfo.cellY;

		draggedIcon.remove();
		folder.apps.remove(draggedInfo);
		// The icon has left the grid, so the cached item list must be rebuilt.
		itemsDirty = true;
		dragging = true;
		dropPending = false;
		Launcher.getInstance().getWorkspace().getDragController().startDrag(draggedIcon, this, draggedInfo, 0, x, y);
	}



	// 把舞台坐标系下的偏移量转换为actor本地坐标系下的偏移量
	private void stageToLocalOffset(Actor actor, Vector2 coords) {

		// Converts coords and then subtracts the converted stage origin, which leaves only the
		// offset. Example: pane at stage (100, 200) with no scale or rotation turns stage delta
		// (5, -3) into local point (-95, -203); subtracting the origin (-100, -200) gives (5, -3).
		actor.stageToLocalCoordinates(coords);

		coords.sub(actor.stageToLocalCoordinates(tempOrigin.set(0, 0)));


	}



	/**
	 * Rebuilds the grid from items in their given order: it clears the grid, gives each icon the
	 * cell findLastFreeCell returns, and writes to the database only icons whose cell changed.
	 * Callers read the list before the grid is cleared.
	 */
	private void relayoutItems(SnapshotArray<Actor> items) {
		int[] fp = new int[2];
		if (items == null) {
			items = getItems();
		}
		// 重新修改mGridView里每个图标的位置,并把这个位置同时保存到数据库中
		cellGrid.clearChildren();
		for (int i = 0; i < items.size; i++) {
			AppIconWidget icon = (AppIconWidget) items.get(i);
			cellGrid.findLastFreeCell(fp, 1, 1);
			AppInfo info = icon.getAppInfo();
			if (info.cellX != fp[0] || info.cellY != fp[1]) {
				info.cellX = fp[0];
				info.cellY = fp[1];
				LauncherModel.saveOrUpdateApp(info);
			}
			cellGrid.addIcon(icon, -1, info.id, true);
		}
	}


	/**
	 * Tests an area wider than the pane by 4% of a row height on each side and taller by half a
	 * row at top and bottom. With a 200 px row that is 8 px extra left and right and 100 px extra
	 * above and below. A point outside it returns true and also sets outOfBounds.
	 */
	private boolean isOutsideFolder(float x, float y) {

		dragBounds.set(scrollPane.getX() - LayoutMetrics.previewRowHeight * 0.04f, scrollPane.getY() - LayoutMetrics.previewRowHeight / 2, scrollPane.getWidth() + LayoutMetrics.previewRowHeight * 0.04f * 2, scrollPane.getHeight() + LayoutMetrics.previewRowHeight);
		folderBounds.set(dragBounds);
		Log.d("toWorkspace", "X=" + x + ",Y=" + y+"Rect="+dragBounds.toString());
		if (!folderBounds.contains(x, y)) {
			outOfBounds = true;

			return true;
			
		} else {
			return false;
		}
	}



	/**
	 * Scrolls by 20 units for each drag event while y lies within half a row of the pane's bottom
	 * or top edge and the pane is not already at that end. Example: pane y = 500 and row 200 make
	 * y in (400, 600) scroll down. The speed therefore follows the rate of drag events.
	 */
	private boolean autoScrollIfAtEdge(float x, float y, float w, float h) {
		
		if (!scrollPane.isBottomEdge()&&y>scrollPane.getY()-LayoutMetrics.previewRowHeight /2&&y<scrollPane.getY()+LayoutMetrics.previewRowHeight /2) {
			// 拖到下边缘附近
			scrollPane.setScrollY(scrollPane.getScrollY() + 20);
			return true;
		} else if (!scrollPane.isTopEdge()&&y>scrollPane.getY()+scrollPane.getHeight() -LayoutMetrics.previewRowHeight /2&&y<scrollPane.getY()+scrollPane.getHeight() +LayoutMetrics.previewRowHeight /2) {
			// 拖到上边缘附近
			scrollPane.setScrollY(scrollPane.getScrollY() - 20);
			return true;
		}
		return false;
	}

	private void expandGrid(int childCount) {
		resizeGrid(childCount);
	}

	/**
	 * Moves icons one cell toward the hole at in until the hole reaches out, updating in as it
	 * goes. Example with 4 columns, hole (1,0) and target (2,1): cells (2,0), (3,0), (0,1), (1,1)
	 * and (2,1) are visited in that order. Each child that animateChildToCell moves leaves its
	 * cell as the new hole.
	 */
	private void shiftItems(int[] in, int[] out) {

		// isBefore(out, in) is true when out comes later than in in row-major order, so icons
		// between them slide back by one cell.
		if (isBefore(out, in)) {
			int y = in[1];
			int startX = in[0];
			int dx = 0;
			// When the hole is in the last column, scanning begins at column 0 of the next row.
			int sgn = (in[0] >= cellGrid.getCountX() - 1) ? 1 : 0;
			y = y + sgn;
			float duration = 30;
			while (y <= out[1]) {
				int x = (y == in[1]) ? startX + 1 : 0;
				int endX = (y < out[1]) ? cellGrid.getCountX() - 1 : out[0];

				while (x <= endX) {

					AppIconWidget child = cellGrid.getChildAtCell(x, y);

					if (cellGrid.animateChildToCell(child, in[0], in[1], 0, dx, true, true)) {
						in[0] = x;
						in[1] = y;
						// dx is an int, so the staggered delays are truncated: 0, 30, 57, 81, 102,
						// and so on, as each step shrinks by 10%.
						dx += duration;
						duration *= 0.9;
					}

					x++;
				}
				y++;
			}
		} else {

			int y = in[1];
			int startX = in[0];
			int dx = 0;
			// When the hole is in column 0, the scan starts at the last column of the previous
			// row, because x begins at getCountX() and cells are read at x - 1.
			int sgn = (in[0]==0) ? 1 : 0;
			y = y - sgn;
			float duration = 30;
			while (y >= out[1]) {
				int x = (y == in[1]) ? startX : cellGrid.getCountX();
				int endX = (y > out[1]) ? 0 : out[0];
				while (x - 1 >= endX) {
					AppIconWidget child = cellGrid.getChildAtCell(x - 1, y);

					if (cellGrid.animateChildToCell(child, in[0], in[1], 0, dx, true, true)) {
						in[0] = x - 1;
						in[1] = y;
						dx += duration;
						duration *= 0.9;
					}
					x--;
				}
				y--;
			}
		}
		
	}


	/**
	 * Column count stays at layoutVersion; rows = ceil(newSize / columns), e.g. 7 items in 4
	 * columns gives 2 rows and 0 items gives 0 rows. The items are read before the bounds change
	 * and are then laid out again.
	 */
	private void resizeGrid(int newSize) {
		SnapshotArray<Actor> items = getItems();

		int hCount = LayoutMetrics.layoutVersion;

		int vCount = (int) Math.ceil((float) newSize / LayoutMetrics.layoutVersion);
		cellGrid.setLayoutBounds(newSize, hCount, vCount);

		// update because resize
		relayoutItems(items);
	}



	private void clearDragState() {

	}

	/**
	 * Stores every icon's current AppInfo, whether or not its cell changed.
	 */
	private void saveItemPositions() {
		SnapshotArray<Actor> items = getItems();
		for (int i = 0; i < items.size; i++) {
			AppInfo info = ((AppIconWidget) items.get(i)).getAppInfo();
			LauncherModel.saveOrUpdateApp(info);
		}
	}



	@Override
	public void onDragStart(DragSource item, Object object, int descriptionResId) {

	}

	/**
	 * Keeps the stored cell only if it is empty and inside the grid; otherwise it looks for a free
	 * cell and adds nothing when there is none. The callback null-checks folder because clear()
	 * sets it to null.
	 */
	protected boolean addItem(AppInfo appInfo) {
		if (cellGrid.getChildAtCell(appInfo.cellX, appInfo.cellY) != null
				|| appInfo.cellX < 0 || appInfo.cellY < 0 || appInfo.cellX >= cellGrid.getCountX() || appInfo.cellY >= cellGrid.getCountY()) {
			if (!findFreeCell(appInfo)) {
				return false;
			}
		}

		AppIconWidget icon =new AppIconWidget();
		icon.bindWithCallback(appInfo, new Runnable() {
				@Override
				public void run() {
					if (folder != null) {
						folder.dirty = true;
					}

				}
			});

		cellGrid.addIcon(icon, 0, appInfo.id, true);

		return true;
	}



	/**
	 * When the grid is full, it grows by one slot and searches again before adding.
	 */
	public void addApp(AppInfo appInfo) {
		itemsDirty = true;
		if (!findFreeCell(appInfo)) {
			expandGrid(getItemCount() + 1);
			findFreeCell(appInfo);
		}
		addItem(appInfo);


		// save in DB
		LauncherModel.saveOrUpdateApp(appInfo);
		cellGrid.clearDirtyFlags();
	}



	@Override
	public void onDragEnd() {
	}

	/**
	 * Height is capped at four rows. The vertical centring also leaves room for the name button
	 * (abHeight) plus 30% of it; e.g. a 200 px row and 5 rows give gh = 800 and y = (H - 878) / 2.
	 * layoutEditButton reads these bounds, so it has to run afterwards.
	 */
	public void setRowCount(int rows) {
		float abHeight = LayoutMetrics.previewRowHeight * 0.3f;
		float gw = LayoutMetrics.screenWidth * 0.8f;
		float gh = Math.min(LayoutMetrics.previewRowHeight * rows, LayoutMetrics.previewRowHeight * 4);//超过四行就不再修改高度，保证文件夹不超过屏幕上下边沿
		scrollPane.setBounds((LayoutMetrics.screenWidth - gw) / 2, (LayoutMetrics.screenHeight - gh - abHeight - abHeight * 0.3f) / 2, gw, gh);
	}

	// 显示文件夹阴影背景
	public void drawBackground(Batch batch) {
		// Evaluates as (addIconHidden && scrollPane != null) || dragging. dragBounds is filled
		// only by isOutsideFolder, so the background follows the latest extended area.
		if (cellGrid.addIconHidden&&scrollPane != null || Launcher.getInstance().getWorkspace().getDragController().isDragging()) {

			Drawable folderBackgroundPatch = IconCache.getInstance().loadTextureDrawable(
				"gl_folder_edit_bg.9.png", 41, 41, 41, 41);
			if (folderBackgroundPatch != null)
				folderBackgroundPatch.draw(batch, dragBounds.getX(), dragBounds.getY(), dragBounds.getWidth(), dragBounds.getHeight());
		}
	}


	@Override
	public void fillDropBounds(Rectangle bounds) {
		// The whole screen-sized view is the drop area; whether the pointer has left the folder is
		// decided in onDragOver instead.
		bounds.set(0, 0, getWidth(), getHeight());
	}

	@Override
	public void onDragEnter(DragItem dragItem) {

	}

	@Override
	public void onDragOver(DragItem dragItem) {

		AppIconWidget icon = dragItem.dragView;
		int scrollY = (int) scrollPane.getScrollY();
		// Flips dragItem.y minus its offset against this view's height and moves it to the icon's
		// vertical centre; x is taken from the icon's own centre.
		float centerY = dragItem.y - dragItem.offsetY;
		centerY = getHeight() - centerY - icon.getHeight() / 2;

		float localX = icon.getX() + icon.getWidth() / 2;
		float localY = centerY;
		scrollPane.stageToLocalCoordinates(tempVector.set(localX, localY));
		localPos[0] = tempVector.x;
		localPos[1] = tempVector.y;

		// Edge scrolling takes priority and cancels a pending reorder, because the cell under the
		// pointer changes while the pane moves.
		if (autoScrollIfAtEdge(dragItem.x + dragItem.offsetX, dragItem.y + dragItem.offsetY, icon.getWidth(), icon.getHeight())) {
			if (reorderTask.isScheduled()) {
				reorderTask.cancel();
			}

			return;
		}

		// 此刻图标拖出了mGridView, 在mGridView之外拖动，不应该处理图标重排
		if (isOutsideFolder(dragItem.x, dragItem.y)) {
			if (reorderTask.isScheduled()) {
				reorderTask.cancel();
			}
			// Leaving the folder turns off edit mode, hides the grid and name button and stops
			// this view acting as a drop target; resetState shows them again.
			DragWorkspace.sEditMode = false;
			unregisterListeners();
			cellGrid.setVisible(false);
			if (nameButton != null) {
				nameButton.setVisible(false);
			}
			// The workspace takes over the drag as a drop target, armed for one merge and one
			// folder drop.
			DragWorkspace workspace = Launcher.getInstance().getWorkspace().getWorkspace();
			workspace.registerDragSources();
			workspace.armSwap();
			cellGrid.addIconHidden = false;
			return;
		}

		// scrollY is added so the cell is looked up in grid-content coordinates rather than in the
		// visible window.
		hoverCell = cellGrid.findFreeCellNear((int) localPos[0], (int) localPos[1] + scrollY, 1, 1, hoverCell);

		// A cell that has not changed leaves the pending task alone; a new cell restarts the
		// delay, so icons shift only after the pointer stays on one cell.
		if (hoverCell[0] == lastCell[0] && hoverCell[1] == lastCell[1]) {
			hoverState = idleState;
		} else {
			// cancel previous change to update
			if (reorderTask.isScheduled()) {
				reorderTask.cancel();
			}
			Timer.schedule(reorderTask, reorderDelay);
			// 记录本次拖拽区域，下次使用
			lastCell[0] = hoverCell[0];
			lastCell[1] = hoverCell[1];
			hoverState = activeState;
		}

	}

	@Override
	public void onDragExit(DragItem dragItem) {

	}

	@Override
	public boolean acceptDrop(DragItem dragItem) {
		return  true;
	}

	@Override
	public boolean isDropEnabled() {
		return true;
	}
	/**
	 *   拖拽拖拽结束的时候处理的逻辑
	 */
	@Override
	public void onDragStop(Actor draggedView, DragItem dragItem, boolean tentative, boolean success) {
		// On success the grid is rebuilt at its current size, which closes the gap the dragged
		// icon left. On failure onDrop restores the icon, and it must run before draggedInfo is
		// cleared below.
		if (success) {
			clearDragState();
			expandGrid(getItemCount());
		} else {
			DragWorkspace.sEditMode = true;
			onDrop(dragItem);
		}
		dragging = false;
		dropPending = false;
		draggedInfo = null;
		draggedIcon = null;
		// Positions are stored whatever the outcome, since reorders may have moved other icons.
		saveItemPositions();
	}
	protected boolean findFreeCell(AppInfo appInfo) {
		int[] cell = new int[2];

		// Free-cell search uses the app's own span, so the cell it writes back fits that span.
		if (cellGrid.findFreeCell(cell, appInfo.spanX, appInfo.spanY)) {
			appInfo.cellX = cell[0];
			appInfo.cellY = cell[1];
			return true;
		}

		return false;
	}
	@Override
	public void onDrop(DragItem dragItem) {
		// Cancelled first so that no reorder moves the hole after the icon has been put into it.
		if (reorderTask.isScheduled()) {
			reorderTask.cancel();
		}
		if (draggedInfo != null) {

			// put icon back in fixed position
			AppInfo appInfo = draggedInfo;
			// dragStartCell now names the current hole, not necessarily the cell where the drag
			// began.
			appInfo.cellX = dragStartCell[0];
			appInfo.cellY = dragStartCell[1];

			// put back to its old space
			cellGrid.addIcon(draggedIcon, -1, appInfo.id, true);
			itemsDirty = true;
			// resize
			expandGrid(getItemCount());

			folder.apps.add(appInfo);
			draggedIcon.setVisible(true);
		}
		// resetState clears draggedInfo, so a repeated onDrop does nothing more.
		resetState();
	}

	@Override
	public void onWidgetChanged(AppIconWidget widget) {

		// The widget is kept as placeholder and shown as a child until resetState removes it.
		placeholder = widget;
		addActor(widget);
	}


	/**
	 * The button is created once; later calls only swap its drawable. The click opens the rename
	 * dialog through runOnUiThread, since Android dialogs must be shown on the UI thread.
	 */
	public void setNameButton( TextureRegionDrawable icon) {
		if (nameButton==null){
			nameButton = new Image(icon);
			nameButton.addListener(new ClickListener(){
					@Override
					public void clicked(InputEvent inputEvent, float x, float y) {
						super.clicked(inputEvent, x, y);

						// 打开名称编辑对话框
						Launcher.getInstance().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									FolderEditNameDialog folderEditDialog = new FolderEditNameDialog(Launcher.getInstance());
									folderEditDialog.setFolder(folder);
									folderEditDialog.show();
								}
							});
					}
			});
			addActor(nameButton);
		}else{
			nameButton.setDrawable(icon);
		}
		layoutEditButton();
		
	}
	public void layoutEditButton() {
		if (nameButton == null||nameButton.getDrawable() == null)return;
			
				float abHeight = LayoutMetrics.previewRowHeight * 0.3f;
				// Width keeps the drawable's aspect ratio at abHeight, e.g. min size 120x40 with
				// abHeight 60 gives 180. The button is centred horizontally, 0.48 * abHeight above
				// the pane's top.
				float abWidth = nameButton.getDrawable().getMinWidth() / nameButton.getDrawable().getMinHeight() * abHeight;
				float buttonPadding =  0.48f;
				nameButton.setBounds((LayoutMetrics.screenWidth - abWidth) / 2, scrollPane.getY() + scrollPane.getHeight() + buttonPadding * abHeight, abWidth, abHeight);

	}


	public void runOnModel(Runnable r) {
		folder.animateClose(r);
	}


	/**
	 * Icons are matched by packageName and className, both non-null on each side. They are
	 * collected first and removed afterwards so the child list is not changed during the scan.
	 * Each is deleted from the database, its actions and listeners are cleared, and the grid is
	 * rebuilt.
	 */
	public void removeApps( List<AppInfo> apps) {
		List<Actor> removeList = new ArrayList<Actor>();

		for (int i = 0; i < cellGrid.getChildren().size; i++) {
			Actor actor = cellGrid.getChildren().get(i);
			if (actor instanceof AppIconWidget) {
				AppInfo appInfo = ((AppIconWidget) actor).getAppInfo();
				boolean found = false;
				if (appInfo != null) {
					for (AppInfo info : apps) {
						if (appInfo.packageName != null && appInfo.className != null && info.packageName != null && info.className != null &&
								appInfo.packageName.equals(info.packageName) && appInfo.className.equals(info.className)) {
							found = true;
							break;
						}
					}
				}

				if (found) {
					removeList.add(actor);
				}
			}
		}

		for (Actor actor : removeList) {
			actor.remove();
			if (actor instanceof AppIconWidget) {
				if ((((AppIconWidget) actor).getAppInfo() != null)) {
					LauncherModel.deleteApp(((AppIconWidget) actor).getAppInfo());
				}
			}
			actor.clear();
		}
		removeList.clear();
		itemsDirty = true;
		expandGrid(getItemCount());
		cellGrid.clearDirtyFlags();
	}


	/**
	 * True when first comes later than second in row-major order, e.g. (0,2) against (3,1) is
	 * true.
	 */
	boolean isBefore( int[] first,  int[] second) {
		return (first[1] > second[1] || (first[1] == second[1] && first[0] > second[0]));
	}

	@Override
	public void act(float delta) {
		super.act(delta);
	}


	public void placeApp( AppInfo appInfo) {
		itemsDirty = true;


		int size = cellGrid.getCountX() * cellGrid.getCountY();
		// Row-major slot count needed to hold the target cell; with 4 columns, cell (1,2) needs
		// 2*4 + 1 + 1 = 10, so a grid of 8 grows to 3 rows.
		int childCount = appInfo.cellY * cellGrid.getCountX() + appInfo.cellX + 1;
		if (childCount > size) {
			expandGrid(childCount);
		}

		if (cellGrid.getChildAtCell(appInfo.cellX, appInfo.cellY) == null && appInfo.cellX >= 0 && appInfo.cellY >= 0 && appInfo.cellX < cellGrid.getCountX() && appInfo.cellY < cellGrid.getCountY()) {
			// 如果当前位置没有图标，并且当前位置有效，就在指定的位置放置一个icon
			AppIconWidget icon = new AppIconWidget();
			icon.bindWithCallback(appInfo, new Runnable() {
					@Override
					public void run() {
						if (folder != null) {
							folder.dirty = true;
						}

					}
			});

			cellGrid.addIcon(icon, 0, appInfo.id, true);
			// save into DB
			LauncherModel.saveOrUpdateApp(appInfo);
			cellGrid.clearDirtyFlags();
		} else {
			// If no free cell is found, nothing is added or stored.
			if (findFreeCell(appInfo)) {
				addItem(appInfo);

				// save into DB
				LauncherModel.saveOrUpdateApp(appInfo);
				cellGrid.clearDirtyFlags();
			}
		}
	}
	
	public FolderIcon getFolder() {
		return folder;
	}
	
	public AppInfo getFolderInfo() {
		return folder.getAppInfo();
	}

	public void updateScroll() {
		if (scrollPane != null) {
			scrollPane.updateVisualScroll();
		}
	}

	public void resetScroll() {
		if (scrollPane != null) {
			scrollPane.resetScroll();
		}
	}

	public int getItemCount() {
		return cellGrid.getChildren().size;
	}

	public void resetState() {
		if (placeholder != null) {
			placeholder.remove();
			placeholder.clear();
			placeholder = null;
		}
		if (folder != null) {
			folder.dirty = true;
		}
		cellGrid.setVisible(true);
		if (nameButton!= null) {
			nameButton.setVisible(true);
		}
		hoverState = idleState;
		unregisterListeners();
		draggedInfo = null;
		draggedIcon = null;
		cellGrid.addIconHidden = false;
		outOfBounds = false;

	}
	
	/**
	 * Returns the shared cached array in row-major order, so callers must not hold it across grid
	 * changes.
	 */
	public SnapshotArray<Actor> getItems() {
		if (itemsDirty) {
			cachedItems.clear();
			for (int y = 0; y < cellGrid.getCountY(); y++) {
				for (int x = 0; x < cellGrid.getCountX(); x++) {
					AppIconWidget child = cellGrid.getChildAtCell(x, y);
					if (child != null) {cachedItems.add(child);}
				}
			}
			itemsDirty = false;
		}
		return cachedItems;
	}

	public boolean isPanning() {
		return gestureListener == null ? false : gestureListener.getGestureDetector().isPanning();
	}

	/**
	 * Updates only folder.apps and the grid size, with no icon added or removed here; a missing
	 * app is ignored.
	 */
	public void removeApp( AppInfo appInfo) {
		if (folder.apps.contains(appInfo))
		folder.apps.remove(appInfo);
		itemsDirty = true;
		expandGrid(getItemCount());
		resetState();
	}

	public void addAppToFolder( AppInfo appInfo) {
		if (!folder.apps.contains(appInfo))
		folder.apps.add(appInfo);
		itemsDirty = true;
		expandGrid(getItemCount());
		resetState();
	}

	@Override
	public void clear() {
		super.clear();
		Launcher.getInstance().getWorkspace().getDragController().removeDragListener((DragController.DragListener) this);
		unregisterListeners();
		folder = null;
	}


	@Override
	public void draw(Batch batch, float parentAlpha) {
		// The background is drawn after the transform and before the children, so it sits under
		// the icons in this group's coordinates.
		validate();
		if (isTransform()) applyTransform(batch, computeTransform());
		drawBackground(batch);
		drawChildren(batch, parentAlpha);
		if (isTransform()) resetTransform(batch);
	}

	public void registerListeners() {
		Launcher.getInstance().getWorkspace().getDragController().setWidgetCallback((WidgetCallback) this);
		Launcher.getInstance().getWorkspace().getDragController().addDropTarget((DragAndDropTarget) this);
	}

	/**
	 * Removes only the drop target; the widget callback set in registerListeners stays on the
	 * controller.
	 */
	public void unregisterListeners() {
		Launcher.getInstance().getWorkspace().getDragController().removeDropTarget((DragAndDropTarget) this);
	}

	@Override
	public void layout() {
		super.layout();

		if(cellGrid != null){
			// Grid dirty flags are cleared after every layout pass.
			cellGrid.clearDirtyFlags();
		}
	}

	public FolderGrid getGrid() {
		return cellGrid;
	}
	
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
	}
}
