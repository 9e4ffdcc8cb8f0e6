/*
 * Wheel page transition: each page is turned about a vertical axis by slot * degreeStep degrees
 * and pushed back by a depth that follows the vertical scroll, with a CubeEffect drawn before its
 * children are drawn under that transform. Pages turned more than 90 degrees are skipped.
 */
package com.free.launcher3d.effect;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.free.launcher3d.workspace.CellLayout;

public class WheelEffect extends PageEffect {
	CubeEffect wheelDrawer;
	float radius;
	float angleStep;
	float invCount;
	float degreeStep;
	float offsetZ;


	public WheelEffect() {
		super();

		wheelDrawer = new CubeEffect();
	}

	float projectRadius(float angle) {
		return (float) Math.cos(angle - 1.5707964f) * radius;
	}

	@Override
	public void onScrollChanged(int l, int t) {
		super.onScrollChanged(l, t);
		// projectRadius equals sin(angle) * radius with radius sliceCount / 2: sliceCount 10 and t
		// 5 give angle 5 * pi / 10 = pi / 2 and offsetZ 5.
		offsetZ = projectRadius(Math.abs(t * angleStep));
	}

	@Override
	public void drawItem(Batch batch, float scroll, int page,
	                     int offsetParam, int x, int y, boolean reflect) {
		int slot = offsetParam;
		if (page == -1) {
			return;
		}
		CellLayout item = (CellLayout) workspace.getChild(page);
		if (item == null)
			return;
		float angle = slot * degreeStep;
		if (Math.abs(angle) > 90) {
			return;
		}
		// The pivot shifts by the cube's half thickness, right for positive angles and left
		// otherwise, and the cube drawer gets the same shift.
		float curvature = angle > 0 ? wheelDrawer.getHalfThickness() : -wheelDrawer.getHalfThickness();
		wheelDrawer.render(batch, scroll, halfWidth, halfHeight, offsetZ, angle, curvature);

		transform.idt();
		transform.translate(0, 0, -offsetZ);
		transform.translate(halfWidth + curvature, halfHeight, 0);
		transform.rotate(0, 1, 0, angle);
		transform.translate(-halfWidth - curvature, -halfHeight, 0);

		item.applyTransform(batch, transform);
		item.drawChildren(batch, scroll);
		item.resetTransform(batch);
	}


	@Override
	public boolean isAnimating() {
		boolean animating = super.isAnimating();
		return animating;
	}


	@Override
	public void release() {
		wheelDrawer.dispose();
	}


	@Override
	public void onSizeChanged() {
		super.onSizeChanged();
		if (pageWidth <= 0 || pageHeight <= 0)
			return;
		angleStep = (float) Math.PI / sliceCount;
		degreeStep = 180.0f / sliceCount;
		radius = sliceCount * 0.5f;
		invCount = 1.0f / sliceCount;
	}

}
