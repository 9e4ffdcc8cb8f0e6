/*
 * Turns system window insets into top and bottom padding for a linear container. fitSystemWindows
 * hands each new inset rectangle to setInsets. setInsets passes the change against the last stored
 * insets to setFrameLayoutChildInsets, then records the new insets in childInsets. Adding or
 * removing a child applies or withdraws the stored insets in the same way. The insetTop and
 * insetBottom fields hold the padding currently applied and are shared by all these paths.
 */
package com.free.launcher3d;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class AppsRootLayout extends LinearLayout implements ViewGroup.OnHierarchyChangeListener {

    /**
     * Last insets received through fitSystemWindows. It starts empty, so adding or removing a
     * child before any insets arrive changes nothing.
     */
    protected Rect childInsets;
    int insetTop;
    int insetBottom;

    public AppsRootLayout(Context context) {
        super(context);
        this.childInsets = new Rect();
        this.insetTop = 0;
        this.insetBottom = 0;
        setupListeners();
    }

    public AppsRootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.childInsets = new Rect();
        this.insetTop = 0;
        this.insetBottom = 0;
        setupListeners();
    }

    public AppsRootLayout(Context context, AttributeSet attrs,
                          int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.childInsets = new Rect();
        this.insetTop = 0;
        this.insetBottom = 0;
        setupListeners();
    }

    private void setupListeners() {
        setOnHierarchyChangeListener(this);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return (p instanceof LinearLayout.LayoutParams);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    /**
     * Returning true marks the insets as consumed here, so they become this view's padding instead
     * of being passed on.
     */
    @Override
    protected boolean fitSystemWindows(Rect insets) {
        setInsets(insets);
        return true;
    }

    @Override
    protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LinearLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LinearLayout.LayoutParams(getContext(), attrs);
    }

    @Override
    protected LinearLayout.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LinearLayout.LayoutParams(p);
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        setFrameLayoutChildInsets(childInsets, new Rect());
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        // Passing the stored insets as the old ones subtracts them, which only has an effect while
        // the padding is not positive.
        setFrameLayoutChildInsets(new Rect(), childInsets);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Adds the difference between the new and the old insets to each padding value, but only while
     * that value is zero or negative. Example: with padding 0, a new top of 63 and an old top of
     * 0, the top padding becomes 63. A later call with a new top of 80 and an old top of 63 leaves
     * it at 63, because it is now positive.
     */
    public void setFrameLayoutChildInsets(Rect childInsets, Rect oldInsets) {
        int insetTop = this.insetTop;
        int insetBottom = this.insetBottom;
        // Only adjust padding while it has not been set to a positive value yet
        if (insetTop <= 0) {
            insetTop += childInsets.top - oldInsets.top;
        }
        if (insetBottom <= 0) {
            insetBottom += childInsets.bottom - oldInsets.bottom;
        }
        this.insetTop = insetTop;
        this.insetBottom = insetBottom;
        setPadding(0, this.insetTop, 0, this.insetBottom);
    }

    /**
     * The old childInsets must be read before set() overwrites them; otherwise the computed change
     * would always be zero.
     */
    public void setInsets(Rect insets) {
        setFrameLayoutChildInsets(insets, this.childInsets);
        this.childInsets.set(insets);
    }
}
