/*
 * Paged workspace view that turns one-finger gestures into page scrolling, vertical navigation,
 * taps, long-press menus and widget resizing, and that draws either the settled page or the two
 * pages straddling a scroll. An ActorGestureListener classifies each gesture through the shared
 * gestureMode, totalDx/totalDy, panned and longPressed fields, which touchDown resets and touchUp
 * clears. Horizontal moves feed a PagedScroller through handleTouch, with action 0 on down, 2 on
 * pan and 1 on up. The scroller is built with this view as its host; the ScrollHost callbacks move
 * the page container and record currentPage, and act polls scroller.update every frame. Layout
 * places children side by side, one view-width apart, then pushes the page count and size to the
 * scroller.
 */
package com.free.launcher3d.paging;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.free.launcher3d.Launcher;
import com.free.launcher3d.LauncherGlScreen;
import com.free.launcher3d.effect.ScrollEffectManager;
import com.free.launcher3d.glview.WorkspaceItemRenderer;
import com.free.launcher3d.bubbleseekbar.BubbleSeekBarUtils;
import com.free.launcher3d.workspace.AppIconWidget;
import com.free.launcher3d.workspace.CellLayout;
import com.free.launcher3d.workspace.DragWorkspace;
import com.free.launcher3d.workspace.DrawerPanel;
import com.free.launcher3d.workspace.GLWidgetSystemIcon;
import com.free.launcher3d.workspace.ResizableWidgetActor;
import com.free.launcher3d.workspace.WallpaperBackground;
import com.free.launcher3d.workspace.WidgetCallback;

public class PagedGestureView extends PagedGroup implements ScrollHost,
		WidgetCallback {
	/**
	 * Duration in ms used by animateToPage; setAnimDuration keeps the scroller's snap duration in
	 * step with it.
	 */
	private int animDuration = 450;
	/**
	 * Static, so it is shared by every instance: setEditMode on any view changes drawing and touch
	 * handling for all of them.
	 */
	public static boolean editMode = false;
	public static boolean touchEnabled = true;
	/**
	 * Shared scratch vector that dispatchTouch overwrites on each call, so it only holds a
	 * meaningful value during that call.
	 */
	public static Vector2 tmpVector = new Vector2();

	// Core controllers
	private PagedScroller scroller = null;
	/**
	 * Written by onPageSelected and onPageMoved; drawChildren2 reads it to choose the page drawn
	 * when settled.
	 */
	protected int currentPage = 0;

	public interface PageListener {
		void onPageSelected(int index);

		void onPageMoved(int total, int current);

		void onScrollEnded();
	}


	// Drag & Edit mode
	public AppIconWidget dragActor = null;
	/**
	 * Widget that becomes dragActor on a still release while the drag controller is dragging;
	 * otherwise touchUp takes it out of resize mode and drops it.
	 */
	public AppIconWidget candidateActor = null;


	// Touch tracking
	protected Actor longPressActor = null;
	/**
	 * Recorded by fling, zeroed on touchDown and passed along on every handleTouch call.
	 */
	float flingVelocityX = 0, flingVelocityY = 0;

	// Gesture state
	private int gestureMode = 0; // 0: none, 1: horizontal, 2: vertical
	/**
	 * Pan deltas accumulated since touchDown, used to pick the gesture axis.
	 */
	float totalDx = 0, totalDy = 0;
	/**
	 * Set when a touch goes down inside the workspace bounds, cleared on release.
	 */
	public boolean inHotArea = false;
	/**
	 * True once any pan arrives after touchDown; touchUp uses it to tell a still release from a
	 * moved one.
	 */
	boolean panned = false;
	/**
	 * Set by every long press; it suppresses tap handling and release dispatch until the next
	 * touchUp clears it.
	 */
	boolean longPressed = false;
	PageListener pageListener;
	ActorGestureListener gestureListener;
	WorkspaceItemRenderer childRenderer = new WorkspaceItemRenderer();
	ScrollEffectManager pageIndicator = new ScrollEffectManager();
	/**
	 * Lets the page snapshots be cleared once on the first settled frame after an effect has
	 * drawn.
	 */
	boolean childrenInitialized = false;
	public int speedPercent = 75;

	public PagedGestureView() {
		initGestures();

		// Initialize thresholds based on DPI
		slopThreshold =  BubbleSeekBarUtils.dpToPx(48);
		
	}

	public CellLayout onBackgroundTap() {
		return null;
	}

	public void scrollToPage(int page) {
		scroller.setTargetPage(page);
	}

	@Override
	public void onScrolled(int i, int lastScrollDiffY) {
	}

	@Override
	public void drawChildren2(Batch batch, float parentAlpha) {
		// The static branch runs only when the scroller has finished and no page effect is
		// animating.
		if (scroller.isFinished()
				&& (pageIndicator == null || !pageIndicator.isAnimating())) {
			// Static page display
			if (editMode) {
				// In edit mode every visible page is drawn in container coordinates.
				WallpaperBackground.enabled = true;
				pageContainer.drawVisibleChildren(batch, parentAlpha);
			} else {
				// The wallpaper is switched off during a curl scroll; on the first settled frame
				// afterwards, the current page is drawn with its own background when curl is
				// enabled, and then the wallpaper comes back on.
				if (!WallpaperBackground.enabled) {
					if (pageIndicator.isCurlEnabled()) {
						CellLayout workspace = (CellLayout) (pageContainer
								.getChildren().get(currentPage));
						workspace.drawWithBackground(batch, parentAlpha);
					}
					WallpaperBackground.enabled = true;					
				} else {
					// Bounds check, so an out-of-range currentPage, such as when there are no
					// pages, draws nothing.
					if (currentPage >= 0
							&& currentPage < pageContainer.getChildren().size)
						pageContainer.getChildren().get(currentPage)
								.draw(batch, parentAlpha);
				}
			}
			// Runs once per settled period; the effect branch and resetChildren set the flag back
			// to false.
			if (!childrenInitialized) {
				childrenInitialized = true;
				for (int i = 0; i < getChildCount(); i++) {
					CellLayout workspace = (CellLayout) getChild(i);
					workspace.clearSnapshot();
				}
			}
		} else {
			if (!editMode && pageIndicator.isCurlEnabled()) {
				WallpaperBackground.enabled = false;
			}
			if (!editMode) {
				// With an effect type other than -1, the effect manager draws the whole transition
				// and normal page drawing is skipped.
				if (pageIndicator.getEffectType() != -1) {
					childrenInitialized = false;
					pageIndicator.draw(batch, parentAlpha);
					return;
				}
			}
			// Scrolling or animation in progress
			int diff = scroller.getPageDelta();
			int fromIndex = scroller.getSettledPage();
			int toIndex = scroller.getNextPage();
			int pageSize = scroller.getPageSize();

			// Shifts a positive delta one page left so the next page sits just right of the
			// settled one: with pageSize 720 and delta 200, diff becomes -520, the settled page is
			// drawn at -520 and the next at 200.
			if (diff > 0) {
				diff -= pageSize;
			}
			if (editMode) {
				pageContainer.drawVisibleChildren(batch, parentAlpha);
				return;
			}
			if (diff == 0) {
				drawPage(batch, parentAlpha, fromIndex, diff);
			} else {
				drawPage(batch, parentAlpha, fromIndex, diff);
				drawPage(batch, parentAlpha, toIndex, diff + pageSize);
			}
		}
	}

	private int slopThreshold;

	/**
	 * The scroller starts with no overshoot and a max scroll of 0; refreshPages supplies the page
	 * count and size later.
	 */
	private void initGestures() {
		this.scroller = new PagedScroller(this);
		scroller.setMaxOvershoot(0);
		this.scroller.setSnapDuration(animDuration);
		scroller.setMaxScroll(0);

		gestureListener = new ActorGestureListener() {

			@Override
			public void fling(InputEvent event, float velocityX,
					float velocityY, int button) {
				// Only records the velocities; they reach the scroller through later handleTouch
				// calls.
				flingVelocityX = velocityX;
				flingVelocityY = velocityY;
			}

			@Override
			public boolean longPress(Actor actor, float x, float y) {
				// Long presses are ignored while a widget is in resize mode.
				if (dragActor != null) {
					return false;
				}
				Actor target = hit(x, y, true);
				// The pressed icon is remembered for the menu shown on release, but it goes to
				// onLongPressActor only when the scroller has settled.
				if (target != null && target instanceof AppIconWidget) {
					longPressActor = target;
					if (scroller.isFinished()) {
						onLongPressActor((AppIconWidget) target, x, y);
					}
				} else if (!editMode) {
					final float fx = x;
					final float fy = y;
					Launcher.getInstance().runOnUiThread(new Runnable() {
						public void run() {
							if (PagedGestureView.this instanceof DrawerPanel) {
								Launcher.getInstance().updateMenuPosition(3,
										fx, fy);
							} else if (PagedGestureView.this instanceof DragWorkspace) {
								Launcher.getInstance().getWorkspace()
										.ensureLauncherVisible();
							}
						}
					});
				}
				longPressed = true;
				return false;
			}

			@Override
			public void pan(InputEvent event, float x, float y, float deltaX,
					float deltaY) {
				// The background effect and the wallpaper see every pan before it is routed.
				panned = true;

				if (Launcher.getInstance().getWorkspace().getBgEffect() != null)
					Launcher.getInstance().getWorkspace().getBgEffect()
							.touchDragged(x, y, event.getPointer(),
									event.getButton());
				WallpaperBackground wallpaper = Launcher.getInstance()
						.getWorkspace().getWallpaper();
				if (wallpaper != null) {
					wallpaper.onTouchUp(x, y, deltaX, deltaY);
				}
				// while a widget is selected, drags go to it
				if (dragActor != null) {
					// Resize-mode widgets take the raw pan deltas.
					if (dragActor instanceof GLWidgetSystemIcon) {
						((GLWidgetSystemIcon) dragActor).applyResizeDrag(
								deltaX, deltaY);
					} else if (dragActor instanceof ResizableWidgetActor) {
						((ResizableWidgetActor) dragActor).dragResizeEdge(deltaX,deltaY);
					}
				} else {
					// While the drag controller holds an item, pans move it, with deltaX negated,
					// and the menu is hidden.
					if (Launcher.getInstance().getWorkspace().getDragController()
							.isDragging()) {
						Launcher.getInstance().hideMenu();
						Launcher.getInstance().getWorkspace().getDragController()
								.pan(event, x, y, -deltaX, deltaY);
					} else {
						totalDx += deltaX;
						totalDy += deltaY;

						float absDx = Math.abs(totalDx);
						float absDy = Math.abs(totalDy);
						// Horizontal wins once more than 8 px of horizontal travel exceeds the
						// vertical (totalDx 10, totalDy 5); vertical needs travel beyond
						// slopThreshold that exceeds the horizontal, and it is tested only while
						// no axis is chosen, whereas horizontal can still replace vertical later.
						if (gestureMode != 1 && absDx > 8
								&& absDx > absDy) {
							gestureMode = 1;
							cancelTouchFocus();
						} else if (gestureMode != 1
								&& gestureMode != 2 && absDy > slopThreshold
								&& absDy > absDx) {
							gestureMode = 2;
							cancelTouchFocus();
							// Downward travel (positive totalDy) navigates with 1, otherwise with
							// 2, and the return keeps this event from reaching the scroller.
							if(totalDy>0){
								Launcher.getInstance().getWorkspace().navigate(1);
							}else{
								Launcher.getInstance().getWorkspace().navigate(2);
							}
							return;
						}
						// Only a horizontal gesture moves the scroller, using action 2.
						if (gestureMode == 1) {
							scroller.handleTouch(2, x, y, flingVelocityX,
									flingVelocityY);
						}
					}
				}
			}

			@Override
			public void tap(InputEvent event, float x, float y, int count,
					int button) {
				// A tap after a long press or a horizontal scroll is dropped; otherwise an icon
				// gets onClick and the page background triggers onBackgroundTap, whose result is
				// discarded.
				super.tap(event, x, y, count, button);
				if (dragActor != null) {
					return;
				}
				// Skip if long press or scrolling occurred
				if (!longPressed && gestureMode != 1) {
					// Dispatch the tap to an icon or the page background
					Actor hit = hit(x, y, true);
					if (hit != null && hit instanceof AppIconWidget) {
						AppIconWidget actor = (AppIconWidget) hit;
						actor.onClick();
					} else if (hit != null && hit instanceof CellLayout) {
						onBackgroundTap();
					}
				}
			}

			@Override
			public void touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				// Only the first pointer drives gestures; further fingers are ignored.
				if (pointer > 0)
					return;
				if (Launcher.getInstance().getWorkspace().getBgEffect() != null)
					Launcher.getInstance().getWorkspace().getBgEffect()
							.touchDown(x, y, pointer, button);
				WallpaperBackground wallpaper = Launcher.getInstance()
						.getWorkspace().getWallpaper();
				if (wallpaper != null) {
					wallpaper.touchDown(x, y);
				}
				panned = false;
				
				// A touch on a resize-mode widget starts an edge drag and skips the gesture reset
				// below.
				if (dragActor != null) {
					if (dragActor instanceof GLWidgetSystemIcon) {
						((GLWidgetSystemIcon) dragActor).startEdgeDrag(x, y);
					} else if (dragActor instanceof ResizableWidgetActor) {
						((ResizableWidgetActor)dragActor).detectResizeEdge(x,y);
					}
					return;
				}

				// Reset gesture state
				flingVelocityX = 0;
				flingVelocityY = 0;
				totalDx = 0;
				totalDy = 0;

				// If scrolling, handle touch and prevent further processing
				if (!scroller.isFinished()) {
					scroller.handleTouch(0, x, y, flingVelocityX,
							flingVelocityY);
					gestureMode = 1; // Set as horizontal gesture
					cancelTouchFocus();
					return;
				}

				// Reset gesture mode when not scrolling
				gestureMode = 0;

				// Handle touch
				scroller.handleTouch(0, x, y, flingVelocityX, flingVelocityY);

				// Check for hot area
				longPressed = false;
				if (dragActor == null) {
					// Only the down position decides the hot area; it is cleared in touchUp.
					if (LauncherGlScreen.workspaceBounds.contains(x, y)) {
						inHotArea = true;
					}
				}

				// Resizable and system widgets receive the down as action 0 in their local
				// coordinates.
				Actor startHit = hit(x, y, true);
				if (startHit != null) {
					if (isDraggable(startHit)) {
						dispatchTouch(startHit, 0, x, y);
					}
				}
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
			    // Releases of secondary pointers are ignored, as in touchDown.
			    if (pointer > 0) {
			    	return ;
			    }
				if (Launcher.getInstance().getWorkspace().getBgEffect() != null)
					Launcher.getInstance().getWorkspace().getBgEffect()
							.touchUp(x, y, pointer, button);
				WallpaperBackground wallpaper = Launcher.getInstance()
						.getWorkspace().getWallpaper();
				if (wallpaper != null) {
					wallpaper.touchDragged(x, y);
				}

				// Handle drag actor release
				if (dragActor != null&&!panned) {
					Actor dragHit = hit(x, y, true);
					if (dragHit == null || dragHit != dragActor) {
						panned = false;
						if (dragActor instanceof GLWidgetSystemIcon) {
							((GLWidgetSystemIcon) dragActor).commitResize(x, y);
							((GLWidgetSystemIcon) dragActor).resizeMode = false;
						} else if (dragActor instanceof ResizableWidgetActor) {
							((ResizableWidgetActor) dragActor).snapResizeEdge(x, y);
							((ResizableWidgetActor) dragActor).resizing=false;
						}
						dragActor = null;
						candidateActor = null;
						gestureMode = 0;
						inHotArea = false;
						panned = false;
						longPressed = false;
						return;
					}
				}
				 
				// Handle candidate actor release
				if ( candidateActor != null && gestureMode != 1&&Launcher.getInstance().getWorkspace().getDragController().isDragging()&&!panned) {
					dragActor = candidateActor;
					candidateActor = null;
					gestureMode = 0;
					inHotArea = false;
					panned = false;
					Launcher.getInstance().getWorkspace().getDragController()
							.touchUp(event, x, y, pointer, button);
					longPressed = false;					
					return ;
				}

				// The widget stays in resize mode here; the resize is only committed.
				if (dragActor != null) {
					  if (dragActor instanceof GLWidgetSystemIcon) {
						    ((GLWidgetSystemIcon) dragActor).commitResize(x, y);
						} else if (dragActor instanceof ResizableWidgetActor) {
							((ResizableWidgetActor) dragActor).snapResizeEdge(x,y);
						}
					return;
				}
				if (candidateActor != null) {
					if (candidateActor instanceof GLWidgetSystemIcon) {
						((GLWidgetSystemIcon) candidateActor).resizeMode = false;
					} else if (candidateActor instanceof ResizableWidgetActor) {
						((ResizableWidgetActor) candidateActor).resizing=false;
					}
				}
				candidateActor = null;
				
				// During a drag, a still long press outside edit mode opens the icon's menu at its
				// position (mode 2 in a drawer, 1 otherwise) before the drag controller gets the
				// release.
				if (Launcher.getInstance().getWorkspace().getDragController()
						.isDragging()) {
					if (!panned && longPressed && longPressActor != null
							&& !editMode) {
						Launcher.getInstance().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Actor target = longPressActor;
								Launcher.getInstance()
										.showMenuForActor(
												target,
												PagedGestureView.this instanceof DrawerPanel ? 2
														: 1, target.getX(),
												target.getY());
							}
						});
					}
					Launcher.getInstance().getWorkspace().getDragController()
							.touchUp(event, x, y, pointer, button);
					longPressed = false;
					gestureMode = 0;
					return ;
				}
				// Finish scrolling or dispatch the release
				if (gestureMode == 1) {
					// Horizontal scrolling
					scroller.handleTouch(1, x, y, flingVelocityX, flingVelocityY);
					// Action 1 has just handed the release and the recorded fling velocities to
					// the scroller.
					cancelTouchFocus();
				} else if (!longPressed && gestureMode != 2) {
					// Handle tap events
					Actor endHit =  hit(x, y, true);
					  // A release that was not a long press or vertical navigation sends action 1
					  // to a resizable or system widget under the finger.
					  if (endHit != null&&endHit!=null) {								
							if (isDraggable(endHit)) {
								dispatchTouch(endHit,1, x, y);
							}	
						}
				}
				// Clears the per-gesture flags for the next touchDown.
				panned = false;
				// Reset state
				longPressed = false;
				gestureMode = 0;
				inHotArea = false;
			}

		};

		addListener(gestureListener);
		if (pageIndicator != null)
			pageIndicator.attachWorkspace(this);
	}

	/**
	 * The offset drawn is (finalX + scrollPos) - from * width: with width 720, from 2, finalX 1440
	 * and scrollPos -520 it is -520. A nonzero ease-out value switches the scroller's overshoot
	 * off first, and a negative index draws nothing.
	 */
	private void drawPage(Batch batch, float parentAlpha, int from,
			int scrollPos) {
		int finalX = scroller.getFinalX();
		if (scroller.getEaseOutValue() != 0) {
			((PageAnimator) scroller).setOvershoot(false);
		}
		if (from < 0) {
			return;
		}
		CellLayout frameToRender = (CellLayout) getPageActor(from);
		childRenderer.drawItem(batch, parentAlpha, frameToRender,
				(finalX + scrollPos) - from * getWidth(), 1f);
	}

	/**
	 * Reports the child count as the total, together with the given page index.
	 */
	protected void notifyPage(int i) {
		if (pageListener != null) {
			pageListener.onPageMoved(getChildCount(), i);
		}
	}

	@Override
	public void onScrollBy(int scrollXd, int scrollY) {
	
		super.scrollBy(scrollXd, scrollY);
	}

	@Override
	public void onScrollInterrupted() {
	 }

	/**
	 * A drawer always returns to page 0; otherwise quick animates to page 0 and a non-quick call
	 * re-targets the current page.
	 */
	public void snapToPage(boolean quick) {
		if (this instanceof DrawerPanel) {
			scrollToPage(0);
		} else {
			if (quick) {
				animateToPage(0);
			} else {
				this.scrollToPage(getCurrentPage());
			}
		}
	}

	public int getCurrentPage() {
		return currentPage;
	}
	 
	/**
	 * Selecting a page also ends the indicator effect, which notifyScrollEnd starts.
	 */
	protected void notifyPageSelected(int i) {
		if (pageListener != null) {
			pageListener.onPageSelected(i);
		}
		if (pageIndicator != null)
			pageIndicator.endEffect();
	}
	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
	}
	/**
	 * Calling notifyScrollEnd here means onScrollEnded and the effect start fire when a scroll
	 * begins.
	 */
	@Override
	public void onScrollStart() {
		notifyScrollEnd();
	}

	public void animateToPage(int page) {
		scroller.animateToPage(page, animDuration, null);
	}

	Actor getPageActor(int i) {
		return getChild(i);
	}

	public void setPageListener(PageListener pageListener) {
		this.pageListener = pageListener;
	}

	@Override
	public void onPageSelected(int newPage) {
		this.currentPage = newPage;
		notifyPageSelected(currentPage);
	}

	/**
	 * currentPage comes from the first argument; notifyPage reports the child count rather than
	 * totalPages.
	 */
	@Override
	public void onPageMoved(int page, int totalPages) {
		this.currentPage = page;
		notifyPage(currentPage);
	}

	@Override
	public void onScrollEnd() {
	
	}

	protected void notifyScrollEnd() {
		if (pageListener != null) {
			pageListener.onScrollEnded();
		}
		if (pageIndicator != null)
			pageIndicator.startEffect();
	}

	public void setScrollLocked(boolean locked) {
		PagedScroller.attach(this, locked);
	}

	@Override
	public void invalidate2() {
		if (!Gdx.graphics.isContinuousRendering()) {
			Gdx.graphics.requestRendering();
		}
	}

	/**
	 * Other listeners lose touch focus, so children stop getting the current gesture while this
	 * listener keeps it.
	 */
	public void cancelTouchFocus() {
		Stage stage = getStage();
		if (stage != null) {
			stage.cancelTouchFocusExcept(this.gestureListener, this);
		}
	}

	/**
	 * Converts the stage point into the target's local space; actors other than the two widget
	 * kinds are ignored.
	 */
	public void dispatchTouch(Actor target, int action, float x, float y) {
		tmpVector.set(x, y);
		target.stageToLocalCoordinates(tmpVector);
		if (target instanceof ResizableWidgetActor) {
			((ResizableWidgetActor) target).openWeather(action, tmpVector.x,
					tmpVector.y);
		} else if (target instanceof GLWidgetSystemIcon) {
			((GLWidgetSystemIcon) target).dispatchTouchToView(action,
					tmpVector.x, tmpVector.y);
		}
	}

	public void setIndicatorPage(int mode) {
		if (pageIndicator != null)
			pageIndicator.setEffectType(mode);
	}

	public void refreshPages() {
		int numPages = this.getChildCount();
		scroller.setPageCount(numPages);
		scroller.setPageDimensions((int) getWidth(), (int) getHeight());
		if (pageIndicator != null)
			pageIndicator.refreshMetrics();

	}

	public void setAnimDuration(int animDuration) {
		this.animDuration = animDuration;
		this.scroller.setSnapDuration(animDuration);
	}

	/**
	 * Out-of-range input counts as 0; the quadratic uses integer division: 0 gives 1200, 75 gives
	 * 562 - 1500 + 1200 = 262, and 100 gives 200.
	 */
	public int computeSpeed(int percent) {
		if (percent < 0 || percent > 100) {
			percent = 0;
		}
		this.speedPercent = percent;
		return percent * percent / 10 - percent * 20 + 1200;

	}

	@Override
	public PagedScroller getScroller() {
		
		return scroller;
	}

	@Override
	public void setScroller(PagedScroller pager) {
		this.scroller = pager;
	}

	/**
	 * The widget is taken from its current parent and added directly to this view, outside the
	 * page container.
	 */
	@Override
	public void onWidgetChanged(AppIconWidget widget) { 
		if (widget != null)
			widget.remove();
		pinnedActor = widget;
		addActor(pinnedActor);
	}

	protected AppIconWidget pinnedActor;

	protected void onLongPressActor(AppIconWidget actor, float x, float y) {
	}


	public void setEditMode(boolean mode) {
		editMode = mode;
		if (editMode) {
			setScrollLocked(false);
		} else {
			setScrollLocked(true);
		}
	}

	public boolean isDraggable(Actor actor) {
		return (actor instanceof ResizableWidgetActor
				|| actor instanceof GLWidgetSystemIcon);
	}

	/**
	 * Children and actions act only when the scroller has finished, in edit mode, or while this
	 * view has pending actions, but the scroller advances every frame.
	 */
	@Override
	public void act(float delta) {
		if (this.scroller.isFinished()||PagedGestureView.editMode||this.getActions().size>0)
			super.act(delta);
		scroller.update();
	}

	public int getCurrentPageIndex() {
		return currentPage;
	}
	public int getIndicatorCount(){
		return pageIndicator!=null?pageIndicator.getEffectType():0;
	}

	public void resetChildren() {
		childrenInitialized = false;
		for (int i = 0; i < getChildCount(); i++) {
			CellLayout workspace = (CellLayout) getChild(i);
			workspace.clearSnapshot();
		}
	}
	/**
	 * Page i is placed at x = i * width (width 720 puts page 2 at 1440); a null child still takes
	 * its slot, and refreshPages then passes the new count and size to the scroller.
	 */
	@Override
	public void layout() {
		super.layout();
		final float width = getWidth(), height = getHeight(), myWidth = width
				- 0 * 0, myHeight = height - 0 * 0;
		float previousLeft = 0, previousTop = 0;
		for (int i = 0; i < getChildCount(); i++) {
			Actor widget = getChild(i);
			if (widget != null) {
				widget.setBounds(previousLeft, previousTop, myWidth, myHeight);
			}
			previousLeft += myWidth;
		}
		refreshPages();
	}
	@Override
	protected void sizeChanged() {
		super.sizeChanged();

	}
}
