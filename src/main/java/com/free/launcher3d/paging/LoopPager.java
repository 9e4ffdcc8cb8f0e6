/*
 * Paged scroller whose pages wrap around in a loop. Scroll offsets that leave the window
 * [minScroll, maxScroll2) are shifted by one contentSize, page indices are folded back into [0,
 * pageCount), and page animations take the shorter way round. It works on the scroll fields it
 * inherits from PagedScroller, and setDragFactor sets up the looping window once the content size
 * is known.
 */
package com.free.launcher3d.paging;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.animation.Interpolator;

class LoopPager extends PagedScroller {
    boolean hasBackground = true;

    public LoopPager(ScrollHost host) {
        super(host);
        animated = true;
    }

    /**
     * Folds an index by adding or subtracting m only once, so the input must lie within one period
     * of the range. For example, with m=5, an input of -1 gives 4, 5 gives 0, and 3 is returned
     * unchanged.
     */
    static final int wrapIndex(int page, int m) {
        if (page < 0) {
            return page + m;
        } else if (page >= m) {
            return page - m;
        }

        return page;
    }

    @Override
    public int getTargetPage() {
        return wrapIndex(targetPage, pageCount);
    }

    /**
     * The argument is ignored. The method runs only while contentSize is positive and dragFactor
     * is not yet .5, and the .5 value then marks it as done. The window starts half a page before
     * page 0: with pageSize 100 and contentSize 400, minScroll is -50, maxScroll2 is 350 and
     * scrollScale is 1/400. Afterwards the scroll is snapped back onto the target page.
     */
    @Override
    public void setDragFactor(float drag) {
        if (contentSize <= 0 || dragFactor == .5f) {
            return;
        }

        stop();
        dragFactor = .5f;
        minScroll = -pageSize / 2;
        maxScroll2 = minScroll + contentSize;
        if (maxScroll2 > minScroll) {
            scrollScale = 1f / (maxScroll2 - minScroll);
        } else {
            scrollScale = 0;
        }

        setScroll(getTargetPage() * pageSize);
    }

    /**
     * Wraps by one content width, and only when there are at least two pages. With the numbers
     * above, -60 becomes 340 and 360 becomes -40.
     */
    @Override
    protected void setScroll(int scroll) {
        if (pageCount > 1) {
            if (scroll < minScroll) {
                scroll += contentSize;
            } else if (scroll >= maxScroll2) {
                scroll -= contentSize;
            }
        }

        super.setScroll(scroll);
    }

    /**
     * Moves the target by one full cycle when going straight would cross more than half the pages.
     * For example, with currentPage 0 and index 4 of 5 pages, 8 > 5 turns the index into -1, so
     * the animation goes one page back. A distance of exactly half the pages keeps the direct
     * direction.
     */
    @Override
    public void animateToPage(int index, int duration, Interpolator interpolator) {
        if (index > currentPage && ((index - currentPage) << 1) > pageCount) {
            index -= pageCount;
        } else if (index < currentPage && ((currentPage - index) << 1) > pageCount) {
            index += pageCount;
        }

        super.animateToPage(index, duration, interpolator);
    }

    @Override
    public void setIndicator(Drawable drawable) {
        super.setIndicator(drawable);
        if (indicatorBitmap != null) {
            paint = new Paint();
            hasBackground = true;
        } else {
            paint = null;
            hasBackground = false;
        }
    }

    /**
     * A positive page delta settles on the page before currentPage. With fewer than two pages, an
     * index that had to wrap returns -1 instead: with currentPage 0, a positive delta and 1 page,
     * -1 would wrap to 0, so the method returns -1.
     */
    @Override
    public int getSettledPage() {
        int page = currentPage;
        if (getPageDelta() > 0) {
            --page;
        }
        int wrapped = wrapIndex(page, pageCount);

        if (pageCount < 2) {
            if (wrapped != page) {
                return -1;
            }
        }

        return wrapped;
    }

    /**
     * Any page the superclass computes outside [0, pageCount) is replaced by page 0.
     */
    @Override
    protected int pageForScroll(int scroll) {
        int page = super.pageForScroll(scroll);
        if (page < 0 || page >= pageCount) {
            page = 0;
        }
        return page;
    }

    @Override
    protected void scrollToPage(int page, int duration) {
        animateToPage(page, duration, scrollInterpolator2);
    }

    /**
     * Returns -1 when the delta is zero. A negative delta points to the page after currentPage,
     * and the single-page wrap rule is the same as in getSettledPage.
     */
    @Override
    public int getNextPage() {
        int page = currentPage;
        int d = getPageDelta();
        if (d == 0) {
            return -1;
        }
        if (d < 0) {
            ++page;
        }

        int wrapped = wrapIndex(page, pageCount);
        if (pageCount < 2) {
            if (wrapped != page) {
                return -1;
            }
        }

        return wrapped;
    }

    /**
     * With two or more pages, the offset is tested as finalX + scroll and shifted by contentSize
     * when it leaves the window. For example, with finalX 300 and scroll 80, 380 ≥ 350, so the
     * method returns 80 - 400 = -320.
     */
    @Override
    protected int clampScroll(int scroll) {
        if (pageCount < 2) {
            return super.clampScroll(scroll);
        } else {
            scroll += finalX;
            if (scroll < this.minScroll)
                return scroll - finalX + this.contentSize;
            else if (scroll >= this.maxScroll2)
                return scroll - finalX - this.contentSize;
            else return scroll - finalX;
        }
    }

    @Override
    protected int clampPage(int page) {// don't clamp when loop mode
        return page;
    }
}
