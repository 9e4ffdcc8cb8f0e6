/*
 * Draws and drives one launcher icon actor: an app or shortcut icon, its text label, an optional
 * folder backdrop, a number badge and, in edit mode, a delete button. The bind methods store the
 * AppInfo and ask IconCache for two drawables that arrive through callbacks, one for the icon and
 * one for the label. layout or layoutIcon then computes the icon and label boxes that draw,
 * drawIcon, hitDeleteButton and act all read. act polls two static counters each frame and builds
 * the badge texture off the render path. hit flags taps on the delete area, and onClick then
 * removes the icon, moves it to the bottom panel, or launches the entry.
 */
package com.free.launcher3d.workspace;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.free.launcher3d.Launcher;
import com.free.launcher3d.LauncherApplication;
import com.free.launcher3d.LayoutMetrics;
import com.free.launcher3d.R;
import com.free.launcher3d.allapp.SideBar;
import com.free.launcher3d.bean.AppInfo;
import com.free.launcher3d.feedback.FeedBackActivity;
import com.free.launcher3d.permission.PermissionLauncher;
import com.free.launcher3d.services.IconThemeManager;
import com.free.launcher3d.services.ThemeManager;
import com.free.launcher3d.utils.AppFilterConfig;
import com.free.launcher3d.utils.AsyncLoader;
import com.free.launcher3d.utils.DbHelper;
import com.free.launcher3d.utils.IconCache;
import com.free.launcher3d.utils.IconRenderer;
import com.free.launcher3d.utils.TextBitmapFactory;
import com.free.launcher3d.view.ShorcutIconUtils;

public class AppIconWidget extends Widget {

	/**
	 * Shared by every instance, so one write reaches all icons that isSpecialApp flags on their
	 * next act call, where it is compared with shownNotifyCount.
	 */
	public static int notifyCount = 0;
	
	/**
	 * Shared by every instance and read in act by icons that isShortcutApp flags, compared against
	 * shownBadgeCount.
	 */
	public static int badgeCount = 0;

	protected AppInfo appInfo;
	TextureRegionDrawable labelDrawable;
	/**
	 * Label height as a fraction of the actor height, before the text scale from LayoutMetrics is
	 * applied; for a 150-high cell, 0.24 gives 36.
	 */
	public float labelHeightRatio = 0.24f;
	boolean isSpecialIcon = false;
	boolean isShortcutIcon = false;
	/**
	 * Counts the current badge was built for; a new build starts only when the static counter
	 * differs from these.
	 */
	int shownNotifyCount = 0;
	int shownBadgeCount = 0;
	protected boolean selectable = false;

	boolean labelEnabled = true;
	TextureRegionDrawable badgeDrawable = null;
	/**
	 * Allows only one badge build at a time; onPostExecute or onCancelled clears it. If the count
	 * changes during a build, the mismatch is seen on a later frame and triggers a rebuild.
	 */
	boolean isLoadingBadge = false;
	protected TextureRegionDrawable iconDrawable;
	
	public float paddingBottom = 0;
	public float paddingTop = 0;
	public float paddingLeft = 0;
	public float paddingRight = 0;
	/**
	 * Icon and label boxes in the actor's local coordinates. layout or layoutIcon writes them;
	 * drawing, hit testing and the badge size read them. iconWidth stays 0 until the first layout,
	 * which holds back badge builds.
	 */
	float iconWidth = 0;
	float iconHeight = 0;
	float iconX = 0;
	float iconY = 0;
	float labelWidth = 0;
	float labelHeight = 0;
	float labelX = 0;
	float labelY = 0;
	boolean labelVisible = true;
	/**
	 * Phase that grows each drawn frame; the wobble uses it as a sine argument and the square-icon
	 * path uses it as tilt time.
	 */
	public float wobbleTime = 0;
	public boolean isWobbling = false;
	public boolean isFolder = false;
	/**
	 * Set by hit when a touch lands on the delete-button area; onClick reads it to choose removal
	 * and resets it.
	 */
	boolean hovered = false;
	public CellLayout.LayoutParams cellInfo = new CellLayout.LayoutParams();

	public AppIconWidget() {
		init();
	}

	public AppIconWidget(TextureRegionDrawable iconDrawable) {
		init();
		this.iconDrawable = iconDrawable;
	}

	/**
	 * The test uses the same box drawIcon and draw paint the delete button in, so the two must
	 * change together. With touchable true, an actor that is not Touchable.enabled never matches.
	 */
	public Actor hitDeleteButton(float x, float y, boolean touchable) {
		if (touchable && this.getTouchable() != Touchable.enabled)
			return null;
		// With iconWidth 100 and iconX 0 the button is 60 wide and starts at x 64, reaching 124;
		// it overhangs the icon's top-right corner by 40% of its size.
		float buttonSize = iconWidth * 0.6f;
		float buttonX = iconX + iconWidth - buttonSize * 0.6f;
		float buttonY = iconY + iconHeight - buttonSize * 0.6f;
		return (x >= buttonX && x < buttonX + buttonSize && y >= buttonY && y < buttonY + buttonSize) ? this : null;
	}

	void init() {

	}
	
	/**
	 * The drawable is built inside a runnable posted to the render thread, because making a
	 * texture needs the GL context. A null result leaves the current icon in place.
	 */
	public void setIconFromPixmap(final Pixmap pixmap, final String pkgName) {
		Gdx.app.postRunnable(new Runnable() {
			
			@Override
			public void run() {
				TextureRegionDrawable iconDrawable2 = IconCache.pixmapToDrawable(pixmap);
				if(iconDrawable2 != null) {
					iconDrawable = iconDrawable2;
				}
			}
		});
		
	}

	/**
	 * Loads the icon and label asynchronously; each callback only assigns its drawable and
	 * invalidates, so the two may arrive in either order.
	 */
	public void bind(final AppInfo appInfo) {
		this.appInfo = appInfo;

		this.isShortcutIcon = isShortcutApp(appInfo);
		this.isSpecialIcon = isSpecialApp(appInfo);

		IconCache.getInstance().loadAppIconPlain(appInfo, new IconCache.IconCallback() {

			@Override
			public void onIconLoaded(Drawable drawable) {
				iconDrawable = (TextureRegionDrawable) drawable;

				// Pop-in: the origin moves to the centre, then scale and alpha start at 0 and rise
				// to 1 together over 0.35 s.
				setOrigin(getWidth() / 2, getHeight() / 2);
				setScale(0, 0);
				getColor().a = 0;
				addAction(Actions.parallel(Actions.alpha(1.f, 0.35f), Actions.scaleTo(1, 1, 0.35f)));

				invalidate();
			}
		});

		// The drawable that loadAppIcon delivers becomes the label; entries whose isWidget() is
		// true get no label.
		if (labelEnabled && !appInfo.isWidget()) {
			IconCache.getInstance().loadAppIcon(appInfo, new IconCache.IconCallback() {

				@Override
				public void onIconLoaded(Drawable drawable) {
					labelDrawable = (TextureRegionDrawable) drawable;
					invalidate();
				}
			});
		}
	}

	/**
	 * Takes the template's icon drawable by reference without loading anything, so no pop-in
	 * plays; a null template leaves the icon empty.
	 */
	public void bindWithTemplate(final AppInfo appInfo, FolderIcon template) {
		this.appInfo = appInfo;

		this.isShortcutIcon = isShortcutApp(appInfo);
		this.isSpecialIcon = isSpecialApp(appInfo);
		iconDrawable = template != null ? template.iconDrawable : null;
		invalidate();

		if (labelEnabled && !appInfo.isWidget()) {
			IconCache.getInstance().loadAppIcon(appInfo, new IconCache.IconCallback() {

				@Override
				public void onIconLoaded(Drawable drawable) {
					labelDrawable = (TextureRegionDrawable) drawable;
					invalidate();
				}
			});
		}
	}

	/**
	 * Like bind, but the callback runs only after the icon drawable has arrived and the pop-in
	 * animation has been queued.
	 */
	public void bindWithCallback(final AppInfo appInfo, final Runnable callback) {
		this.appInfo = appInfo;

		this.isShortcutIcon = isShortcutApp(appInfo);
		this.isSpecialIcon = isSpecialApp(appInfo);

		IconCache.getInstance().loadAppIconPlain(appInfo, new IconCache.IconCallback() {

			@Override
			public void onIconLoaded(Drawable drawable) {
				iconDrawable = (TextureRegionDrawable) drawable;

				setOrigin(getWidth() / 2, getHeight() / 2);
				setScale(0, 0);
				getColor().a = 0;
				addAction(Actions.parallel(Actions.alpha(1.f, 0.35f), Actions.scaleTo(1, 1, 0.35f)));

				invalidate();

				if (callback != null)
					callback.run();
			}
		});

		if (labelEnabled && !appInfo.isWidget()) {
			IconCache.getInstance().loadAppIcon(appInfo, new IconCache.IconCallback() {

				@Override
				public void onIconLoaded(Drawable drawable) {
					labelDrawable = (TextureRegionDrawable) drawable;
					invalidate();
				}
			});
		}
	}

	public void setCellInfo(CellLayout.LayoutParams c) {
		this.cellInfo = c;
	}

	/** The badge's texture and the pixmap it keeps for reloads are disposed together. */
	private void disposeBadge() {
		if (badgeDrawable != null) {
			Texture texture = badgeDrawable.getRegion().getTexture();
			texture.getTextureData().consumePixmap().dispose();
			texture.dispose();
			badgeDrawable = null;
		}
	}

	/**
	 * A name equal to the current one returns at once. Otherwise the label is cleared right away,
	 * so no label draws until the reload finishes.
	 */
	public void setAppName(String text) {
		if (text.equals(this.appInfo.appName)) {
			return;
		}

		// The key is built from the old name before it is overwritten. The callback later removes
		// that stale label entry from IconCache and saves the renamed AppInfo.
		final String key = appInfo.packageName + "|" + appInfo.className + "|TEXT" + appInfo.appName;
		this.appInfo.appName = text;
		this.labelDrawable = null;

		IconCache.getInstance().loadAppIcon(appInfo, new IconCache.IconCallback() {
			@Override
			public void onIconLoaded(Drawable drawable) {
				labelDrawable = (TextureRegionDrawable) drawable;

				IconCache.getInstance().removeDrawable(key);

				try {
					DbHelper.AppDatabase.saveOrUpdate(appInfo);
				} catch (Exception e) {
					e.printStackTrace();
				}
				invalidate();
			}
		});
	}

	/**
	 * Keeps the badge in step with the static counters. A counter at 0 or below removes the badge.
	 * A new positive count starts one background build, whose result replaces the badge when it
	 * completes.
	 */
	@Override
	public void act(float delta) {
		super.act(delta);
		
		if(this.isShortcutIcon) {
			
			// Syncing the shown count here means a later rise back to the same positive value
			// still differs and triggers a build.
			if (AppIconWidget.badgeCount <= 0) {
				shownBadgeCount = AppIconWidget.badgeCount;
				disposeBadge();
			} else if (AppIconWidget.badgeCount > 0 && shownBadgeCount != AppIconWidget.badgeCount && isLoadingBadge == false && iconWidth > 0) {
				// Reached only when the count is positive, differs from the shown one, no build is
				// running and layout has given the icon a width. Flag and count are set before the
				// loader starts so the next frame does not start a second one.
				isLoadingBadge = true;
				shownBadgeCount = AppIconWidget.badgeCount;
				disposeBadge();

				new AsyncLoader<String, Integer, Pixmap>() {
					@Override
					protected Pixmap doInBackground(String... params) {
						// The badge bitmap is a square 40% of the icon width; a 100-wide icon
						// gives a 40 by 40 bitmap.
						float bufWidth = iconWidth * 0.4f;
						float bufHeight = iconWidth * 0.4f;
						Bitmap bitmap = TextBitmapFactory.createNumberBadgeBitmap(-65536, -1, bufWidth, bufHeight, shownBadgeCount);
						if (bitmap != null) {
							IconCache.getInstance();
							return IconCache.bitmapToPixmap(bitmap);
						}
						return null;
					}

					@Override
					protected void onCancelled() {
						super.onCancelled();
						isLoadingBadge = false;
					}

					@Override
					protected void onPostExecute(Pixmap pixmap) {
						super.onPostExecute(pixmap);
						if (pixmap != null) {
							// The arguments are no format, no mipmaps, keep the pixmap and
							// managed. The kept pixmap lets the texture reload after a context
							// loss, and disposeBadge frees it.
							PixmapTextureData textureData = new PixmapTextureData(pixmap, null, false, false, true);

							// Drops any badge still attached before the new one replaces it, so
							// its texture and pixmap are released.
							disposeBadge();

							badgeDrawable = new TextureRegionDrawable(new TextureRegion(new Texture(textureData)));
						}
						isLoadingBadge = false;
					}
				}.execute(AsyncLoader.executor);
			}
		}

		// Same flow keyed on notifyCount. Both branches share one badge slot and one loading flag,
		// so an icon flagged both ways shows a single badge.
		if (isSpecialIcon) {
			if (notifyCount <= 0) {
				shownNotifyCount = notifyCount;
				disposeBadge();
			} else if (notifyCount > 0 && shownNotifyCount != notifyCount && isLoadingBadge == false && iconWidth > 0) {
				isLoadingBadge = true;
				shownNotifyCount = notifyCount;
				disposeBadge();

				new AsyncLoader<String, Integer, Pixmap>() {
					@Override
					protected Pixmap doInBackground(String... params) {
						float bufWidth = iconWidth * 0.4f;
						float bufHeight = iconWidth * 0.4f;
						Bitmap bitmap = TextBitmapFactory.createNumberBadgeBitmap(-65536, -1, bufWidth, bufHeight, shownNotifyCount);
						if (bitmap != null) {
							IconCache.getInstance();
							return IconCache.bitmapToPixmap(bitmap);
						}
						return null;
					}

					@Override
					protected void onCancelled() {
						super.onCancelled();
						isLoadingBadge = false;
					}

					@Override
					protected void onPostExecute(Pixmap pixmap) {
						super.onPostExecute(pixmap);
						if (pixmap != null) {
							PixmapTextureData textureData = new PixmapTextureData(pixmap, null, false, false, true);

							disposeBadge();

							badgeDrawable = new TextureRegionDrawable(new TextureRegion(new Texture(textureData)));
						}
						isLoadingBadge = false;
					}
				}.execute(AsyncLoader.executor);
			}
		}

	}

	/**
	 * Draws the same content as draw, but switches to separate blending for the icon and label.
	 * There the colour blends by source alpha and destination alpha becomes source plus
	 * destination. Afterwards it restores standard blending for the badge or delete button.
	 */
	public void drawIcon(Batch batch, float parentAlpha) {
		validate();

		batch.setColor(getColor().r, getColor().g, getColor().b, getColor().a * parentAlpha);
		float x = getX();
		float y = getY();

		// The folder backdrop comes from IconCache. On a miss it is built once from the icon
		// theme's "icon_folder" bitmap and cached under "icon_folder.png" for later frames.
		if (this.isFolder) {
			TextureRegionDrawable folderBack = (TextureRegionDrawable) IconCache.getInstance().getCachedDrawable("icon_folder.png");
			if (folderBack == null) {
				IconThemeManager iconManager = ThemeManager.getInstance(IconThemeManager.class);
				if (iconManager != null) {
					android.graphics.drawable.Drawable back = iconManager.getIconDrawable("icon_folder");
					if (back != null && back instanceof BitmapDrawable) {
						BitmapDrawable bitmapDrawable = (BitmapDrawable) back;
						Bitmap bitmap = bitmapDrawable.getBitmap();
						folderBack = (TextureRegionDrawable) IconCache.getInstance().cacheBitmapDrawable("icon_folder.png", bitmap);
						// Detaches the Android drawable's callback once its bitmap has been handed
						// to the cache.
						bitmapDrawable.setCallback(null);
					}
				}
			}
			if (folderBack != null) {
				if (folderBack != null) {
					// Backdrops for isFolder draw at a fixed 1.1 scale; the FolderIcon branch
					// below follows the actor's scale instead.
					folderBack.draw(batch, x + iconX, y + iconY, iconWidth / 2, iconHeight / 2, iconWidth, iconHeight, 1.1f, 1.1f, getRotation());
				}
			}
		} else if (this instanceof FolderIcon) {
			TextureRegionDrawable folderBack = (TextureRegionDrawable) IconCache.getInstance().getCachedDrawable("icon_folder.png");
			if (folderBack == null) {
				IconThemeManager iconManager = ThemeManager.getInstance(IconThemeManager.class);
				if (iconManager != null) {
					android.graphics.drawable.Drawable back = iconManager.getIconDrawable("icon_folder");
					if (back != null && back instanceof BitmapDrawable) {
						BitmapDrawable bitmapDrawable = (BitmapDrawable) back;
						Bitmap bitmap = bitmapDrawable.getBitmap();
						folderBack = (TextureRegionDrawable) IconCache.getInstance().cacheBitmapDrawable("icon_folder.png", bitmap);
						bitmapDrawable.setCallback(null);
					}
				}
			}
			if (folderBack != null) {
				if (folderBack != null) {
					folderBack.draw(batch, x + iconX, y + iconY, iconWidth / 2, iconHeight / 2, iconWidth, iconHeight, getScaleX(), getScaleY(), getRotation());
				}
			}
		}

		// The flush sends earlier sprites with the old blending. A blend function of -1 keeps the
		// batch from overriding the function set directly on GL below.
		batch.flush();
		batch.setBlendFunction(-1, -1);

		Gdx.gl20.glBlendFuncSeparate(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA, GL20.GL_ONE, GL20.GL_ONE);

		if (iconDrawable != null) {
			// Each frame adds 0.05 to the phase. The sine times 20 is used both as a sideways
			// pixel shift and as a rotation in degrees; at phase π/2 the icon sits 20 px right and
			// turns 20°.
			if (isWobbling) {
				wobbleTime = wobbleTime + 0.05f;
				float wobbleProgress = MathUtils.sin(wobbleTime);
				float wobbleX = wobbleProgress * 20;
				iconDrawable.draw(batch, x + wobbleX + iconX, y + iconY, iconWidth / 2, iconHeight / 2, iconWidth, iconHeight, getScaleX(), getScaleY(), wobbleX);
			} else {
				IconThemeManager iconManager = ThemeManager.getInstance(IconThemeManager.class);
				// The square-icon path draws the texture on the theme's 3D model outside the
				// sprite batch. The batch is flushed and ended first and begun again after, so
				// later sprites still draw.
				if (IconRenderer.useSquareIcons && iconManager != null && iconManager.getIconModel() != null && iconDrawable.getRegion() != null) {
					wobbleTime = wobbleTime + Gdx.graphics.getDeltaTime();

					batch.flush();
					batch.end();
					iconManager.getIconModel().setTexture(iconDrawable.getRegion());
					Stage curStage = getStage();
					if (curStage == null) {
						// An actor not yet on a stage borrows the camera of the workspace's second
						// stage.
						curStage = Launcher.getInstance().getWorkspace().getStage2();
					}
					iconManager.getIconModel().renderTilt(wobbleTime, batch, curStage.getCamera(), x + iconX + iconWidth / 2, y + iconY + iconHeight / 2, iconWidth, iconHeight, getScaleX(), getScaleY(), getColor().a
							* parentAlpha);
					batch.begin();
				} else {
					iconDrawable.draw(batch, x + iconX, y + iconY, iconWidth / 2, iconHeight / 2, iconWidth, iconHeight, getScaleX(), getScaleY(), getRotation());
				}
			}

			if (labelVisible && labelDrawable != null) {
				
				// While a sidebar letter is selected, labels whose sort letters start with that
				// letter (upper-cased) turn red; the rest keep the actor colour set above. With no
				// selection, labels use IconRenderer.white.
				if(SideBarWidget.selectedIndex != -1) {
					if (getAppInfo() != null && !TextUtils.isEmpty(getAppInfo().getSortLetters()) && getAppInfo().getSortLetters().toUpperCase().charAt(0) == SideBar.letters[SideBarWidget.selectedIndex].charAt(0)) {
						batch.setColor(Color.RED.r, Color.RED.g, Color.RED.b, getColor().a * parentAlpha);
					}
				} else {
					batch.setColor(IconRenderer.white.r, IconRenderer.white.g, IconRenderer.white.b, IconRenderer.white.a * parentAlpha);
				}

				labelDrawable.draw(batch, x + labelX, y + labelY, labelWidth / 2, labelHeight / 2, labelWidth, labelHeight, getScaleX(), getScaleY(), getRotation());
				// Restores the actor colour so the badge or button below is not tinted red or
				// white.
				batch.setColor(getColor().r, getColor().g, getColor().b, getColor().a * parentAlpha);
			}
		}

		batch.flush();
		batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

		// In edit mode the delete button replaces the badge; AppIconActor2 instances show neither.
		if (DragWorkspace.editMode) {
			if (!(this instanceof AppIconActor2)) {
				Drawable del = IconCache.getInstance().loadPathDrawable("preview_del_btn.png");
				if (del != null && del instanceof TextureRegionDrawable) {
					float buttonSize = iconWidth * 0.6f;
					TextureRegionDrawable regionDraw = (TextureRegionDrawable) del;
					regionDraw.draw(batch, x + iconX + iconWidth - buttonSize * 0.6f, y + iconY + iconHeight - buttonSize * 0.6f, buttonSize / 2, buttonSize / 2, buttonSize, buttonSize, getScaleX(),
							getScaleY(), getRotation());
				}
			}
		} else {
			// The badge sits at the icon's top-right corner with 40% of its width past the edge. A
			// 100-wide icon gives a 40 badge from iconX+76 to iconX+116.
			if (badgeDrawable != null) {
				float bufWidth = iconWidth * 0.4f;
				float bufHeight = iconWidth * 0.4f;
				badgeDrawable.draw(batch, x + iconX + iconWidth - bufWidth * 0.6f, y + iconY + iconHeight - bufHeight * 0.6f, bufWidth / 2, bufHeight / 2, bufWidth, bufHeight, getScaleX(), getScaleY(),
						getRotation());
			}
		}
	}

	/**
	 * Loads icon and label without any animation.
	 */
	public void bindSimple(final AppInfo appInfo) {
		this.appInfo = appInfo;

		this.isShortcutIcon = AppIconWidget.this.isShortcutApp(appInfo);
		this.isSpecialIcon = AppIconWidget.this.isSpecialApp(appInfo);

		IconCache.getInstance().loadAppIconPlain(appInfo, new IconCache.IconCallback() {

			@Override
			public void onIconLoaded(Drawable drawable) {
				iconDrawable = (TextureRegionDrawable) drawable;
				invalidate();
			}
		});

		if (labelEnabled && !appInfo.isWidget()) {
			IconCache.getInstance().loadAppIcon(appInfo, new IconCache.IconCallback() {

				@Override
				public void onIconLoaded(Drawable drawable) {
					labelDrawable = (TextureRegionDrawable) drawable;
					invalidate();
				}
			});
		}

	}

	/**
	 * An invisible icon ignores clicks. In edit mode a click either deletes the icon or moves it
	 * to the bottom panel. Otherwise the launch work is posted to the Android UI thread.
	 */
	public void onClick() {
		if (!this.isVisible())
			return;

		// A click that began on the delete-button area removes the icon from the launcher (action
		// 3). It clears hovered so the next click is handled normally.
		if (DragWorkspace.editMode && hovered) {
			Launcher.getInstance().getWorkspace().handleItemAction(this, 3);
			hovered = false;
			return;
		}

		if (DragWorkspace.editMode) {
			// A full bottom page only shows a toast, and the icon stays where it is.
			if (Launcher.getInstance().getWorkspace().getBottomPanel().isPageFull()) {
				Launcher.getInstance().postRunnable(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(Launcher.getInstance(), Launcher.getInstance().getResources().getString(R.string.launcher_glicon_arrange_only_ten_icon), Toast.LENGTH_SHORT).show();
					}
				});
			} else {
				// widgets 10001 and 10013 cannot be removed while arranging
				if (appInfo.type == -202 && (appInfo.widgetId == 10001 || appInfo.widgetId == 10013)) {
					Launcher.getInstance().postRunnable(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(Launcher.getInstance(), Launcher.getInstance().getResources().getString(R.string.launcher_glicon_arrange_widget_fail), Toast.LENGTH_SHORT).show();
						}
					});
					return;
				}

				// Frees the icon's cells in the CellLayout before removing it from its parent.
				if (getParent() instanceof CellLayout) {
					((CellLayout) getParent()).unmarkChild(this);
				}
				remove();
				// The same AppInfo then goes to the bottom panel as a pending icon.
				Launcher.getInstance().getWorkspace().getBottomPanel().addPendingIcon(appInfo, null);
			}
			return;
		}

		// Entries whose isWidget() is true do nothing when clicked outside edit mode.
		if (appInfo.isWidget())
			return;

		Launcher.getInstance().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The check runs inside the posted runnable, when it executes.
				if (appInfo == null)
					return;

				// With an intent, type -200 dispatches it and then starts it; without one it falls
				// back to launching by package name.
				if (appInfo.type == -200) {
					if (appInfo.intent != null) {
						Launcher.getInstance().dispatchIntent(appInfo.intent);
						Launcher.getInstance().startIntentSafely(appInfo.intent);
					} else {
						ShorcutIconUtils.launchApp(LauncherApplication.getInstance(), appInfo.packageName);
					}
				} else if (appInfo.type == -202) {
					// Each listed widgetId maps to one launcher action; unlisted ids do nothing.
					if (appInfo.widgetId == 10003) {
						PermissionLauncher.launchWallpaperAfterPermission();
					} else if (appInfo.widgetId == 10012) {
						Launcher.getInstance().getWorkspace().handleItemAction(null, 16);
					} else if (appInfo.widgetId == 10005) {
						Launcher.getInstance().getWorkspace().hideActorPopup(AppIconWidget.this,true);
					} else if (appInfo.widgetId == 10004) {
						Launcher.getInstance().getWorkspace().showActorPopup(AppIconWidget.this,true);
					} else if (appInfo.widgetId == 10014) {
						Launcher.getInstance().showPermissions();
					} else if (appInfo.widgetId == 10015) {
						Launcher.getInstance().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Intent i = new Intent(Launcher.getInstance(), FeedBackActivity.class);
								Launcher.getInstance().startIntentSafely(i);
							}
						});
					} else if (appInfo.widgetId == 10017) {
						Launcher.getInstance().getWorkspace().navigate(1);
					} else if (appInfo.widgetId == 10018) {
						Launcher.getInstance().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ShorcutIconUtils.openDialer(Launcher.getInstance());
							}
						});
					} else if (appInfo.widgetId == 10019) {
						Launcher.getInstance().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ShorcutIconUtils.openSms(Launcher.getInstance());
							}
						});
					} else if (appInfo.widgetId == 10020) {
						Launcher.getInstance().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ShorcutIconUtils.openBrowser(Launcher.getInstance());
							}
						});
					}
				}
			}
		});
	}

	/**
	 * Drops the references to icon and label so nothing draws until the next bind; it does not
	 * dispose their textures.
	 */
	@Override
	public void clear() {
		super.clear();
		iconDrawable = null;
		labelDrawable = null;
	}

	/**
	 * Same drawing order as drawIcon: folder backdrop, icon, label, then delete button or badge.
	 * It keeps the batch's current blending throughout.
	 */
	@Override
	public void draw(Batch batch, float parentAlpha) {

		validate();

		batch.setColor(getColor().r, getColor().g, getColor().b, getColor().a * parentAlpha);
		float x = getX();
		float y = getY();

		if (this.isFolder) {
			TextureRegionDrawable folderBack = (TextureRegionDrawable) IconCache.getInstance().getCachedDrawable("icon_folder.png");
			if (folderBack == null) {
				IconThemeManager iconManager = ThemeManager.getInstance(IconThemeManager.class);
				if (iconManager != null) {
					android.graphics.drawable.Drawable back = iconManager.getIconDrawable("icon_folder");
					if (back != null && back instanceof BitmapDrawable) {
						BitmapDrawable bitmapDrawable = (BitmapDrawable) back;
						Bitmap bitmap = bitmapDrawable.getBitmap();
						folderBack = (TextureRegionDrawable) IconCache.getInstance().cacheBitmapDrawable("icon_folder.png", bitmap);
						bitmapDrawable.setCallback(null);
					}
				}
			}
			if (folderBack != null) {
				if (folderBack != null) {
					folderBack.draw(batch, x + iconX, y + iconY, iconWidth / 2, iconHeight / 2, iconWidth, iconHeight, 1.1f, 1.1f, getRotation());
				}
			}
		} else if (this instanceof FolderIcon) {
			TextureRegionDrawable folderBack = (TextureRegionDrawable) IconCache.getInstance().getCachedDrawable("icon_folder.png");
			if (folderBack == null) {
				IconThemeManager iconManager = ThemeManager.getInstance(IconThemeManager.class);
				if (iconManager != null) {
					android.graphics.drawable.Drawable back = iconManager.getIconDrawable("icon_folder");
					if (back != null && back instanceof BitmapDrawable) {
						BitmapDrawable bitmapDrawable = (BitmapDrawable) back;
						Bitmap bitmap = bitmapDrawable.getBitmap();
						folderBack = (TextureRegionDrawable) IconCache.getInstance().cacheBitmapDrawable("icon_folder.png", bitmap);
						bitmapDrawable.setCallback(null);
					}
				}
			}
			if (folderBack != null) {
				if (folderBack != null) {
					folderBack.draw(batch, x + iconX, y + iconY, iconWidth / 2, iconHeight / 2, iconWidth, iconHeight, getScaleX(), getScaleY(), getRotation());
				}
			}
		}

		// Nothing, label included, draws until the icon drawable has arrived.
		if (iconDrawable != null) {
			if (isWobbling) {
				wobbleTime = wobbleTime + 0.05f;
				float wobbleProgress = MathUtils.sin(wobbleTime);
				float wobbleX = wobbleProgress * 20;
				iconDrawable.draw(batch, x + wobbleX + iconX, y + iconY, iconWidth / 2, iconHeight / 2, iconWidth, iconHeight, getScaleX(), getScaleY(), wobbleX);
			} else {
				IconThemeManager iconManager = ThemeManager.getInstance(IconThemeManager.class);
				if (IconRenderer.useSquareIcons && iconManager != null && iconManager.getIconModel() != null && iconDrawable.getRegion() != null) {
					wobbleTime = wobbleTime + Gdx.graphics.getDeltaTime();

					batch.flush();
					batch.end();
					iconManager.getIconModel().setTexture(iconDrawable.getRegion());
					Stage curStage = getStage();
					if (curStage == null) {
						curStage = Launcher.getInstance().getWorkspace().getStage2();
					}
					iconManager.getIconModel().renderTilt(wobbleTime, batch, curStage.getCamera(), x + iconX + iconWidth / 2, y + iconY + iconHeight / 2, iconWidth, iconHeight, getScaleX(), getScaleY(), getColor().a
							* parentAlpha);
					batch.begin();
				} else {
					iconDrawable.draw(batch, x + iconX, y + iconY, iconWidth / 2, iconHeight / 2, iconWidth, iconHeight, getScaleX(), getScaleY(), getRotation());
				}
			}

			if (labelVisible && labelDrawable != null) {
				if(SideBarWidget.selectedIndex != -1) {
					if (getAppInfo() != null && !TextUtils.isEmpty(getAppInfo().getSortLetters()) && getAppInfo().getSortLetters().toUpperCase().charAt(0) == SideBar.letters[SideBarWidget.selectedIndex].charAt(0)) {
						batch.setColor(Color.RED.r, Color.RED.g, Color.RED.b, getColor().a * parentAlpha);
					}
				} else {
					batch.setColor(IconRenderer.white.r, IconRenderer.white.g, IconRenderer.white.b, IconRenderer.white.a * parentAlpha);
				}

				labelDrawable.draw(batch, x + labelX, y + labelY, labelWidth / 2, labelHeight / 2, labelWidth, labelHeight, getScaleX(), getScaleY(), getRotation());
				batch.setColor(getColor().r, getColor().g, getColor().b, getColor().a * parentAlpha);
			}
		}

		// The delete button and badge use the same geometry as drawIcon, so hitDeleteButton
		// matches both paths.
		if (DragWorkspace.editMode) {
			if (!(this instanceof AppIconActor2)) {
				Drawable del = IconCache.getInstance().loadPathDrawable("preview_del_btn.png");
				if (del != null && del instanceof TextureRegionDrawable) {
					float buttonSize = iconWidth * 0.6f;
					TextureRegionDrawable regionDraw = (TextureRegionDrawable) del;
					regionDraw.draw(batch, x + iconX + iconWidth - buttonSize * 0.6f, y + iconY + iconHeight - buttonSize * 0.6f, buttonSize / 2, buttonSize / 2, buttonSize, buttonSize, getScaleX(),
							getScaleY(), getRotation());
				}
			}
		} else {
			if (badgeDrawable != null) {
				float bufWidth = iconWidth * 0.4f;
				float bufHeight = iconWidth * 0.4f;
				badgeDrawable.draw(batch, x + iconX + iconWidth - bufWidth * 0.6f, y + iconY + iconHeight - bufHeight * 0.6f, bufWidth / 2, bufHeight / 2, bufWidth, bufHeight, getScaleX(), getScaleY(),
						getRotation());
			}
		}

	}

	public TextureRegionDrawable getIconDrawable() {
		return iconDrawable;
	}

	public AppInfo getAppInfo() {
		return appInfo;
	}

	/**
	 * A PageLayoutMetrics parent gives drawerTextBottom, and a FolderGrid parent gives
	 * previewTextBottom. Any other parent, or none, gives workspaceTextBottom.
	 */
	public float getBottomInset() {
		if (isInWorkspace())
			return LayoutMetrics.drawerTextBottom;
		if (isInHotseat())
			return LayoutMetrics.previewTextBottom;
		return LayoutMetrics.workspaceTextBottom;
	}

	/**
	 * True for type -202 with widgetId 10019, or when AppFilterConfig.isSmsApp accepts the package
	 * and class. A null package or class skips the config check.
	 */
	public boolean isSpecialApp(AppInfo info) {
		boolean specialPhone = info.type == -202 && info.widgetId == 10019;
		boolean specialSms = false;
		if (info.packageName != null && info.className != null) {
			specialSms = AppFilterConfig.isSmsApp(info.packageName, info.className);
		}

		return specialPhone || specialSms;
	}

	/**
	 * The preferred size is the icon drawable's minimum size, or 0 before an icon is loaded.
	 */
	@Override
	public float getPrefHeight() {
		return this.iconDrawable != null ? this.iconDrawable.getMinHeight() : 0;
	}

	@Override
	public float getPrefWidth() {
		return this.iconDrawable != null ? this.iconDrawable.getMinWidth() : 0;
	}

	/**
	 * True only when the direct parent is a PageLayoutMetrics.
	 */
	public boolean isInWorkspace() {
		return getParent() != null && getParent() instanceof PageLayoutMetrics;
	}

	/**
	 * True for type -202 with widgetId 10018, or when AppFilterConfig.isPhoneApp accepts the
	 * package and class.
	 */
	public boolean isShortcutApp(AppInfo info) {
		boolean specialPhone = info.type == -202 && info.widgetId == 10018;
		boolean specialPhone2 = false;
		if (info.packageName != null && info.className != null) {
			specialPhone2 = AppFilterConfig.isPhoneApp(info.packageName, info.className);
		}

		return specialPhone || specialPhone2;
	}

	/**
	 * In edit mode a touch on the delete area captures the hit even where the normal bounds test
	 * would miss it, and it marks hovered for onClick.
	 */
	@Override
	public Actor hit(float x, float y, boolean touchable) {
		if (DragWorkspace.editMode && !(this instanceof AppIconActor2)) {
			if (hitDeleteButton(x, y, touchable) != null) {
				hovered = true;
				return this;
			}
		}

		return super.hit(x, y, touchable);
	}

	/**
	 * Same as bindSimple: icon and label load with no animation.
	 */
	public void bindIconOnly(final AppInfo appInfo) {
		this.appInfo = appInfo;

		this.isShortcutIcon = isShortcutApp(appInfo);
		this.isSpecialIcon = isSpecialApp(appInfo);

		IconCache.getInstance().loadAppIconPlain(appInfo, new IconCache.IconCallback() {

			@Override
			public void onIconLoaded(Drawable drawable) {
				iconDrawable = (TextureRegionDrawable) drawable;
				invalidate();
			}
		});

		if (labelEnabled && !appInfo.isWidget()) {
			IconCache.getInstance().loadAppIcon(appInfo, new IconCache.IconCallback() {

				@Override
				public void onIconLoaded(Drawable drawable) {
					labelDrawable = (TextureRegionDrawable) drawable;
					invalidate();
				}
			});
		}

	}

	/**
	 * True only when the direct parent is a FolderGrid.
	 */
	public boolean isInHotseat() {
		return getParent() != null && getParent() instanceof FolderGrid;
	}

	/**
	 * Fits the icon inside the padded box while keeping its aspect ratio. Example: a 100 by 120
	 * actor with 10 padding on each side and a 64 by 64 icon gives scale min(1.25, 1.5625) = 1.25,
	 * an 80 by 80 icon, iconX 10 and iconY 20.
	 */
	public void layoutIcon() {
		float prefWidth = getPrefWidth();
		float prefHeight = getPrefHeight();
		float layoutWidth = getWidth() - paddingLeft - paddingRight;
		float layoutHeight = getHeight() - paddingBottom - paddingTop;
		float scaleX = layoutWidth / prefWidth;
		float scaleY = layoutHeight / prefHeight;
		float scale = Math.min(scaleX, scaleY);
		iconWidth = prefWidth * scale;
		iconHeight = prefHeight * scale;
		iconX = paddingLeft + (layoutWidth - iconWidth) / 2;
		iconY = paddingBottom + (layoutHeight - iconHeight) / 2;
	}

	/**
	 * Grows the icon from 0 to 0.76 scale over 0.25 s and then pins it at 0.76; alpha is left
	 * unchanged.
	 */
	public void bindWithScale(final AppInfo appInfo) {
		this.appInfo = appInfo;

		this.isShortcutIcon = isShortcutApp(appInfo);
		this.isSpecialIcon = isSpecialApp(appInfo);

		IconCache.getInstance().loadAppIconPlain(appInfo, new IconCache.IconCallback() {

			@Override
			public void onIconLoaded(Drawable drawable) {
				iconDrawable = (TextureRegionDrawable) drawable;

				setOrigin(getWidth() / 2, getHeight() / 2);
				setScale(0, 0);
				addAction(Actions.sequence(Actions.scaleTo(0.76f, 0.76f, 0.25f), Actions.run(new Runnable() {

					@Override
					public void run() {
						setScale(0.76f, 0.76f);

					}
				})));

				invalidate();
			}
		});

		if (labelEnabled && !appInfo.isWidget()) {
			IconCache.getInstance().loadAppIcon(appInfo, new IconCache.IconCallback() {

				@Override
				public void onIconLoaded(Drawable drawable) {
					labelDrawable = (TextureRegionDrawable) drawable;
					invalidate();
				}
			});
		}
	}

	/**
	 * Runs on the render thread so textures can be made. It decodes the BLOB, replaces the
	 * IconCache entry for this app and disposes the drawable that entry held before, then redraws
	 * the workspace.
	 */
	public void loadIconFromBlob() {
		Gdx.app.postRunnable(new Runnable() {

			@Override
			public void run() {
				if(appInfo == null || appInfo.mBLOB == null) return;
				
				Bitmap decodedIcon = BitmapFactory.decodeByteArray(appInfo.mBLOB, 0, appInfo.mBLOB.length);
				if(decodedIcon != null && decodedIcon.isRecycled() == false) {
					Pixmap iconPixmap = IconCache.bitmapToPixmap(decodedIcon);
					TextureRegionDrawable newIcon = IconCache.pixmapToDrawable(iconPixmap);
					if(newIcon != null) {
						iconDrawable = newIcon;
						String key = IconCache.cacheKey(appInfo);
						Drawable oldIcon = IconCache.getInstance().getCachedDrawable(key);
						if(oldIcon != null) {
							IconCache.disposeDrawable(oldIcon);
						}
						IconCache.getInstance().putDrawable(key, iconDrawable);
						Launcher.getInstance().getWorkspace().invalidateWorkspace();
					}
				}
			}
		});
	}

	public CellLayout.LayoutParams getCellInfo() {
		return cellInfo;
	}

	/**
	 * Entries whose isWidget() is true hide the label and use layoutIcon. Other entries stack a
	 * label strip under a square icon, and the text scale depends on the parent.
	 */
	@Override
	public void layout() {
		super.layout();
		if (appInfo != null) {
			if (appInfo.isWidget()) {
				labelVisible = false;
				layoutIcon();
			} else {
				if (isInWorkspace()) {
					labelVisible = true;
					float prefWidth = getWidth();
					float prefHeight = getHeight();
					float bottomInset = getBottomInset();

					// Example with an 80 by 140 actor, bottomInset 4 and text scale 0: label
					// height 33.6, spaceHeight 102.4, icon 80, gap 11.2. That gives iconX 0, iconY
					// 48.8 and labelY 11.2.
					float labelDEntHeight = labelHeightRatio * prefHeight * (1 + LayoutMetrics.drawerTextScale);
					float spaceWidth = prefWidth - 0 - 0;
					float spaceHeight = prefHeight - bottomInset - 0 - labelDEntHeight;

					float iconDEntWidth = Math.min(spaceWidth, spaceHeight);
					float iconDEntHeight = iconDEntWidth;

					float labelDEntWidth = 0;
					if (labelDrawable != null) {
						// The label keeps the aspect ratio of its drawable; a 4:1 drawable at
						// height 33.6 is 134.4 wide.
						float ratio = labelDrawable.getMinWidth() / labelDrawable.getMinHeight();
						labelDEntWidth = ratio * labelDEntHeight;
					}

					float gap = (spaceHeight - iconDEntHeight) / 2;

					this.iconWidth = iconDEntWidth;
					this.iconHeight = iconDEntHeight;
					this.iconX = (prefWidth - iconDEntWidth) / 2;
					this.iconY = (0 + bottomInset + labelDEntHeight + gap);

					this.labelWidth = labelDEntWidth;
					this.labelHeight = labelDEntHeight;
					// Either branch centres the label; a 120-wide label in an 80-wide actor gets
					// labelX -20 and overhangs both sides by 20.
					if (labelDEntWidth > prefWidth) {
						this.labelX = -(labelDEntWidth - prefWidth) / 2;
					} else {
						this.labelX = (prefWidth - labelDEntWidth) / 2;
					}
					this.labelY = gap;

				} else {
					// Same layout as the workspace branch, but the label height uses
					// workspaceTextScale.
					labelVisible = true;
					float prefWidth = getWidth();
					float prefHeight = getHeight();
					float bottomInset = getBottomInset();

					float labelDEntHeight = labelHeightRatio * prefHeight * (1 + LayoutMetrics.workspaceTextScale);
					float spaceWidth = prefWidth - 0 - 0;
					float spaceHeight = prefHeight - bottomInset - 0 - labelDEntHeight;

					float iconDEntWidth = Math.min(spaceWidth, spaceHeight);
					float iconDEntHeight = iconDEntWidth;

					float labelDEntWidth = 0;
					if (labelDrawable != null) {
						float ratio = labelDrawable.getMinWidth() / labelDrawable.getMinHeight();
						labelDEntWidth = ratio * labelDEntHeight;
					}

					float gap = (spaceHeight - iconDEntHeight) / 2;

					this.iconWidth = iconDEntWidth;
					this.iconHeight = iconDEntHeight;
					this.iconX = (prefWidth - iconDEntWidth) / 2;
					this.iconY = (0 + bottomInset + labelDEntHeight + gap);

					this.labelWidth = labelDEntWidth;
					this.labelHeight = labelDEntHeight;
					if (labelDEntWidth > prefWidth) {
						this.labelX = -(labelDEntWidth - prefWidth) / 2;
					} else {
						this.labelX = (prefWidth - labelDEntWidth) / 2;
					}
					this.labelY = gap;
				}
			}
		}
	}

	/**
	 * Evicts the cached icon so the load produces a fresh drawable, then plays the same pop-in as
	 * bind; the label is not reloaded.
	 */
	public void refreshIcon() {
		IconCache.getInstance().evictAppIcon(appInfo);
		IconCache.getInstance().loadAppIconPlain(appInfo, new IconCache.IconCallback() {

			@Override
			public void onIconLoaded(Drawable drawable) {
				iconDrawable = (TextureRegionDrawable) drawable;

				setOrigin(getWidth() / 2, getHeight() / 2);
				setScale(0, 0);
				getColor().a = 0;
				addAction(Actions.parallel(Actions.alpha(1.f, 0.35f), Actions.scaleTo(1, 1, 0.35f)));

				invalidate();
			}
		});
	}
}
