package com.free.launcher3d.drag;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.free.launcher3d.workspace.DragItem;

/**
 * Where a drag starts. DragController tells it how the drag ended.
 */
public interface DragSource {

	/**
	 * Called once the drop has been delivered, before the drag listeners get onDragEnd.
	 *
	 * @param dragActor the actor passed to startDrag
	 * @param overTarget whether an enabled drop target was under the finger on release
	 * @param success whether that target accepted the drop and took it
	 */
	void onDragStop(Actor dragActor, DragItem dragItem, boolean overTarget, boolean success);

}
