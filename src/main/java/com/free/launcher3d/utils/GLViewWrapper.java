/*
 * Wraps views in a ViewGroup that ignores the usual layout and redraw traffic and touch-intercept
 * requests, while outside code can still draw a child on demand through drawChild.
 */
package com.free.launcher3d.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class GLViewWrapper {

	/**
	 * 不进行测量、布局、绘制和重绘的ViewGroup
	 */
	protected class ViewWrapper extends ViewGroup {

		protected ViewWrapper(Context context) {
			super(context);
		}

		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Do nothing
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			// Do nothing
		}

		/**
		 * Widened to public so a caller can draw one child onto its own Canvas, even though
		 * dispatchDraw draws nothing.
		 */
		public boolean drawChild(Canvas canvas, View child, long drawingTime) {
			return super.drawChild(canvas, child, drawingTime);
		}

		@Override
		public void dispatchDraw(Canvas canvas) {

		}

		@Override
		public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		}

		@Override
		public void requestLayout() {
		}

		@Override
		public void invalidate() {

		}

		@Override
		public void invalidate(int l, int t, int r, int b) {

		}

		@Override
		public void invalidate(Rect dirty) {

		}

		/**
		 * Returning null ends a child's invalidation walk at this group, so nothing above it is
		 * asked to redraw.
		 */
		@Override
		public ViewParent invalidateChildInParent(final int[] location, final Rect dirty) {
			return null;
		}
	}
	
}
