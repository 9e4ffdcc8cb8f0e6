/*
 * Embeds an Android app widget view in a libGDX workspace by rendering the view into a bitmap and
 * drawing that bitmap as a texture. bindWidget stores the view, and the first draw queues the UI
 * thread to wrap it in a WidgetViewGroup and add that to the workspace container. layout() on the
 * UI thread sizes the bitmap and measures the view, then sets snapshotPending. The next draw
 * captures the view into the bitmap on the UI thread, copies it to a Pixmap in a background task
 * and swaps in a new drawable. The flags are read and written from the render thread, the UI
 * thread and that task with no locking. Edge resizing goes startEdgeDrag, applyResizeDrag while
 * dragging, then commitResize, which snaps to grid cells and saves the result.
 */
package com.free.launcher3d.workspace;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.free.launcher3d.Launcher;
import com.free.launcher3d.LauncherModel;
import com.free.launcher3d.LayoutMetrics;
import com.free.launcher3d.bean.AppInfo;
import com.free.launcher3d.utils.AsyncLoader;
import com.free.launcher3d.utils.IconCache;

/**
 * Workspace actor that hosts a system app widget view and draws it from a bitmap snapshot.
 */
public class GLWidgetSystemIcon extends AppIconWidget {
	/**
	 * The bound Android view, set by bindWidget and nulled by clear; nothing is attached or
	 * captured while it is null.
	 */
	View widgetView;
	/**
	 * ARGB_8888 bitmap the size of the actor, created and replaced only by layout() on the UI
	 * thread; each capture draws the view into it.
	 */
	Bitmap snapshot = null;
	/**
	 * Wrapper parent created on the first draw, on the UI thread; layout() and captures skip while
	 * it is still null.
	 */
	WidgetViewGroup widgetGroup;
	/**
	 * Set on the UI thread by layout() or by any invalidation reaching WidgetViewGroup; the render
	 * thread consumes it to start one capture.
	 */
	protected boolean snapshotPending = false;
	/**
	 * Set when the view asks for a new layout; draw turns it into invalidate() so layout() runs
	 * again before any capture.
	 */
	protected boolean layoutRequested = false;
	/**
	 * Texture currently drawn for the widget, rebuilt from the newest captured Pixmap.
	 */
	TextureRegionDrawable snapshotDrawable;
	/**
	 * Holds the replaced drawable only between a swap and its disposal.
	 */
	Drawable oldSnapshotDrawable;
	/**
	 * While true, setBounds is ignored and the resize frame and handles are drawn.
	 */
	public boolean resizeMode = false;
	 boolean dirty = false;
	 /**
	  * Set on the render thread as soon as the attach is queued, so the attach is posted only once
	  * even before the UI thread has run it.
	  */
	 boolean widgetAdded = false;
	 /**
	  * True from queuing a capture until its Pixmap is turned into a drawable or the capture
	  * aborts; it blocks a second capture and keeps clear() from recycling a bitmap still being
	  * copied.
	  */
	 boolean renderingSnapshot = false;
	
	public GLWidgetSystemIcon() {
		super();
	}

	@Override
	public void clear() {
		super.clear();
		// The view teardown and the snapshot's release run later on the UI thread, after a capture
		// queued there before them, but the drawables below are freed at once on the calling thread.
		Launcher.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (widgetGroup!=null) {
					
					// The group is taken out of the workspace container before its release so the
					// view is no longer attached there.
					if (widgetGroup.getParent()!=null) {
						((ViewGroup) widgetGroup.getParent()).removeView(widgetGroup);						
					}
					widgetGroup.release();
				}
			// The references are dropped even when no group was ever created.
			widgetGroup = null;
			widgetView = null;
			// While a copy still reads the bitmap, it is left to the garbage collector.
			if (snapshot!=null&&!snapshot.isRecycled()&&!renderingSnapshot) {
				snapshot.recycle();
			}
			snapshot  = null;
			}
		});
		IconCache.disposeDrawable(snapshotDrawable);
		snapshotDrawable=null;
		IconCache.disposeDrawable(oldSnapshotDrawable);
		oldSnapshotDrawable = null;
	}
	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Runs a pending layout() first, which resizes the bitmap and may set snapshotPending for
		// the check below.
		validate();
		if (!widgetAdded && widgetView!=null&&Launcher.getInstance()!=null) {
			Launcher.getInstance().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Wrapping the view routes its invalidations and layout requests to this
					// actor, and adding the wrapper to the workspace container attaches the view
					// to a window.
					widgetGroup = new WidgetViewGroup(Launcher.getInstance());
					widgetGroup.addView(widgetView);
					Launcher.getInstance().getWorkspaceContainer().addView(widgetGroup);
					
					// layout() did nothing while widgetGroup was null, so after attaching, the
					// render thread invalidates to run layout() again.
					Gdx.app.postRunnable(new Runnable() {
						
						@Override
						public void run() {
							invalidate();						
						}
					});
					
				}
			});
			widgetAdded = true;
		}
		// Catches a layout request the view holds itself, besides one passed up through
		// WidgetViewGroup.requestLayout.
		if (widgetView!=null&&widgetView.isLayoutRequested()) {
			layoutRequested = true;
		}
		// A layout request wins over a pending capture: the flag is dropped because layout() sets
		// it again after re-measuring, so the view is never captured at a stale size.
		if (layoutRequested) {
			invalidate();
			snapshotPending = false;
			layoutRequested = false;
		}
		if (widgetView!=null&&snapshotPending&&!renderingSnapshot) {
			if (widgetGroup!=null&& widgetView!=null && widgetView instanceof View&&snapshot!=null) {
				// Set before posting so the frames drawn while the UI thread is busy queue no
				// second capture.
				renderingSnapshot = true;
				Launcher.getInstance().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// clear() or layout() may have recycled or dropped the bitmap since this
						// was posted; the capture is then abandoned and layout() is re-run to
						// build a new bitmap.
						if (snapshot==null||snapshot.isRecycled()) {
							renderingSnapshot = false;
							Gdx.app.postRunnable(new Runnable() {
								
								@Override
								public void run() {
									invalidate();
								}
							});
							return;
						}
						// The shared canvas is bound to the snapshot only for this one draw and
						// unbound right after.
						final Canvas g1 = Launcher.measureCanvas;
						// Erasing to transparent keeps pixels of the previous capture from showing
						// through the view's transparent areas.
						snapshot.eraseColor(0);
						g1.setBitmap(snapshot);
						widgetGroup.drawChild(g1, widgetView, widgetGroup.getDrawingTime());
						g1.setBitmap(null);
						// The copy to a Pixmap runs on AsyncLoader.executor, so the bitmap must
						// not be recycled until renderingSnapshot is cleared.
						new AsyncLoader<Bitmap, Integer, Pixmap>(){

							@Override
							protected Pixmap doInBackground(Bitmap... bitmaps) {
								try {
									if(bitmaps[0] != null)
										return IconCache.copyBitmapToPixmap(bitmaps[0]);
								} catch (Exception e) {
									// A failed copy clears the guard here; onPostExecute then
									// receives null and clears it again.
									renderingSnapshot = false;
								}
								return null;
							}

							@Override
							protected void onPostExecute(Pixmap result) {
								if (result!=null) {
									// The old drawable is kept until the new one exists, so it is
									// disposed only after the swap; on a null result the current
									// drawable stays.
									oldSnapshotDrawable = snapshotDrawable;
									snapshotDrawable = IconCache.pixmapToDrawable(result);
								}
								IconCache.disposeDrawable(oldSnapshotDrawable);
								oldSnapshotDrawable = null;
								renderingSnapshot = false;
							}

							@Override
							protected void onPreExecute() {
								super.onPreExecute();
							}
							
						}.execute(AsyncLoader.executor, snapshot);
					}
				});
				
			}
			// Cleared even when the group or bitmap was missing, so such a request is dropped
			// until the next invalidation or layout.
			snapshotPending = false;
		}
		
		Color color = getColor();
		// The actor's tint alpha is scaled by the parent's, e.g. 0.8 × 0.5 draws at 0.4.
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		if (snapshotDrawable!=null) {
			snapshotDrawable.draw(batch, getX(), getY(), getWidth(), getHeight());
		}
		
		if( DragWorkspace.editMode ) {
			Drawable drawable = IconCache.getInstance().loadPathDrawable("preview_del_btn.png");
			if( drawable != null && drawable instanceof TextureRegionDrawable) {
				// The delete badge is 0.6 of a cell wide, placed 0.6 of its size in from the
				// top-right corner: with a 100 px cell it is 60 px, starts at width−36 and
				// overhangs by 24 px, matching hitDeleteButton; its origin is its center for scale
				// and rotation.
				float size = LayoutMetrics.workspaceCellWidth * 0.6f;
				((TextureRegionDrawable)drawable).draw(batch, getX() + getWidth() - size * 0.6f, getY() + getHeight() - size * 0.6f, size/2, size/2, size, size, 
						getScaleX(), getScaleY(), getRotation());
			}
		}
		
		if (resizeMode) {
			Drawable drawable = IconCache.getInstance().loadTextureDrawable("widget_resize_match.9.png", 50,50,50,50);
			if (drawable!=null) {
				drawable.draw(batch, getX(), getY(), getWidth(), getHeight()); 
			}
			
			Drawable button = IconCache.getInstance().loadPathDrawable("widget_resize_match_button.png");
			Drawable button2 = IconCache.getInstance().loadPathDrawable("widget_resize_match_button2.png");
			if( button != null && button2 != null ) {
				// Handles are 10% of the screen width long and 0.53125 of that thick, e.g. 108 ×
				// 57.375 on a 1080 px screen; the side handles swap width and height so they stand
				// upright.
				float w = Gdx.graphics.getWidth() * 0.1f; 
				float h = 0.53125f * w;
				
				// top and bottom handles, the bottom one flipped
				button.draw(batch, getX() + (getWidth() - w)/2, getY() + getHeight() - h, w, h); 
				((TextureRegionDrawable)button).draw(batch, getX() + (getWidth() - w)/2, getY(), w/2, h/2, w, h, -1, -1, 0);
				
				// left and right handles, the right one flipped
				button2.draw(batch, getX(), getY() + (getHeight() - w)/2, h, w);
				((TextureRegionDrawable)button2).draw(batch, getX() + getWidth() - h, getY() + (getHeight() - w)/2, h/2, w/2, h, w, -1, -1, 0);
			}
		}
		
	}

	/**
	 * Follows the same attach, layout and capture steps as draw, but blends the snapshot with a
	 * separate alpha function and draws only the top resize handle.
	 */
	@Override
	public void drawIcon(Batch batch, float parentAlpha) {
		validate();
		if (!widgetAdded && widgetView!=null) {
			Launcher.getInstance().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					widgetGroup = new WidgetViewGroup(Launcher.getInstance());
					widgetGroup.addView(widgetView);
					Launcher.getInstance().getWorkspaceContainer().addView(widgetGroup);
					
					Gdx.app.postRunnable(new Runnable() {
						
						@Override
						public void run() {
							invalidate();						
						}
					});
					
				}
			});
			widgetAdded = true;
		}
		if (widgetView!=null&&widgetView.isLayoutRequested()) {
			layoutRequested = true;
		}
		if (layoutRequested) {
			invalidate();
			snapshotPending = false;
			layoutRequested = false;
		}
		if (widgetView!=null&&snapshotPending&&!renderingSnapshot) {
			if (widgetGroup!=null&& widgetView!=null && widgetView instanceof View&&snapshot!=null) {
				renderingSnapshot = true;
				Launcher.getInstance().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (snapshot==null||snapshot.isRecycled()) {
							renderingSnapshot = false;
							Gdx.app.postRunnable(new Runnable() {
								
								@Override
								public void run() {
									invalidate();
								}
							});
							return;
						}
						final Canvas g1 = Launcher.measureCanvas;
						snapshot.eraseColor(0);
						g1.setBitmap(snapshot);
						widgetGroup.drawChild(g1, widgetView, widgetGroup.getDrawingTime());
						g1.setBitmap(null);
						new AsyncLoader<Bitmap, Integer, Pixmap>(){

							@Override
							protected Pixmap doInBackground(Bitmap... bitmaps) {
								try {
									if(bitmaps[0] != null)
										return IconCache.copyBitmapToPixmap(bitmaps[0]);
								} catch (Exception e) {
									renderingSnapshot = false;
								}
								return null;
							}

							@Override
							protected void onPostExecute(Pixmap result) {
								if (result!=null) {
									oldSnapshotDrawable = snapshotDrawable;
									snapshotDrawable = IconCache.pixmapToDrawable(result);
								}
								IconCache.disposeDrawable(oldSnapshotDrawable);
								oldSnapshotDrawable = null;
								renderingSnapshot = false;
							}

							@Override
							protected void onPreExecute() {
								super.onPreExecute();
							}
							
						}.execute(AsyncLoader.executor, snapshot);
					}
				});
				
			}
			snapshotPending = false;
		}
		
		Color color = getColor();
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		if (snapshotDrawable!=null) {
			// Flushing first keeps sprites already batched on the old blend function.
			batch.flush();					
			// With -1 the batch does not set its own blend function, so the glBlendFuncSeparate
			// call below stays in effect for the snapshot.
			batch.setBlendFunction(-1, -1);
			// Colour is blended by source alpha while alpha is added, ONE plus ONE, so a
			// translucent snapshot raises rather than lowers the destination alpha.
			Gdx.gl20.glBlendFuncSeparate(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA, GL20.GL_ONE, GL20.GL_ONE);
			snapshotDrawable.draw(batch, getX(), getY(), getWidth(), getHeight());					
			// Flushing again draws the snapshot under that function before the usual one is
			// restored.
			batch.flush();
			batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		}
		
		if( DragWorkspace.editMode ) {
			Drawable drawable = IconCache.getInstance().loadPathDrawable("preview_del_btn.png");
			if( drawable != null && drawable instanceof TextureRegionDrawable) {
				float size = LayoutMetrics.workspaceCellWidth * 0.6f;
				((TextureRegionDrawable)drawable).draw(batch, getX() + getWidth() - size * 0.6f, getY() + getHeight() - size * 0.6f, size/2, size/2, size, size, 
						getScaleX(), getScaleY(), getRotation());
			}
		}
		
		if (resizeMode) {
			Drawable drawable = IconCache.getInstance().loadTextureDrawable("widget_resize_match.9.png", 50,50,50,50);
			if (drawable!=null) {
				drawable.draw(batch, getX(), getY(), getWidth(), getHeight()); 
			}
			
			Drawable button = IconCache.getInstance().loadPathDrawable("widget_resize_match_button.png");
			if( button != null ) {
				float w = Gdx.graphics.getWidth() * 0.1f; 
				float h = w * 0.53125f;
				
				button.draw(batch, getX() + (getWidth() - w)/2, getY() + getHeight() - h, w, h); 
			}
		}
		
	}

	@Override
	public void layout() {
		// Runs on the UI thread because it touches the bitmap and the Android view; nothing
		// changes until the view is attached and the actor has a positive size.
		Launcher.getInstance().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Sizes are truncated to whole pixels, e.g. 239.7 becomes 239.
				int width = (int) getWidth();
				int height = (int) getHeight();
				if (widgetGroup!=null && widgetView!=null && width > 0 && height > 0) {
					// recreate the snapshot bitmap when the size changed
					if (snapshot!=null && (width != snapshot.getWidth() || height != snapshot.getHeight())) {
						Bitmap old = snapshot;
						snapshot = null;
						if (!old.isRecycled()) {
							old.recycle();
						}
					}
					if (snapshot==null && width > 0 && height > 0) {
						snapshot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
					}
					try {
						// EXACTLY forces the view to take the actor's size whatever it prefers.
						int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
						int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
						widgetView.measure(widthSpec, heightSpec);
						widgetView.layout(0, 0, width, height);
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
					}
					// Asks the next draw to capture the view at its new size.
					snapshotPending = true;
				}
			}
		});
	}

	public View getWidgetView() {
		return widgetView;
	}
	
	/**
	 * Only stores the view; it is attached on the next draw or drawIcon, since widgetAdded is
	 * still false.
	 */
	public void bindWidget(AppInfo info, AppWidgetHostView appWidgetHostView) {
		this.widgetView = appWidgetHostView;
		this.appInfo = info;
		
	}
	@Override
	public void bind(AppInfo info) {
		// Replaces only the info; the bound view is left as it is.
		this.appInfo = info;
	}

	@Override
	public void refreshIcon() {
		super.refreshIcon();
	}
	
	@Override
	public Actor hit (float x, float y, boolean touchable) {
		return super.hit(x, y, touchable);
	}
	

	/**
	 * Parent that never lays out or draws its child itself; requestLayout and every invalidate
	 * variant are turned into this actor's flags, so the child reaches the screen only through the
	 * snapshot.
	 */
	public class WidgetViewGroup extends ViewGroup{

		public WidgetViewGroup(Context context) {
			super(context);
		}

		/**
		 * The child is measured and laid out only by the outer layout().
		 */
		@Override
		protected void onLayout(boolean changed, int left, int top, int right,
				int bottom) {
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		}
		@Override
		public void requestLayout() {
			// Does not call super, so the request goes no further up the Android hierarchy.
			layoutRequested = true;
		}
		public void release() {
		}
		public void markDirty() {
			snapshotPending = true;
		}
		/**
		 * Empty so normal Android drawing never paints the child to the screen.
		 */
		@Override
		public void dispatchDraw(android.graphics.Canvas canvas) {
		}
		/**
		 * Made public so the capture in the outer class can call it; an exception thrown while the
		 * child draws is printed and reported as false.
		 */
		@Override
		public boolean drawChild(android.graphics.Canvas canvas, View child,
				long drawingTime) {
			try {
				return super.drawChild(canvas, child, drawingTime);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		@Override
		public void invalidate() {
			markDirty();
			
		}
		@Override
		public void invalidate(int l, int t, int r, int b) {
			markDirty();
		}
		@Override
		public void invalidate(Rect dirty) {
			markDirty();
		}
		@Override
		public ViewParent invalidateChildInParent(int[] location, Rect dirty) {
			markDirty();
			// Returning null ends the walk up the parents, so the invalidation stops at this
			// group.
			return null;
		}
		@Override
		protected void onAttachedToWindow() {
			super.onAttachedToWindow();
		}
		
		@Override
		protected void onDetachedFromWindow() {
			super.onDetachedFromWindow();
			this.release();
		}
		
	}
	
	@Override
	public void setBounds(float x, float y, float width, float height) {
		// while resizing, bounds only change through setBoundsUnchecked
		if (resizeMode) {
			return;
		}
		super.setBounds(x, y, width, height);
		
		
	}
	
	/**
	 * Checks each cell of the rectangle, clipped to the grid, skipping cells this widget's info
	 * already covers; a negative start fails at once, and with countX 4, cellX 3 and spanX 2 only
	 * column 3 is tested.
	 */
	private boolean isRegionFree(final int cellX, final int cellY,
			final int spanX, final int spanY, CellLayout parent) {
		int countX = parent.countX;
		int countY = parent.countY;
		
		if (cellX < 0 || cellY < 0) return false;

		boolean occupied = false;

		for (int x = cellX; x < cellX + spanX && x < countX; x++) {
			for (int y = cellY; y < cellY + spanY && y < countY; y++) {
				
				if (occupiesCell(x, y, parent)) {
					continue;
				}
				if (parent.isOccupied(x,y)) {
					occupied = true; 
				}
			}
		}

		return !occupied;
	}

	/**
	 * Tests whether cell (i, j) lies in the span recorded in appInfo, clipped to the grid, e.g.
	 * cellX 1 and spanX 2 cover columns 1 and 2.
	 */
	public boolean occupiesCell(int i, int j, CellLayout parent) {
		int countX = parent.countX;
		int countY = parent.countY;
		
		boolean occupied = false;

		int cellX = this.appInfo.cellX;
		int cellY = this.appInfo.cellY;
		int spanX = this.appInfo.spanX;
		int spanY = this.appInfo.spanY;
		for (int x = cellX; x < cellX + spanX && x < countX; x++) {
			for (int y = cellY; y < cellY + spanY && y < countY; y++) {
				
				if ((x == i) && (y == j)) {
					occupied = true;
				}
			}
		}

		return occupied;
	}
	
	/**
	 * Scratch objects shared by all instances; their values hold only within a single call.
	 */
	public static final Vector2 tempVector = new Vector2();
	public static final Rectangle tempRect = new Rectangle();
	// 0 = left, 1 = top, 2 = right, 3 = bottom, -1 = none
	int dragEdge = -1;
	/**
	 * Picks the edge whose band, 15% of the screen width deep, contains the touch in local
	 * coordinates, e.g. 162 px on a 1080 px screen; bands are tested left, right, top, bottom, so
	 * a later match wins at corners and bottom wins where top and bottom overlap.
	 */
	public void startEdgeDrag(float x, float y) {
		if (getParent()==null) {
			return;
		}
		Gdx.app.debug("GLWidgetSystemIcon", "touchDown x="+x+",y="+y);
		dragEdge = -1;
		float edgeWidth = Gdx.graphics.getWidth() * 0.15f; 
		tempRect.set(0, 0, edgeWidth, getHeight());
		tempVector.set(x, y);
		// Local coordinates put y = 0 at the bottom, so the top band starts at height − edgeWidth.
		parentToLocalCoordinates(tempVector);
		if (tempRect.contains(tempVector.x, tempVector.y)) {
			dragEdge = 0;
		}
		
		tempRect.set(getWidth()-edgeWidth, 0, edgeWidth, getHeight());
		tempVector.set(x, y);
		parentToLocalCoordinates(tempVector);
		if (tempRect.contains(tempVector.x, tempVector.y)) {
			dragEdge = 2;
		}
		
		edgeWidth = Gdx.graphics.getWidth() * 0.15f; 
		tempRect.set(0, getHeight()-edgeWidth, getWidth(), edgeWidth);
		tempVector.set(x, y);
		parentToLocalCoordinates(tempVector);
		if (tempRect.contains(tempVector.x, tempVector.y) ) {
			dragEdge = 1;
		}
		
		tempRect.set(0, 0, getWidth(), edgeWidth);
		tempVector.set(x, y);
		parentToLocalCoordinates(tempVector);
		if (tempRect.contains(tempVector.x, tempVector.y)) {
			dragEdge = 3;
		}
		
	}

	/**
	 * Moves only the edge chosen by startEdgeDrag by the drag delta, keeping the opposite edge
	 * fixed and clamping so the widget stays inside the grid and at least one cell wide or tall;
	 * with no edge chosen nothing changes.
	 */
	public void applyResizeDrag(float moveX, float moveY) {
		if (getParent()==null) {
			return;
		}
		CellLayout parent = (CellLayout) getParent();
	
		final int countX = parent.countX;
		final int countY = parent.countY;

		// Bounds of the whole grid, used for the clamps and the cell size.
		parent.cellToRectF(0, 0, countX, countY, tempRect);

		float minX = tempRect.x;
		float maxX = tempRect.x + tempRect.width;
		float minY = tempRect.y;
		float maxY = tempRect.y + tempRect.height;

		// E.g. a 1000 px grid with countX 4 gives 250 px cells.
		float cellWidth = tempRect.width / countX;
		float cellHeight = tempRect.height / countY;

		switch (dragEdge) {
		case 0:
			float right = getX() +getWidth();
			// E.g. x 250, width 500 and moveX −300 with minX 0 give clamp(−50, 0, 500) = 0, so the
			// widget grows to 750 px.
			float left = MathUtils.clamp(getX() + moveX, minX, right - cellWidth);

			setBoundsUnchecked(left, getY(), right - left, getHeight());
			break;
		case 1:
			float bottom = getY();
			float top = MathUtils.clamp(getY() +getHeight() + moveY, bottom + cellHeight, maxY);

			setBoundsUnchecked(getX(), bottom, getWidth(), top-bottom);
			break;
		case 2:
			left = getX();
			right = MathUtils.clamp(getX() +getWidth() + moveX, left + cellWidth, maxX);

			setBoundsUnchecked(left, getY(), right - left, getHeight());
			break;
		case 3:
			top = getY()+getHeight();
			bottom = MathUtils.clamp(getY() + moveY, minY, top-cellHeight);

			setBoundsUnchecked(getX(), bottom, getWidth(), top-bottom);
			break;
		}

		
	}

	/**
	 * Snaps the dragged edge to the nearest grid line, recomputes cell and span, and applies and
	 * saves them if the area is free; otherwise the old cells return. Both paths re-mark the cells
	 * and set the bounds to the cell rectangle.
	 */
	public void commitResize(float moveX, float moveY) {
		if (getParent()==null) {
			return;
		}
		CellLayout parent = (CellLayout) getParent();
		

		final int countX = parent.countX;
		final int countY = parent.countY;

		parent.cellToRectF(0, 0, countX, countY, tempRect);

		float minX = tempRect.x;
		float minY = tempRect.y;

		float cellWidth = tempRect.width / countX;
		float cellHeight = tempRect.height / countY;


		int cellY = 0;
		switch (dragEdge) {
		case 0:
			
			// Column just past the right edge, which stays fixed while the left edge moves.
			int smartCellX = this.appInfo.cellX + this.appInfo.spanX;
			// Despite its name this is the new left column, rounded: with minX 0, 250 px cells and
			// x 260 it is int(1.04 + 0.5) = 1; cellX 2 with spanX 2 then becomes cellX 1 with
			// spanX 3.
			int newSpanX = (int) ((getX() - minX)/cellWidth + 0.5f);
			
			// Releasing first lets the widget's own cells count as free; both branches mark them
			// occupied again.
			parent.releaseChild(this);
			

			//spanX
			int spanX = smartCellX - newSpanX;
			
			
			if (isRegionFree(newSpanX, appInfo.cellY, spanX, appInfo.spanY, parent)) {
				appInfo.cellX = newSpanX;
				appInfo.spanX = spanX;
				
				parent.cellToRectF(appInfo.cellX, appInfo.cellY, appInfo.spanX, appInfo.spanY, tempRect);
				getCellInfo().cellX = appInfo.cellX;
				getCellInfo().cellY = appInfo.cellY;
				getCellInfo().spanX = appInfo.spanX;
				getCellInfo().spanY = appInfo.spanY;
				
				parent.markChildOccupied(this);
				
				setBoundsUnchecked(tempRect.x, tempRect.y, tempRect.width, tempRect.height);
				
				LauncherModel.saveOrUpdateApp(appInfo);
				
			} else {
				//restore old bounds
				parent.cellToRectF(appInfo.cellX, appInfo.cellY, appInfo.spanX, appInfo.spanY, tempRect);
				getCellInfo().cellX = appInfo.cellX;
				getCellInfo().cellY = appInfo.cellY;
				getCellInfo().spanX = appInfo.spanX;
				getCellInfo().spanY = appInfo.spanY;
				
				parent.markChildOccupied(this);
				
				setBoundsUnchecked(tempRect.x, tempRect.y, tempRect.width, tempRect.height);
			}
			
			break;
		case 1:
			//height
			
			int smartCellY = this.appInfo.cellY;
			// Rows are counted down from the top of the grid: with countY 4, 200 px rows, minY 0
			// and a top edge at 610, int(3.05 + 0.5) = 3 rows lie below, so cellY = 1; cellY 2
			// with spanY 2 then becomes spanY 3.
			int newSpanY = (int) (((getY() +getHeight())- minY)/cellHeight + 0.5f);
			cellY = countY - newSpanY;
			
			parent.releaseChild(this);
			
			//spanY
			int spanY = smartCellY + this.appInfo.spanY - cellY;
			
			if (isRegionFree(appInfo.cellX, cellY, appInfo.spanX, spanY, parent)) {
				
				appInfo.cellY = cellY;
				appInfo.spanY = spanY;
				
				parent.cellToRectF(appInfo.cellX, appInfo.cellY, appInfo.spanX, appInfo.spanY, tempRect);
				setBoundsUnchecked(tempRect.x, tempRect.y, tempRect.width, tempRect.height);
				getCellInfo().cellX = appInfo.cellX;
				getCellInfo().cellY = appInfo.cellY;
				getCellInfo().spanX = appInfo.spanX;
				getCellInfo().spanY = appInfo.spanY;
				
				parent.markChildOccupied(this);
				
				LauncherModel.saveOrUpdateApp(appInfo);
				
			} else {
				//restore old bounds
				parent.cellToRectF(appInfo.cellX, appInfo.cellY, appInfo.spanX, appInfo.spanY, tempRect);
				setBoundsUnchecked(tempRect.x, tempRect.y, tempRect.width, tempRect.height);
				getCellInfo().cellX = appInfo.cellX;
				getCellInfo().cellY = appInfo.cellY;
				getCellInfo().spanX = appInfo.spanX;
				getCellInfo().spanY = appInfo.spanY;
				
				parent.markChildOccupied(this);
			}
			
			
			break;
		case 2:
			//SpanX change
			
			smartCellX = appInfo.cellX;
			// Column just past the rounded right edge; the span is that minus the fixed left
			// column.
			newSpanX = (int) (((getX() +getWidth())- minX)/cellWidth + 0.5f);
			spanX = newSpanX - smartCellX;
			
			parent.releaseChild(this);
					
					if (isRegionFree(smartCellX, appInfo.cellY, spanX, appInfo.spanY, parent)) {
						appInfo.spanX = spanX;
						
						parent.cellToRectF(appInfo.cellX, appInfo.cellY, appInfo.spanX, appInfo.spanY, tempRect);
						setBoundsUnchecked(tempRect.x, tempRect.y, tempRect.width, tempRect.height);
						getCellInfo().cellX = appInfo.cellX;
						getCellInfo().cellY = appInfo.cellY;
						getCellInfo().spanX = appInfo.spanX;
						getCellInfo().spanY = appInfo.spanY;
						
						parent.markChildOccupied(this);
						
						LauncherModel.saveOrUpdateApp(appInfo);
						
					} else {
						//restore old bounds
						parent.cellToRectF(appInfo.cellX, appInfo.cellY, appInfo.spanX, appInfo.spanY, tempRect);
						setBoundsUnchecked(tempRect.x, tempRect.y, tempRect.width, tempRect.height);
						getCellInfo().cellX = appInfo.cellX;
						getCellInfo().cellY = appInfo.cellY;
						getCellInfo().spanX = appInfo.spanX;
						getCellInfo().spanY = appInfo.spanY;
						
						parent.markChildOccupied(this);
					}
			
			
			break;
		case 3:
			//spanY change
			smartCellY = appInfo.cellY;
			
			// Row just past the rounded bottom edge: with countY 4, 200 px rows and y 190, 4 −
			// int(0.95 + 0.5) = 3, so cellY 1 gets spanY 2.
			newSpanY = countY - (int) ((getY() - minY)/cellHeight + 0.5f);
			spanY = newSpanY - smartCellY;
			parent.releaseChild(this);
			
			if (isRegionFree(appInfo.cellX, smartCellY, appInfo.spanX, spanY, parent)) {
				appInfo.spanY = spanY;
				
				parent.cellToRectF(appInfo.cellX, appInfo.cellY, appInfo.spanX, appInfo.spanY, tempRect);
				setBoundsUnchecked(tempRect.x, tempRect.y, tempRect.width, tempRect.height);
				getCellInfo().cellX = appInfo.cellX;
				getCellInfo().cellY = appInfo.cellY;
				getCellInfo().spanX = appInfo.spanX;
				getCellInfo().spanY = appInfo.spanY;
				
				parent.markChildOccupied(this);

				LauncherModel.saveOrUpdateApp(appInfo);
				
			} else {
				//restore old bounds
				parent.cellToRectF(appInfo.cellX, appInfo.cellY, appInfo.spanX, appInfo.spanY, tempRect);
				setBoundsUnchecked(tempRect.x, tempRect.y, tempRect.width, tempRect.height);
				getCellInfo().cellX = appInfo.cellX;
				getCellInfo().cellY = appInfo.cellY;
				getCellInfo().spanX = appInfo.spanX;
				getCellInfo().spanY = appInfo.spanY;
				
				parent.markChildOccupied(this);
			}
			
			
			
			break;
		}

		
		
		
		// Cleared so further drags do nothing until startEdgeDrag picks an edge again.
		dragEdge = -1;
	}

	/**
	 * Replays a touch on the Android view on the UI thread, with no effect if no view is bound.
	 */
	public void dispatchTouchToView(final int action, final float touchX, final float touchY) {
		Launcher.getInstance().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (widgetView!=null&&widgetView instanceof View) {
					// The y axis is flipped from the actor's bottom-up coordinates to Android's
					// top-down ones, e.g. height 400 and touchY 100 give 300.
					MotionEvent me = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, touchX, getHeight()-touchY, 0);
					widgetView.dispatchTouchEvent(me);
					
				}
				
			}
		});
	}

	/**
	 * Bypasses the resizeMode guard in setBounds; the resize code uses it to move the actor while
	 * resizing.
	 */
	public void setBoundsUnchecked(float x, float y, float width, float height) {
		super.setBounds(x, y, width, height);
	}

	/**
	 * Uses the same box as the badge drawn in draw, in local coordinates, with exclusive upper
	 * bounds; when touchable is requested, an actor that is not Touchable.enabled is never hit.
	 */
	@Override
	public Actor hitDeleteButton(float x, float y, boolean touchable) {
		if( touchable && this.getTouchable() != Touchable.enabled ) 
			return null;
		
		final float size = LayoutMetrics.workspaceCellWidth * 0.6f;
		final float btdX = getWidth() - size * 0.6f;
		final float btdY = getHeight() - size * 0.6f;
		
		if( x >= btdX && x < btdX + size 
				&& y >= btdY && y < btdY + size )
			return this;
		
		return null;
	}

	public WidgetViewGroup getWidgetViewGroup() {
		return widgetGroup;
	}
}
