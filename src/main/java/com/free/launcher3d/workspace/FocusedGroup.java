/*
 * A scene2d group that draws its children much as Group does, but when the shared static
 * focusActor is set, only that child is drawn. focusActor is static, so setting it affects every
 * FocusedGroup at once, and groups that do not contain it draw no children at all. clearFocus and
 * clearChildren both reset it.
 */
package com.free.launcher3d.workspace;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.SnapshotArray;

public class FocusedGroup extends Group {
	/**
	 * Shared by all instances; null means normal drawing.
	 */
	public static Actor focusActor;

	public void clearFocus() {
		focusActor = null;
	}

	@Override
	public void clearChildren() {
		super.clearChildren();
		// Reset because the focused actor may have been one of the children just removed.
		focusActor = null;
	}

	@Override
	public void drawChildren(Batch batch, float parentAlpha) {
		float alpha = this.getColor().a * parentAlpha;
		SnapshotArray<Actor> children = this.getChildren();
		// begin() hands back a snapshot, so children can be added or removed during drawing
		// without disturbing this loop. The end() call at the bottom must pair with it.
		Actor[] actors = children.begin();
		Rectangle cullingArea = this.getCullingArea();
		if (cullingArea != null) {
			// Draw children only if inside culling area.
			float cullLeft = cullingArea.x;
			float cullRight = cullLeft + cullingArea.width;
			float cullBottom = cullingArea.y;
			float cullTop = cullBottom + cullingArea.height;
			if (isTransform()) {
				for (int i = 0, n = children.size; i < n; i++) {
					Actor child = actors[i];
					// Skips invisible children, and every child except focusActor when one is set.
					if (!child.isVisible()
							|| focusActor != null
							&& (child != focusActor))
						continue;
					float cx = child.getX(), cy = child.getY();
					if (cx <= cullRight && cy <= cullTop && cx + child.getWidth() >= cullLeft
						&& cy + child.getHeight() >= cullBottom) child.draw(batch, alpha);
				}
			} else {
				// Without a transform, the group zeroes its own position and shifts each child by
				// it for the draw. This puts children in parent coordinates, and both positions
				// are restored afterwards.
				float offsetX = this.getX(), offsetY = this.getY();
				this.setX(0);
				this.setY(0);
				for (int i = 0, n = children.size; i < n; i++) {
					Actor child = actors[i];
					if (!child.isVisible()
							|| focusActor != null
							&& (child != focusActor))
						continue;
					float cx = child.getX(), cy = child.getY();
					if (cx <= cullRight && cy <= cullTop && cx + child.getWidth() >= cullLeft
						&& cy + child.getHeight() >= cullBottom) {
						child.setX(cx + offsetX);
						child.setY(cy + offsetY);
						child.draw(batch, alpha);
						child.setX(cx);
						child.setY(cy);
					}
				}
				this.setX(offsetX);
				this.setY(offsetY);
			}
		} else {
			// No culling area.
			if (isTransform()) {
				for (int i = 0, n = children.size; i < n; i++) {
					Actor child = actors[i];
					// The same filter as the other branches, written as two checks.
					if (focusActor != null
							&& child != focusActor)
						continue;
					if (!child.isVisible()) continue;
					child.draw(batch, alpha);
				}
			} else {
				// No transform for this group, offset each child.
				float offsetX = this.getX(), offsetY = this.getY();
				this.setX(0);
				this.setY(0);
				for (int i = 0, n = children.size; i < n; i++) {
					Actor child = actors[i];
					if (!child.isVisible()
							|| focusActor != null
							&& (child != focusActor))
						continue;
					float cx = child.getX(), cy = child.getY();
					child.setX(cx + offsetX);
					child.setY(cy + offsetY);
					child.draw(batch, alpha);
					child.setX(cx);
					child.setY(cy);
				}
				this.setX(offsetX);
				this.setY(offsetY);
			}
		}
		children.end();
	}
}
