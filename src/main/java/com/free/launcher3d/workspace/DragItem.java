package com.free.launcher3d.workspace;

import com.free.launcher3d.drag.DragSource;

/**
 * What a running drag hands to its drop targets. Positions are in the coordinates of the group
 * that holds the drag view (the source's WidgetCallback), with y growing upwards.
 */
public class DragItem {

	/**
	 * The touch point.
	 */
	public float x;
	public float y;

	/**
	 * Touch point minus the drag view's position, so the view sits at (x - offsetX, y - offsetY).
	 */
	public float offsetX;
	public float offsetY;

	/**
	 * The copy that follows the finger. Whoever ends the drop removes it.
	 */
	public AppIconWidget dragView;

	/**
	 * The dragged icon itself, hidden while the drag runs. A drop target may swap it for another
	 * icon (DropTargetImage does when a drawer item reaches the desktop).
	 */
	public Object dragInfo;

	/**
	 * Where the drag started; told the outcome through onDragStop.
	 */
	public DragSource dragSource;
}
