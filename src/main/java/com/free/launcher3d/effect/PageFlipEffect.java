/*
 * Draws each visible page as a curling ShaderCurlMesh, rotated about the vertical axis by the
 * scroll offset. start sets the curl target to 1 and stop sets it to 0, and both turn on
 * animation. drawItem moves the curl toward the target once per frame over duration seconds and
 * passes it to the mesh as its progress.
 */
package com.free.launcher3d.effect;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.free.launcher3d.paging.PagedScroller;
import com.free.launcher3d.workspace.CellLayout;

public class PageFlipEffect extends PageEffect {

	public float flipScale = 1.0f;
	float halfSlices, depth, radiansPerSlice, degreesPerSlice, sliceFraction;
	ShaderCurlMesh mesh;	
	boolean reversed3, animating = false;
	float angle = 0, duration=0.2f,  elapsed=0, targetAngle=1;
		
	
	public PageFlipEffect() {
		mesh = new ShaderCurlMesh(30, 20, true);
	 }

	
	@Override
	public void start() {
		super.start();
		reversed3 = true;
		targetAngle = 1;
		elapsed = 0;
		animating = true;
	}

	@Override
	public void drawItem(Batch batch, float parentAlpha, int visibleIndex,
			int visibleOffsetX, int dragOffsetX, int dragOffsetY, boolean fromMenu) {

		if (visibleIndex == -1)
			return;

		final CellLayout current = (CellLayout) workspace.getChild(visibleIndex);
		if (current == null)
			return;

		final PagedScroller scroller = workspace.getScroller();
		final float offset = -scroller.getOffsetFor(fromMenu) * degreesPerSlice / 180;
		// The 255 factors cancel, so alpha is min(2(1 - |offset|), 1). The page stays fully opaque
		// until it is half turned; for example, offset 0.75 gives 0.5.
		final float alpha = Math.min((1 - Math.abs(offset)) * 255 * 2 / 255, 1);
		final TextureRegion texture = current.getSnapshot(fromMenu, batch,1.0f);

		transform.idt().set(batch.getProjectionMatrix());
		// Translating to the page centre at -depth, rotating and translating back turns the page
		// about a vertical axis through its centre, depth units behind it. An offset of 0.5 gives
		// a -90 degree turn.
		transform.translate(halfWidth, halfHeight, -depth);
		transform.rotate(0, 1, 0, -offset * 180.0f);
		transform.translate(-halfWidth, -halfHeight, depth);
		
		if (animating && firstCallThisFrame()) {
			elapsed += Gdx.graphics.getDeltaTime();
			float inc = Interpolation.linear
					.apply(Math.min(elapsed / (duration ), 1f));
			// Each step closes the fraction elapsed / duration of the remaining gap. With 0.05 s
			// frames the angle goes 0.25, 0.625, 0.906, and reaches exactly 1 at 0.2 s, where inc
			// is 1.
			angle = (targetAngle - angle) * inc + angle;
			if (elapsed >= (duration)) {
				animating = false;
				elapsed = 0;
			}
		}

		mesh.render(transform, batch, alpha, texture, angle, fromMenu);
	}

	@Override
	public void stop() {
		super.stop();
		targetAngle = 0;
		reversed3 = false;
		elapsed =0;
		animating = true;
	}

	@Override
	public boolean isAnimating() {
		return animating;
	}
	
	@Override
	public void release() {
		mesh.dispose();
	}

	@Override
	public void onSizeChanged() {
		super.onSizeChanged();
		if (pageWidth <= 0 || pageHeight <= 0)
			return;

		radiansPerSlice = (float) Math.PI / sliceCount;
		degreesPerSlice = 180.0f / sliceCount;
		halfSlices = sliceCount * 0.5f;
		sliceFraction = 1.0f / sliceCount;
		// Integer division happens before the float conversion, so a width of 1081 gives a depth
		// of 540.
		depth = (pageWidth  / 2);

		// setBounds lays out positions again only if the size changed, but texture coordinates are
		// refilled and the full array is uploaded on every call.
		mesh.setBounds(0, 0, pageWidth, pageHeight);
		mesh.fillColors(0, 1, 1, 0);
		mesh.uploadVertices();

	}

	@Override
	public boolean isFinished() {
		final PagedScroller scroller = workspace.getScroller();
		// While this is true, the scroll manager draws the settled page last, so it sits on top.
		return scroller.getCurrentPage() == scroller.getSettledPage();
	}
}
