package com.free.launcher3d.workspace;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;

/**
 * A ScrollPane whose flick gestures can also be fed by its owner. With forwardedInput set, the
 * pane does not listen to touches itself: the owner (FolderView) passes them on through touchDown,
 * pan, fling and touchUp, in this pane's coordinates.
 */
public class PageLayer extends ScrollPane {

	/**
	 * The pane's own flick-scroll listener.
	 */
	private ActorGestureListener flickListener;

	public PageLayer(Actor widget) {
		this(false, widget);
	}

	public PageLayer(boolean forwardedInput, Actor widget) {
		super(widget);
		for (EventListener listener : getListeners()) {
			if (listener instanceof ActorGestureListener) {
				flickListener = (ActorGestureListener) listener;
			}
		}
		if (forwardedInput) {
			removeListener(flickListener);
			// Scrolling must not take the touch away from the owner, which keeps receiving it.
			setCancelTouchFocus(false);
		}
	}

	/**
	 * Stops a running fling, as the pane does on its own touch down.
	 */
	public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
		flickListener.touchDown(event, x, y, pointer, button);
		fling(0, 0, 0);
	}

	public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
		flickListener.pan(event, x, y, deltaX, deltaY);
	}

	public void fling(InputEvent event, float velocityX, float velocityY, int button) {
		flickListener.fling(event, velocityX, velocityY, button);
	}

	public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
		flickListener.touchUp(event, x, y, pointer, button);
	}

	/**
	 * Jumps back to the top at once.
	 */
	public void resetScroll() {
		setScrollY(0);
		updateVisualScroll();
	}
}
