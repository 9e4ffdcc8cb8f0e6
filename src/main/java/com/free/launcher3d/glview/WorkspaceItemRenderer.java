/*
 * Draws a visible CellLayout either directly when offsetPos is -1, or through a reused matrix that
 * shifts it offsetPos along x.
 */
package com.free.launcher3d.glview;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Matrix4;
import com.free.launcher3d.workspace.CellLayout;

public class WorkspaceItemRenderer {	
	Matrix4 transform = new Matrix4();
	public void drawItem(Batch batch, float parentAlpha, CellLayout it, float offsetPos, float pivotPos) {
		if (!it.isVisible()) {
			return;
		}
		if (offsetPos == -1) {
			it.draw(batch, parentAlpha);
		} else {
			transform.idt();
			transform.setTranslation(offsetPos, 0.0f, 0.0f);
			it.drawWithMatrix(transform, batch, parentAlpha);
		}
	}
}
