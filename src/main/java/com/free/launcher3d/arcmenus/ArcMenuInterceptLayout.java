/*
 * Hosts the arc menu above its other children. showMenu rebuilds the menu's buttons from the items
 * and opens it. While the menu is open, every touch is diverted to the menu layout instead of
 * reaching the children below.
 */
package com.free.launcher3d.arcmenus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class ArcMenuInterceptLayout extends FrameLayout {

  private ArcMenuLayout menuLayout;

  private LayoutParams layoutParams;

  public ArcMenuInterceptLayout(Context context) {
    this(context, null);
  }

  public ArcMenuInterceptLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ArcMenuInterceptLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews();
  }

  private void initViews() {
    menuLayout = new ArcMenuLayout(getContext());
    layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
  }

  public void showMenu(ArcMenu menu, View v, int centerX, int centerY, ArrayList<ArcButton.MenuItem2>items,
      boolean animateToCenter,
      int radius, double angleRange) {
    // The menu layout is added once and reused. Adding it before openMenu runs lets its
    // onAttachedToWindow fill in the screen size, provided this layout is itself attached.
    if (indexOfChild(menuLayout) == -1) {
      addView(menuLayout);
    }
    // Buttons from an earlier opening are dropped, so children line up one to one with the given
    // items.
    menuLayout.removeAllViews();
    for (ArcButton.MenuItem2 item : items) {
      View view = item.createView(getContext());
      menuLayout.addView(view, layoutParams);
    }
    menuLayout.openMenu(menu, v, centerX, centerY, animateToCenter, radius, angleRange);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    // The menu's result is true while it stays open, so intercepting here takes the whole gesture
    // away from the children underneath.
    if (menuLayout.isMenuOpen()) {
      return menuLayout.onTouchEvent(event);
    }
    return super.onInterceptTouchEvent(event);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (menuLayout.isMenuOpen()) {
      return menuLayout.onTouchEvent(event);
    }
    return super.onTouchEvent(event);
  }

  public void setOnClickBtnListener(ArcMenu.OnMenuClickListener listener) {
    menuLayout.setOnClickMenuListener(listener);
  }

}
