/*
 * A full-screen overlay that shows up to twelve apps, sorted by recent use or by install time, in
 * a three-column grid under a title image. show sorts and clones the apps, lays out the grid and
 * pops the widget in from its centre. hide shrinks it away and then clears its children.
 * DragWorkspace.sEditMode is true while the widget is shown. The static draggedActor, set by a
 * long press, limits drawing to that single icon.
 */
package com.free.launcher3d.workspace;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.SnapshotArray;
import com.free.launcher3d.Launcher;
import com.free.launcher3d.LauncherModel;
import com.free.launcher3d.LayoutMetrics;
import com.free.launcher3d.R;
import com.free.launcher3d.bean.AppInfo;
import com.free.launcher3d.utils.IconCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecentAppsWidget extends WidgetGroup {
	/**
	 * Set when an icon is long-pressed. While it is non-null, drawChildren draws only this actor.
	 * clear() resets it.
	 */
	public static Actor draggedActor;

	// 10005: recently opened apps, any other value: recently installed apps
	public int sortMode = 10005;
	Image titleImage;

	public RecentAppsWidget() {
		super();
		setBounds(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		addListener(new ActorGestureListener() {

			@Override
			public boolean longPress(Actor actor, float x, float y) {
				// The listener is on this widget, so x and y are local and go straight to hit.
				Actor a = hit(x, y, true);
				if (a != null && a instanceof AppIconActor2) {
					final Actor hitActor = a;
					Launcher.getInstance().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							RecentAppsWidget.draggedActor = hitActor;
							// The menu gets the icon's local x and y directly, with no conversion
							// to stage coordinates.
							Vector2 pos = new Vector2(hitActor.getX(),
									hitActor.getY());
							Launcher.getInstance().showMenuForActor(hitActor,
									5, pos.x, pos.y);
						}
					});
					return true;
				}

				return super.longPress(actor, x, y);
			}

			@Override
			public void tap(InputEvent event, float x, float y, int count,
					int button) {
				super.tap(event, x, y, count, button);
				Actor a = hit(x, y, true);
				// Tapping anything that is not an icon, including empty space, closes the widget.
				if (a != null && a instanceof AppIconActor2)
					((AppIconActor2) a).onClick();
				else
					hide();
						
			}

		});
	}

	public void layoutTitle() {
		if (titleImage == null || titleImage.getDrawable() == null)
			return;
		// The title height is 7.8% of widget width, and its width keeps the drawable's aspect
		// ratio. For example, width 1080 and a 300x100 drawable give 84.24 by 252.72, centred at x
		// 413.64 and placed at 80% of the height.
		float height = getWidth() * 0.078f;
		float width = height
				* (titleImage.getDrawable().getMinWidth() / titleImage
						.getDrawable().getMinHeight());
		titleImage.setBounds(getWidth() / 2 - width / 2, getHeight() * 0.80f,
				width, height);
	}

	public void setSortMode(int sortMode) {
		// Updates the title and then invalidates, so the next layout repositions it.
		this.sortMode = sortMode;
		updateTitle();
		invalidate();
	}

	public void show(Actor a) {
		// The list returned by getAppList is sorted in place here; no local copy is made.
		List<AppInfo> final_all = Launcher.getInstance().getAppList();

		if (sortMode == 10005)

		{
			Collections
					.sort(final_all, LauncherModel
							.getUsageComparator(Launcher.getInstance().getIntentHandler()));
		} else {
			Collections.sort(final_all, LauncherModel.installTimeComparator);
		}

		List<AppInfo> appList = new ArrayList<AppInfo>();
		// Takes at most twelve apps; a shorter list uses all of them.
		int count = Math.min(12, final_all.size());
		for (int i = 0; i < count; i++) {
			AppInfo app = final_all.get(i);
			AppInfo newApp = app;
			try {
				// Each icon gets its own clone. If cloning fails, the original instance is used.
				newApp = app.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}

			appList.add(newApp);
		}
		// Three columns with margins of 10% of width at the sides and 23% of height at top and
		// bottom.
		layoutGrid(true, true, appList, 3, getWidth(), getHeight(),
				getWidth() * 0.1f, getHeight() * 0.23F, getWidth() * 0.02f,
				getWidth() * 0.02f, getWidth() * 0.045f, getWidth() * 0.002f);
		// Stays true until hide() runs; hideNow() does not reset it.
		DragWorkspace.sEditMode = true;
		getColor().a = 0;
		// Pivots on the screen centre so the widget grows from 0 to full scale while fading in
		// over 0.15 s.
		setOrigin(Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() / 2);
		setScale(0.0f, 0.0f);
		addAction(Actions.sequence(Actions.parallel(Actions.alpha(1, 0.15f),
				Actions.scaleTo(1.0f, 1.0f, 0.15f)), Actions.run(new Runnable() {
			@Override
			public void run() {

			}
		})));
		setVisible(true);
		Launcher.getInstance().getWorkspace().loadLayoutSize(false);
	}

	/**
	 * Lays appList out in gridYSize columns, filling each row left to right. For example, at
	 * 1080x1920 with show's arguments and 12 apps: cellWidth = (1080 - 216 - 43.2) / 3 = 273.6,
	 * and 4 rows give cellHeight = (1920 - 883.2 - 64.8) / 4 = 243. An empty list gives 0 rows and
	 * adds nothing.
	 */
	public void layoutGrid(boolean animation, boolean stackDown,
			List<AppInfo> appList, int gridYSize, float width, float height,
			float gapLeft, float gapTop, float gapXLeft, float gapYTop,
			float paddingTop, float paddingBottom) {

		float cellHeight;
		float cellWidth = (width - 2 * gapLeft - (gridYSize - 1) * gapXLeft)
				/ (float) gridYSize;
		int rowCount = (int) Math.ceil(appList.size() / (float) gridYSize);
		cellHeight = (height - 2 * gapTop - (rowCount - 1) * gapYTop)
				/ (float) rowCount;

		float itemX = gapLeft;
		float itemY = gapTop;
		for (int i = 0; i < rowCount; i++) {
			float startPosX = itemX;
			for (int j = i * gridYSize; j < (i + 1) * gridYSize; j++) {
				if (j < appList.size()) {
					// With stackDown, itemY is measured from the top and turned into scene2d's
					// bottom-up y. The first row lands at 1920 - 441.6 - 243 = 1235.4.
					float cursorY = stackDown ? height - itemY - cellHeight
							: itemY;
					AppInfo info = appList.get(j);
					AppIconActor2 ai = new AppIconActor2();
					ai.labelHeightRatio = 0.18f;
					ai.paddingTop2 = paddingTop;
					ai.paddingBottom2 = paddingBottom;
					ai.animateEnabled = animation;
					ai.loadIcons(info);
					ai.setBounds(itemX, cursorY, cellWidth, cellHeight);
					addActor(ai);
					itemX += cellWidth;
					// Steps one cell plus one gap to the right; the x is reset for each new row
					// below.
					itemX += gapXLeft;
				}
			}
			itemY += cellHeight;
			itemY += gapYTop;
			itemX = startPosX;
		}
	}

	/**
	 * Renders the title string for the current sort mode into a drawable through IconCache. The
	 * image is created once, and after that only its drawable is swapped.
	 */
	public void updateTitle() {
		if (titleImage == null) {
			titleImage = new Image(
					IconCache.getInstance()
							.getIconDrawable(
									sortMode == 10005 ? Launcher
											.getInstance()
											.getResources()
											.getString(
													R.string.launcher_widget_recently_open)
											: Launcher
													.getInstance()
													.getResources()
													.getString(
															R.string.launcher_widget_recently_installed),
									LayoutMetrics.workspaceIconSize,
									LayoutMetrics.workspaceLabelSize));
			addActor(titleImage);
		} else {
			titleImage.setDrawable(IconCache.getInstance()
					.getIconDrawable(
							sortMode == 10005 ? Launcher
									.getInstance()
									.getResources()
									.getString(
											R.string.launcher_widget_recently_open)
									: Launcher
											.getInstance()
											.getResources()
											.getString(
													R.string.launcher_widget_recently_installed),
							LayoutMetrics.workspaceIconSize,
							LayoutMetrics.workspaceLabelSize));

			// hide's clearChildren removes the title along with the icons, so it is re-added here.
			if (titleImage.getParent() == null)
				addActor(titleImage);
		}

	}

	public void hide() {
		DragWorkspace.sEditMode = false;
		getColor().a = 1;
		setOrigin(Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() / 2);
		setScale(1.0f, 1.0f);
		// Plays the show animation in reverse. Only after the 0.15 s shrink finishes does the
		// widget become invisible, drop every child and restore the workspace layout size.
		addAction(Actions.sequence(Actions.parallel(Actions.alpha(0, 0.15f),
				Actions.scaleTo(0.0F, 0.0F, 0.15f)), Actions.run(new Runnable() {
			@Override
			public void run() {
				setVisible(false);
				clearChildren();
				Launcher.getInstance().getWorkspace().loadLayoutSize(true);
			}
		})));

	}

	@Override
	public void clear() {
		super.clear();
		// Resets the shared draggedActor so the next showing draws all of its icons.
		draggedActor = null;
	}

	@Override
	public void clearChildren() {
		super.clearChildren();

	}

	/**
	 * Hides at once with no animation, and leaves DragWorkspace.sEditMode as it was.
	 */
	public void hideNow() {
		setVisible(false);
		clearChildren();
		Launcher.getInstance().getWorkspace().loadLayoutSize(true);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
	}

	@Override
	public void drawChildren(Batch batch, float parentAlpha) {
		float alpha = this.getColor().a * parentAlpha;
		SnapshotArray<Actor> children = this.getChildren();
		Actor[] actors = children.begin();
		Rectangle cullingArea = this.getCullingArea();
		if (cullingArea != null) {
			// Draw children only if inside culling area.
			float cullLeft = cullingArea.x;
			float cullRight = cullLeft + cullingArea.width;
			float cullBottom = cullingArea.y;
			float cullTop = cullBottom + cullingArea.height;
			if (isTransform()) {
				for (int i = 0, n = children.size; i < n; i++) {
					Actor child = actors[i];
					// While draggedActor is set, only that actor is drawn, and titleImage never
					// is.
					if (!child.isVisible()
							|| draggedActor != null
							&& (child != draggedActor || titleImage == child))
						continue;
					float cx = child.getX(), cy = child.getY();
					if (cx <= cullRight && cy <= cullTop && cx + child.getWidth() >= cullLeft
						&& cy + child.getHeight() >= cullBottom) child.draw(batch, alpha);
				}
			} else {
				// Without a transform, the widget's own offset is moved onto each child for the
				// draw and then restored, as in Group.
				float offsetX = this.getX(), offsetY = this.getY();
				this.setX(0);
				this.setY(0);
				for (int i = 0, n = children.size; i < n; i++) {
					Actor child = actors[i];
					if (!child.isVisible()
							|| draggedActor != null
							&& (child != draggedActor || titleImage == child))
						continue;
					float cx = child.getX(), cy = child.getY();
					if (cx <= cullRight && cy <= cullTop && cx + child.getWidth() >= cullLeft
						&& cy + child.getHeight() >= cullBottom) {
						child.setX(cx + offsetX);
						child.setY(cy + offsetY);
						child.draw(batch, alpha);
						child.setX(cx);
						child.setY(cy);
					}
				}
				this.setX(offsetX);
				this.setY(offsetY);
			}
		} else {
			// No culling area.
			if (isTransform()) {
				for (int i = 0, n = children.size; i < n; i++) {
					Actor child = actors[i];
					// The same rule in positive form: draw when nothing is dragged, or when this
					// child is the dragged actor and not the title.
					if ( (draggedActor == null
							|| (child == draggedActor && titleImage != child))
						&& child.isVisible())
						child.draw(batch, alpha);
				}
			} else {
				// No transform for this group, offset each child.
				float offsetX = this.getX(), offsetY = this.getY();
				this.setX(0);
				this.setY(0);
				for (int i = 0, n = children.size; i < n; i++) {
					Actor child = actors[i];
					if (!child.isVisible()
							|| draggedActor != null
							&& (child != draggedActor || titleImage == child))
						continue;
					float cx = child.getX(), cy = child.getY();
					child.setX(cx + offsetX);
					child.setY(cy + offsetY);
					child.draw(batch, alpha);
					child.setX(cx);
					child.setY(cy);
				}
				this.setX(offsetX);
				this.setY(offsetY);
			}
		}
		children.end();
	}

	@Override
	public void layout() {
		super.layout();
		layoutTitle();

	}

}
