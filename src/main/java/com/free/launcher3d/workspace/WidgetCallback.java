/*
 * Receives notice of a changed AppIconWidget through one callback method.
 */
package com.free.launcher3d.workspace;

public interface WidgetCallback {

	void onWidgetChanged(AppIconWidget widget);

}
