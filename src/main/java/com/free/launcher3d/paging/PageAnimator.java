/*
 * Polled animator: startScroll arms a timed scroll, and each update call advances one of three
 * states (0 idle, 1 scrolling, 2 settling), reporting normalized time to onProgress and overshoot
 * changes to onUpdate for subclasses. A separate overshoot amount, progress, drains toward 0 while
 * scrolling and fills toward 1 while settling, at one unit per 200 ms.
 */
package com.free.launcher3d.paging;

import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

abstract class PageAnimator {

	protected static final Interpolator scrollInterpolator = new EaseInterpolator();
	protected static final Interpolator overshootInterpolator = new OvershootInterpolator(
			0f);
	
	
	protected int state, finalX;
	private int elapsed;
	protected int distance, startX, endX, maxScroll;
	protected float progress;
	protected long lastFrameTime;
	private int  duration;
	private long startTime;
	protected boolean usesOvershoot = false;
	/**
	 * The first call after startScroll latches the start time, so the first update reports 0
	 * elapsed.
	 */
	public final int elapsedSince(long currentTime) {
		if (startTime == -1) {
			startTime = currentTime;
			return 0;
		}
		return (int) (currentTime - startTime);
	} 

	protected void startScroll(int startX, int deltaX, int duration) {
		this.state = 1;
		this.position = 0f;
		this.duration = duration;
		this.startTime = -1;
		this.startX = startX;
		this.distance = deltaX;
		this.endX = startX + deltaX;
		this.invDuration = 1f/(float)this.duration;
		// Set 100 ms ahead so the overshoot drain in update waits that long before starting.
		this.lastFrameTime = AnimationUtils.currentAnimationTimeMillis()+100;		
	}
 
	public void setOvershoot(boolean overshoot) {
		this.usesOvershoot = overshoot;
	}
	
	protected void onProgress(float progress) {
		
	}
	public final boolean isFinished() {
		return state == 0;
	}
	
	protected void onPhaseChange(int state) {
		
	}
	protected final boolean isTimeUp() {
		return elapsed >= duration;
	}
	
	public void stop() {
		if (state == 1) 
			state = 0;	 
	}
	
	public void setMaxScroll(int maxScroll) {
		this.maxScroll = maxScroll;
	}

	private float invDuration;
	private float position;
	
	public boolean update() {
		switch (state) {
		case 0: 
			return false;
		case 1:
			long currentTime = AnimationUtils.currentAnimationTimeMillis();
			elapsed = elapsedSince(currentTime);
			 
			// With overshoot on, state 1 persists past the duration until progress has drained to
			// 0.
			if (elapsed >= duration) {
				elapsed = duration;
				if (!usesOvershoot || progress <= 0) {
 					state = 0;	
				} 
			}
			if (usesOvershoot && currentTime >= lastFrameTime) {
				int increment = (int)(currentTime-lastFrameTime); 
				lastFrameTime = currentTime;				
				// A 50 ms frame lowers progress by 0.25, floored at 0.
				progress = Math.max(0f, progress-(float)increment/200f);
				onUpdate();
			}
			// Duration 450 with 225 ms elapsed gives 0.5.
			this.position = (float)elapsed*this.invDuration;
			onProgress(this.position);
			return true;
		case 2:
			if(!this.usesOvershoot || this.progress >= 1) {
				return false;
			}
			currentTime = AnimationUtils.currentAnimationTimeMillis();
			int diff = (int)(currentTime-lastFrameTime);
			lastFrameTime = currentTime;
			progress = Math.min(1.0f, progress+(float)diff/200f);
			onUpdate();
			return true;
		default:
			return false;
		} 
	} 
 	 
	
	protected void startSettling() {
		// Only from idle is the frame clock reset; after a scroll, the first fill step measures
		// from the last drain.
		if (state == 0) { 
			this.lastFrameTime = AnimationUtils.currentAnimationTimeMillis();
		}		 
		state = 2;
	}

	protected void onUpdate(){		
	}
	
	public float getEaseOutValue() {
		if (usesOvershoot) {
			// Progress 0.5 gives 1 - 0.25 = 0.75.
			float remaining = 1 - progress;
			return (1.0f-(remaining * remaining));
		}
		return 0f;
		
	}
	
	public final int getFinalX() {
		return finalX;
	}
	
}
