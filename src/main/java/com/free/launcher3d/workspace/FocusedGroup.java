package com.free.launcher3d.workspace;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.SnapshotArray;

/**
 * While the static focusActor is set, only that child is drawn. Being static, it applies to every
 * FocusedGroup at once.
 */
public class FocusedGroup extends Group {
	public static Actor focusActor;

	public void clearFocus() {
		focusActor = null;
	}

	@Override
	public void clearChildren() {
		super.clearChildren();
		// Removing the children also drops the focus, so no removed actor stays focused.
		focusActor = null;
	}

	/**
	 * Group's child drawing plus the focus filter. Non-transform paths shift each child by the
	 * group's position and restore both afterwards. children.begin()/end() let children change
	 * while drawing.
	 */
	@Override
	public void drawChildren(Batch batch, float parentAlpha) {
		float alpha = this.color.a * parentAlpha;
		SnapshotArray<Actor> children = this.children;
		Actor[] actors = children.begin();
		Rectangle cullingArea = this.cullingArea;
		if (cullingArea != null) {
			// Draw children only if inside culling area.
			float cullLeft = cullingArea.x;
			float cullRight = cullLeft + cullingArea.width;
			float cullBottom = cullingArea.y;
			float cullTop = cullBottom + cullingArea.height;
			if (transform) {
				for (int i = 0, n = children.size; i < n; i++) {
					Actor child = actors[i];
					if (!child.isVisible()
							|| focusActor != null
							&& (child != focusActor))
						continue;
					float cx = child.x, cy = child.y;
					if (cx <= cullRight && cy <= cullTop && cx + child.width >= cullLeft
						&& cy + child.height >= cullBottom) child.draw(batch, alpha);
				}
			} else {
				float offsetX = this.x, offsetY = this.y;
				this.x = 0;
				this.y = 0;
				for (int i = 0, n = children.size; i < n; i++) {
					Actor child = actors[i];
					if (!child.isVisible()
							|| focusActor != null
							&& (child != focusActor))
						continue;
					float cx = child.x, cy = child.y;
					if (cx <= cullRight && cy <= cullTop && cx + child.width >= cullLeft
						&& cy + child.height >= cullBottom) {
						child.x = cx + offsetX;
						child.y = cy + offsetY;
						child.draw(batch, alpha);
						child.x = cx;
						child.y = cy;
					}
				}
				this.x = offsetX;
				this.y = offsetY;
			}
		} else {
			// No culling area.
			if (transform) {
				for (int i = 0, n = children.size; i < n; i++) {
					Actor child = actors[i];
					// Same filter as the other branches, just split into two checks.
					if (focusActor != null
							&& child != focusActor)
						continue;
					if (!child.isVisible()) continue;
					child.draw(batch, alpha);
				}
			} else {
				// No transform for this group, offset each child.
				float offsetX = this.x, offsetY = this.y;
				this.x = 0;
				this.y = 0;
				for (int i = 0, n = children.size; i < n; i++) {
					Actor child = actors[i];
					if (!child.isVisible()
							|| focusActor != null
							&& (child != focusActor))
						continue;
					float cx = child.x, cy = child.y;
					child.x = cx + offsetX;
					child.y = cy + offsetY;
					child.draw(batch, alpha);
					child.x = cx;
					child.y = cy;
				}
				this.x = offsetX;
				this.y = offsetY;
			}
		}
		children.end();
	}
}
