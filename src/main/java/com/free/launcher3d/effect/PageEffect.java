/*
 * Base for page scroll effects. It keeps the attached workspace and, in onSizeChanged, reads the
 * slice count and page size from the workspace's scroller, leaving start, stop and drawItem empty
 * for subclasses. firstCallThisFrame lets an effect advance its animation once per rendered frame,
 * even though it is drawn more than once in that frame.
 */
package com.free.launcher3d.effect;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Matrix4;
import com.free.launcher3d.paging.PagedGestureView;
import com.free.launcher3d.paging.PagedScroller;
import com.free.launcher3d.utils.ScrollEffect;

public abstract class PageEffect implements ScrollEffect {
	protected boolean reversed = false;
	protected PagedGestureView workspace;
	protected Matrix4 transform = new Matrix4();
	protected int sliceCount, pageWidth, pageHeight;
	protected float halfWidth, halfHeight;
	protected int pageIndex;
	/**
	 * Starts at -1 so that the first call to firstCallThisFrame counts as a new frame.
	 */
	private long lastFrameId = -1;

	/**
	 * ScrollEffectManager draws two pages a frame, so an animation steps only on the first call
	 * of each frame.
	 */
	protected boolean firstCallThisFrame() {
		if (lastFrameId == Gdx.graphics.getFrameId())
			return false;
		lastFrameId = Gdx.graphics.getFrameId();
		return true;
	}

	@Override
	public void start() {

	}

	@Override
	public void onScrollChanged(int currentOffsetX, int deltaPage) {
		// The scroll manager passes the scroller's current page here, not a pixel offset.
		pageIndex = currentOffsetX;
	}

	@Override
	public void drawItem(Batch batch, float parentAlpha, int visibleIndex,
			int visibleOffsetX, int dragOffsetX, int dragOffsetY, boolean fromMenu) {

	}

	@Override
	public void attachWorkspace(PagedGestureView workspace2) {
		workspace = workspace2;
	}

	@Override
	public void stop() {

	}

	@Override
	public boolean isAnimating() {
		return false;
	}

	@Override
	public void onSizeChanged() {
		// attachWorkspace must have been called first, since the scroller comes from the
		// workspace.
		final PagedScroller scroller = workspace.getScroller();
		sliceCount = scroller.getPageSize();
		pageWidth = scroller.getPageWidth();
		pageHeight = scroller.getPageHeight();
		halfWidth = pageWidth * 0.5f;
		halfHeight = pageHeight * 0.5f;
	}

	@Override
	public boolean isFinished() {

		return reversed;
	}
}
