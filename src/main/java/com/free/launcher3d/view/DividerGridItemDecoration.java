/*
 * Draws grid lines between RecyclerView items. getItemOffsets reserves dividerSize pixels to the
 * right of and below each item, and onDraw paints the divider drawable into those gaps: first a
 * line under each item, then a line to its right. The drawable comes either from a theme attribute
 * or from a solid color, and the no-argument constructor uses light gray.
 */
package com.free.launcher3d.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * The one theme attribute the Context constructor reads, at index 0.
     */
    private static final int[] ATTRS = new int[]{16843284};
    /**
     * Public switch, false by default. When it is set, first-row items also get an offset and a
     * line above them.
     */
    public boolean drawTopOfFirstRow;
    private int dividerSize;
    private Drawable divider;

    /**
     * Returns -1 for any other layout manager, so the first-row test position < -1 never holds and
     * no top line appears.
     */
    private int getSpanCount(RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager) layoutManager).getSpanCount();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            return ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        return -1;
    }

    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        drawHorizontal(c, parent);
        drawVertical(c, parent);
    }

    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        state.getItemCount();
        ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        getSpanCount(parent);
        parent.getAdapter().getItemCount();
        // Each item reserves dividerSize pixels on its right and bottom, regardless of its
        // position in the grid; first-row items also reserve it above when drawTopOfFirstRow is set.
        int top = (this.drawTopOfFirstRow && ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition() < getSpanCount(parent)) ? this.dividerSize : 0;
        outRect.set(0, top, this.dividerSize, this.dividerSize);
    }

    /**
     * Takes the divider drawable from the context's theme and recycles the TypedArray right after
     * reading it.
     */
    public DividerGridItemDecoration(Context context) {
        this.dividerSize = 1;
        this.drawTopOfFirstRow = false;
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        this.divider = a.getDrawable(0);
        a.recycle();
    }

    public DividerGridItemDecoration(int color) {
        this.dividerSize = 1;
        this.drawTopOfFirstRow = false;
        this.divider = new ColorDrawable(color);
    }

    public DividerGridItemDecoration() {
        this(Color.parseColor("#cccccc"));
    }

    /**
     * Each line spans the item's width with margins plus dividerSize, so it also fills the corner
     * where it meets the vertical line. An item from x 0 to 100 with 1 px dividers gets a line
     * from 0 to 101, one pixel tall, just below its bottom margin.
     */
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View item = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) item.getLayoutParams();
            int left = item.getLeft() - params.leftMargin;
            int right = (item.getRight() + params.rightMargin) + this.dividerSize;
            int top = item.getBottom() + params.bottomMargin;
            int bottom = top + this.dividerSize;
            this.divider.setBounds(left, top, right, bottom);
            this.divider.draw(c);
            // The optional top line is drawn only for items whose getViewAdapterPosition() is below the span count.
            if (this.drawTopOfFirstRow && params.getViewAdapterPosition() < getSpanCount(parent)) {
                // The top line sits just above the item's top margin, in the space getItemOffsets
                // reserved when drawTopOfFirstRow is set.
                bottom = item.getTop() - params.topMargin;
                top = bottom - this.dividerSize;
                this.divider.setBounds(left, top, right, bottom);
                this.divider.draw(c);
            }
        }
    }

    /**
     * Draws a line in each item's right gap, from its top margin to its bottom margin. The corner
     * below is covered by drawHorizontal.
     */
    public void drawVertical(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View item = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) item.getLayoutParams();
            int top = item.getTop() - params.topMargin;
            int bottom = item.getBottom() + params.bottomMargin;
            int left = item.getRight() + params.rightMargin;
            int right = left + this.dividerSize;
            this.divider.setBounds(left, top, right, bottom);
            this.divider.draw(c);
        }
    }
}
