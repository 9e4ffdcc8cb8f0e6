/*
 * Keeps a RecyclerView's content in the left part of its width by turning the right three fifths
 * into padding on every measure. Touch handling records where a gesture starts, how far it has
 * travelled, whether it passed the system touch slop and whether it began outside the content
 * area. Each event is then handed to the normal RecyclerView handling, so scrolling itself is
 * unchanged.
 */
package com.free.launcher3d.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class PadRecyclerView extends RecyclerView {
    /**
     * Set from the system's scaled touch slop by initTouchSlop, which each constructor calls.
     */
    float touchSlop = 0;

    Rect hitRect = new Rect();
    float downX = 0;
    float downY = 0;
    float deltaX = 0;
    float deltaY = 0;
    boolean moved = false;
    boolean outsideTouch = false;


    public PadRecyclerView(Context context) {
        super(context);
        this.initTouchSlop();
    }

    public PadRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.initTouchSlop();
    }

    public PadRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initTouchSlop();
    }

    void initTouchSlop() {
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        // Content occupies the left two fifths; the right part is padding.
        setPadding(0, 0, getMeasuredWidth()*3/5, 0);
        // Covers only the unpadded content area, e.g. a 1000 px width gives 600 px padding and a
        // rect from 0 to 400.
        hitRect.set(0, 0, getMeasuredWidth() - getPaddingRight(), getMeasuredHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = e.getX();
                downY = e.getY();
                deltaX = 0;
                deltaY = 0;
                moved = false;
                // True when the gesture starts in the padding, e.g. a down at x=500 with the 400
                // px rect above.
                outsideTouch = !hitRect.contains((int)downX, (int)downY);
                break;
            case MotionEvent.ACTION_MOVE:
                float nowX = e.getX();
                float nowY = e.getY();
                // Measured from the down point, so the deltas are positive when the finger moves
                // left or up.
                deltaX = downX - nowX;
                deltaY = downY - nowY;

                final float absX = Math.abs(deltaX);
                final float absY = Math.abs(deltaY);
                // Passing the slop on either axis is enough, and moved then stays true until up or
                // cancel even if the finger returns.
                if (absX > touchSlop || absY > touchSlop) {
                    moved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean wasMoved = moved;
                outsideTouch = false;
                moved = false;
                break;
        }
        // Every action, including ones not handled above, reaches RecyclerView, whose result is
        // returned.
        return super.onTouchEvent(e);
    }
}
