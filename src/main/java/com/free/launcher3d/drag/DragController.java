package com.free.launcher3d.drag;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.free.launcher3d.Launcher;
import com.free.launcher3d.workspace.AppIconWidget;
import com.free.launcher3d.workspace.DragItem;
import com.free.launcher3d.workspace.DrawableLayoutImage;
import com.free.launcher3d.workspace.WidgetCallback;

import java.util.ArrayList;

/**
 * The one drag manager of the home screen. A source starts a drag on long press; the views that
 * own the touch then pass their pans and the release here while isDragging() is true. Positions
 * given to startDrag, pan and touchUp are in the coordinates of the group that holds the drag
 * view (the WidgetCallback); drop targets are hit-tested with the event's stage position.
 */
public class DragController {

	public interface DragListener {

		/**
		 * info is what the source passed to startDrag (the dragged item's AppInfo).
		 */
		void onDragStart(DragSource source, Object info, int dragAction);

		void onDragEnd();
	}

	private final Launcher launcher;

	private final ArrayList<DragListener> listeners = new ArrayList<DragListener>();
	private final ArrayList<DragAndDropTarget> dropTargets = new ArrayList<DragAndDropTarget>();
	/**
	 * Receives the drag view of the next drag and shows it above its pages.
	 */
	private WidgetCallback widgetCallback;

	private boolean dragging = false;
	private DragItem dragItem;
	private AppIconWidget dragActor;
	/**
	 * The target the finger was over at the last move, or null.
	 */
	private DragAndDropTarget lastTarget;

	private final Rectangle tmpBounds = new Rectangle();
	private final Vector2 tmpPoint = new Vector2();

	public DragController(Launcher launcher) {
		this.launcher = launcher;
	}

	public boolean isDragging() {
		return dragging;
	}

	/**
	 * Hides actor and hands a copy of its icon, centred on (x, y), to the widget callback. The
	 * listeners are told before this returns.
	 */
	public void startDrag(AppIconWidget actor, DragSource source, Object info, int dragAction,
			float x, float y) {
		dragging = true;
		dragActor = actor;
		lastTarget = null;

		dragItem = new DragItem();
		dragItem.x = x;
		dragItem.y = y;
		dragItem.offsetX = actor.getWidth() / 2;
		dragItem.offsetY = actor.getHeight() / 2;
		dragItem.dragView = new DrawableLayoutImage(actor.getIconDrawable());
		dragItem.dragView.setBounds(x - dragItem.offsetX, y - dragItem.offsetY,
				actor.getWidth(), actor.getHeight());
		dragItem.dragInfo = actor;
		dragItem.dragSource = source;

		actor.setVisible(false);
		widgetCallback.onWidgetChanged(dragItem.dragView);

		for (DragListener listener : listeners) {
			listener.onDragStart(source, info, dragAction);
		}
	}

	/**
	 * Moves the drag view under the finger and delivers exit, enter and over. The deltas are not
	 * used; the callers pass deltaX negated.
	 */
	public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
		dragItem.x = x;
		dragItem.y = y;
		dragItem.dragView.setPosition(x - dragItem.offsetX, y - dragItem.offsetY);

		DragAndDropTarget target = findDropTarget(event.getStageX(), event.getStageY());
		if (target != lastTarget) {
			if (lastTarget != null) {
				lastTarget.onDragExit(dragItem);
			}
			if (target != null) {
				target.onDragEnter(dragItem);
			}
		}
		if (target != null) {
			target.onDragOver(dragItem);
		}
		lastTarget = target;
	}

	/**
	 * Ends the drag: the target under the finger gets onDrop if it accepts, then onDragExit. The
	 * source is told the outcome, then the listeners get onDragEnd.
	 */
	public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
		dragItem.x = x;
		dragItem.y = y;

		DragAndDropTarget target = findDropTarget(event.getStageX(), event.getStageY());
		if (lastTarget != null && lastTarget != target) {
			lastTarget.onDragExit(dragItem);
		}
		lastTarget = null;

		boolean success = false;
		if (target != null) {
			if (target.acceptDrop(dragItem)) {
				target.onDrop(dragItem);
				success = true;
			}
			target.onDragExit(dragItem);
		}
		dragItem.dragSource.onDragStop(dragActor, dragItem, target != null, success);

		dragging = false;
		dragItem = null;
		dragActor = null;
		for (DragListener listener : listeners) {
			listener.onDragEnd();
		}
	}

	/**
	 * Targets added last are asked first, so the delete and uninstall images, added after their
	 * workspace, win over it. Targets without a parent are not on screen and are skipped.
	 */
	private DragAndDropTarget findDropTarget(float stageX, float stageY) {
		for (int i = dropTargets.size() - 1; i >= 0; i--) {
			DragAndDropTarget target = dropTargets.get(i);
			if (!target.isDropEnabled()) {
				continue;
			}
			Actor actor = (Actor) target;
			if (actor.getParent() == null) {
				continue;
			}
			target.fillDropBounds(tmpBounds);
			actor.getParent().stageToLocalCoordinates(tmpPoint.set(stageX, stageY));
			if (tmpBounds.contains(tmpPoint.x, tmpPoint.y)) {
				return target;
			}
		}
		return null;
	}

	public void addDragListener(DragListener listener) {
		listeners.add(listener);
	}

	public void removeDragListener(DragListener listener) {
		listeners.remove(listener);
	}

	public void addDropTarget(DragAndDropTarget target) {
		dropTargets.add(target);
	}

	public void removeDropTarget(DragAndDropTarget target) {
		dropTargets.remove(target);
	}

	public void setWidgetCallback(WidgetCallback callback) {
		widgetCallback = callback;
	}
}
