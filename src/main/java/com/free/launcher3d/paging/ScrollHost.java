package com.free.launcher3d.paging;

/**
 * Implemented by the view that a PagedScroller scrolls. getScroller and setScroller let attach
 * swap the scroller.
 */
public interface ScrollHost {

	/**
	 * Invalidate view
	 */
	void invalidate2();

	/**
	 * Signals a page change.
	 */
	void onPageSelected(int page);
	/**
	 * Signals a change of current page, which is the page that is fully or mostly visible.
	 */
	void onPageMoved(int currentPage, int previousPage);
	/**
	 * Signals a change of the scroll offset.
	 */
	void onScrolled(int scroll, int previousScroll);
	/**
	 * Scrolls the view by the given offsets.
	 */
	void onScrollBy(int dx, int dy);
	/**
	 * Signals start of scrolling.
	 */
	void onScrollStart();
	/**
	 * Signals interrupted fling
	 */
	void onScrollInterrupted();
	/**
	 * Signals that the snap animation to a page has started.
	 */
	void onScrollEnd();

	/**
	 * Current view offsets, which the scroller negates to reset the active axis to zero.
	 */
	int getScrollX();
	int getScrollY();

	PagedScroller getScroller();

	void setScroller(PagedScroller scroller);
}
