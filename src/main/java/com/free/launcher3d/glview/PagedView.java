/*
 * A horizontal LinearLayout whose full-width children act as pages, moved by scrolling the view
 * itself rather than by moving the children. Drags call scrollBy. On release, a target page is
 * chosen and snapToPage starts a Scroller animation, which computeScroll steps each frame. With
 * loop on, a snap may target one page past either end (-1 or the child count). dispatchDraw draws
 * the first or last page shifted by count widths so the wrap looks continuous, and when the
 * animation ends computeScroll jumps scrollX by count widths to the real page.
 * onInterceptTouchEvent and onTouchEvent share the touch state, the down position and the velocity
 * tracker.
 */
package com.free.launcher3d.glview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

public abstract class PagedView extends LinearLayout {
    /**
     * Static, so every PagedView instance shares one current page. snapToPage and computeScroll
     * write it, and after their writes it lies in 0..childCount-1.
     */
    public static int currentScreen = 0;

    protected final static int TOUCH_STATE_REST = 0;
    protected final static int TOUCH_STATE_SCROLLING = 1;
    private int touchState = TOUCH_STATE_REST;

    private boolean loop = true;
    private boolean overScroll = true;
    private int scrollDirection;

    /**
     * Integer.MAX_VALUE means no snap is pending; computeScroll resets it to this value once the
     * animation has finished.
     */
    private int targetScreen = Integer.MAX_VALUE;
    /**
     * Milliseconds of snap animation per pixel of distance: a 540 px snap at 0.5 lasts 270 ms.
     */
    private float scrollingSpeed = 0.5f;
    private OnPageSwitchListener switchListener;

    private Scroller scroller;
    private VelocityTracker velocityTracker;

    private float touchDownX;
    private float touchLastX;

    private int touchSlop;
    private int maxFlingVelocity;
    /**
     * Fraction of the view width a drag must cover to change page; at 1080 px wide that is 324 px.
     */
    private float swipeThreshold = 0.3f;
    /**
     * Not a pointer id: onTouchEvent uses it as a counter that is -1 at rest and reaches 0 on the
     * first move past the touch slop, which triggers a one-time reset of touchDownX.
     */
    private int activePointer = -1;

    /**
     * Reused by dispatchDraw to receive the first and last visible page indexes without allocating
     * on every frame.
     */
    private int[] childBounds = new int[2];

    public PagedView(Context context) {
        this(context, null);
    }

    public PagedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHapticFeedbackEnabled(false);
        initPagedView();
    }

    protected int getScaledChildWidth(View child) {
        int width = child.getMeasuredWidth();
        if (width < 0) width = 0;
        // The scale is fixed at 1.0, so the result is the measured width rounded, with a negative
        // width read as 0; 1080 gives (int) 1080.5 = 1080.
        int residual = (int) ((1.0f) * width + 0.5f);
        return residual;
    }

    View getPageAt(int index) {
        return getChildAt(index);
    }

    protected void initPagedView() {
        setOrientation(LinearLayout.HORIZONTAL);
        scroller = new Scroller(getContext());
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * Walks the child widths from page 0 to find the first page whose right edge passes scrollX
     * and the last page reaching scrollX + width. With no children it writes -1, -1.
     */
    protected void computeVisiblePages(int[] range) {
        final int childCount = getChildCount();
        if (childCount > 0) {
            final int pageWidth = getScaledChildWidth(getPageAt(0));
            final int screenWidth = getMeasuredWidth();

            // Starts at page 0's right edge; getChildOffset is 0 when a page is as wide as the
            // view. For 1080 px pages at scrollX 1500: 1080 <= 1500 gives first = 1 and offset
            // 2160, then 2160 < 2580 gives last = 2.
            int offset = getChildOffset(0) + pageWidth;
            int first = 0, last;
            // && binds tighter than ||, so a negative scrollX takes this branch even with loop
            // off. The visible pair is the last page followed by page 0, reported as first =
            // count-1, last = 0.
            if (loop && getScrollX() > (childCount - 1) * screenWidth || getScrollX() < 0) {
                first = childCount - 1;
                last = 0;
            } else {
                while (offset <= getScrollX() && first < childCount - 1) {
                    ++first;
                    offset += getScaledChildWidth(getPageAt(first));
                }
                last = first;
                while (offset < getScrollX() + screenWidth && last < childCount - 1) {
                    ++last;
                    offset += getScaledChildWidth(getPageAt(last));
                }
            }
            range[0] = first;
            range[1] = last;
        } else {
            range[0] = -1;
            range[1] = -1;
        }
    }

    public void snapToNearestPage() {
        int screenWidth = getWidth();
        int currentPos = getScrollX() + screenWidth / 2;
        // Adding half a width before the floor rounds past the halfway point up: at width 1080,
        // scrollX 600 gives 1140/1080 → page 1, and 500 gives 1040/1080 → page 0. floor also keeps
        // -600 at page -1.
        int page = (int) Math.floor((float) currentPos / screenWidth);

        snapToPage(page);
    }

    public void snapToPage(int screen) {
        // Clamps to -1..count when looping, so one virtual page past each end is allowed, and to
        // 0..count-1 otherwise.
        screen = Math.max(loop ? -1 : 0, Math.min(screen, (loop ? getChildCount() : getChildCount() - 1)));
        targetScreen = screen;
        int newX = getWidth() * targetScreen;
        int delta = newX - getScrollX();
        // Duration scales with the distance: a 1080 px delta at speed 0.5 runs 540 ms.
        scroller.startScroll(getScrollX(), 0, delta, 0, (int) (Math.abs(delta) * scrollingSpeed));
        if (targetScreen != Integer.MAX_VALUE) {
            // Maps the virtual targets to real indexes: -1 becomes the last page and count becomes
            // page 0. The listener hears of the switch when the snap starts, before the animation
            // ends.
            if (targetScreen == -1 && loop) {
                currentScreen = getChildCount() - 1;
            } else if (targetScreen == getChildCount() && loop) {
                currentScreen = 0;
            } else {
                currentScreen = Math.max(0, Math.min(targetScreen, getChildCount() - 1));
            }

            if (switchListener != null)
                switchListener.onPageSwitched(getChildAt(currentScreen), currentScreen);
        }
        invalidate();
    }

    protected int getChildOffset(int index) {
        final int measuredWidth = getMeasuredWidth();
        final int scaledWidth = getScaledChildWidth(getPageAt(index));
        // Centers a child narrower than the view; the result is 0 when the widths match.
        return (measuredWidth - scaledWidth) / 2;
    }

    @Override
    public void computeScroll() {
        // While the Scroller runs, its position is applied and another frame is requested so the
        // animation keeps stepping.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        } else if (targetScreen != Integer.MAX_VALUE) {
            // After a wrapped snap, jump without animation from the virtual position to the real
            // page with the same content. This shifts scrollX by count widths, keeping the same
            // content on screen.
            if (targetScreen == -1 && loop) {
                currentScreen = getChildCount() - 1;
                // With 3 pages 1080 wide, a snap to -1 ends at scrollX -1080; adding 3240 gives
                // 2160, which is page 2 showing the same content.
                scrollTo(getScrollX() + getChildCount() * getWidth(), getScrollY());
            } else if (targetScreen == getChildCount() && loop) {
                currentScreen = 0;
                scrollTo(getScrollX() - getChildCount() * getWidth(), getScrollY());
            }
            // Clearing the sentinel makes the wrap jump happen only once per snap.
            targetScreen = Integer.MAX_VALUE;
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        final int count = getChildCount();
        computeVisiblePages(childBounds);
        final int pageWidth = getMeasuredWidth();
        final int leftPage = childBounds[0];
        final int rightPage = childBounds[1];

        if (leftPage != -1 && rightPage != -1) {
            canvas.save();

            // The canvas here is already in scrolled coordinates, so the visible area starts at
            // scrollX, scrollY.
            canvas.clipRect(getScrollX(), getScrollY(),
                    getScrollX() + getRight() - getLeft(),
                    getScrollY() + getBottom() - getTop());

            final long drawingTime = getDrawingTime();

            if (loop) {
                // Scrolled past the last page: page 0 is translated right by count widths so it
                // appears just after the last page.
                if (getScrollX() > pageWidth * (count - 1)) {
                    if (leftPage == count - 1 && rightPage == 0) {
                        final int offset = count * getWidth();
                        canvas.translate(offset, 0);
                        drawChild(canvas, getPageAt(rightPage), drawingTime);
                        canvas.translate(-offset, 0);
                    }
                    drawChild(canvas, getPageAt(leftPage), drawingTime);
                } else if (getScrollX() < 0) {
                    if (leftPage == count - 1 && rightPage == 0) {
                        final int offset = count * getWidth();
                        canvas.translate(-offset, 0);
                        drawChild(canvas, getPageAt(leftPage), drawingTime);
                        canvas.translate(offset, 0);
                    } else {
                        drawChild(canvas, getPageAt(leftPage), drawingTime);
                    }
                    drawChild(canvas, getPageAt(rightPage), drawingTime);
                } else {
                    drawChild(canvas, getPageAt(rightPage), drawingTime);
                    drawChild(canvas, getPageAt(leftPage), drawingTime);
                }
            } else {
                drawChild(canvas, getPageAt(rightPage), drawingTime);
                drawChild(canvas, getPageAt(leftPage), drawingTime);
            }

            canvas.restore();
        }
    }

    public int getCurrentScreen() {
        return currentScreen;
    }

    int getPageCount() {
        return getChildCount();
    }

    public int getViewsCount() {
        return getChildCount();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With no pages there is nothing to scroll, so touches pass on to the children.
        final int childCount = getChildCount();
        if (childCount == 0) return false;

        if (velocityTracker == null)
            velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(ev);

        final int action = ev.getAction();

        // Once a scroll is under way, each move is taken at once without testing the slop again.
        if (action == MotionEvent.ACTION_MOVE && touchState != TOUCH_STATE_REST)
            return true;
        final float x = ev.getX();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // Horizontal distance from the down point must exceed the system touch slop before
                // the gesture is taken from the children.
                final int touchDelta = (int) Math.abs(x - touchDownX);
                final boolean xMoved = touchDelta > touchSlop;
                if (xMoved)
                    touchState = TOUCH_STATE_SCROLLING;
                break;

            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished())
                    scroller.abortAnimation();
                touchDownX = x;
                touchLastX = x;
                touchState = scroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                touchState = TOUCH_STATE_REST;
                break;

            default:
                break;
        }

        // Returning true routes the rest of the gesture to onTouchEvent.
        return touchState != TOUCH_STATE_REST;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getChildCount() == 0) return false;

        if (velocityTracker == null)
            velocityTracker = VelocityTracker.obtain();

        velocityTracker.addMovement(ev);
        final int action = ev.getAction();
        final float x = ev.getX();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished())
                    scroller.abortAnimation();
                touchDownX = x;
                touchLastX = x;
                touchState = scroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
                break;

            case MotionEvent.ACTION_UP:
                if (touchState == TOUCH_STATE_SCROLLING) {
                    final VelocityTracker velocityTracker = this.velocityTracker;
                    // Velocity in pixels per second, capped at the system's maximum fling
                    // velocity.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocityX = (int) velocityTracker.getXVelocity();

                    final int screenWidth = getWidth();
                    int whichScreen = currentScreen;
                    float scrolledPos = (float) getScrollX();
                    // After moves, touchDownX holds the last x and touchLastX still holds the down
                    // x, so this is the total drag distance.
                    float deltaX = Math.abs(touchDownX - touchLastX);

                    // Direction 0 means the finger ended left of its down point, which selects the
                    // next page. A 400 px drag at width 1080 passes the 324 px threshold, so
                    // whichScreen becomes currentScreen + 1.
                    if (scrollDirection == 0 && deltaX > screenWidth * swipeThreshold) {
                        whichScreen = Math.max(loop ? -1 : 0, Math.min(currentScreen + 1, getChildCount() - (loop ? 0 : 1)));
                    } else if (scrollDirection == 1 && deltaX > screenWidth * swipeThreshold) {
                        whichScreen = Math.max(loop ? -1 : 0, Math.min(currentScreen - 1, getChildCount() - (loop ? 0 : 1)));
                    }

                    float scrolledScreen = scrolledPos / screenWidth;
                    // A fast rightward fling can switch page below the threshold. From page 2, a
                    // 100 px flick gives whichScreen 2 and scrolledScreen about 1.91 < 2, so
                    // min(2, 1) snaps to page 1.
                    if ((velocityX > 550) && currentScreen > (loop ? -1 : 0)) {
                        snapToPage(Math.min(whichScreen, scrolledScreen < whichScreen ? currentScreen - 1 : currentScreen));
                    } else if ((velocityX < -550) && currentScreen < getChildCount() - (loop ? 0 : 1)) {
                        snapToPage(Math.max(whichScreen, scrolledScreen > whichScreen ? currentScreen + 1 : currentScreen));
                    } else {
                        snapToPage(whichScreen);
                    }

                    // The tracker is recycled only here, after a scrolling release; otherwise it
                    // is kept for the next gesture.
                    if (this.velocityTracker != null) {
                        this.velocityTracker.recycle();
                        this.velocityTracker = null;
                    }
                }
                activePointer = -1;
                // 0 is TOUCH_STATE_REST.
                touchState = 0;
                break;

            case MotionEvent.ACTION_MOVE:
                final int touchDelta = (int) Math.abs(x - touchDownX);
                final boolean xMoved = touchDelta > touchSlop;
                if (xMoved) {
                    touchState = 1;
                    // Counts moves past the slop; from -1, the first one brings it to 0.
                    activePointer++;
                }

                // touchLastX still holds the down position, so direction 1 means the finger is
                // right of where it went down.
                if (touchDownX > touchLastX) {
                    scrollDirection = 1;
                } else {
                    scrollDirection = 0;
                }

                // Either branch sets touchDownX to x, so the first scroll step has a zero delta
                // and the slop distance does not make the page jump.
                if (activePointer == 0) {
                    if (x > touchDownX) {
                        touchDownX += touchDelta;
                    } else {
                        touchDownX -= touchDelta;
                    }
                    activePointer++;
                }

                if (touchState == 1) {
                    final float deltaX = (touchDownX - x);
                    // From here touchDownX follows the last x, so each move scrolls by its own
                    // delta only.
                    touchDownX = x;
                    scrollBy((int) deltaX, 0);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture settles on the nearest page; the case then falls through to
                // default.
                snapToNearestPage();
                activePointer = -1;
                touchState = TOUCH_STATE_REST;

            default:
                break;
        }

        return true;
    }

    @Override
    public void scrollTo(int x, int y) {
        if (overScroll) {
            super.scrollTo(x, y);
        } else {
            // Clamping needs page 0 to exist and uses its width for every page: 3 pages of 1080
            // allow scrollX 0..2160.
            int scaledPageWidth = getScaledChildWidth(getPageAt(0));
            int scrollRange = (getChildCount() - 1) * scaledPageWidth;
            if (x < 0) super.scrollTo(0, y);
            else if (x > scrollRange) super.scrollTo(scrollRange, y);
            else super.scrollTo(x, y);
        }
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setOverScroll(boolean s) {
        overScroll = s;
    }

    public void setScrollingSpeed(float s) {
        scrollingSpeed = s;
    }

    public void setSwitchListener(OnPageSwitchListener switchListener) {
        this.switchListener = switchListener;
    }

    /**
     * Called from snapToPage when a snap starts, with a real page index.
     */
    public interface OnPageSwitchListener {
        void onPageSwitched(View newPage, int newPageIndex);
    }
}
