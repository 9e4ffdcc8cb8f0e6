package com.selnotix.setdefault.window;

import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * Puts the resolver guide's views over other apps' screens as system overlay windows. They take
 * no focus and no touches, so the screen below stays usable. Such windows need the
 * SYSTEM_ALERT_WINDOW permission; where it is not granted the view is not shown and the guide
 * simply goes without it.
 */
public final class WindowHelper {

	private WindowHelper() {
	}

	@SuppressWarnings("deprecation")
	private static WindowManager.LayoutParams overlayParams(int width, int height) {
		int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		return new WindowManager.LayoutParams(width, height, type,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
	}

	private static void add(WindowManager wm, View view, WindowManager.LayoutParams params) {
		try {
			wm.addView(view, params);
		} catch (RuntimeException e) {
			// BadTokenException or SecurityException: overlays are not allowed for this app.
			Log.d(WindowHelper.class.getSimpleName(), e.toString());
		}
	}

	/**
	 * Adds the view at the top of the screen, width x height (e.g. MATCH_PARENT wide).
	 */
	public static void addView(WindowManager wm, View view, int width, int height) {
		WindowManager.LayoutParams params = overlayParams(width, height);
		params.gravity = Gravity.TOP;
		add(wm, view, params);
	}

	/**
	 * Adds the view over the given rect, in screen coordinates (as from getLocationOnScreen).
	 */
	public static void addViewAt(WindowManager wm, View view, Rect rect) {
		WindowManager.LayoutParams params = overlayParams(rect.width(), rect.height());
		params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = rect.left;
		params.y = rect.top;
		add(wm, view, params);
	}

	/**
	 * Removes a view added above. A view that never got onto the screen is left alone.
	 */
	public static void removeView(WindowManager wm, View view) {
		if (view.getParent() != null) {
			wm.removeView(view);
		}
	}
}
