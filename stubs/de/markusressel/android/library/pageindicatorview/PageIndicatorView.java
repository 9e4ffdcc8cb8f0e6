/*
 * Stand-in for de.markusressel.android.library.pageindicatorview.PageIndicatorView (JitPack only,
 * no registry serves it): a row of dots, one per page, with the current page's dot highlighted.
 * ThemeDetailActivity shows five previews, so there are five pages. Only what the launcher calls
 * is here: getCurrentPage and setCurrentPage(int, boolean); the animate flag is not used.
 */
package de.markusressel.android.library.pageindicatorview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PageIndicatorView extends View {

    private final int pageCount = 5;
    private int currentPage = 0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PageIndicatorView(Context context) {
        super(context);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Pages outside 0..pageCount-1 are clamped to the nearest end.
     */
    public void setCurrentPage(int page, boolean animate) {
        currentPage = Math.max(0, Math.min(pageCount - 1, page));
        invalidate();
    }

    private float dotSpacing() {
        return 16 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (pageCount * dotSpacing()) + getPaddingLeft() + getPaddingRight();
        int height = (int) dotSpacing() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float spacing = dotSpacing();
        float radius = spacing / 5;
        float startX = (getWidth() - pageCount * spacing) / 2 + spacing / 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < pageCount; i++) {
            paint.setColor(i == currentPage ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(startX + i * spacing, y, radius, paint);
        }
    }
}
