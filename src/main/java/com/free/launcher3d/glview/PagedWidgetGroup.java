/*
 * A libGDX scene2d group that pages horizontally. Pages added through addPage sit side by side in
 * a PageContainer, and scrolling moves that container's x to -page × width. The gesture listener
 * turns horizontal pans into panBy. On release it scrolls to a neighbouring page after a fast
 * fling, snaps to the nearest page, or, if there was no drag, calls clicked on the child's
 * ClickListeners itself. Snaps run a GLLauncherScroller that act steps. Listeners get
 * onScrollStart when a drag begins, onPageSelected when a snap starts, and onPageChanged when the
 * animation lands.
 */
package com.free.launcher3d.glview;

import android.view.ViewConfiguration;
import android.view.animation.Interpolator;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.free.launcher3d.Launcher;
import com.free.launcher3d.LauncherApplication;
import com.free.launcher3d.utils.GLLauncherScroller;
import com.free.launcher3d.utils.IconCache;

public class PagedWidgetGroup extends WidgetGroup {
	PageContainer pageContainer;
	PagedWidgetListener listener;
	float velocityX, velocityY;
	boolean wasScrolling;
	boolean pendingSnap;
	float totalPan;
	/**
	 * Set in layout to (pageCount-1) × width; PageContainer clamps its draw range with it.
	 */
	float maxScrollX;
	boolean wasAnimating;
	boolean snapEnabled;
	/**
	 * 150 dp in pixels, e.g. 300 at density 2. touchUp also uses it as the fling speed threshold
	 * in px/s, and scrollToPage uses it as the minimum velocity.
	 */
	protected int swipeDistance;
	protected int snapDistance;
	protected int minFlingVelocity;
	
	private ActorGestureListener gestureListener;
	protected static final int DRAG_STATE_NONE = 0, DRAG_STATE_HSCROLLING = 1;
	protected int dragState;
	
	protected int currentPage;
	protected Interpolator interpolator;
	GLLauncherScroller scroller;
	private int maxFlingVelocity;

	public PagedWidgetGroup() {
		velocityX = 0;
		velocityY = 0;
		wasScrolling = false;
		pendingSnap = false;
		totalPan = 0;
		maxScrollX = 0;
		wasAnimating = false;
		snapEnabled = true;
		dragState = DRAG_STATE_NONE;
		currentPage = 0;
		
		interpolator = new QuinticEaseOutInterpolator();
		// The quintic ease-out makes snaps start fast and settle gently.
		scroller = new GLLauncherScroller(Launcher.getInstance(), interpolator);
		ViewConfiguration configuration = ViewConfiguration
				.get(Launcher.getInstance());
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		final float density = LauncherApplication.getInstance().getResources()
				.getDisplayMetrics().density;
		swipeDistance = (int) (150 * density);
		snapDistance = (int) (250 * density);
		minFlingVelocity = swipeDistance;
		pageContainer = new PageContainer();
		addActor(pageContainer);
		
		gestureListener = new ActorGestureListener() {
			@Override
			public void fling(InputEvent event, float velocityX, float velocityY,
					int pointer) {
				// Stored for touchUp, which reads velocityX to decide between a page change and a
				// snap.
				PagedWidgetGroup.this.velocityX = velocityX;
				PagedWidgetGroup.this.velocityY = velocityY;
				if (Math.abs(velocityX) > Math.abs(velocityY)
						&& event.getType() == InputEvent.Type.touchUp) {
					dragState = DRAG_STATE_HSCROLLING;
				}
			}

			@Override
			public void pan(InputEvent event, float x, float y, float deltaX,
					float deltaY) {
				float absDX = Math.abs(deltaX);
				float absDY = Math.abs(deltaY);
				// The first pan that is more horizontal than vertical starts a scroll and notifies
				// once. After that, every pan moves the content; vertical deltas are dropped
				// because panBy gets 0.
				if (dragState != DRAG_STATE_HSCROLLING && absDX > absDY) {
					dragState = DRAG_STATE_HSCROLLING;
					notifyScrollStart();
				}
				if (dragState == DRAG_STATE_HSCROLLING) {
					panBy(deltaX, 0);
				}
				totalPan += deltaX;
			}

			@Override
			public void touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				// Only the first pointer drives paging; other fingers are ignored.
				if (pointer > 0) {
					return;
				}
				// A touch during a running scroll stops it and continues as a drag.
				if (!scroller.isFinished()) {
					if (wasScrolling) {
						// pendingSnap holds back notifyPageScrolled in act for the aborted scroll.
						// The snap at touchUp, or a touch-down that finds the scroller idle, clears it.
						pendingSnap = true;
					}
					scroller.abortAnimation();
					dragState = DRAG_STATE_HSCROLLING;
					totalPan = 0;
					velocityX = 0;
					velocityY = 0;
				} else {
					dragState = DRAG_STATE_NONE;
					totalPan = 0;
					velocityX = 0;
					velocityY = 0;
					wasScrolling = false;
					pendingSnap = false;
				}
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				if (pointer > 0) {
					return;
				}
				if (dragState == DRAG_STATE_HSCROLLING) {
					pendingSnap = false;
					float vx = velocityX;
					// Positive velocity means the finger moved right, toward the previous page. At
					// density 2 the threshold is 300, so -800 moves forward one page unless
					// already on the last one.
					vx = Math.min(Math.max(vx, -maxFlingVelocity),
							maxFlingVelocity);
					if (vx < -swipeDistance
							&& currentPage < getPageCount() - 1) {
						scrollToPage(currentPage + 1);
					} else if (vx > swipeDistance && currentPage > 0) {
						scrollToPage(currentPage - 1);
					} else {
						snapToNearestPage();
					}
				} else {
					// hit returns this group for every in-bounds point, so children never get the
					// touch; the click is delivered here to the child's ClickListeners.
					Actor target = hitChild(x, y, true);
					if (null != target && target.isTouchable()) {
						Array<EventListener> listeners = target.getListeners();
						if (null != listeners && listeners.size > 0) {
							for (EventListener listener : listeners) {
								if (listener instanceof ClickListener) {
									((ClickListener) listener).clicked(event, x, y);
								}
							}
						}
					}
				}
				dragState = DRAG_STATE_NONE;
			}
		};
		addListener(gestureListener);
	}
	
	void setContentPosition(float x, float y) {
        pageContainer.setPosition(x, y);
	}
	public float getContentX() {
		return pageContainer == null ? 0 : pageContainer.getX();
	}
	
	public float getContentY() {
		return pageContainer == null ? 0 : pageContainer.getY();
	}
	
	public int getPageCount() {
		return pageContainer.getChildren() == null ? 0 : pageContainer.getChildren().size;
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		// Moves the container only when the scroller position changed. wasScrolling records that a
		// scroller-driven move happened, for the pendingSnap check in touchDown.
		if (scroller.computeScrollOffset()) {
			wasAnimating = true;
			wasScrolling = true;
			if (getContentX() != scroller.getCurrX()) {
				setContentPosition(scroller.getCurrX(), scroller.getCurrY());
			}
			
		} else if (wasAnimating && (scroller.getCurrX() == scroller.getFinalX()) && !pendingSnap) {
			wasAnimating = false;
			// Fires once per finished animation, since wasAnimating is cleared first.
			notifyPageScrolled(currentPage);
		}
	}

	public void drawArrows(Batch batch, int index) {
		if (getPageCount() > 1) {
			// Loaded on every draw. The first page gets only a right arrow, the last page only a
			// left arrow rotated -180, and middle pages get both.
			TextureRegionDrawable icon = (TextureRegionDrawable) IconCache.getInstance().loadPathDrawable("arrow_right_selected.png");
			if (index == 0) {
				if (null != icon) {
					// 8% of the group width, vertically centered: at 1000 × 600 the arrow is 80 px
					// at x 920, y 260.
					float arrowW = getWidth() * 0.08f;
					float arrowX = getWidth() - 0 - arrowW;
					float arrowY = (getHeight() - arrowW)/2;
					float arrowCX = arrowW/2;
					float arrowCY = arrowW/2;
					icon.draw(batch,arrowX, arrowY,arrowCX, arrowCY, arrowW, arrowW, 1, 1,0);
				}
			} else if (index == getPageCount() -1) {
				if (null != icon) {
					float arrowW = getWidth() * 0.08f;
					float arrowX = 0;
					float arrowY = (getHeight() - arrowW)/2;
					float arrowCX = arrowW/2;
					float arrowCY = arrowW/2;
					icon.draw(batch,arrowX, arrowY,arrowCX, arrowCY, arrowW, arrowW, 1, 1,-180);
				}
			} else {
				if (null != icon) {
					float arrowW = getWidth() * 0.08f;
					float arrowX = getWidth() - 0 - arrowW;
					float arrowY = (getHeight() - arrowW)/2;
					float arrowCX = arrowW/2;
					float arrowCY = arrowW/2;
					icon.draw(batch,arrowX, arrowY,arrowCX, arrowCY, arrowW, arrowW, 1, 1, 0);
				}
				
				if (null != icon) {
					float arrowW = getWidth() * 0.08f;
					float arrowX = 0;
					float arrowY = (getHeight() - arrowW)/2;
					float arrowCX = arrowW/2;
					float arrowCY = arrowW/2;
					icon.draw(batch,arrowX, arrowY,arrowCX, arrowCY, arrowW, arrowW, 1, 1,-180);
				}
			}
		}
	}
	@Override
	public void draw(Batch batch, float parentAlpha) {
		validate();
		if (isTransform()) {
			applyTransform(batch, computeTransform());
		}
		drawChildren(batch, parentAlpha);
		// Drawn after the children and in the group's transform, not the container's, so the
		// arrows stay fixed while pages scroll.
		drawArrows(batch,currentPage);
		if (isTransform()) {
			resetTransform(batch);
		}
	}
	
	@Override
	public void layout() {
		// Each page is sized to the group and placed at i × width. At 1080 wide with 3 pages they
		// sit at 0, 1080 and 2160, the container is 3240 wide, and maxScrollX is 2160.
		final float width = getWidth();
		final float height = getHeight();
		final float paddingLeft = 0;
		final float paddingRight = 0;
		final float paddingWidth = width - paddingLeft - paddingRight;
		final float paddingHeight = height - 0 - 0;
		float x = 0;
		for (int i = 0; i < getPageCount(); i++) {
			Actor actor = getPage(i);
			actor.setBounds(x, 0, paddingWidth, paddingHeight);
			x += paddingWidth;
		}
		maxScrollX = getWidth() * (getPageCount() - 1);
		pageContainer.setBounds(0, 0, getWidth()*getPageCount(), getHeight());
	}
	
	public Actor getPage(int position) {
		return pageContainer.getChildren().get(position);
	}
	
	public void panBy(float deltaX, float deltaY) {
		setContentPosition(getContentX() + deltaX, getContentY() + deltaY);
	}
	
	protected void snapToNearestPage() {
		// Truncation with a half-width shift rounds to the nearest page: at width 1080, x -600
		// gives 1140/1080 → 1 and x -500 gives 0.96 → 0. A positive x gives a negative page, which
		// is clamped to 0.
		int currentPage = Math.max(0, (int) ((getContentX() - getPageWidth() / 2) / -getPageWidth()));

		currentPage = Math.min(getPageCount() - 1, currentPage);
		float newX = -currentPage * getPageWidth();
		float delta = newX - getContentX();
		this.currentPage = currentPage;
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
		// Nearest-page snaps use a fixed 350 ms regardless of distance.
		scroller.startScroll(getContentX(), 0.0f, delta, 0.0f, 350);
		notifyPageSelected(this.currentPage);
	}
	
	protected void scrollToPage(int page) {
		float destX = -page * getPageWidth();
		float delta = destX - getContentX();
		// Half a page plus a sine term, so distance runs from about 0.38 to 0.62 of the width. A
		// full-page delta at 1080 gives 540 + 0.233 × 540 ≈ 666.
		float distance = getPageWidth() / 2
				+ distanceInfluenceForSnapDuration(Math.min(1.0f, 1.0f
						* Math.abs(delta) / getPageWidth())) * getPageWidth() / 2;
				
		velocityX = Math.abs(velocityX);
		velocityX = Math.max(minFlingVelocity, velocityX);
		// Three times the time to cover the distance at the fling speed: 666 px at 2000 px/s gives
		// 3 × 333 = 999 ms. The velocity is floored at minFlingVelocity so a slow release does not
		// run too long.
		int duration = 3 * Math.round(Math.abs(distance / velocityX) * 1000.0f);		
		
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
		scroller.startScroll(getContentX(), 0.0f, delta, 0.0f, duration);
		
		this.currentPage = page;
		notifyPageSelected(this.currentPage);
	}
	
	public void addPage(Actor child) {
		pageContainer.addActor(child);
	}
	
    public class PageContainer extends WidgetGroup {		

    	@Override
    	public void draw(Batch batch, float parentAlpha) {
    		validate();
    		if (isTransform()) {
    			applyTransform(batch, computeTransform());
    		}
    		// Only the one or two pages overlapping the viewport are drawn.
    		if (getPageCount() > 0) {
    			// x is negative when scrolled, so its magnitude is the scroll distance, clamped to
    			// 0..maxScrollX and converted to pages. x -1620 at width 1080 gives 1.5, which
    			// draws pages 1 and 2.
    			float scrollX = Math.max(Math.abs(getX()), 0);
    			scrollX = Math.min(scrollX, maxScrollX);
    			scrollX = scrollX / getPageWidth();
    			int topIndex = (int) scrollX;
    			int bottomIndex = (int) Math.ceil(scrollX);
    			if (topIndex == bottomIndex) {
    				if (topIndex < getPageCount()) {
    					Actor actor = getPage(topIndex);
    					if (actor.isVisible()) {
    						actor.draw(batch, parentAlpha);
    					}
    				}
    			} else {
    			if (topIndex < getPageCount()) {
    				Actor actor = getPage(topIndex);
    				if (actor.isVisible()) {
    					actor.draw(batch, parentAlpha);
    				}
    			}
    			if (bottomIndex < getPageCount()) {
    				Actor actor = getPage(bottomIndex);
    				if (actor.isVisible()) {
    					actor.draw(batch, parentAlpha);
    				}
    			}
    			}
    		}
    		if (isTransform()) {
    			resetTransform(batch);
    		}
    	}

	}
    
    private float distanceInfluenceForSnapDuration(float f) {
		f -= 0.5f; // center the values about 0.
		// Maps 0..1 to about ±0.236 rad, so the sine stays within about ±0.234.
		f *= 0.3f * Math.PI / 2.0f;
		return (float) Math.sin(f);
	}
    
    private static class QuinticEaseOutInterpolator implements Interpolator {
		public float getInterpolation(float t) {
			t -= 1.0f;
			// (t-1)^5 + 1 maps 0 to 0 and 1 to 1; at t = 0.5 it is already 0.96875.
			return t * t * t * t * t + 1;
		}
	}
    
    float getPageWidth() {
		return getWidth();
	}
    
    /**
     * Hit an actor in the scroller
     */
    public Actor hitChild(float x, float y, boolean touchable) {
		// Calls Group.hit directly, skipping this class's override, so touchUp can find the child
		// under the point.
		return super.hit(x, y, touchable);
	}
    
    protected void notifyScrollStart() {
		if (null != listener) {
			listener.onScrollStart();
		}
	}
    
    protected void notifyPageScrolled(int page) {
		if (null != listener) {
			listener.onPageChanged(page);
		}
	}
    
    protected void notifyPageSelected(int page) {
		if (null != listener) {
			listener.onPageSelected(page);
		}
	}
    
    // Claims every touch inside the bounds so the gesture listener receives it.
    @Override
	public Actor hit(float x, float y, boolean touchable) {
	    // Coordinates are local; a point outside the bounds returns null so other actors can take
	    // it.
	    if (x < 0 || x >= getWidth() || y < 0 || y >= getHeight()){
	        return null;
	    }
	    return this;
	}
}
