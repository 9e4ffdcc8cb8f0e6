/*
 * Places the open menu's buttons on an arc around the touched point and turns touches into a
 * selection. openMenu computes one point per child, with the arc facing the screen center. The
 * next layout pass puts each child on its point and starts the fly-in. Touches then enlarge the
 * button under the finger, and a release closes the menu and reports that button's tag. isOpen,
 * idle and selectedIndex are shared between the animation listener and the touch handling.
 */
package com.free.launcher3d.arcmenus;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.ArrayList;

public class ArcMenuLayout extends ViewGroup {

  private Point centerPoint = new Point();
  private final Rect screenRect = new Rect();
  private Rect touchRect = new Rect();
  private boolean isOpen = false;
  private boolean animateClose = true;
  private ArcMenu.OnMenuClickListener clickListener;
  private ArrayList<PointF> childPositions = new ArrayList<>();
  private int selectedIndex = -1;
  private AnimatorSet animatorSet;
  /**
   * False while an open or select-close set runs; touch selection is skipped until it is true
   * again.
   */
  private boolean idle = true;
  private View centerView;
  private ArcMenu menu;
  /**
   * Shared by the open and select-close sets. When a set ends with the menu already marked closed,
   * the buttons are removed.
   */
  private AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
    @Override
    public void onAnimationCancel(Animator animation) {
      idle = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
      idle = true;
      if (!isOpen) {
        removeAllViews();
      }
    }

    @Override
    public void onAnimationStart(Animator animation) {
      idle = false;
    }
  };

  public ArcMenuLayout(Context context) {
    this(context, null);
  }

  public ArcMenuLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ArcMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public void openMenu(final ArcMenu menu, View v, int centerX, int centerY, boolean animateClose,
      int radius, double angleRange) {
    // With no buttons there is nothing to place, and isOpen stays false.
    if (getChildCount() <= 0) {
      return;
    }
    angleRange = Math.toRadians(angleRange);
    this.animateClose = animateClose;
    this.menu = menu;
    this.centerView = v;
    isOpen = true;
    // A touch exactly at the screen center would make the atan argument 0/0, which is NaN.
    // Shifting one pixel down gives 1/0, which is +Infinity, so atan yields π/2. For example, on a
    // 1080×1920 screen a touch at (540,960) becomes (540,961).
    if (centerX == screenRect.centerX() && centerY == screenRect.centerY()) {
      centerY++;
    }
    centerPoint.set(centerX, centerY);
    childPositions.clear();
    // This gives the direction from the screen center to the touch. atan only covers -π/2..π/2, so
    // a touch left of center gets π added. Adding offsetAngle π then points the arc back toward
    // the screen center. Example: a touch at (900,960) gives 0 + π, so the arc faces left.
    double gradient = Math.atan((double) (centerY - screenRect.centerY()) / (centerX - screenRect.centerX()));
    double offsetAngle = Math.PI;

    if (centerX < screenRect.centerX()) {
      gradient += Math.PI;
    }
    for (int i = 0; i < getChildCount(); i++) {
      // The children spread evenly across the range, centered on that direction. With 90° and
      // three children, the offsets are -45°, 0° and +45°. A single child sits at half the range,
      // which is offset 0.
      double angle = getChildCount() == 1
          ? angleRange / 2
          : i * (1d / (getChildCount() - 1)) * angleRange;
      childPositions.add(
          ArcMath.pointOnArc(new PointF(centerX, centerY), radius,
              gradient + offsetAngle - (angleRange / 2) + angle));
    }
    // The points are only used in onLayout, so a layout pass must follow.
    requestLayout();
  }

  public boolean isMenuOpen() {
    return isOpen;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    wm.getDefaultDisplay().getRectSize(screenRect);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    if (!isOpen) {
      return;
    }
    final int childCount = getChildCount();

    for (int i = 0; i < childCount; i++) {
      View child = getChildAt(i);
      // Each child is centered on its arc point but starts hidden. The fly-in then fades it in
      // from the center point.
      child.setAlpha(0.0f);
      child.layout((int) (this.childPositions.get(i).x - child.getMeasuredWidth() / 2),
          (int) (this.childPositions.get(i).y - child.getMeasuredHeight() / 2),
          (int) (this.childPositions.get(i).x + child.getMeasuredWidth() / 2),
          (int) (this.childPositions.get(i).y + child.getMeasuredHeight() / 2));
    }
    // The set is kept so a release with nothing selected can cancel it.
    animatorSet = MenuAnimator.playOpen(this, centerPoint, animatorListener);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Size comes from the spec only when it is exact; otherwise it is 0.
    int width = resolveSizeAndState(0, widthMeasureSpec, 1);
    int height = resolveSizeAndState(0, heightMeasureSpec, 0);
    int count = getChildCount();
    for (int i = 0; i < count; ++i) {
      View child = getChildAt(i);
      measureChild(child, widthMeasureSpec, heightMeasureSpec);
    }
    setMeasuredDimension(width, height);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    final float x = MotionEventCompat.getX(event, 0);
    final float y = MotionEventCompat.getY(event, 0);

    switch (event.getAction()) {
      // This deliberately falls through, so the first touch also selects. Every DOWN resets
      // animateClose, so a false value passed to openMenu only affects the release of the gesture
      // in progress when the menu opened.
      case MotionEvent.ACTION_DOWN:
        animateClose = true;
      case MotionEvent.ACTION_MOVE:

        // During open or close animations the selection is frozen, but the event is still consumed
        // while open.
        if (!idle) {
          return isOpen;
        }

        touchRect = new Rect();
        boolean touched = false;
        // Each button's global visible rectangle is hit-tested. The first hit is enlarged and the
        // previously selected one shrinks back.
        for (int i = 0; i < getChildCount(); i++) {
          getChildAt(i).getGlobalVisibleRect(touchRect);
          touched = touchRect.contains((int) x, (int) y);
          if (touched) {
            if (i != selectedIndex) {
              // 选中一个菜单按钮时，改菜单会放大
              if (selectedIndex != -1) {
                MenuAnimator.scaleDownChild(this, selectedIndex);
              }
              MenuAnimator.scaleUpChild(this, i);
              selectedIndex = i;
            }
            break;
          }
        }
        if (!touched && selectedIndex != -1) {
          MenuAnimator.scaleDownChild(this, selectedIndex);
          selectedIndex = -1;
        }
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        // 菜单是打开的
        if (!isOpen) {
          break;
        }

        // 有选中的按钮
        if (selectedIndex != -1) {
          // isOpen is cleared before the close set starts, so its end callback removes the
          // buttons.
          isOpen = false;
          MenuAnimator.playClose(this, selectedIndex, animatorListener);
          if (clickListener != null) {
            View v = getChildAt(selectedIndex);
            clickListener.onItemClick(menu, centerView, (Integer) v.getTag());
          }
        } else if (animateClose) { // 没有选中的
          // isOpen is cleared only after cancel. Cancel also fires the open set's end callback,
          // and with isOpen still true that callback keeps the buttons this fly-out animates.
          if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
          }
          MenuAnimator.playCloseToPoint(this, centerPoint);
          isOpen = false;
        } else {
          animateClose = true;
        }
        selectedIndex = -1;
        break;
      default:
    }
    // The result is true while the menu stays open, so it keeps receiving the gesture.
    return isOpen;
  }

  public void setOnClickMenuListener(ArcMenu.OnMenuClickListener listener) {
    this.clickListener = listener;
  }
}
