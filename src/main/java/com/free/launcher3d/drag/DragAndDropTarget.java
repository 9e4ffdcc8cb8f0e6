package com.free.launcher3d.drag;

import com.badlogic.gdx.math.Rectangle;
import com.free.launcher3d.workspace.DragItem;

/**
 * An actor that can take a drop. DragController asks the registered targets from the last added
 * to the first and uses the first enabled one whose bounds hold the finger.
 */
public interface DragAndDropTarget {

	/**
	 * Fills in the area that takes drops, in the coordinates of this actor's parent.
	 */
	void fillDropBounds(Rectangle outBounds);

	void onDragEnter(DragItem dragItem);

	/**
	 * Called on every move while the finger stays over this target.
	 */
	void onDragOver(DragItem dragItem);

	/**
	 * Called when the finger leaves this target, and on release after acceptDrop and onDrop.
	 */
	void onDragExit(DragItem dragItem);

	/**
	 * A disabled target is skipped when looking for the target under the finger.
	 */
	boolean isDropEnabled();

	/**
	 * Asked on release; onDrop follows only when this returns true.
	 */
	boolean acceptDrop(DragItem dragItem);

	void onDrop(DragItem dragItem);

}
