package com.free.launcher3d.workspace;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

/**
 * The delete-screen button DragWorkspace shows in edit mode. Its click listener and bounds are
 * set by DragWorkspace.
 */
public class DeleteScreenButton extends Image {

	public DeleteScreenButton(Drawable drawable) {
		super(drawable);
	}

}
