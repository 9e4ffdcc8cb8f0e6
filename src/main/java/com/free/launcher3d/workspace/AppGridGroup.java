/*
 * Builds one page of app icons. populatePage copies the slice [index, max) of the app list and
 * lays it out as a fixed 2-row, 5-column grid, with margins taken as fractions of this group's
 * current size. layoutIcons adds one clickable AppIconActor2 child per entry and leaves existing
 * children in place.
 */
package com.free.launcher3d.workspace;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.free.launcher3d.Launcher;
import com.free.launcher3d.bean.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class AppGridGroup extends WidgetGroup { 
 
	public void populatePage(int index, int max,List<AppInfo> list) { 
		List<AppInfo> cur = new ArrayList<>();
		// Indices past the end of list are skipped, so a short last page yields a shorter cur.
		for(int i = index; i < max; i++){
			if(i < list.size()) {
				cur.add(list.get(i));
			}
		}
		
		layoutIcons(2, true, true, cur, 5,
				getWidth(), getHeight(),
				 getWidth() * 0.05f,   getHeight() * 0.05f ,  
				 getWidth() * 0.02f,  getHeight() * 0.01f , 
				 getHeight() * 0.04f , 
				 getHeight() * 0.01f );
		cur.clear();
	}
	
	/**
	 * Lays the icons out in a grid of cols columns; rows is derived from the list size when not positive.
	 */
	public void layoutIcons(int rows, boolean animate, boolean horizontal,  List<AppInfo> list,  int cols, float width, float height,  float edge_x, float edge_y, float pad_x, float pad_y, float folderOffsetY, float pad_y_last) {
		if (rows <=0) {
			// Example: 7 apps in 5 columns gives ceil(1.4) = 2 rows, and an empty list still gives
			// 1. When rows is passed in, entries beyond rows * cols get no actor.
			rows = Math.max((int)Math.ceil(list.size() / (float) cols), 1);
		}
		// 平均高度计算
		float newWidth = width  - 2 * edge_x - (cols - 1) * pad_x;
		// Example: width 1000, edge_x 50, pad_x 20 and 5 columns give (1000 - 100 - 80) / 5 = 164
		// per cell.
		float cellWidth = newWidth / cols;

		float newHeight = (height   - 2 * edge_y - (rows - 1) * pad_y );
		
		float cellHeight =  newHeight/ rows  ;  
		float startX = edge_x;
		float startY = edge_y;
		float curX = startX;
		float curY = startY; 
		for (int r = 0; r < rows; r++) {
			curX = startX;
			for (int col = r * cols; col < (r + 1) * cols; col++) {
				if (col < list.size()) {
					// Scene2d y grows upward, so horizontal fills rows from the top: row 0 sits at
					// height - edge_y - cellHeight and each later row drops by cellHeight + pad_y.
					if(horizontal ) {
						// reverse
						curY = height - startY - cellHeight;
					}else {
						curY = startY;
					} 
					final AppInfo info = list.get(col);
					final AppIconActor2 actor = new AppIconActor2(); 
					actor.paddingTop2 = folderOffsetY;
					actor.paddingBottom2 = pad_y_last;
					actor.animateEnabled = animate;
					actor.labelHeightRatio = 0.24f;
					actor.loadIcons(info);
					actor.setBounds(curX, curY, cellWidth, cellHeight);
					actor.addListener(new ClickListener() {
						@Override
						public void clicked(InputEvent event, float x, float y) {
							super.clicked(event, x, y);
							 Launcher.getInstance().getWorkspace().getBottomPanel().animateIconMove(actor);
						}
					});
					addActor(actor);
					curX += cellWidth + pad_x;
				}
			}
			startY += cellHeight + pad_y;
		}
	}
}
