/*
 * Chooses the active scroll effect from a numeric type code, read from preferences when the
 * workspace is attached. It forwards drawing, size changes and start and stop calls to that
 * effect. draw works out the pixel offsets of the settled page and its neighbour from the
 * scroller's page delta and draws both, ordering them by whether the effect reports it is
 * finished. Switching type releases the old effect before the new one is attached and measured.
 */
package com.free.launcher3d.effect;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.free.launcher3d.LauncherPrefs;
import com.free.launcher3d.Launcher;
import com.free.launcher3d.paging.PagedGestureView;
import com.free.launcher3d.paging.PagedScroller;
import com.free.launcher3d.utils.ScrollEffect;

public class ScrollEffectManager {
	public static boolean pageCurlActive;
	PagedGestureView workspace;
	ScrollEffect effect;
	protected int pageOffset, pageWidth, pageHeight;
	protected float halfWidth, halfHeight;
	int effect_type = -1;

	public void setEffectType(final int type) {

		// Setting the same type again keeps the current effect instance and its animation state.
		if (effect_type == type)
			return;

		if (effect != null)
			effect.release();
		effect_type = type;
		// Only type 10006 sets the static flag; every other switch, including to no effect, clears
		// it.
		pageCurlActive = false;

		switch (effect_type) {
		case -1:
			effect = null;
			break;
		case 10006:
			pageCurlActive = true;
			effect = new WheelEffect();
			break;
		case 10007:
			effect = new CubeRotateEffect();
			break;
		case 10008:
			effect = new FadeRotateEffect();
			break;
		case 10009:
			effect = new SlideRotateEffect();
			break;

		case 10010:
			effect = new PageFlipEffect();
			break;

		case 10011:
			effect = new PageTurnEffect();
			break;
		case 10016:
			effect = new ClothPageEffect();
			break;
		default:
			// Unknown codes fall back to no effect, so getEffectType then returns -1.
			effect_type = -1;
			effect = null;
			break;
		}

		if (effect != null) {
			effect.attachWorkspace(workspace);
		}

		// The workspace must already be attached, because metrics come from its scroller.
		refreshMetrics();
	}

	int dragOffsetX = 0, dragOffsetY = 0;

	public void draw(Batch batch, float parentAlpha) {
		final PagedScroller scroller = workspace.getScroller();
		int visibleOffset = scroller.getPageDelta();
		int currentOffset = 0;
		if (visibleOffset > 0) {
			// With pageOffset 1080 and a delta of 300, the settled page sits at -780 and the next
			// page at 300. With a delta of -300 they sit at -300 and 780.
			currentOffset = visibleOffset - pageOffset;
		} else
			currentOffset = visibleOffset;
		 
		final int currentIndex = scroller.getSettledPage();
		final int nextIndex = scroller.getNextPage();
		
		int offset = 0;
		offset += scroller.getCurrentPage();
		
		
		// effect is used here without a null check, so draw expects a type other than -1 to be
		// set. The effect receives the current page index and the raw delta.
		effect.onScrollChanged(offset, visibleOffset);
		
		// the page drawn last ends up on top
		if (effect.isFinished()) {
			// The last argument is true only for the settled page; the effects use it to pick that
			// page's offset and snapshot.
			effect.drawItem(batch, parentAlpha, nextIndex,currentOffset+pageOffset,
					0, 0, false);
			effect.drawItem(batch, parentAlpha, currentIndex,currentOffset,
					 0, 0, true);
		} else {
			effect.drawItem(batch, parentAlpha, currentIndex,currentOffset,
					 0, 0, true);
			effect.drawItem(batch, parentAlpha, nextIndex,currentOffset+pageOffset,
					0, 0, false);
		}
	}

	public void attachWorkspace(PagedGestureView workspace2) {
		workspace = workspace2;
		// workspace is set first, because setEffectType attaches it to the new effect and
		// refreshMetrics reads its scroller. A stored value that is not a number makes parseInt
		// throw NumberFormatException.
		setEffectType(Integer.parseInt(LauncherPrefs.getPrefs(Launcher.getInstance())
				.getString("setting_desk_scroll_effect_key", "10006")));
	}

	public boolean isCurlEnabled() {
		return effect_type == 10006;
	}

	public int getEffectType() {
		return effect_type;
	}

	public void refreshMetrics() {
		final PagedScroller scroller = workspace.getScroller();
		// This is the distance draw adds to the settled page's offset to place the next page.
		pageOffset = scroller.getPageSize();
		pageWidth = scroller.getPageWidth();
		pageHeight = scroller.getPageHeight();
		halfWidth = pageWidth * 0.5f;
		halfHeight = pageHeight * 0.5f;
		if (effect != null)
			effect.onSizeChanged();
	}

	public void startEffect() {
		if (effect != null)
			effect.start();
	}

	public void endEffect() {
		if (effect != null)
			effect.stop();
	}

	public boolean isAnimating() {
		if (effect != null)
			return effect.isAnimating();
		return false;
	}
}
