/*
 * Provides a workspace widget that draws a themed clock and can be resized edge by edge on its
 * CellLayout parent. A resize runs in three calls linked by dragEdge. detectResizeEdge picks the
 * touched edge, and dragResizeEdge moves it freely within the grid. snapResizeEdge then rounds it
 * to whole cells and either commits the new rectangle to appInfo, the cell info and LauncherModel,
 * or restores the old bounds. While resizing is true, setBounds is ignored, so the resize code
 * writes bounds through applyBounds.
 */
package com.free.launcher3d.workspace;

import android.content.Intent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.free.launcher.iwidget.IHost;
import com.free.launcher3d.CityEditorActivity;
import com.free.launcher3d.LayoutMetrics;
import com.free.launcher3d.Launcher;
import com.free.launcher3d.LauncherModel;
import com.free.launcher3d.WeatherActivity;
import com.free.launcher3d.bean.AppInfo;
import com.free.launcher3d.clockview.ClockFace;
import com.free.launcher3d.services.ClockThemeManager;
import com.free.launcher3d.services.ThemeManager;
import com.free.launcher3d.utils.IconCache;
import com.free.launcher3d.utils.IconRenderer;
import com.free.launcher3d.workspace.a.SlowTiltModel;

public class ResizableWidgetActor extends AppIconWidget implements IHost {

	/**
	 * Scratch objects shared by every instance; each method sets them before reading them.
	 */
	public static final Vector2 tmpPoint = new Vector2();
	public static final Rectangle tmpRect = new Rectangle(); 
	/**
	 * When true, both draw methods add the resize frame and handles, and setBounds does nothing.
	 */
	public boolean resizing = false;
	// 0 = left, 1 = top, 2 = right, 3 = bottom, -1 = none
	int dragEdge = -1; 

	/**
	 * Checks whether the rectangle at (cellX2, cellY2) with the given spans is free, skipping
	 * cells this widget already covers per appInfo. Negative origins fail, but cells at or beyond
	 * countX/countY are never examined, and a span of zero or less checks no cells and passes.
	 */
	private boolean canPlace(int cellX2, int cellY2, int spanX, int spanY, CellLayout dragLayout) {
    	int countX = dragLayout.countX;
    	int countY = dragLayout.countY;
		if(cellX2 < 0 || cellY2 < 0){
			return false;
		}
		boolean invalidPosition = false;
		for(int x = cellX2; x < cellX2 + spanX && x < countX; x++) {
			for(int y = cellY2; y < cellY2 + spanY && y < countY; y++) {
				if(occupiesCell(x, y, dragLayout))
					continue;
				if(dragLayout.isOccupied(x, y)) {
					invalidPosition = true;
				}
			}
		}
		
		return !invalidPosition;
	}
	 
	/**
	 * Hit test for the delete button in local coordinates, matching where the draw methods place
	 * it. With a cell width of 100, unitSize is 60 and the square starts 36 in from the right and
	 * top edges, so it reaches 24 past them.
	 */
	@Override
	public Actor hitDeleteButton(float x, float y ,boolean touchable) {
		if(touchable && this.getTouchable() != Touchable.enabled)
			return null;
		float unitSize = LayoutMetrics.workspaceCellWidth * 0.6f;
		float width = 0.6f * unitSize;
		float dx = getWidth() - width;
		float dy = getHeight() - width;
		if (x >= dx && x < dx + unitSize) {
			if (y >= dy && y < dy + unitSize) {
				return this;
			}
		}
		return null;
	}
	
	@Override
	void init()  {
		super.init();
		Launcher.getInstance().startWeatherUpdates();
	}

	/**
	 * Chooses dragEdge from a touch point in parent coordinates by testing four strips in the
	 * order left, right, top, bottom. Later matches overwrite earlier ones, so a touch in the
	 * bottom-left corner ends as 3. A touch outside every strip leaves -1, and without a parent
	 * nothing changes.
	 */
	public void detectResizeEdge(float x, float y) {
		if(getParent() == null) {
			return;
		}
    	Gdx.app.debug("GLWidgetSystemIcon", "touchDown x="+x+",y="+y);
    	dragEdge = -1;
    	// The strip depth is 15% of the screen width rather than of the widget, so on a small
    	// widget the strips overlap and the test order decides.
    	float tapSize = Gdx.graphics.getWidth() * 0.15f; 
    	tmpRect.set(0, 0, tapSize, getHeight()); 
        tmpPoint.set(x, y);
        // parentToLocalCoordinates converts tmpPoint in place, which is why it is reset from x, y
        // before every strip test.
        parentToLocalCoordinates(tmpPoint);
        if(tmpRect.contains(tmpPoint.x, tmpPoint.y)) {
        	dragEdge = 0;
        }
        tmpRect.set(getWidth() - tapSize, 0, tapSize, getHeight()); 
        tmpPoint.set(x, y);
        parentToLocalCoordinates(tmpPoint);
        if(tmpRect.contains(tmpPoint.x, tmpPoint.y)) {
        	dragEdge = 2;
        }
        tapSize = Gdx.graphics.getWidth() * 0.15f; 
    	// Local y grows upward, so the top strip lies at getHeight() - tapSize and the bottom
    	// strip at 0.
    	tmpRect.set(0, getHeight()-tapSize, getWidth(), tapSize); 
        tmpPoint.set(x, y);
        parentToLocalCoordinates(tmpPoint);
        if(tmpRect.contains(tmpPoint.x, tmpPoint.y)) {
        	dragEdge = 1;
        }
        
        tmpRect.set(0, 0, getWidth(), tapSize); 
        tmpPoint.set(x, y);
        parentToLocalCoordinates(tmpPoint);
        if(tmpRect.contains(tmpPoint.x, tmpPoint.y)) {
        	dragEdge = 3;
        }
	}
	/**
	 * Calls the superclass directly so the resize code can move the widget while setBounds is
	 * blocked.
	 */
	public void applyBounds(float x, float y, float width, float height) {
		super.setBounds(x, y, width, height);
	}
	/**
	 * Only action 1 has an effect: it posts a WeatherActivity launch onto the Android UI thread
	 * with runOnUiThread.
	 */
	public void openWeather(int action, float x, float y) {
		if(action == 1) {
			Launcher.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent mainIntent = new Intent(Launcher.getInstance(), WeatherActivity.class);
					Launcher.getInstance().startIntentSafely(mainIntent);
				}
		    });
		}
	}
	 
	@Override
	public void bind(AppInfo info) {
		 appInfo = info;
	} 
	
	/**
	 * Tests whether cell (x, y) lies in this widget's appInfo rectangle, clipped to the grid.
	 * Example: cellX 1 with spanX 2 covers columns 1 and 2 only.
	 */
	public boolean occupiesCell(int x, int y, CellLayout layout) {
    	int countX = layout.countX;
    	int countY = layout.countY;
    	int _pos_x = appInfo.cellX;
    	int _pos_y = appInfo.cellY;
    	boolean occupied = false;
    	int w =  appInfo.spanX;
    	int h =  appInfo.spanY;
    	 
    	for (int xi = _pos_x; xi < _pos_x + w && xi < countX; xi++) {
            for (int yi = _pos_y; yi < _pos_y + h && yi < countY; yi++) {
            	if(x == xi && y == yi) {
            		occupied = true;
            	}
            }
    	} 
    	return occupied;
    }
 
	public void prepare() {
	}
	/**
	 * Ends a resize by snapping the dragged edge to the nearest cell line, measured against the
	 * full-grid rectangle. The widget is released first so its own cells never block canPlace, and
	 * it is re-marked in both branches. On success appInfo is updated and saved; otherwise the
	 * bounds are rebuilt from the unchanged appInfo.
	 */
	public void snapResizeEdge(float x, float y) {
		if(getParent() == null) {
    		return;
    	} 
    	int newSpanX;
    	int newSpanY;
    	CellLayout dragLayout = (CellLayout) getParent();
    	int countX = dragLayout.countX;
    	int countY = dragLayout.countY;
    	
    	dragLayout.cellToRectF(0, 0, countX, countY, tmpRect);
    	
		float minX = tmpRect.x;
		float minY = tmpRect.y;
		// Uniform cell size over the grid: a grid 400 wide with countX 4 gives 100 per column.
		float cellWidth = tmpRect.width / countX;
		float cellHeight = tmpRect.height / countY;
		
    	switch (dragEdge) {
			case 0: // left
			    {
			    	int _pos_x = appInfo.cellX;
			    	int _pos_w =  appInfo.spanX;
			    	// Rounds the left edge to the nearest column: getX() 230, minX 0 and cellWidth
			    	// 100 give (int)2.8 = 2.
			    	int _x = (int) ((getX() - minX) / cellWidth + 0.5f);
			    	dragLayout.releaseChild(this);
			    	// The right edge stays fixed: cellX 1 with spanX 3 ends at column 4, so a new
			    	// left column 2 leaves spanX 2.
			    	newSpanX = (_pos_x + _pos_w) - _x;
			    	if(canPlace(_x, appInfo.cellY, newSpanX, appInfo.spanY, dragLayout)) {
			    		appInfo.cellX = _x;
				    	appInfo.spanX = newSpanX;
				    	dragLayout.cellToRectF(appInfo.cellX, appInfo.cellY, appInfo.spanX, appInfo.spanY, tmpRect); 
				    	getCellInfo().cellX = appInfo.cellX;
				    	getCellInfo().cellY = appInfo.cellY;
				    	getCellInfo().spanX = appInfo.spanX;
				    	getCellInfo().spanY = appInfo.spanY;
				    	dragLayout.markChildOccupied(this);
				    	applyBounds(tmpRect.x, tmpRect.y, tmpRect.width, tmpRect.height); 
				    	LauncherModel.saveOrUpdateApp(appInfo);
			    	}else {
			    		// revert 
			    		dragLayout.cellToRectF(appInfo.cellX, appInfo.cellY, appInfo.spanX, appInfo.spanY, tmpRect); 
				    	getCellInfo().cellX = appInfo.cellX;
				    	getCellInfo().cellY = appInfo.cellY;
				    	getCellInfo().spanX = appInfo.spanX;
				    	getCellInfo().spanY = appInfo.spanY;
				    	dragLayout.markChildOccupied(this);
				    	applyBounds(tmpRect.x, tmpRect.y, tmpRect.width, tmpRect.height); 
			    	}
			    }
				break;
			case 1: // top
			    { 
			    	int _pos_y = appInfo.cellY;
			    	int _pos_h =  appInfo.spanY;
			    	// Rows count from the top, so the top edge's height above minY becomes a row
			    	// index: countY 4, cellHeight 100 and a top at 310 give 4 - (int)3.6 = 1.
			    	int _y = countY - (int) ((getY() + getHeight() - minY) / cellHeight + 0.5f);
			    	dragLayout.releaseChild(this);
			    	// The bottom row stays fixed: cellY 2 with spanY 2 ends at row 4, so a new top
			    	// row 1 gives spanY 3.
			    	newSpanY = (_pos_y + _pos_h) - _y;
			    	if(canPlace(appInfo.cellX, _y, appInfo.spanX, newSpanY, dragLayout)) {
				    	appInfo.cellY = _y;
				    	appInfo.spanY = newSpanY;
				    	dragLayout.cellToRectF(appInfo.cellX, appInfo.cellY, appInfo.spanX, appInfo.spanY, tmpRect); 
				    	applyBounds(tmpRect.x, tmpRect.y, tmpRect.width, tmpRect.height); 
				    	getCellInfo().cellX = appInfo.cellX;
				    	getCellInfo().cellY = appInfo.cellY;
				    	getCellInfo().spanX = appInfo.spanX;
				    	getCellInfo().spanY = appInfo.spanY;
				    	dragLayout.markChildOccupied(this);
				    	LauncherModel.saveOrUpdateApp(appInfo);
			    	}else {
			    		// revert
			    		dragLayout.cellToRectF(appInfo.cellX, appInfo.cellY, appInfo.spanX, appInfo.spanY, tmpRect); 
			    		applyBounds(tmpRect.x, tmpRect.y, tmpRect.width, tmpRect.height); 
			    		getCellInfo().cellX = appInfo.cellX;
				    	getCellInfo().cellY = appInfo.cellY;
				    	getCellInfo().spanX = appInfo.spanX;
				    	getCellInfo().spanY = appInfo.spanY;
				    	dragLayout.markChildOccupied(this);
			    	} 
			    }
				break;
			case 2: // right
			    { 
			    	int _pos_x = appInfo.cellX;
			    	int _pos_w =  appInfo.spanX;
			    	int _x = (int) ((getX() + getWidth() - minX) / cellWidth + 0.5f);
			    	dragLayout.releaseChild(this);
			    	// The left column stays fixed: cellX 1 and a right edge at 390 give (int)4.4 =
			    	// 4, so spanX becomes 3.
			    	newSpanX = _x - _pos_x;
			    	if(canPlace(_pos_x, appInfo.cellY, newSpanX, appInfo.spanY, dragLayout)) {
				    	appInfo.spanX = newSpanX;
				    	dragLayout.cellToRectF(appInfo.cellX, appInfo.cellY, appInfo.spanX, appInfo.spanY, tmpRect); 
				    	applyBounds(tmpRect.x, tmpRect.y, tmpRect.width, tmpRect.height); 
				    	getCellInfo().cellX = appInfo.cellX;
				    	getCellInfo().cellY = appInfo.cellY;
				    	getCellInfo().spanX = appInfo.spanX;
				    	getCellInfo().spanY = appInfo.spanY;
				    	dragLayout.markChildOccupied(this);
				    	LauncherModel.saveOrUpdateApp(appInfo);
			    	} else {
			    		// revert
			    		dragLayout.cellToRectF(appInfo.cellX, appInfo.cellY, appInfo.spanX, appInfo.spanY, tmpRect); 
				    	applyBounds(tmpRect.x, tmpRect.y, tmpRect.width, tmpRect.height); 
				    	getCellInfo().cellX = appInfo.cellX;
				    	getCellInfo().cellY = appInfo.cellY;
				    	getCellInfo().spanX = appInfo.spanX;
				    	getCellInfo().spanY = appInfo.spanY;
				    	dragLayout.markChildOccupied(this);
			    	}
			    }
				break;
			case 3: // bottom
			    {
			    	int _pos_y = appInfo.cellY;
			    	int _pos_h =  appInfo.spanY;
			    	// Row just past the bottom edge: countY 4, cellHeight 100 and getY() 90 give 4
			    	// - (int)1.4 = 3, so cellY 1 gets spanY 2.
			    	int _y = countY - (int) ((getY() - minY) / cellHeight + 0.5f);
			    	dragLayout.releaseChild(this);
			    	newSpanY = _y - _pos_y;
			    	if(canPlace(appInfo.cellX, _pos_y, appInfo.spanX, newSpanY, dragLayout)) {
				    	appInfo.spanY = newSpanY;
				    	dragLayout.cellToRectF(appInfo.cellX, appInfo.cellY, appInfo.spanX, appInfo.spanY, tmpRect); 
				    	applyBounds(tmpRect.x, tmpRect.y, tmpRect.width, tmpRect.height); 
				    	getCellInfo().cellX = appInfo.cellX;
				    	getCellInfo().cellY = appInfo.cellY;
				    	getCellInfo().spanX = appInfo.spanX;
				    	getCellInfo().spanY = appInfo.spanY;
				    	dragLayout.markChildOccupied(this);
				    	LauncherModel.saveOrUpdateApp(appInfo);
			    	}else {
			    		// revert
			    		dragLayout.cellToRectF(appInfo.cellX, appInfo.cellY, appInfo.spanX, appInfo.spanY, tmpRect); 
			    		applyBounds(tmpRect.x, tmpRect.y, tmpRect.width, tmpRect.height); 
			    		getCellInfo().cellX = appInfo.cellX;
				    	getCellInfo().cellY = appInfo.cellY;
				    	getCellInfo().spanX = appInfo.spanX;
				    	getCellInfo().spanY = appInfo.spanY;
				    	dragLayout.markChildOccupied(this);
			    	}
			    }
				break;
		}
    	// Cleared even when no case matched, so a later drag or snap without a new
    	// detectResizeEdge does nothing.
    	dragEdge = -1;  
	}
	
	/**
	 * Draws like draw but sets its own blending around the clock and restores normal alpha
	 * blending before the overlays. The flat clock fills 80% of the width, and only the top resize
	 * handle is drawn.
	 */
	@Override
	public void drawIcon(Batch batch, float parentAlpha) {
		validate();
		prepare();
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        
        // Pending sprites are flushed so they keep the previous blend state.
        batch.flush();
        // -1 keeps the batch from overriding the blend function set below
        batch.setBlendFunction(-1, -1);
        // Colour uses normal alpha blending while destination alpha is added to.
        Gdx.gl20.glBlendFuncSeparate(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA, GL20.GL_ONE, GL20.GL_ONE);
		ClockThemeManager clockThemeManager = ThemeManager.getInstance(ClockThemeManager.class);
		if(clockThemeManager != null) {
			if(IconRenderer.showBadge) {
			    SlowTiltModel clockModel = clockThemeManager.getClockModel();
			    if(clockModel != null) {
					// Accumulated frame time, passed to the tilt model's render.
					wobbleTime += Gdx.graphics.getDeltaTime();
					batch.flush();
					// The batch is ended while the model renders with the stage camera, centred on
					// the actor, and begun again afterwards.
					batch.end();
					
					ClockFace clockFace = clockThemeManager.getClockView();
					if(clockFace != null) {
				    	clockFace.applyToActor(this);
				    	if(clockFace.getTexture() != null) {
				    		clockModel.setTexture(clockFace.getTexture());
				    	}
				    }
					
					clockModel.render(this,  wobbleTime, batch, getStage().getCamera(),
							  getWidth() / 2 + getX(), getHeight() / 2 + getY(),
							  getWidth(), getHeight(),  
							  getScaleX(), getScaleY(), getColor().a * parentAlpha);
					batch.begin(); 
			    }
			}else {
				ClockFace clockFace = clockThemeManager.getClockView();
				if(clockFace != null) { 
					clockFace.applyToActor(this);
					TextureRegion tex = clockFace.getTexture();
					if (tex != null) {
						
						// Keeps the region's aspect ratio and centres it: width 200 and a 100x50
						// region give a 160x80 image offset 20 from the left.
						float ratio = (float) tex.getRegionHeight() / (float)tex.getRegionWidth() ;
						float w = this.getWidth() * 0.8f;
						float h = w * ratio;
						float x = (this.getWidth() - w) / 2.0f;
						float y = (this.getHeight() - h) / 2.0f;
						batch.draw(tex, this.getX() + x, this.getY() + y, w, h); 
					}
				}
			}
		}
		// Flushes the clock under the custom blend before the standard alpha blend is restored for
		// the overlays.
		batch.flush();
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        
        if(DragWorkspace.editMode) {
	        Drawable drawable = IconCache.getInstance().loadPathDrawable("preview_del_btn.png"); 
			if(drawable != null && drawable instanceof TextureRegionDrawable) {
				// Same geometry as hitDeleteButton: a unitSize square whose lower-left corner is
				// 0.6 * unitSize in from the top-right corner.
				float unitSize = LayoutMetrics.workspaceCellWidth * 0.6f;
                
				TextureRegionDrawable region = (TextureRegionDrawable) drawable;
				float dx = getX() + getWidth();
				float dy = getY() + getHeight();
				dx -=  unitSize * 0.6f;
				dy -= unitSize * 0.6f; 
				region.draw(batch, dx, dy, unitSize / 2, unitSize / 2, unitSize, unitSize, getScaleX(), getScaleY(), getRotation());
			}
        }
        
		if(resizing) {
			
			Drawable resizeFrameDrawable = IconCache.getInstance().loadTextureDrawable("widget_resize_match.9.png", 50, 50, 50, 50);
			if(resizeFrameDrawable != null) { 
				resizeFrameDrawable.draw(batch, getX(), getY(), getWidth(), getHeight());
			}
			
			Drawable drawable = IconCache.getInstance().loadPathDrawable("widget_resize_match_button.png"); 
			if(drawable != null) {
				float unitSize = Gdx.graphics.getWidth() * 0.1f;
				
				// The handle is 10% of the screen width wide and 0.53125 of that tall, such as 108
				// by 57.375 on a 1080-wide screen, centred on the top edge.
				float unitSizeH = unitSize * 0.53125f;
				drawable.draw(batch,  getX() + (this.getWidth() - unitSize) / 2.0f, getY() + getHeight() - unitSizeH, unitSize, unitSizeH );
			}
			
		}
	}
	
	/**
	 * Moves the edge chosen by detectResizeEdge during a drag, taking x or y as an offset from
	 * that edge while the opposite edge stays put. Each edge is clamped to the grid and to at
	 * least one cell from the opposite edge. Bounds stay fractional until snapResizeEdge rounds
	 * them, and with no edge chosen nothing moves.
	 */
	public void dragResizeEdge(float x, float y) {
    	if(getParent() == null) {
    		return;
    	}
    	CellLayout dragLayout = (CellLayout) getParent();
    	int countX = dragLayout.countX;
    	int countY = dragLayout.countY;
    	dragLayout.cellToRectF(0, 0, countX, countY, tmpRect);
    	
		final float minX = tmpRect.x;
		final float minY = tmpRect.y;
		final float maxX = tmpRect.x + tmpRect.width;
		final float maxY = tmpRect.y + tmpRect.height;
		float cellWidth = tmpRect.width / countX;
		float cellHeight = tmpRect.height / countY;
    	switch (dragEdge) {
			case 0: // left
			    {
			    	float dragX = getX() + getWidth(); 
			    	// Example: right edge 500, cellWidth 100, minX 0: getX() 200 with x -50 gives
			    	// 150, while x 250 gives 450, which is clamped to 400.
			    	dragX = MathUtils.clamp(getX() + x, minX, dragX - cellWidth);
			    	applyBounds(dragX, getY(), getX() + getWidth() - dragX, getHeight());
			    }
				break;
			case 1: // top
			    {
			    	float dragY = getY(); 
			    	// The top edge may rise to maxY but never comes within one cell height of the
			    	// bottom.
			    	dragY = MathUtils.clamp(getY() + getHeight() + y,  dragY + cellHeight, maxY);
			    	applyBounds(getX(), getY(), getWidth(), dragY - getY());
			    }
				break;
			case 2: // right
			    {
			    	float dragX = getX(); 
			    	dragX = MathUtils.clamp(getX() + getWidth() + x, dragX + cellWidth, maxX);
			    	applyBounds(getX(), getY(), dragX - getX(), getHeight());
			    }
				break;
			case 3: // bottom
			    {
			    	float dragY = getY() + getHeight(); 
			    	// The bottom edge may drop to minY but stays at least one cell height below
			    	// the top.
			    	dragY = MathUtils.clamp(getY() + y, minY, dragY - cellHeight);
			    	applyBounds(getX(), dragY, getWidth(), getY() + getHeight() - dragY);
			    }
				break;
		}
	}


	@Override
	public void clear() {
		super.clear();
	}
	
	/**
	 * Renders the clock as drawIcon does, but leaves the blend function unchanged and scales the
	 * flat clock to 85% of the width. In resize mode it draws four handles, one centred on each
	 * edge.
	 */
	@Override
	public void draw(Batch batch, float parentAlpha) {
		validate();
		prepare();
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		ClockThemeManager clockThemeManager = ThemeManager.getInstance(ClockThemeManager.class);
		if(clockThemeManager != null) {
			if(IconRenderer.showBadge) {
			    SlowTiltModel clockModel = clockThemeManager.getClockModel();

				if(clockModel != null) { 
					wobbleTime += Gdx.graphics.getDeltaTime();
					batch.flush();
					batch.end();
					
					ClockFace clockFace = clockThemeManager.getClockView();
					if(clockFace != null) {
				    	clockFace.applyToActor(this);
				    	if(clockFace.getTexture() != null) {
				    		clockModel.setTexture(clockFace.getTexture());
				    	}
				    }
					
					clockModel.render(this,  wobbleTime, batch, getStage().getCamera(),
							  getWidth() / 2 + getX(), getHeight() / 2 + getY(),
							  getWidth(), getHeight(),  
							  getScaleX(), getScaleY(), getColor().a * parentAlpha);
					batch.begin(); 
				}
			}else {
				ClockFace clockFace = clockThemeManager.getClockView();
				if(clockFace != null) { 
					clockFace.applyToActor(this);
					TextureRegion tex = clockFace.getTexture();
					if (tex != null) {
						
						float ratio = (float) tex.getRegionHeight() / (float)tex.getRegionWidth() ;
						float w = this.getWidth() * 0.85f;
						float h = w * ratio;
						float x = (this.getWidth() - w) / 2.0f;
						float y = (this.getHeight() - h) / 2.0f;
						batch.draw(tex, this.getX() + x, this.getY() + y, w, h); 
					}
				}
			}
		}
		
        if(DragWorkspace.editMode) {
        	
	        Drawable drawable = IconCache.getInstance().loadPathDrawable("preview_del_btn.png"); 
			if(drawable != null && drawable instanceof TextureRegionDrawable) {
				float unitSize = LayoutMetrics.workspaceCellWidth * 0.6f;
				TextureRegionDrawable region = (TextureRegionDrawable) drawable;
				float dx = getX() + getWidth();
				float dy = getY() + getHeight();
				dx -=  unitSize * 0.6f;
				dy -= unitSize * 0.6f; 
				region.draw(batch, dx, dy, unitSize / 2, unitSize / 2, unitSize, unitSize, getScaleX(), getScaleY(), getRotation());
			}
        }
        
		if(resizing) {
			
			Drawable resizeFrameDrawable = IconCache.getInstance().loadTextureDrawable("widget_resize_match.9.png", 50, 50, 50, 50);
			if(resizeFrameDrawable != null) { 
				resizeFrameDrawable.draw(batch, getX(), getY(), getWidth(), getHeight()); 
			}
			
			Drawable drawableH = IconCache.getInstance().loadPathDrawable("widget_resize_match_button.png"); 
			Drawable drawableV = IconCache.getInstance().loadPathDrawable("widget_resize_match_button2.png"); 
			if(drawableH != null && drawableV != null) {
				float unitSize = Gdx.graphics.getWidth() * 0.1f;
				float unitSizeH = unitSize * 0.53125f;
				drawableH.draw(batch,  getX() + (this.getWidth() - unitSize) / 2.0f, getY() + getHeight() - unitSizeH, unitSize, unitSizeH );
				// flipped copy at the bottom edge
				TextureRegionDrawable region = (TextureRegionDrawable) drawableH;
				// Scaling by -1 on both axes about the handle's centre turns the top handle 180
				// degrees for the bottom edge.
				region.draw(batch, getX() + (this.getWidth() - unitSize) / 2.0f, getY(), unitSize / 2, unitSizeH / 2, unitSize, unitSizeH, -1, -1, 0);
				
				// The vertical handle swaps the two sizes, unitSizeH wide and unitSize tall,
				// centred on the left edge.
				drawableV.draw(batch, getX(), getY() + (this.getHeight() - unitSize) / 2.0f,  unitSizeH, unitSize );
				// flipped copy at the right edge
				TextureRegionDrawable region2 = (TextureRegionDrawable) drawableV;
				region2.draw(batch, getX() + getWidth() - unitSizeH, getY() + (this.getHeight() - unitSize) / 2.0f, unitSizeH / 2, unitSize / 2, unitSizeH, unitSize, -1, -1, 0);
				 
			}
			
		} 
	}
	
	/**
	 * Host events are keyed by the String in params[0]. "openWeather" starts CityEditorActivity,
	 * while "openClock" and any other key do nothing.
	 */
	@Override
	public void event(Object... params) { 
		String type = (String) params[0];
		switch(type) { 
		case "openWeather":
			Intent gpsIntent = new Intent(Launcher.getInstance(), CityEditorActivity.class);  
			Launcher.getInstance().startIntentSafely(gpsIntent);
			 
			break; 
		case "openClock":
			break;
		}
	}
	
	
	/**
	 * The superclass hit result is returned as is.
	 */
	@Override
	public Actor hit(float x, float y, boolean touchable) {
		Actor a = super.hit(x, y, touchable);
		if(a == this ) return a;
		return  a;
	}
	
	/**
	 * Resizes the theme's clock view to this widget's size, truncated to whole units, on each
	 * layout pass. It does nothing without a ClockThemeManager or clock view.
	 */
	@Override
	public void layout() { 
		ClockThemeManager clockThemeManager = ThemeManager.getInstance(ClockThemeManager.class);
		if(clockThemeManager != null) { 
			if(clockThemeManager.getClockView() != null) { 
				clockThemeManager.getClockView().resize((int)this.getWidth(), (int)this.getHeight()); 
			}
		}
	}


	/**
	 * Ignored while resizing, so outside layout calls cannot overwrite bounds set during a drag;
	 * the resize code uses applyBounds instead.
	 */
	@Override
	public void setBounds(float x, float y, float width, float height) {
		if(resizing) return;
		super.setBounds(x, y, width, height);
	}

}
