/*
 * Draws a filled circle with centered text. Its size is fixed at twice a radius read from a
 * dimension resource.
 */
package com.free.launcher3d.arcmenus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.free.launcher3d.R;

public class SimpleCirView extends View {
  private static final int DEFAULT_COLOR = Color.parseColor("#03A9F4");
  private Paint circlePaint;
  private Paint textPaint;
  private String text = "";
  private int radius;

  public SimpleCirView(Context context) {
    this(context, null);
  }

  public SimpleCirView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SimpleCirView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initialize(context);
  }

  /**
   * Scaled pixels follow the user's font size setting as well as density.
   */
  private int spToPx(float sp) {
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
        getContext().getResources().getDisplayMetrics());
  }

  private void initialize(Context context) {
    radius = context.getResources().getDimensionPixelSize(R.dimen.default_simple_cir_view_radius);
    circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    circlePaint.setColor(DEFAULT_COLOR);
    textPaint.setColor(Color.WHITE);
    textPaint.setTextSize(spToPx(22));
    textPaint.setTextAlign(Paint.Align.CENTER);
  }

  @Override protected void onDraw(Canvas canvas) {
    canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, circlePaint);
    int x = canvas.getWidth() / 2;
    // ascent is negative, so subtracting half of descent+ascent moves the baseline down and
    // centers the glyphs vertically. With ascent -20 and descent 5, the baseline sits 7.5 px below
    // the middle.
    int y = (int) ((canvas.getHeight() / 2) - ((textPaint.descent() + textPaint.ascent()) / 2));
    canvas.drawText(text, x, y, textPaint);
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The measure specs are ignored, so the parent cannot resize the view.
    setMeasuredDimension(radius * 2, radius * 2);
  }
}
