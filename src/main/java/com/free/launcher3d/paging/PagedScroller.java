/*
 * Drives paged scrolling for a ScrollHost along one axis: horizontal when the inherited maxScroll
 * is 0 and vertical otherwise. Touch events from handleTouch either move the scroll directly
 * through onPhaseChange or, on release, pick a page and start an animation whose steps arrive in
 * onProgress. Both paths end in setScroll, which moves the host, reports the offset and fires
 * onPageMoved when the nearest page changes. Layout setters call stop first, then rebuild page
 * size, offsets and drag bounds through updateLayout, setPageCount and setDragFactor, which snaps
 * the scroll back onto the target page.
 */
package com.free.launcher3d.paging;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

/**
 * View scroller that allows paging.
 */
public class PagedScroller extends PageAnimator {

	private static final boolean assertionsOff = true;

	/**
	 * Plain fields are copied first, then the setters run. Because targetPage is already set, the
	 * layout rebuild in setPageDimensions ends with the new scroller on the old target page. If
	 * the old dimensions are still 0, they equal the new scroller's and no rebuild happens.
	 */
	private static void copyState(PagedScroller old, PagedScroller scroller) {

		scroller.targetPage = old.getTargetPage();
		scroller.contentTop = old.contentTop;
		scroller.dragFactor = old.dragFactor;
		scroller.pageCount = old.pageCount;
		scroller.maxScroll = old.maxScroll;

		scroller.setPageDimensions(old.pageWidth, old.pageHeight);
		scroller.setInterpolator(old.getScrollInterpolator());
		scroller.setSnapDuration(old.snapDuration);
		scroller.setOvershoot(old.usesOvershoot);
		scroller.setIndicator(old.indicator);

		scroller.setReverse(old.reverse);
		scroller.setMaxOvershoot(old.overshootLimit);
		scroller.setCyclic(Boolean.valueOf(old.cyclic));
	}

	/**
	 * Does nothing without a host, or when the host's scroller already reports isAnimated() equal
	 * to isLoop. Otherwise the new LoopPager or PagedScroller is installed before state is copied,
	 * so host callbacks fired during copying already see it; the old scroller is released last.
	 */
	public static void attach(ScrollHost host, boolean isLoop) {

		if (host == null) return;

		PagedScroller old = host.getScroller();

		if (old != null && old.isAnimated() == isLoop) return;

		PagedScroller n;
		if (isLoop) n = new LoopPager(host);
		else n = new PagedScroller(host);

		host.setScroller(n);

		if (old != null) {

			copyState(old, n);

			old.release();
		}
	}

	/**
	 * Fraction of a page the user may drag past either end, kept within 0 to 0.5.
	 */
	protected float dragFactor = 0.5f;

	protected int pageCount = 1;

	protected int pageWidth;

	protected int pageHeight;

	/**
	 * Width or height of the scrolling area of a page.
	 */
	protected int pageSize = 1;

	protected int currentPage;

	protected int targetPage;

	protected int snapDuration = 1000;

	protected int boundDuration = 500;

	boolean cyclic = true;

	boolean overshootAllowed = true;

	/**
	 * Upper bound for setOvershoot, matching the 0 to 49 range that overshootTension's table
	 * covers.
	 */
	protected int overshootLimit = 49;

	/**
	 * Whether the running animation has gone past its target.
	 */
	protected boolean overshooting;

	protected int appliedOvershoot;

	protected Interpolator scrollInterpolator2;

	protected Interpolator currentInterpolator;

	protected ScrollHost host;

	protected ScrollConfig config;

	/**
	 * Highest scroll a drag may reach; minScroll below is the lowest. Both are set in
	 * setDragFactor.
	 */
	protected int maxScroll2;

	protected int minScroll;

	protected int contentTop;

	/**
	 * Size of all pages.
	 */
	protected int contentSize;

	/**
	 * Scroll offset of the last page, pageSize × (pageCount − 1).
	 */
	protected int maxOffset;

	protected float contentScale;

	protected float pageScale;

	protected int previousScroll;

	protected int startPage;

	protected int drawableWidth;

	protected int drawableHeight;

	protected Drawable indicator;

	protected int drawableOffset;

	protected float scrollScale;

	protected int touchX;

	protected int touchY;

	protected int downX;

	protected int downY;

	protected int downScroll;

	protected int lastPosition;

	protected int downPosition;

	protected int velocity;

	protected Paint paint;

	protected boolean reverse;

	protected boolean animated;

	protected Bitmap indicatorBitmap;

	public PagedScroller(ScrollHost host) {

		this(host, null);
	}

	public PagedScroller(ScrollHost host, ScrollConfig scrollConfig) {

		if (!assertionsOff && host == null) throw new AssertionError();

		scrollInterpolator2 = overshootInterpolator;
		currentInterpolator = scrollInterpolator2;

		this.host = host;
		config = scrollConfig == null ? new ScrollConfig() : scrollConfig;
	}

	/**
	 * Linear interpolation in a table sampled every 5 percent. Example: 12 gives pos 2 and f 0.4,
	 * so 1.7015402 + (2.1642938 − 1.7015402) × 0.4 ≈ 1.8866. Clamping to 49 keeps sp at most 10,
	 * the last index.
	 */
	private static float overshootTension(int percent) {

		// compute tension factor required for the given overshoot percentage
		float[] values = {0, 1.1652954f, 1.7015402f, 2.1642938f,
				2.5923889f, 3.0f, 3.3940518f, 3.7784798f,
				4.155745f, 4.5274878f, 4.8948593f};

		// clamp
		percent = Math.max(0, Math.min(percent, 49));

		int pos = percent / 5;
		float f = percent / 5.0f - pos;

		int sp = pos + 1;

		return values[pos] + (values[sp] - values[pos]) * f;
	}

	public int getTargetPage() {
		return targetPage;
	}

	public void setDragFactor(float f) {

		stop();

		if (dragFactor == f) return;

		// change the scroll range
		dragFactor = Math.max(0, Math.min(f, 0.5f));

		// Example with pageSize 1000 and three pages: maxOffset is 2000, and f 0.3 gives minScroll
		// −300 and maxScroll2 2300. The cap at maxOffset + pageSize/2 − 1, here 2499, keeps
		// pageForScroll from reaching page index 3.
		minScroll = Math.max(-(int) (pageSize * f), -pageSize / 2);
		maxScroll2 = Math.min(maxOffset + (int) (pageSize * f), maxOffset + pageSize / 2 - 1);
		maxScroll2 = Math.max(minScroll, maxScroll2);

		// compute scroll scale
		scrollScale = maxScroll2 > minScroll ? 1.f / (maxScroll2 - minScroll) : 0;

		// Puts the scroll back on the target page under the new bounds.
		setScroll(getTargetPage() * pageSize);
	}

	/**
	 * Does nothing when i equals the current scroll. Otherwise the host moves by the difference
	 * along the active axis, then onScrolled fires, then onPageMoved only if the nearest page
	 * changed.
	 */
	protected void setScroll(int i) {

		previousScroll = finalX;
		finalX = i;
		int delta = finalX - previousScroll;

		if (finalX != previousScroll) {

			// scroll
			if (maxScroll == 0) host.onScrollBy(delta, 0);
			else host.onScrollBy(0, delta);

			// broadcast
			host.onScrolled(finalX, previousScroll);

			int oldPage = currentPage;
			currentPage = pageForScroll(finalX);

			if (currentPage != oldPage) {
				host.onPageMoved(currentPage, oldPage);
			}
		}
	}

	protected void animateToPage(int page, int duration, Interpolator interpolator) {

		if (interpolator == null) currentInterpolator = overshootInterpolator;
		else currentInterpolator = interpolator;

		targetPage = clampPage(page);
		int dx = targetPage * pageSize - finalX;

		// With no distance to cover and no easing left, the scroller goes idle and reports the
		// page at once instead of starting an empty animation.
		if (dx == 0 && getEaseOutValue() == 0) {

			// idle
			state = 0;

			host.onPageSelected(getTargetPage());

			return;
		}
		// A pending fling velocity can only shorten the snap and is cleared afterwards; bound
		// snaps that use scrollInterpolator keep their fixed duration.
		if (velocity != 0 && currentInterpolator != scrollInterpolator) {

			duration = Math.min(duration, computeDuration(dx, velocity));

			velocity = 0;
		}

		startScroll(finalX, dx, duration);

		host.onScrollEnd();
		host.invalidate2();
	}

	public void setIndicator(Drawable d) {

		indicator = d;
		// Cleared first so that a drawable which is not a BitmapDrawable never keeps the previous
		// bitmap.
		indicatorBitmap = null;

		if (indicator != null) {

			drawableWidth = indicator.getIntrinsicWidth();
			drawableHeight = indicator.getIntrinsicHeight();

			indicator.setBounds(0, 0, drawableWidth, drawableHeight);

			computeCenterOffset();

			if (indicator instanceof BitmapDrawable) {
				indicatorBitmap = ((BitmapDrawable) indicator).getBitmap();
			}
		}
	}

	public void setInterpolator(Interpolator interpolator) {

		if (interpolator == null) scrollInterpolator2 = overshootInterpolator;
		else scrollInterpolator2 = interpolator;

		currentInterpolator = scrollInterpolator2;
	}

	public void setCyclic(Boolean b) {
		cyclic = b;
	}

	public boolean handleTouch(int eventType, float eventX, float eventY, float velX, float velY) {

		touchX = (int) eventX;
		touchY = (int) eventY;

		int pos = maxScroll == 0 ? touchX : touchY;
		// dp is positive when the finger moves toward smaller coordinates, which increases the
		// scroll.
		int dp = lastPosition - pos;

		lastPosition = pos;

		switch (eventType) {

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:

				velocity = (int) (maxScroll == 0 ? velX : velY);

				// A flick must exceed 500 in speed and end on the side it points to. Positive
				// velocity with the finger past its down point goes back one page from the page at
				// touch-down; negative velocity goes forward.
				if (velocity > 500 && downPosition < pos)
					scrollToPage(startPage - 1, snapDuration);

				else if (velocity < -500 && downPosition > pos)
					scrollToPage(startPage + 1, snapDuration);

				// no up flick, we've moved but didn't yet change page, revert to current page
				else {
					// Setting velocity to 500 lets animateToPage shorten the return snap as if the
					// finger had been released at that speed.
					velocity = 500;
					scrollToPage(pageForScroll(finalX), snapDuration);
				}

				break;
			case MotionEvent.ACTION_DOWN:

				// lastPosition already holds this event's coordinate, so the down position is the
				// touch point itself.
				downPosition = lastPosition;
				downX = touchX;
				downY = touchY;
				downScroll = finalX;

				startPage = currentPage;

				// flinging
				if (state == 1) {
					host.onScrollInterrupted();
				}
				// not idle: dragging
				if (state != 0) state = 2;

				break;
			case MotionEvent.ACTION_MOVE:

				onPhaseChange(dp);

				break;
			default:
				// Other event types are not consumed.
				return false;
		}

		// touched
		return true;
	}

	/**
	 * Get settled page. Returns -1 if current page is out of range
	 */
	public int getSettledPage() {

		// Example with pageSize 1000: at scroll 1600 the current page is 2 but the delta is +400,
		// so page 1 is returned; at scroll −300 the result is −1.
		int cp = currentPage;

		if (getPageDelta() > 0) cp--;

		return cp >= 0 && cp < pageCount ? cp : -1;
	}

	protected int pageForScroll(int scroll) {

		// Rounds to the nearest page: with pageSize 1000, 1499 maps to 1 and 1500 to 2.
		return (scroll + pageSize / 2) / pageSize;
	}

	@Override
	protected void onProgress(float progress) {

		float value = currentInterpolator
				.getInterpolation(progress);

		// Once time is up the scroll lands exactly on endX, so rounding of the interpolated value
		// cannot leave it a pixel off.
		int finalScroll = isTimeUp() ? endX : startX
				+ Math.round(distance * value);

		// A value above 1 means an overshoot interpolator has carried the scroll past its target.
		overshooting = !isTimeUp() && value > 1;

		setScroll(finalScroll);

		if (isFinished()) host.onPageSelected(getTargetPage());

		host.invalidate2();
	}

	protected void scrollToPage(int newPage, int duration) {

		Interpolator interpolator = scrollInterpolator2;

		// A scroll already before the first page, or a requested page below 0, snaps to page 0
		// using boundDuration and scrollInterpolator; the branch below does the same for the last
		// page.
		if (finalX < 0 || newPage < 0) {
			newPage = 0;
			duration = boundDuration;
			interpolator = scrollInterpolator;
		} else if (finalX >= maxOffset || newPage >= pageCount) {
			newPage = pageCount - 1;

			duration = boundDuration;

			interpolator = scrollInterpolator;
		}

		animateToPage(newPage, duration, interpolator);
	}

	public void setReverse(boolean reverse) {

		this.reverse = reverse;
	}

	/**
	 * Get the horizontal offset relative to the previous or next page, depending on whether the view should be shown
	 * or hidden.
	 */
	public final float getOffsetFor(boolean show) {

		float scroll = getScrollOffset();

		if (getPageDelta() > 0) scroll -= pageSize;
		if (!show) scroll += pageSize;

		return scroll;
	}

	/**
	 * Get neighbor page, if any. Returns -1 if no next page.
	 */
	public int getNextPage() {

		// Pairs with getSettledPage: the result is the page after the settled one, or −1 when the
		// scroll sits exactly on a page or that page is out of range.
		int cp = currentPage;

		int delta = getPageDelta();

		if (delta == 0) return -1;

		if (delta < 0) cp++;

		return cp >= 0 && cp < pageCount ? cp : -1;
	}

	protected int clampScroll(int delta) {

		// Halves the drag for rubber-band resistance and limits the result so the scroll stays
		// within minScroll and maxScroll2. Example: at −250 with minScroll −300, a delta of −200
		// halves to −100 and is cut to −50.
		int delta2 = Math.max(minScroll
				- finalX, Math.min(delta / 2, maxScroll2 - finalX));

		return delta2;
	}

	public void setPageDimensions(int w, int h) {

		stop();

		if (pageWidth == w && pageHeight == h) return;

		if (w > 0 && h > 0) {

			pageWidth = w;
			pageHeight = h;

			computeCenterOffset();

			updateLayout();
		}
	}

	protected int clampPage(int p) {

		int clamped = Math.max(0, Math.min(p, pageCount - 1));

		return clamped;
	}

	protected int computeDuration(int dx, int velocity) {

		// Approximates the interpolator's starting slope by sampling at 1e-6. With slope 2, dx 600
		// and velocity 2000, the duration is 600 × 2 × 1000 / 2000 = 600.
		float id = currentInterpolator.getInterpolation(1e-06f) * 1e06f;
		float duration = Math.abs(dx * id * 1000.0f / velocity);
		return (int) duration;
	}

	@Override
	protected void onPhaseChange(int delta) {

		int newScroll = finalX + delta;

		// Only moves that would end before page 0, or at or past the last page's offset, are
		// damped.
		if (newScroll < 0 || newScroll >= maxOffset) {
			delta = clampScroll(delta);
		}

		if (delta == 0) return;

		// idle
		if (state == 0) {
			// A drag that starts from idle tells the animator and the host before the first
			// movement.
			startSettling();
			host.onScrollStart();
		}

		setScroll(finalX + delta);
	}

	@Override
	public void stop() {

		// flinging
		if (state == 1) {
			// Only a running fling is stopped; progress 1 is applied at once so the scroll is not
			// left mid-animation.
			super.stop();
			onProgress(1f);
		}
	}

	@Override
	public void setMaxScroll(int maxScroll) {

		stop();

		if (maxScroll == this.maxScroll) return;

		// Switching axis: the scroll restarts at 0 and the host's offset on the axis used so far
		// is undone.
		finalX = 0;

		if (maxScroll == 0) host.onScrollBy(0, -host.getScrollY());
		else host.onScrollBy(-host.getScrollX(), 0);

		this.maxScroll = maxScroll;

		updateLayout();
	}

	public void setPageCount(int pageCount) {

		stop();

		if (this.pageCount == pageCount) return;
		// Non-positive counts are ignored.
		if (pageCount <= 0) return;

		this.pageCount = pageCount;

		targetPage = clampPage(targetPage);

		pageScale = this.pageCount > 0 ? 1f / this.pageCount : 0;

		maxOffset = pageSize * (this.pageCount - 1);

		contentSize = pageSize * this.pageCount;
		contentScale = contentSize > 0 ? 1f / contentSize : 0;

		float f = dragFactor;

		// Set to −1 so setDragFactor cannot return early and recomputes the bounds for the new
		// count.
		dragFactor = -1;

		setDragFactor(f);
	}

	public void setSnapDuration(int duration) {

		snapDuration = Math.max(1, duration);
	}

	@Override
	protected void onUpdate() {

		host.invalidate2();
	}

	public void setTargetPage(int pageIndex) {

		stop();

		targetPage = pageIndex;

		// At scroll 0, setScroll would see no change and skip onPageMoved, so page 0 is set and
		// reported here directly.
		if (targetPage == 0 && finalX == 0) {
			int previousPage = currentPage;
			currentPage = 0;

			if (currentPage != previousPage) {
				host.onPageMoved(currentPage, previousPage);
			}
		} else {
			setScroll(targetPage * pageSize);
		}
	}

	public void setOvershoot(int percent) {

		// ignore if not allowed
		if (!overshootAllowed && percent != overshootLimit) return;

		percent = Math.min(percent, overshootLimit);

		// appliedOvershoot starts at 0, so an initial request for 0 leaves the interpolator as it
		// is.
		if (appliedOvershoot == percent) return;

		appliedOvershoot = percent;

		// overfling interpolator
		if (percent <= 0) setInterpolator(overshootInterpolator);
		else {
			float tension = overshootTension(appliedOvershoot);
			// setInterpolator replaces scrollInterpolator2, so any interpolator set earlier is
			// dropped.
			setInterpolator(new OvershootInterpolator(tension));
		}
	}

	public void setMaxOvershoot(int value) {

		overshootLimit = Math.max(0, Math.min(value, 49));

		setOvershoot(overshootLimit);
	}

	protected void updateLayout() {

		int sizePage;

		finalX = 0;

		if (maxScroll == 0) {

			pageSize = pageWidth;

			host.onScrollBy(-host.getScrollX(), 0);

		} else {

			pageSize = pageHeight;

			host.onScrollBy(0, -host.getScrollY());
		}

		// just trigger update
		sizePage = pageCount;
		// Set to −1 so setPageCount sees a change and recomputes offsets for the new pageSize.
		pageCount = -1;
		setPageCount(sizePage);
	}

	public final Interpolator getScrollInterpolator() {
		return scrollInterpolator2;
	}

	public final int getPageWidth() {
		return pageWidth;
	}

	public final int getPageHeight() {
		return pageHeight;
	}

	public final int getPageSize() {
		return pageSize;
	}

	public final int getCurrentPage() {
		return currentPage;
	}

	public final int getPageDelta() {

		// Positive when the scroll sits before the current page's start, negative when it is past
		// it.
		int dp = currentPage * pageSize - finalX;

		return dp;
	}

	public boolean isAnimated() {

		return animated;
	}

	void release() {
	}

	protected void computeCenterOffset() {

		// Example: contentTop 0, drawable height 40 and page height 800 give (0 + 40 − 800) / 2 =
		// −380.
		drawableOffset = (contentTop + drawableHeight - pageHeight) / 2;
	}

	public final float getScrollOffset() {

		// Same value as getPageDelta, as a float.
		return currentPage * pageSize - finalX;
	}

	/**
	 * Settings handed to the constructor; a scroller built without one gets the defaults. It
	 * carries no setting yet.
	 */
	public static class ScrollConfig {
	}
}
