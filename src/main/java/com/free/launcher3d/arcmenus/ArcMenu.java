/*
 * Opens an arc menu around a view: showOn finds the view's visible center on screen, and the
 * session passes that point to the intercept layout together with its buttons, radius, angle range
 * and animation flag.
 */
package com.free.launcher3d.arcmenus;

import android.graphics.Rect;
import android.view.View;

import java.util.ArrayList;

public class ArcMenu {

  private MenuSession session;

  public void showOn(final View v) {
    if (v == null) {
      return;
    }
    Rect rect = new Rect();
    // Global coordinates are used, so the center is comparable with the screen rectangle the menu
    // layout aims its arc against.
    v.getGlobalVisibleRect(rect);

    session.show(v, rect.centerX(), rect.centerY());
  }

  public static class MenuSession {
    private ArcMenu owner;
    private ArrayList<ArcButton.MenuItem2> buttons;
    private ArcMenuInterceptLayout interceptLayout;
    private double angleRange;
    private boolean animated;
    private int radius;

    public void show(View v, int centerX, int centerY) {
      interceptLayout.showMenu(owner, v, centerX, centerY, buttons, animated, radius, angleRange);
    }
  }

  public interface OnMenuClickListener {
    void onItemClick(ArcMenu menu, View v, int tag);
  }
}
