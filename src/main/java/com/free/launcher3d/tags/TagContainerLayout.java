/*
 * Arranges TagViews in centred rows that wrap when the next tag would overflow the available
 * width. setTags builds one TagView per string, numbering each with its array index and handing it
 * the current listener; setOnTagClickListener passes a later listener on to the tags already
 * present. onMeasure and onLayout each walk the visible children with the same row-breaking rule,
 * and rows are only ever computed, never stored. spacing separates tags within a row and also
 * separates one row from the next.
 */
package com.free.launcher3d.tags;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays TagViews out in rows like words in a paragraph: a tag that no longer fits on the current
 * row starts the next one. Each row is centred horizontally.
 */
public class TagContainerLayout extends ViewGroup {

    private final int spacing;
    private TagView.OnTagClickListener listener;

    public TagContainerLayout(Context context) {
        this(context, null);
    }

    public TagContainerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagContainerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The 8dp gap is truncated to whole pixels, so a density of 2.0 gives 16px.
        spacing = (int) (8 * getResources().getDisplayMetrics().density);
    }

    /**
     * Replaces all tags, one TagView per string, in array order.
     */
    public void setTags(String[] tags) {
        removeAllViews();
        for (int i = 0; i < tags.length; i++) {
            TagView tagView = new TagView(getContext(), i, tags[i]);
            // The listener may still be null here; setOnTagClickListener later copies its listener
            // into every existing tag.
            tagView.setOnTagClickListener(listener);
            addView(tagView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Applies to the tags already shown and to those set later.
     */
    public void setOnTagClickListener(TagView.OnTagClickListener listener) {
        this.listener = listener;
        // Every child is cast to TagView, which holds because setTags is the only place children
        // are added.
        for (int i = 0; i < getChildCount(); i++) {
            ((TagView) getChildAt(i)).setOnTagClickListener(listener);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With no width limit everything goes on one row.
        int maxRowWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();

        int rowWidth = 0, rowHeight = 0, widest = 0, height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // With maxRowWidth 100 and spacing 10, tags 40 and 50 fit on one row, since 40+10+50
            // is not above 100. A third tag of 20 starts a new row. The first tag on a row is
            // always placed there, even when it is wider than the row.
            if (rowWidth > 0 && rowWidth + spacing + w > maxRowWidth) {
                widest = Math.max(widest, rowWidth);
                height += rowHeight + spacing;
                rowWidth = 0;
                rowHeight = 0;
            }
            rowWidth += (rowWidth > 0 ? spacing : 0) + w;
            rowHeight = Math.max(rowHeight, h);
        }
        // This closes the last row. With no visible children, the height is just the padding.
        widest = Math.max(widest, rowWidth);
        height += rowHeight;

        int width = widest + getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // This must keep the same break rule as onMeasure, or the rows laid out here will not
        // match the rows that were measured.
        int maxRowWidth = r - l - getPaddingLeft() - getPaddingRight();
        int top = getPaddingTop();
        int rowStart = 0;
        while (rowStart < getChildCount()) {
            // Find how many children fit on this row, then place them centred.
            int rowWidth = 0, rowHeight = 0, rowEnd = rowStart;
            for (; rowEnd < getChildCount(); rowEnd++) {
                View child = getChildAt(rowEnd);
                if (child.getVisibility() == GONE) continue;
                int w = child.getMeasuredWidth();
                // The first visible child always fits, because rowWidth is 0. Each pass therefore
                // advances rowEnd, and the while loop ends.
                if (rowWidth > 0 && rowWidth + spacing + w > maxRowWidth) break;
                rowWidth += (rowWidth > 0 ? spacing : 0) + w;
                rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            }
            // With maxRowWidth 300 and rowWidth 200, the row starts 50px past the left padding.
            // Math.max keeps an over-wide single tag at the padding.
            int left = getPaddingLeft() + Math.max(0, (maxRowWidth - rowWidth) / 2);
            for (int i = rowStart; i < rowEnd; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) continue;
                int w = child.getMeasuredWidth();
                int h = child.getMeasuredHeight();
                // Shorter tags are centred vertically within the row's tallest height.
                int childTop = top + (rowHeight - h) / 2;
                child.layout(left, childTop, left + w, childTop + h);
                left += w + spacing;
            }
            top += rowHeight + spacing;
            rowStart = rowEnd;
        }
    }
}
