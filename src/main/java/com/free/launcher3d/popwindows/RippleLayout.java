/*
 * LinearLayout that paints a growing translucent circle from the touch point on top of its
 * children. On ACTION_DOWN, dispatchTouchEvent picks the first clickable, enabled touchable child
 * under the finger, or else the layout itself. startRipple then records the touch point and the
 * size of that area. After that, dispatchDraw grows the radius by one step per frame and reposts
 * itself every frameDelay ms. ACTION_UP and ACTION_CANCEL clear the pressed flag, which lets the
 * ripple end once it passes maxRadius. Touch events are still handed on to normal dispatch.
 */
package com.free.launcher3d.popwindows;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;

public class RippleLayout extends LinearLayout
{
	private float touchX;
	private float touchY;
	private int viewWidth;
	private int viewHeight;
	private Paint paint;
	private View targetView;
	private int radius = 0;
	private int[] location = new int[2];
	/**
	 * rippling keeps dispatchDraw animating; pressed keeps the finished circle on screen until the
	 * finger lifts.
	 */
	private boolean rippling = false;
	private boolean pressed = false;
	private int rippleStep;
	private int maxRadius;

	private int frameDelay = 30;
	private boolean fullScreen = false;

	@TargetApi(11)
	public RippleLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initPaint();
	}

	public RippleLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initPaint();
	}

	public RippleLayout(Context context)
	{
		super(context);
		initPaint();
	}

	/**
	 * Walks the view's touchables in order and returns the first one that is clickable, contains
	 * the raw point and is not this layout; returns null if none qualifies.
	 */
	private View findTouchableAt(View  view, int x, int y)
	{
		ArrayList<View> views = view.getTouchables();
		Iterator<View> iterator = views.iterator();
		View targetView = null;
		while (iterator.hasNext())
		{
			View v = iterator.next();
			if (isPointInView(v, x, y) && v != this)
			{
				targetView = v;
				break;
			}
		}
		return targetView;
	}

	private void initPaint()
	{
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		setWillNotDraw(false);
		paint.setColor(Color.parseColor("#55888888"));
	}

	/**
	 * Bounds come from the on-screen location and are inclusive on every edge, so x and y must be
	 * raw screen coordinates.
	 */
	private boolean isPointInView(View v, int x, int y)
	{
		int[] wlocation = new int[2];
		v.getLocationOnScreen(wlocation);
		int left = wlocation[0];
		int top = wlocation[1];
		int right = left + v.getMeasuredWidth();
		int bottom = top + v.getMeasuredHeight();

		return v.isClickable() && y >= top && y <= bottom && x >= left
				&& x <= right;
	}

	/**
	 * The touch point is taken in this layout's own coordinates, where dispatchDraw centres the
	 * circle; v is read only when fullScreen is false, so it may be null otherwise.
	 */
	private void startRipple(MotionEvent event, View v, boolean fullScreen)
	{
		touchX = event.getX();
		touchY = event.getY();

		if (fullScreen)
		{
			viewWidth = getMeasuredWidth();
			viewHeight = getMeasuredHeight();
		}
		else
		{
			viewWidth = v.getMeasuredWidth();
			viewHeight = v.getMeasuredHeight();
		}

		// maxRadius is the diagonal of the area, so the circle covers it from any start point; a
		// 300 by 400 target gives maxRadius 500 and rippleStep 25.
		maxRadius = (int) Math
				.sqrt(viewWidth * viewWidth + viewHeight * viewHeight);
		radius = 0;
		rippling = true;
		pressed = true;
		rippleStep = maxRadius / 20;
	}


	public void stopRipple()
	{
		rippling = false;
		pressed = false;
		radius = 0;
		invalidate();
	}

	@Override
	protected void dispatchDraw(final Canvas canvas)
	{
		super.dispatchDraw(canvas);
		if (!rippling)
		{
			return;
		}

		// grow faster once past half of the maximum radius
		if (radius > maxRadius / 2)
		{
			// With maxRadius 500 and step 25, radius reaches 250 after ten frames, then goes 275,
			// 375, 475, 575, so growth ends after fourteen frames.
			radius += rippleStep * 4;
		}
		else
		{
			radius += rippleStep;
		}

		// targetView is set whenever rippling is true, because ACTION_DOWN assigns it before
		// startRipple. Its screen position minus this layout's position gives bounds in canvas
		// coordinates.
		getLocationOnScreen(location);
		int targetLeft = 0;
		int targetTop = 0;
		int targetRight = 0;
		int targetBottom = 0;

		int[] wlocation = new int[2];
		targetView.getLocationOnScreen(wlocation);
		targetLeft = wlocation[0] - location[0];
		targetTop = wlocation[1] - location[1];
		targetRight = targetLeft + targetView.getMeasuredWidth();
		targetBottom = targetTop + targetView.getMeasuredHeight();
		canvas.save();
		// In fullScreen mode the circle may cover the whole layout; otherwise it is clipped to the
		// target's rectangle.
		if (!fullScreen)
			canvas.clipRect(targetLeft, targetTop, targetRight, targetBottom);
		canvas.drawCircle(touchX, touchY, radius, paint);
		canvas.restore();

		// While still growing, the next frame is scheduled, limited to the target's rectangle when
		// not fullScreen.
		if (radius <= maxRadius)
		{
			if (fullScreen)
				postInvalidateDelayed(frameDelay);
			else
				postInvalidateDelayed(frameDelay, targetLeft, targetTop,
						targetRight, targetBottom);
		}
		else if (!pressed)
		{
			// Past maxRadius with the finger up, the ripple stops and one last redraw erases the
			// circle. If the finger is still down, nothing is scheduled, so the full circle stays
			// until ACTION_UP invalidates.
			rippling = false;
			if (fullScreen)
				postInvalidateDelayed(frameDelay);
			else
				postInvalidateDelayed(frameDelay, targetLeft, targetTop,
						targetRight, targetBottom);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		// 获取点击地点
		int x = (int) event.getRawX();
		int y = (int) event.getRawY();

		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				// Raw coordinates are used because findTouchableAt compares against on-screen
				// bounds.
				View touchTarget = findTouchableAt(this, x, y);
				if (touchTarget != null && touchTarget.isClickable()
						&& touchTarget.isEnabled())
				{
					targetView = touchTarget;
					fullScreen = false;
					startRipple(event, touchTarget, false);
					postInvalidateDelayed(frameDelay);
				}
				else
				{
					// 如果没有可点击的子view,则由自己处理事件
					targetView = this;
					fullScreen = true;
					// Making the layout clickable lets it take the rest of the gesture when no
					// child does; ACTION_UP turns this off again.
					this.setClickable(true);
					startRipple(event, touchTarget, true);
					postInvalidateDelayed(frameDelay);
				}
				break;
			// ACTION_UP is dispatched normally, so the touched view decides whether to click based
			// on where the finger lifts. The layout stays clickable until then.
			case MotionEvent.ACTION_UP:
				pressed = false;
				postInvalidateDelayed(frameDelay);
				boolean handled = super.dispatchTouchEvent(event);
				this.setClickable(false);
				return handled;
			case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture only releases the press, so the running ripple finishes and
				// clears itself.
				pressed = false;
				postInvalidateDelayed(frameDelay);
				break;
		}
		// Down, cancel and other actions still go to normal dispatch, so children keep handling
		// their own touches.
		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// Resets the ripple state, so an old ripple does not resume if the layout is attached
		// again.
		stopRipple();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
							int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		// Caches the screen position; dispatchDraw refreshes it on every frame as well.
		getLocationOnScreen(location);
	}

	/**
	 * Overrides the colour set in initPaint; it shows on the next drawn frame.
	 */
	public void setRippleColor(int color)
	{
		paint.setColor(color);
	}
}
