package com.free.launcher3d.utils;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.free.launcher3d.paging.PagedGestureView;

/**
 * A page-scroll effect (effect/PageEffect and its subclasses), driven by ScrollEffectManager: it
 * draws the settled and the next page while the workspace scrolls.
 */
public interface ScrollEffect {

    void attachWorkspace(PagedGestureView workspace);

    /**
     * Called when the page size changes and after attachWorkspace.
     */
    void onSizeChanged();

    void onScrollChanged(int currentOffsetX, int deltaPage);

    /**
     * Draws one page: visibleIndex is the page, visibleOffsetX its offset from the screen's left
     * edge; fromMenu is true for the settled page and false for the next one.
     */
    void drawItem(Batch batch, float parentAlpha, int visibleIndex, int visibleOffsetX,
                  int dragOffsetX, int dragOffsetY, boolean fromMenu);

    /**
     * Called when a scroll starts.
     */
    void start();

    /**
     * Called when the scroll has settled on a page.
     */
    void stop();

    boolean isAnimating();

    /**
     * True when the next page is to be drawn first, under the settled one.
     */
    boolean isFinished();

    /**
     * Frees the effect's GL resources; the effect is not used afterwards.
     */
    void release();
}
