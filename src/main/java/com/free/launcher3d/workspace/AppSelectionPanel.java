/*
 * Shows every installed app in a vertically scrolling five-column grid, with the chosen apps
 * pinned to the top, so the user can pick which apps to hide or which apps a folder holds. The
 * anchor constructor turns on hideMode, while the folder constructor leaves it off and keeps the
 * folder view. reloadApps builds the grid and fills the selected list, and addApp and removeApp
 * keep that list and the count label in step. animateIn slides the panel up while fading the
 * folder or anchor out. animateOut reverses that, then writes the selection back as hidden apps or
 * folder contents before the panel removes itself.
 */
package com.free.launcher3d.workspace;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import org.xutils.ex.DbException;
import com.free.launcher3d.Launcher;
import com.free.launcher3d.LauncherGlScreen;
import com.free.launcher3d.LauncherModel;
import com.free.launcher3d.LayoutMetrics;
import com.free.launcher3d.anim.AnimationManager;
import com.free.launcher3d.bean.AppInfo;
import com.free.launcher3d.bean.HideBean;
import com.free.launcher3d.utils.DbHelper;
import com.free.launcher3d.utils.IconCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppSelectionPanel extends WidgetGroup {
	/**
	 * Column count that reloadApps uses for cell placement and for the number of rows.
	 */
	int columns = 5;
	public boolean hideMode = false;
	/**
	 * Apps currently marked. reloadApps refills it, addApp and removeApp edit it, and when
	 * animateOut finishes it is handed to saveHiddenApps or to the folder.
	 */
	List<AppInfo> selected = new ArrayList<AppInfo>();
	PageLayer scroll;
	WorkspaceGroup grid;
	Label countLabel;
	FolderView folder;
	Actor anchor;

	public AppSelectionPanel(Actor anchor) {
		super();
		this.anchor = anchor;
		// Hide mode with folder left null, so reloadApps takes the database branch and never reads
		// folder.
		hideMode = true;
		grid = new WorkspaceGroup();
		countLabel = new Label("", LauncherGlScreen.skin);
		addActor(countLabel);
		scroll = new PageLayer(grid);
		scroll.setTransform(true);
		// Horizontal scrolling is disabled and vertical scrolling is allowed, so the grid only
		// pans up and down.
		scroll.setScrollingDisabled(true, false);
		scroll.setFlickScroll(true);
		addActor(scroll);

		ActorGestureListener listener = new ActorGestureListener() {

			@Override
			public boolean longPress(Actor actor, float x, float y) {
				return false;
			}

			@Override
			public void tap(InputEvent event, float x, float y, int count,
					int button) {
				super.tap(event, x, y, count, button);
				// The listener sits on the grid, so x and y are already grid-local and can go
				// straight to hit.
				Actor a = grid.hit(x, y, true);
				if (a != null && a instanceof AppIconWidget
						&& grid.getChildren().size > 0) {
					((AppIconWidget) a).onClick();
				} else {
					// A tap that hits no icon reopens the drawer and closes the search panel.
					Launcher.getInstance().getWorkspace().getDrawer()
							.setVisible(true);
					Launcher.getInstance().getWorkspace().closeSearchPanel();
				}
			}

		};
		grid.addListener(listener);
		// Placeholder text; updateCountLabel overwrites it once reloadApps has run.
		countLabel.setText("(1/30)");
		countLabel.setColor(Color.BLUE);
	}

	public AppSelectionPanel(FolderView folder) {
		super();
		this.folder = folder;
		grid = new WorkspaceGroup();
		countLabel = new Label("", LauncherGlScreen.skin);
		addActor(countLabel);
		scroll = new PageLayer(grid);
		scroll.setTransform(true);
		scroll.setScrollingDisabled(true, false);
		scroll.setFlickScroll(true);
		addActor(scroll);

		ActorGestureListener listener = new ActorGestureListener() {

			@Override
			public boolean longPress(Actor actor, final float x,
					final float y) {
				// A long press on an icon opens its menu and consumes the gesture; a long press
				// anywhere else returns false.
				final Actor hit = grid.hit(x, y, true);
				if (hit != null && hit instanceof AppIconWidget) {
					Launcher.getInstance().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Vector2 pos = new Vector2(hit.getX(), hit.getY());

							// Converts the icon's position from grid space to stage space so the
							// menu lands at the icon on screen.
							grid.localToStageCoordinates(pos);
							Launcher.getInstance().showMenuForActor(hit, 5,
									pos.x, pos.y);
						}
					});
					return true;
				}
				return false;
			}

			@Override
			public void tap(InputEvent event, float x, float y, int count,
					int button) {
				super.tap(event, x, y, count, button);
				Actor a = grid.hit(x, y, true);
				if (a != null && a instanceof AppIconWidget
						&& grid.getChildren().size > 0) {
					((AppIconWidget) a).onClick();
				}
			}

		};
		grid.addListener(listener);
		countLabel.setText("(1/30)");
		countLabel.setColor(Color.BLUE);
	}

	private void drawBackground(Batch batch, float parentAlpha) {
		// The drawable is fetched through IconCache on every draw call.
		Drawable background = IconCache.getInstance().loadTextureDrawable(
				"addmore_bg.9.png", 45, 45, 45, 45);
		if (background != null) {
			// Uses the panel's own color with alpha scaled by parentAlpha, so the fade tweens in
			// animateIn and animateOut also fade the background.
			batch.setColor(this.getColor().r, this.getColor().g, this
					.getColor().b, this.getColor().a * parentAlpha);
			// The height reaches past the scroll area by extraBottomSpace plus 10% of screen
			// width. For example, on a 1080x1920 screen it is 1632 + extraBottomSpace + 108, which
			// also covers the count label.
			float off = Gdx.graphics.getWidth() * 0.1f;
			background.draw(batch, 0, 0, Gdx.graphics.getWidth(),
					Gdx.graphics.getHeight() * 0.85f
							+ LayoutMetrics.extraBottomSpace + off);
		}
	}

	private void saveHidden() {
		Launcher.getInstance().getWorkspace().saveHiddenApps(selected);
	}

	private void saveSelection() {
		// Replaces the folder's apps with the selection. This does nothing once clear() has nulled
		// folder.
		if (folder != null)
			folder.getFolder().updateApps(selected);
		
	}

	private void updateCountLabel() {
		if (countLabel == null || selected == null || grid == null)
			return;
		// For example, 3 selected out of 40 icons gives "(3/40)".
		countLabel.setText("(" + selected.size() + "/"
				+ grid.getChildren().size + ")");
	}

	/**
	 * Rebuilds the grid from scratch. In hide mode, apps with a HideBean row are preselected. In
	 * folder mode, hidden apps are dropped and the folder's current apps are preselected. Selected
	 * apps come first, then the rest in letter order.
	 */
	public void reloadApps() {
		if (Launcher.getInstance().getAppList() == null)
			return;
		selected.clear();
		scroll.resetScroll();
		List<AppInfo> final_all = new ArrayList<AppInfo>();
		// Works on a copy, so removing entries never alters the launcher's own list.
		final_all.addAll(Launcher.getInstance().getAppList());

		// Folder mode drops any app whose package and class match a HideBean row. On a DbException
		// the trace is printed and the app is kept.
		if (!hideMode) {
			for (AppInfo info : Launcher.getInstance().getAppList()) {
				HideBean hb = null;
				try {
					hb = DbHelper.AppDatabase.selector(HideBean.class)
							.where("packageName", "=", info.packageName)
							.and("className", "=", info.className).findFirst();
				} catch (DbException e1) {
					e1.printStackTrace();
				}
				if (hb != null) {
					final_all.remove(info);
				}
			}
		}
		for (AppInfo info : final_all) {

			// Hide mode marks every app that already has a HideBean row, so the panel opens
			// showing the current hidden set.
			if (hideMode) {
				HideBean hb = null;
				try {
					hb = DbHelper.AppDatabase.selector(HideBean.class)
							.where("packageName", "=", info.packageName)
							.and("className", "=", info.className).findFirst();
				} catch (DbException e1) {
					e1.printStackTrace();
				}
				if (hb != null) {
					selected.add(info);
				}
			} else {
				// Matches by package and class name rather than by instance, so the launcher's own
				// AppInfo objects end up in selected. This branch needs folder to be non-null.
				for (AppInfo aib : folder.getFolder().apps) {
					if (aib.packageName.equals(info.packageName)
							&& aib.className.equals(info.className))
						selected.add(info);
				}
			}
		}
		// Pulls the selected apps out, sorts the rest alphabetically, then puts the selected apps
		// back at index 0, so they always lead the grid.
		final_all.removeAll(selected);

		Collections.sort(final_all, LauncherModel.sortLetterComparator);
		final_all.addAll(0, selected);
		grid.clearChildren();
		// Sizes scale with screen width. At 1080: cellWidth 172.8, cellHeight 248.4, spaceX 21.6,
		// and shiftX = (1080 - 864 - 86.4) / 2 = 64.8, which centres the five columns.
		float cellWidth = LayoutMetrics.screenWidth * 0.16f;
		float cellHeight = LayoutMetrics.screenWidth * 0.23f;
		float spaceX = LayoutMetrics.screenWidth * 0.02f;
		float shiftX = (LayoutMetrics.screenWidth - columns * cellWidth - (columns - 1)
				* spaceX) / 2;
		// For example, 23 apps over 5 columns gives 5 rows.
		int rows = (int) Math.ceil(final_all.size() / (float) columns);
		float shiftY = 0;
		// The grid is at least as tall as the panel, so a short list still starts at the top.
		grid.setBounds(0, 0, getWidth(),
				Math.max(shiftY + cellHeight * rows, getHeight()));
		for (int i = 0; i < final_all.size(); i++) {
			AppInfo info = final_all.get(i);
			AppIconActor2 ai = new AppIconActor2();
			ai.paddingTop2 = 0;
			ai.paddingBottom2 = 0;
			ai.dimmed = true;
			ai.animateEnabled = true;
			ai.labelHeightRatio = 0.28f;
			// selected holds the same instances as final_all, so contains finds them and those
			// icons draw as selected.
			if (selected.contains(info))
				ai.selected = true;

			ai.bindIconOnly(info);
			// Index 7 gives row 1, column 2. With the numbers above, x = 345.6 + 64.8 + 43.2 =
			// 453.6 and y = gridHeight - 2 * 248.4, so rows fill downward from the top.
			int r = i / columns;
			int c = i % columns;

			ai.setBounds(c * cellWidth + shiftX + c * spaceX, shiftY + grid.getHeight() - r * cellHeight - cellHeight
					- 0, cellWidth, cellHeight);
			grid.addActor(ai);
		}
		scroll.invalidate();
		// Empties only the local copy; the icons already bound to the grid are not affected.
		final_all.clear();
		updateCountLabel();
	}

	public void removeApp(AppInfo info) {
		// Removes the app and refreshes the count label; an app that is not in the list only
		// triggers the refresh.
		if (selected.contains(info))
			selected.remove(info);
		updateCountLabel();
	}

	public void animateIn(TransitionGroup parent) {
		// Starts one panel-height below its final spot and fully transparent, then rises to y 0
		// and fades in over 0.3 s.
		setY(-getHeight());
		getColor().a = 0;
		// tween type 9 moves y, type 5 fades alpha
		Timeline
		.createParallel()
		.beginParallel()
		.push(Tween.to(this, 9, 0.3f).target(0))
		.push(Tween.to(this, 5, 0.3f).target(1))
		.end().start(AnimationManager.tweenManager);
		parent.addActor(this);
		if (folder != null) {
			// The folder fades out in half that time and is made invisible when its tween
			// completes, so it no longer draws behind the panel.
			Tween.to(folder, 5, 0.15f).target(0)
					.start(AnimationManager.tweenManager)
					.setCallback(new TweenCallback() {

						@Override
						public void onEvent(int type, BaseTween<?> source) {
							if (type == TweenCallback.COMPLETE)
								AppSelectionPanel.this.folder.setVisible(false);
						}
					});

		}
		if (anchor != null) {
			Tween.to(anchor, 5, 0.15f).target(0)
					.start(AnimationManager.tweenManager)
					.setCallback(new TweenCallback() {

						@Override
						public void onEvent(int type, BaseTween<?> source) {
							if (type == TweenCallback.COMPLETE)
								AppSelectionPanel.this.anchor.setVisible(false);
						}
					});

		}

	}

	public void animateOut() {
		// Posted to the render thread so the tweens and the scene graph changes happen where
		// libGDX draws.
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				setY(0);
				getColor().a = 1;
				// Saving must run before clear(), because clear() nulls folder and saveSelection
				// would then do nothing.
				TweenCallback trigger = new TweenCallback() {

					@Override
					public void onEvent(int type, BaseTween<?> source) {
						if (type == TweenCallback.COMPLETE) {
							if (hideMode)
								saveHidden();
							else
								saveSelection();
							AppSelectionPanel.this.remove();
							AppSelectionPanel.this.clear();
							
						}
					}
				};
				Timeline
						.createParallel()
						.beginParallel()
						.push(Tween.to(AppSelectionPanel.this,
								9, 0.3f).target(-getHeight()))
						.push(Tween.to(AppSelectionPanel.this,
								5, 0.3f).target(0))
						.end().start(AnimationManager.tweenManager)
						.setCallback(trigger);
				if (folder != null) {
					Tween.to(folder, 5, 0.15f).target(1)
							.start(AnimationManager.tweenManager)
							.setCallback(new TweenCallback() {

								@Override
								public void onEvent(int type,
										BaseTween<?> source) {
									if (type == TweenCallback.COMPLETE) {

										// folder is re-checked because clear() may already have
										// nulled it when this callback runs.
										if (AppSelectionPanel.this.folder != null)
											AppSelectionPanel.this.folder
													.setVisible(true);
									}
								}
							});

				}
				if (anchor != null) {
					Tween.to(anchor, 5, 0.15f).target(1)
							.start(AnimationManager.tweenManager)
							.setCallback(new TweenCallback() {

								@Override
								public void onEvent(int type,
										BaseTween<?> source) {
									if (type == TweenCallback.COMPLETE)
										AppSelectionPanel.this.anchor
												.setVisible(true);
								}
							});

				}

			}

		});
	}

	public void addApp(AppInfo info) {
		// Duplicates are ignored, so tapping an already selected app twice leaves the list
		// unchanged.
		if (!selected.contains(info))
			selected.add(info);
		updateCountLabel();
	}

	/**
	 * Closes at once without saving and without restoring the folder or anchor visibility.
	 */
	public void dismiss() {
		this.remove();
		this.clear();
	}

	@Override
	public void clear() {
		super.clear();
		// After this, saveSelection and the folder-fade callbacks become no-ops.
		folder = null;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		validate();

		if (isTransform())
			applyTransform(batch, computeTransform());
		// The background is drawn before the children, so the count label and grid appear on top
		// of it.
		drawBackground(batch, parentAlpha);
		drawChildren(batch, parentAlpha);

		if (isTransform())
			resetTransform(batch);

	}

	@Override
	public void layout() {
		super.layout();
		float width = Gdx.graphics.getWidth() * 0.3f;
		float height = Gdx.graphics.getWidth() * 0.2f;
		float off = Gdx.graphics.getWidth() * 0.1f;

		// The font scale follows panel width; a 1080-wide panel gives 0.25 / 120 * 1080 = 2.25.
		countLabel.setFontScale(0.25f / 120 * getWidth());
		countLabel.setBounds(Gdx.graphics.getWidth() * 0.085f, Gdx.graphics
				.getHeight()
				* 0.755f
				+ LayoutMetrics.extraBottomSpace + off, width, height);
		// The scroll area starts at extraBottomSpace and is 85% of screen height tall. The label
		// above sits at 75.5% of height plus the same offsets used for the background.
		scroll
				.setBounds(0, LayoutMetrics.extraBottomSpace, Gdx.graphics
						.getWidth(), Gdx.graphics.getHeight() * 0.85f);
	}

}
