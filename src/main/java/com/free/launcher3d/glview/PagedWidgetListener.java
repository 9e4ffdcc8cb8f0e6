/*
 * Receives PagedWidgetGroup's drag-start, snap-start and snap-finished page notifications.
 */
package com.free.launcher3d.glview;

public interface PagedWidgetListener {

	abstract void onScrollStart();

	abstract void onPageChanged(int currentPage);

	abstract void onPageSelected(int currentPage);

}
