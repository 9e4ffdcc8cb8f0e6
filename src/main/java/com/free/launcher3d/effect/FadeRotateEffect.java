/*
 * Page transition that turns each visible page snapshot about a vertical axis half a page behind
 * the screen, by an angle proportional to its scroll offset, and hands it to a CurvedPageRenderer
 * with an alpha that drops once a page passes a quarter turn. A 0-to-1 progress value eases in on
 * start() and out on stop() and is passed along as well.
 */
package com.free.launcher3d.effect;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.free.launcher3d.paging.PagedScroller;
import com.free.launcher3d.workspace.CellLayout;

public class FadeRotateEffect extends PageEffect {
	public float scale = 1.0f;

	boolean animating = false;
	float animProgress = 0;
	float animDuration = 0.2f;
	float animElapsed = 0;
	float animTarget = 1;

	boolean started;
	float offset;
	CurvedPageRenderer fadeDrawer;
	float halfSpan;
	float angleStep;
	float invCount;
	float degreeStep;

	public FadeRotateEffect() {
		super();
		fadeDrawer = new CurvedPageRenderer();
	}

	@Override
	public void drawItem(Batch batch, float offsetDist, int page,
	                     int counterClockwise, int curr, int nextRight, boolean right) {
		if (page == -1) {
			return;
		}
		CellLayout item = (CellLayout) workspace.getChild(page);
		if (item == null)
			return;
		float angle = -workspace.getScroller().getOffsetFor(right) * degreeStep;
		float rotate = (angle / 180f);
		// rotate is the angle as a fraction of 180 degrees; alpha is capped at 1 until rotate
		// reaches 0.5 and then falls to 0 at 1, so rotate 0.6 gives 0.8.
		float alpha = Math.min((1f - Math.abs(rotate)) * 2f * 255 / 255f, 1f);

		TextureRegion bitmap = item.getSnapshot(right, batch, 1);
		transform.idt().set(batch.getProjectionMatrix());
		// The three calls pivot the page about (halfWidth, halfHeight, -offset); with pageWidth
		// 720 the axis lies 360 units behind the page plane.
		transform.translate(halfWidth, halfHeight, -offset);
		transform.rotate(0, 1, 0, -rotate * 180f);
		transform.translate(-halfWidth, -halfHeight, offset);

		// Progress advances only on the first page drawn in a frame, so its speed does not depend
		// on how many pages are visible.
		if (animating && firstCallThisFrame()) {
			float delta = Gdx.graphics.getDeltaTime();
			animElapsed += delta;
			float i = Math.min(animElapsed / animDuration, 1f);
			i = Interpolation.linear.apply(i);
			float v = (animTarget - animProgress) * i + animProgress;
			animProgress = v;
			if (animElapsed >= animDuration) {
				animating = false;
				animElapsed = 0;
			}
		}

		fadeDrawer.render(transform, batch, alpha, bitmap, animProgress, right);
	}

	@Override
	public void start() {
		super.start();
		started = true;
		animTarget = 1;
		animElapsed = 0;
		animating = true;
	}

	@Override
	public void stop() {
		super.stop();
		animTarget = 0;
		started = false;
		animElapsed = 0;
		animating = true;
	}

	@Override
	public boolean isAnimating() {
		return animating;
	}


	@Override
	public void release() {
		fadeDrawer.dispose();
	}


	@Override
	public void onSizeChanged() {
		super.onSizeChanged();

		if (pageWidth <= 0 || pageHeight <= 0)
			return;
		angleStep = (float) Math.PI / sliceCount;
		degreeStep = 180.0f / sliceCount;
		halfSpan = sliceCount * 0.5f;
		invCount = 1.0f / sliceCount;

		offset = pageWidth / 2;
	}

	@Override
	public boolean isFinished() {
		PagedScroller pag = workspace.getScroller();
		boolean b = pag.getCurrentPage() == pag.getSettledPage();
		return b;
	}

}
